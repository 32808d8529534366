/*
 * Shows a searchable list of rows from a content provider (contacts, the call log or SMS) and
 * passes the chosen entry's phone numbers to a dialog for the fragment that opened the list. Every
 * query setting travels in the arguments bundle and is read back by the private getters: uri,
 * projection, bindings, where clause, filter keys, distinct and resolve columns, merge bundle and
 * dropdown index. onActivityCreated builds an empty adapter and starts loader 0. Each keystroke in
 * the search box stores a filter and restarts that loader, and onCreateLoader joins the stored
 * where clause with the filter. Picking another action-bar dropdown entry removes this list and
 * shows a new one built from a fresh bundle; clicking a row looks up its numbers, opens the dialog
 * and removes the list.
 */
package org.oblarex.blacklist.UI;

import android.app.ActionBar;
import android.app.ActionBar.OnNavigationListener;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.oblarex.blacklist.Handlers.CustomCursorLoader;
import org.oblarex.blacklist.Handlers.CustomSimpleCursorAdapter;
import org.oblarex.blacklist.R;

public class ContactListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Created in onActivityCreated with no cursor; onLoadFinished and onLoaderReset swap cursors
     * in and out of it.
     */
    SimpleCursorAdapter mAdapter;
    /**
     * Current search text with each single quote doubled, or null when the box is empty;
     * onCreateLoader reads it on every restart. Typing O'Neil stores O''Neil.
     */
    String filter;

    /**
     * Uses the caller's bundle as given; the dropdown listener builds bundles with the keys the
     * getters read, including dropdownitem.
     */
    public static ContactListFragment newInstance(Bundle bundle) {
        ContactListFragment f = new ContactListFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Sets no arguments, yet onActivityCreated and every getter read getArguments(), so arguments
     * must be set before this instance is shown.
     */
    public static ContactListFragment newInstance() {
        ContactListFragment f = new ContactListFragment();
        return f;
    }

    /**
     * Stores each value under the key its getter reads. No dropdownitem, alternativefilterKey,
     * resolveContactColumn or mergeArgs is stored, so those getters return 0 or null for a list
     * made here.
     */
    public static ContactListFragment newInstance(Uri uri, String[] projection, String[] propBinding, String[] emptyPropBinding, int[] fieldBinding, String sorting, Fragment fragment, String where, String filterKey, String distinctColumn) {

        ContactListFragment f = new ContactListFragment();

        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putStringArray("projection", projection);
        args.putStringArray("propBinding", propBinding);
        args.putStringArray("emptyPropBinding", emptyPropBinding);
        args.putIntArray("fieldBinding", fieldBinding);
        args.putString("sorting", sorting);
        args.putString("where", where);
        args.putString("filterKey", filterKey);
        args.putString("distinctColumn", distinctColumn);
        f.setArguments(args);

        // The fragment manager keeps the target when the list is recreated, as after a rotation
        f.setTargetFragment(fragment, 0);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // For the first cursor, we'll set the empty text and show a progressbar
        // and hook it up the layout
        setListShown(false);
        setEmptyText("Please wait");
        // Both the fragment's root view and, below, the list view get the grey background.
        getView().setBackgroundColor(getActivity().getResources().getColor(R.color.grey));

        // We have a menu item to show in action bar.
        setHasOptionsMenu(true);

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new CustomSimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null, getPropBinding(), getEmptyPropBinding(), getFieldBinding(), 0);

        // The adapter starts with a null cursor and fills once the loader delivers.
        setListAdapter(mAdapter);

        getListView().setBackgroundResource(R.color.grey);

        // Id 0 is the same id the text watcher restarts. initLoader calls onCreateLoader only when
        // no loader with this id exists yet, so a loader kept across a configuration change is
        // reused.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * This hook is called whenever an item in your options menu is selected
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button removes this list and puts the action bar back to standard navigation
        // without the up arrow, undoing what onPrepareOptionsMenu set up.
        switch (item.getItemId()) {
            case android.R.id.home:
                remove();
                ActionBar actionBar = getActivity().getActionBar();
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Initialize the contents of the Activity's standard options menu. You
     * should place your menu items in to <var>menu</var>. For this method to be
     * called, you must have first called {@link #setHasOptionsMenu}. See
     * {@link android.app.Activity#onCreateOptionsMenu(Menu) Activity.onCreateOptionsMenu} for more information.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater
     * @see #setHasOptionsMenu
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is added here; the items are inflated in onPrepareOptionsMenu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onPrepareOptionsMenu(Menu menu) {

        // The menu is cleared and inflated again on each prepare, so items never pile up; each
        // pass therefore attaches a new watcher and expand listener to a freshly inflated search
        // field.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.contacts_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        final EditText searchText = (EditText) menuItem.getActionView().findViewById(R.id.txtSearchPhone);

        // Every text change restarts loader 0, so the list queries again on each keystroke with
        // the new filter.
        searchText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter = s.toString();
                // Quotes are doubled because onCreateLoader puts the filter inside a single-quoted
                // SQL literal.
                filter = filter.replace("'", "''");
                // A null filter makes onCreateLoader skip filtering and use the stored where
                // clause alone.
                if (filter.equals("")) filter = null;
                getLoaderManager().restartLoader(0, null, ContactListFragment.this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Focus and the soft keyboard are requested in a posted runnable, so they run
                // after the expand event has been handled.
                searchText.post(new Runnable() {
                    @Override
                    public void run() {
                        searchText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchText.post(new Runnable() {
                    @Override
                    public void run() {
                        // The window's own token, as no view may hold the focus once the search collapses
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    }
                });
                return true;
            }
        });

        ActionBar actionBar = getActivity().getActionBar();
        // List navigation shows the action_list entries as a spinner in the action bar; the title
        // is cleared further down.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.action_list, android.R.layout.simple_spinner_dropdown_item);
        OnNavigationListener mOnNavigationListener = new OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // Each bundle records its own index as dropdownitem, so choosing the entry this
                // list already shows builds nothing.
                if (itemPosition != getDropDownItem()) {
                    ContactListFragment cf = null;
                    Bundle args = new Bundle();
                    switch (itemPosition) {
                        // Contacts: only named, visible contacts with a phone number, sorted by
                        // name, searched on display_name.
                        case 0:
                            args.putParcelable("uri", Contacts.CONTENT_URI);
                            args.putStringArray("projection", new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CONTACT_STATUS, Contacts.CONTACT_PRESENCE, Contacts.PHOTO_ID, Contacts.LOOKUP_KEY});
                            args.putStringArray("propBinding", new String[]{Contacts.DISPLAY_NAME});
                            args.putStringArray("emptyPropBinding", new String[]{Contacts.DISPLAY_NAME});
                            args.putIntArray("fieldBinding", new int[]{android.R.id.text1});
                            args.putString("sorting", "display_name ASC");
                            // Here we exclude contacts without phones or names.
                            args.putString("where", "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND (" + Contacts.HAS_PHONE_NUMBER + "=1) AND (" + Contacts.DISPLAY_NAME + " != '' ) AND (" + Contacts.IN_VISIBLE_GROUP + " = '1'))");
                            args.putString("filterKey", "display_name");
                            args.putString("distinctColumn", null);
                            args.putInt("dropdownitem", itemPosition);
                            break;
                        // Call log: newest first. The search matches the name or, through
                        // alternativefilterKey, the number, and the loader gets number as its
                        // distinct column.
                        case 1:
                            args.putParcelable("uri", Calls.CONTENT_URI);
                            args.putStringArray("projection", new String[]{Calls._ID, Calls.CACHED_NAME, Calls.NUMBER});
                            args.putStringArray("propBinding", new String[]{Calls.CACHED_NAME});
                            args.putStringArray("emptyPropBinding", new String[]{Calls.NUMBER});
                            args.putIntArray("fieldBinding", new int[]{android.R.id.text1});
                            args.putString("sorting", "date DESC");
                            args.putString("where", null);
                            args.putString("filterKey", "name");
                            args.putString("alternativefilterKey", "number");
                            args.putString("distinctColumn", "number");
                            args.putInt("dropdownitem", itemPosition);
                            break;
                        // SMS: rows with a non-empty address, newest first, searched on address.
                        // The loader also gets address as the resolve column and a nested
                        // mergeArgs bundle for the MMS uri with all columns and no where or sort.
                        case 2:
                            args.putParcelable("uri", Uri.parse("content://sms"));
                            args.putStringArray("projection", new String[]{"_id", "address", "date"});
                            args.putStringArray("propBinding", new String[]{"address"});
                            args.putStringArray("emptyPropBinding", new String[]{"address"});
                            args.putIntArray("fieldBinding", new int[]{android.R.id.text1});
                            args.putString("sorting", "date DESC");
                            args.putString("where", "(address != '')");
                            args.putString("filterKey", "address");
                            args.putString("distinctColumn", "address");
                            args.putString("resolveContactColumn", "address");
                            args.putInt("dropdownitem", itemPosition);

                            Bundle mmsArgs = new Bundle();
                            mmsArgs.putParcelable("uri", Uri.parse("content://mms"));
                            mmsArgs.putStringArray("projection", new String[]{"*"});
                            mmsArgs.putString("sorting", null);
                            mmsArgs.putString("where", null);

                            args.putBundle("mergeArgs", mmsArgs);
                            break;
                        // An unknown index leaves the bundle empty, so the new list's getters
                        // return null and dropdownitem reads 0.
                        default:
                            break;
                    }
                    // The target fragment is copied onto the replacement so that its row clicks
                    // still reach the same receiver.
                    remove();
                    cf = newInstance(args);
                    cf.setTargetFragment(getTargetFragment(), 0);
                    cf.show(getActivity());
                }
                return true;
            }
        };

        actionBar.setListNavigationCallbacks(mSpinnerAdapter, mOnNavigationListener);
        // Puts the spinner on this list's own entry: 0 for lists made by the ten-argument factory
        // or from an empty bundle.
        actionBar.setSelectedNavigationItem(getDropDownItem());
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row's visible text is taken as a contact name and matched exactly against
        // Phone.DISPLAY_NAME, with quotes doubled for the SQL literal.
        String contactName = ((TextView) v.findViewById(android.R.id.text1)).getText().toString();
        Cursor phones = getActivity().getContentResolver().query(Phone.CONTENT_URI, null, Phone.DISPLAY_NAME + " = '" + contactName.replace("'", "''") + "'", null, null);

        List<String> phoneNumbers = new ArrayList<String>();

        while (phones.moveToNext()) {
            String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            phoneNumbers.add(phoneNumber);
        }
        phones.close();

        // When no contact has that name, for example an SMS row whose text is an address no
        // contact carries, the shown text itself is offered as the single number.
        if (phoneNumbers.size() == 0) {
            phoneNumbers.add(contactName);
        }

        MyDialogFragment phoneDialog;
        // One number goes to the single-string factory; two or more go to the array factory.
        if (phoneNumbers.size() == 1) {
            phoneDialog = MyDialogFragment.newInstance(phoneNumbers.get(0));
        } else {
            phoneDialog = MyDialogFragment.newInstance(phoneNumbers.toArray(new String[phoneNumbers.size()]));
        }

        // The dialog receives this list's target, the fragment given to the ten-argument factory.
        phoneDialog.show(getFragmentManager(), getActivity().getString(R.string.add_phone), getTargetFragment());

        // The list is removed once the dialog has been shown.
        remove();
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Build the selection from the stored where clause and the current
        // search filter, then create the loader for the stored uri.
        Uri baseUri = getUri();
        String select = getWhere();
        // Filtering needs both a search text and a filter key; otherwise the stored where clause,
        // possibly null, is used unchanged.
        if (filter != null && getFilterKey() != null) {
            if (select != null && !select.equals("")) {
                // With where (address != ''), key address and filter 55 this gives ((address !=
                // '') AND UPPER(address) LIKE UPPER('%55%') COLLATE LOCALIZED COLLATE NOCASE).
                select = "(" + select + " AND " + "UPPER(" + getFilterKey() + ") LIKE UPPER(" + "'%" + filter + "%')" + " COLLATE LOCALIZED COLLATE NOCASE" + ")";
            } else {
                select = "(" + "UPPER(" + getFilterKey() + ") LIKE UPPER(" + "'%" + filter + "%')" + " COLLATE LOCALIZED COLLATE NOCASE" + ")";
            }

            // The OR wraps the whole selection built so far, including any stored where clause.
            // For the call log and filter an, this gives ((UPPER(name) LIKE UPPER('%an%') …) OR
            // (UPPER(number) LIKE UPPER('%an%') …)).
            if (getAlternativeFilterKey() != null)
                select = "(" + select + " OR (" + "UPPER(" + getAlternativeFilterKey() + ") LIKE UPPER(" + "'%" + filter + "%')" + " COLLATE LOCALIZED COLLATE NOCASE))";
        }

        // Selection arguments are null because the filter is written into the selection string
        // itself.
        CustomCursorLoader cl = new CustomCursorLoader(getActivity(), baseUri, getProjection(), select, null, getOrder());
        // Distinct column, resolve column and merge bundle come straight from the arguments and
        // are null when the bundle lacks those keys.
        cl.setDistinctColumn(getDistinctColumn());
        cl.setResolving(getContactResolveColumn());
        cl.setMergeCursorArgs(getMergingBundle());

        return cl;

    }

    /**
     * The list fades in only while the fragment is resumed; earlier it appears without animation.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)

        // The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        // swapCursor, unlike changeCursor, leaves the old cursor open, since closing it is the
        // loader's job.
        mAdapter.swapCursor(data);
    }


    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        mAdapter.swapCursor(null);
    }

    /**
     * Each getter reads one key of the arguments bundle; a missing key gives null, or 0 in
     * getDropDownItem.
     */
    private Uri getUri() {
        return getArguments().getParcelable("uri");
    }

    private String[] getProjection() {
        return getArguments().getStringArray("projection");
    }

    private String getWhere() {
        return getArguments().getString("where");
    }

    private String getOrder() {
        return getArguments().getString("sorting");
    }

    private String[] getPropBinding() {
        return getArguments().getStringArray("propBinding");
    }

    private String[] getEmptyPropBinding() {
        return getArguments().getStringArray("emptyPropBinding");
    }

    private int[] getFieldBinding() {
        return getArguments().getIntArray("fieldBinding");
    }

    private String getFilterKey() {
        return getArguments().getString("filterKey");
    }

    private String getAlternativeFilterKey() {
        return getArguments().getString("alternativefilterKey");
    }

    private String getDistinctColumn() {
        return getArguments().getString("distinctColumn");
    }

    private String getContactResolveColumn() {
        return getArguments().getString("resolveContactColumn");
    }

    private int getDropDownItem() { return getArguments().getInt("dropdownitem");}

    private Bundle getMergingBundle() { return getArguments().getBundle("mergeArgs"); }

    /**
     * Replaces whatever fills the activity's content frame with this list and records the change
     * on the back stack, named after the frame id. The context must be a FragmentActivity.
     */
    public void show(Context context) {
        FrameLayout frame = ((FrameLayout) ((Activity) context).findViewById(android.R.id.content));
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(Integer.toString(frame.getId()));
        ft.replace(frame.getId(), this).commit();

    }

    /**
     * Removes this fragment and pops every back-stack entry (null name with
     * POP_BACK_STACK_INCLUSIVE), including the one show added, and then commits the removal.
     */
    public void remove() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.commit();
    }
}
