package org.oblarex.blacklist.Model;

import java.io.Serializable;

/**
 * A listed phone number: its row id (0 until stored), the number and the date it was added.
 */
public class BasePhoneNumber implements Serializable {
    private static final long serialVersionUID = 3917524671210984571L;

    private int id;
    private String phone;
    private String date;

    public BasePhoneNumber(int id, String phone, String date) {
        this.id = id;
        this.phone = phone;
        this.date = date;
    }

    public BasePhoneNumber(String phone, String date) {
        this.phone = phone;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getDate() {
        return date;
    }
}
