package org.oblarex.blacklist.Handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.R;

@SuppressWarnings("deprecation")
public class NotificationHandler {
    /**
     * Drawn at random once per instance and reused by every notify overload, so each post replaces
     * the notification shown before it instead of adding another.
     */
    private int NOTIFICATION_ID;
    private NotificationManager mNotificationManager;

    private static NotificationHandler notificationHandler = null;
    private static Context mContext = null;

    /**
     * Static, so blocked entries keep piling up across notify calls until a new instance or
     * CancelNotification replaces the list.
     */
    private static List<BlockLogEntry> mLogsList;

    /**
     * A different context builds a new instance, which draws a new NOTIFICATION_ID and starts an
     * empty log list. A notification posted under the old ID is then out of reach of cancel().
     */
    public static synchronized NotificationHandler getInstance(Context context) {
        if (notificationHandler == null || !context.equals(mContext)) {
            notificationHandler = new NotificationHandler(context);
        }
        return notificationHandler;
    }

    private NotificationHandler(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NOTIFICATION_ID = new Random().nextInt();
        mLogsList = new ArrayList<BlockLogEntry>();
    }

    /**
     * Send a notification with the specified message
     * @param message Notification message
     */
    public void notify(String message) {
        // Tapping opens BlockerActivity, and auto-cancel removes the notification on tap.
        Intent notificationIntent = new Intent(mContext, BlockerActivity.class);
        Notification notification = new NotificationCompat.Builder(mContext).setContentTitle(message)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, notificationIntent, 0))
                .getNotification();
        // Same ID as the count notification, so this message replaces it while it is shown.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Send a notification with the specified message and intent
     * @param message Notification message
     * @param notificationIntent Intent to execute if user clicks the notification
     */
    public void notify(String message, Intent notificationIntent  ) {
        Notification notification = new NotificationCompat.Builder(mContext).setContentTitle(message)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, notificationIntent, 0))
                .getNotification();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Send a notification with a specified log entry
     * @param blockLog BlockedLogEntry which should be used for message
     */
    public void notify(BlockLogEntry blockLog) {
        // Add log to current notification logs
        mLogsList.add(blockLog);
        // Create notification message
        StringBuilder message = new StringBuilder();
        // Build an counter for each entry type
        int callsCount = 0, smsCount = 0, mmsCount = 0;
        // Loop over all notification logs
        for (BlockLogEntry log : mLogsList) {
            // Switch for the log type
            switch (log.getLogType()) {
                // Log types other than these three constants match no case and are not counted.
                case BlockLogEntry.BLOCKLOG_TYPE_CALL:
                    ++callsCount;
                    break;
                case BlockLogEntry.BLOCKLOG_TYPE_SMS :
                    ++smsCount;
                    break;
                case BlockLogEntry.BLOCKLOG_TYPE_MMS :
                    ++mmsCount;
                    break;
            }
        }
        // Create notification message for calls
        if (callsCount > 0) {
            // At least one call was added to the notification logs
            message.append(callsCount+" "+mContext.getString(R.string.callblocked));
        }
        // Create notification message for sms
        if (smsCount > 0) {
            // At least one sms was added to the notification logs
            message.append(smsCount + " " + mContext.getString(R.string.smsblocked));
        }
        // Create notification message for mms
        if (mmsCount > 0) {
            // At least one mms was added to the notification logs
            message.append(mmsCount + " " + mContext.getString(R.string.mmsblocked));
        }
        // Build the notification
        Notification notification = new NotificationCompat.Builder(mContext)
                .setContentTitle(message.toString())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setDeleteIntent(PendingIntent.getBroadcast(mContext, 0,
                                new Intent(mContext, CancelNotification.class), 0))
                .setContentIntent(PendingIntent.getActivity(mContext, 0,
                                new Intent(mContext, BlockerActivity.class).putExtra("currentPage", 2), 0))
                .getNotification();
        // Show the notification
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Cancel the active notification
     */
    public void cancel() {
        // Only removes the notification from the status bar. The log list stays as it is, so the
        // next notify(BlockLogEntry) still counts the earlier entries.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Receiver class for canceled notifications
     */
    public static class CancelNotification extends BroadcastReceiver {
        /**
         * Swaps in a fresh list, so the next blocked entry starts the counts at one.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reset current logs to empty Arraylist
            mLogsList = new ArrayList<BlockLogEntry>();
        }
    }
}
