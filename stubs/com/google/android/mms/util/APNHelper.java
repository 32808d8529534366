// Stand-in for the MMS APN helper that the MMS blocker uses: reads the MMS access points from
// Android's telephony carriers provider.
package com.google.android.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class APNHelper {
    /** The HTTP port, for an access point that names none. */
    private static final String DEFAULT_PORT = "80";

    private final Context context;

    public APNHelper(Context context) {
        this.context = context;
    }

    public class APN {
        public String MMSCenterUrl = "";
        public String MMSProxy = "";
        public String MMSPort = DEFAULT_PORT;
    }

    /** The access points whose type holds "mms", with their MMSC, proxy and port. */
    public List<APN> getMMSApns() {
        List<APN> apns = new ArrayList<APN>();
        Cursor cursor = context.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                new String[]{Telephony.Carriers.TYPE, Telephony.Carriers.MMSC, Telephony.Carriers.MMSPROXY, Telephony.Carriers.MMSPORT},
                null, null, null);
        if (cursor == null) {
            return apns;
        }
        while (cursor.moveToNext()) {
            String type = cursor.getString(0);
            if (type == null || !type.contains("mms")) {
                continue;
            }
            APN apn = new APN();
            apn.MMSCenterUrl = TextUtils.isEmpty(cursor.getString(1)) ? "" : cursor.getString(1).trim();
            apn.MMSProxy = TextUtils.isEmpty(cursor.getString(2)) ? "" : cursor.getString(2).trim();
            if (!TextUtils.isEmpty(cursor.getString(3))) {
                apn.MMSPort = cursor.getString(3).trim();
            }
            apns.add(apn);
        }
        cursor.close();
        return apns;
    }
}
