/*
 * Loads list items for a fragment off the main thread by calling the fragment's getData in
 * loadInBackground, so the fragment must be an AbstractFragment. Each start forces a fresh load
 * and each stop cancels any load in progress, so the data is read again every time the loader
 * starts rather than kept from before.
 */
package org.oblarex.blacklist.Handlers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.UI.AbstractFragment;

public class ListItemLoader extends AsyncTaskLoader<List<IListItem>> {

    private Fragment fragment;

    public ListItemLoader(Context context, Fragment fragment, Bundle args){
        super(context);
        this.fragment = fragment;
    }

    @Override
    public List<IListItem> loadInBackground() {
        return ((AbstractFragment)getFragment()).getData();
    }

    public Fragment getFragment(){ return this.fragment; }

    @Override
    public void deliverResult(final List<IListItem> data) {
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Loader enters stop mode, we cancel any ongoing work
        cancelLoad();
    }

    @Override
    public void onCanceled(final List<IListItem> data) {
        super.onCanceled(data);
    }

    @Override
    protected void onStartLoading() {
        // Calling forceLoad, will call loadInBackground which starts to
        // work in a background thread
        forceLoad();
    }

}
