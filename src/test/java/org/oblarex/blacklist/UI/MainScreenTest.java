/*
 * Checks what launching the main screen sets up, and when the rate and buy prompts appear. Before
 * each launch it presets the numRun counter in the BlockerActivity preferences.
 */
package org.oblarex.blacklist.UI;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblarex.blacklist.Blockers.BlacklistPhoneStateListener;
import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.oblarex.blacklist.UI.Screens.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensOnTheNamedPageWithTabsAdAndBlocker() {
        // The currentPage extra opens the third tab, History, at index 2.
        BlockerActivity activity = launch(new Intent().putExtra("currentPage", 2));
        assertEquals(2, pager(activity).getCurrentItem());
        assertEquals("Blacklist", pager(activity).getAdapter().getPageTitle(0));
        assertEquals("Whitelist", pager(activity).getAdapter().getPageTitle(1));
        assertEquals("History", pager(activity).getAdapter().getPageTitle(2));
        LinearLayout main = activity.findViewById(R.id.mainLayout);
        // The ad view is expected as the last child of the main layout.
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
        // The launch is also expected to start the BlacklistPhoneStateListener service.
        assertEquals(BlacklistPhoneStateListener.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Each launch counts twice: once before the rate prompt, once before the buy prompt. */
    @Test
    public void ratePromptEvery25thAndBuyPromptEvery30thCount() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the launch reads the preset count. Starting from 22, the
        // two counts are 23 and 24; neither is a multiple of 25 or 30, so no prompt shows.
        app.getSharedPreferences("BlockerActivity", 0).edit().putInt("numRun", 22).commit();
        launch(null);
        assertNull(latestDialog());

        app.getSharedPreferences("BlockerActivity", 0).edit().putInt("numRun", 24).commit();
        // Starting from 24, the first count is 25, so the rate prompt shows.
        launch(null);
        assertEquals(app.getString(R.string.like), shadowOf(latestDialog()).getMessage());

        app.getSharedPreferences("BlockerActivity", 0).edit().putInt("numRun", 28).commit();
        // Starting from 28, the counts are 29 and then 30, so the buy prompt shows.
        launch(null);
        assertEquals(app.getString(R.string.buyMessage), shadowOf(latestDialog()).getMessage());
    }
}
