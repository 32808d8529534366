/*
 * Re-applies the blocking settings once the device finishes booting. Any other action is ignored.
 * The call-listening service is started when call blocking is on. The SMS and MMS filters are
 * switched on or off from their own settings, and all three settings default to true when never
 * saved.
 */
package org.oblarex.blacklist.Blockers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.oblarex.blacklist.Handlers.SettingsHandler;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if(SettingsHandler.getInstance(context).getBoolean("callsBlock", true)) {
                Intent myIntent = new Intent(context, BlacklistPhoneStateListener.class);
                context.startService(myIntent);
            }

            // Both branches run on every boot, so a filter is turned off here as well as on,
            // keeping it in line with the stored setting.
            if(SettingsHandler.getInstance(context).getBoolean("smsBlock", true))
                Filter.getInstance(context, SMSReceiver.class).on();
            else
                Filter.getInstance(context, SMSReceiver.class).off();

            if(SettingsHandler.getInstance(context).getBoolean("mmsBlock", true))
                Filter.getInstance(context, MMSReceiver.class).on();
            else
                Filter.getInstance(context, MMSReceiver.class).off();
        }
    }
}
