package org.oblarex.blacklist.Model;

import android.content.Context;
import android.telephony.SmsMessage;

public class Sms {
    private String _body = "";
    private String _sender = "";

    /**
     * Joins the parts of one received SMS: the sender is read from the first part, the bodies of
     * all parts are concatenated in order.
     */
    public static Sms fromPdus(Object[] pdus, Context context) {
        Sms result = new Sms();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pdus.length; i++) {
            SmsMessage part = SmsMessage.createFromPdu((byte[]) pdus[i]);
            if (i == 0) {
                result._sender = part.getOriginatingAddress();
            }
            body.append(part.getMessageBody());
        }
        result._body = body.toString();
        return result;
    }

    public String get_body() {
        return _body;
    }

    public String get_sender() {
        return _sender;
    }
}
