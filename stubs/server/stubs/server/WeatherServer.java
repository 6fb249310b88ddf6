/*
 * Stand-in for the weather data server and the app's web hosts: a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver). Signed data paths are /{key}/{path}?...&sig=&ts= (see WeatherApi);
 * other hosts' paths are registered unsigned with handleOpen. Answers are computed from the request
 * and the data set in data.json beside this class.
 */
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DateTimeException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class WeatherServer {

    /** Answers one request; throw HttpError, or IllegalArgumentException / DateTimeException for a 400. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** One request: path (after the key for signed paths), decoded query params, body, headers (lower-case names), and the time it came in. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> params;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Instant now = Instant.now();

        Req(String method, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String get(String name) {
            return params.get(name);
        }

        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + name);
            return v;
        }

        public double num(String name) {
            return num(name, -Double.MAX_VALUE, Double.MAX_VALUE);
        }

        public double num(String name, double min, double max) {
            double v = Double.parseDouble(need(name));
            if (v >= min && v <= max) return v;
            throw new IllegalArgumentException("bad " + name);
        }

        public int integer(String name, int def, int min, int max) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) return def;
            int i = Integer.parseInt(v);
            if (i >= min && i <= max) return i;
            throw new IllegalArgumentException("bad " + name);
        }

        public Instant time(String name, Instant def) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                if (def == null) throw new IllegalArgumentException("missing " + name);
                return def;
            }
            return Instant.parse(v);
        }
    }

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object o) {
            return json(200, o);
        }

        public static Reply json(int status, Object o) {
            String s = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(o);
            return new Reply(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The data set (data.json beside this class). */
    public final JsonObject data;
    private final HttpServer http;
    private final Map<String, Handler> signed = new ConcurrentHashMap<>();
    private final Map<String, Handler> open = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private WeatherServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                WeatherServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        WeatherApi.register(this);
        AlertsApi.register(this);
        WebHostsApi.register(this);
        MobileHostApi.register(this);
        MapStyleApi.register(this);
        PlacesApi.register(this);
        FeedsApi.register(this);
        SocialApi.register(this);
        UgcApi.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static WeatherServer start(int port) throws IOException {
        WeatherServer server = new WeatherServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Registers a signed data path (after /{key}/): a path ending in "/" matches as a prefix, else exactly. */
    public void handle(String path, Handler handler) {
        signed.put(path, handler);
    }

    /** Registers an unsigned path (without the leading "/"), matched like handle. */
    public void handleOpen(String path, Handler handler) {
        open.put(path, handler);
    }

    /** Paths with their raw queries of the requests served so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Weather stand-in server on " + server.url());
    }

    private static Handler find(Map<String, Handler> map, String path) {
        if (map.containsKey(path)) return map.get(path);
        String best = "";
        for (String p : map.keySet()) if (p.endsWith("/") && path.startsWith(p) && p.length() > best.length()) best = p;
        return map.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String raw = ex.getRequestURI().getRawQuery();
            String full = ex.getRequestURI().getPath().replaceFirst("^/", "");
            requests.add(full + (raw == null ? "" : "?" + raw));
            Map<String, String> params = new LinkedHashMap<>();
            if (raw != null && !raw.isEmpty()) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Handler h = find(open, full);
            String path = full;
            if (h == null) {
                int slash = full.indexOf('/');
                path = slash < 0 ? "" : full.substring(slash + 1);
                h = find(signed, path);
                if (h == null) throw new HttpError(404, "not found");
                if (!signatureOk(slash < 0 ? full : full.substring(0, slash), params)) {
                    throw new HttpError(401, "invalid signature");
                }
            }
            Req req = new Req(ex.getRequestMethod(), path, params, body);
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            reply = h.handle(req);
        } catch (HttpError e) {
            reply = error(e.status, e.getMessage());
        } catch (IllegalArgumentException | DateTimeException e) {
            reply = error(400, e.getMessage());
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(ex.getResponseHeaders()::set);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply error(int status, String message) {
        return Reply.json(status, Collections.singletonMap("error", message));
    }

    private boolean signatureOk(String key, Map<String, String> params) {
        JsonObject keys = data.getAsJsonObject("keys");
        String sig = params.get("sig"), ts = params.get("ts");
        if (!keys.has(key) || sig == null || ts == null) return false;
        try {
            if (Math.abs(Instant.now().getEpochSecond() - Long.parseLong(ts)) > 300) return false;
            return MessageDigest.isEqual(sign(keys.get(key).getAsString(), key + ":" + ts).getBytes(StandardCharsets.UTF_8),
                    sig.getBytes(StandardCharsets.UTF_8));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Base64 URL-safe without padding of HMAC-SHA1(secret, text). */
    public static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
