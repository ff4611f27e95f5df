/*
 * Checks how UrlBuilder.appendParams encodes values, joins array and collection items and extends
 * an existing query.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest
{
    @Test
    public void appendsEncodedParamsArraysAndCollections() throws Exception
    {
        // LinkedHashMap keeps insertion order, which the expected URLs depend on.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("ids", new Object[]{"1", "x,y"});
        params.put("tags", Arrays.asList("red", "blue"));
        params.put("empty", new Object[0]);
        // A space becomes '+', '&' becomes %26 and a comma inside an item becomes %2C, while bare
        // commas join items; the empty array adds no parameter at all.
        assertEquals("http://h/p?q=a+b%26c&ids=1,x%2Cy&tags=red,blue",
                UrlBuilder.appendParams("http://h/p", params));
        // An existing query is extended with '&', and the Integer 2 is written as its decimal
        // text.
        assertEquals("http://h/p?a=1&n=2",
                UrlBuilder.appendParams("http://h/p?a=1", java.util.Collections.<String, Object>singletonMap("n", 2)));
        // Null items are skipped, also at the end.
        Map<String, Object> withNulls = new LinkedHashMap<>();
        withNulls.put("ids", new Object[]{"1", null, "2", null});
        withNulls.put("tags", Arrays.asList(null, "red", null));
        assertEquals("http://h/p?ids=1,2&tags=red", UrlBuilder.appendParams("http://h/p", withNulls));
    }
}
