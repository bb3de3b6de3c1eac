/*
 * Stand-in for the app's backend hosts, which can't be had here. One local HTTP server
 * (com.sun.net.httpserver + Gson) answers every URL root the app calls, from what it keeps
 * in memory and from the data files in stubs/server/data (see Data):
 *   http://127.0.0.1:PORT/api/v1/...                          DrWalletApi.DrWalletService (www host)
 *   http://127.0.0.1:PORT/navi/wp-content/themes/newsJson.php DrWalletApi.ZineService (articles)
 *   http://127.0.0.1:PORT/maintenance/index.json              DrWalletApi.maintenanceCache
 *   http://127.0.0.1:PORT/s3/...  (and any other multipart POST) ApiClient.ApiService.fetchPath (S3)
 *   http://127.0.0.1:PORT/search/local/V1/localSearch         YahooLocalSearchApi
 * /api/v1 paths check the DW-AUTH-TOKEN header (401 on a missing or unknown token) except the
 * sign-in paths. Dates are written as the app's Gson reads them: "yyyy-MM-dd'T'HH:mm:ssz" (GMT).
 * Start: StubServer.start(0) returns the port; stop(); or `main PORT` from the project root.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static HttpServer server;

    /** What a route answers: a JsonElement, a byte[] (raw body) or null (an empty object). */
    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** Ends a call with an HTTP error and a SimpleResponse-shaped body. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    /** One request: its path groups, query, body and (for /api/v1) the signed-in user. */
    public static class Call {
        public final HttpExchange ex;
        public Matcher m;
        public final Map<String, String> query = new HashMap<>();
        public byte[] raw;
        public State.User user;
        public int status = 200;

        Call(HttpExchange ex) {
            this.ex = ex;
        }

        public int arg(int i) {
            return Integer.parseInt(m.group(i));
        }

        public String q(String name) {
            return query.get(name);
        }

        public JsonObject body() {
            String s = raw == null ? "" : new String(raw, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** http://host:port of this request, for the URLs the server hands out. */
        public String base() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }
    }

    private static final List<Route> routes = new ArrayList<>();

    static void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    /** A route that needs no DW-AUTH-TOKEN. */
    static void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    static {
        AuthRoutes.register();
        SyncRoutes.register();
        ReceiptRoutes.register();
        RewardRoutes.register();
        OtherHosts.register();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        State.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Call c = new Call(ex);
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String kv : rawQuery.split("&")) {
                int i = kv.indexOf('=');
                c.query.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        Object out;
        try {
            c.raw = readAll(ex.getRequestBody());
            out = dispatch(c, ex.getRequestMethod(), path);
        } catch (Fail f) {
            c.status = f.code;
            JsonObject o = new JsonObject();
            o.addProperty("message", f.getMessage());
            out = o;
        } catch (Exception e) {
            c.status = 500;
            JsonObject o = new JsonObject();
            o.addProperty("message", String.valueOf(e));
            out = o;
        }
        byte[] bytes;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            JsonElement json = out == null ? new JsonObject() : (JsonElement) out;
            if (path.startsWith("/api/v1/") && json.isJsonObject() && !json.getAsJsonObject().has("status")) {
                json.getAsJsonObject().addProperty("status", c.status);
            }
            bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(c.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Object dispatch(Call c, String method, String path) throws Exception {
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!r.method.equals(method) || !m.matches()) continue;
            c.m = m;
            synchronized (State.class) {
                if (path.startsWith("/api/v1/")) {
                    c.user = State.userByToken(c.header("DW-AUTH-TOKEN"));
                    if (c.user == null && !r.open) throw new Fail(401, "invalid auth token");
                }
                return r.handler.handle(c);
            }
        }
        String type = c.header("Content-Type");
        if (method.equals("POST") && type != null && type.startsWith("multipart/form-data")) {
            synchronized (State.class) {
                return OtherHosts.upload(c, type);
            }
        }
        throw new Fail(404, "no route for " + method + " " + path);
    }

    // ---- helpers shared by the route classes ----

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    public static String date(Date d) {
        return d == null ? null : format().format(d);
    }

    public static String date(long millis) {
        return date(new Date(millis));
    }

    /** Parses the app's date strings ("...JST", "...GMT+09:00", "...+0900"); null for null. */
    public static Date parseDate(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return format().parse(s);
        } catch (ParseException e) {
            throw new Fail(400, "bad date: " + s);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }
}
