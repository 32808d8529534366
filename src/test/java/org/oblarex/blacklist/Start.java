package org.oblarex.blacklist;

import android.support.v4.view.ViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.oblarex.blacklist.UI.Screens.*;

/**
 * Starts the app as a device does, through the manifest's launcher intent, and prints what its
 * first screen shows: the tab titles and each list's rows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        BlockerActivity activity = launch(null);
        System.out.println("Started " + activity.getComponentName().getClassName());
        ViewPager pager = pager(activity);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            List<String> rows = rows(tab(activity, page));
            System.out.println("[" + pager.getAdapter().getPageTitle(page) + "]");
            for (String row : rows) {
                System.out.println("  " + row);
            }
            if (rows.isEmpty()) {
                System.out.println("  (empty)");
            }
        }
    }
}
