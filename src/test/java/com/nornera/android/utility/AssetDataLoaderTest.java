/*
 * Builds a throwaway APK whose assets are the given text files and wraps the application so the
 * loader sees only those assets. It then checks that AssetDataLoader reads stores, retail maps,
 * the indoor graph and SVG map images from the "retail#" folder for its id. Malformed or missing
 * files yield null rather than an exception.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.nornera.android.location.models.RetailMap;
import com.nornera.android.location.models.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AssetDataLoaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An application whose assets are the given files.
     */
    private Context withAssets(String... pathsAndTexts) throws Exception
    {
        // TemporaryFolder.newFile fails if the file already exists, so this helper can run only
        // once per test.
        File apk = folder.newFile("assets.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        // Arguments come in path and text pairs; an odd count would read past the end of the array
        // at i + 1.
        for (int i = 0; i < pathsAndTexts.length; i += 2)
        {
            // Entries go under assets/, the folder the AssetManager serves as its asset root, so
            // the loader's paths start at the retail# folder.
            zip.putNextEntry(new ZipEntry("assets/" + pathsAndTexts[i]));
            zip.write(pathsAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        zip.close();
        final AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        // getApplicationContext returns the wrapper itself, so code that switches to the
        // application context still reads the fake assets.
        return new ContextWrapper(RuntimeEnvironment.getApplication())
        {
            @Override
            public Context getApplicationContext()
            {
                return this;
            }

            @Override
            public AssetManager getAssets()
            {
                return assets;
            }
        };
    }

    @Test
    public void retailDataIsLoadedFromItsAssetFolder() throws Exception
    {
        Context context = withAssets(
                "retail#11/stores.json", "{\"stores\":[{\"id\":\"s1\",\"name\":\"Books\",\"map_id\":\"10\"},{\"id\":\"s2\",\"name\":\"Caf\u00e9\"}]}",
                "retail#11/retail_maps.json", "{\"retail_maps\":[{\"id\":\"10\",\"name\":\"Ground\",\"floor\":0},{\"id\":\"20\",\"name\":\"First\",\"floor\":1}]}",
                "retail#11/graph.json", "{\"nodes\":[{\"id\":\"a\",\"x\":0,\"y\":0,\"neighbours\":[\"b\"]},{\"id\":\"b\",\"x\":5,\"y\":0,\"neighbours\":[\"c\"]},{\"id\":\"c\",\"x\":5,\"y\":8}]}",
                "retail#11/retail_map#10.svg", "<?xml version=\"1.0\"?><svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"300\"><rect width=\"10\" height=\"10\"/></svg>",
                "retail#11/retail_map#20.svg", "<html><body/></html>",
                "retail#12/stores.json", "{\"shops\":[]}");
        // This loader reads only the retail#11 folder; the retail#12 file serves the failure cases
        // below.
        AssetDataLoader loader = new AssetDataLoader(context, "11");

        List<Store> stores = loader.loadStores();
        assertEquals(2, stores.size());
        // The escaped é checks that asset text is decoded as UTF-8.
        assertEquals("Caf\u00e9", stores.get(1).getName());
        // Store s2 has no map_id and is still loaded, which is why the list holds two stores.
        assertEquals("10", stores.get(0).getMapId());
        List<RetailMap> maps = loader.loadRetailMaps();
        assertEquals("First", maps.get(1).getName());
        assertEquals(1, maps.get(1).getFloor());

        List<IndoorNode> nodes = loader.loadGraph().getItems();
        assertEquals(3, nodes.size());
        IndoorNode b = nodes.get(1);
        // Node b lists only c, yet ends up with both a and c. The link from a to b is added to b
        // as well, and a comes first.
        assertEquals(2, b.getNeighbours().size());
        assertEquals("a", b.getNeighbours().get(0).getId());
        assertEquals("c", b.getNeighbours().get(1).getId());

        // The width is the SVG root's width attribute, kept as a string.
        assertEquals("400", loader.loadMapImage("10").getWidth());
        // An HTML file where an SVG is expected gives null, and so does a map with no file at all.
        assertNull(loader.loadMapImage("20"));
        assertNull(loader.loadMapImage("30"));
        // A stores.json without a "stores" key gives null, and so does a missing graph.json.
        assertNull(new AssetDataLoader(context, "12").loadStores());
        assertNull(new AssetDataLoader(context, "12").loadGraph());
    }
}
