// Stand-in for the app's own API server (the Penguen backend, which can't be had): plain JDK HTTP
// on this machine, answering every path the app calls from the small data set in data.json, with
// accounts, pre-profiles, access codes (printed, as if mailed), likes, shares, devices, launch
// pings and profile photos kept in memory per server instance. App-level errors are HTTP 200 with
// {"error":{"code":..,"message":..}}, which is what the app reads.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import server.Http.Blob;
import server.Http.Fail;

/**
 * Settings (system properties): penguen.port (main only, default 8089), penguen.host (default
 * 127.0.0.1), penguen.data (data file), penguen.versionControl ("valid", "update" or "force";
 * also {@link #setVersionControl}).
 */
public final class ApiServer implements HttpHandler {
    private static final Locale TR = new Locale("tr", "TR");
    private static ApiServer running;
    private static volatile String versionControl = System.getProperty("penguen.versionControl", "valid");
    static volatile boolean log;

    private final HttpServer http;
    private final String base;
    private final JSONObject data;
    private final int pageSize;
    private final long now = System.currentTimeMillis() / 1000;
    private final Map<Integer, JSONObject> authors = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> sections = new LinkedHashMap<>();
    private final Map<String, JSONObject> items = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, JSONObject> preProfiles = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();
    private final Map<String, Long> launches = new HashMap<>();
    private final Random random = new Random();

    static final class Account {
        String guid = UUID.randomUUID().toString(), email = "", name = "", surname = "", gender = "";
        String password, facebookId, googleId, googleToken, loginType, pictureUrl = "", pictureType = "";
        int pictureVersion;
        byte[] photo;
        final LinkedHashSet<String> likes = new LinkedHashSet<>();
    }

    static final class Code {
        final String guid = UUID.randomUUID().toString(), code, email, type;
        boolean approved;

        Code(String code, String email, String type) {
            this.code = code;
            this.email = email;
            this.type = type;
        }
    }

