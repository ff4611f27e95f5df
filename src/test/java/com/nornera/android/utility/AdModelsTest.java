/*
 * Round-trips ad JSON through the advertisement model classes and checks that AdFactory picks one
 * model class per AdType and rejects ads missing required fields. It also checks AdValidator's
 * rules for a native ad layout, and checks that a native config parsed from response extras can be
 * restored after a failed request. Every case starts from adJson, which other test classes in this
 * package also reuse as their baseline ad.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.R;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.nativeads.NativeAdConfig;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.exception.NorneRaException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdModelsTest
{
    /**
     * Builds a complete ad in which only "type" varies. The viurls array holds the same URL twice
     * so callers can see duplicates collapse, and tests remove single keys from it to reach
     * validation failures.
     */
    static JSONObject adJson(String type) throws Exception
    {
        return new JSONObject("{'id':'ad-1','cr_id':'cr-9','type':'" + type + "',"
                + "'curls':{'main':'https://shop.example/p'},'dlurls':{'app':'https://store.example/app'},"
                + "'viurl':'https://t.example/v','viurls':['https://t.example/v2','https://t.example/v2'],"
                + "'ccurl':'https://t.example/c','baurl':'https://t.example/b','exp':1700000000,"
                + "'title':'Shoes','iurl':'https://img.example/i.png','markup':'<div>ad</div>','cf':{'k':1}}");
    }

    @Test
    public void adJsonToModelAndBack() throws Exception
    {
        // AdType.BANNER is passed on purpose: the assertion below shows that the "type" field in
        // the JSON wins over the type given to the constructor.
        NativeAdvertisement ad = new NativeAdvertisement(adJson("native"), AdType.BANNER);
        assertEquals(AdType.NATIVE, ad.getType());
        assertEquals("https://shop.example/p", ad.getClickUrl("main"));
        assertEquals("https://store.example/app", ad.getFirstDownloadUrl());
        // The two equal viurls entries collapse into a one-element set, and the separate "viurl"
        // value is not part of that set.
        assertEquals(new HashSet<String>(Arrays.asList("https://t.example/v2")), ad.getViewUrls());
        assertEquals("https://img.example/i.png", ad.getImageUrl());
        // Feeding parseToJSON back into the constructor with a null type must give an equal
        // object, so parseToJSON has to write every field the constructor reads, including "type".
        assertEquals(ad, new NativeAdvertisement(ad.parseToJSON(), null));

        // a notification ad falls back on "iurl" for its icon
        AdContent notification = new AdContent(adJson("notification"), null);
        assertEquals("https://img.example/i.png", notification.getIconUrl());
        assertEquals(notification, new AdContent(notification.parseToJSON(), null));

        // custom fields survive Java serialization through their JSON text
        CustomFormatAdvertisement custom = new CustomFormatAdvertisement(adJson("custom"), null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(custom);
        // Deserializing builds a separate object, so the matches below show that the custom fields
        // were rebuilt from the stored bytes.
        CustomFormatAdvertisement copy = (CustomFormatAdvertisement) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(1, copy.getCustomFields().getInt("k"));
        // Comparing the two JSON texts checks the whole model, not only the single custom field
        // read on the line above.
        assertEquals(custom.parseToJSON().toString(), copy.parseToJSON().toString());
    }

    @Test
    public void factoryBuildsEachTypeAndValidates() throws Exception
    {
        // Each AdType maps to one model class, and a banner is built as a MarkupAdvertisement.
        assertTrue(AdFactory.createAd(adJson("banner"), AdType.BANNER) instanceof MarkupAdvertisement);
        assertTrue(AdFactory.createAd(adJson("native"), AdType.NATIVE) instanceof NativeAdvertisement);
        assertTrue(AdFactory.createAd(adJson("notification"), AdType.NOTIFICATION) instanceof AdContent);
        assertTrue(AdFactory.createAd(adJson("custom"), AdType.CUSTOM) instanceof CustomFormatAdvertisement);

        // Each key is removed from a fresh copy of the ad, one at a time, so a failure names
        // exactly the field the factory did not require.
        for (String missing : new String[]{"title", "viurl", "ccurl", "baurl", "id"})
        {
            JSONObject json = adJson("native");
            json.remove(missing);
            try
            {
                AdFactory.createAd(json, AdType.NATIVE);
                fail("accepted an ad without " + missing);
            }
            catch (InvalidMappingException expected)
            {
                // The factory wraps the model's AdvertisementException in InvalidMappingException.
                // Callers of createAd therefore see only the mapping exception and must read
                // getCause for the reason.
                assertTrue(expected.getCause() instanceof AdvertisementException);
            }
        }
        // A display type such as INTERSTITIAL also needs "markup". The native loop above never
        // removes that key, so this is the only case covering it, and only the outer exception
        // type is checked.
        JSONObject noMarkup = adJson("interstitial");
        noMarkup.remove("markup");
        try
        {
            AdFactory.createAd(noMarkup, AdType.INTERSTITIAL);
            fail("accepted a display ad without markup");
        }
        catch (InvalidMappingException expected)
        {
        }
    }

    @Test
    public void nativeViewLayoutCheck() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout layout = new LinearLayout(app);
        ImageView icon = new ImageView(app);
        // An icon alone is not enough: the validator throws while no view carries the ilm_title
        // id.
        icon.setId(R.id.ilm_icon);
        layout.addView(icon);
        try
        {
            AdValidator.validateNativeView(layout);
            fail("accepted a layout without a title");
        }
        catch (AdvertisementException expected)
        {
        }
        TextView title = new TextView(app);
        title.setId(R.id.ilm_title);
        layout.addView(title);
        // Once a title view is present, the same layout passes.
        AdValidator.validateNativeView(layout);

        // A view with the ilm_image id must be an image view, so a TextView under that id makes
        // the otherwise valid layout fail again.
        TextView image = new TextView(app);
        image.setId(R.id.ilm_image);
        layout.addView(image);
        try
        {
            AdValidator.validateNativeView(layout);
            fail("accepted a TextView as the image");
        }
        catch (AdvertisementException expected)
        {
        }
    }

    @Test
    public void configIsStoredAndRestoredUnlessTheRequestIgnoresIt() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // This request carries an ad unit id and no creative id, and both facts matter below.
        AdRequestParams params = new AdRequestParams(AdType.NATIVE, new AdRequest().setAdUnitId("unit-1"));
        JSONObject extras = new JSONObject("{'config':{'positions':[2,9]}}");
        // parseConfig reads the "config" object from the extras and keeps it for the restoreConfig
        // call that follows.
        NativeAdConfig parsed = AdFactory.parseConfig(app, extras, params);
        assertEquals("[2,9]", parsed.getConfig().getJSONArray("positions").toString());

        // After a failed request, the config kept by the parseConfig call above comes back for the
        // same params, so the two calls must run in this order.
        NativeAdConfig restored = AdFactory.restoreConfig(app, new NorneRaException("no fill"), params);
        assertEquals("[2,9]", restored.getConfig().getJSONArray("positions").toString());

        // A request with a creative id gets no config, and neither does a CUSTOM request with no
        // AdRequest, even though the extras hold a config.
        AdRequestParams test = new AdRequestParams(AdType.NATIVE, new AdRequest().setCreativeId("cr-9"));
        assertNull(AdFactory.parseConfig(app, extras, test));
        assertNull(AdFactory.parseConfig(app, extras, new AdRequestParams(AdType.CUSTOM, null)));
    }
}
