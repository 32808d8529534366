package org.oblarex.blacklist.Handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Class to handle all setting operations
 */
public class SettingsHandler {
    private static SettingsHandler settingsHandler = null;

    private static Context _context = null;

    SharedPreferences pm;

    public static synchronized SettingsHandler getInstance(Context context) {
        // A different context builds a new instance, but every instance reads the same default
        // preference file, so stored values do not depend on which instance is used.
        if (settingsHandler == null || !context.equals(_context)) {
            settingsHandler = new SettingsHandler(context);
        }
        return settingsHandler;
    }

    /**
     * SettingsHandler constructor
     * @param context Context to be used
     */
    private SettingsHandler(Context context) {
        _context = context;
        // The app's default shared preferences, the file that PreferenceManager-backed preference
        // screens also write to.
        this.pm = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Get a boolean settings
     * @param key Preference identifier
     * @param value Default value to return if no preference is stored
     * @return The stored boolean value, or the default value if none is stored
     */
    public Boolean getBoolean(String key, Boolean value) {
        // The default must not be null, since it is unboxed. A key holding a non-boolean value
        // throws ClassCastException.
        return pm.getBoolean(key, value);
    }

    /**
     * Get a string setting
     * @param key Preference identifier
     * @param value Default value to return if no preference is stored
     * @return The stored string, or the default value if none is stored
     */
    public String getString(String key, String value) {
        return pm.getString(key, value);
    }

    /**
     * Save a string setting
     * @param key Preference identifier
     * @param value String to store
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = pm.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is persisted before this method returns.
        editor.commit();
    }

    /**
     * Save a boolean setting
     * @param key Preference identifier
     * @param value Boolean to store
     */
    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = pm.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Map<String ,?> getAllSettings() {
        // Every stored key with its typed value. Callers must not modify the returned map.
        return pm.getAll();
    }

}
