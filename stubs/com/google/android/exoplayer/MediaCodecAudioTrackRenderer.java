// Stand-in for the ExoPlayer v1 (r1.5.x) MediaCodecAudioTrackRenderer: holds what it was built with; decodes nothing.
package com.google.android.exoplayer;

import com.google.android.exoplayer.chunk.ChunkSampleSource;

public class MediaCodecAudioTrackRenderer {

    public final ChunkSampleSource source;
    public final MediaCodecSelector mediaCodecSelector;

    public MediaCodecAudioTrackRenderer(ChunkSampleSource source, MediaCodecSelector mediaCodecSelector) {
        this.source = source;
        this.mediaCodecSelector = mediaCodecSelector;
    }
}
