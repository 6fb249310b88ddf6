/*
 * Stand-in for the app's mobile host (the wire notes, "Mobile host"): the app's remote values per
 * platform, taken from data.json "remote_config" at each request. Requests are signed with an app key
 * of the data set (app_key, ts, sig), as on the alerts server.
 */
package stubs.server;

import com.google.gson.JsonObject;
import stubs.server.WeatherServer.HttpError;
import stubs.server.WeatherServer.Reply;
import stubs.server.WeatherServer.Req;

final class MobileHostApi {
    private MobileHostApi() {
    }

    static void register(WeatherServer s) {
        s.handleOpen("mobile/remote-config.json", r -> remoteConfig(s.data, r));
    }

    private static Reply remoteConfig(JsonObject data, Req r) {
        JsonObject keys = data.getAsJsonObject("keys");
        String app = r.get("app_key"), ts = r.get("ts"), sig = r.get("sig");
        if (app == null || ts == null || sig == null || !keys.has(app) || !sig.equals(WeatherServer.sign(keys.get(app).getAsString(), app + ":" + ts))
                || Math.abs(r.now.getEpochSecond() - Long.parseLong(ts)) > 300) throw new HttpError(401, "invalid signature");
        if (!r.method.equals("GET")) throw new HttpError(404, "not found");
        String platform = r.need("platform");
        JsonObject platforms = data.getAsJsonObject("remote_config");
        if (!platforms.has(platform)) throw new HttpError(404, "unknown platform");
        JsonObject reply = new JsonObject();
        reply.add("values", platforms.getAsJsonObject(platform).deepCopy());
        return Reply.json(reply);
    }
}
