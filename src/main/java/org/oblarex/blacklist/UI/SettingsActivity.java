/*
 * Loads the preference screen and wires four preferences: the SMS and MMS switches turn the
 * matching receiver on or off through Filter, and the backup entry gathers the database lists and
 * the settings into one file. The restore entry lists saved backups and hands the chosen one to
 * ImExHandler. Each listener returns true, so the framework treats the event as handled and stores
 * a switch's new value.
 */
package org.oblarex.blacklist.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.oblarex.blacklist.Blockers.Filter;
import org.oblarex.blacklist.Blockers.MMSReceiver;
import org.oblarex.blacklist.Blockers.SMSReceiver;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Handlers.FileHandler;
import org.oblarex.blacklist.Handlers.ImExHandler;
import org.oblarex.blacklist.Handlers.SettingsHandler;
import org.oblarex.blacklist.Model.backupModel.BlacklistList;
import org.oblarex.blacklist.Model.backupModel.BlockEntriesList;
import org.oblarex.blacklist.Model.backupModel.IBackupEntrie;
import org.oblarex.blacklist.Model.backupModel.UserSettingsList;
import org.oblarex.blacklist.Model.backupModel.WhitelistList;
import org.oblarex.blacklist.R;

/**
 * The settings the blockers read, the PIN entry, and backup and restore.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findPreference calls below, which look up keys defined in this XML
        // and get null for a key it lacks.
        addPreferencesFromResource(R.xml.preferences);

        // Switching SMS or MMS blocking applies it to its receiver, as OnBootReceiver does.
        Preference.OnPreferenceChangeListener receiverSwitch = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // One listener serves both switches: the key "smsBlock" picks SMSReceiver, and any
                // other key, here only "mmsBlock", picks MMSReceiver.
                Class<?> receiver = "smsBlock".equals(preference.getKey()) ? SMSReceiver.class : MMSReceiver.class;
                // newValue is the switch's new Boolean state, so switching on turns the receiver
                // on and switching off turns it off.
                if ((Boolean) newValue)
                    Filter.getInstance(SettingsActivity.this, receiver).on();
                else
                    Filter.getInstance(SettingsActivity.this, receiver).off();
                // Accepting the change keeps the stored setting in step with the receiver state
                // just set.
                return true;
            }
        };
        findPreference("smsBlock").setOnPreferenceChangeListener(receiverSwitch);
        findPreference("mmsBlock").setOnPreferenceChangeListener(receiverSwitch);

        findPreference("backup").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The boolean that backup returns alone picks which toast text is shown.
                Toast.makeText(SettingsActivity.this, backup(SettingsActivity.this) ? R.string.backupSaved
                        : R.string.backupFailed, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        findPreference("restore").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Kept final so the dialog's click handler can map the tapped position, which,
                // back to a file name.
                final String[] names = FileHandler.getInstance(SettingsActivity.this).getBackupNames();
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(R.string.pref_restore)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                byte[] data = FileHandler.getInstance(SettingsActivity.this).readFileFromStorage(names[which]);
                                ImExHandler.getInstance(SettingsActivity.this).restoreBackup(data);
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    /**
     * Builds the backup in a fixed order (blacklist, whitelist, block log, settings), each wrapped
     * in its backup entry type, then lets ImExHandler encode it and FileHandler write it; the
     * result is what saveFileToStorage reports.
     */
    private static boolean backup(Context context) {
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        List<IBackupEntrie> entries = new ArrayList<IBackupEntrie>();
        entries.add(new BlacklistList(db.getAllPhones()));
        entries.add(new WhitelistList(db.getAllWhiteListedPhones()));
        entries.add(new BlockEntriesList(db.getAllLogs()));
        entries.add(new UserSettingsList(SettingsHandler.getInstance(context).getAllSettings()));
        return FileHandler.getInstance(context).saveFileToStorage(ImExHandler.getInstance(context).createBackup(entries));
    }
}
