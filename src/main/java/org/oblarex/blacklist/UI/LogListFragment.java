/*
 * Shows the history of blocked calls, SMS and MMS as a list of checkable rows, and lets the user
 * call or text the sender of a selection. The rows come from DatabaseHandler.getAllLogs: once for
 * the first adapter, and again through getData whenever invalidate rebuilds the adapter.
 * onCreateLoader hands this fragment and its arguments to a ListItemLoader with id 1.
 * createNotification adds or removes a banner beside the list, depending on the historyEnabled
 * setting. The action-mode hooks read the list's checked positions to decide which actions appear
 * and which items they act on.
 */
package org.oblarex.blacklist.UI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.oblarex.blacklist.Handlers.ContactsHandler;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Handlers.ListItemLoader;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.R;

public class LogListFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks<List<IListItem>> {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Shown when the log table has no entries.
        setEmptyText(getString(R.string.noblockedyet));
        DatabaseHandler db = DatabaseHandler.getInstance(getActivity());
        // Rows come from getView, which inflates listitem_logitem whatever resource id is passed
        // here.
        setListAdapter(new LogListAdapter(getActivity(), R.layout.listview, db.getAllLogs()));
        // Id 1 is also the id onLoaderReset restarts, since it reuses the reset loader's id.
        getLoaderManager().initLoader(1, null, this);
        createNotification();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_menu, menu);
        // The add item from the shared action menu is hidden in this list.
        menu.findItem(R.id.menu_add).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onLoaderReset(Loader<List<IListItem>> cursorLoader) {
        // A reset while the list shows starts a new load with the same id and no arguments; one at
        // teardown does not.
        if (isResumed())
            getLoaderManager().restartLoader(cursorLoader.getId(), null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public List<IListItem> getData() {
        // Reads every log entry fresh on each call, so a new adapter shows the table as it is now.
        DatabaseHandler dbhandler = DatabaseHandler.getInstance(getActivity());
        return dbhandler.getAllLogs();
    }

    /**
     * This hook is called whenever an item in your options menu is selected
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        // menu_add rebuilds the list from the database.
        switch (item.getItemId()) {
            case R.id.menu_add:
                invalidate();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds a new adapter from getData on each call instead of changing the old one, then updates
     * the banner.
     */
    public void invalidate() {
        setListAdapter(new LogListAdapter(getActivity(), R.layout.listitem_logitem, getData()));
        createNotification();
    }

    public Loader<List<IListItem>> onCreateLoader(int id, Bundle args) {
        return new ListItemLoader(getActivity(), this, args);

    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.history);
    }

    /**
     * A custom array adapter that shows a {@link org.oblarex.blacklist.Model.BlockLogEntry}.
     */
    private class LogListAdapter extends ArrayAdapter<IListItem> {
        /**
         * The same list given to the superclass, so a position here matches getItem and the list's
         * checked positions.
         */
        private List<IListItem> data;

        /**
         * Constructor
         *
         * @param context            The current context.
         * @param textViewResourceId The resource ID for a layout file containing a TextView to use when instantiating views.
         * @param objects            The objects to represent in the ListView.
         */
        public LogListAdapter(Context context, int textViewResourceId, List<IListItem> objects) {
            super(context, textViewResourceId, objects);
            data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            View v = convertView;
            // A recycled row is reused; each field below is set again for the new position.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listitem_logitem, null);
            }
            // An unchecked or missing position gets the selector drawable back, so a recycled row
            // does not keep an old highlight.
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            if (checked.get(position)) { //if its checked set highlighting
                v.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
            } else {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.listselection));
            }

            // Every item is cast to BlockLogEntry, so the adapter must hold only those.
            BlockLogEntry log = (BlockLogEntry) data.get(position);
            if (log != null) {
                // Lookup view for data population
                ImageView iv = (ImageView) v.findViewById(R.id.itemActionType);
                TextView tvPhone = (TextView) v.findViewById(R.id.itemPhoneNumber);
                TextView tvDate = (TextView) v.findViewById(R.id.itemDate);
                TextView tvMessage = (TextView) v.findViewById(R.id.itemMessageText);

                if (iv != null) {
                    // Any other type leaves whatever icon the recycled view already had.
                    switch (log.getLogType()) {
                        case BlockLogEntry.BLOCKLOG_TYPE_CALL:
                            iv.setImageResource(R.drawable.ic_type_call);
                            break;
                        case BlockLogEntry.BLOCKLOG_TYPE_SMS:
                            iv.setImageResource(R.drawable.ic_type_mail);
                            break;
                        case BlockLogEntry.BLOCKLOG_TYPE_MMS:
                            iv.setImageResource(R.drawable.ic_type_media);
                            break;
                    }
                }
                if (tvPhone != null) {
                    // Shows the contact name when the lookup returns one; an empty name falls back
                    // to the raw number.
                    String contactName = ContactsHandler.getInstance(getActivity()).getContactName(log.getPhone().getPhone());
                    if (contactName.equals("")) {
                        contactName = log.getPhone().getPhone();
                    }
                    tvPhone.setText(contactName);
                }
                if (tvDate != null) {
                    // Rendered as the date label, then " : ", then the entry's date.
                    tvDate.setText(getString(R.string.date) + " : " + log.getDate());
                }
                if (tvMessage != null) {
                    // Calls repeat the number here; SMS and MMS rows show the message text.
                    switch (log.getLogType()) {
                        case BlockLogEntry.BLOCKLOG_TYPE_CALL:
                            tvMessage.setText(log.getPhone().getPhone());
                            break;
                        case BlockLogEntry.BLOCKLOG_TYPE_SMS:
                            tvMessage.setText(log.getMessage().getMessage());
                            break;
                        case BlockLogEntry.BLOCKLOG_TYPE_MMS:
                            tvMessage.setText(log.getMessage().getMessage());
                            break;
                    }
                }
            }
            // Return the completed view to render on screen
            return v;
        }
    }

    @Override
    public void onPrepareAction(ActionMode mode, Menu menu) {
        // The array can hold false for unchecked positions, so only true values are counted. With
        // rows 2 and 5 checked and row 3 unchecked, size is 3 and selected is 2, which hides call
        // and send.
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        int selected = 0;
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                selected++;
            }
        }
        if (selected == 1) {
            menu.findItem(R.id.menu_call).setVisible(true);
            menu.findItem(R.id.menu_sendsms).setVisible(true);
        } else {
            menu.findItem(R.id.menu_call).setVisible(false);
            menu.findItem(R.id.menu_sendsms).setVisible(false);
        }

        // Restore stays visible for any number of checked rows.
        menu.findItem(R.id.menu_restore).setVisible(true);
    }

    @Override
    public void onCreateAction(ActionMode mode, Menu menu) {
    }

    @Override
    public void onActionItem(ActionMode mode, MenuItem item) {
        // Calls each checked item; onPrepareAction shows this action only when exactly one row is
        // checked.
        if (item.getItemId() == R.id.menu_call) {
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    ((IListItem) getListView().getItemAtPosition(checked.keyAt(i))).call(getActivity());
                }
            }
        }

        // Sends an SMS to each checked item, which is likewise one row at most once the menu has
        // been prepared.
        if (item.getItemId() == R.id.menu_sendsms) {
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    ((IListItem) getListView().getItemAtPosition(checked.keyAt(i))).sendsms(getActivity());
                }
            }
            return;
        }
    }

    /**
     * Works on getView(), so it can only run after the fragment's view exists.
     */
    protected void createNotification() {

        SettingsHandler set = SettingsHandler.getInstance(getActivity());
        // History counts as enabled when the setting is missing.
        // invalidate() calls this on every resume, so a banner already shown is not added again.
        if (!set.getBoolean("historyEnabled", true)) {
            if (getView().findViewById(R.id.notificationView) != null) return;
            View notification = getActivity().getLayoutInflater().inflate(R.layout.notification, null);
            // The id lets the check above and the removal branch find this banner later.
            notification.setId(R.id.notificationView);
            TextView tv = (TextView) notification.findViewById(R.id.notificationText);
            tv.setText(R.string.historyDisabled);
            ((ViewGroup) getView().findViewById(android.R.id.list).getParent()).addView(notification);
        } else {
            // The banner is removed from the list view's parent, where it was added.
            View parent = (View) getView().findViewById(android.R.id.list).getParent();
            View notificationView = parent.findViewById(R.id.notificationView);

            // Nothing is removed when no banner is present.
            if (notificationView != null) {
                ((ViewGroup) parent).removeView(notificationView);
                parent.invalidate();
            }
        }
    }
}
