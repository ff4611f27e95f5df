/*
 * Reads walking-graph nodes from JSON and then links them into a graph. parseNodes makes each node
 * with the neighbour ids it was given but an empty neighbour list. buildGraph indexes the nodes by
 * id, resolves each listed id and links the two nodes in both directions. getNeighbours therefore
 * stays empty until the list returned by parseNodes has been passed through buildGraph.
 */
package com.nornera.android.utility;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a retail's walking graph: a point on a map and the nodes one can walk to from it.
 */
public class IndoorNode
{
    private final String id;
    private final String mapId;
    private final double x;
    private final double y;
    /**
     * Raw ids as read from JSON; only buildGraph turns them into node references.
     */
    private final List<String> neighbourIds;
    /**
     * Filled only through link, and returned to callers as this live list rather than a copy.
     */
    private final List<IndoorNode> neighbours = new ArrayList<IndoorNode>();

    public IndoorNode(String id, String mapId, double x, double y, List<String> neighbourIds)
    {
        this.id = id;
        this.mapId = mapId;
        this.x = x;
        this.y = y;
        this.neighbourIds = neighbourIds;
    }

    /**
     * Reads {"nodes": [{"id", "map_id", "x", "y", "neighbours": [ids]}, ...]}. The nodes are not
     * linked yet.
     */
    public static List<IndoorNode> parseNodes(JSONObject json) throws InvalidMappingException
    {
        try
        {
            JSONArray array = json.getJSONArray("nodes");
            List<IndoorNode> nodes = new ArrayList<IndoorNode>(array.length());
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject item = array.getJSONObject(i);
                List<String> ids = new ArrayList<String>();
                // optJSONArray gives null when "neighbours" is absent, so the loop guard leaves
                // such a node with an empty id list instead of failing.
                JSONArray links = item.optJSONArray("neighbours");
                for (int j = 0; links != null && j < links.length(); j++)
                {
                    ids.add(links.getString(j));
                }
                // Only "map_id" is optional (null when absent); a missing "id", "x" or "y" throws
                // JSONException, which becomes InvalidMappingException.
                nodes.add(new IndoorNode(item.getString("id"), item.optString("map_id", null),
                        item.getDouble("x"), item.getDouble("y"), ids));
            }
            return nodes;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("IndoorNode mapping has failed", e);
        }
    }

    /**
     * Links each node to its neighbours both ways and returns the same list. A link to an unknown
     * node fails.
     */
    public static List<IndoorNode> buildGraph(List<IndoorNode> nodes) throws InvalidMappingException
    {
        Map<String, IndoorNode> byId = new HashMap<String, IndoorNode>();
        for (IndoorNode node : nodes)
        {
            // With duplicate ids the later node replaces the earlier one here, so links resolve to
            // the last node with that id.
            byId.put(node.id, node);
        }
        for (IndoorNode node : nodes)
        {
            for (String neighbourId : node.neighbourIds)
            {
                IndoorNode neighbour = byId.get(neighbourId);
                if (neighbour == null)
                {
                    throw new InvalidMappingException("Node " + node.id + " links to unknown node " + neighbourId);
                }
                // Linking both ways means a one-sided listing still connects both: if A lists B
                // and B lists nothing, each ends up in the other's neighbours. Nodes linked before
                // an unknown id throws keep their links.
                node.link(neighbour);
                neighbour.link(node);
            }
        }
        return nodes;
    }

    private void link(IndoorNode other)
    {
        // contains compares with equals, which IndoorNode does not override, so duplicates are
        // detected by identity; when A lists B and B lists A, the second attempt to add each link
        // is skipped.
        if (other != this && !neighbours.contains(other))
        {
            neighbours.add(other);
        }
    }

    public String getId()
    {
        return id;
    }

    public String getMapId()
    {
        return mapId;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public List<IndoorNode> getNeighbours()
    {
        return neighbours;
    }
}
