package org.oblarex.blacklist.Model;

import java.io.Serializable;

/**
 * The text of a blocked SMS or MMS, with the MMS content location where there is one.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = -2158730415263304787L;

    private String message;
    private Url url;

    public Message(String message) {
        this.message = message;
    }

    public Message(String message, Url url) {
        this.message = message;
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public Url getUrl() {
        return url;
    }
}
