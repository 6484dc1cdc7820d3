// Stand-in for the app's backend, which can't be had here: a small working replacement on the
// JDK's HTTP server. It runs as its own program (main) for the start command and in-process on a
// free port in tests (start/stop). Handlers live in one class per area of the app.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One endpoint: returns the JSON reply, or throws HttpError. */
    public interface Handler {
        JsonElement handle(Request r) throws Exception;
    }

    /** Ends a call with a status other than 200 and a {_resultflag:"0", message} body. */
    public static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile boolean verbose;

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        Accounts.register(this);
        Activities.register(this);
        Pakhwada.register(this);
        Rating.register(this);
        People.register(this);
        Maps.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on the port (0: a free one) with the default seed file. */
    public static StubServer start(int port) {
        return start(port, Paths.get(DEFAULT_SEED));
    }

    public static StubServer start(int port, Path seed) {
        try {
            return new StubServer(Store.load(seed), port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = start(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED));
        s.verbose = true;
        System.out.println("Backend stand-in listening on " + s.url());
        Thread.currentThread().join();
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String method = ex.getRequestMethod().toUpperCase();
            if (verbose) System.out.println(method + " " + ex.getRequestURI());
            if (path.startsWith("files/") && (method.equals("GET") || method.equals("HEAD"))) {
                serveFile(ex, decode(path.substring("files/".length())));
                return;
            }
            Handler h = routes.get(method + " " + path);
            int status = 200;
            JsonElement reply;
            if (h == null) {
                status = 404;
                reply = fail("No such endpoint: " + method + " /" + path);
            } else {
                try {
                    Request r = new Request(ex, store);
                    synchronized (store) {
                        reply = h.handle(r);
                    }
                } catch (HttpError e) {
                    status = e.status;
                    reply = fail(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    reply = fail("Server error: " + e);
                }
            }
            send(ex, status, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Store.FileRec f;
        synchronized (store) {
            f = store.fileByName(name);
        }
        if (f == null) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, f.mime, f.data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------ JSON helpers

    /** An object from key/value pairs: Strings, numbers, booleans, JsonElements or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonObject ok(String message, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("_resultflag", "1");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject fail(String message) {
        return obj("_resultflag", "0", "message", message);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ request

    /** A call's parameters (query and form fields), JSON body, headers and session. */
    public static final class Request {
        private final HttpExchange ex;
        final Store store;
        private final Map<String, String> params = new LinkedHashMap<>();
        private JsonObject json = new JsonObject();

        Request(HttpExchange ex, Store store) throws IOException {
            this.ex = ex;
            this.store = store;
            parse(ex.getRequestURI().getRawQuery());
            String body = readBody(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (type.contains("x-www-form-urlencoded")) {
                parse(body);
            } else if (!body.trim().isEmpty() && (type.contains("json") || body.trim().startsWith("{"))) {
                JsonElement e;
                try {
                    e = JsonParser.parseString(body);
                } catch (JsonParseException bad) {
                    throw new HttpError(400, "The body is not JSON: " + bad.getMessage());
                }
                if (e.isJsonObject()) json = e.getAsJsonObject();
            }
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String readBody(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }

        /** A query or form parameter, trimmed; "" when absent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public JsonObject json() { return json; }

        public String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** "http://HOST/" as the app reached this server; absolute URLs are built on it. */
        public String base() {
            String host = header("Host");
            return "http://" + (host.isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
        }

        /** The URL of a stored file, or "" for no file. */
        public String fileUrl(String name) {
            return name == null || name.isEmpty() ? "" : base() + "files/" + encode(name);
        }

        /** The share link of a node. */
        public String nodeUrl(String nid) {
            return base() + "node/" + nid;
        }

        /**
         * The live session named by the Cookie header (sessionName=sessionId) whose token is the
         * X-CSRF-Token header (and whose name is X-Session-Name, when sent); 403 otherwise.
         */
        public Store.Session session() {
            String token = header("X-CSRF-Token"), name = header("X-Session-Name");
            for (String part : header("Cookie").split(";")) {
                int eq = part.indexOf('=');
                if (eq < 0) continue;
                Store.Session s = store.sessions.get(part.substring(eq + 1).trim());
                if (s != null && s.name.equals(part.substring(0, eq).trim()) && s.token.equals(token)
                        && (name.isEmpty() || name.equals(s.name))) {
                    return s;
                }
            }
            throw new HttpError(403, "Access denied: no valid session");
        }

        /** The user of the uid parameter, or null. */
        public Store.User user(String param) {
            return store.users.get(p(param));
        }
    }

    static JsonArray array() { return new JsonArray(); }
}
