/*
 * Lists blacklisted numbers from DatabaseHandler in a PhoneAdapter that shows each number with its
 * contact name and photo, and adds new numbers through MyDialogFragment. The add menu item opens
 * the dialog with this fragment as target; onPhoneSelected then stores the number, calls
 * ContactsHandler.setContactToVoiceMail with 1 and rebuilds the adapter through invalidate. A
 * ListItemLoader is started with this fragment, and in action mode the call and SMS items show
 * only while exactly one row is checked.
 */
package org.oblarex.blacklist.UI;

import android.app.ActionBar;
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
import org.oblarex.blacklist.Model.BasePhoneNumber;
import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.R;

public class PhoneListFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks<List<IListItem>>, MyDialogFragment.OnPhoneSelectedListener {

    public PhoneListFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setEmptyText(getString(R.string.nophonesadded));
        // getView inflates listitem_blacklist itself, so rows look the same whichever layout id is
        // passed to the adapter here or in invalidate.
        setListAdapter(new PhoneAdapter(
                getActivity(), R.layout.listview, getData()));
        // Loader id 0 with no arguments; onLoaderReset restarts it under whatever id the loader
        // reports.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.action_menu, menu);
        menu.findItem(R.id.menu_add).setVisible(true);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.app_name);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reads all stored phones straight from the database and returns them synchronously; both
     * adapter builds use this list.
     */
    @Override
    public List<IListItem> getData() {
        DatabaseHandler dbhandler = DatabaseHandler.getInstance(getActivity());
        return dbhandler.getAllPhones();
    }

    @Override
    public void onLoaderReset(Loader<List<IListItem>> loader) {
        // A reset while the list shows restarts the loader under the same id; one at teardown does not.
        if (isResumed())
            getLoaderManager().restartLoader(loader.getId(), null, this);
    }


    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_add:
                MyDialogFragment dialog = MyDialogFragment.newInstance();
                // The add_phone string becomes the fragment tag, which MyDialogFragment also uses
                // as the dialog title, and passing this makes the fragment the target that
                // receives the number.
                dialog.show(getFragmentManager(), getActivity().getString(R.string.add_phone), this);
                break;
        }
        // Every item, the add item included, is also passed on to the parent class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the adapter with a fresh one over a new database read, so the list shows additions
     * made in onPhoneSelected.
     */
    @Override
    public void invalidate() {
        setListAdapter(new PhoneAdapter(
                getActivity(), R.layout.listitem_blacklist, getData()));

    }

    @Override
    protected void createNotification() {

    }


    @Override
    public Loader<List<IListItem>> onCreateLoader(int id, Bundle args) {
        return new ListItemLoader(getActivity(), this, args);
    }

    @Override
    public String getTitle(Context mContext) {
        return mContext.getString(R.string.blacklist);
    }


    /**
     * Stores the number with the date string chosen by the dialog, then updates the matching
     * contact through ContactsHandler before refreshing the list.
     */
    @Override
    public void onPhoneSelected(BasePhoneNumber phone) {
        DatabaseHandler db = DatabaseHandler.getInstance(getActivity());
        db.addBlacklistedPhone(new PhoneNumber(phone.getPhone(), phone.getDate()));
        ContactsHandler.getInstance(getActivity()).setContactToVoiceMail(phone.getPhone(), 1);
        invalidate();
    }

    @Override
    public void onPrepareAction(ActionMode mode, Menu menu) {
        // The array can keep false entries for rows that were checked and then unchecked, so the
        // loop counts true values instead of using size; a row checked and unchecked again leaves
        // size 1 but counter 0.
        SparseBooleanArray ar = getListView().getCheckedItemPositions();
        int counter = 0;
        for (int i = 0; i < ar.size(); i++) {
            if (ar.valueAt(i))
                counter++;
        }
        if (counter == 1) {
            menu.findItem(R.id.menu_call).setVisible(true);
            menu.findItem(R.id.menu_sendsms).setVisible(true);
        } else {
            menu.findItem(R.id.menu_call).setVisible(false);
            menu.findItem(R.id.menu_sendsms).setVisible(false);
        }
    }

    @Override
    public void onCreateAction(ActionMode mode, Menu menu) {

    }

    @Override
    public void onActionItem(ActionMode mode, MenuItem item) {

        // Acts on every checked row, though onPrepareAction shows this item only when exactly one
        // row is checked.
        if (item.getItemId() == R.id.menu_call) {
            SparseBooleanArray ar = getListView().getCheckedItemPositions();
            for (int i = 0; i < ar.size(); i++) {
                if (ar.valueAt(i))
                    ((IListItem) getListView().getItemAtPosition(ar.keyAt(i))).call(getActivity());
            }
        }
        if (item.getItemId() == R.id.menu_sendsms) {
            SparseBooleanArray ar = getListView().getCheckedItemPositions();
            for (int i = 0; i < ar.size(); i++) {
                if (ar.valueAt(i))
                    ((IListItem) getListView().getItemAtPosition(ar.keyAt(i))).sendsms(getActivity());
            }
        }
    }

    /**
     * Keeps its own reference to the list so getView can cast entries to BasePhoneNumber.
     */
    private class PhoneAdapter extends ArrayAdapter<IListItem> {

        private List<IListItem> data;

        public PhoneAdapter(Context mContext, int textViewResourceId, List<IListItem> data) {
            super(mContext, textViewResourceId, data);
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // Reuses the recycled row when one is given and inflates a new row only when
            // convertView is null.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listitem_blacklist, null);
            }
            // Checked rows get a solid highlight, and the else branch restores the selector
            // drawable so a reused row does not keep an old highlight.
            if (getListView().getCheckedItemPositions().get(position))
                v.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
            else
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.listselection));
            // Every item is a PhoneNumber here, a WhiteListedPhoneNumber in WhiteListFragment.
            BasePhoneNumber phone = (BasePhoneNumber) data.get(position);

            if (phone != null) {
                TextView phoneName = (TextView) v.findViewById(R.id.itemPhoneName);
                TextView phoneNumber = (TextView) v.findViewById(R.id.itemPhoneNumber);
                ImageView phonePhoto = (ImageView) v.findViewById(R.id.ivUserPhoto);

                if (phoneName != null) {
                    String contactName = ContactsHandler.getInstance(getActivity()).getContactName(phone.getPhone());
                    // Falls back to showing the number as the name when ContactsHandler returns an
                    // empty name.
                    if (contactName.equals(""))
                        contactName = phone.getPhone();
                    phoneName.setText(contactName);
                }
                if (phoneNumber != null) {
                    phoneNumber.setText(phone.getPhone());
                }

                if (phonePhoto != null) {
                    // The photo lookup is handed to ContactsHandler together with this row's image
                    // view.
                    ContactsHandler.getInstance(getActivity()).fetchContactOnThread(phone.getPhone(), phonePhoto);
                }
            }
            return v;
        }
    }
}
