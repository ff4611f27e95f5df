// Stand-in for the ExoPlayer v1 (r1.5.x) MediaCodecVideoTrackRenderer: holds what it was built with; decodes nothing.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.chunk.ChunkSampleSource;

/**
 * Unlike ExoPlayer's class, this one extends no TrackRenderer, so a player cannot drive it, and it
 * keeps its arguments in public fields.
 */
public class MediaCodecVideoTrackRenderer {

    /** Receives video renderer events (none are sent by this stand-in). */
    public interface EventListener {
    }

    public final Context context;
    public final ChunkSampleSource source;
    public final MediaCodecSelector mediaCodecSelector;
    public final int videoScalingMode;
    public final long allowedJoiningTimeMs;
    public final Handler eventHandler;
    public final EventListener eventListener;
    public final int maxDroppedFrameCountToNotify;

    public MediaCodecVideoTrackRenderer(Context context, ChunkSampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        this.context = context;
        this.source = source;
        this.mediaCodecSelector = mediaCodecSelector;
        this.videoScalingMode = videoScalingMode;
        this.allowedJoiningTimeMs = allowedJoiningTimeMs;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.maxDroppedFrameCountToNotify = maxDroppedFrameCountToNotify;
    }
}
