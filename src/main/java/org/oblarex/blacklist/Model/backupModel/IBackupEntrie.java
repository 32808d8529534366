/*
 * Backup section contract: a key naming the section, and a restore step.
 */
package org.oblarex.blacklist.Model.backupModel;

import android.content.Context;

public interface IBackupEntrie {
	public String getKey();
	public void restore(Context context);
}
