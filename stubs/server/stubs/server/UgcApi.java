/*
 * Stand-in for the app's photo upload (UGC) host, open paths under ugc/. POST ugc/upload takes the
 * image as the body (an image/* content type) with name, email, desc, bucket, latitude, longitude and
 * filename as query parameters, signed with a known key (access_key, ts, sig). It refuses a missing
 * name, e-mail, bucket or image with 400 {"error": "..."}, stores the submission in memory and answers
 * {"id": "ugc-N", "bytes": size}. GET ugc/submissions.json lists what was stored (with the image's
 * size and SHA-1, not its bytes); ugc/terms.html is the terms page the app links to.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubs.server.WeatherServer.HttpError;
import stubs.server.WeatherServer.Reply;
import stubs.server.WeatherServer.Req;

import java.security.MessageDigest;

final class UgcApi {
    private final JsonObject keys;
    private final JsonArray submissions = new JsonArray();

    private UgcApi(JsonObject keys) {
        this.keys = keys;
    }

    static void register(WeatherServer s) {
        s.handleOpen("ugc/", new UgcApi(s.data.getAsJsonObject("keys"))::handle);
    }

    private Reply handle(Req r) throws Exception {
        synchronized (submissions) {
            if (r.path.equals("ugc/submissions.json") && r.method.equals("GET")) {
                JsonObject answer = new JsonObject();
                answer.add("submissions", submissions.deepCopy());
                return Reply.json(answer);
            }
            if (r.path.equals("ugc/terms.html")) {
                return new Reply(200, "text/html; charset=utf-8", "<html><body><h2>Terms &amp; Conditions</h2><p>Pictures you send may be shown on air and online with your name.</p></body></html>"
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            if (!r.path.equals("ugc/upload") || !r.method.equals("POST")) throw new HttpError(404, "not found");
            check(r);
            String type = r.headers.getOrDefault("content-type", "");
            if (r.body.length == 0 || !type.startsWith("image/")) throw new IllegalArgumentException("missing image");
            String name = r.need("name"), email = r.need("email");
            if (!email.contains("@")) throw new IllegalArgumentException("bad email");
            JsonObject s = new JsonObject();
            s.addProperty("id", "ugc-" + (submissions.size() + 1));
            s.addProperty("name", name);
            s.addProperty("email", email);
            s.addProperty("desc", r.params.getOrDefault("desc", ""));
            s.addProperty("bucket", r.need("bucket"));
            s.addProperty("latitude", r.params.containsKey("latitude") ? r.num("latitude", -90, 90) : 0);
            s.addProperty("longitude", r.params.containsKey("longitude") ? r.num("longitude", -180, 180) : 0);
            s.addProperty("filename", r.params.getOrDefault("filename", ""));
            s.addProperty("type", type);
            s.addProperty("bytes", r.body.length);
            StringBuilder sha = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(r.body)) sha.append(String.format("%02x", b));
            s.addProperty("sha1", sha.toString());
            s.addProperty("access_key", r.get("access_key"));
            s.addProperty("time", r.now.toString());
            submissions.add(s);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", s.get("id").getAsString());
            answer.addProperty("bytes", r.body.length);
            return Reply.json(answer);
        }
    }

    /** Signed (access_key, ts, sig) with a known key; else 401. */
    private void check(Req r) {
        String key = r.get("access_key"), ts = r.get("ts"), sig = r.get("sig");
        boolean ok;
        synchronized (keys) {
            ok = key != null && ts != null && sig != null && keys.has(key) && ts.matches("\\d{1,18}")
                    && sig.equals(WeatherServer.sign(keys.get(key).getAsString(), key + ":" + ts))
                    && Math.abs(r.now.getEpochSecond() - Long.parseLong(ts)) <= 300;
        }
        if (!ok) throw new HttpError(401, "invalid signature");
    }
}
