// Helpers shared by the stand-ins for the app's API server and for the Facebook Graph API:
// reading requests, writing JSON and bytes, the data file, and plain placeholder images.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Http {
    private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})");
    private static final Color[] COLORS = {new Color(0xE5, 0x39, 0x35), new Color(0x1E, 0x88, 0xE5),
            new Color(0x43, 0xA0, 0x47), new Color(0xFB, 0x8C, 0x00), new Color(0x8E, 0x24, 0xAA),
            new Color(0x00, 0x89, 0x7B)};
    private static final Map<String, Blob> IMAGES = new HashMap<>();

    private Http() {
    }

    /** A body that is not JSON: bytes with their content type. */
    static final class Blob {
        final String type;
        final byte[] bytes;

        Blob(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An app-level failure, answered as HTTP 200 {"error":{"code","message"}}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The data file: setting penguen.data, else stubs/server/data.json, else the class path. */
    static JSONObject loadData() throws Exception {
        File f = new File(System.getProperty("penguen.data", "stubs/server/data.json"));
        if (f.isFile())
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        try (InputStream in = Http.class.getResourceAsStream("data.json")) {
            if (in == null)
                throw new IllegalStateException("data file not found: " + f.getAbsolutePath());
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Query parameters, decoded with the given charset. */
    static Map<String, String> query(String raw, String charset) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String part : raw.split("&")) {
                int i = part.indexOf('=');
                if (part.isEmpty())
                    continue;
                q.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), charset),
                        i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), charset));
            }
        return q;
    }

    static JSONObject body(HttpExchange exchange) throws Exception {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    static void json(HttpExchange exchange, int status, JSONObject o) throws Exception {
        send(exchange, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head)
                out.write(bytes);
        }
    }

    /**
     * A solid-colour image for a placeholder name such as "0_x2_feed_600x450.png": the size comes
     * from "WxH" in the name (else 200x200, at most 2000 each way), the format from the extension
     * (png, gif, jpg), and the colour from the key, so all renditions of one image match.
     */
    static synchronized Blob placeholder(String key, String name, int w, int h) throws Exception {
        Matcher m = SIZE.matcher(name);
        if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        w = Math.max(1, Math.min(w, 2000));
        h = Math.max(1, Math.min(h, 2000));
        String ext = name.toLowerCase().endsWith(".gif") ? "gif" : name.toLowerCase().matches(".*\\.jpe?g$") ? "jpeg" : "png";
        String id = key + "|" + w + "x" + h + "." + ext;
        Blob b = IMAGES.get(id);
        if (b == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = COLORS[Math.floorMod(key.hashCode(), COLORS.length)].getRGB();
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, ext, out);
            b = new Blob("image/" + ext, out.toByteArray());
            if (IMAGES.size() > 200)
                IMAGES.clear();
            IMAGES.put(id, b);
        }
        return b;
    }
}
