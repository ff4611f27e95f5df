package com.nornera.android.utility;

import android.content.Context;
import android.content.res.AssetManager;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.location.exception.MapInvalidImageException;
import com.nornera.android.location.models.RetailMap;
import com.nornera.android.location.models.Store;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads retail data committed at application's assets folder.
 * Create an object of this class providing a retail_id and then
 * call methods to load corresponding data. For example:
 * <pre>
 * final AssetDataLoader assetLoader = new AssetDataLoader(context, retail_id);
 * List<Store> stores = assetLoader.loadStores();
 * List<RetailMap> maps = assetLoader.loadRetailMaps();
 * ....
 * </pre>
 *
 * The following is a folder structure example populated with data.
 * <pre>
 * {@code
 * retail#11 /
 *      ----- graph.json
 *      ----- retail_maps.json
 *      ----- retail_map#10.svg
 *      ----- stores.json
 * retail#12 /
 *      ----- retail_map#10.svg
 *      ----- stores.json
 * }
 * </pre>
 *
 * Each retail has a folder with name pattern {@code retail#<retail_id>} in the {@code /assets} directory.
 */
public class AssetDataLoader
{
    private static final String TAG = LogUtils.getTag(AssetDataLoader.class);

    private final AssetManager assets;
    private final String retailId;

    /**
     * Constructs a new asset data loader using the {@code context}.
     * @param context Context used to load the assets from application, such as {@code getAssets}.
     * @param retailId Identifies the retail to which the assets belong to.
     */
    public AssetDataLoader(Context context, String retailId)
    {
        // Only the application context's AssetManager is kept; the passed Context is not retained.
        this.assets = context.getApplicationContext().getAssets();
        this.retailId = retailId;
    }

    /**
     * Loads retail stores from {@code stores.json}.
     * @return The loaded list of {@link Store} objects. {@code NULL} if unable to load {@code stores.json}.
     */
    public List<Store> loadStores()
    {
        // Returns null both when the file is missing or unreadable and when mapping fails. Callers
        // cannot tell these apart.
        JSONObject json = readJsonAsset(storesPath());
        if (json != null)
        {
            try
            {
                return Store.parseListFromJSON(json);
            }
            catch (InvalidMappingException ignored)
            {}
        }

        return null;
    }

    /**
     * Loads a graph from {@code graph.json}.
     * @return The {@link IndoorNode} items collection parsed from the json.
     * {@code NULL} if unable to load or parse {@code graph.json}.
     */
    public ItemCollection<IndoorNode> loadGraph()
    {
        JSONObject json = readJsonAsset(graphPath());
        if (json != null)
        {
            try
            {
                // Nodes are parsed first, then linked by buildGraph before being wrapped.
                List<IndoorNode> nodes = IndoorNode.buildGraph(IndoorNode.parseNodes(json));
                return new ItemCollection<>(nodes);
            }
            catch (InvalidMappingException ignored)
            {}
        }

        return null;
    }

    /**
     * Loads a list of {@link RetailMap} from {@code retail_maps.json}.
     * @return The list of {@link RetailMap} objects from {@code retail_maps.json}.
     * {@code NULL} if unable to load the json file.
     */
    public List<RetailMap> loadRetailMaps()
    {
        JSONObject json = readJsonAsset(retailMapsPath());
        if (json != null)
        {
            try
            {
                return RetailMap.parseListFromJSON(json);
            }
            catch (InvalidMappingException ignored)
            {}
        }

        return null;
    }

    /**
     * Loads a SVG image of a {@link RetailMap} identified by {@code mapId}.
     * @param mapId The map identifier.
     * @return The {@link com.nornera.android.location.models.SvgImage} with the SVG image contents.
     * {@code NULL} if unable to load the SVG image.
     */
    public com.nornera.android.location.models.SvgImage loadMapImage(String mapId)
    {
        // Returns null when the asset is missing or the image is rejected as invalid.
        final InputStream stream = openAsset(retailMapSvgPath(mapId));
        if (stream != null)
        {
            try
            {
                return new com.nornera.android.location.models.SvgImage(stream);
            }
            catch (MapInvalidImageException ignored)
            {}
        }
        return null;
    }

    /**
     * Returns null when the asset is missing, reading fails, or the text is not a JSON object. A
     * top-level array also gives null.
     */
    private JSONObject readJsonAsset(String path)
    {
        JSONObject json = null;

        try
        {
            InputStream stream = openAsset(path);
            if (stream != null)
            {
                json = new JSONObject(StreamUtils.readFully(stream));
            }
        }
        catch (JSONException | IOException e)
        {
        }

        return json;
    }

    /**
     * AssetManager.open throws IOException for a missing path, which becomes null here.
     */
    private InputStream openAsset(String path)
    {
        InputStream inputStream = null;
        try
        {
            inputStream = assets.open(path);
        }
        catch (IOException e)
        {
        }

        return inputStream;
    }

    /**
     * Paths are relative to the assets root. For example, retailId "11" gives
     * "retail#11/stores.json".
     */
    private String storesPath()
    {
        return String.format("retail#%s/stores.json", retailId);
    }

    private String graphPath()
    {
        return String.format("retail#%s/graph.json", retailId);
    }

    private String retailMapsPath()
    {
        return String.format("retail#%s/retail_maps.json", retailId);
    }

    /**
     * For example, retailId "11" and mapId "10" give "retail#11/retail_map#10.svg".
     */
    private String retailMapSvgPath(String mapId)
    {
        return String.format("retail#%s/retail_map#%s.svg", retailId, mapId);
    }

}
