/*
 * Delivers SMS and MMS broadcasts built by Pdus as ordered broadcasts, with a receiver of default
 * priority after the app's receivers, and checks blocking through whether that receiver ran. SMS
 * cases cover logging, the notification, and the block modes. The MMS case runs a local HTTP
 * server as the MMSC, points a fake APN row at it, and checks the stored content location and the
 * response the blocker sends. Every test starts with Alice's contact, +15550101, blacklisted.
 */
package org.oblarex.blacklist.Blockers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblarex.blacklist.FakeProviders;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.Model.WhiteListedPhoneNumber;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsMmsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private FakeProviders providers;
    /** Whether the broadcast went on to a receiver of lower priority. */
    private boolean passedOn;

    @Before
    public void setUp() {
        // Fresh fake providers for each test, holding the contact and, in the MMS test, the APN
        // row.
        providers = FakeProviders.register();
        providers.addContact("Alice", "+15550101");
        DatabaseHandler.getInstance(app).addBlacklistedPhone(new PhoneNumber("+15550101", "0"));
    }

    private void deliver(Intent intent) {
        IntentFilter filter = new IntentFilter(intent.getAction());
        // Registered with no priority, so it runs after the app's receivers and is skipped if one
        // of them aborts the broadcast.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn = true;
            }
        }, filter);
        // Reset before sending, because the receivers registered by earlier deliveries also set
        // it.
        passedOn = false;
        // Must be an ordered broadcast; abortBroadcast has effect only on one.
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receiveSms(String sender, String body) {
        deliver(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{Pdus.sms(sender, body)}));
    }

    private String notificationTitle() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Null when nothing is shown, so a missing notification fails as a mismatch rather than an
        // index error.
        return shown.isEmpty() ? null : shown.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void smsFromBlacklistedSenderIsLoggedNotifiedAndAborted() {
        // With showCaller on the title names the contact, "Alice", instead of the number.
        SettingsHandler.getInstance(app).putBoolean("showCaller", true);
        receiveSms("+15550101", "Hello");
        assertFalse(passedOn);
        assertEquals("SMS blocked from Alice", notificationTitle());
        List<IListItem> logs = DatabaseHandler.getInstance(app).getAllLogs();
        assertEquals(1, logs.size());
        assertEquals(BlockLogEntry.BLOCKLOG_TYPE_SMS, ((BlockLogEntry) logs.get(0)).getLogType());
        assertEquals("Hello", ((BlockLogEntry) logs.get(0)).getMessage().getMessage());

        // An unlisted sender is passed on and adds no log row, so the count stays at 1.
        receiveSms("+15550199", "Hi");
        assertTrue(passedOn);
        assertEquals(1, DatabaseHandler.getInstance(app).getAllLogs().size());
    }

    private boolean blocks(String sender) {
        receiveSms(sender, "Hi");
        return !passedOn;
    }

    @Test
    public void smsBlockModesBlockAllAndSwitch() {
        // A text sender is blacklisted so that mode "1" can be shown to match a name like "PayPal"
        // but not "Amazon".
        DatabaseHandler.getInstance(app).addBlacklistedPhone(new PhoneNumber("PayPal", "0"));
        DatabaseHandler.getInstance(app).addWhitelistedPhone(new WhiteListedPhoneNumber("+15550101", "0"));
        SettingsHandler settings = SettingsHandler.getInstance(app);
        assertFalse(blocks("+15550101"));
        // Under mode "1" the whitelisted +15550101 is blocked, as blacklist-only ignores the
        // whitelist.
        settings.putString("smsBlockMode", "1");
        assertTrue(blocks("+15550101"));
        assertTrue(blocks("PayPal"));
        assertFalse(blocks("Amazon"));
        assertFalse(blocks("+15550199"));
        // +15550101 is also Alice's contact, so the 3 in "13" spares it.
        settings.putString("smsBlockMode", "13");
        assertFalse(blocks("+15550101"));
        settings.putString("smsBlockMode", "4");
        assertTrue(blocks("+15550199"));
        // Mode "5" blocks the text sender "Amazon" and the short number "12345" but not the full
        // number +15550199.
        settings.putString("smsBlockMode", "5");
        assertTrue(blocks("Amazon"));
        assertTrue(blocks("12345"));
        assertFalse(blocks("+15550199"));
        settings.putString("smsBlockMode", "1");
        // smsBlockAll blocks even an unlisted number while the mode stays "1".
        settings.putBoolean("smsBlockAll", true);
        assertTrue(blocks("+15550199"));
        // With smsBlock off even a blacklisted sender is passed on, whatever the mode and
        // smsBlockAll.
        settings.putBoolean("smsBlock", false);
        assertFalse(blocks("+15550101"));
    }

    @Test
    public void mmsFromBlacklistedSenderIsLoggedAbortedAndAnswered() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, read back through getAddress when the APN row
        // is written.
        HttpServer mmsc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mmsc.createContext("/mmsc", exchange -> {
            InputStream body = exchange.getRequestBody();
            // Keeps the request body so the response PDU can be checked after the server stops.
            received.write(body.readAllBytes());
            // Status 200 with length -1 sends an empty reply body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mmsc.start();
        try {
            // The APN type contains "mms" and its mmsc points at the local server; proxy and port
            // are empty.
            providers.add("carriers", "type", "default,mms", "mmsc",
                    "http://127.0.0.1:" + mmsc.getAddress().getPort() + "/mmsc", "mmsproxy", "", "mmsport", "");
            // Robolectric registers manifest receivers by their actions alone, so the push goes
            // without the MMS type that the manifest's filter names.
            deliver(new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                    .putExtra("data", Pdus.mmsNotification("+15550101", "T42", "http://mmsc/m/42")));
        } finally {
            // Stopped in finally so a failed delivery does not leave the server bound.
            mmsc.stop(0);
        }
        assertFalse(passedOn);
        List<IListItem> logs = DatabaseHandler.getInstance(app).getAllLogs();
        assertEquals(1, logs.size());
        assertEquals(BlockLogEntry.BLOCKLOG_TYPE_MMS, ((BlockLogEntry) logs.get(0)).getLogType());
        // The blocked MMS keeps its content location in the message_urls table.
        Cursor url = DatabaseHandler.getInstance(app).getReadableDatabase().rawQuery("SELECT url FROM message_urls", null);
        assertTrue(url.moveToFirst());
        assertEquals("http://mmsc/m/42", url.getString(0));
        url.close();
        byte[] response = received.toByteArray();
        // The first two bytes are the message-type header 0x8C with value 0x83, m-notifyresp-ind
        // in the MMS encoding that Pdus.mmsNotification uses.
        assertArrayEquals(new byte[]{(byte) 0x8C, (byte) 0x83}, new byte[]{response[0], response[1]});
        // ISO-8859-1 maps each byte to one char, so the ASCII transaction id is found whatever the
        // other bytes hold.
        assertTrue(new String(response, "ISO-8859-1").contains("T42"));
    }
}
