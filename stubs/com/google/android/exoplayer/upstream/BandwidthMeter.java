// Stand-in for the ExoPlayer v1 (r1.5.x) BandwidthMeter: the type and its listener interface.
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {

    /** Receives bandwidth samples (none are sent by this stand-in). */
    interface EventListener {
    }
}
