/*
 * Feeds three texts, a two-set MPD, a video-only MPD and an HTML page, each to a new a together
 * with a main-looper handler, a fixed clip URI, a user agent and a host returning the application,
 * then calls its a with one shared callback. The callback prints, for each renderer it receives,
 * the source's adaptation set type, buffer size contribution, user agent and matching
 * representations, or prints the IOException it is given.
 */
package examples;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.internal.i.e.c.a;
import com.facebook.ads.internal.i.e.c.b;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.Representation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Builds DASH renderers with the Facebook builder from an MPD text, then from two bad texts, and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class DashExample {

    /**
     * Two video representations under one set-level BaseURL "video/", each with its own file name,
     * bandwidth and size.
     */
    static final String VIDEO = "<AdaptationSet mimeType=\"video/mp4\" codecs=\"avc1.4d401f\"><BaseURL>video/</BaseURL>"
            + "<Representation id=\"360p\" bandwidth=\"800000\" width=\"640\" height=\"360\"><BaseURL>360.mp4</BaseURL></Representation>"
            + "<Representation id=\"720p\" bandwidth=\"2400000\" width=\"1280\" height=\"720\"><BaseURL>720.mp4</BaseURL></Representation>"
            + "</AdaptationSet>";
    /**
     * One audio representation; the set declares contentType audio as well as its mime type.
     */
    static final String AUDIO = "<AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\"><Representation id=\"aac\""
            + " codecs=\"mp4a.40.2\" bandwidth=\"64000\"><BaseURL>audio/aac.mp4</BaseURL></Representation></AdaptationSet>";

    /**
     * Wraps the sets in a static MPD with a single Period whose id is 0, which print reads back as
     * period 0.
     */
    static String mpd(String sets) {
        return "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\"><Period id=\"0\">"
                + sets + "</Period></MPD>";
    }

    @Test
    public void run() {
        b.c callback = new b.c() {
            public void a(MediaCodecVideoTrackRenderer video, MediaCodecAudioTrackRenderer audio) {
                print("video renderer", video.source);
                print("audio renderer", audio.source);
            }

            public void a(IOException e) {
                System.out.println("  error reported: " + e);
            }
        };
        // Each row pairs a label printed before the run with the text handed over.
        String[][] inputs = {{"MPD with video and audio", mpd(VIDEO + AUDIO)}, {"MPD without audio", mpd(VIDEO)},
                {"text that is not an MPD", "<html><body>hello</body></html>"}};
        for (String[] input : inputs) {
            System.out.println("== " + input[0]);
            // b is implemented by a lambda that returns the Robolectric application.
            b host = RuntimeEnvironment::getApplication;
            new a(64 * 1024, new Handler(Looper.getMainLooper()), Uri.parse("http://127.0.0.1:8080/ads/clip.mpd"),
                    input[1], "ExampleAgent/1.0", host).a(callback);
        }
    }

    static void print(String name, ChunkSampleSource source) {
        System.out.println("  " + name + ": selects type " + source.chunkSource.trackSelector.adaptationSetType
                + ", buffer " + source.bufferSizeContribution + " bytes, user agent "
                + source.chunkSource.dataSource.userAgent);
        // Only sets whose type equals the selector's adaptationSetType are printed, one line per
        // representation with id, bandwidth, size, codecs and base URL.
        for (AdaptationSet set : source.chunkSource.manifest.getPeriod(0).adaptationSets) {
            if (set.type != source.chunkSource.trackSelector.adaptationSetType) {
                continue;
            }
            for (Representation r : set.representations) {
                System.out.println("    " + r.id + " " + r.bandwidth + " bps " + r.width + "x" + r.height + " "
                        + r.codecs + " " + r.baseUrl);
            }
        }
    }
}
