// Stand-in for the Facebook Graph API (https://graph.facebook.com): HTTPS on this machine, answering
// "me" and "{id}" with the fields asked for, for the accounts (id, token, names, email, gender,
// cover) in data.json, and "{id}/picture" plus any *.png/*.jpg path with a placeholder image. A
// missing or unknown access_token gets a Graph-style {"error":{...}} with HTTP 400.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import server.Http.Blob;

/**
 * Settings (system properties): penguen.graph.host (default 127.0.0.2, where a hosts file given by
 * -Djdk.net.hosts.file maps graph.facebook.com), penguen.graph.port (main only, default 443),
 * penguen.tls.keystore (PKCS12 holding a key whose certificate names graph.facebook.com; default
 * the javax.net.ssl.keyStore setting, else target/stub-tls.p12, which the build makes) and penguen.tls.password (default "changeit"). Clients trust the certificate
 * through -Djavax.net.ssl.trustStore.
 */
public final class GraphServer implements HttpHandler {
    private static GraphServer running;
    static volatile boolean log;

    private final HttpsServer https;
    private final JSONArray accounts;

    private GraphServer(int port) throws Exception {
        accounts = Http.loadData().getJSONArray("facebook");
        char[] password = System.getProperty("penguen.tls.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore())) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(System.getProperty("penguen.graph.host", "127.0.0.2"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this);
        https.start();
    }

    static String keystore() {
        return System.getProperty("penguen.tls.keystore", System.getProperty("javax.net.ssl.keyStore", "target/stub-tls.p12"));
    }

    /** Starts a fresh Graph stand-in (port 0 picks a free one) and returns its port. */
    public static synchronized int start(int port) throws Exception {
        stop();
        running = new GraphServer(port);
        InetSocketAddress a = running.https.getAddress();
        System.out.println("Graph API stand-in at https://" + a.getHostString() + ":" + a.getPort() + "/");
        return a.getPort();
    }

    public static synchronized void stop() {
        if (running != null)
            running.https.stop(0);
        running = null;
    }

    public static void main(String[] args) throws Exception {
        log = true;
        start(Integer.getInteger("penguen.graph.port", 443));
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            if (log)
                System.out.println("[graph] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Paths: [/vX.Y]/me, [/vX.Y]/{id}, [/vX.Y]/{id}/picture, or an image file.
            String[] path = exchange.getRequestURI().getPath().replaceFirst("^/+(v\\d+\\.\\d+/)?", "").split("/");
            Map<String, String> query = Http.query(exchange.getRequestURI().getRawQuery(), "UTF-8");
            String last = path[path.length - 1];
            if (last.equals("picture") || last.matches(".*\\.(png|jpe?g|gif)")) {
                Blob image = Http.placeholder("graph/" + path[0], last, parse(query.get("width")), parse(query.get("height")));
                Http.send(exchange, 200, image.type, image.bytes);
                return;
            }
            JSONObject me = null;
            for (int i = 0; i < accounts.length(); i++)
                if (accounts.getJSONObject(i).getString("token").equals(query.get("access_token")))
                    me = accounts.getJSONObject(i);
            if (me == null) {
                Http.json(exchange, 400, graphError(query.containsKey("access_token") ? 190 : 2500, query.containsKey("access_token")
                        ? "Invalid OAuth access token." : "An active access token must be used to query information about the current user."));
                return;
            }
            JSONObject who = path[0].equals("me") ? me : null;
            for (int i = 0; who == null && i < accounts.length(); i++)
                if (accounts.getJSONObject(i).getString("id").equals(path[0]))
                    who = accounts.getJSONObject(i);
            if (who == null || path.length > 1) {
                Http.json(exchange, 400, graphError(100, "Unsupported get request. Object with ID '" + String.join("/", path) + "' does not exist."));
                return;
            }
            JSONObject result = new JSONObject().put("id", who.getString("id"));
            for (String field : query.getOrDefault("fields", "id,name").split(",")) {
                field = field.trim();
                if (field.equals("name"))
                    result.put("name", who.getString("first_name") + " " + who.getString("last_name"));
                else if (field.equals("cover") && who.has("cover"))
                    result.put("cover", new JSONObject().put("id", who.getString("id") + "1").put("offset_y", 0).put("source", who.getString("cover")));
                else if (!field.equals("cover") && !field.equals("token") && who.has(field))
                    result.put(field, who.get(field));
            }
            Http.json(exchange, 200, result);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static JSONObject graphError(int code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException")
                .put("code", code).put("fbtrace_id", Long.toHexString(System.nanoTime())));
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 200;
        }
    }
}
