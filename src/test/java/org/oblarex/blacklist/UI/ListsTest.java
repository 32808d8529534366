/*
 * Checks the blacklist and whitelist tabs through the add dialog and the row action mode. It reads
 * back through FakeProviders the voicemail flag that blacklisting a contact's number is expected
 * to set. setUp registers the providers with one contact, Alice, whose id voicemail later looks
 * up.
 */
package org.oblarex.blacklist.UI;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.FakeProviders;
import org.oblarex.blacklist.R;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.oblarex.blacklist.UI.Screens.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private FakeProviders providers;
    private long aliceId;

    @Before
    public void setUp() {
        providers = FakeProviders.register();
        aliceId = providers.addContact("Alice", "5550101");
    }

    private int voicemail(long contactId) {
        // Goes through the provider's query, so this URI resolves to the contacts table.
        // moveToFirst is expected to land on the seeded contact.
        Cursor c = providers.query(Uri.parse("content://com.android.contacts/contacts"), null, "_id = " + contactId, null, null);
        c.moveToFirst();
        int send = c.getInt(c.getColumnIndex("send_to_voicemail"));
        c.close();
        return send;
    }

    @Test
    public void blacklistAddsRoutesSelectsAndDeletes() {
        BlockerActivity activity = launch(null);
        AbstractFragment blacklist = tab(activity, 0);
        addTyped(activity, "5550101", false);
        addTyped(activity, "5550199", false);
        // A number that matches a contact shows the contact's name; one that does not shows the
        // number in both columns. Blacklisting Alice's number sets her send_to_voicemail to 1.
        assertEquals(Arrays.asList("Alice | 5550101 |", "5550199 | 5550199 |"), rows(blacklist));
        assertEquals(1, voicemail(aliceId));

        select(blacklist, 0);
        assertTrue(actionShown(blacklist, R.id.menu_call));
        assertFalse(actionShown(blacklist, R.id.menu_restore));
        action(blacklist, R.id.menu_call);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());

        // Row 0 is still selected, so this tap adds row 1. At this point the call item is hidden,
        // and the delete below empties the two-row list and sets Alice's voicemail flag back to 0.
        select(blacklist, 1);
        assertFalse(actionShown(blacklist, R.id.menu_call));
        action(blacklist, R.id.menu_delete);
        assertEquals(0, rows(blacklist).size());
        assertEquals(0, voicemail(aliceId));
    }

    @Test
    public void addRefusesEmptyAndListedNumbersAndTakesTextSenders() {
        BlockerActivity activity = launch(null);
        AbstractFragment blacklist = tab(activity, 0);
        addTyped(activity, "", false);
        assertEquals(activity.getString(R.string.phoneEmpty), shadowOf(latestDialog()).getTitle());
        addTyped(activity, "+442079460958", false);
        // The same number written with spaces is refused as already listed.
        addTyped(activity, "+44 20 7946 0958", false);
        assertEquals(activity.getString(R.string.phoneBlackListed), shadowOf(latestDialog()).getTitle());
        // Ticking chboxIsNumeric lets a non-numeric sender name such as PayPal be listed.
        addTyped(activity, "PayPal", true);
        assertEquals(Arrays.asList("+442079460958 | +442079460958 |", "PayPal | PayPal |"), rows(blacklist));

        select(blacklist, 1);
        action(blacklist, R.id.menu_sendsms);
        Intent text = shadowOf(activity).getNextStartedActivity();
        // The SMS intent is checked by its MIME type and its address extra.
        assertEquals("vnd.android-dir/mms-sms", text.getType());
        assertEquals("PayPal", text.getStringExtra("address"));
    }

    @Test
    public void whitelistAddsWithoutRoutingAndDeletes() {
        BlockerActivity activity = launch(null);
        AbstractFragment whitelist = tab(activity, 1);
        addTyped(activity, "5550101", false);
        assertEquals(Arrays.asList("Alice | 5550101 |"), rows(whitelist));
        // Whitelisting neither adds to the blacklist nor sets the voicemail flag.
        assertEquals(0, rows(tab(activity, 0)).size());
        assertEquals(0, voicemail(aliceId));

        // tab(activity, 0) switched pages, so the whitelist is shown again before its rows are
        // tapped.
        whitelist = tab(activity, 1);
        select(whitelist, 0);
        action(whitelist, R.id.menu_call);
        assertEquals("tel:5550101", shadowOf(activity).getNextStartedActivity().getDataString());
        // The row chosen for the call is still selected, so delete removes it.
        action(whitelist, R.id.menu_delete);
        assertEquals(0, rows(whitelist).size());
    }
}
