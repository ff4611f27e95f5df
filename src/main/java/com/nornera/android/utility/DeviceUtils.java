package com.nornera.android.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device and its identifiers. BRAND/MODEL/PLATFORM_ID and
 * deviceManufacturer/deviceModel/osVersion are the same values under the names their callers use.
 */
public final class DeviceUtils
{
    public static final String BRAND = Build.MANUFACTURER;
    public static final String MODEL = Build.MODEL;
    public static final String DEVICE_TYPE = Build.DEVICE;
    public static final Integer PLATFORM_ID = Build.VERSION.SDK_INT;

    public static final String deviceManufacturer = BRAND;
    public static final String deviceModel = MODEL;
    public static final int osVersion = PLATFORM_ID;

    static final String STORE = "com.nornera.android.device";
    static final String INSTALL_ID_KEY = "install_id";

    private DeviceUtils()
    {
    }

    /**
     * True when some activity can view the URL.
     */
    public static boolean canOpenUrl(Context context, String url)
    {
        if (Preconditions.isNullOrEmpty(url))
        {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * A random id made on first use and kept in the SDK's preferences, so it lasts until the app
     * is reinstalled or its data cleared.
     */
    public static synchronized String getInstallId(Context context)
    {
        PreferencesManager.PreferenceStore store = PreferencesManager.getInstance(context).getStore(STORE);
        String id = store.getString(INSTALL_ID_KEY, null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            store.putString(INSTALL_ID_KEY, id).commit();
        }
        return id;
    }

    /**
     * The SDK's own id of this installation.
     */
    public static String getIlmId(Context context)
    {
        return getInstallId(context);
    }

    /**
     * Settings.Secure.ANDROID_ID.
     */
    public static String getDeviceId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Language code of the current configuration, e.g. "pt".
     */
    public static String getLanguage(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        return (locale != null ? locale : Locale.getDefault()).getLanguage();
    }

    /**
     * The Google advertising id, or null when Play services cannot give it. It is never asked for
     * on the main thread, where Play services refuse.
     */
    public static String getGoogleAdId(Context context)
    {
        if (Looper.myLooper() == Looper.getMainLooper() || !GooglePlayServices.isAdvertisingIdAvailable(context))
        {
            return null;
        }
        return GooglePlayServices.getAdvertisingId(context);
    }

    /**
     * The mobile advertising id: the Google advertising id, unless the user limited ad tracking.
     */
    public static String getMadId(Context context)
    {
        String id = getGoogleAdId(context);
        return id != null && !GooglePlayServices.isLimitAdTrackingEnabled(context) ? id : null;
    }

    public static Boolean isEmulator(Context context)
    {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /**
     * The lists below are empty when the app may not read the phone state.
     */
    public static List<String> getImeis(TelephonyManager tm)
    {
        List<String> values = new ArrayList<String>();
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                for (int slot = 0; slot < tm.getPhoneCount(); slot++)
                {
                    CollectionUtils.addIfNotNull(values, tm.getImei(slot));
                }
            }
            else
            {
                CollectionUtils.addIfNotNull(values, tm.getDeviceId());
            }
        }
        catch (RuntimeException ignored)
        {
        }
        return values;
    }

    public static List<String> getImsis(TelephonyManager tm)
    {
        List<String> values = new ArrayList<String>();
        try
        {
            CollectionUtils.addIfNotNull(values, tm.getSubscriberId());
        }
        catch (RuntimeException ignored)
        {
        }
        return values;
    }

    public static List<String> getPhoneNumbers(TelephonyManager tm)
    {
        List<String> values = new ArrayList<String>();
        try
        {
            CollectionUtils.addIfNotNull(values, tm.getLine1Number());
        }
        catch (RuntimeException ignored)
        {
        }
        return values;
    }

    public static List<String> getSimSerials(TelephonyManager tm)
    {
        List<String> values = new ArrayList<String>();
        try
        {
            CollectionUtils.addIfNotNull(values, tm.getSimSerialNumber());
        }
        catch (RuntimeException ignored)
        {
        }
        return values;
    }
}
