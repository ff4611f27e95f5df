// Stand-in for the ad server of the com.nornera.android ads SDK: a plain HTTP server on
// 127.0.0.1 that answers an ad request (POST /ads with the JSON of AdRequestParams.toJson) with
// an ad of the requested type from a small built-in set, whose view, click and
// back-to-application URLs point back at it (GET /track/<event>/<ad id>), and counts those hits.
package com.nornera.android.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServer implements HttpHandler
{
    private final HttpServer server;
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
    private final AtomicInteger served = new AtomicInteger();

    public AdServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getAdsUrl()
    {
        return base() + "/ads";
    }

    /**
     * @param event "view", "click" or "back"
     */
    public int getHits(String event, String adId)
    {
        AtomicInteger n = hits.get(event + "/" + adId);
        return n == null ? 0 : n.get();
    }

    public void stop()
    {
        server.stop(0);
    }

    private String base()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = "";
        try
        {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/ads"))
            {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                JSONObject ad = ad(request.getString("type"), "ad-" + served.incrementAndGet());
                body = ad != null ? new JSONObject().put("ads", new JSONArray().put(ad)).toString() : "{\"ads\":[]}";
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            }
            else if (path.startsWith("/track/"))
            {
                String key = path.substring("/track/".length());
                AtomicInteger n = hits.putIfAbsent(key, new AtomicInteger(1));
                if (n != null)
                {
                    n.incrementAndGet();
                }
            }
            else
            {
                status = 404;
            }
        }
        catch (JSONException e)
        {
            status = 400;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
        {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /**
     * The data set: one ad for each kind of type; null for a type it has none of.
     */
    private JSONObject ad(String type, String id) throws JSONException
    {
        JSONObject ad = new JSONObject().put("id", id).put("cr_id", "cr-" + type).put("type", type)
                .put("viurl", base() + "/track/view/" + id)
                .put("ccurl", base() + "/track/click/" + id)
                .put("baurl", base() + "/track/back/" + id)
                .put("curls", new JSONObject().put("main", "https://shop.example/offers/42"));
        if (type.equals("native"))
        {
            return ad.put("title", "Trail shoes, 30% off").put("ad_text", "This week only")
                    .put("iurl", base() + "/img/shoes.png").put("button_text", "Buy").put("rating", 4.5);
        }
        if (type.equals("notification"))
        {
            return ad.put("title", "A store near you has a sale").put("markup", "<h1>Sale</h1>");
        }
        if (type.equals("custom"))
        {
            return ad.put("cf", new JSONObject().put("coupon", "SAVE30"));
        }
        if (type.equals("banner") || type.equals("leaderboard") || type.equals("interstitial"))
        {
            return ad.put("markup", "<a href=\"https://shop.example/offers/42\">Trail shoes</a>");
        }
        return null;
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
