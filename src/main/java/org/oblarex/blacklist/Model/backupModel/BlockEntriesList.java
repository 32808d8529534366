/*
 * Holds block-log entries as a serializable list saved under the key "blocked"; restoring deletes
 * every log the database returns and re-adds the saved ones.
 */
package org.oblarex.blacklist.Model.backupModel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.Model.IListItem;

public class BlockEntriesList extends ArrayList<BlockLogEntry> implements IBackupEntrie{

	private static final long serialVersionUID = 8852935910666724415L;

	@SuppressWarnings("unchecked")
	public BlockEntriesList(List<IListItem> data) {
		for(IListItem item : data){
			// The cast means the input list must contain only BlockLogEntry objects, or
			// construction throws ClassCastException.
			this.add((BlockLogEntry) item);
		}		
	}

	@Override
	public String getKey() {
		return "blocked";
	}

	@Override
	public void restore(Context context) {
		DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
		
		// Clearing before re-adding makes the restored log equal the backup instead of a union
		// with existing entries.
		for(IListItem item : dbHandler.getAllLogs()){
			item.remove(context);
		}
		for(BlockLogEntry item : this){
			dbHandler.addLog(item);			
		}
	}

}
