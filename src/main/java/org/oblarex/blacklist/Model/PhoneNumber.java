/*
 * Represents a blacklisted number as a list item that can be serialized, removed, called or
 * texted. The base class stores the number and the date.
 */
package org.oblarex.blacklist.Model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

import org.oblarex.blacklist.Handlers.ContactsHandler;
import org.oblarex.blacklist.Handlers.DatabaseHandler;

public class PhoneNumber extends BasePhoneNumber implements IListItem, Serializable {
    private static final long serialVersionUID = 1047035267456688419L;

    public PhoneNumber(int id, String phone, String date) {
        super(id, phone, date);
    }

    public PhoneNumber(String phone, String date) {
        super(phone, date);
    }

    @Override
    public void remove(Context context) {
        // Removal deletes the database row first, then passes this number and 0 to the contacts
        // handler's voicemail setter, so both stores change together.
        DatabaseHandler.getInstance(context).deletePhone(this);
        ContactsHandler.getInstance(context).setContactToVoiceMail(getPhone(), 0);
    }

    @Override
    public void call(Context context) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The stored string goes into the tel: URI unchanged.
        callIntent.setData(Uri.parse("tel:"+getPhone()));
        context.startActivity(callIntent);
    }

    @Override
    public void sendsms(Context context) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        // The address extra fills in the recipient.
        smsIntent.putExtra("address", getPhone());
        smsIntent.setType("vnd.android-dir/mms-sms");
        context.startActivity(smsIntent);
    }

}
