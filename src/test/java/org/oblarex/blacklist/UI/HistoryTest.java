/*
 * Checks the blocking history tab. Entries that DatabaseHandler logs are expected newest first,
 * with an icon for each kind, and the action mode restores, replies to or deletes them. setUp
 * seeds three entries, and count reads back from FakeProviders what restore writes into the call
 * log and inbox. A second test switches the historyEnabled setting and checks the banner on the
 * tab.
 */
package org.oblarex.blacklist.UI;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.FakeProviders;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.Model.Message;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.Model.Url;
import org.oblarex.blacklist.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.oblarex.blacklist.UI.Screens.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private FakeProviders providers;
    /**
     * Formatted timestamps of the three entries, oldest first, reused in the expected row text.
     */
    private final String[] dates = new String[3];

    /** A blocked call, SMS and MMS, a minute apart, logged as the blockers log them. */
    @Before
    public void setUp() {
        providers = FakeProviders.register();
        providers.addContact("Alice", "5550101");
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        for (int i = 0; i < 3; i++) {
            // Adding i × 60000 ms puts each entry one minute after the previous one; the text uses
            // the default date-time format, the same text the rows are expected to show.
            dates[i] = DateFormat.getDateTimeInstance().format(new Date(1700000000000L + i * 60000L));
        }
        // Only 5550101 belongs to a contact, so only this row later shows a name. The test pairs
        // the last arguments 0, 1 and 2 with the call, mail and media icons.
        db.addLog(new BlockLogEntry(new PhoneNumber("5550101", dates[0]), dates[0], new Message(""), 0));
        db.addLog(new BlockLogEntry(new PhoneNumber("5550199", dates[1]), dates[1], new Message("Hello"), 1));
        db.addLog(new BlockLogEntry(new PhoneNumber("5550177", dates[2]), dates[2],
                new Message("", new Url("http://mmsc/1")), 2));
    }

    private int icon(AbstractFragment history, int row) {
        ListView list = history.getListView();
        // Builds a fresh row view from the adapter, so the check needs no layout pass; the shadow
        // then reports which drawable resource the icon came from.
        ImageView icon = list.getAdapter().getView(row, null, list).findViewById(R.id.itemActionType);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private int count(String table) {
        Cursor rows = providers.rows(table);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void listsNewestFirstAndRestoresDeletesCallsAndTexts() {
        BlockerActivity activity = launch(new Intent().putExtra("currentPage", 2));
        AbstractFragment history = tab(activity, 2);
        // Newest first: the MMS row has no text, the SMS row shows its body, and the call row
        // shows the contact's name with the number where a message would be.
        assertEquals(Arrays.asList(
                "5550177 | Date : " + dates[2] + " |  |",
                "5550199 | Date : " + dates[1] + " | Hello |",
                "Alice | Date : " + dates[0] + " | 5550101 |"), rows(history));
        assertEquals(R.drawable.ic_type_media, icon(history, 0));
        assertEquals(R.drawable.ic_type_mail, icon(history, 1));
        assertEquals(R.drawable.ic_type_call, icon(history, 2));

        // Rows 1 and 2 are the SMS and the call. Restoring them adds one row each to the
        // provider's calls and inbox tables and drops them from the history.
        select(history, 1, 2);
        assertTrue(actionShown(history, R.id.menu_restore));
        action(history, R.id.menu_restore);
        assertEquals(1, count("calls"));
        assertEquals(1, count("inbox"));
        assertEquals(1, rows(history).size());

        select(history, 0);
        // The reply goes to the number of the selected MMS entry. Deleting that same selection
        // then also empties the stored log.
        action(history, R.id.menu_sendsms);
        assertEquals("5550177", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));
        action(history, R.id.menu_delete);
        assertEquals(0, rows(history).size());
        assertEquals(0, DatabaseHandler.getInstance(app).getAllLogs().size());
    }

    @Test
    public void bannerShowsWhileHistoryIsOff() {
        SettingsHandler.getInstance(app).putBoolean("historyEnabled", false);
        BlockerActivity activity = launch(new Intent().putExtra("currentPage", 2));
        assertNotNull(activity.findViewById(R.id.notificationView));

        SettingsHandler.getInstance(app).putBoolean("historyEnabled", true);
        // Pauses and resumes the same activity instead of launching a new one, then runs the
        // posted work before checking that the banner is gone.
        launched.pause().resume();
        idle();
        assertNull(activity.findViewById(R.id.notificationView));
    }
}
