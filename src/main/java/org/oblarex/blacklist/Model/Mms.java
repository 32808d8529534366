/*
 * Builds a small value object from an MMS notification PDU by copying its content location,
 * sender, expiry and transaction id. The body stays empty.
 */
package org.oblarex.blacklist.Model;

import android.content.Context;
import android.util.Log;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;

public class Mms {
    /**
     * Holds the transaction id as raw bytes and stays null until a PDU sets it.
     */
    private byte[] _id;
    private String _body = "";
    private String _sender ="";
    private long _timestamp = 0;
    private String _url = "";

    /**
     * The PDU must be a notification indication. If it is another type or a field is missing, the
     * exception is caught and the partly filled object is returned with its defaults.
     */
    public static Mms fromPdu(GenericPdu pdu, Context context) {
        Mms result = new Mms();
        try
        {
            result._url = new String(((NotificationInd) pdu).getContentLocation());
            result._sender = ((NotificationInd) pdu).getFrom().getString();
            // The timestamp field holds the PDU's expiry value, not a receive time.
            result._timestamp = ((NotificationInd) pdu).getExpiry();
            result._id = ((NotificationInd) pdu).getTransactionId();
        }
        catch (Exception ex)
        {
            Log.d("", ex.getMessage());
        }
        return result;
    }

    public byte[] get_id() {
        return _id;
    }

    public void set_id(byte[] _id) {
        this._id = _id;
    }

    public String get_body() {
        return _body;
    }

    public void set_body(String _body) {
        this._body = _body;
    }

    public String get_sender() {
        return _sender;
    }

    public void set_sender(String _sender) {
        this._sender = _sender;
    }

    public long get_timestamp() {
        return _timestamp;
    }

    public void set_timestamp(long _timestamp) {
        this._timestamp = _timestamp;
    }

    public String get_url() {
        return _url;
    }

    public void set_url(String _url) {
        this._url = _url;
    }
}
