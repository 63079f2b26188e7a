// Stand-in for the mall's web API, which can't be had here: a small local HTTP server (JDK com.sun.net.httpserver)
// that serves the endpoints the app calls (login, slider, shops, shop details and products, service objects,
// routes, news, and the signed-in user's messages, shops and problem reports) from stubs/api/mall-data.json.
// Tests and StartApp point MyGlobals.BASE_URL at baseUrl(). Everything answered comes from the data file and the
// request; login tokens, posted messages and problem reports live in memory for the life of one server.
package mallapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class MallApiServer {

    private static final int DEFAULT_PER_PAGE = 15;
    private static final List<String> LANGS = Arrays.asList("en", "ka");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int[] PALETTE = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject data;
    private final String defaultLang;
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>(); // token -> user
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextThreadId;

    /** An answer that ends the request early (bad method, unknown id, missing token...). */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(String.valueOf(body), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** One parsed request: method, path segments after "api", text language, base URL, query and body. */
    private static final class Req {
        String method, path, lang, base, contentType;
        List<String> seg;
        Map<String, String> query;
        byte[] body;
        HttpExchange ex;
    }

    private MallApiServer(int port) throws IOException, JSONException {
        try (InputStream in = MallApiServer.class.getResourceAsStream("/mall-data.json")) {
            if (in == null) throw new IllegalStateException("mall-data.json is not on the classpath");
            data = new JSONObject(new String(read(in), StandardCharsets.UTF_8));
        }
        defaultLang = data.optString("default_lang", "ka");
        for (JSONObject user : list(data, "users")) {
            for (JSONObject t : list(user, "threads")) nextThreadId = Math.max(nextThreadId, t.getInt("id"));
        }
        nextThreadId++;
        AtomicInteger n = new AtomicInteger();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mall-api-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static MallApiServer start() {
        return start(0);
    }

    public static MallApiServer start(int port) {
        try {
            return new MallApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("mall-data.json does not hold the expected data", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        MallApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Mall API stand-in at " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            String path = rawPath(ex);
            if (path.startsWith("/img/")) {
                status = image(ex, path.substring(5));
                return;
            }
            Object body;
            try {
                body = route(parse(ex, path));
                status = 200;
            } catch (ApiError e) {
                status = e.status;
                body = e.body;
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
            send(ex, status, "application/json; charset=utf-8", "no-cache",
                    body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            System.out.println("[mall-api] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    /** The request path as sent; java.net.URI would read "//api/..." as a host name "api". */
    private static String rawPath(HttpExchange ex) {
        String raw = ex.getRequestURI().toString();
        if (raw.matches("(?i)https?://.*")) return ex.getRequestURI().getRawPath();
        int q = raw.indexOf('?');
        return q < 0 ? raw : raw.substring(0, q);
    }

    private static void send(HttpExchange ex, int status, String type, String cache, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", cache);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, bytes.length == 0 || head ? -1 : bytes.length);
        if (bytes.length > 0 && !head) ex.getResponseBody().write(bytes);
    }

    private Req parse(HttpExchange ex, String path) throws IOException, JSONException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = path;
        r.body = read(ex.getRequestBody());
        r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String uri = ex.getRequestURI().toString();
        r.query = form(uri.indexOf('?') < 0 ? null : uri.substring(uri.indexOf('?') + 1));
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host == null || !host.matches("[A-Za-z0-9.:\\[\\]-]+") ? "127.0.0.1:" + port() : host) + "/";
        String[] p = path.split("/", -1);
        int from;
        if (p.length > 1 && p[1].equals("api")) {           // no language segment (login, messages/{id})
            from = 2;
            r.lang = defaultLang;
        } else if (p.length > 2 && p[2].equals("api") && (p[1].isEmpty() || LANGS.contains(p[1]))) {
            from = 3;                                         // /en/api/..., /ka/api/... or //api/...
            r.lang = p[1].isEmpty() ? defaultLang : p[1];
        } else {
            throw notFound();
        }
        r.seg = new ArrayList<>();
        for (int i = from; i < p.length; i++) {
            if (i == p.length - 1 && p[i].isEmpty()) break;    // tolerate a trailing slash
            r.seg.add(decode(p[i]));
        }
        if (r.seg.isEmpty()) throw notFound();
        return r;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            m.putIfAbsent(k, v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Body fields: a JSON object or an application/x-www-form-urlencoded form. */
    private static Map<String, String> fields(Req r) throws JSONException {
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (r.contentType.contains("json") || text.startsWith("{")) {
            Map<String, String> m = new LinkedHashMap<>();
            try {
                JSONObject o = new JSONObject(text.isEmpty() ? "{}" : text);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!o.isNull(k)) m.put(k, o.get(k).toString());
                }
            } catch (JSONException e) {
                throw new ApiError(400, new JSONObject().put("error", "body is not a JSON object"));
            }
            return m;
        }
        return form(text);
    }

    private static ApiError notFound() throws JSONException {
        return new ApiError(404, new JSONObject().put("error", "not found"));
    }

    private static void need(Req r, String method) throws JSONException {
        if (!r.method.equals(method)) throw new ApiError(405, new JSONObject().put("error", "method not allowed"));
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject find(List<JSONObject> items, String key, String value) throws JSONException {
        for (JSONObject o : items) if (o.optString(key).equals(value)) return o;
        throw notFound();
    }

    private static int number(String s) throws JSONException {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw notFound();
        }
    }

    /** A data value as sent: {"en","ka"} texts resolved to the request language, "{base}" to this server's URL. */
    private Object out(Object v, Req r) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            boolean texts = o.length() > 0;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) texts &= LANGS.contains(it.next());
            if (texts) return o.has(r.lang) ? o.get(r.lang) : o.get(o.keys().next());
            JSONObject c = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                c.put(k, out(o.get(k), r));
            }
            return c;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, c = new JSONArray();
            for (int i = 0; i < a.length(); i++) c.put(out(a.get(i), r));
            return c;
        }
        if (v instanceof String) return ((String) v).replace("{base}", r.base);
        return v;
    }

    /** The given fields of a data item; a field the data leaves out is sent as "". */
    private JSONObject pick(JSONObject src, Req r, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.has(k) ? out(src.get(k), r) : "");
        return o;
    }

    /**
     * One page (perPage, default 15; page, 1-based) of items under {@code key}, with an absolute next_page_url
     * (holding a "?") or JSON null on the last page. With {@code emptyAsArray} an empty list is answered as [].
     */
    private Object page(Req r, List<JSONObject> items, String key, boolean emptyAsArray, String... fields) throws JSONException {
        if (emptyAsArray && items.isEmpty()) return new JSONArray();
        int per = Math.min(100, Math.max(1, parseOr(r.query.get("perPage"), DEFAULT_PER_PAGE)));
        int page = Math.max(1, parseOr(r.query.get("page"), 1));
        JSONArray slice = new JSONArray();
        long from = (long) (page - 1) * per;
        for (long i = from; i < Math.min(items.size(), from + per); i++) slice.put(pick(items.get((int) i), r, fields));
        boolean more = from + per < items.size();
        return new JSONObject()
                .put(key, slice)
                .put("current_page", page)
                .put("per_page", per)
                .put("total", items.size())
                .put("next_page_url", more ? r.base + r.path.substring(1) + "?page=" + (page + 1)
                        + (per != DEFAULT_PER_PAGE ? "&perPage=" + per : "") : JSONObject.NULL);
    }

    private static int parseOr(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JSONArray all(List<JSONObject> items, Req r, String... fields) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) a.put(pick(o, r, fields));
        return a;
    }

    // ------------------------------------------------------------------ endpoints

    private Object route(Req r) throws JSONException {
        List<String> s = r.seg;
        int n = s.size();
        switch (s.get(0)) {
            case "login":
                if (n == 1) return login(r);
                break;
            case "slider":
                if (n == 1) {
                    need(r, "GET");
                    return new JSONObject().put("sliders", all(list(data, "sliders"), r, "file", "title"));
                }
                break;
            case "shops":
                need(r, "GET");
                if (n == 1) return new JSONObject().put("pages", all(list(data, "shop_categories"), r, "mob_image", "id", "title"));
                if (n == 2) return shopsOf(r, s.get(1));
                if (s.get(1).equals("show")) {
                    JSONObject shop = find(list(data, "shops"), "slug", s.get(2));
                    if (n == 3) return shopDetails(r, shop);
                    if (n == 4 && s.get(3).equals("categories")) {
                        return page(r, list(shop, "catalog_categories"), "catalog_categories", true, "id", "title", "slug");
                    }
                    if (n == 5 && s.get(3).equals("categories")) {
                        JSONObject category = find(list(shop, "catalog_categories"), "slug", s.get(4));
                        return page(r, list(category, "products"), "data", true, "image", "id", "title", "amount");
                    }
                }
                break;
            case "objects":
                need(r, "GET");
                if (n == 1) return new JSONObject().put("objects", all(list(data, "object_categories"), r, "mob_image", "id", "title"));
                if (n == 2 && s.get(1).equals("all")) {
                    return new JSONObject().put("object_items",
                            all(list(data, "objects"), r, "id", "object_id", "title", "latitude", "longitude"));
                }
                if (n == 2) {
                    String id = String.valueOf(number(s.get(1)));
                    find(list(data, "object_categories"), "id", id);
                    List<JSONObject> items = new ArrayList<>();
                    for (JSONObject o : list(data, "objects")) if (o.optString("object_id").equals(id)) items.add(o);
                    return page(r, items, "object_items", true,
                            "id", "object_id", "image", "title", "phone", "working_hours", "latitude", "longitude");
                }
                break;
            case "road-to-lilomall":
                if (n == 1) {
                    need(r, "GET");
                    return page(r, list(data, "roadmaps"), "roadmaps", false, "id", "number", "title", "latitude", "longitude");
                }
                break;
            case "articles":
                if (n == 1) {
                    need(r, "GET");
                    return page(r, list(data, "articles"), "data", false, "content", "image", "id", "title", "updated_at");
                }
                break;
            case "profile":
                if (n >= 2) return profile(r, user(r));
                break;
            default:
        }
        throw notFound();
    }

    private Object shopsOf(Req r, String categoryId) throws JSONException {
        String id = String.valueOf(number(categoryId));
        find(list(data, "shop_categories"), "id", id);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject shop : list(data, "shops")) if (shop.optString("category").equals(id)) items.add(shop);
        return page(r, items, "data", false,
                "sector", "id", "image", "title", "phone", "place", "row", "slug", "latitude", "longitude");
    }

    private Object shopDetails(Req r, JSONObject shop) throws JSONException {
        JSONObject files = new JSONObject().put("images", all(list(shop, "images"), r, "file", "title"));
        JSONObject catalog = pick(shop, r, "id", "title", "phone", "place", "row", "sector", "slug", "legal_form", "email",
                "legal_name", "square_metre", "ident_code", "image", "latitude", "longitude");
        return new JSONObject().put("files", files).put("catalog", catalog);
    }

    private Object login(Req r) throws JSONException {
        need(r, "POST");
        Map<String, String> f = fields(r);
        String pid = f.getOrDefault("pid", ""), password = f.getOrDefault("password", "");
        JSONObject errors = new JSONObject();
        if (pid.isEmpty()) errors.put("pid", new JSONArray().put("required"));
        if (password.isEmpty()) errors.put("password", new JSONArray().put("required"));
        if (errors.length() == 0) {
            for (JSONObject user : list(data, "users")) {
                if (user.optString("pid").equals(pid) && user.optString("password").equals(password)) {
                    if (user.optBoolean("blocked")) {
                        throw new ApiError(401, new JSONObject().put("error", "user is blocked"));
                    }
                    byte[] raw = new byte[24];
                    random.nextBytes(raw);
                    StringBuilder token = new StringBuilder();
                    for (byte b : raw) token.append(String.format("%02x", b));
                    sessions.put(token.toString(), user);
                    return new JSONObject().put("token", token.toString());
                }
            }
            errors.put("pid", new JSONArray().put("wrong personal number or password"));
        }
        throw new ApiError(422, new JSONObject().put("message", "The given data was invalid.").put("errors", errors));
    }

    /** The user of the request's "Authorization: Bearer <token>", or a 401 answer. */
    private JSONObject user(Req r) throws JSONException {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        String token = h == null ? "" : h.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        JSONObject user = sessions.get(token);
        if (user == null) throw new ApiError(401, new JSONObject().put("error", "unauthenticated"));
        return user;
    }

    private Object profile(Req r, JSONObject user) throws JSONException {
        List<String> s = r.seg;
        synchronized (user) {
            if (s.get(1).equals("messages") && s.size() == 2) {
                need(r, "GET");
                List<JSONObject> threads = list(user, "threads");
                threads.sort((a, b) -> b.optString("updated_at").compareTo(a.optString("updated_at")));
                return page(r, threads, "data", false, "id", "complete", "title", "updated_at", "seen_user");
            }
            if (s.get(1).equals("messages") && s.size() == 3) {
                return thread(r, find(list(user, "threads"), "id", String.valueOf(number(s.get(2)))));
            }
            if (s.get(1).equals("shops") && s.size() == 2) {
                need(r, "GET");
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject fee : list(user, "catalogs")) {
                    JSONObject row = new JSONObject(fee.toString());
                    JSONObject shop = find(list(data, "shops"), "id", fee.optString("shop_id"));
                    for (Iterator<String> it = shop.keys(); it.hasNext(); ) {
                        String k = it.next();
                        if (!row.has(k)) row.put(k, shop.get(k));
                    }
                    mine.add(row);
                }
                return page(r, mine, "user_catalogs", true, "sector", "id", "image", "title", "phone", "place", "row",
                        "latitude", "longitude", "slug", "trading_place_lease_usd", "trading_place_lease_gel",
                        "container_lease_usd", "container_lease_gel", "trading_place_fine_usd", "trading_place_fine_gel",
                        "container_fine_usd", "container_fine_gel", "electricity_gel", "gas_gel", "water_gel", "date", "total");
            }
            if (s.get(1).equals("issue") && s.size() == 2) {
                need(r, "POST");
                Map<String, String> f = fields(r);
                JSONObject errors = required(f, "title", "text");
                if (errors != null) return new JSONObject().put("errors", errors);
                // A reported problem opens a new thread with the mall, listed under profile/messages.
                String now = LocalDateTime.now().format(STAMP);
                JSONObject t = new JSONObject().put("id", nextThreadId++).put("title", f.get("title").trim())
                        .put("complete", "0").put("seen_user", "1").put("updated_at", now)
                        .put("items", new JSONArray().put(item("0", f.get("text"), now)));
                if (!user.has("threads")) user.put("threads", new JSONArray());
                user.getJSONArray("threads").put(t);
                return new JSONObject().put("issue", pick(t, r, "id", "title", "updated_at"));
            }
        }
        throw notFound();
    }

    private Object thread(Req r, JSONObject t) throws JSONException {
        if (r.method.equals("POST")) {
            Map<String, String> f = fields(r);
            JSONObject errors = required(f, "text");
            if (errors != null) return new JSONObject().put("errors", errors);
            String now = LocalDateTime.now().format(STAMP);
            JSONObject item = item("0", f.get("text"), now);
            t.getJSONArray("items").put(item);
            t.put("updated_at", now);
            return new JSONObject().put("message", "sent").put("item", withThreadId(item, t));
        }
        need(r, "GET");
        t.put("seen_user", "1");
        JSONArray items = new JSONArray();
        for (JSONObject item : list(t, "items")) items.put(withThreadId(item, t));
        return new JSONObject().put("id", t.getInt("id")).put("title", t.optString("title"))
                .put("complete", t.optString("complete")).put("items", items);
    }

    private static JSONObject item(String fromAdmin, String text, String when) throws JSONException {
        return new JSONObject().put("from_admin", fromAdmin).put("text", text).put("created_at", when);
    }

    private static JSONObject withThreadId(JSONObject item, JSONObject thread) throws JSONException {
        return new JSONObject().put("from_admin", item.optString("from_admin")).put("text", item.optString("text"))
                .put("created_at", item.optString("created_at")).put("message_id", String.valueOf(thread.getInt("id")));
    }

    /** {"field": ["required"]} for each blank field, or null when all are given. */
    private static JSONObject required(Map<String, String> f, String... names) throws JSONException {
        JSONObject errors = new JSONObject();
        for (String k : names) if (f.getOrDefault(k, "").trim().isEmpty()) errors.put(k, new JSONArray().put("required"));
        return errors.length() == 0 ? null : errors;
    }

    // ------------------------------------------------------------------ placeholder images

    /** GET /img/<name>.png: a small solid-colour PNG, the colour chosen by the name. */
    private int image(HttpExchange ex, String name) throws IOException {
        if (!name.matches("[A-Za-z0-9._-]+\\.png") || !ex.getRequestMethod().matches("(?i)GET|HEAD")) {
            send(ex, 404, "application/json; charset=utf-8", "no-cache",
                    "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return 404;
        }
        byte[] png = images.computeIfAbsent(name, k -> png(PALETTE[Math.floorMod(k.hashCode(), PALETTE.length)], 64, 64));
        send(ex, 200, "image/png", "public, max-age=86400", png);
        return 200;
    }

    private static byte[] png(int rgb, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] pixel = {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb};
            for (int y = 0; y < h; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < w; x++) raw.write(pixel);
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                raw.writeTo(d);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