    private ApiServer(String host, int port) throws Exception {
        data = Http.loadData();
        pageSize = data.getJSONObject("config").getInt("pageItemSize");
        for (JSONObject a : list(data.getJSONArray("authors")))
            authors.put(a.getInt("id"), a);
        for (JSONObject s : list(data.getJSONArray("sections")))
            sections.put(s.getInt("id"), s);
        for (JSONObject i : list(data.getJSONArray("items")))
            items.put(i.getString("guid"), i.put("date", now - i.getLong("age") * 3600));
        for (JSONObject a : list(data.optJSONArray("accounts"))) {
            Account acc = new Account();
            acc.email = a.getString("email");
            acc.name = a.optString("name");
            acc.surname = a.optString("surname");
            acc.password = a.getString("password");
            acc.loginType = "email";
            for (JSONObject g : list(a.optJSONArray("likes"), "guid"))
                acc.likes.add(g.getString("guid"));
            accounts.add(acc);
        }
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this);
        base = "http://" + host + ":" + http.getAddress().getPort();
        http.start();
    }

    /** Starts a fresh server (port 0 picks a free one) and returns its port. */
    public static synchronized int start(int port) throws Exception {
        stop();
        running = new ApiServer(System.getProperty("penguen.host", "127.0.0.1"), port);
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null)
            running.http.stop(0);
        running = null;
    }

    /** The running server's base URL, e.g. "http://127.0.0.1:8089/". */
    public static synchronized String baseUrl() {
        return running == null ? null : running.base + "/";
    }

    public static void setVersionControl(String value) {
        versionControl = value;
    }

    /** The last access code "mailed" to an address, as the user would read it. */
    public static String lastCode(String email) {
        ApiServer r;
        synchronized (ApiServer.class) {
            r = running;
        }
        if (r == null)
            return null;
        synchronized (r) {
            return r.lastCodes.get(email.trim().toLowerCase(Locale.ROOT));
        }
    }

    public static void main(String[] args) throws Exception {
        log = true;
        start(Integer.getInteger("penguen.port", 8089));
        System.out.println("API server stand-in at " + baseUrl());
        if (new File(GraphServer.keystore()).isFile()) {
            GraphServer.log = true;
            GraphServer.start(Integer.getInteger("penguen.graph.port", 443));
        } else
            System.out.println("No keystore " + GraphServer.keystore() + ": Graph API stand-in not started");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) {
        try {
            String raw = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            if (log)
                System.out.println("[api] " + method + " " + exchange.getRequestURI());
            // The app encodes a tag path in windows-1254; search queries come in UTF-8.
            String[] path = decode(raw);
            Map<String, String> query = Http.query(exchange.getRequestURI().getRawQuery(), "UTF-8");
            Object result;
            try {
                result = route(method, path, query, method.equals("POST") ? Http.body(exchange) : null);
            } catch (JSONException e) {
                result = Http.error(400, "bad request: " + e.getMessage());
            } catch (Fail f) {
                result = Http.error(f.code, f.getMessage());
            }
            if (result instanceof Blob)
                Http.send(exchange, 200, ((Blob) result).type, ((Blob) result).bytes);
            else if (result != null)
                Http.json(exchange, 200, (JSONObject) result);
            else
                Http.json(exchange, 404, Http.error(404, "no such path: " + raw));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Http.json(exchange, 500, Http.error(500, String.valueOf(e)));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private static String[] decode(String raw) throws Exception {
        String[] path = raw.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < path.length; i++)
            path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), i == 1 && path[0].equals("tags") ? "windows-1254" : "UTF-8");
        return path;
    }

    private Object route(String method, String[] path, Map<String, String> query, JSONObject body) throws Exception {
        int n = path.length;
        String resource = path[0], p1 = n > 1 ? path[1] : "", p2 = n > 2 ? path[2] : "";
        if (resource.equals("images") && n > 1)
            return image(path);
        if (resource.equals("profiles"))
            return profiles(method, path, query, body);
        if (n == 1 && resource.equals("config"))
            return config();
        if (n == 1 && resource.equals("explore"))
            return explore();
        if (n == 1 && resource.equals("search"))
            return search(query);
        if (n == 1 && resource.equals("device"))
            return device(null, post(body));
        if (n == 2 && resource.equals("main") && p1.equals("feed"))
            return feed(new ArrayList<>(items.values()), query);
        if (n == 2 && resource.equals("main") && p1.equals("launchapp"))
            return launch(post(body));
        if (n == 2 && resource.equals("announcements") && p1.equals("list"))
            return announcements();
        if (n == 2 && resource.equals("tags"))
            return feed(filter("tag", p1), query);
        if (n == 3 && resource.equals("editorials") && p2.equals("feed"))
            return feed(editorial(p1), query);
        if (n == 3 && resource.equals("sections") && p2.equals("feed"))
            return feed(filter("section", id(sections, p1).getString("id")), query);
        if (n == 3 && resource.equals("authors") && p2.equals("feed"))
            return feed(filter("author", id(authors, p1).getString("id")), query);
        if (n == 2 && resource.equals("authors"))
            return new JSONObject().put("author", authorDetail(id(authors, p1)));
        if (n == 3 && resource.equals("contents")) {
            JSONObject item = item(p1);
            if (p2.equals("detail"))
                return new JSONObject().put("item", out(item)).put("related", new JSONObject().put("items", related(item)));
            if (p2.equals("share")) {
                shares.merge(p1, 1, Integer::sum);
                return new JSONObject().put("operation", "shared").put("contentGuid", p1);
            }
            if (p2.equals("like") || p2.equals("dislike")) {
                Account acc = auth(post(body));
                if (p2.equals("like"))
                    acc.likes.add(p1);
                else
                    acc.likes.remove(p1);
                return new JSONObject().put("operation", p2.equals("like") ? "inserted" : "deleted").put("contentGuid", p1);
            }
        }
        return null;
    }

    // ---- contents

    private JSONObject config() throws Exception {
        JSONObject c = new JSONObject(data.getJSONObject("config").toString());
        return c.put("imageDomain", base + "/images/").put("versionControl", versionControl);
    }

    private JSONObject feed(List<JSONObject> list, Map<String, String> query) throws Exception {
        sort(list, query.get("sortBy"));
        if (query.containsKey("page")) {
            int page = number(query.get("page"));
            list = list.subList(Math.min(list.size(), page * pageSize), Math.min(list.size(), (page + 1) * pageSize));
        }
        return new JSONObject().put("items", out(list));
    }

    /** "LikeCount" puts the most liked first; anything else (PublishDate) the newest first. */
    private void sort(List<JSONObject> list, String sortBy) {
        Comparator<JSONObject> byDate = Comparator.comparingLong(i -> -i.optLong("date"));
        list.sort("LikeCount".equals(sortBy) ? Comparator.<JSONObject>comparingInt(i -> -likes(i)).thenComparing(byDate) : byDate);
    }

    private List<JSONObject> filter(String field, String value) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject i : items.values()) {
            if (field.equals("tag") ? tags(i).contains(low(value)) : value.equals(i.optString(field)))
                r.add(i);
        }
        return r;
    }

    private List<JSONObject> editorial(String guid) throws Exception {
        for (JSONObject e : list(data.getJSONArray("editorials")))
            if (e.getString("guid").equals(guid)) {
                List<JSONObject> r = new ArrayList<>();
                for (JSONObject g : list(e.getJSONArray("items"), "guid"))
                    r.add(item(g.getString("guid")));
                return r;
            }
        throw new Fail(404, "no such editorial");
    }

    private JSONObject explore() throws Exception {
        List<JSONObject> all = plain(new ArrayList<>(items.values())), week = new ArrayList<>();
        for (JSONObject i : all)
            if (i.getLong("date") > now - 7 * 24 * 3600)
                week.add(i);
        sort(all, "LikeCount");
        sort(week, "LikeCount");
        JSONArray auth = new JSONArray(), eds = new JSONArray(), secs = new JSONArray();
        for (JSONObject a : authors.values())
            auth.put(author(a));
        for (JSONObject e : list(data.getJSONArray("editorials")))
            eds.put(new JSONObject().put("id", e.getInt("id")).put("guid", e.getString("guid")).put("name", e.getString("name"))
                    .put("image", "editorials/" + e.getString("guid") + "_400x200.png").put("itemList", out(editorial(e.getString("guid")))));
        for (JSONObject sec : sections.values())
            sectionWithItems(secs, sec, filter("section", sec.getString("id")));
        return new JSONObject().put("topContents7days", out(top(week))).put("authors", auth).put("editorials", eds)
                .put("topContents", out(top(all))).put("sections", secs);
    }

    /** Adds a section with its newest items; a section without items is left out (the app needs a non-empty itemList). */
    private void sectionWithItems(JSONArray into, JSONObject sec, List<JSONObject> list) throws Exception {
        if (list.isEmpty())
            return;
        sort(list, "PublishDate");
        into.put(section(sec).put("itemList", out(top(list))));
    }

    private JSONObject authorDetail(JSONObject a) throws Exception {
        List<JSONObject> mine = filter("author", a.getString("id"));
        List<JSONObject> byLikes = new ArrayList<>(mine);
        sort(byLikes, "LikeCount");
        sort(mine, "PublishDate");
        JSONArray secs = new JSONArray();
        for (JSONObject sec : sections.values()) {
            List<JSONObject> in = new ArrayList<>();
            for (JSONObject i : mine)
                if (sec.getString("id").equals(i.optString("section")))
                    in.add(i);
            sectionWithItems(secs, sec, in);
        }
        return author(a).put("topContents", out(top(byLikes))).put("contents", out(top(mine))).put("sections", secs);
    }

    private JSONArray related(JSONObject item) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject i : plain(new ArrayList<>(items.values()))) {
            List<String> shared = tags(i);
            shared.retainAll(tags(item));
            if (i != item && (!shared.isEmpty() || i.getInt("author") == item.getInt("author")))
                r.add(i);
        }
        sort(r, "LikeCount");
        return out(top(r));
    }

    /** No text: popular tags, items and authors. Text: items, tags and authors containing it, paged. */
    private JSONObject search(Map<String, String> query) throws Exception {
        String text = low(query.getOrDefault("q", "").trim());
        Map<String, Integer> tagCount = new LinkedHashMap<>();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject i : plain(new ArrayList<>(items.values()))) {
            for (String t : tags(i))
                if (t.contains(text))
                    tagCount.merge(t, 1, Integer::sum);
            JSONObject sec = sections.get(i.optInt("section"));
            String all = i.getString("title") + " " + i.optString("text").replaceAll("<[^>]*>", " ") + " " + tags(i)
                    + " " + authors.get(i.getInt("author")).getString("name") + " " + (sec == null ? "" : sec.getString("name"));
            if (low(all).contains(text))
                found.add(i);
        }
        List<String> tags = new ArrayList<>(tagCount.keySet());
        tags.sort(Comparator.comparingInt(t -> -tagCount.get(t)));
        JSONArray tagArr = new JSONArray(), auth = new JSONArray();
        for (String t : tags)
            tagArr.put("#" + t);
        List<JSONObject> as = new ArrayList<>(authors.values());
        as.sort(Comparator.comparingInt(a -> -a.optInt("followerCount")));
        for (JSONObject a : as)
            if (low(a.getString("name")).contains(text))
                auth.put(author(a));
        Map<String, String> paging = new HashMap<>(query);
        paging.put("sortBy", text.isEmpty() ? "LikeCount" : "PublishDate");
        if (text.isEmpty())
            paging.put("page", "0");
        return feed(found, paging).put("tags", tagArr).put("authors", auth);
    }

    private JSONObject announcements() throws Exception {
        List<JSONObject> list = list(data.getJSONArray("announcements"));
        list.sort(Comparator.comparingInt(a -> -a.optInt("id")));
        JSONArray r = new JSONArray();
        for (JSONObject a : list)
            r.put(new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title")).put("text", a.getString("text"))
                    .put("date", now - a.getLong("age") * 3600).put("image", "announcements/" + a.getInt("id") + "_120x120.png"));
        return new JSONObject().put("announcements", r);
    }

    /** Item images: names carry the size; all renditions of one image share a colour. */
    private Blob image(String[] path) throws Exception {
        String name = path[path.length - 1], dir = String.join("/", Arrays.copyOfRange(path, 1, path.length - 1));
        return Http.placeholder(dir + "/" + name.split("[_.]")[0], name, 200, 200);
    }

    // ---- JSON shapes the app parses

    private JSONArray out(List<JSONObject> list) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject i : list)
            r.put(out(i));
        return r;
    }

    /** A FeedItem: head with author (always) and section, tags without '#', images with x2/x3 (+gif), date in seconds. */
    private JSONObject out(JSONObject d) throws Exception {
        String g = d.getString("guid"), kind = d.optString("kind", "single");
        JSONObject head = new JSONObject().put("title", d.getString("title")).put("type", d.optString("head", "author"))
                .put("author", author(authors.get(d.getInt("author"))));
        if (d.has("section"))
            head.put("section", section(sections.get(d.getInt("section"))));
        JSONObject o = new JSONObject().put("guid", g).put("type", d.optString("type", "caricature")).put("caricatureType", kind)
                .put("path", "contents/" + g + "/").put("text", d.optString("text")).put("textPreview", d.optString("preview"))
                .put("date", d.getLong("date")).put("likeCount", likes(d)).put("shareCount", d.optInt("shares") + shares.getOrDefault(g, 0))
                .put("head", head).put("tags", d.has("tags") ? d.getJSONArray("tags") : new JSONArray());
        JSONArray imgs = d.optJSONArray("images");
        if (imgs != null) {
            JSONArray r = new JSONArray();
            for (int k = 0; k < imgs.length(); k++) {
                int w = imgs.getJSONArray(k).getInt(0), h = imgs.getJSONArray(k).getInt(1);
                JSONObject c = new JSONObject().put("x2", renditions(k + "_x2", w, h)).put("x3", renditions(k + "_x3", w * 3 / 2, h * 3 / 2));
                if (kind.equals("gif"))
                    c.put("gif", new JSONObject().put("feed", img(k + "_gif", w, h, ".gif")));
                r.put(c);
            }
            o.put("images", r);
        }
        if (d.has("advertorial"))
            o.put("advertorial", d.getJSONObject("advertorial"));
        return o;
    }

    private static JSONObject renditions(String prefix, int w, int h) throws Exception {
        return new JSONObject().put("feed", img(prefix + "_feed", w, h, ".png")).put("thumbnail", img(prefix + "_thumbnail", w / 2, h / 2, ".png"))
                .put("detail", img(prefix + "_detail", w * 2, h * 2, ".png"));
    }

    private static JSONObject img(String prefix, int w, int h, String ext) throws Exception {
        return new JSONObject().put("name", prefix + "_" + w + "x" + h + ext).put("width", w).put("height", h);
    }

    private static JSONObject author(JSONObject a) throws Exception {
        int id = a.getInt("id");
        return new JSONObject().put("id", id).put("name", a.getString("name")).put("bio", a.optString("bio"))
                .put("followerCount", a.optInt("followerCount")).put("image", "authors/" + id + "_200x200.png")
                .put("coverPhoto", "authors/" + id + "_cover_1080x360.png");
    }

    private static JSONObject section(JSONObject s) throws Exception {
        return new JSONObject().put("id", s.getInt("id")).put("name", s.getString("name")).put("image", "sections/" + s.getInt("id") + "_200x200.png");
    }

    private JSONObject profile(Account a) throws Exception {
        return new JSONObject().put("profileGuid", a.guid).put("name", a.name).put("surname", a.surname).put("email", a.email)
                .put("facebookId", a.facebookId == null ? "" : a.facebookId).put("gender", a.gender).put("profilePictureUrl", a.pictureUrl)
                .put("profilePictureVersion", a.pictureVersion).put("profilePictureType", a.pictureType);
    }

    // ---- accounts

    private Object profiles(String method, String[] path, Map<String, String> query, JSONObject body) throws Exception {
        int n = path.length;
        String p1 = n > 1 ? path[1] : "", p2 = n > 2 ? path[2] : "";
        if (n == 2 && method.equals("POST")) {
            switch (p1) {
                case "check_email": return checkEmail(body);
                case "login": return login(body);
                case "pre_profile": return preProfile(body);
                case "send_access_code": return sendCode(body);
                case "verify_access_code": return verifyCode(body);
                case "change_password": return changePassword(body);
                case "register": return register(body);
                default: return null;
            }
        }
        Account acc = find("guid", p1);
        if (acc == null)
            throw new Fail(404, "no such profile");
        if (n == 2)
            return new JSONObject().put("data", profile(acc));
        if (n == 3 && p2.equals("feed")) {
            List<String> liked = new ArrayList<>(acc.likes);
            Collections.reverse(liked);
            List<JSONObject> list = new ArrayList<>();
            for (String g : liked)
                if (items.containsKey(g))
                    list.add(items.get(g));
            int page = number(query.getOrDefault("page", "0"));
            return new JSONObject().put("items", out(list.subList(Math.min(list.size(), page * pageSize), Math.min(list.size(), (page + 1) * pageSize))));
        }
        if (n == 3 && p2.equals("device"))
            return device(acc, post(body));
        if (n == 3 && p2.equals("photo"))
            return photo(acc, post(body));
        if (p2.equals("picture") && n <= 4)
            return acc.photo == null ? null : new Blob("image/jpeg", acc.photo);
        return null;
    }

    /** "newUser", "alreadyPreProfiled" or "alredyRegistered" (the app's spelling) with lastLoginType. */
    private JSONObject checkEmail(JSONObject body) throws Exception {
        String email = email(body.optString("email"));
        Account acc = find("email", email);
        if (acc != null)
            return new JSONObject().put("state", "alredyRegistered").put("lastLoginType", acc.loginType);
        return new JSONObject().put("state", preProfiles.containsKey(email) ? "alreadyPreProfiled" : "newUser");
    }

    /** Email login with the md5 hex password: error 200 = no such user, 206 = wrong password. */
    private JSONObject login(JSONObject body) throws Exception {
        Account acc = find("email", email(body.optString("credential1")));
        if (acc == null)
            throw new Fail(200, "user not found");
        if (acc.password == null || !acc.password.equalsIgnoreCase(body.optString("credential2")))
            throw new Fail(206, "wrong password");
        acc.loginType = "email";
        return new JSONObject().put("operation", "loggedin").put("profileGuid", acc.guid);
    }

    private JSONObject preProfile(JSONObject body) throws Exception {
        String email = email(body.optString("email"));
        if (find("email", email) != null)
            throw new Fail(403, "already registered");
        if (!body.optString("password").matches("[0-9a-fA-F]{32}"))
            throw new Fail(400, "password must be md5 hex");
        preProfiles.put(email, body);
        return new JSONObject().put("operation", "inserted").put("accessCodeGuid", mail(email, "pre_profile"));
    }

    private JSONObject sendCode(JSONObject body) throws Exception {
        String email = email(body.optString("email")), type = body.optString("accessType");
        boolean registered = find("email", email) != null;
        if (type.equals("pre_profile") && registered)
            throw new Fail(403, "already registered");
        if (type.equals("pre_profile") ? !preProfiles.containsKey(email) : type.equals("profile") && !registered)
            throw new Fail(404, "no such user");
        if (!type.equals("pre_profile") && !type.equals("profile"))
            throw new Fail(400, "accessType must be profile or pre_profile");
        return new JSONObject().put("operation", "sent").put("accessCodeGuid", mail(email, type));
    }

    /** Issues a code and "mails" it: printed, with the verify link the mail would carry. */
    private String mail(String email, String type) {
        Code c = new Code(String.format("%06d", random.nextInt(1000000)), email, type);
        codes.put(c.guid, c);
        lastCodes.put(email, c.code);
        System.out.println("[mail] to " + email + ": access code " + c.code + "  (link: http://app.example/verify?guid="
                + c.guid + "&code=" + c.code + "&type=" + type + ")");
        return c.guid;
    }

    /** 404 unknown code guid, 406 wrong code, 403 the address has an account already (pre-profile codes). */
    private JSONObject verifyCode(JSONObject body) throws Exception {
        Code c = codes.get(body.optString("accessCodeGuid"));
        if (c == null)
            throw new Fail(404, "no such access code");
        if (!c.code.equals(body.optString("accessCode").trim()))
            throw new Fail(406, "wrong access code");
        if (c.type.equals("pre_profile")) {
            JSONObject pre = preProfiles.get(c.email);
            if (find("email", c.email) != null || pre == null)
                throw new Fail(403, "already registered");
            Account acc = new Account();
            acc.email = c.email;
            acc.name = pre.optString("name");
            acc.password = pre.getString("password").toLowerCase(Locale.ROOT);
            acc.loginType = "email";
            accounts.add(acc);
            preProfiles.remove(c.email);
        }
        c.approved = true;
        return new JSONObject().put("operation", "approved");
    }

    private JSONObject changePassword(JSONObject body) throws Exception {
        Code c = codes.get(body.optString("accessCodeGuid"));
        if (c == null)
            throw new Fail(404, "no such access code");
        if (!c.approved || !c.type.equals("profile"))
            throw new Fail(406, "access code not approved");
        if (!body.optString("password").matches("[0-9a-fA-F]{32}"))
            throw new Fail(400, "password must be md5 hex");
        find("email", c.email).password = body.getString("password").toLowerCase(Locale.ROOT);
        codes.remove(c.guid);
        return new JSONObject().put("operation", "updated");
    }

    /** Facebook (token checked against the Graph accounts in the data file) or Google sign-in. */
    private JSONObject register(JSONObject body) throws Exception {
        String type = body.optString("loginType"), id = body.optString("credential1"), token = body.optString("credential2");
        if (type.equals("facebook") ? !token.equals(graphToken(id)) : !type.equals("google") || id.isEmpty() || token.isEmpty())
            throw new Fail(204, "credentials are not valid");
        Account acc = find(type, id);
        if (acc == null && !body.optString("email").isEmpty())
            acc = find("email", email(body.optString("email")));
        boolean created = acc == null;
        if (created) {
            acc = new Account();
            accounts.add(acc);
        }
        if (type.equals("facebook"))
            acc.facebookId = id;
        else {
            acc.googleId = id;
            acc.googleToken = token;
        }
        acc.loginType = type;
        acc.name = body.optString("name", acc.name);
        acc.surname = body.optString("surname", acc.surname);
        acc.email = body.optString("email").isEmpty() ? acc.email : email(body.optString("email"));
        acc.gender = body.optString("gender", acc.gender);
        if (!acc.pictureType.equals("personal")) {
            acc.pictureType = type;
            acc.pictureUrl = type.equals("facebook") ? "https://graph.facebook.com/" + id + "/picture" : body.optString("profilePictureUrl");
        }
        return new JSONObject().put("operation", created ? "inserted" : "updated").put("profileGuid", acc.guid);
    }

    private JSONObject device(Account acc, JSONObject body) throws Exception {
        if (acc != null && auth(body) != acc)
            throw new Fail(204, "credentials are not valid");
        String id = body.optString("deviceId");
        if (id.isEmpty())
            throw new Fail(400, "deviceId missing");
        boolean known = devices.containsKey(id);
        devices.put(id, acc == null ? "" : acc.guid);
        return new JSONObject().put("operation", known ? "updated" : "registered");
    }

    private JSONObject launch(JSONObject body) throws Exception {
        String key = body.has("profileGuid") ? body.getString("profileGuid") : body.has("deviceId") ? "device:" + body.getString("deviceId") : null;
        if (key == null || body.has("profileGuid") && find("guid", key) == null)
            throw new Fail(404, "unknown profile or device");
        launches.put(key, now);
        return new JSONObject().put("operation", "updated");
    }

    /** Stores a JPEG for the profile; its URL is served at {base}/profiles/{guid}/picture[/2.png]. */
    private JSONObject photo(Account acc, JSONObject body) throws Exception {
        if (auth(body) != acc)
            throw new Fail(204, "credentials are not valid");
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(body.optString("photo"));
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "photo is not base64");
        }
        if (jpeg.length < 3 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8)
            throw new Fail(400, "photo is not a JPEG");
        acc.photo = jpeg;
        acc.pictureType = "personal";
        acc.pictureUrl = base + "/profiles/" + acc.guid + "/picture";
        acc.pictureVersion++;
        return new JSONObject().put("operation", "updated");
    }

    /** The account the credentials (credential1/2, loginType, optional profileGuid) prove; else error 204. */
    private Account auth(JSONObject body) throws Exception {
        String type = body.optString("loginType"), id = body.optString("credential1"), token = body.optString("credential2");
        Account acc = type.matches("email|facebook|google") ? find(type, type.equals("email") ? id.trim().toLowerCase(Locale.ROOT) : id) : null;
        boolean ok = acc != null && (type.equals("email") ? token.equalsIgnoreCase(acc.password)
                : type.equals("facebook") ? token.equals(graphToken(id)) : token.equals(acc.googleToken));
        if (!ok || !body.optString("profileGuid", acc.guid).equals(acc.guid))
            throw new Fail(204, "credentials are not valid");
        return acc;
    }

    private String graphToken(String facebookId) throws Exception {
        for (JSONObject f : list(data.optJSONArray("facebook")))
            if (f.getString("id").equals(facebookId))
                return f.getString("token");
        return null;
    }

    private Account find(String by, String value) {
        for (Account a : accounts) {
            String v = by.equals("guid") ? a.guid : by.equals("email") ? a.email : by.equals("facebook") ? a.facebookId
                    : by.equals("google") ? a.googleId : null;
            if (v != null && v.equals(value))
                return a;
        }
        return null;
    }

    // ---- small helpers

    private static JSONObject post(JSONObject body) {
        if (body == null)
            throw new Fail(405, "POST with a JSON body expected");
        return body;
    }

    private static String email(String e) {
        e = e.trim().toLowerCase(Locale.ROOT);
        if (!e.matches("[^@\\s]+@[^@\\s]+"))
            throw new Fail(400, "not an email address");
        return e;
    }

    private static int number(String s) {
        try {
            int n = Integer.parseInt(s);
            if (n >= 0)
                return n;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(400, "bad page number: " + s);
    }

    private static JSONObject id(Map<Integer, JSONObject> map, String id) {
        JSONObject o = null;
        try {
            o = map.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (o == null)
            throw new Fail(404, "not found: " + id);
        return o;
    }

    private JSONObject item(String guid) {
        JSONObject i = items.get(guid);
        if (i == null)
            throw new Fail(404, "no such content: " + guid);
        return i;
    }

    private int likes(JSONObject i) {
        int n = i.optInt("likes");
        for (Account a : accounts)
            if (a.likes.contains(i.optString("guid")))
                n++;
        return n;
    }

    private static List<String> tags(JSONObject i) throws Exception {
        List<String> r = new ArrayList<>();
        for (JSONObject t : list(i.optJSONArray("tags"), "t"))
            r.add(low(t.getString("t")));
        return r;
    }

    private static String low(String s) {
        return s.toLowerCase(TR);
    }

    /** Without advertorials (kept out of tops, related and search). */
    private static List<JSONObject> plain(List<JSONObject> list) {
        list.removeIf(i -> i.has("advertorial"));
        return list;
    }

    private List<JSONObject> top(List<JSONObject> list) {
        return list.subList(0, Math.min(list.size(), pageSize));
    }

    /** The objects of an array; with a key, plain values are wrapped as {key: value}. */
    private static List<JSONObject> list(JSONArray a, String... key) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            r.add(key.length > 0 ? new JSONObject().put(key[0], a.get(i)) : a.getJSONObject(i));
        return r;
    }
}
