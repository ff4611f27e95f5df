package com.nornera.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Named preference stores of the SDK. Writes return the editor, so the caller chooses apply or
 * commit.
 */
public final class PreferencesManager
{
    private final Context context;

    private PreferencesManager(Context context)
    {
        this.context = context;
    }

    /**
     * Bound to the application context of the caller, so it never holds an Activity.
     */
    public static PreferencesManager getInstance(Context context)
    {
        Context application = context.getApplicationContext();
        return new PreferencesManager(application != null ? application : context);
    }

    public PreferenceStore getStore(String name)
    {
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static final class PreferenceStore
    {
        private final SharedPreferences preferences;

        PreferenceStore(SharedPreferences preferences)
        {
            this.preferences = preferences;
        }

        public String getString(String key, String defaultValue)
        {
            return preferences.getString(key, defaultValue);
        }

        /**
         * A copy, which the caller may change.
         */
        public Set<String> getStringSet(String key, Set<String> defaultValue)
        {
            Set<String> values = preferences.getStringSet(key, null);
            return values == null ? defaultValue : new HashSet<String>(values);
        }

        public SharedPreferences.Editor putString(String key, String value)
        {
            return preferences.edit().putString(key, value);
        }

        /**
         * The set is copied, so a live view (such as a map's key set) is stored as it is now.
         */
        public SharedPreferences.Editor putStringSet(String key, Set<String> values)
        {
            return preferences.edit().putStringSet(key, values == null ? null : new HashSet<String>(values));
        }

        public SharedPreferences.Editor remove(String key)
        {
            return preferences.edit().remove(key);
        }
    }
}
