/*
 * Holds whitelisted phone numbers as a serializable list saved under the key "whitelist";
 * restoring deletes all current whitelist entries and re-adds the saved ones.
 */
package org.oblarex.blacklist.Model.backupModel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.Model.WhiteListedPhoneNumber;

public class WhitelistList extends ArrayList<WhiteListedPhoneNumber> implements IBackupEntrie {



	private static final long serialVersionUID = 8288595816453040617L;

	@SuppressWarnings("unchecked")
	public WhitelistList(List<IListItem> data) {
		for(IListItem phone : data){
			// Each item is cast to WhiteListedPhoneNumber, so any other IListItem type in the
			// input throws ClassCastException.
			this.add((WhiteListedPhoneNumber) phone);
		}		
	}

	@Override
	public String getKey() {
		return "whitelist";
	}

	
	@Override
	public void restore(Context context){
		DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
		
		// Removing existing entries first keeps the restored whitelist identical to the backup
		// rather than merged with it.
		for(IListItem item : dbHandler.getAllWhiteListedPhones()){
			item.remove(context);
		}
		for(WhiteListedPhoneNumber number : this){
			dbHandler.addWhitelistedPhone(number);			
		}
	}
}
