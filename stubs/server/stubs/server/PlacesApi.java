/*
 * Stand-in for a places search service (the wire notes, "Places"): a text search over the cities
 * of data.json and the details of one of them. Open (unsigned-path) handlers; every request needs a
 * key of the data set in "key".
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.server.WeatherServer.HttpError;
import stubs.server.WeatherServer.Reply;
import stubs.server.WeatherServer.Req;

import java.util.Locale;

final class PlacesApi {
    private static final int MAX_RESULTS = 5;

    private PlacesApi() {
    }

    static void register(WeatherServer s) {
        s.handleOpen("places/search.json", r -> search(s.data, r));
        s.handleOpen("places/details.json", r -> details(s.data, r));
    }

    private static Reply search(JsonObject data, Req r) {
        check(data, r);
        String q = r.need("q").trim().toLowerCase(Locale.ROOT);
        JsonArray places = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            String text = (address(c) + " " + c.get("state").getAsString()).toLowerCase(Locale.ROOT);
            // Matches are plain substring hits on the lower-cased address and state, kept in
            // data-set order without ranking and cut at five. A q that is empty after trimming
            // matches nothing.
            if (places.size() < MAX_RESULTS && !q.isEmpty() && text.contains(q)) {
                JsonObject p = new JsonObject();
                p.addProperty("id", id(c));
                p.addProperty("description", address(c));
                places.add(p);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("places", places);
        return Reply.json(reply);
    }

    private static Reply details(JsonObject data, Req r) {
        check(data, r);
        String id = r.need("id");
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (!id.equals(id(c))) continue;
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("name", c.get("city").getAsString());
            p.addProperty("address", address(c));
            p.addProperty("lat", c.get("lat").getAsDouble());
            p.addProperty("lng", c.get("lon").getAsDouble());
            JsonObject reply = new JsonObject();
            reply.add("place", p);
            return Reply.json(reply);
        }
        throw new HttpError(404, "unknown place");
    }

    private static void check(JsonObject data, Req r) {
        String key = r.get("key");
        if (key == null || !data.getAsJsonObject("keys").has(key)) throw new HttpError(401, "invalid key");
        if (!r.method.equals("GET")) throw new HttpError(404, "not found");
    }

    /** "Lawrence, KS, USA" */
    private static String address(JsonObject c) {
        return c.get("city").getAsString() + ", " + c.get("short").getAsString() + ", USA";
    }

    /** "kansas-city-mo" */
    private static String id(JsonObject c) {
        return (c.get("city").getAsString() + "-" + c.get("short").getAsString()).toLowerCase(Locale.ROOT).replace(' ', '-');
    }
}
