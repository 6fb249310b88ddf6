/*
 * Stand-in for the app's key store host (the wire notes, "Web hosts"), open paths under keystore/.
 * It issues device access keys to requests signed with an app key of the data set, and hands out the
 * secret of a known key to requests signed with an issued (or known) key. Issued keys join the data
 * set's keys, so the data and alerts paths accept them too. The pages that the app's Web and About
 * pages open are served from web/ beside this class.
 */
package stubs.server;

import com.google.gson.JsonObject;
import stubs.server.WeatherServer.HttpError;
import stubs.server.WeatherServer.Reply;
import stubs.server.WeatherServer.Req;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

final class WebHostsApi {
    private final JsonObject keys;
    private final SecureRandom random = new SecureRandom();

    private WebHostsApi(JsonObject keys) {
        this.keys = keys;
    }

    static void register(WeatherServer s) {
        s.handleOpen("keystore/", new WebHostsApi(s.data.getAsJsonObject("keys"))::handle);
        s.handleOpen("web/", WebHostsApi::page);
    }

    private static Reply page(Req r) throws Exception {
        try (InputStream in = WebHostsApi.class.getResourceAsStream(r.path)) {
            if (in == null) throw new HttpError(404, "not found");
            return new Reply(200, "text/html; charset=utf-8", in.readAllBytes());
        }
    }

    private Reply handle(Req r) {
        synchronized (keys) {
            Map<String, String> answer = new LinkedHashMap<>();
            if (r.path.equals("keystore/auth") && r.method.equals("POST")) {
                check(r, "app_key");
                String key = "dev-" + hex(8), secret = hex(20);
                keys.addProperty(key, secret);
                answer.put("access_key", key);
                answer.put("secret", secret);
            } else if (r.path.equals("keystore/secret") && r.method.equals("GET")) {
                check(r, "access_key");
                String key = r.need("key");
                if (!keys.has(key)) throw new HttpError(404, "unknown key");
                answer.put("key", key);
                answer.put("secret", keys.get(key).getAsString());
            } else {
                throw new HttpError(404, "not found");
            }
            return Reply.json(answer);
        }
    }

    /** The request is signed (param, ts, sig) with a known key; else 401. */
    private void check(Req r, String param) {
        String key = r.get(param), ts = r.get("ts"), sig = r.get("sig");
        if (key == null || ts == null || sig == null || !keys.has(key) || !sig.equals(WeatherServer.sign(keys.get(key).getAsString(), key + ":" + ts))
                || Math.abs(r.now.getEpochSecond() - Long.parseLong(ts)) > 300) throw new HttpError(401, "invalid signature");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
