// Stand-in for the ExoPlayer v1 (r1.5.x) DefaultUriDataSource: holds its context, transfer listener and user agent; opens nothing.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource {

    public final Context context;
    public final DefaultBandwidthMeter listener;
    public final String userAgent;

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter listener, String userAgent) {
        this.context = context;
        this.listener = listener;
        this.userAgent = userAgent;
    }
}
