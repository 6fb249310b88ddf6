/*
 * Converts API JSON bodies into the app's model objects. The small readers at the top each map one
 * field and are reused by every model parser below and by the forecast parsers. Each model parser
 * opens the body, takes one top-level key and, for lists, builds one model per array element in
 * server order. Optional fields read through optString, date or value become null when missing or
 * JSON null; required keys go through the get calls and throw JSONException. Color and time
 * parsing can also throw unchecked exceptions that fall outside the declared JSONException.
 */
package com.bradanor.velocityweather.Core.Parsers;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Parsers of the JSON responses of the API and of the pieces they share (times, coordinates,
 * values with units).
 */
public final class ModelParsers {

    private ModelParsers() {
    }

    // region Common pieces

    @Nullable
    public static String optString(@NonNull JSONObject json, @NonNull String name) throws JSONException {
        // isNull covers both a missing key and an explicit JSON null, so a JSON null becomes Java
        // null instead of reaching getString.
        return json.isNull(name) ? null : json.getString(name);
    }

    @Nullable
    public static Date date(@NonNull JSONObject json, @NonNull String name) throws JSONException {
        String time = optString(json, name);
        // Instant.parse expects an ISO-8601 instant; other text throws DateTimeParseException,
        // which is unchecked and escapes past the JSONException contract.
        return time == null ? null : Date.from(Instant.parse(time));
    }

    @NonNull
    public static LatLng coordinate(@NonNull JSONObject json) throws JSONException {
        // Both lat and lon are required; a missing one throws JSONException. LatLng clamps
        // latitude to ±90 and wraps longitude into [-180, 180), so out-of-range input is altered
        // rather than rejected.
        return new LatLng(json.getDouble("lat"), json.getDouble("lon"));
    }

    /** @return the value {"value": 21.5, "units": "C", "description": ...} named name, or null */
    @Nullable
    public static DataValue value(@NonNull JSONObject json, @NonNull String name) throws JSONException {
        // The field as a whole may be absent, but once present its value and units are required
        // and only description may be missing. For example {"value": 21.5, "units": "C"} gives
        // 21.5 in the unit Units.fromCode maps "C" to, with a null description.
        if (json.isNull(name)) return null;
        JSONObject value = json.getJSONObject(name);
        return new DataValue(value.getDouble("value"), Units.fromCode(value.getString("units")), optString(value, "description"));
    }

