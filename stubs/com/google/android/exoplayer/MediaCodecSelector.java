// Stand-in for the ExoPlayer v1 (r1.5.x) MediaCodecSelector: only the DEFAULT selector handed to renderers.
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
