/*
 * Stand-in for the map host's styles (the wire notes, "Map styles"): a minimal Mapbox style (version 8)
 * per map type, light or dark, for requests signed in headers (x-vw-key, x-vw-sig, x-vw-ts) as the
 * app's map client signs them.
 */
package stubs.server;

import com.google.gson.JsonObject;
import stubs.server.WeatherServer.HttpError;
import stubs.server.WeatherServer.Reply;
import stubs.server.WeatherServer.Req;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class MapStyleApi {
    private MapStyleApi() {
    }

    static void register(WeatherServer s) {
        s.handleOpen("styles/light/style.json", r -> style(s.data, r, "light", "#F2EFE9", "#AAD3DF"));
        s.handleOpen("styles/dark/style.json", r -> style(s.data, r, "dark", "#1B1B1D", "#2C3E50"));
    }

    private static Reply style(JsonObject data, Req r, String name, String land, String water) {
        JsonObject keys = data.getAsJsonObject("keys");
        String key = r.headers.get("x-vw-key"), sig = r.headers.get("x-vw-sig"), ts = r.headers.get("x-vw-ts");
        if (key == null || sig == null || ts == null || !keys.has(key) || !sig.equals(WeatherServer.sign(keys.get(key).getAsString(), key + ":" + ts))
                || Math.abs(r.now.getEpochSecond() - Long.parseLong(ts)) > 300) throw new HttpError(401, "invalid signature");
        if (!r.method.equals("GET")) throw new HttpError(404, "not found");
        Map<String, Object> lakes = new LinkedHashMap<>();
        lakes.put("type", "geojson");
        // The water source is an empty FeatureCollection, so the lakes fill layer has nothing to
        // draw. Only the background colour shows, with no map data behind it.
        lakes.put("data", map("type", "FeatureCollection", "features", Collections.emptyList()));
        Map<String, Object> style = new LinkedHashMap<>();
        style.put("version", 8);
        style.put("name", name);
        style.put("sources", map("water", lakes));
        style.put("layers", Arrays.asList(
                map("id", "background", "type", "background", "paint", map("background-color", land)),
                map("id", "waterway-lakes", "type", "fill", "source", "water", "paint", map("fill-color", water))));
        return Reply.json(style);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }
}
