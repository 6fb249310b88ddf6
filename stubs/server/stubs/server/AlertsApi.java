/*
 * Stand-in for the alerts server (the wire notes, "Alerts server"), open paths under alerts/: devices
 * register, take tokens and access keys and get activated; alert types are listed; each device keeps
 * its locations with their subscribed alert codes and is told the alerts at them. State lives in
 * memory, per server. Requests are signed with an app key of the data set (app_key, ts, sig).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import stubs.server.WeatherServer.HttpError;
import stubs.server.WeatherServer.Reply;
import stubs.server.WeatherServer.Req;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One handler serves every alerts/ path under a single lock. It answers 401 unless app_key is a
 * known key, sig matches the signature of "app_key:ts" under that key, and ts is within 300
 * seconds of the request time. After that check it dispatches on the path segments and the method.
 * Devices and their location maps are keyed by app key plus "/" plus subscription id, so one app
 * never reaches another app's devices. Ids come from counters that only grow, giving ids such as
 * d1 and d1-L1. record rejects non-string fields, coordinates beyond ±180 or ±90, and unknown
 * alert codes. The alerts list is rebuilt on every call: issue and expiry are minute offsets from
 * the request time, and alerts that have expired or whose polygon misses the location's [lng, lat]
 * point are dropped.
 */
final class AlertsApi {
    /** code, name, category, on by default. */
    private static final String[][] TYPES = {
            {"TOR", "Tornado Warning", "Severe Weather", "true"}, {"TOA", "Tornado Watch", "Severe Weather", "false"},
            {"SVR", "Severe Thunderstorm Warning", "Severe Weather", "true"}, {"SVA", "Severe Thunderstorm Watch", "Severe Weather", "false"},
            {"FFW", "Flash Flood Warning", "Flooding", "true"}, {"FLA", "Flood Watch", "Flooding", "false"},
            {"WSW", "Winter Storm Warning", "Winter Weather", "true"}, {"LTG", "Lightning Nearby", "Lightning", "false"}};

    private final JsonObject data, keys;
    /** Devices by app key + "/" + subscription id, and their locations by id in creation order. */
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> locations = new HashMap<>();
    private int lastDevice, lastLocation;

    private AlertsApi(JsonObject data) {
        this.data = data;
        this.keys = data.getAsJsonObject("keys");
    }

    static void register(WeatherServer s) {
        s.handleOpen("alerts/", new AlertsApi(s.data)::handle);
    }

    private synchronized Reply handle(Req r) {
        String app = r.get("app_key"), ts = r.get("ts"), sig = r.get("sig");
        if (app == null || ts == null || sig == null || !keys.has(app) || !sig.equals(WeatherServer.sign(keys.get(app).getAsString(), app + ":" + ts))
                || Math.abs(r.now.getEpochSecond() - Long.parseLong(ts)) > 300) throw new HttpError(401, "invalid signature");
        String[] p = r.path.substring("alerts/".length()).split("/");
        String m = r.method;
        if (p.length == 1 && p[0].equals("alert-types") && m.equals("GET")) {
            JsonArray types = new JsonArray();
            for (String[] t : TYPES) {
                JsonObject type = new JsonObject();
                type.addProperty("code", t[0]);
                type.addProperty("name", t[1]);
                type.addProperty("category", t[2]);
                type.addProperty("subscribed", Boolean.parseBoolean(t[3]));
                types.add(type);
            }
            return Reply.json(Collections.singletonMap("alert_types", types));
        }
        if (!p[0].equals("devices")) throw new HttpError(404, "not found");
        if (p.length == 1 && m.equals("POST")) {
            JsonObject body = body(r), device = new JsonObject();
            String id = "d" + ++lastDevice;
            device.addProperty("subscription_id", id);
            for (String k : new String[]{"token", "app_name", "access_key"}) device.add(k, str(body, k));
            device.addProperty("active", false);
            devices.put(app + "/" + id, device);
            locations.put(app + "/" + id, new LinkedHashMap<>());
            return device(device, app);
        }
        JsonObject device = devices.get(app + "/" + p[1]);
        if (device == null) throw new HttpError(404, "unknown device");
        Map<String, JsonObject> locs = locations.get(app + "/" + p[1]);
        if (p.length == 2 && m.equals("PUT")) {
            JsonObject body = body(r);
            for (String k : new String[]{"token", "access_key"}) if (body.has(k)) device.add(k, str(body, k));
            return device(device, app);
        }
        if (p.length == 3 && p[2].equals("activate") && m.equals("POST")) {
            device.addProperty("active", true);
            return device(device, app);
        }
        if (p.length == 3 && p[2].equals("alerts") && m.equals("GET")) return alerts(locs.values(), r.now);
        if (p.length < 3 || p.length > 4 || !p[2].equals("locations")) throw new HttpError(404, "not found");
        if (p.length == 3 && m.equals("GET")) {
            JsonArray list = new JsonArray();
            locs.values().forEach(list::add);
            return Reply.json(Collections.singletonMap("locations", list));
        }
        if (p.length == 3 && m.equals("POST")) {
            JsonObject record = record(body(r), p[1] + "-L" + ++lastLocation);
            locs.put(record.get("id").getAsString(), record);
            return Reply.json(record);
        }
        if (p.length == 3 || !locs.containsKey(p[3])) throw new HttpError(404, "unknown location");
        if (m.equals("PUT")) {
            JsonObject record = record(body(r), p[3]);
            locs.put(p[3], record);
            return Reply.json(record);
        }
        if (m.equals("DELETE")) {
            locs.remove(p[3]);
            return Reply.json(Collections.singletonMap("deleted", p[3]));
        }
        throw new HttpError(404, "not found");
    }

