/*
 * Represents a whitelisted number as a list item with the same call and text actions as a
 * blacklisted number. The base class stores the number and the date.
 */
package org.oblarex.blacklist.Model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

import org.oblarex.blacklist.Handlers.DatabaseHandler;

public class WhiteListedPhoneNumber extends BasePhoneNumber implements IListItem, Serializable {
    private static final long serialVersionUID = -5301075865603768571L;

    public WhiteListedPhoneNumber(int id,
                                  String phone,
                                  String date) {
        super(id, phone, date);
    }

    public WhiteListedPhoneNumber(String phone,
                                  String date) {
        super(phone, date);
    }

    @Override
    public void remove(Context context) {
        // Only deletes the database row; unlike the blacklisted number, removal makes no change to
        // contacts.
        DatabaseHandler.getInstance(context).deletePhone(this);
    }

    @Override
    public void call(Context context) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL dials at once instead of showing the dialer.
        callIntent.setData(Uri.parse("tel:"+getPhone()));
        context.startActivity(callIntent);
    }

    @Override
    public void sendsms(Context context) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.putExtra("address", getPhone());
        // This MIME type together with the address extra opens the messaging app addressed to this
        // number.
        smsIntent.setType("vnd.android-dir/mms-sms");
        context.startActivity(smsIntent);
    }
}
