/*
 * Checks the contact picker that the Add dialog's btnFromPhone opens. It lists contacts that have
 * numbers, filters them by search, asks which number to use when a contact has several, and adds
 * the pick to the tab that opened it, also after the activity is recreated. A loader fills the
 * picker's list, so picker polls until the adapter holds a cursor before any list is read. A
 * second test switches the action bar's navigation to the call log and messages lists, which come
 * from the calls, sms, mms and addr tables.
 */
package org.oblarex.blacklist.UI;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.FakeProviders;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.R;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.oblarex.blacklist.UI.Screens.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private FakeProviders providers;

    @Before
    public void setUp() {
        // Robolectric otherwise reports a spinner's selection twice, once as it is set, once as a
        // device does on the next layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        providers = FakeProviders.register();
        providers.addContact("Alice", "5550101");
        long bob = providers.addContact("Bob", "5550102");
        // Bob gets a second number, so picking him asks which one.
        providers.add("phones", "contact_id", bob, "display_name", "Bob", "data1", "5550103");
        // A contact with has_phone_number 0 and no phones row, which the picker is expected to
        // leave out.
        providers.add("contacts", "display_name", "Nobody", "has_phone_number", 0);
    }

    /** The picker on screen, once its loader has delivered. */
    private static ContactListFragment picker(BlockerActivity activity) throws InterruptedException {
        ContactListFragment picker = (ContactListFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // Polls for at most 400 × 50 ms, about 20 seconds, and idles the main looper each time so
        // the loader's result is delivered. If no cursor ever arrives, the picker is returned
        // without one.
        for (int i = 0; i < 400 && (picker.mAdapter == null || picker.mAdapter.getCursor() == null); i++) {
            Thread.sleep(50);
            idle();
        }
        return picker;
    }

    private static List<String> names(ContactListFragment picker) {
        ListView list = picker.getListView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    private static void pick(ContactListFragment picker, int position) {
        ListView list = picker.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void picksFromContactsWithSearchIntoTheOpeningTab() throws Exception {
        BlockerActivity activity = launch(null);
        AbstractFragment whitelist = tab(activity, 1);
        clickMenu(activity, R.id.menu_add);
        latestDialog().findViewById(R.id.btnFromPhone).performClick();
        idle();
        ContactListFragment picker = picker(activity);
        // Bob shows once although he has two numbers, and Nobody is left out.
        assertEquals(Arrays.asList("Alice", "Bob"), names(picker));

        MenuItem searchItem = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        searchItem.expandActionView();
        idle();
        EditText search = searchItem.getActionView().findViewById(R.id.txtSearchPhone);
        search.setText("bo");
        // Clearing the cursor makes picker wait for the filtered reload. Otherwise it would return
        // at once with the old, unfiltered cursor.
        picker.mAdapter.swapCursor(null);
        picker = picker(activity);
        assertEquals(Arrays.asList("Bob"), names(picker));
        // Closing the search, when no view holds the focus
        searchItem.collapseActionView();
        idle();

        pick(picker, 0);
        AlertDialog choice = latestDialog();
        // Item 1 of the number choice is Bob's second number, 5550103.
        choice.getListView().performItemClick(null, 1, 1);
        clickOk(choice);
        assertEquals(Arrays.asList("Bob | 5550103 |"), rows(whitelist));
        assertEquals(0, rows(tab(activity, 0)).size());

        // From the Blacklist tab now; the choice still reaches it after the screen is rotated
        clickMenu(activity, R.id.menu_add);
        latestDialog().findViewById(R.id.btnFromPhone).performClick();
        idle();
        // Index 1 of the unfiltered list is Bob. After recreate the number choice is read from the
        // latest dialog, and its item 0, 5550102, goes to the blacklist.
        pick(picker(activity), 1);
        launched.recreate();
        idle();
        choice = latestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        clickOk(choice);
        assertEquals(Arrays.asList("5550102"), DatabaseHandler.getInstance(activity).getAllPhonesList());
    }

    /**
     * The call log is distinct by number and shows the cached name, or else the number; the
     * messages list merges MMS senders (their addr rows of type 137) into the SMS senders, distinct,
     * as contact names where known.
     */
    @Test
    public void callLogAndMessagesListsMergeKeepDistinctAndResolve() throws Exception {
        // 5550199 is called twice with no cached name and Alice once, so the call log shows
        // 5550199 once, newest first, and then Alice by her cached name.
        providers.add("calls", "number", "5550199", "date", 3, "name", "");
        providers.add("calls", "number", "5550101", "date", 2, "name", "Alice");
        providers.add("calls", "number", "5550199", "date", 1, "name", "");
        providers.add("sms", "address", "5550101", "date", 3);
        providers.add("sms", "address", "5550188", "date", 2);
        providers.add("sms", "address", "5550101", "date", 1);
        long mms = providers.add("mms", "date", 1);
        // 5550100 has a type other than 137, so it is not listed. 5550188 sends both SMS and MMS
        // and shows once, and 5550101 shows as Alice.
        providers.add("addr", "parent_id", mms, "address", "5550100", "type", 151);
        providers.add("addr", "parent_id", mms, "address", "5550177", "type", 137);
        long again = providers.add("mms", "date", 2);
        providers.add("addr", "parent_id", again, "address", "5550188", "type", 137);

        BlockerActivity activity = launch(null);
        tab(activity, 0);
        clickMenu(activity, R.id.menu_add);
        latestDialog().findViewById(R.id.btnFromPhone).performClick();
        idle();
        picker(activity);
        // Navigation item 1 switches the picker to the call log; item 2 switches it to messages.
        activity.getActionBar().setSelectedNavigationItem(1);
        idle();
        assertEquals(Arrays.asList("5550199", "Alice"), names(picker(activity)));

        activity.getActionBar().setSelectedNavigationItem(2);
        idle();
        assertEquals(Arrays.asList("Alice", "5550188", "5550177"), names(picker(activity)));
        // A pick after the screen is rotated still reaches the Blacklist
        launched.recreate();
        // After recreate the picker lives in the new activity instance, so it is looked up through
        // launched.get(); index 2 is 5550177.
        pick(picker(launched.get()), 2);
        clickOk(latestDialog());
        assertEquals(Arrays.asList("5550177"), DatabaseHandler.getInstance(activity).getAllPhonesList());
    }
}
