/*
 * Holds blacklisted phone numbers as a serializable list stored under the key "blacklist";
 * restoring replaces whatever numbers the database holds with the saved ones.
 */
package org.oblarex.blacklist.Model.backupModel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.Model.PhoneNumber;

public class BlacklistList extends ArrayList<PhoneNumber> implements IBackupEntrie{


	private static final long serialVersionUID = -753251878185753269L;

	@SuppressWarnings("unchecked")
	public BlacklistList(List<IListItem> data) {
		// Each item is cast to PhoneNumber, so any other IListItem type in the input fails here
		// with a ClassCastException.
		for(IListItem phone : data){
			this.add((PhoneNumber) phone);
		}		
	}


	
	@Override
	public String getKey() {
		return "blacklist";
	}

	@Override
	public void restore(Context context){
		DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
	
		// Current numbers are removed first so the result matches the backup rather than a merge
		// of old and saved entries.
		for(IListItem item : dbHandler.getAllPhones()){
			item.remove(context);
		}
		for(PhoneNumber number : this){
			dbHandler.addBlacklistedPhone(number);			
		}
	}
}
