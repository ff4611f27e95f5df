// Stand-in for the PrineRel ad server. It answers the SDK's zone requests
// (GET https://cdn-api.prinerel.com/v2/zone/{zone}/country/{country}/version/{v}) from the zones in
// a data file (stubs/prinerel/stub/zones.json), country lookups (GET https://med-api.prinerel.com/v1/country)
// from the file's address table, and counter uploads (POST https://med-api.prinerel.com/v3/count/{v}),
// whose counts it keeps and prints. It listens with HTTPS on 127.0.0.1:443 with the JVM's key store
// (-Djavax.net.ssl.keyStore); the fixed hosts reach it through -Djdk.net.hosts.file.
package prinerel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrineRelAdServer implements HttpHandler {

    private static final Pattern ZONE = Pattern.compile("/v2/zone/([^/]+)/country/([^/]*)/version/([^/]+)");
    private static final Pattern COUNT = Pattern.compile("/v3/count/[^/]+");

    private final JSONObject data;
    private final JSONObject counts = new JSONObject();
    private HttpsServer server;

    private PrineRelAdServer(JSONObject data) throws Exception {
        this.data = data;
        counts.put("Zone", new JSONObject());
        counts.put("Placement", new JSONObject());
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/prinerel/stub/zones.json", 443);
        System.out.println("PrineRel ad server stand-in on https://127.0.0.1:443");
    }

    public static PrineRelAdServer start(String dataFile, int port) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        PrineRelAdServer stub = new PrineRelAdServer(new JSONObject(text));
        stub.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        stub.server.createContext("/", stub);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The counts received so far: {"Zone":{id:{..}},"Placement":{"id (network)":{..}}}. */
    public synchronized JSONObject counts() throws Exception {
        return new JSONObject(counts.toString());
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            System.out.println("PrineRel ad server: " + method + " " + ex.getRequestHeaders().getFirst("Host") + path);
            Matcher zone = ZONE.matcher(path);
            if (method.equals("GET") && zone.matches()) {
                JSONObject reply = zone(zone.group(1));
                ex.getResponseHeaders().set("Cache-Control", "public, max-age=" + data.optInt("MaxAgeSeconds"));
                send(ex, reply != null ? 200 : 404, reply != null ? reply : new JSONObject().put("Result", 0));
            } else if (method.equals("GET") && path.equals("/v1/country")) {
                send(ex, 200, withCountry(new JSONObject(), ex));
            } else if (method.equals("POST") && COUNT.matcher(path).matches()) {
                count(new JSONObject(read(ex.getRequestBody())));
                send(ex, 200, withCountry(new JSONObject().put("Result", 1), ex));
            } else {
                send(ex, 404, new JSONObject().put("Result", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private JSONObject zone(String id) throws Exception {
        JSONArray zones = data.getJSONArray("Zones");
        for (int i = 0; i < zones.length(); i++) {
            JSONObject z = zones.getJSONObject(i);
            if (!z.getJSONObject("Zone").getString("Id").equals(id))
                continue;
            JSONArray groups = new JSONArray();
            JSONArray source = z.getJSONArray("Data");
            for (int g = 0; g < source.length(); g++) {
                JSONArray placements = source.getJSONObject(g).getJSONArray("Placements");
                int total = 0;
                for (int p = 0; p < placements.length(); p++)
                    total += placements.getJSONObject(p).optInt("Weight");
                groups.put(new JSONObject().put("TotalWeight", total).put("Placements", placements));
            }
            return new JSONObject().put("Result", 1).put("Zone", z.getJSONObject("Zone")).put("Data", groups);
        }
        return null;
    }

    private JSONObject withCountry(JSONObject reply, HttpExchange ex) throws Exception {
        String address = ex.getRemoteAddress().getAddress().getHostAddress();
        String country = data.getJSONObject("Countries").optString(address, null);
        return country != null ? reply.put("Country", country) : reply;
    }

    private synchronized void count(JSONObject body) throws Exception {
        add(body.optJSONArray("Zone"), counts.getJSONObject("Zone"), "ZoneID", null);
        add(body.optJSONArray("Placement"), counts.getJSONObject("Placement"), "PlacementID", "MedNetwork");
        System.out.println("PrineRel ad server: received " + body);
        System.out.println("PrineRel ad server: counts " + counts.toString(2));
    }

    private static void add(JSONArray entries, JSONObject totals, String idKey, String networkKey) throws Exception {
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String id = entry.getString(idKey) + (networkKey != null ? " (" + entry.optString(networkKey) + ")" : "");
            JSONObject total = totals.optJSONObject(id);
            if (total == null)
                totals.put(id, total = new JSONObject());
            for (String field : new String[]{"Impression", "Click", "Request", "Filled"})
                if (entry.has(field))
                    total.put(field, total.optInt(field) + entry.getInt(field));
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws Exception {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
