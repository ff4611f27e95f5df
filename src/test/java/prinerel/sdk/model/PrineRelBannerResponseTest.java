package prinerel.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrineRelBannerResponseTest {

    private static String order(String zone, int rbc, int weightA, int weightB) throws Exception {
        PrineRelBannerResponse r = new PrineRelBannerResponse(new JSONObject("{\"Result\":1,"
                + "\"Zone\":{\"Id\":\"" + zone + "\",\"RBC\":" + rbc + ",\"RBI\":60},\"Data\":[{\"TotalWeight\":"
                + (weightA + weightB) + ",\"Placements\":[{\"PlacementID\":\"a\",\"MedNetwork\":\"A\",\"Weight\":"
                + weightA + "},{\"PlacementID\":\"b\",\"MedNetwork\":\"B\",\"Weight\":" + weightB + "}]}]}"));
        String order = "";
        for (PrineRelBannerResponseItem item : r.NETWORK) {
            assertEquals(zone, item.ZoneID);
            assertEquals(1, item.NFFcapTime);
            order += item.MedNetwork;
        }
        return order;
    }

    // Placements come out in weighted random order, each once.
    @Test
    public void weightedOrder() throws Exception {
        int aFirst = 0;
        for (int i = 0; i < 400; i++) {
            String order = order("weighted", 0, 3, 1);
            assertTrue(order, order.equals("AB") || order.equals("BA"));
            if (order.equals("AB"))
                aFirst++;
        }
        // A is drawn first with probability 3/4.
        assertTrue("A first " + aFirst, aFirst > 240 && aFirst < 360);
    }

    // The first RBC responses of a zone in its RBI window keep the server's order; after that
    // the weighted draw applies, which never draws a weight-0 placement.
    @Test
    public void randomizerBypass() throws Exception {
        assertEquals("AB", order("bypass", 2, 0, 1));
        assertEquals("AB", order("bypass", 2, 0, 1));
        assertEquals("B", order("bypass", 2, 0, 1));
        assertEquals("B", order("never-bypassed", 0, 0, 1));
    }
}
