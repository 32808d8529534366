package org.oblarex.blacklist;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does, through the manifest's launcher intent, and prints what its
 * first screen shows: the tab titles and each list's rows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.oblarex.blacklist");
        Activity activity = Robolectric.buildActivity(BlockerActivity.class, launch).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        System.out.println("Started " + launch.getComponent().getClassName());
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("[" + pager.getAdapter().getPageTitle(page) + "]");
            ListView list = ((android.support.v4.app.ListFragment)
                    ((BlockerActivity.ViewPagerAdapter) pager.getAdapter()).getItem(page)).getListView();
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                System.out.println("  " + texts(list.getAdapter().getView(row, null, list)));
            }
            if (list.getAdapter().getCount() == 0) {
                System.out.println("  (empty)");
            }
        }
    }

    /** The texts of a row's views, in layout order. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
