// Stand-in for the SDK's remote configuration service (download from ServiceEndpoints.configUrl):
// nothing is downloaded. A config JSON ({"location": {...}, "scan": {...}}, keys of
// LocationTimingConfig and ScanConfig) handed to applyConfig is kept in preferences, as a
// download would be, and startConfigUpdate reloads the kept config. Without one, the defaults
// apply.
package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfigManager
{
    public interface ConfigListener
    {
        void onConfigUpdated();
    }

    private static final String STORE = "com.nornera.android.config";
    private static final String KEY = "sdk_config";

    private static SdkConfigManager instance;

    private final Context context;
    private LocationTimingConfig locationConfig = new LocationTimingConfig();
    private ScanConfig scanConfig = new ScanConfig();

    private SdkConfigManager(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        load();
    }

    public static synchronized SdkConfigManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SdkConfigManager(context);
        }
        return instance;
    }

    public static void startConfigUpdate(Context context, ConfigListener listener)
    {
        getInstance(context).load();
        if (listener != null)
        {
            listener.onConfigUpdated();
        }
    }

    public static LocationTimingConfig getLocationConfig(Context context)
    {
        return getInstance(context).locationConfig;
    }

    public static ScanConfig getScanConfig(Context context)
    {
        return getInstance(context).scanConfig;
    }

    /**
     * Keeps the config and applies it at once.
     */
    public synchronized void applyConfig(JSONObject config)
    {
        PreferencesManager.getInstance(context).getStore(STORE).putString(KEY, config.toString()).commit();
        load();
    }

    private synchronized void load()
    {
        LocationTimingConfig location = new LocationTimingConfig();
        ScanConfig scan = new ScanConfig();
        String stored = PreferencesManager.getInstance(context).getStore(STORE).getString(KEY, null);
        if (stored != null)
        {
            try
            {
                JSONObject config = new JSONObject(stored);
                location.parseFromJSON(config.optJSONObject("location") != null ? config.getJSONObject("location") : new JSONObject());
                scan.parseFromJSON(config.optJSONObject("scan") != null ? config.getJSONObject("scan") : new JSONObject());
            }
            catch (JSONException | InvalidMappingException e)
            {
                location = new LocationTimingConfig();
                scan = new ScanConfig();
            }
        }
        locationConfig = location;
        scanConfig = scan;
    }
}
