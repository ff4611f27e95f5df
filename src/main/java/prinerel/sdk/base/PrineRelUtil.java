package prinerel.sdk.base;

import prinerel.sdk.model.PrineRelBannerResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PrineRelUtil {

    private static final Random RANDOM = new Random();
    // Per zone: start of the current bypass window (ms) and the responses counted in it.
    private static final Map<String, long[]> BYPASS = new HashMap<>();

    /**
     * Decides whether a zone response is put in weighted random order (true) or kept in the
     * server's order (false). The first RBC responses of a zone in each RBI-second window bypass
     * the randomizer; RBC 0 never bypasses.
     */
    public static synchronized boolean checkRandomizerBypass(PrineRelBannerResponse response) {
        if (response.ZoneRandomizerBypassCount <= 0)
            return true;
        long now = System.currentTimeMillis();
        long[] window = BYPASS.get(response.ZoneId);
        if (window == null || now - window[0] >= response.ZoneRandomizerBypassInterval * 1000L) {
            window = new long[]{now, 0};
            BYPASS.put(response.ZoneId, window);
        }
        return ++window[1] > response.ZoneRandomizerBypassCount;
    }

    /** A value in [0, bound); 0 when there is no weight left to draw from. */
    public static int getRandom(int bound) {
        if (bound <= 0)
            return 0;
        synchronized (RANDOM) {
            return RANDOM.nextInt(bound);
        }
    }
}
