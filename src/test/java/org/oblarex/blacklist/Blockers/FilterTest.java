/*
 * Calls Filter.isSpam directly for calls and for MMS over a table of mode strings and senders,
 * where each digit of a mode adds a rule. From the cases: 1 blocks blacklisted numbers, 2 and 3
 * exempt whitelisted numbers and contacts, 4 blocks unlisted numbers, and 5 blocks some MMS
 * senders but never calls. All rows share one set of list entries.
 */
package org.oblarex.blacklist.Blockers;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblarex.blacklist.FakeProviders;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Model.Mms;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.Model.WhiteListedPhoneNumber;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The rules of the call and MMS filters; the SMS filter's are tested through its receiver. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void callAndMmsRulesCombineTheModeDigits() {
        Context app = RuntimeEnvironment.getApplication();
        // Carol's contact entry is what lets mode "13" spare +15550103 although it is blacklisted.
        FakeProviders.register().addContact("Carol", "+15550103");
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        db.addBlacklistedPhone(new PhoneNumber("+15550101", "0"));
        db.addBlacklistedPhone(new PhoneNumber("+15550102", "0"));
        db.addBlacklistedPhone(new PhoneNumber("+15550103", "0"));
        // +15550102 is on both lists, so whether it is blocked shows whether a mode gives the
        // whitelist priority.
        db.addWhitelistedPhone(new WhiteListedPhoneNumber("+15550102", "0"));
        Filter filter = Filter.getInstance(app);
        // mode, sender, blocked as a call, blocked as an MMS
        Object[][] cases = {
                {"1", "+15550101", true, true},
                {"1", "+15550199", false, false},
                {"12", "+15550102", false, false},
                {"13", "+15550103", false, false},
                {"123", "+15550101", true, true},
                {"4", "+15550199", true, true},
                {"42", "+15550102", false, false},
                {"5", "Shop", false, true},
                {"5", "4444", false, true},
                {"5", "+15550199", false, false},
                {"15", "+15550101", true, true},
        };
        // Each row is checked twice with the same sender and mode, once as a call and once as an
        // MMS, so a row such as "5 Shop" proves the two kinds differ.
        for (Object[] c : cases) {
            Mms mms = new Mms();
            mms.set_sender((String) c[1]);
            // Mode and sender as the assertion message name the failing row.
            String name = c[0] + " " + c[1];
            assertEquals(name, c[2], filter.isSpam(new PhoneNumber((String) c[1], "0"), (String) c[0]));
            assertEquals(name, c[3], filter.isSpam(mms, (String) c[0]));
        }
    }
}
