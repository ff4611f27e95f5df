/*
 * Answers connectivity questions from the active network that the system ConnectivityManager
 * reports. isConnected and isWifiConnected both read getActiveNetworkInfo, and checkConnected
 * turns a false isConnected into a NoConnectionException. Each public method first passes the
 * context through Preconditions.checkNotNull.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityUtils
{

    public static boolean isConnected(Context context)
    {
        Preconditions.checkNotNull(context, "Context");

        NetworkInfo activeNetwork = getActiveNetworkInfo(context);

        // A null result means there is no active network. A network that is still connecting
        // counts as connected here.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public static boolean isWifiConnected(Context context)
    {
        Preconditions.checkNotNull(context, "Context");

        NetworkInfo activeNetwork = getActiveNetworkInfo(context);

        // Only the active network's type is checked, so a connected mobile network gives false.
        return (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnectedOrConnecting());
    }

    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        Preconditions.checkNotNull(context, "Context");

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo();
    }

    /**
     * Exception throws if not connected.
     *
     * @throws NoConnectionException
     */
    public static void checkConnected(Context context) throws NoConnectionException
    {
        Preconditions.checkNotNull(context, "Context");

        // The context is checked again inside isConnected, so it is checked twice on this path.
        if (!isConnected(context))
            throw new NoConnectionException();
    }
}