    private Reply device(JsonObject device, String app) {
        JsonObject copy = device.deepCopy();
        copy.addProperty("location_count", locations.get(app + "/" + device.get("subscription_id").getAsString()).size());
        return Reply.json(copy);
    }

    /**
     * The data set's unexpired NWS alerts whose polygon holds one of the locations: one entry per alert
     * and location, newest first (issue and expiry are minutes from now in the data set).
     */
    private Reply alerts(Collection<JsonObject> locs, Instant now) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject loc : locs) {
            JsonArray c = JsonParser.parseString(loc.get("location_value").getAsString()).getAsJsonObject().getAsJsonArray("coordinates");
            for (JsonElement e : data.getAsJsonArray("alerts")) {
                JsonObject a = e.getAsJsonObject(), alert = new JsonObject();
                Instant expires = now.plusSeconds(a.get("expires").getAsLong() * 60).truncatedTo(ChronoUnit.SECONDS);
                if (!expires.isAfter(now) || !WeatherApi.inside(a.getAsJsonArray("points"), c.get(1).getAsDouble(), c.get(0).getAsDouble())) continue;
                for (String k : new String[]{"id", "event", "color"}) alert.add(k, a.get(k));
                alert.addProperty("issued", now.plusSeconds(a.get("issued").getAsLong() * 60).truncatedTo(ChronoUnit.SECONDS).toString());
                alert.addProperty("expires", expires.toString());
                alert.add("location_id", loc.get("id"));
                alert.add("location_name", loc.get("name").isJsonNull() ? loc.get("actual_name") : loc.get("name"));
                out.add(alert);
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> o.get("issued").getAsString()).reversed());
        JsonArray list = new JsonArray();
        out.forEach(list::add);
        return Reply.json(Collections.singletonMap("alerts", list));
    }

    /** The stored record: the body's fields checked, with the given id. */
    private static JsonObject record(JsonObject body, String id) {
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.add("name", str(body, "name"));
        record.add("actual_name", str(body, "actual_name"));
        JsonElement value = str(body, "location_value");
        try {
            JsonArray coords = JsonParser.parseString(value.getAsString()).getAsJsonObject().getAsJsonArray("coordinates");
            if (coords.size() != 2 || Math.abs(coords.get(0).getAsDouble()) > 180 || Math.abs(coords.get(1).getAsDouble()) > 90) throw new IllegalArgumentException();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad location_value");
        }
        record.add("location_value", value);
        record.add("time_zone", str(body, "time_zone"));
        record.addProperty("device_location", body.has("device_location") && body.get("device_location").getAsBoolean());
        JsonArray subscriptions = new JsonArray();
        if (body.has("subscriptions")) {
            for (JsonElement code : body.getAsJsonArray("subscriptions")) {
                boolean known = false;
                for (String[] t : TYPES) known |= t[0].equals(code.getAsString());
                if (!known) throw new IllegalArgumentException("unknown alert type " + code.getAsString());
                subscriptions.add(code);
            }
        }
        record.add("subscriptions", subscriptions);
        return record;
    }

    private static JsonObject body(Req r) {
        try {
            return JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IllegalArgumentException("bad body");
        }
    }

    private static JsonElement str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) throw new IllegalArgumentException("bad " + key);
        return e;
    }
}
