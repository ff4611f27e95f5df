/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, with typed getters
 * and setters that commit each write at once. User info is saved as a JSON string and restored
 * into Static.CurrentUser. Likes are kept as the keys of a stored JSON object and mirrored in an
 * in-memory list that HasLike loads on first use. AddLike and DisLike call HasLike first, so the
 * list exists before they change it, and clearAllData drops it so it is reloaded afterwards.
 */
package app.org;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.data.RegisterProfile;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Preferences {
    /**
     * Equals "{}", so a missing key read through getString(key) still parses as an empty
     * JSONObject.
     */
    public static final String EMPTY_JSON_OBJECT = new JSONObject().toString();

    public static Preferences instance;
    private final String KEY_USER = "KEY_USER";
    private final String KEY_LIKES = "KEY_LIKES";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private ArrayList<String> ContentLikes;

    private Preferences(Context context) {
        final String PREFERENCE_NAME = "Preferences";
        pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Only the first context passed is used; later calls return the existing instance.
     */
    public static Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public String getString(String key) {
        return pref.getString(key, EMPTY_JSON_OBJECT);
    }

    public String getString(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public long getLong(String key) {
        return pref.getLong(key, 0);
    }

    public int getInt(String key, int defaultValue) {

        return pref.getInt(key, defaultValue);
    }

    public void set(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously and returns only once the write is done.
        editor.commit();
    }

    public void set(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void set(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void StoreUserInfo(JSONObject info) {
        try {
            if (info == null) {
                set(KEY_USER, EMPTY_JSON_OBJECT);
            } else {
                set(KEY_USER, info.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void RestoreUserInfo() {
        String json = getString(KEY_USER);
        // A missing, blank or "{}" value yields a profile built from null; a value that fails to
        // parse leaves CurrentUser as it was.
        if (json == null || json.equals("") || json.equals(EMPTY_JSON_OBJECT)) {
            Static.CurrentUser = new RegisterProfile(null);
        } else
            try {
                Static.CurrentUser = new RegisterProfile(new JSONObject(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void AddLike(String guid) {
        try {
            if (!HasLike(guid)) {
                JSONObject likes = new JSONObject(getString(KEY_LIKES));
                // Only the key matters; the empty string is just a placeholder value.
                likes.put(guid, "");
                set(KEY_LIKES, likes.toString());
                // The list is updated only after the stored object is written, and is non-null
                // here because HasLike just ran.
                ContentLikes.add(guid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean HasLike(String guid) {
        if (ContentLikes != null) {
            return ContentLikes.contains(guid);
        } else {
            ContentLikes = new ArrayList<>();
            try {
                // Keys are read into the list once. If parsing fails, the list stays empty or
                // partly filled and is not reloaded until clearAllData.
                JSONObject likes = new JSONObject(getString(KEY_LIKES));
                Iterator<String> iterator = likes.keys();
                while (iterator.hasNext()) {
                    ContentLikes.add(iterator.next());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ContentLikes.contains(guid);
        }
    }

    public void DisLike(String guid) {
        try {
            if (HasLike(guid)) {
                JSONObject likes = new JSONObject(getString(KEY_LIKES));
                likes.remove(guid);
                set(KEY_LIKES, likes.toString());
                ContentLikes.remove(guid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        clearAllData();
        Static.CurrentUser = new RegisterProfile(null);
    }

    public void clearAllData() {
        editor.clear();
        editor.commit();
        // The stored likes are gone too, so the in-memory copy is read again on the next use.
        ContentLikes = null;
    }
}
