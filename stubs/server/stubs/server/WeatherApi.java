/*
 * Stand-in for the weather data server's signed paths (the wire contract): point forecasts, product
 * instances, WMS frames, TMS tiles and point values of products, observations (buoys too), NWS alerts,
 * geocoding, METAR, sun events and tropical data, computed from the request and the data set.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import stubs.server.WeatherServer.HttpError;
import stubs.server.WeatherServer.Reply;
import stubs.server.WeatherServer.Req;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class WeatherApi {
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH'Z'");

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static void register(WeatherServer s) {
        JsonObject d = s.data;
        for (String model : Arrays.asList("bgfs", "ndfd", "pointforecast")) {
            s.handle("reports/" + model + "/hourly.json", WeatherApi::hourly);
            s.handle("reports/" + model + "/basic.json", WeatherApi::basic);
        }
        s.handle("reports/udfd/ndfd/basic.json", WeatherApi::basic);
        s.handle("meta/tiles/product-instances/", r -> instances(d, r));
        s.handle("wms/", r -> wms(d, r));
        s.handle("tms/1.0.0/", r -> tms(d, r));
        s.handle("point-query/", r -> pointQuery(d, r));
        s.handle("obs/buoys/all.json", r -> list("buoys", d, "buoys", o -> true, o -> obj("id", o.get("id").getAsString(),
                "coordinate", coord(o), "temperature", opt(o, "temperature", "C"), "wind_speed", opt(o, "wind_speed", "m/s"),
                "wave_height", opt(o, "wave_height", "m"), "wave_dom_period", opt(o, "wave_dom_period", "s"),
                "water_temperature", opt(o, "water_temperature", "C"), "pressure", opt(o, "pressure", "mb"))));
        s.handle("tropical/hurricane-hunters.json", r -> {
            Instant oldest = maxAge(r);
            List<Object> flights = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("hurricane_hunters")) {
                List<Object> pts = new ArrayList<>();
                for (JsonElement p : e.getAsJsonObject().getAsJsonArray("points")) {
                    JsonObject o = p.getAsJsonObject();
                    if (at(o, r, "minutes").isBefore(oldest)) continue;
                    pts.add(obj("coordinate", coord(o), "time", iso(at(o, r, "minutes")),
                            "altitude", opt(o, "altitude", "m"), "wind_speed", opt(o, "wind_speed", "m/s")));
                }
                if (!pts.isEmpty()) flights.add(obj("aircraft_id", e.getAsJsonObject().get("aircraft_id").getAsString(), "points", pts));
            }
            return Reply.json(obj("hurricane_hunters", flights));
        });
        s.handle("tropical/spaghetti-plots.json", r -> {
            Instant oldest = maxAge(r);
            return list("spaghetti_plots", d, "spaghetti_plots", o -> !at(o, r, "minutes").isBefore(oldest), o -> {
                List<Object> models = new ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("models")) {
                    List<Object> pts = new ArrayList<>();
                    for (JsonElement p : e.getAsJsonObject().getAsJsonArray("points")) {
                        JsonArray a = p.getAsJsonArray(); // [lat, lon, minutes from now]
                        pts.add(obj("coordinate", coord(a.get(0).getAsDouble(), a.get(1).getAsDouble()),
                                "time", iso(r.now.plusSeconds(a.get(2).getAsLong() * 60))));
                    }
                    models.add(obj("name", e.getAsJsonObject().get("name").getAsString(), "color", e.getAsJsonObject().get("color").getAsString(), "points", pts));
                }
                return obj("name", o.get("name").getAsString(), "models", models);
            });
        });
        s.handle("obs/lightning/box.json", r -> {
            double n = r.num("n"), so = r.num("s"), e = r.num("e"), w = r.num("w");
            Instant start = r.time("start", null), end = r.time("end", null);
            if (so > n || w > e) throw new IllegalArgumentException("bad box");
            return list("lightning", d, "lightning", o -> between(o, so, n, w, e) && within(at(o, r, "minutes"), start, end),
                    o -> obj("coordinate", coord(o), "time", iso(at(o, r, "minutes")), "amplitude", o.get("amplitude").getAsDouble()));
        });
        s.handle("obs/earthquakes/all.json", r -> {
            Instant oldest = r.now.minusSeconds((long) (r.num("max_age") * 3600));
            return list("earthquakes", d, "earthquakes", o -> !at(o, r, "minutes").isBefore(oldest),
                    o -> obj("id", o.get("id").getAsString(), "coordinate", coord(o), "issue_time", iso(at(o, r, "minutes")),
                            "magnitude", value(o.get("magnitude").getAsDouble(), "mag"), "depth", value(o.get("depth").getAsDouble(), "m")));
        });
        s.handle("obs/lsr/all.json", r -> {
            Instant start = r.time("start", null), end = r.time("end", null);
            return list("reports", d, "reports", o -> within(at(o, r, "minutes"), start, end),
                    o -> obj("coordinate", coord(o), "time", iso(at(o, r, "minutes")), "type", o.get("type").getAsString(),
                            "magnitude", value(o.get("magnitude").getAsDouble(), o.get("units").getAsString()),
                            "remarks", o.get("remarks").getAsString()));
        });
        s.handle("alerts/nws/polygons.json", r -> alerts(d, r, o -> true));
        s.handle("alerts/nws/point.json", r -> {
            double lat = lat(r), lon = lon(r);
            String type = r.get("type") == null ? "all" : r.get("type");
            if (!Arrays.asList("all", "all-poly", "poly", "marine").contains(type)) throw new IllegalArgumentException("bad type");
            return alerts(d, r, o -> inside(o.getAsJsonArray("points"), lat, lon)
                    && (type.startsWith("all") || type.equals("marine") == (o.has("marine") && o.get("marine").getAsBoolean())));
        });
        s.handle("geocode/cities.json", r -> {
            JsonArray poly = new JsonArray();
            for (String p : r.need("polygon").split(";")) {
                String[] ll = p.split(",");
                if (ll.length != 2) throw new IllegalArgumentException("bad polygon");
                JsonArray pt = new JsonArray();
                pt.add(Double.parseDouble(ll[0].trim()));
                pt.add(Double.parseDouble(ll[1].trim()));
                poly.add(pt);
            }
            if (poly.size() < 3) throw new IllegalArgumentException("bad polygon");
            return list("placemarks", d, "cities", o -> inside(poly, o.get("lat").getAsDouble(), o.get("lon").getAsDouble()),
                    WeatherApi::placemark);
        });
        s.handle("geocode/utc-offset.json", r -> {
            String zone = nearest(d.getAsJsonArray("cities"), lat(r), lon(r)).get("zone").getAsString();
            int offset = ZoneId.of(zone).getRules().getOffset(r.time("utc", r.now)).getTotalSeconds();
            return Reply.json(obj("time_zone", zone, "offset_seconds", offset));
        });
        s.handle("geocode/reverse.json", r -> {
            double lat = lat(r), lon = lon(r);
            JsonObject c = nearest(d.getAsJsonArray("cities"), lat, lon);
            if (km(c, lat, lon) > 100) throw new HttpError(404, "no place within 100 km");
            return Reply.json(obj("placemark", placemark(c)));
        });
        s.handle("obs/metar/nearest.json", r -> {
            JsonObject st = nearest(d.getAsJsonArray("stations"), lat(r), lon(r));
            double la = st.get("lat").getAsDouble(), lo = st.get("lon").getAsDouble();
            // The METAR's time comes from the data-set station, but its temperature, weather code
            // and daylight are computed by Wx for the station's position. No coded report text is
            // returned.
            Instant t = at(st, r, "minutes").truncatedTo(ChronoUnit.MINUTES);
            Wx wx = new Wx(la, lo, t);
            return Reply.json(obj("metar", obj("station", st.get("station").getAsString(), "coordinate", coord(st), "time", iso(t),
                    "temperature", value(wx.temp, "C"), "weather_code", wx.code(), "daylight", wx.day)));
        });
        s.handle("astronomy/sun.json", r -> {
            double lat = lat(r), lon = lon(r);
            // the solar day at the point: the request time moved by the longitude (15 degrees an hour)
            LocalDate day = r.time("utc", r.now).plusSeconds(Math.round(lon * 240)).atOffset(ZoneOffset.UTC).toLocalDate();
            return Reply.json(obj("sun_events", sun(lat, lon, day)));
        });
    }

    /** Sunrise and sunset of the day at the point by the sunrise equation; null when the sun stays up or down. */
    private static Map<String, Object> sun(double lat, double lon, LocalDate day) {
        double noon = day.toEpochDay() - 10957 - lon / 360; // mean solar noon, days after 2000-01-01T12:00Z
        double m = Math.toRadians((357.5291 + 0.98560028 * noon) % 360);
        double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double ecl = Math.toRadians((Math.toDegrees(m) + c + 282.9372) % 360);
        double transit = noon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * ecl);
        double decl = Math.asin(Math.sin(ecl) * Math.sin(Math.toRadians(23.4397)));
        double phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        if (Math.abs(cosW) > 1) return obj("sunrise", null, "sunset", null);
        double half = Math.toDegrees(Math.acos(cosW)) / 360;
        return obj("sunrise", iso(j2000(transit - half)), "sunset", iso(j2000(transit + half)));
    }

    private static Instant j2000(double days) {
        return Instant.ofEpochSecond(946728000L + Math.round(days * 86400));
    }

    // region Forecasts

    /** Deterministic weather at a place and time: a daily temperature wave cooled by latitude, moving precipitation bands. */
    private static final class Wx {
        final double temp, wind, dir, precip;
        final boolean day;

        /**
         * Every value comes only from lat, lon and the time through fixed sine waves, so the same
         * place and hour always give the same weather, and no observation or model data is used.
         * Example: at lat 0 and local solar hour 15, temp = 30 - 0 + 6·sin(2π·6/24) = 36.0 C.
         */
        Wx(double lat, double lon, Instant t) {
            double hours = t.getEpochSecond() / 3600.0;
            double local = ((hours + lon / 15) % 24 + 24) % 24;
            day = local >= 6 && local < 18;
            temp = r1(30 - 0.45 * Math.abs(lat) + 6 * Math.sin(2 * Math.PI * (local - 9) / 24));
            wind = r1(2 + 6 * Math.abs(Math.sin(lon * 0.5 + hours / 5)));
            dir = r1((((lat + lon) * 37 + hours * 15) % 360 + 360) % 360);
            precip = Math.round(50 + 45 * Math.sin(lat * 0.7 + lon * 0.3 + hours / 7));
        }

        Map<String, Object> code() {
            String[] c = precip >= 80 ? new String[]{"0022", "Rain and Thunder"}
                    : precip >= 60 ? (temp < 0 ? new String[]{"0017", "Snow"} : new String[]{"0014", "Rain"})
                    : precip >= 40 ? new String[]{"9004", "Mostly Cloudy"}
                    : precip >= 20 ? new String[]{"9003", "Partly Cloudy"}
                    : day ? new String[]{"9000", "Sunny"} : new String[]{"9001", "Clear"};
            return obj("value", c[0], "text", c[1]);
        }
    }

    private static Reply hourly(Req r) {
        double lat = lat(r), lon = lon(r);
        int hours = r.integer("hours", 24, 1, 384);
        Instant start = r.get("utc") == null ? r.now.truncatedTo(ChronoUnit.HOURS)
                : LocalDateTime.parse(r.get("utc"), HOUR).toInstant(ZoneOffset.UTC);
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < hours; i++) {
            Instant t = start.plus(i, ChronoUnit.HOURS);
            Wx wx = new Wx(lat, lon, t);
            data.add(obj("valid_begin", iso(t), "valid_end", iso(t.plus(1, ChronoUnit.HOURS)),
                    "temperature", value(wx.temp, "C"), "feels_like", value(r1(wx.temp - 0.5 * wx.wind), "C"),
                    "wind_speed", value(wx.wind, "m/s"), "wind_direction", value(wx.dir, "deg"),
                    "precip_probability", value(wx.precip, "%"), "weather_code", wx.code(), "daylight", wx.day));
        }
        return Reply.json(obj("hourly_forecast", obj("location", coord(lat, lon), "data", data)));
    }

    private static Reply basic(Req r) {
        double lat = lat(r), lon = lon(r);
        int days = r.integer("days", 7, 1, 16);
        LocalDate first = r.get("utc") == null ? LocalDate.ofInstant(r.now, ZoneOffset.UTC) : LocalDate.parse(r.get("utc"));
        long shift = Math.round(lon / 15) * 3600; // local solar time offset
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            Instant begin = first.plusDays(i).atStartOfDay(ZoneOffset.UTC).toInstant();
            Instant dayStart = begin.plusSeconds(7 * 3600 - shift), nightStart = begin.plusSeconds(19 * 3600 - shift);
            data.add(obj("valid_begin", iso(begin), "valid_end", iso(begin.plus(1, ChronoUnit.DAYS)),
                    "daytime", part(lat, lon, dayStart, nightStart, dayStart.plusSeconds(8 * 3600), "High"),
                    "nighttime", part(lat, lon, nightStart, nightStart.plusSeconds(12 * 3600), nightStart.plusSeconds(10 * 3600), "Low")));
        }
        return Reply.json(obj("basic_forecast", obj("location", coord(lat, lon), "data", data)));
    }

    private static Map<String, Object> part(double lat, double lon, Instant begin, Instant end, Instant sample, String word) {
        Wx wx = new Wx(lat, lon, sample);
        Map<String, Object> code = wx.code();
        Map<String, Object> precip = value(wx.precip, "%");
        precip.put("description", Math.round(wx.precip) + "% chance of precipitation");
        String text = String.format(Locale.US, "%s. %s near %.0fC. Chance of precipitation %.0f%%.",
                code.get("text"), word, wx.temp, wx.precip);
        return obj("valid_begin", iso(begin), "valid_end", iso(end), "temperature", value(wx.temp, "C"),
                "precip_probability", precip, "weather_code", code, "description", code.get("text"), "text", text);
    }

    // endregion

    // region Products

    /** The data-set product named by the two path segments after prefix ({code}/{config}). */
    private static JsonObject product(JsonObject d, Req r, String prefix) {
        String[] p = r.path.substring(prefix.length()).split("/");
        if (p.length != 2) throw new HttpError(404, "not found");
        return product(d, p[0], p[1]);
    }

    private static JsonObject product(JsonObject d, String code, String config) {
        for (JsonElement e : d.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("code").getAsString().equals(code) && o.getAsJsonArray("configs").contains(new JsonPrimitive(config))) return o;
        }
        throw new HttpError(404, "unknown product " + code + "/" + config);
    }

    private static Reply instances(JsonObject d, Req r) {
        JsonObject p = product(d, r, "meta/tiles/product-instances/");
        long step = p.get("step").getAsLong() * 60;
        int limit = r.integer("limit", 10, 1, 1000);
        Instant oldest = r.get("max_age") == null ? Instant.MIN : r.now.minusSeconds((long) (r.num("max_age") * 3600));
        long newest = floor(r.now.getEpochSecond() + (p.has("ahead") ? p.get("ahead").getAsLong() * 60 : 0), step);
        if (r.get("older_than") != null) newest = Math.min(newest, floor(r.time("older_than", null).getEpochSecond() - 1, step));
        List<Object> list = new ArrayList<>();
        for (long t = newest; list.size() < limit && !Instant.ofEpochSecond(t).isBefore(oldest); t -= step) {
            list.add(obj("time", iso(Instant.ofEpochSecond(t))));
        }
        String issued = p.has("issue_step")
                ? iso(Instant.ofEpochSecond(floor(r.now.getEpochSecond(), p.get("issue_step").getAsLong() * 60))) : null;
        return Reply.json(obj("issued_time", issued, "instances", list));
    }

    /** A PNG of exactly width x height: cells of a field moving with time over the EPSG:3857 bbox. */
    private static Reply wms(JsonObject d, Req r) throws Exception {
        // The product is looked up only so that an unknown code or config gets a 404. Every
        // product draws the same field, so frames differ only by bbox, size and time.
        product(d, r, "wms/");
        String[] b = r.need("bbox").split(",");
        if (b.length != 4) throw new IllegalArgumentException("bad bbox");
        double x0 = Double.parseDouble(b[0]), y0 = Double.parseDouble(b[1]), x1 = Double.parseDouble(b[2]), y1 = Double.parseDouble(b[3]);
        double minX = Math.min(x0, x1), maxX = Math.max(x0, x1), minY = Math.min(y0, y1), maxY = Math.max(y0, y1);
        if (maxX - minX <= 0 || maxY - minY <= 0) throw new IllegalArgumentException("bad bbox");
        int w = r.integer("width", -1, 1, 4096), h = r.integer("height", -1, 1, 4096);
        if (w < 0 || h < 0) throw new IllegalArgumentException("missing width/height");
        return png(minX, maxX, minY, maxY, w, h, r.time("time", r.now).getEpochSecond() / 60.0);
    }

    /** A 256 px TMS tile ({code}+{config}+{time}/{z}/{x}/{y}.png, y counted from the south) of the WMS field; valid_time wins over the path time. */
    private static Reply tms(JsonObject d, Req r) throws Exception {
        String[] p = r.path.substring("tms/1.0.0/".length()).replaceFirst("\\.png$", "").split("/");
        String[] layer = p[0].split("\\+");
        if (p.length != 4 || layer.length != 3) throw new HttpError(404, "not found");
        // As in wms, the product lookup only rejects unknown layers, and the tile is cut from the
        // one field shared by all products.
        product(d, layer[0], layer[1]);
        int z = Integer.parseInt(p[1]), x = Integer.parseInt(p[2]), y = Integer.parseInt(p[3]);
        if (z < 0 || z > 22 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) throw new IllegalArgumentException("bad tile");
        double size = 2 * MERCATOR_EDGE / (1 << z), minX = -MERCATOR_EDGE + x * size, minY = -MERCATOR_EDGE + y * size;
        Instant time = r.get("valid_time") != null ? r.time("valid_time", null) : Instant.parse(layer[2]);
        return png(minX, minX + size, minY, minY + size, 256, 256, time.getEpochSecond() / 60.0);
    }

    /** The product's value at lat/lon for the instance time: the intensity (%) of the field the WMS images draw. */
    private static Reply pointQuery(JsonObject d, Req r) {
        String[] p = r.path.substring("point-query/".length()).replaceFirst("\\.json$", "").split("/");
        if (p.length != 2) throw new HttpError(404, "not found");
        // The product is checked but not used for the value: every product reports the intensity
        // of the same shared field at the point.
        product(d, p[0], p[1]);
        double lat = lat(r), lon = lon(r);
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(Math.max(-85, Math.min(85, lat))) / 2)) * MERCATOR_EDGE / Math.PI;
        double f = field(lon * MERCATOR_EDGE / 180, y, r.time("time", r.now).getEpochSecond() / 60.0);
        long level = f > 0.2 ? Math.round((f - 0.2) / 0.8 * 100) : 0;
        Map<String, Object> value = value(level, "%");
        value.put("description", level == 0 ? "None" : level < 34 ? "Light" : level < 67 ? "Moderate" : "Heavy");
        return Reply.json(obj("point_query", obj("coordinate", coord(lat, lon), "product", p[0], "value", value)));
    }

    private static final double MERCATOR_EDGE = 20037508.342789244;

    /** The product field at an EPSG:3857 point and time (minutes since the epoch), -1..1; drawn where above 0.2. */
    private static double field(double x, double y, double minutes) {
        // One fixed pattern stands in for every product's data. Example: at x = y = 0 and minutes
        // = 0 it is sin 0 · cos 0 = 0, below the 0.2 threshold, so that pixel stays transparent
        // and the point query reports level 0, "None".
        return Math.sin(x / 3e5 + minutes / 60) * Math.cos(y / 2e5 - minutes / 90);
    }

    private static Reply png(double minX, double maxX, double minY, double maxY, int w, int h, double minutes) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < h; py++) {
            double y = maxY - (py + 0.5) / h * (maxY - minY);
            for (int px = 0; px < w; px++) {
                double x = minX + (px + 0.5) / w * (maxX - minX);
                double f = field(x, y, minutes);
                if (f > 0.2) {
                    int level = (int) Math.min(255, (f - 0.2) / 0.8 * 255);
                    img.setRGB(px, py, (160 << 24) | (level << 16) | ((255 - level) << 8) | 40);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static long floor(long seconds, long step) {
        return Math.floorDiv(seconds, step) * step;
    }

    // endregion

    // region Helpers

    private static Reply alerts(JsonObject d, Req r, Predicate<JsonObject> where) {
        return list("alerts", d, "alerts", o -> at(o, r, "expires").isAfter(r.now) && where.test(o), o -> {
            List<Object> pts = new ArrayList<>();
            for (JsonElement p : o.getAsJsonArray("points")) pts.add(coord(p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()));
            return obj("id", o.get("id").getAsString(), "event", o.get("event").getAsString(), "color", o.get("color").getAsString(),
                    "expires", iso(at(o, r, "expires")), "points", pts);
        });
    }

    private static Reply list(String name, JsonObject d, String set, Predicate<JsonObject> where, Function<JsonObject, Object> shape) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray(set)) if (where.test(e.getAsJsonObject())) out.add(shape.apply(e.getAsJsonObject()));
        return Reply.json(Collections.singletonMap(name, out));
    }

    private static Map<String, Object> placemark(JsonObject c) {
        String city = c.get("city").getAsString(), shortName = c.get("short").getAsString();
        return obj("coordinate", coord(c), "city", city, "state", obj("name", c.get("state").getAsString(), "short", shortName),
                "country", "US", "full_name", city + ", " + shortName + ", US");
    }

    /** Ray casting over [lat, lon] points. */
    static boolean inside(JsonArray poly, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double ai = poly.get(i).getAsJsonArray().get(0).getAsDouble(), oi = poly.get(i).getAsJsonArray().get(1).getAsDouble();
            double aj = poly.get(j).getAsJsonArray().get(0).getAsDouble(), oj = poly.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((ai > lat) != (aj > lat) && lon < (oj - oi) * (lat - ai) / (aj - ai) + oi) in = !in;
        }
        return in;
    }

    private static JsonObject nearest(JsonArray set, double lat, double lon) {
        JsonObject best = null;
        for (JsonElement e : set) if (best == null || km(e.getAsJsonObject(), lat, lon) < km(best, lat, lon)) best = e.getAsJsonObject();
        return best;
    }

    private static double km(JsonObject o, double lat, double lon) {
        double la = Math.toRadians(o.get("lat").getAsDouble()), lb = Math.toRadians(lat);
        double dl = Math.toRadians(lon - o.get("lon").getAsDouble());
        double a = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static boolean between(JsonObject o, double s, double n, double w, double e) {
        double lat = o.get("lat").getAsDouble(), lon = o.get("lon").getAsDouble();
        return lat >= s && lat <= n && lon >= w && lon <= e;
    }

    private static boolean within(Instant t, Instant start, Instant end) {
        return !t.isBefore(start) && !t.isAfter(end);
    }

    /** A data-set time given in minutes relative to the request's now. */
    private static Instant at(JsonObject o, Req r, String field) {
        return r.now.plusSeconds(o.get(field).getAsLong() * 60).truncatedTo(ChronoUnit.SECONDS);
    }

    private static double lat(Req r) {
        return r.num("lat", -90, 90);
    }

    private static double lon(Req r) {
        return r.num("lon", -180, 180);
    }

    private static String iso(Instant t) {
        return t.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Map<String, Object> coord(JsonObject o) {
        return coord(o.get("lat").getAsDouble(), o.get("lon").getAsDouble());
    }

    private static Map<String, Object> coord(double lat, double lon) {
        return obj("lat", lat, "lon", lon);
    }

    private static Map<String, Object> value(double v, String units) {
        return obj("value", v, "units", units);
    }

    /** The data-set number named field as a value, or null when the data set has none. */
    private static Map<String, Object> opt(JsonObject o, String field, String units) {
        return o.has(field) && !o.get(field).isJsonNull() ? value(o.get(field).getAsDouble(), units) : null;
    }

    /** The oldest time a max_age parameter (hours) allows; any time without one. */
    private static Instant maxAge(Req r) {
        return r.get("max_age") == null ? Instant.MIN : r.now.minusSeconds((long) (r.num("max_age") * 3600));
    }

    private static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // endregion
}
