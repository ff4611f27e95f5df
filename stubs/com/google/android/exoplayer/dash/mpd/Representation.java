// Stand-in for the ExoPlayer v1 (r1.5.x) DASH Representation: its format fields and resolved base URL.
package com.google.android.exoplayer.dash.mpd;

public class Representation {

    public final String id;
    public final String mimeType;
    public final String codecs;
    public final int bandwidth;
    public final int width;
    public final int height;
    public final String baseUrl;

    public Representation(String id, String mimeType, String codecs, int bandwidth, int width, int height,
            String baseUrl) {
        this.id = id;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.bandwidth = bandwidth;
        this.width = width;
        this.height = height;
        this.baseUrl = baseUrl;
    }
}
