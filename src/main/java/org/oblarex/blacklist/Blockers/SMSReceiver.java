/*
 * Decides whether an incoming SMS should be blocked and, if so, keeps it from reaching other
 * receivers. The PDUs in the broadcast are combined into an Sms. The Sms is tested against the
 * spam filter, the block-all setting and the silence window, all read through SettingsHandler. A
 * blocked message may raise a notification and be logged before the ordered broadcast is aborted.
 */
package org.oblarex.blacklist.Blockers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.util.Date;

import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.Handlers.ContactsHandler;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Handlers.NotificationHandler;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.oblarex.blacklist.Handlers.TimeHandler;
import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.Model.Message;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.Model.Sms;
import org.oblarex.blacklist.R;

public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// The pdus extra is an array of raw PDU parts, and all of them are passed together to
		// Sms.fromPdus.
		Object[] pdus = (Object[]) (intent.getExtras().get("pdus"));
		if(pdus.length != 0)
		{
			Sms sms = Sms.fromPdus(pdus, context);
			// Nothing is blocked while smsBlock is off. When it is on, any one of three tests is
			// enough: the filter reports spam under the stored mode, smsBlockAll is set, or
			// silence time is enabled and the current time falls in the window.
			if(SettingsHandler.getInstance(context).getBoolean("smsBlock", true) && (Filter.getInstance(context, SMSReceiver.class).isSpam(sms, SettingsHandler.getInstance(context).getString("smsBlockMode", "12")) || SettingsHandler.getInstance(context).getBoolean("smsBlockAll", false) || (SettingsHandler.getInstance(context).getBoolean("silenceTimeEnabled", false) && TimeHandler.getInstance(context).compareDates(SettingsHandler.getInstance(context).getString("silenceTimeStart", "00:00"), SettingsHandler.getInstance(context).getString("silenceTimeStop", "00:00")))))
			{
				if(SettingsHandler.getInstance(context).getBoolean("notificationsEnabled", true))
				{
					if(SettingsHandler.getInstance(context).getBoolean("showCaller", false))
					{
						NotificationHandler.getInstance(context).notify(context.getString(R.string.smsblocked) + ' '+ context.getString(R.string.fromSender) +' ' + ContactsHandler.getInstance(context).getContactName(sms.get_sender()), new Intent(context, BlockerActivity.class).putExtra("currentPage", 2));
					}
					else
					{
						NotificationHandler.getInstance(context).notify(context.getString(R.string.smsblocked), new Intent(context, BlockerActivity.class).putExtra("currentPage", 2));
					}
				}
				if(SettingsHandler.getInstance(context).getBoolean("historyEnabled", true))
				{
					DatabaseHandler db = DatabaseHandler.getInstance(context);
					DateFormat format = DateFormat.getDateTimeInstance();
					// This uses the same default date-time format that restoreBlockedItem parses
					// when it puts the message back in the inbox.
					String date = format.format(new Date());
					PhoneNumber phone;
					try
					{
						phone = db.getPhoneNumber(sms.get_sender());
					}
					catch(Exception ex)
					{
						phone = new PhoneNumber(sms.get_sender(), date);
					}
					// An SMS log entry holds only the body, with no URL.
					Message message = new Message(sms.get_body());
					// restoreBlockedItem writes an SMS entry back to the inbox.
					db.addLog(new BlockLogEntry(phone, date, message, BlockLogEntry.BLOCKLOG_TYPE_SMS));

				}
				// The message is not written anywhere else by this receiver, so with history
				// disabled no copy of it is kept.
				abortBroadcast();
			}
		}
	}
}
