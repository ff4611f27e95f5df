// Stand-in for the ExoPlayer v1 (r1.5.x) DefaultDashTrackSelector: holds which adaptation set type it selects.
package com.google.android.exoplayer.dash;

import android.content.Context;

import com.google.android.exoplayer.dash.mpd.AdaptationSet;

/**
 * Stores its settings and nothing more, whereas ExoPlayer's selector also picks and filters the
 * representations of matching adaptation sets.
 */
public final class DefaultDashTrackSelector {

    public final int adaptationSetType;
    public final Context context;
    public final boolean filterVideoRepresentations;
    public final boolean filterProtectedHdContent;

    public static DefaultDashTrackSelector newVideoInstance(Context context, boolean filterVideoRepresentations,
            boolean filterProtectedHdContent) {
        return new DefaultDashTrackSelector(AdaptationSet.TYPE_VIDEO, context, filterVideoRepresentations,
                filterProtectedHdContent);
    }

    public static DefaultDashTrackSelector newAudioInstance() {
        return new DefaultDashTrackSelector(AdaptationSet.TYPE_AUDIO, null, false, false);
    }

    private DefaultDashTrackSelector(int adaptationSetType, Context context, boolean filterVideoRepresentations,
            boolean filterProtectedHdContent) {
        this.adaptationSetType = adaptationSetType;
        this.context = context;
        this.filterVideoRepresentations = filterVideoRepresentations;
        this.filterProtectedHdContent = filterProtectedHdContent;
    }
}