    @NonNull
    public static List<LatLng> coordinates(@NonNull JSONArray json) throws JSONException {
        // Presized to the array length; every element must be an object with lat and lon, and
        // order is kept.
        List<LatLng> points = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            points.add(coordinate(json.getJSONObject(i)));
        }
        return points;
    }

    // endregion

    // region Models

    @NonNull
    public static ProductInstanceArray productInstances(@NonNull String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONArray instances = json.getJSONArray("instances");
        List<ProductInstance> list = new ArrayList<>(instances.length());
        for (int i = 0; i < instances.length(); i++) {
            String time = instances.getJSONObject(i).getString("time");
            // Both the parsed time and the server's exact text are kept, so the text can later be
            // sent back unchanged. ZonedDateTime.parse needs an offset or zone in the text and
            // throws an unchecked DateTimeParseException otherwise.
            list.add(new ProductInstance(ZonedDateTime.parse(time), time));
        }
        // issued_time is optional, so products without it get a null forecast issue time.
        return new ProductInstanceArray(list, optString(json, "issued_time"));
    }

    @NonNull
    public static Placemark placemark(@NonNull JSONObject json) throws JSONException {
        Placemark placemark = new Placemark();
        placemark.coordinate = coordinate(json.getJSONObject("coordinate"));
        placemark.city = optString(json, "city");
        // state is optional: when missing or null, placemark.state is left unset; inside it, name
        // and short may each be null.
        if (!json.isNull("state")) {
            JSONObject state = json.getJSONObject("state");
            placemark.state = new Placemark.State(optString(state, "name"), optString(state, "short"));
        }
        placemark.country = optString(json, "country");
        placemark.fullName = optString(json, "full_name");
        return placemark;
    }

    @NonNull
    public static Placemark reverseGeocode(@NonNull String body) throws JSONException {
        // The placemark object is required here, unlike the optional fields inside it.
        return placemark(new JSONObject(body).getJSONObject("placemark"));
    }

    @NonNull
    public static PlacemarkArray placemarks(@NonNull String body) throws JSONException {
        JSONArray json = new JSONObject(body).getJSONArray("placemarks");
        PlacemarkArray placemarks = new PlacemarkArray();
        for (int i = 0; i < json.length(); i++) {
            placemarks.add(placemark(json.getJSONObject(i)));
        }
        return placemarks;
    }

    @NonNull
    public static UTCOffset utcOffset(@NonNull String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        String id = json.getString("time_zone");
        TimeZone timeZone = TimeZone.getTimeZone(id);
        // TimeZone.getTimeZone falls back to GMT for an ID it does not know, so a changed ID shows
        // the zone is unknown on this device.
        if (!timeZone.getID().equals(id)) {
            // a zone this device does not know: keep its offset
            timeZone = new SimpleTimeZone(json.getInt("offset_seconds") * 1000, id);
        }
        UTCOffset offset = new UTCOffset();
        offset.timeZone = timeZone;
        return offset;
    }

    @NonNull
    public static AlertPolygonArray alertPolygons(@NonNull String body) throws JSONException {
        JSONArray json = new JSONObject(body).getJSONArray("alerts");
        AlertPolygonArray alerts = new AlertPolygonArray();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            AlertPolygon alert = new AlertPolygon();
            alert.id = optString(item, "id");
            alert.event = optString(item, "event");
            alert.expires = date(item, "expires");
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for anything else, which aborts the whole list.
            alert.strokeColor = Color.parseColor(item.getString("color"));
            alert.points = coordinates(item.getJSONArray("points"));
            // Start each bound at the opposite extreme so the first point sets all four. Points
            // (10, 20) and (12, 18) give south 10, north 12, west 18, east 20.
            double south = 90, west = 180, north = -90, east = -180;
            for (LatLng point : alert.points) {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            // With no points the bounds would stay at south 90 above north -90, which LatLngBounds
            // rejects, so bounds are left unset instead.
            if (!alert.points.isEmpty()) {
                alert.bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
            }
            alerts.add(alert);
        }
        return alerts;
    }

    @NonNull
    public static LightningStrikeArray lightningStrikes(@NonNull String body) throws JSONException {
        JSONArray json = new JSONObject(body).getJSONArray("lightning");
        LightningStrikeArray strikes = new LightningStrikeArray();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            LightningStrike strike = new LightningStrike();
            strike.coordinate = coordinate(item.getJSONObject("coordinate"));
            strike.time = date(item, "time");
            // amplitude is required; a missing or non-numeric value throws and fails the whole
            // list.
            strike.amplitude = item.getDouble("amplitude");
            strikes.add(strike);
        }
        return strikes;
    }

    @NonNull
    public static EarthquakeArray earthquakes(@NonNull String body) throws JSONException {
        JSONArray json = new JSONObject(body).getJSONArray("earthquakes");
        EarthquakeArray earthquakes = new EarthquakeArray();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            Earthquake earthquake = new Earthquake();
            // The identifier may be null, while coordinate is required for every earthquake.
            earthquake.identifier = optString(item, "id");
            earthquake.coordinate = coordinate(item.getJSONObject("coordinate"));
            earthquake.issueTime = date(item, "issue_time");
            earthquake.magnitude = value(item, "magnitude");
            earthquake.depth = value(item, "depth");
            earthquakes.add(earthquake);
        }
        return earthquakes;
    }

    @NonNull
    public static LocalStormReportArray localStormReports(@NonNull String body) throws JSONException {
        JSONArray json = new JSONObject(body).getJSONArray("reports");
        LocalStormReportArray reports = new LocalStormReportArray();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            LocalStormReport report = new LocalStormReport();
            report.coordinate = coordinate(item.getJSONObject("coordinate"));
            report.time = date(item, "time");
            report.type = optString(item, "type");
            // magnitude comes through value, so a report without one gets null.
            report.magnitude = value(item, "magnitude");
            report.remarks = optString(item, "remarks");
            reports.add(report);
        }
        return reports;
    }

    @NonNull
    public static Condition metar(@NonNull String body) throws JSONException {
        // A single observation under "metar"; its coordinate and weather_code objects are
        // required.
        JSONObject json = new JSONObject(body).getJSONObject("metar");
        Condition condition = new Condition();
        condition.station = optString(json, "station");
        condition.coordinate = coordinate(json.getJSONObject("coordinate"));
        condition.time = date(json, "time");
        condition.temperature = value(json, "temperature");
        JSONObject weatherCode = json.getJSONObject("weather_code");
        condition.weatherCodeValue = optString(weatherCode, "value");
        condition.weatherCodeText = optString(weatherCode, "text");
        // optBoolean gives false when daylight is absent.
        condition.daylight = json.optBoolean("daylight");
        return condition;
    }

    @NonNull
    public static List<Buoy> buoys(@NonNull String body) throws JSONException {
        JSONArray json = new JSONObject(body).getJSONArray("buoys");
        List<Buoy> buoys = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            Buoy buoy = new Buoy();
            buoy.identifier = optString(item, "id");
            buoy.coordinate = coordinate(item.getJSONObject("coordinate"));
            // Every buoy measurement is optional, so a buoy may carry only some of them.
            buoy.temperature = value(item, "temperature");
            buoy.windSpeed = value(item, "wind_speed");
            buoy.waveHeight = value(item, "wave_height");
            buoy.waveDomPeriod = value(item, "wave_dom_period");
            buoy.waterTemperature = value(item, "water_temperature");
            buoy.pressure = value(item, "pressure");
            buoys.add(buoy);
        }
        return buoys;
    }

    @NonNull
    public static List<HurricaneHunter> hurricaneHunters(@NonNull String body) throws JSONException {
        JSONArray json = new JSONObject(body).getJSONArray("hurricane_hunters");
        List<HurricaneHunter> hunters = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            HurricaneHunter hunter = new HurricaneHunter();
            hunter.aircraftId = optString(item, "aircraft_id");
            // points is required per flight; each point needs a coordinate, while time, altitude
            // and wind speed may be null.
            JSONArray points = item.getJSONArray("points");
            hunter.points = new ArrayList<>(points.length());
            for (int j = 0; j < points.length(); j++) {
                JSONObject p = points.getJSONObject(j);
                HurricaneHunterPoint point = new HurricaneHunterPoint();
                point.coordinate = coordinate(p.getJSONObject("coordinate"));
                point.time = date(p, "time");
                point.altitude = value(p, "altitude");
                point.windSpeed = value(p, "wind_speed");
                hunter.points.add(point);
            }
            hunters.add(hunter);
        }
        return hunters;
    }

    @NonNull
    public static List<SpaghettiPlot> spaghettiPlots(@NonNull String body) throws JSONException {
        JSONArray json = new JSONObject(body).getJSONArray("spaghetti_plots");
        List<SpaghettiPlot> plots = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            SpaghettiPlot plot = new SpaghettiPlot();
            plot.name = optString(item, "name");
            JSONArray models = item.getJSONArray("models");
            plot.models = new ArrayList<>(models.length());
            for (int j = 0; j < models.length(); j++) {
                JSONObject m = models.getJSONObject(j);
                SpaghettiPlotModel model = new SpaghettiPlotModel();
                model.name = optString(m, "name");
                // Each model's color is required and goes through Color.parseColor, so a bad color
                // string throws and fails all plots.
                model.color = Color.parseColor(m.getString("color"));
                JSONArray points = m.getJSONArray("points");
                model.points = new ArrayList<>(points.length());
                for (int k = 0; k < points.length(); k++) {
                    SpaghettiPlotPoint point = new SpaghettiPlotPoint();
                    // Every track point must hold a coordinate object; its time may be null.
                    point.coordinate = coordinate(points.getJSONObject(k).getJSONObject("coordinate"));
                    point.time = date(points.getJSONObject(k), "time");
                    model.points.add(point);
                }
                plot.models.add(model);
            }
            plots.add(plot);
        }
        return plots;
    }

    @NonNull
    public static PointQuery pointQuery(@NonNull String body) throws JSONException {
        // The point_query object and its coordinate are required; product and value may be null.
        JSONObject json = new JSONObject(body).getJSONObject("point_query");
        PointQuery query = new PointQuery();
        query.coordinate = coordinate(json.getJSONObject("coordinate"));
        query.productCode = optString(json, "product");
        query.value = value(json, "value");
        return query;
    }

    // endregion
}
