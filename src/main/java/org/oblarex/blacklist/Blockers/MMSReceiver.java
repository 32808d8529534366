/*
 * Decides whether an incoming MMS notification should be blocked, and if so hides it from the rest
 * of the system. The raw push data is parsed into a PDU and wrapped in an Mms. The Mms is checked
 * against the spam filter and the silence-time window, both driven by values read through
 * SettingsHandler. A blocked message may raise a notification and may be written to the block
 * history. It is then acknowledged to the MMS center as retrieved and the ordered broadcast is
 * aborted.
 */
package org.oblarex.blacklist.Blockers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.mms.transaction.HttpUtils;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotifyRespInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.util.APNHelper;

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
import org.oblarex.blacklist.Model.Mms;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.Model.Url;
import org.oblarex.blacklist.R;

public class MMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent)
    {

        byte[] data = intent.getByteArrayExtra("data");
        PduParser parser = new PduParser(data, true);
        GenericPdu pdu = parser.parse();
        // Only notification PDUs are filtered; any other type, or data that does not
        // parse, is ignored here and the broadcast carries on to other receivers.
        if(pdu != null && pdu.getMessageType() == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND)
        {
            Mms mms = Mms.fromPdu(pdu, context);
            // The message is blocked in two cases. The first is when mmsBlock is on and the MMS
            // filter reports spam under the stored mode string. The second is when silence time is
            // enabled and TimeHandler.compareDates holds for the stored start and stop times.
            // Unlike the SMS path, the silence window blocks even when mmsBlock is off.
            if((SettingsHandler.getInstance(context).getBoolean("mmsBlock", true) && Filter.getInstance(context, MMSReceiver.class).isSpam(mms, SettingsHandler.getInstance(context).getString("mmsBlockMode", "12"))) || (SettingsHandler.getInstance(context).getBoolean("silenceTimeEnabled", false) && TimeHandler.getInstance(context).compareDates(SettingsHandler.getInstance(context).getString("silenceTimeStart", "00:00"), SettingsHandler.getInstance(context).getString("silenceTimeStop", "00:00")))) {
                // The notification's intent opens BlockerActivity with currentPage set to 2.
                if(SettingsHandler.getInstance(context).getBoolean("notificationsEnabled", true))
                {
                    if(SettingsHandler.getInstance(context).getBoolean("showCaller", false))
                    {
                        // ContactsHandler.getContactName returns the sender number itself when no
                        // contact matches, so the text always names someone.
                        NotificationHandler.getInstance(context).notify(context.getString(R.string.mmsblocked) + ' '+ context.getString(R.string.fromSender) +' ' + ContactsHandler.getInstance(context).getContactName(mms.get_sender()), new Intent(context, BlockerActivity.class).putExtra("currentPage", 2));
                    }
                    else
                    {
                        NotificationHandler.getInstance(context).notify(context.getString(R.string.mmsblocked), new Intent(context, BlockerActivity.class).putExtra("currentPage", 2));
                    }
                }
                if(SettingsHandler.getInstance(context).getBoolean("historyEnabled", true))
                {
                    DatabaseHandler db = DatabaseHandler.getInstance(context);
                    // The date is stored as a default-locale date-time string; restoreBlockedItem
                    // parses it back with the same formatter, so the two must stay in step.
                    DateFormat format = DateFormat.getDateTimeInstance();
                    String date = format.format(new Date());
                    PhoneNumber phone;
                    // When the database lookup throws, a fresh PhoneNumber is built from the
                    // sender and the current date string, so the log entry always has a phone.
                    try
                    {
                        phone = db.getPhoneNumber(mms.get_sender());
                    }
                    catch(Exception ex)
                    {
                        phone = new PhoneNumber(mms.get_sender(), date);
                    }
                    // Unlike the SMS log entry, an MMS entry also keeps the message URL alongside
                    // the body.
                    Message message = new Message(mms.get_body(), new Url(mms.get_url()));
                    // restoreBlockedItem restores nothing for an MMS entry.
                    db.addLog(new BlockLogEntry(phone, date, message, BlockLogEntry.BLOCKLOG_TYPE_MMS));
                }
                // This runs for every blocked message, whether or not notification or history is
                // enabled.
                cancelMMS(context, mms);
            }
        }
    }

    /**
     * Builds a notify-response PDU that carries the message's transaction id and a retrieved
     * status. It posts the PDU to the center URL of the first MMS APN, going through the APN proxy
     * only when one is set. Any failure is swallowed: no APN (get(0) throws), a non-numeric or
     * empty port (parseInt throws), or a network error. The broadcast is still aborted after such
     * a failure.
     */
    private void cancelMMS(Context context, Mms mms) {
        try {
            NotifyRespInd respInd = new NotifyRespInd(PduHeaders.MMS_VERSION, mms.get_id(), PduHeaders.STATUS_RETRIEVED);
            PduComposer composer = new PduComposer(context, respInd);
            byte[] bufferRespInd = composer.make();
            APNHelper apnHelper = new APNHelper(context);
            APNHelper.APN apn = apnHelper.getMMSApns().get(0);
            HttpUtils.httpConnection(context, 4444L, apn.MMSCenterUrl, bufferRespInd, HttpUtils.HTTP_POST_METHOD, !TextUtils.isEmpty(apn.MMSProxy), apn.MMSProxy, Integer.parseInt(apn.MMSPort));
        }
        catch (Exception ignored) {}
        // This call sits outside the try, so other receivers are kept from seeing the message even
        // when the response could not be sent.
        abortBroadcast();
    }
}
