// Stand-in for the ExoPlayer v1 (r1.5.x) DashChunkSource: holds the manifest, track selector, data source and evaluator.
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Only keeps its four arguments; ExoPlayer's DashChunkSource also selects tracks and produces the
 * chunks to load.
 */
public class DashChunkSource {

    public final MediaPresentationDescription manifest;
    public final DefaultDashTrackSelector trackSelector;
    public final DefaultUriDataSource dataSource;
    public final FormatEvaluator adaptiveFormatEvaluator;

    public DashChunkSource(MediaPresentationDescription manifest, DefaultDashTrackSelector trackSelector,
            DefaultUriDataSource dataSource, FormatEvaluator adaptiveFormatEvaluator) {
        this.manifest = manifest;
        this.trackSelector = trackSelector;
        this.dataSource = dataSource;
        this.adaptiveFormatEvaluator = adaptiveFormatEvaluator;
    }
}
