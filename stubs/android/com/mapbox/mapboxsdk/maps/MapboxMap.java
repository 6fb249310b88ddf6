/*
 * Stand-in for the Mapbox map SDK's MapboxMap (the SDK's native renderer runs on devices only). It
 * draws nothing: it keeps the camera, the style and the annotations the code sets, and answers from
 * them. setStyle fetches the style JSON for real over HTTP with the OkHttp client set on
 * HttpRequestUtil (so its interceptors run), on a worker thread, and loads it on the main looper; the
 * style callbacks then run (a failed fetch is logged and the style stays unloaded, as in the SDK).
 * A camera change is applied at once; the camera-idle listeners follow on the main looper, once for
 * changes made together, and an animateCamera callback's onFinish before them. Nothing animates.
 * queryRenderedFeatures hit-tests the features of the style's GeoJSON sources drawn by the visible
 * symbol, circle, line and fill layers asked for (layer filter, icon image size, anchor and offset,
 * circle radius, line width), topmost layer first, in Web Mercator (see Projection).
 *
 * Hooks for tests (not in the real type): performMapClick(LatLng), performMapLongClick(LatLng).
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

public final class MapboxMap {
    private static final Pattern TOKEN = Pattern.compile("\\{([^}]+)\\}");

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private boolean idlePending;
    private final int[] padding = new int[4];

    private Style style;
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();

    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> mapLongClickListeners = new ArrayList<>();

    MapboxMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    //region style
    /** Fetches the style the builder names (http/https) and loads it; the callback runs on the main looper once loaded. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style next = new Style(builder);
        style = next;
        awaitingStyle.add(0, callback);
        String uri = builder.getUri();
        new Thread(() -> {
            String json = null;
            try (Response response = HttpRequestUtil.getOkHttpClient().newCall(new Request.Builder().url(uri).build()).execute()) {
                if (response.isSuccessful()) json = response.body().string();
                else Log.e("Mbgl-MapboxMap", "Failed to load style " + uri + ": HTTP " + response.code());
            } catch (Exception e) {
                Log.e("Mbgl-MapboxMap", "Failed to load style " + uri + ": " + e);
            }
            String loaded = json;
            if (loaded != null) handler.post(() -> {
                if (style != next) return;
                next.load(loaded);
                List<Style.OnStyleLoaded> callbacks = new ArrayList<>(awaitingStyle);
                awaitingStyle.clear();
                for (Style.OnStyleLoaded c : callbacks) if (c != null) c.onStyleLoaded(next);
            });
        }, "mbgl-style-loader").start();
    }

    /** The style once fully loaded, else null. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    /** Calls back at once when the style is loaded, else when it is. */
    public void getStyle(@NonNull Style.OnStyleLoaded onStyleLoaded) {
        if (getStyle() != null) onStyleLoaded.onStyleLoaded(style);
        else awaitingStyle.add(onStyleLoaded);
    }
    //endregion

    //region camera
    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        return new Projection(camera, width, height, view.getResources().getDisplayMetrics().density);
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = minZoom;
        setCamera(camera, null);
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
        setCamera(camera, null);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.getCameraPosition(this), null);
    }

    public void animateCamera(CameraUpdate update) {
        setCamera(update.getCameraPosition(this), null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        setCamera(update.getCameraPosition(this), callback);
    }

    private void setCamera(CameraPosition next, CancelableCallback callback) {
        double lat = Math.max(-85.051128779807, Math.min(85.051128779807, next.target.getLatitude()));
        camera = new CameraPosition(new LatLng(lat, next.target.getLongitude()), Math.max(minZoom, Math.min(maxZoom, next.zoom)), next.tilt, next.bearing);
        if (callback != null) handler.post(callback::onFinish);
        if (idlePending) return;
        idlePending = true;
        handler.post(() -> {
            idlePending = false;
            for (OnCameraIdleListener l : new ArrayList<>(cameraIdleListeners)) l.onCameraIdle();
        });
    }
    //endregion

    //region listeners
    public void addOnCameraIdleListener(@NonNull OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    public void addOnMapClickListener(@NonNull OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void addOnMapLongClickListener(@NonNull OnMapLongClickListener listener) {
        mapLongClickListeners.add(listener);
    }

    /** Test hook: a tap at the point; the click listeners in order until one consumes it. */
    public boolean performMapClick(@NonNull LatLng point) {
        for (OnMapClickListener l : new ArrayList<>(mapClickListeners)) if (l.onMapClick(point)) return true;
        return false;
    }

    /** Test hook: a long press at the point; the long-click listeners in order until one consumes it. */
    public boolean performMapLongClick(@NonNull LatLng point) {
        for (OnMapLongClickListener l : new ArrayList<>(mapLongClickListeners)) if (l.onMapLongClick(point)) return true;
        return false;
    }
    //endregion

    //region annotations
    public Polyline addPolyline(@NonNull PolylineOptions polylineOptions) {
        return polylineOptions.getPolyline();
    }

    /** Removes the annotations: the stand-in keeps none. */
    public void clear() {
    }
    //endregion

    //region queries
    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull PointF coordinates, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        Style s = getStyle();
        if (s == null) return found;
        List<Layer> layers = s.getLayers();
        Projection projection = getProjection();
        float density = view.getResources().getDisplayMetrics().density;
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (layerIds != null && layerIds.length > 0 && !Arrays.asList(layerIds).contains(layer.getId())) continue;
            if (Property.NONE.equals(constant(layer, "visibility", null))) continue;
            Source source = layer.getSourceId() == null ? null : s.getSource(layer.getSourceId());
            if (!(source instanceof GeoJsonSource)) continue;
            for (Feature f : ((GeoJsonSource) source).querySourceFeatures(null)) {
                Expression filter = layer.getFilter();
                if (filter != null && !Boolean.TRUE.equals(filter.evaluate(f, camera.zoom))) continue;
                if (f.geometry() != null && hit(s, layer, f, f.geometry(), coordinates, projection, density)) found.add(f);
            }
        }
        return found;
    }

    private boolean hit(Style s, Layer layer, Feature f, Geometry g, PointF p, Projection projection, float density) {
        if (g instanceof Point) {
            PointF at = projection.toScreenLocation(new LatLng(((Point) g).latitude(), ((Point) g).longitude()));
            if (layer instanceof CircleLayer) {
                double r = number(layer, "circle-radius", f, 5) * density;
                return Math.hypot(p.x - at.x, p.y - at.y) <= r;
            }
            if (!(layer instanceof SymbolLayer)) return false;
            double size = number(layer, "icon-size", f, 1);
            Object name = constant(layer, "icon-image", f);
            Bitmap icon = name == null ? null : s.getImage(fill(name.toString(), f));
            double w = icon == null ? 20 * density : icon.getWidth() * size, h = icon == null ? 20 * density : icon.getHeight() * size;
            Object anchor = constant(layer, "icon-anchor", f);
            String a = anchor == null ? "center" : anchor.toString();
            double left = at.x - (a.endsWith("left") ? 0 : a.endsWith("right") ? w : w / 2);
            double top = at.y - (a.startsWith("top") ? 0 : a.startsWith("bottom") ? h : h / 2);
            Object offset = constant(layer, "icon-offset", f);
            if (offset instanceof Object[]) {
                left += ((Number) ((Object[]) offset)[0]).doubleValue() * size * density;
                top += ((Number) ((Object[]) offset)[1]).doubleValue() * size * density;
            }
            return p.x >= left && p.x <= left + w && p.y >= top && p.y <= top + h;
        }
        if (g instanceof MultiLineString || g instanceof MultiPolygon) {
            List<? extends Geometry> parts = g instanceof MultiLineString ? ((MultiLineString) g).lineStrings() : ((MultiPolygon) g).polygons();
            for (Geometry part : parts) if (hit(s, layer, f, part, p, projection, density)) return true;
            return false;
        }
        List<List<Point>> lines = g instanceof LineString ? Arrays.asList(((LineString) g).coordinates())
                : g instanceof Polygon ? ((Polygon) g).coordinates() : new ArrayList<>();
        if (layer instanceof LineLayer) {
            double half = Math.max(1, number(layer, "line-width", f, 1) * density / 2);
            for (List<Point> line : lines) {
                for (int i = 1; i < line.size(); i++) {
                    if (distance(p, projection.toScreenLocation(latLng(line.get(i - 1))), projection.toScreenLocation(latLng(line.get(i)))) <= half) return true;
                }
            }
            return false;
        }
        if (!(layer instanceof FillLayer) || !(g instanceof Polygon)) return false;
        boolean inside = false;
        for (List<Point> ring : lines) {
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                PointF a = projection.toScreenLocation(latLng(ring.get(i))), b = projection.toScreenLocation(latLng(ring.get(j)));
                if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) inside = !inside;
            }
        }
        return inside;
    }

    private static LatLng latLng(Point point) {
        return new LatLng(point.latitude(), point.longitude());
    }

    private static double distance(PointF p, PointF a, PointF b) {
        double dx = b.x - a.x, dy = b.y - a.y, len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    /** A layer property's value for a feature at the camera zoom (expressions evaluated), or null when not set. */
    private Object constant(Layer layer, String name, Feature f) {
        PropertyValue<?> v = layer.getProperty(name);
        if (v == null) return null;
        return v.isExpression() ? v.getExpression().evaluate(f, camera.zoom) : v.value;
    }

    private double number(Layer layer, String name, Feature f, double fallback) {
        Object v = constant(layer, name, f);
        return v instanceof Number ? ((Number) v).doubleValue() : fallback;
    }

    /** Replaces {property} tokens of an icon name with the feature's property values. */
    private static String fill(String name, Feature f) {
        Matcher m = TOKEN.matcher(name);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            m.appendReplacement(b, Matcher.quoteReplacement(f.hasNonNullValueForProperty(key) ? f.getProperty(key).getAsString() : ""));
        }
        return m.appendTail(b).toString();
    }
    //endregion

    public interface OnMapClickListener {
        boolean onMapClick(@NonNull LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(@NonNull LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
