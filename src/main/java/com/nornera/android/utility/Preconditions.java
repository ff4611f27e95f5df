/*
 * Validates arguments and the runtime environment. The check methods return the value or throw
 * NullPointerException, IllegalArgumentException, IllegalStateException or
 * InvalidAndroidSDKVersion. The is methods only answer. checkNotEmpty builds on checkNotNull, and
 * checkSdkVersion on isSdkVersionSupported.
 */
package com.nornera.android.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.webkit.URLUtil;

import com.nornera.android.core.exception.InvalidAndroidSDKVersion;

import java.util.Collection;

/**
 * Argument, thread and environment checks. The check* methods throw; the is* methods answer.
 */
public final class Preconditions
{
    /**
     * Lowest Build.VERSION.SDK_INT accepted by isSdkVersionSupported and checkSdkVersion.
     */
    static final int MIN_SDK_VERSION = 14;

    private Preconditions()
    {
    }

    public static <T> T checkNotNull(T value, String name)
    {
        if (value == null)
        {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }

    /**
     * Null throws NullPointerException, an empty string IllegalArgumentException.
     */
    public static String checkNotEmpty(String value, String name)
    {
        checkNotNull(value, name);
        // Cannot be null here, because checkNotNull has already thrown for null.
        if (value.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return value;
    }

    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value)
    {
        return !isNullOrEmpty(value);
    }

    public static boolean isEmpty(Collection<?> collection)
    {
        return CollectionUtils.isEmpty(collection);
    }

    /**
     * Any well-formed URL with a known scheme (http, https, file, content, ...).
     */
    public static boolean isValidUrl(String url)
    {
        // isNotEmpty rejects null and "" first, so URLUtil only ever sees a non-empty string.
        return isNotEmpty(url) && URLUtil.isValidUrl(url);
    }

    /**
     * Only http and https URLs.
     */
    public static boolean isWebUrl(String url)
    {
        return isNotEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    public static void checkNotMainThread(String message)
    {
        // A background thread without a Looper has myLooper() null, which differs from the main
        // looper, so it passes.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            throw new IllegalStateException(message);
        }
    }

    public static void checkBackgroundThread(String tag)
    {
        checkNotMainThread(tag + ": must not be called on the main thread");
    }

    public static boolean isSdkVersionSupported()
    {
        // For example, API 14 passes and API 13 fails.
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }

    public static void checkSdkVersion() throws InvalidAndroidSDKVersion
    {
        if (!isSdkVersionSupported())
        {
            throw new InvalidAndroidSDKVersion("Android API " + Build.VERSION.SDK_INT
                    + " is below the minimum " + MIN_SDK_VERSION);
        }
    }

    public static void validateContext(Context context)
    {
        checkNotNull(context, "Context");
    }

    /**
     * With an action, the receiver must be declared with an intent filter for it; without one,
     * declaring the receiver is enough.
     */
    public static boolean isReceiverDeclared(Context context, Class<?> receiver, String action)
    {
        PackageManager pm = context.getPackageManager();
        // Without an action, the receiver only has to be declared; getReceiverInfo throws
        // NameNotFoundException for an undeclared component, which becomes false.
        if (action == null)
        {
            try
            {
                return pm.getReceiverInfo(new ComponentName(context, receiver), 0) != null;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                return false;
            }
        }
        // setPackage limits the query to this app, so a receiver of the same class name in another
        // app never counts.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0))
        {
            // The class's fully qualified name is compared with the name the package manager
            // resolved from the manifest.
            if (info.activityInfo != null && receiver.getName().equals(info.activityInfo.name))
            {
                return true;
            }
        }
        return false;
    }
}
