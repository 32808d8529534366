/*
 * Reuses PhoneListFragment's screen, but reads its rows from the whitelist table and adds picked
 * numbers to it, under its own title string.
 */
package org.oblarex.blacklist.UI;

import android.content.Context;

import java.util.List;

import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Model.BasePhoneNumber;
import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.Model.WhiteListedPhoneNumber;
import org.oblarex.blacklist.R;

/**
 * Whitelist screen: the blacklist screen over the whitelist table, without voicemail routing.
 */
public class WhiteListFragment extends PhoneListFragment {

    @Override
    public List<IListItem> getData() {
        return DatabaseHandler.getInstance(getActivity()).getAllWhiteListedPhones();
    }

    @Override
    public String getTitle(Context mContext) {
        return mContext.getString(R.string.whitelist);
    }

    @Override
    public void onPhoneSelected(BasePhoneNumber phone) {
        // Only the number and date are copied into a new WhiteListedPhoneNumber, so the picked
        // row's id is not reused; invalidate comes after the insert so that it sees the new row.
        DatabaseHandler.getInstance(getActivity()).addWhitelistedPhone(
                new WhiteListedPhoneNumber(phone.getPhone(), phone.getDate()));
        invalidate();
    }
}
