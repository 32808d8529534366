/*
 * Base list screen that shows loaded items with multi-select checks and drives a contextual action
 * bar from the selection. Tapping a row rescans the checks: the first checked row starts the
 * action mode, later taps refresh it, and clearing every check finishes it. The callback handles
 * the shared restore and delete items by acting on checked rows, clearing checks and calling the
 * subclass's invalidate to reload. Subclasses supply data, extra menu handling and title through
 * the abstract methods.
 */
package org.oblarex.blacklist.UI;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.oblarex.blacklist.Handlers.ContactsHandler;
import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.R;

public abstract class AbstractFragment extends ListFragment {
	
	/**
	 * Active contextual action mode, or null when none is shown; onListItemClick uses it to start
	 * a mode only once.
	 */
	ActionMode mMode;
	
	protected ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		
		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
			// Restore must run before remove, because removal acts on the same checked positions
			// and the items would be gone afterwards.
			if(item.getItemId() == R.id.menu_restore){
				restoreSelected();
				removeSelected();
				// Checks are cleared only after both steps have read the checked positions.
				unselectAll();
				invalidate();
				mode.finish(); // Action picked, so close the CAB			
			}
			
			if(item.getItemId() == R.id.menu_delete){
				removeSelected();
				unselectAll();
				invalidate();
				mode.finish(); // Action picked, so close the CAB			
			}
			

			// Reached for every item, including restore and delete after the mode has already been
			// finished, so subclasses see those clicks too.
			onActionItem(mode, item);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			onPrepareAction(mode, menu);
			return true; // Return false if nothing is done
		}

		// Called when the action mode is destroyed
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Resetting to null lets the next selection start a fresh action mode.
			mMode = null;
			unselectAll();
		}

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = getActivity().getMenuInflater();

			inflater.inflate(R.menu.links_actionmode, menu);
			// The shared menu is inflated first, then the subclass can add or change items.
			onCreateAction(mode, menu);
			return true;
		}

		private void removeSelected(){
			SparseBooleanArray checkeditems = getListView().getCheckedItemPositions();
			// The checked array can contain positions whose value is false, hence the valueAt test
			// before removing.
			for(int i = 0; i < checkeditems.size(); i++){
				if(checkeditems.valueAt(i)){
					((IListItem)getListView().getItemAtPosition(checkeditems.keyAt(i))).remove(getActivity());
				}		
			}
		}
		
		private void restoreSelected(){
			if(getListView() != null){
				SparseBooleanArray checkeditems = getListView().getCheckedItemPositions();
				for(int i = 0; i < checkeditems.size(); i++){
					if(checkeditems.valueAt(i)){
						// Casts the row to BlockLogEntry, so the restore item only works in lists
						// that show block-log entries.
						ContactsHandler.getInstance(getActivity()).restoreBlockedItem(((BlockLogEntry)getListView().getItemAtPosition(checkeditems.keyAt(i))));
					}					
				}
			}
		}
		
		private void unselectAll(){
			if(getListView() != null){
				for(int i = 0; i < getListView().getCheckedItemPositions().size(); i++){
					getListView().setItemChecked(getListView().getCheckedItemPositions().keyAt(i), false);
				}
			}			
		}
		
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Setting up the owner Activity
		setHasOptionsMenu(true);

		// Setting standard state.
		setListShown(false);
		setEmptyText("No data");

		// Multiple choice makes each tap toggle a row's check, which onListItemClick reads to
		// drive the action mode.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	public void onLoadFinished(Loader<List<IListItem>> loader, List<IListItem> data) {
		// The list should now be shown.
		if (isResumed()) {
			// Animates the list in only while the fragment is visible; otherwise it appears
			// without animation.
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onResume() {
		// Reloads data each time the fragment returns to the foreground.
		invalidate();
		super.onResume();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		getActivity().getActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_settings){
			startActivity(new Intent(getActivity(), SettingsActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SparseBooleanArray checked = l.getCheckedItemPositions();
		boolean somethingIsChecked = false;
		// Stops at the first true value; entries with false do not count as a selection.
		for (int i = 0; i < checked.size() && somethingIsChecked == false; i++) {
			if (checked.valueAt(i)) {
				somethingIsChecked = true;
			}
		}
		if (somethingIsChecked) {
			if (mMode == null) {
				mMode = getActivity().startActionMode(mActionModeCallback);
				mMode.invalidate();
			} else {
				mMode.invalidate();
			}
		} else {
			if (mMode != null) {
				mMode.finish();
			}
		}
		// Refreshes the options menu so it reflects the new selection state.
		getActivity().invalidateOptionsMenu();
	}

	public abstract void invalidate();

	public abstract List<IListItem> getData();

	public abstract void onCreateAction(ActionMode mode, Menu menu);

	public abstract void onActionItem(ActionMode mode, MenuItem item);

	public abstract void onPrepareAction(ActionMode mode, Menu menu);
	
	public abstract String getTitle(Context context);

	protected abstract void createNotification();
	
	public void finishActionMode() {
		if (mMode != null) {
			mMode.finish();
		}
	}
}
