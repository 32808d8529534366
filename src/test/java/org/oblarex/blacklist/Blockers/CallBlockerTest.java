/*
 * Drives BlacklistPhoneStateListener by making Robolectric's TelephonyManager report a ringing
 * call, then checks the effects: a media-button broadcast, a call entry in the block log, a
 * notification, and removal from the fake call log. Whether a call was blocked is read from the
 * growth of the block log. Settings changed inside a test persist for the rest of that test, so
 * the order of steps in blocksByListsHiddenNumbersAndSilenceTime matters.
 */
package org.oblarex.blacklist.Blockers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.FakeProviders;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.Model.WhiteListedPhoneNumber;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallBlockerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsHandler settings = SettingsHandler.getInstance(app);
    private FakeProviders providers;

    @Before
    public void setUp() {
        // Fresh fake providers for each test, so call-log rows from one test do not leak into the
        // next.
        providers = FakeProviders.register();
        DatabaseHandler.getInstance(app).addBlacklistedPhone(new PhoneNumber("5550101", "0"));
        // Creates the listener service so that it is listening before any ring.
        Robolectric.setupService(BlacklistPhoneStateListener.class);
    }

    private void ring(String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // Idling the main looper runs the work the state change posted, so its effects are visible
        // once ring returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rings and tells whether the call was blocked, by its history entry. */
    private boolean blocks(String number) {
        // Counting log rows before and after lets each call in a sequence be judged alone; for
        // example, 3 rows before and 4 after means blocked.
        int before = DatabaseHandler.getInstance(app).getAllLogs().size();
        ring(number);
        return DatabaseHandler.getInstance(app).getAllLogs().size() > before;
    }

    private Notification notification() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected, because repeated blocks update one shown
        // notification instead of adding new ones.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private int callLogSize() {
        Cursor calls = providers.rows("calls");
        int size = calls.getCount();
        calls.close();
        return size;
    }

    @Test
    public void blacklistedCallIsEndedLoggedNotifiedAndRemovedFromTheCallLog() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        providers.add("calls", "number", "5550101", "date", 1);

        ring("5550101");
        boolean hungUp = false;
        // Ending the call is detected through a broadcast with the media-button action, not
        // through any call-state change.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            hungUp |= Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction());
        }
        assertTrue(hungUp);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        BlockLogEntry entry = (BlockLogEntry) DatabaseHandler.getInstance(app).getAllLogs().get(0);
        assertEquals(BlockLogEntry.BLOCKLOG_TYPE_CALL, entry.getLogType());
        assertEquals("5550101", entry.getPhone().getPhone());
        assertEquals("1 call(s) blocked", notification().extras.getString(Notification.EXTRA_TITLE));

        // The call-log row is still there right after blocking; it is only gone after the 3.5 s
        // wait plus a looper idle let the delayed removal run.
        assertEquals(1, callLogSize());
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, callLogSize());
    }

    @Test
    public void blocksByListsHiddenNumbersAndSilenceTime() {
        DatabaseHandler.getInstance(app).addWhitelistedPhone(new WhiteListedPhoneNumber("5550101", "0"));
        // With the default mode a whitelisted number rings through even though setUp blacklisted
        // it, and an unlisted number is not blocked.
        assertFalse(blocks("5550101"));
        assertFalse(blocks("5550199"));
        settings.putString("callsBlockMode", "1");
        // Mode "1" blocks 5550101 despite its whitelist entry, so the whitelist only counts under
        // a mode that includes it.
        assertTrue(blocks("5550101"));

        // An empty number stands for a hidden caller; it passes until callsBlockHidden is set.
        assertFalse(blocks(""));
        settings.putBoolean("callsBlockHidden", true);
        assertTrue(blocks(""));

        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        settings.putBoolean("silenceTimeEnabled", true);
        // A window from one hour before to one hour after now, e.g. 13:20 to 15:20 at 14:20, makes
        // even the unlisted 5550199 blocked.
        settings.putString("silenceTimeStart", hhmm.format(new Date(now - 3600000)));
        settings.putString("silenceTimeStop", hhmm.format(new Date(now + 3600000)));
        assertTrue(blocks("5550199"));

        // With callsBlock off nothing is blocked, not even a blacklisted number during the silence
        // time still set above.
        settings.putBoolean("callsBlock", false);
        assertFalse(blocks("5550101"));
    }

    @Test
    public void notificationCountsUntilDismissedAndOpensHistory() throws Exception {
        ring("5550101");
        ring("5550101");
        assertEquals("2 call(s) blocked", notification().extras.getString(Notification.EXTRA_TITLE));

        // Sending the delete intent, as dismissing the notification would, resets the count, so
        // the next block shows 1 rather than 3.
        notification().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        ring("5550101");
        assertEquals("1 call(s) blocked", notification().extras.getString(Notification.EXTRA_TITLE));

        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(BlockerActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens BlockerActivity on page 2, passed as the currentPage
        // extra.
        assertEquals(2, tap.getIntExtra("currentPage", 0));
    }
}
