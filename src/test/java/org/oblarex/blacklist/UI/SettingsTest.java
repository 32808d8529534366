/*
 * Checks the settings screen, the PIN lock and backup with restore. Each test works the screens as
 * a user does and reads the results back through SettingsHandler, DatabaseHandler or the package
 * manager. Robolectric records an activity start instead of running it, so follow builds the next
 * screen from the recorded intent. tap clicks a preference's row in the settings list, and type,
 * press and enter drive the PIN keypad.
 */
package org.oblarex.blacklist.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblarex.blacklist.Blockers.MMSReceiver;
import org.oblarex.blacklist.Blockers.SMSReceiver;
import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.FakeProviders;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Handlers.FileHandler;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.Model.Message;
import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.Model.WhiteListedPhoneNumber;
import org.oblarex.blacklist.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.oblarex.blacklist.UI.Screens.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsHandler settings = SettingsHandler.getInstance(app);

    /** Starts the activity that the last screen asked for. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the most recently started intent; the class assertion catches a screen that
        // started something else.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Runs the new activity through its lifecycle with that intent, so its extras reach it.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    private SettingsActivity openSettings() {
        BlockerActivity main = launch(null);
        tab(main, 0);
        clickMenu(main, R.id.menu_settings);
        return follow(main, SettingsActivity.class);
    }

    /** Taps a preference's row in the settings list. */
    @SuppressWarnings("deprecation")
    private static void tap(SettingsActivity screen, String key) {
        ListView list = screen.getListView();
        Preference preference = screen.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity: the wanted row is the one whose adapter item is this very
            // Preference object.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // Reached when no row of the list holds that preference.
        throw new AssertionError("no row for " + key);
    }

    private boolean enabled(Class<?> receiver) {
        // Only an explicitly disabled state counts as off; the default state counts as enabled.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void eachSettingChangedOnTheScreenIsWhatTheBlockersRead() {
        SettingsActivity screen = openSettings();
        // Each key is paired with the value its checkbox should show first, and one tap must flip
        // the value SettingsHandler stores.
        Object[][] switches = {{"callsBlock", true}, {"callsBlockHidden", false}, {"callsPickup", false},
                {"smsBlock", true}, {"smsBlockAll", false}, {"mmsBlock", true}, {"silenceTimeEnabled", false},
                {"notificationsEnabled", true}, {"showCaller", false}, {"historyEnabled", true}, {"protectWithPin", false}};
        for (Object[] s : switches) {
            String key = (String) s[0];
            boolean initial = (Boolean) s[1];
            assertEquals(key, initial, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
            tap(screen, key);
            assertEquals(key, !initial, settings.getBoolean(key, initial));
        }
        // The loop turned smsBlock and mmsBlock off, so both receivers are disabled. Turning
        // smsBlock back on enables the SMS receiver again.
        assertFalse(enabled(SMSReceiver.class));
        assertFalse(enabled(MMSReceiver.class));
        tap(screen, "smsBlock");
        assertTrue(enabled(SMSReceiver.class));

        // Each entry holds a key, the position tapped in its list dialog, and the value that
        // position must store. "12" is only getString's fallback when nothing is stored.
        Object[][] lists = {{"callsBlockMode", 4, "4"}, {"smsBlockMode", 8, "15"}, {"mmsBlockMode", 3, "123"}};
        for (Object[] l : lists) {
            tap(screen, (String) l[0]);
            AlertDialog choice = latestDialog();
            choice.getListView().performItemClick(null, (Integer) l[1], (Integer) l[1]);
            idle();
            assertEquals(l[2], settings.getString((String) l[0], "12"));
        }

        for (String[] t : new String[][]{{"silenceTimeStart", "22:00"}, {"silenceTimeStop", "06:30"}}) {
            // Both times start at 00:00 and take the typed text once OK is clicked.
            assertEquals("00:00", ((EditTextPreference) screen.findPreference(t[0])).getText());
            tap(screen, t[0]);
            ((EditTextPreference) screen.findPreference(t[0])).getEditText().setText(t[1]);
            clickOk(latestDialog());
            assertEquals(t[1], settings.getString(t[0], "00:00"));
        }
    }

    private static void type(PasswordActivity keypad, String keys) {
        for (char key : keys.toCharArray()) {
            // Each character is one keypad press, found by its button label.
            press((ViewGroup) keypad.findViewById(R.id.passwordLayout), String.valueOf(key));
        }
        idle();
    }

    private static void press(ViewGroup layout, String label) {
        // Walks nested layouts depth first and clicks every Button whose label matches exactly.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                child.performClick();
            } else if (child instanceof ViewGroup) {
                press((ViewGroup) child, label);
            }
        }
    }

    private static String display(PasswordActivity keypad) {
        return ((EditText) keypad.findViewById(R.id.passwordDisplay)).getText().toString();
    }

    private static void enter(PasswordActivity keypad) {
        keypad.findViewById(R.id.btnEnter).performClick();
        idle();
    }

    @Test
    public void pinLocksTheAppAndIsSetTwice() {
        // With the PIN on, the launch finishes at once without starting the blocker service and
        // hands over to the keypad.
        settings.putBoolean("protectWithPin", true);
        BlockerActivity locked = launch(null);
        assertTrue(locked.isFinishing());
        assertNull(shadowOf(locked.getApplication()).getNextStartedService());
        PasswordActivity keypad = follow(locked, PasswordActivity.class);
        type(keypad, "12");
        // Delete removes the last digit, so 12 becomes 1; Clear then empties the display.
        keypad.findViewById(R.id.btnDelete).performClick();
        assertEquals("1", display(keypad));
        keypad.findViewById(R.id.btnClear).performClick();
        type(keypad, "1234");
        enter(keypad);
        // 1234 is refused: a toast reports it and the display is emptied.
        assertEquals(app.getString(R.string.passwordIncorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("", display(keypad));
        type(keypad, "00000");
        // The fifth digit is ignored, so the display stops at four digits.
        assertEquals("0000", display(keypad));
        enter(keypad);
        // The right PIN starts the main screen, and this time it stays open.
        BlockerActivity main = follow(keypad, BlockerActivity.class);
        assertFalse(main.isFinishing());

        tab(main, 0);
        clickMenu(main, R.id.menu_settings);
        SettingsActivity screen = follow(main, SettingsActivity.class);
        tap(screen, "password");
        PasswordActivity first = follow(screen, PasswordActivity.class);
        type(first, "12");
        enter(first);
        // Two digits are too short. The display keeps them, so typing 34 next makes 1234, which is
        // long enough.
        assertEquals(app.getString(R.string.passwordLength), ShadowToast.getTextOfLatestToast());
        type(first, "34");
        enter(first);
        // A valid first entry opens a second keypad to confirm it.
        PasswordActivity confirm = follow(first, PasswordActivity.class);
        type(confirm, "1243");
        enter(confirm);
        // A mismatch is reported and clears the confirm display. The matching entry then closes
        // the keypad and stores the new PIN.
        assertEquals(app.getString(R.string.passwordDoNotMatch), ShadowToast.getTextOfLatestToast());
        assertEquals("", display(confirm));
        type(confirm, "1234");
        enter(confirm);
        assertTrue(confirm.isFinishing());
        assertEquals("1234", settings.getString("password", "0000"));

        // The next launch is locked again: the old 0000 is now refused and 1234 opens the app.
        PasswordActivity lock = follow(launch(null), PasswordActivity.class);
        type(lock, "0000");
        enter(lock);
        assertEquals("", display(lock));
        type(lock, "1234");
        enter(lock);
        follow(lock, BlockerActivity.class);
    }

    @Test
    public void backupIsRestoredAfterEverythingChanged() throws Exception {
        FakeProviders.register();
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        db.addBlacklistedPhone(new PhoneNumber("5550101", "1"));
        db.addBlacklistedPhone(new PhoneNumber("5550102", "2"));
        db.addWhitelistedPhone(new WhiteListedPhoneNumber("5550103", "3"));
        String date = DateFormat.getDateTimeInstance().format(new Date());
        db.addLog(new BlockLogEntry(new PhoneNumber("5550104", date), date, new Message("Hi"), 1));
        settings.putString("callsBlockMode", "4");
        settings.putBoolean("showCaller", true);
        SettingsActivity screen = openSettings();
        tap(screen, "backup");
        // The backup holds two blacklisted numbers, one whitelisted number, one logged SMS and two
        // changed settings.
        assertEquals(app.getString(R.string.backupSaved), ShadowToast.getTextOfLatestToast());

        // After the backup everything changes: every entry is removed, another number is
        // blacklisted, and both settings are switched.
        for (IListItem item : db.getAllPhones()) item.remove(app);
        for (IListItem item : db.getAllWhiteListedPhones()) item.remove(app);
        for (IListItem item : db.getAllLogs()) item.remove(app);
        db.addBlacklistedPhone(new PhoneNumber("5550109", "9"));
        settings.putString("callsBlockMode", "1");
        settings.putBoolean("showCaller", false);

        tap(screen, "restore");
        // Item 0 of the restore dialog picks the first listed backup.
        latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        // 5550109 is gone, so restoring replaces the lists instead of merging into them.
        assertEquals(Arrays.asList("5550101", "5550102"), db.getAllPhonesList());
        assertEquals(Arrays.asList("5550103"), db.getAllWhitelistedList());
        assertEquals("Hi", ((BlockLogEntry) db.getAllLogs().get(0)).getMessage().getMessage());
        assertEquals(1, db.getAllLogs().size());
        assertEquals("4", settings.getString("callsBlockMode", "12"));
        assertTrue(settings.getBoolean("showCaller", false));

        // Storage that cannot be written to: the backup and a CSV export report it
        File dir = app.getExternalFilesDir(null);
        // Deletes the backups, then puts a plain file where the directory was, so nothing can be
        // written under that path.
        for (File backup : dir.listFiles()) backup.delete();
        assertTrue(dir.delete() && dir.createNewFile());
        tap(screen, "backup");
        assertEquals(app.getString(R.string.backupFailed), ShadowToast.getTextOfLatestToast());
        // A CSV export into that path returns null instead of a file.
        assertNull(FileHandler.getInstance(app).generateCsvFile(new File(dir, "blacklist.csv"), "5550101"));
    }
}
