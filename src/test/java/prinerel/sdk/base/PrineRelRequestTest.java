/*
 * Checks PrineRelRequestGet against the stub ad server, and checks PrineRel.init. Before each test
 * a PrineRelPreferences instance is made and the server is started from zones.json on port 443.
 * tearDown stops the server unless a test has already stopped it and nulled the field. The fetch
 * helper runs one request, waits for it and idles the main looper before reading what the listener
 * got. That result is either a PrineRelBannerResponse or an error string.
 */
package prinerel.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.http.HttpResponseCache;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prinerel.sdk.PrineRelImpressionService;
import prinerel.sdk.listener.PrineRelRequestListener;
import prinerel.sdk.model.PrineRelBannerResponse;
import prinerel.stub.PrineRelAdServer;

@RunWith(RobolectricTestRunner.class)
public class PrineRelRequestTest {

    private Application app;
    private PrineRelAdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrineRelPreferences.newInstance(app);
        server = PrineRelAdServer.start("stubs/prinerel/stub/zones.json", 443);
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    /**
     * Returns whatever the listener received last, or null if neither callback ran; the one-slot
     * array lets the anonymous listener write the result.
     */
    private Object fetch(String zone) throws Exception {
        final Object[] got = new Object[1];
        PrineRelRequestGet request = new PrineRelRequestGet(app, zone, new PrineRelRequestListener() {
            @Override
            public void onResponse(PrineRelBannerResponse response) {
                got[0] = response;
            }

            @Override
            public void onError(String errorMessage) {
                got[0] = errorMessage;
            }
        });
        // go() starts the request and get() waits for it to finish.
        request.go();
        request.get();
        // Runs callbacks posted to the main thread, so got[0] is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    // The zone request goes through the installed HTTP cache to the server; with the server
    // gone the stored copy answers, unchanged by the parse of the first response.
    @Test
    public void zoneWaterfallFromNetworkThenStoredCopy() throws Exception {
        PrineRelBannerResponse live = (PrineRelBannerResponse) fetch("penguen-home-interstitial");
        assertEquals("DISPLAYIO", live.NETWORK.get(0).MedNetwork);
        assertEquals("penguen-home-interstitial", live.NETWORK.get(0).ZoneID);
        assertTrue(HttpResponseCache.getInstalled().getRequestCount() > 0);

        // Nulling the field keeps tearDown from stopping the server a second time.
        server.stop();
        server = null;
        PrineRelBannerResponse stored = (PrineRelBannerResponse) fetch("penguen-home-interstitial");
        assertEquals(1, stored.NETWORK.size());
        assertEquals("display-io-1", stored.NETWORK.get(0).PlacementID);
        // Nothing stored and nothing fetched: the listener hears of it.
        assertEquals("No response for zone penguen-native", fetch("penguen-native"));
    }

    // PrineRel.init looks the country up and stores it, and starts the counter upload service.
    @Test
    public void initStoresCountryAndStartsService() throws Exception {
        // init does its lookup in the background, so the loop below polls for the stored country
        // instead of checking at once.
        PrineRel.getInstance().init(new PrineRelConfiguration.Builder(app, "app-1").build());
        try {
            // Polls up to 100 times, 50 ms apart (about five seconds), while the country is still
            // empty; each idle runs main-thread work.
            for (int i = 0; i < 100 && PrineRelPreferences.getInstance().getCountry().isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("TR", PrineRelPreferences.getInstance().getCountry());
            // getNextStartedService gives the intent Robolectric recorded from startService; its
            // component names the class that init started.
            assertEquals(PrineRelImpressionService.class.getName(),
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            // Done in finally, so init's work is stopped even when an assertion fails.
            PrineRel.getInstance().stop();
        }
    }
}
