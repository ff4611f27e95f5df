// Stand-in for the ExoPlayer v1 (r1.5.x) DefaultBandwidthMeter: holds its handler and listener; measures nothing.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    public final Handler eventHandler;
    public final EventListener eventListener;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}
