/*
 * Checks one upload pass of PrineRelImpressionService. The test stores zone and placement counters
 * in the PrineRelPreferences singleton and starts the stub ad server from zones.json on port 443.
 * It then runs onHandleIntent on a daemon worker thread. It polls until the stored network data is
 * empty, idling the main looper each round, then checks the counts the server received and the
 * stored country. Teardown stops the server, clears the preferences singleton by reflection and
 * interrupts the worker so its loop ends.
 */
package prinerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prinerel.sdk.base.PrineRelPreferences;
import prinerel.sdk.model.PrineRelBannerResponseItem;
import prinerel.stub.PrineRelAdServer;

@RunWith(RobolectricTestRunner.class)
public class PrineRelImpressionServiceTest {

    /**
     * Null until the test starts it, which is why tearDown checks it before stopping.
     */
    private PrineRelAdServer server;
    private Thread worker;

    @After
    public void tearDown() throws Exception {
        if (server != null)
            server.stop();
        // onHandleIntent loops forever; without preferences the interrupt's handler throws and
        // ends the loop.
        Field instance = PrineRelPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field takes null as its target object; this must come before the interrupt so
        // the worker's handler finds no preferences.
        instance.set(null, null);
        worker.interrupt();
        // Waits at most five seconds, so a worker that does not end cannot hang the run.
        worker.join(5000);
    }

    // One pass of the service posts the stored counters and clears them on the reply.
    @Test
    public void postsCountersAndClearsThemOnReply() throws Exception {
        PrineRelPreferences prefs = PrineRelPreferences.newInstance(RuntimeEnvironment.getApplication());
        // The placement assertions below look this item up as "p1 (ADMOB)", its PlacementID and
        // MedNetwork together.
        PrineRelBannerResponseItem item = new PrineRelBannerResponseItem(new JSONObject(
                "{\"PlacementID\":\"p1\",\"MedNetwork\":\"ADMOB\",\"ZoneID\":\"z1\"}"));
        // Two requests and one fill for z1, and no impression, so the server should see 2, 1 and
        // 0.
        prefs.countZone("z1", PrineRelPreferences.REQUEST);
        prefs.countZone("z1", PrineRelPreferences.REQUEST);
        prefs.countZone("z1", PrineRelPreferences.FILLED);
        prefs.countPlacement(item, PrineRelPreferences.IMPRESSION);
        prefs.countPlacement(item, PrineRelPreferences.CLICK);
        // Started after the counters are stored and before the service runs, so the first upload
        // finds a live server.
        server = PrineRelAdServer.start("stubs/prinerel/stub/zones.json", 443);

        // create() runs the service's onCreate under Robolectric; onHandleIntent is then called
        // directly instead of through an intent.
        final PrineRelImpressionService service = Robolectric.buildService(PrineRelImpressionService.class).create().get();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Called with a null intent; it does not return on its own, hence the separate
                // thread.
                service.onHandleIntent(null);
            }
        });
        // A daemon thread, so a worker still looping cannot keep the JVM alive after the tests.
        worker.setDaemon(true);
        // Swallows the exception that ends the loop in tearDown, so it is not reported as an
        // uncaught error.
        worker.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
            }
        });
        worker.start();
        // Polls up to 100 times, 50 ms apart (about five seconds), until the stored network data
        // is empty; each idle runs work posted to the main thread.
        for (int i = 0; i < 100 && PrineRelPreferences.getInstance().getAdNetworkData().length() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, PrineRelPreferences.getInstance().getAdNetworkData().length());
        assertEquals("TR", PrineRelPreferences.getInstance().getCountry());
        JSONObject counts = server.counts();
        JSONObject zone = counts.getJSONObject("Zone").getJSONObject("z1");
        JSONObject placement = counts.getJSONObject("Placement").getJSONObject("p1 (ADMOB)");
        // The three values are joined into one string, so a mismatch shows all of them at once;
        // Impression was never counted for the zone.
        assertEquals("2 1 0", zone.getInt("Request") + " " + zone.getInt("Filled") + " " + zone.getInt("Impression"));
        // Request was never counted for the placement, so the server should report 0.
        assertEquals("1 1 0", placement.getInt("Impression") + " " + placement.getInt("Click") + " " + placement.getInt("Request"));
    }
}
