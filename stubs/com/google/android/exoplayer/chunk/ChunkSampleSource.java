// Stand-in for the ExoPlayer v1 (r1.5.x) ChunkSampleSource: holds its chunk source, load control and buffer size; loads nothing.
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.dash.DashChunkSource;

public class ChunkSampleSource {

    public final DashChunkSource chunkSource;
    public final DefaultLoadControl loadControl;
    public final int bufferSizeContribution;

    public ChunkSampleSource(DashChunkSource chunkSource, DefaultLoadControl loadControl, int bufferSizeContribution) {
        this.chunkSource = chunkSource;
        this.loadControl = loadControl;
        this.bufferSizeContribution = bufferSizeContribution;
    }
}
