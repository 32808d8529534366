/*
 * Snapshots a settings map under the key "userSettings" and writes its values back through
 * SettingsHandler on restore.
 */
package org.oblarex.blacklist.Model.backupModel;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.oblarex.blacklist.Handlers.SettingsHandler;

public class UserSettingsList extends HashMap<String, Object> implements IBackupEntrie{

	private static final long serialVersionUID = -6109809494878419849L;
	
	public UserSettingsList(Map<String, ? extends Object> settings) {
		// Entries are copied key by key, so later additions or removals in the source map do not
		// alter this snapshot.
		for(String key : settings.keySet()){
			this.put(key, settings.get(key));
		}
	}

	@Override
	public String getKey() {
		return "userSettings";
	}

	@Override
	public void restore(Context context) {
		for(String key : this.keySet()){
			Object object = this.get(key);
			// Only Boolean and String values are written back; values of any other type are
			// skipped, and no existing setting is removed.
			if(object instanceof Boolean){
				SettingsHandler.getInstance(context).putBoolean(key, (Boolean)object);
			} else if(object instanceof String){
				SettingsHandler.getInstance(context).putString(key, (String)object);
			}
		}
		
		
	}
}
