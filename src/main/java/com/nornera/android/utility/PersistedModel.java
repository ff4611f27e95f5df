package com.nornera.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;

/**
 * A model kept as JSON in the SDK's preferences, under getUniqueName() or a given key. Each entry
 * records the model version; an entry of another version is handed to onUpgrade or onDowngrade
 * instead of being read. Encrypted models are stored through AesCrypto.
 */
public abstract class PersistedModel extends ConfigModel
{
    static final String PREFERENCES_NAME = "com.nornera.android.persisted_models";

    private final int version;
    private final boolean encrypted;

    protected PersistedModel(int version)
    {
        this(version, false);
    }

    protected PersistedModel(int version, boolean encrypted)
    {
        this.version = version;
        this.encrypted = encrypted;
    }

    public abstract String getUniqueName();

    /**
     * @param storedVersion the version the stored entry was written with, lower than this model's
     * @param json          the stored model JSON
     */
    protected void onUpgrade(int storedVersion, String json)
    {
    }

    protected void onDowngrade(int storedVersion, String json)
    {
    }

    protected boolean save(Context context)
    {
        return save(context, getUniqueName());
    }

    protected boolean restore(Context context)
    {
        return restore(context, getUniqueName());
    }

    protected boolean clear(Context context)
    {
        return clear(context, getUniqueName());
    }

    protected boolean clear(Context context, String key)
    {
        return preferences(context).edit().remove(key).commit();
    }

    protected boolean save(Context context, String key)
    {
        try
        {
            JSONObject entry = new JSONObject();
            entry.put("version", version);
            entry.put("data", parseToJSON());
            String value = encrypted ? AesCrypto.encrypt(entry.toString()) : entry.toString();
            return preferences(context).edit().putString(key, value).commit();
        }
        catch (InvalidMappingException | JSONException | GeneralSecurityException e)
        {
            return false;
        }
    }

    /**
     * False when nothing is stored under the key, when the entry cannot be read, or when it was
     * written by another version.
     */
    protected boolean restore(Context context, String key)
    {
        String value = preferences(context).getString(key, null);
        if (value == null)
        {
            return false;
        }
        try
        {
            JSONObject entry = new JSONObject(encrypted ? AesCrypto.decrypt(value) : value);
            int storedVersion = entry.getInt("version");
            String data = entry.getJSONObject("data").toString();
            if (storedVersion < version)
            {
                onUpgrade(storedVersion, data);
                return false;
            }
            if (storedVersion > version)
            {
                onDowngrade(storedVersion, data);
                return false;
            }
            parseFromJSON(new JSONObject(data));
            return true;
        }
        catch (InvalidMappingException | JSONException | GeneralSecurityException | IllegalArgumentException e)
        {
            return false;
        }
    }

    private static SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
