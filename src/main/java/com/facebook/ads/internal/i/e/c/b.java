package com.facebook.ads.internal.i.e.c;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.io.IOException;

/**
 * Host of the DASH renderer builder: gives the context, and listens to bandwidth samples and video
 * renderer events.
 */
public interface b extends BandwidthMeter.EventListener, MediaCodecVideoTrackRenderer.EventListener {

    Context getContext();

    /** Builds the renderers and reports them, or the failure, to the callback. */
    interface b_2 {
        void a(c callback);
    }

    /** Receives the built video and audio renderers, or the error that stopped the build. */
    interface c {
        void a(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer);

        void a(IOException e);
    }
}
