/*
 * Drives the library's public pieces in four numbered stages and prints a line for each. A
 * simulated accelerometer and heading feed a StepDetector; an AdRequestParams body is posted to a
 * local AdServer and the first ad in its answer is built with AdFactory; AdRegistrar and
 * AdClickManager then report that ad's view and click, which the server counts per ad id; finally
 * AdEventTracker.initialize uploads analytics, read back from AnalyticsSender's upload file. The
 * stages share the application, the server and one result callback, so their order matters.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.ads.server.AdServer;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.AnalyticsSender;
import com.nornera.android.location.models.Location;
import com.nornera.android.profile.UserProfile;
import com.nornera.android.utility.AdClickManager;
import com.nornera.android.utility.AdEventTracker;
import com.nornera.android.utility.AdFactory;
import com.nornera.android.utility.AdRegistrar;
import com.nornera.android.utility.AdRequestParams;
import com.nornera.android.utility.DeviceSample;
import com.nornera.android.utility.NativeAdvertisement;
import com.nornera.android.utility.ResultCallback;
import com.nornera.android.utility.StepDetector;
import com.nornera.android.utility.Vector3;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The com.nornera.android library at work: step detection over a simulated walk, then a native
 * ad requested from the stand-in ad server, mapped to its model and back, its impression and
 * click tracked, and the analytics record uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneraExample
{
    /**
     * Polls up to 250 times with 20 ms sleeps, idling the main looper each time; it returns
     * quietly on timeout, so a later read such as outcomes.get(0) fails instead.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 250 && !condition.call(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception
    {
        // 1. Step detection: 6 s of a hand-held walk at 2 steps/s, sampled at 50 Hz.
        final List<DeviceSample> steps = new ArrayList<DeviceSample>();
        StepDetector detector = new StepDetector(sample -> steps.add(sample));
        for (int i = 0; i < 300; i++)
        {
            // 300 samples 0.02 s apart span 6 s; the 3 sin(4πt) added to gravity has a 0.5 s
            // period, two cycles a second.
            double t = i * 0.02;
            // The heading is pushed before each accelerometer sample, always along +Y.
            detector.addHeading(Vector3.obtain(0, 1, 0));
            detector.addAccelSample(t, Vector3.obtain(0.3, 0.2, 9.81 + 3 * Math.sin(4 * Math.PI * t)));
        }
        // steps.get(0) throws if the detector found no step.
        System.out.printf("Step detection: %d steps in 6 s; first step %.2f m long, heading %.0f deg from north%n",
                steps.size(), steps.get(0).toVector().getLength(), Math.toDegrees(steps.get(0).toVector().getAngleFromY()));

        // 2. An ad request to the stand-in ad server, and the ad model it answers with.
        Application app = RuntimeEnvironment.getApplication();
        AdServer server = new AdServer();
        AdRequestParams params = new AdRequestParams(AdType.NATIVE, new AdRequest()
                .setKeywords(Arrays.asList("running", "shoes"))
                .setUserProfile(new UserProfile(UserProfile.Gender.FEMALE, 25, 34)));
        params.setLocation(new Location(-23.561, -46.656, 15f, System.currentTimeMillis()));
        JSONObject request = params.toJson(app);
        System.out.println("Ad request: type=" + request.getString("type") + " keywords=" + request.get("keywords")
                + " gender=" + request.getString("gender") + " lat=" + request.get("latitude") + " os=" + request.get("os"));
        // setDoOutput(true) makes this HttpURLConnection send a POST once the body is written.
        HttpURLConnection post = (HttpURLConnection) new URL(server.getAdsUrl()).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream())
        {
            out.write(request.toString().getBytes("UTF-8"));
        }
        // The \A delimiter matches only at input start, so next() returns the whole response body.
        String answer = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Only the first entry of the answer's ads array is used.
        NativeAdvertisement ad = AdFactory.createAd(new JSONObject(answer).getJSONArray("ads").getJSONObject(0), AdType.NATIVE);
        // The round trip rebuilds the ad from its own parseToJSON output and compares with equals.
        System.out.println("Ad model: " + ad + " title=\"" + ad.getTitle() + "\" rating=" + ad.getRating()
                + "; JSON round trip equal: " + ad.equals(new NativeAdvertisement(ad.parseToJSON(), null)));

        // 3. Its impression and click, recorded under a new analytics record.
        final AdEventTracker tracker = AdEventTracker.getInstance(app);
        // createAnalytics runs on a single worker thread and get() blocks until it returns the
        // value used as load time.
        ad.setLoadTime(Executors.newSingleThreadExecutor().submit(() -> tracker.createAnalytics()).get());
        final List<String> outcomes = new ArrayList<String>();
        // Appends in arrival order: index 0 is the click outcome, index 1 the analytics upload
        // outcome.
        ResultCallback<Void> note = new ResultCallback<Void>()
        {
            @Override
            public void onSuccess(Void result)
            {
                outcomes.add("sent");
            }

            @Override
            public void onFailure(NorneRaException error)
            {
                outcomes.add("failed: " + error.getMessage());
            }
        };
        new AdRegistrar(ad).registerAll(app);
        new AdClickManager(ad, new AdClickUrls(ad.getFirstClickUrl(), null)).registerClickWithCallback(app, note);
        final String id = ad.getAdId();
        // Waits only for the click callback; the 300 ms pause after it comes before the server's
        // view and click counters are read.
        waitFor(() -> !outcomes.isEmpty());
        Thread.sleep(300);
        System.out.println("Ad server counted: view " + server.getHits("view", id) + ", click " + server.getHits("click", id)
                + " (click " + outcomes.get(0) + ")");

        // 4. The analytics upload (the stand-in writes the records to a file).
        AdEventTracker.initialize(app, note);
        waitFor(() -> outcomes.size() > 1);
        List<String> uploaded = Files.readAllLines(AnalyticsSender.getUploadFile(app).toPath());
        // The last line of the upload file is taken as the newest record; opt returns null for a
        // missing key instead of throwing.
        JSONObject record = new JSONObject(uploaded.get(uploaded.size() - 1));
        System.out.println("Analytics uploaded (" + outcomes.get(1) + "): " + uploaded.size() + " record; impression_fired="
                + record.opt("impression_fired") + " click_fired=" + record.opt("click_fired") + " app=" + record.get("app_package_name"));
        server.stop();
    }
}
