package com.facebook.ads.internal.i.e.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class a implements b.b_2 {

    private b a;
    private String e;
    private String d;
    private String f;
    private Handler c;
    private int g;
    private b.c b;

    public a(int bufferSegments, Handler handler, Uri uri, String manifestContent, String userAgent, b host) {
        this.g = bufferSegments;
        this.c = handler;
        this.d = uri.toString();
        this.e = manifestContent;
        this.f = userAgent;
        this.a = host;
    }

    @Override
    public void a(b.c callback) {
        // The callback is stored first because both the success and error paths report through it.
        this.b = callback;
        try {
            // Both the encoding lookup and the parse throw IOException, so either failure goes to
            // onSingleManifestError.
            ByteArrayInputStream manifestStream = new ByteArrayInputStream(this.e.getBytes("UTF-8"));
            MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();
            MediaPresentationDescription manifest = parser.parse(d, manifestStream);
            a(manifest);
        } catch (IOException e) {
            onSingleManifestError(e);
        }
    }

    public void a(MediaPresentationDescription manifest) {
        int videoRepresentationCount = 0;
        int audioRepresentationCount = 0;

        // Only the first period is examined; type 1 sets count as audio and type 0 as video.
        for (AdaptationSet adaptationSet : manifest.getPeriod(0).adaptationSets) {
            if (adaptationSet.type == 1) {
                audioRepresentationCount += adaptationSet.representations.size();
            } else if (adaptationSet.type == 0) {
                videoRepresentationCount += adaptationSet.representations.size();
            }
        }

        // Playback needs both tracks, so a manifest lacking either is reported as an error with a
        // plain IOException.
        if (videoRepresentationCount == 0 || audioRepresentationCount == 0) {
            onSingleManifestError(new IOException());
            return;
        }

        // Video and audio share this load control and bandwidth meter, so they draw on one
        // allocation budget and one bandwidth estimate.
        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(g));
        DefaultBandwidthMeter dropBandwidthMeter = new DefaultBandwidthMeter(c, a);
        DefaultUriDataSource videoSource = new DefaultUriDataSource(a.getContext(), dropBandwidthMeter, f);

        DashChunkSource videoChunkSource = new DashChunkSource(manifest, DefaultDashTrackSelector.newVideoInstance(
                a.getContext(), true, false), videoSource, new FormatEvaluator.AdaptiveEvaluator(dropBandwidthMeter));

        // Buffer shares scale with g: with g = 10, video contributes 2000 and audio 540.
        ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl, g * 200);
        MediaCodecVideoTrackRenderer videoPlayer = new MediaCodecVideoTrackRenderer(a.getContext(), videoSampleSource,
                MediaCodecSelector.DEFAULT, 1, 5000, c, a, 50);

        DefaultUriDataSource audioSource = new DefaultUriDataSource(a.getContext(), dropBandwidthMeter, f);
        DashChunkSource audioChunkSource = new DashChunkSource(manifest, DefaultDashTrackSelector.newAudioInstance(),
                audioSource, new FormatEvaluator.AdaptiveEvaluator(dropBandwidthMeter));

        ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl, g * 54);
        MediaCodecAudioTrackRenderer audioPlayer = new MediaCodecAudioTrackRenderer(audioSampleSource,
                MediaCodecSelector.DEFAULT);

        // Both renderers are handed over together only after both were built.
        b.a(videoPlayer, audioPlayer);
    }

    public void onSingleManifest(Object manifest) {
        a((MediaPresentationDescription) manifest);
    }

    public void onSingleManifestError(IOException e) {
        e.printStackTrace();
        b.a(e);
    }
}
