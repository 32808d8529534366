/*
 * Decides whether the current wall-clock time lies strictly inside a daily "HH:mm" window,
 * including a window that crosses midnight, using one shared instance.
 */
package org.oblarex.blacklist.Handlers;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeHandler {
    private static TimeHandler timeHandler = null;
    private static final String inputFormat = "HH:mm";
    private static Context mContext;

    SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.US);

    /**
     * A new instance is built whenever a different context is passed, so the returned instance is
     * bound to the caller's context.
     */
    public static synchronized TimeHandler getInstance(Context context) {
        if (timeHandler == null || !context.equals(mContext)) {
            timeHandler = new TimeHandler(context);
        }
        return timeHandler;
    }

    private TimeHandler(Context context) {
        mContext = context;
    }

    public boolean compareDates(String d1,
                                String d2) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Minutes are not zero-padded, so 9:05 becomes "9:5"; the parser still reads this as
        // 09:05.
        String date = new StringBuilder().append(hour).append(":").append(minute).toString();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date dt1 = null,dt2 = null,dt3 = null;

        try {
            dt1 = sdf.parse(d1);
            dt2 = sdf.parse(d2);
            dt3 = sdf.parse(date);

        } catch (Exception e) {
        }

        // A range whose end lies before its start wraps around midnight
        boolean isSplit = dt2.compareTo(dt1) < 0;
        boolean isWithin = false;
        if (isSplit) {
            // For the window "22:00" to "06:00", 23:30 and 05:00 match, but exactly 22:00 or 06:00
            // does not.
            isWithin = dt3.after(dt1) || dt3.before(dt2);
        }
        else {
            // Both bounds are exclusive, so a window whose start equals its end never matches.
            isWithin = (dt3.after(dt1) && dt3.before(dt2));
        }

        return isWithin;
    }
}
