package org.oblarex.blacklist.UI;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.oblarex.blacklist.BlockerActivity;
import org.oblarex.blacklist.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens as a user does: launch, tabs, menus, dialogs, rows and action mode. */
public class Screens {
    /** The last launch, to pause and resume it. */
    public static ActivityController<BlockerActivity> launched;

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app through the manifest's launcher intent, with the given extras. */
    public static BlockerActivity launch(Intent extras) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.oblarex.blacklist");
        if (extras != null) {
            launch.putExtras(extras);
        }
        launched = Robolectric.buildActivity(BlockerActivity.class, launch).setup();
        idle();
        return launched.get();
    }

    public static ViewPager pager(BlockerActivity activity) {
        return activity.findViewById(R.id.viewpager);
    }

    /** Shows a tab and returns its fragment. */
    public static AbstractFragment tab(BlockerActivity activity, int page) {
        pager(activity).setCurrentItem(page);
        idle();
        return (AbstractFragment) ((BlockerActivity.ViewPagerAdapter) pager(activity).getAdapter()).getItem(page);
    }

    public static void clickMenu(BlockerActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Menu Add, the number typed (as a text sender if asked), then OK. */
    public static void addTyped(BlockerActivity activity, String number, boolean textSender) {
        clickMenu(activity, R.id.menu_add);
        AlertDialog dialog = latestDialog();
        if (textSender) {
            dialog.findViewById(R.id.chboxIsNumeric).performClick();
        }
        ((EditText) dialog.findViewById(R.id.txtaddPhone)).setText(number);
        clickOk(dialog);
    }

    public static void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The texts of each row of a tab's list. */
    public static List<String> rows(AbstractFragment fragment) {
        ListView list = fragment.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Taps rows of a tab's list, which selects them and starts the action mode. */
    public static void select(AbstractFragment fragment, int... positions) {
        ListView list = fragment.getListView();
        for (int position : positions) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        idle();
    }

    /** Whether the action mode's item shows. */
    public static boolean actionShown(AbstractFragment fragment, int itemId) {
        return fragment.mMode.getMenu().findItem(itemId).isVisible();
    }

    /** Taps an item of the action mode. */
    public static void action(AbstractFragment fragment, int itemId) {
        fragment.mActionModeCallback.onActionItemClicked(fragment.mMode, fragment.mMode.getMenu().findItem(itemId));
        idle();
    }
}
