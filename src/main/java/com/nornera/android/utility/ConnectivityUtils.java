package com.nornera.android.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityUtils
{

    public static boolean isConnected(Context mContext)
    {
        Preconditions.checkNotNull(mContext, "Context");

        NetworkInfo mActiveNetwork = getActiveNetworkInfo2(mContext);

        // A network that is still connecting counts as connected.
        return (mActiveNetwork != null && mActiveNetwork.isConnectedOrConnecting());
    }

    public static boolean isWifiConnected(Context context)
    {
        Preconditions.checkNotNull(context, "Context");

        NetworkInfo mActiveNetwork = getActiveNetworkInfo2(context);

        // Only Wi-Fi as the active network counts. If another network is active, this returns
        // false.
        return (mActiveNetwork != null && mActiveNetwork.getType() == ConnectivityManager.TYPE_WIFI && mActiveNetwork.isConnectedOrConnecting());
    }

    public static NetworkInfo getActiveNetworkInfo2(Context mContext)
    {
        Preconditions.checkNotNull(mContext, "Context");

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns null when there is no active network. Both checks above treat null as not
        // connected.
        return cm.getActiveNetworkInfo();
    }

    /**
     * Exception throws if not connected.
     *
     * @throws NoConnectionException
     */
    public static void checkConnected(Context mContext) throws NoConnectionException
    {
        Preconditions.checkNotNull(mContext, "Context");

        if (!isConnected(mContext))
            throw new NoConnectionException();
    }
}
