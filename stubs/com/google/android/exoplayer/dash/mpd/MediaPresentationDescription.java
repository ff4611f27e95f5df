// Stand-in for the ExoPlayer v1 (r1.5.x) MediaPresentationDescription: the parsed periods of an MPD.
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class MediaPresentationDescription {

    private final List<Period> periods;

    public MediaPresentationDescription(List<Period> periods) {
        this.periods = periods;
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }
}
