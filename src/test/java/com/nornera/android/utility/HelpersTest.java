/*
 * Unit checks for small helpers: RateLimiter's run window, DeferredTask cancellation, JSON parsing
 * from bytes, locale formatting and parsing, a list-valued map, a list of id and value pairs, and
 * a Holder mutated by a Provider.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
    @Test
    public void rateLimiterLetsOneRunPerInterval()
    {
        RateLimiter limiter = new RateLimiter(60000);
        // A successful tryAcquire counts as a run by itself, since the next call is refused with
        // no markRun in between.
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
        limiter.markRun();
        assertFalse(limiter.tryAcquire());
        // Moving lastTimeMillis back by 60001 ms, one past the interval, reopens the limiter
        // without waiting.
        limiter.lastTimeMillis -= 60001;
        assertTrue(limiter.tryAcquire());
    }

    @Test
    public void deferredTaskRunsUnlessCancelled()
    {
        final int[] runs = new int[1];
        DeferredTask task = new DeferredTask()
        {
            @Override
            public void execute()
            {
                runs[0]++;
            }
        };
        task.run();
        assertEquals(1, runs[0]);
        assertTrue(task.isFinished());
        // After cancel, run no longer calls execute, so the count stays at 1.
        task.cancel();
        task.run();
        assertEquals(1, runs[0]);
    }

    @Test
    public void jsonLocaleAndCollectionHelpers() throws Exception
    {
        // JsonUtils parses UTF-8 bytes straight into an array or an object.
        JSONArray array = JsonUtils.toJsonArray("[1, \"b\"]".getBytes("UTF-8"));
        assertEquals(2, array.length());
        assertEquals("b", array.getString(1));
        assertEquals(3, JsonUtils.toJsonObject("{\"a\":3}".getBytes("UTF-8")).getInt("a"));

        JSONObject out = new JSONObject();
        // putLocale writes language and country joined by a hyphen under "locale"; a locale with
        // no country formats as the language alone.
        LocaleUtils.putLocale(new Locale("pt", "BR"), out);
        assertEquals("pt-BR", out.getString("locale"));
        assertEquals("en", LocaleUtils.formatLocale(new Locale("en")));
        Locale parsed = LocaleUtils.parseLocale("pt-BR");
        assertEquals("pt", parsed.getLanguage());
        assertEquals("BR", parsed.getCountry());

        HashMap<String, List<Integer>> multiMap = new HashMap<String, List<Integer>>();
        // The first add for a key creates its list, and later adds append in call order.
        MultiMapUtils.addToMultiMap(multiMap, "a", 1);
        MultiMapUtils.addToMultiMap(multiMap, "a", 2);
        MultiMapUtils.addToMultiMap(multiMap, "b", 3);
        assertEquals(Arrays.asList(1, 2), multiMap.get("a"));
        assertEquals(Arrays.asList(3), multiMap.get("b"));

        IdAndValueList<String> rows = new IdAndValueList<String>();
        assertTrue(rows.isEmpty());
        // Ids are passed as ints but come back as Longs, in insertion order, alongside their
        // values.
        rows.add(7, "x");
        rows.add(9, "y");
        assertEquals(Arrays.asList(7L, 9L), rows.getIds());
        assertEquals(Arrays.asList("x", "y"), rows.getValues());

        // The Holder lets the anonymous Provider change a counter captured from the enclosing
        // method; the second get returns 2.
        final Holder<Integer> counter = new Holder<Integer>(0);
        Providers.Provider<Integer> next = new Providers.Provider<Integer>()
        {
            @Override
            public Integer get()
            {
                counter.setValue(counter.getValue() + 1);
                return counter.getValue();
            }
        };
        next.get();
        assertEquals(Integer.valueOf(2), next.get());
    }
}
