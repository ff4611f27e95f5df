/*
 * Feeds DASH manifest text to a new a, together with 65536, a main-looper Handler, the manifest
 * URI, the user agent "UA" and host. It then calls the a method with a callback that appends
 * either the video and audio renderers or the IOException to results. Tests read the renderers'
 * fields, or the recorded error types, in call order.
 */
package com.facebook.ads.internal.i.e.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashRendererBuilderTest {

    /**
     * One video set with a single 640x360 representation at 800000 bit/s; AUDIO is marked by
     * contentType rather than mimeType.
     */
    static final String VIDEO = "<AdaptationSet mimeType=\"video/mp4\"><Representation id=\"v\" bandwidth=\"800000\""
            + " width=\"640\" height=\"360\"><BaseURL>v.mp4</BaseURL></Representation></AdaptationSet>";
    static final String AUDIO = "<AdaptationSet contentType=\"audio\"><Representation id=\"a\" bandwidth=\"64000\">"
            + "<BaseURL>a.mp4</BaseURL></Representation></AdaptationSet>";

    /**
     * Each build adds two entries on success or one on error, and results are read right after
     * build returns.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * A lambda returning the application; the first test checks that this same object becomes the
     * video renderer's event listener.
     */
    private final b host = RuntimeEnvironment::getApplication;

    private void build(String manifest) {
        // 65536 reappears in the checks as the allocator's allocation size and as the unit of each
        // buffer contribution.
        new a(65536, new Handler(Looper.getMainLooper()), Uri.parse("http://127.0.0.1/ad/m.mpd"), manifest, "UA",
                host).a(new b.c() {
                    public void a(MediaCodecVideoTrackRenderer video, MediaCodecAudioTrackRenderer audio) {
                        results.add(video);
                        results.add(audio);
                    }

                    public void a(IOException e) {
                        results.add(e);
                    }
                });
    }

    private static String mpd(String sets) {
        // Wraps the sets in a single Period of an MPD root in the 2011 DASH namespace.
        return "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\"><Period>" + sets + "</Period></MPD>";
    }

    @Test
    public void buildsVideoAndAudioRenderersFromTheManifest() {
        build(mpd(VIDEO + AUDIO));
        MediaCodecVideoTrackRenderer video = (MediaCodecVideoTrackRenderer) results.get(0);
        ChunkSampleSource v = video.source;
        ChunkSampleSource au = ((MediaCodecAudioTrackRenderer) results.get(1)).source;
        assertEquals(AdaptationSet.TYPE_VIDEO, v.chunkSource.trackSelector.adaptationSetType);
        assertEquals(AdaptationSet.TYPE_AUDIO, au.chunkSource.trackSelector.adaptationSetType);
        // Video gets 200 units, 200 × 65536 = 13,107,200 bytes, and audio 54 units, 3,538,944
        // bytes, under one shared load control.
        assertEquals(65536 * 200, v.bufferSizeContribution);
        assertEquals(65536 * 54, au.bufferSizeContribution);
        assertSame(v.loadControl, au.loadControl);
        assertEquals(65536, v.loadControl.allocator.individualAllocationSize);
        assertEquals("UA", au.chunkSource.dataSource.userAgent);
        assertSame(host, video.eventListener);
        // Audio is set 1 because VIDEO comes first; its relative BaseURL is resolved against the
        // manifest URI's folder.
        assertEquals("http://127.0.0.1/ad/a.mp4",
                au.chunkSource.manifest.getPeriod(0).adaptationSets.get(1).representations.get(0).baseUrl);
    }

    @Test
    public void reportsAMissingAudioSetAndNonManifestTextAsErrors() {
        // A manifest with no audio set ends in a plain IOException (the class is compared
        // exactly), while text that is not an MPD gives ParserException.
        build(mpd(VIDEO));
        build("not a manifest");
        build("<html><body/></html>");
        assertEquals(3, results.size());
        assertEquals(IOException.class, results.get(0).getClass());
        assertTrue(results.get(1) instanceof ParserException);
        assertTrue(results.get(2) instanceof ParserException);
    }
}
