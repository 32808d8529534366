/*
 * Holds one blocked call, SMS or MMS record: the number, a date string, a message and a type code.
 * It can be serialized, deleted through the database handler, and used to call its number or open
 * the messaging app for it, as the list item contract requires.
 */
package org.oblarex.blacklist.Model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

import org.oblarex.blacklist.Handlers.DatabaseHandler;

public class BlockLogEntry implements IListItem, Serializable {
    private static final long serialVersionUID = -3671808666576746065L;

    private int id;
    private PhoneNumber phone;
    private String date;
    private int logType;
    private Message message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PhoneNumber getPhone() {
        return phone;
    }

    public void setPhone(PhoneNumber phone) {
        this.phone = phone;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public BlockLogEntry(int id,
                         PhoneNumber phone,
                         String date,
                         Message message,
                         int logType) {
        this.id = id;
        this.phone = phone;
        this.date = date;
        this.message = message;
        this.logType = logType;
    }

    /**
     * Leaves the id at its default of 0, while the other constructor takes the id explicitly.
     */
    public BlockLogEntry(PhoneNumber phone,
                         String date,
                         Message message,
                         int logType) {
        this.phone = phone;
        this.date = date;
        this.message = message;
        this.logType = logType;
    }

    @Override
    public void remove(Context context) {
        // The database handler receives this whole entry to delete.
        DatabaseHandler.getInstance(context).deleteLog(this);
    }

    @Override
    public void call(Context context) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Wraps the number from the linked PhoneNumber in a tel: URI. ACTION_CALL places the call
        // directly rather than opening the dialer, so the app needs the call permission.
        callIntent.setData(Uri.parse("tel:"+getPhone().getPhone()));
        context.startActivity(callIntent);
    }

    @Override
    public void sendsms(Context context) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.putExtra("address", getPhone().getPhone());
        // The address extra combined with this MIME type opens the messaging app with the number
        // already filled in.
        smsIntent.setType("vnd.android-dir/mms-sms");
        context.startActivity(smsIntent);
    }

    /**
     * These are the codes stored in logType, and the notification handler counts entries by them.
     */
    public static final int BLOCKLOG_TYPE_CALL = 0;
    public static final int BLOCKLOG_TYPE_SMS = 1;
    public static final int BLOCKLOG_TYPE_MMS = 2;
}
