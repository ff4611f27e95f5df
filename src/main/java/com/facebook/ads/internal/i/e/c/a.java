/*
 * Builds ExoPlayer DASH renderers from a manifest already held as a string. a(b.c) stores the
 * callback and parses the text. a(MediaPresentationDescription) then checks that the first period
 * has both audio and video representations, builds one video and one audio pipeline sharing a load
 * control and a bandwidth meter, and passes both renderers to callback.a. Parse and content errors
 * go through onSingleManifestError to callback.a with the exception, so a(b.c) must store the
 * callback before either manifest entry point runs.
 */
package com.facebook.ads.internal.i.e.c;

import android.media.MediaCodec;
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

    private b host;
    private String manifestContent;
    private String manifestUrl;
    private String userAgent;
    private Handler handler;
    private int bufferSegmentSize;
    private b.c callback;

    public a(int bufferSegmentSize, Handler handler, Uri uri, String manifestContent, String userAgent, b host) {
        this.bufferSegmentSize = bufferSegmentSize;
        this.handler = handler;
        this.manifestUrl = uri.toString();
        this.manifestContent = manifestContent;
        this.userAgent = userAgent;
        this.host = host;
    }

    @Override
    public void a(b.c callback) {
        this.callback = callback;
        try {
            // Both the encoding lookup and the parser throw IOException subclasses, so one catch
            // covers them. The manifest URL is given to the parser as the base for resolving
            // relative segment URLs.
            ByteArrayInputStream manifestStream = new ByteArrayInputStream(this.manifestContent.getBytes("UTF-8"));
            MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();
            MediaPresentationDescription manifest = parser.parse(manifestUrl, manifestStream);
            a(manifest);
        } catch (IOException e) {
            onSingleManifestError(e);
        }
    }

    public void a(MediaPresentationDescription manifest) {
        int videoRepresentationCount = 0;
        int audioRepresentationCount = 0;

        // Only the first period is examined.
        for (AdaptationSet adaptationSet : manifest.getPeriod(0).adaptationSets) {
            if (adaptationSet.type == AdaptationSet.TYPE_AUDIO) {
                audioRepresentationCount += adaptationSet.representations.size();
            } else if (adaptationSet.type == AdaptationSet.TYPE_VIDEO) {
                videoRepresentationCount += adaptationSet.representations.size();
            }
        }

        if (videoRepresentationCount == 0 || audioRepresentationCount == 0) {
            // A manifest missing either track type is reported as an IOException with no message.
            onSingleManifestError(new IOException());
            return;
        }

        // One allocator and load control serve both sample sources, so audio and video buffering
        // draw on a single pool whose allocations are bufferSegmentSize bytes each.
        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(bufferSegmentSize));
        // The same meter feeds both adaptive evaluators and reports to host as its event listener.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(handler, host);
        DefaultUriDataSource videoSource = new DefaultUriDataSource(host.getContext(), bandwidthMeter, userAgent);

        // Video tracks are filtered to what the device can decode, while protected HD content is
        // kept.
        DashChunkSource videoChunkSource = new DashChunkSource(manifest, DefaultDashTrackSelector.newVideoInstance(
                host.getContext(), true, false), videoSource, new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter));

        // Buffer shares scale with the segment size: a size of 10 gives video 2000 and audio 540.
        ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl, bufferSegmentSize * 200);
        // 5000 ms is the allowed joining time, and host is notified after 50 dropped frames.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(host.getContext(), videoSampleSource,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, handler, host, 50);

        DefaultUriDataSource audioSource = new DefaultUriDataSource(host.getContext(), bandwidthMeter, userAgent);
        DashChunkSource audioChunkSource = new DashChunkSource(manifest, DefaultDashTrackSelector.newAudioInstance(),
                audioSource, new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter));

        // With a segment size of 65536, the audio share is 3538944 bytes, against 13107200 for
        // video.
        ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl, bufferSegmentSize * 54);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource,
                MediaCodecSelector.DEFAULT);

        callback.a(videoRenderer, audioRenderer);
    }

    public void onSingleManifest(Object manifest) {
        // Any object other than a MediaPresentationDescription fails the cast with
        // ClassCastException.
        a((MediaPresentationDescription) manifest);
    }

    public void onSingleManifestError(IOException e) {
        e.printStackTrace();
        callback.a(e);
    }
}
