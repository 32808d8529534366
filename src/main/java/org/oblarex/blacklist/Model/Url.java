/*
 * Wraps one string set in the constructor and read through getUrl; being Serializable lets it
 * travel inside a serialized Message.
 */
package org.oblarex.blacklist.Model;

import java.io.Serializable;

/**
 * Content location of a blocked MMS.
 */
public class Url implements Serializable {
    private static final long serialVersionUID = 6020865312877403519L;

    private String url;

    public Url(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
