/*
 * Displays weather layers on top of a MapboxMap. The constructor installs a signing OkHttp client
 * for map requests, sets up gestures and camera listeners, then loads a light or dark style; when
 * the style has loaded, its callback runs initStyle, which builds anchor layers, the info-window
 * source and a SymbolManager, and then calls the load listener. MapboxLayer objects added through
 * addLayer are kept in the layers list in z-index order and receive camera, click, long-click,
 * marker and drag events in that order. pinLayer is held apart and gets click, long-click and
 * marker-select events after them. The instance also serves as data source and listener for an
 * AnimationController: it hands over the layers' animations and forwards the controller's events
 * to an AnimationListener. A second map tracks raw style layers by MapboxLayerType and weight, so
 * new style layers can be stacked relative to the anchors from initStyle.
 */
package com.bradanor.velocityweather.Mapbox;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Client.Credential;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.AnimationController;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerDataSource;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerListener;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;
import com.mapbox.mapboxsdk.plugins.annotation.Annotation;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolDragListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.SignatureException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeatherMapbox implements AnimationControllerDataSource, AnimationControllerListener, MapboxMap.OnMapClickListener, MapboxMap.OnMapLongClickListener{
    /**
     * Id of the info-window SymbolLayer built in initStyle. onMapClick queries rendered features
     * of this layer to detect taps on an info window, and the SymbolManager receives it as its
     * layer id argument.
     */
    public static final String INFO_WINDOW_LAYER_ID = "INFO_WINDOW_LAYER_ID";
    /**
     * Values returned by getAnimationState, mapped from AnimationController's own states.
     */
    public static final int STOPPED = 2;
    public static final int PAUSED = 1;
    public static final int PLAYING = 0;

    /**
     * Constants for the ways to display maps.
     * <p/>
     * This includes Auto, Light and Dark.
     * </p>
     *
     * @see #setMapType(int)
     * @see #getMapType()
     */
    public static final int MAP_TYPE_AUTO = 0;
    public static final int MAP_TYPE_LIGHT = 1;
    public static final int MAP_TYPE_DARK = 2;

    /**
     * Both come from the caller. invalidate clears the map's content but keeps these references.
     */
    protected final MapboxMap map;
    protected final MapView mapView;

    /**
     * The last map type applied. setMapType compares against it to skip reloading an identical
     * style.
     */
    private int mapType = MAP_TYPE_AUTO;
    private OnWeatherMapClickListener clickListener;
    private OnWeatherMapLongClickListener longClickListener;
    /**
     * Called from the constructor's style callback only; a later style reload in setMapType does
     * not call it again.
     */
    private final OnWeatherMapLoadListener loadListener;
    private AnimationListener animationListener;

    /**
     * Used to read night mode in getStyleUrl and passed to each layer's load; invalidate sets it
     * to null.
     */
    private Context context;
    /**
     * Created in the constructor with this instance as both data source and listener, and set to
     * null by invalidate. Only stopAnimation checks it for null; the other animation methods
     * dereference it directly.
     */
    private AnimationController animationController;
    /**
     * Rebuilt by initStyle on every style load, and the previous manager is destroyed, so callers
     * should fetch it again through getSymbolManager after a style change.
     */
    private SymbolManager symbolManager;

    /**
     * Not part of layers: it misses camera updates, opacity refresh, animations, drag-end events
     * and clear. It gets clicks and long clicks only when no regular layer returned true.
     */
    @Nullable
    private MapboxLayer pinLayer;

    /**
     * Null until the first style load, which is why deselectMarkers checks it. Each change to
     * infoWindowFeatures is pushed to it as a whole collection, and the symbol layer draws only
     * features whose "selected" property is true.
     */
    private GeoJsonSource infoWindowSource;
    private List<Feature> infoWindowFeatures = new ArrayList<>();

    /**
     * For each MapboxLayerType, the style layer ids and weights used to place layers. initStyle
     * replaces each list with a single weight-0 anchor entry.
     */
    private Map<MapboxLayerType, List<LayerEntry>> layerEntriesByType = new HashMap<>();
    /**
     * Kept in ascending z-index order by addLayer. Event dispatch, animation collection and
     * unloading all follow this order.
     */
    private final List<MapboxLayer> layers = new ArrayList<>();

    /** Style paths on the map host, which is SDKConfiguration's API host. */
    public static final String BARON_MAPBOX_LIGHT_STYLE_URL = "/styles/light/style.json";
    public static final String BARON_MAPBOX_DARK_STYLE_URL = "/styles/dark/style.json";

    //region mapbox layers styling fields
    private float layersOpacity = 1;
    /**
     * Records a style layer only by its id, together with its type and weight. addLayer(Layer,
     * MapboxLayerType, float) sorts these entries by weight to decide which existing layer a new
     * one goes directly above.
     */
    private class LayerEntry {
        public String layerId;
        public MapboxLayerType layerType;
        public float weight;

        /**
         * Copies the id rather than keeping the Layer, so lookups and removals elsewhere compare
         * ids only.
         */
        public LayerEntry(@NonNull Layer layer, @NonNull MapboxLayerType layerType, float weight) {
            this.layerId = layer.getId();
            this.layerType = layerType;
            this.weight = weight;
        }

        @Override
        public String toString() {
            return "MapboxLLLayer{ layerId=" + layerId + ", type=" + layerType + ", weight=" + weight + '}';
        }

    }
    //endregion

    @Retention(RetentionPolicy.SOURCE)
    public @interface MapType {}

    /**
     * Source-only marker placed on getAnimationState's return type; it is discarded at compile
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationState {}

    //region WeatherMapbox implementation
    public WeatherMapbox(@NonNull MapView mapView, @NonNull MapboxMap map, @NonNull Context context, @NonNull OnWeatherMapLoadListener loadListener) {
        // Reads the saved type from the private "MapsConfiguration" preferences under the key
        // "mapType", defaulting to MAP_TYPE_AUTO. Nothing in this class writes that key.
        this(mapView, map, context, loadListener, context.getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE).getInt("mapType", MAP_TYPE_AUTO));
    }

    public WeatherMapbox(@NonNull MapView mapView, @NonNull MapboxMap map, @NonNull Context context, @NonNull OnWeatherMapLoadListener loadListener, int mapType) {
        Preconditions.checkNotNull(map, "map cannot be null");
        Preconditions.checkNotNull(context, "context cannot be null");
        this.map = map;
        this.mapView = mapView;
        this.context = context;

        // Passing this twice makes the controller pull animations through getAnimations and report
        // progress through the onAnimation callbacks below.
        animationController = new AnimationController(this, this);

        //region Добавление авторизационных данных
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        Dispatcher dispatcher = new Dispatcher();
        // Raises OkHttp's per-host limit of concurrent requests (five by default) to 20, so many
        // requests to the same host can run in parallel.
        dispatcher.setMaxRequestsPerHost(20);
        clientBuilder.dispatcher(dispatcher);

        // As a network interceptor, signRequest runs for every request that actually goes over the
        // network, including follow-ups such as redirects.
        clientBuilder.addNetworkInterceptor(chain -> signRequest(chain));

        OkHttpClient okHttpClient = clientBuilder.build();
        // HttpRequestUtil holds the client statically, so this replaces the HTTP client for all
        // map requests in the process, not just for this map.
        HttpRequestUtil.setOkHttpClient(okHttpClient);
        //endregion

        //region set EventListeners for weather map
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        // Fires after gestures and after programmatic moves alike. Any running product animation
        // is stopped, then each layer is told the settled camera position and projection.
        map.addOnCameraIdleListener(() -> {
            stopAnimation();
            notifyCameraChanged();
        });
        // Limits zoom to between 2 and 20 whatever gestures or camera updates request.
        map.setMinZoomPreference(2.0);
        map.setMaxZoomPreference(20.0);
        map.addOnMapClickListener(this);
        map.addOnMapLongClickListener(this);
        //endregion

        this.loadListener = loadListener;
        // Stored before the asynchronous style load so that getMapType already reports the
        // requested type.
        this.mapType = mapType;
        String styleUrl = getStyleUrl(mapType);
        // setStyle finishes asynchronously. infoWindowSource, symbolManager and the anchor entries
        // in layerEntriesByType exist only once this callback has run initStyle, and the load
        // listener is notified after that.
        map.setStyle(new Style.Builder().fromUri(styleUrl), style -> {
            initStyle(style);
            if(this.loadListener != null)
                this.loadListener.onMapLoaded(this);
        });
    }

    private void notifyCameraChanged() {
        Log.v("notifyCameraChanged");

        for (MapboxLayer layer : layers) {
            // Camera position and projection are read again for each layer rather than cached once
            // for the loop.
            layer.onCameraChange(getCameraPosition(), getProjection());
        }
    }

    /**
     * Animate the WeatherMapbox to the specified CameraUpdate.
     * <p>
     * Change the map view to match the bounds specified in the CameraUpdate.
     *
     * @param update The CameraUpdate that specifies how the map will change.
     */
    public void animateCamera(CameraUpdate update) {
        // Uses a default duration of 200 ms and no completion callback.
        animateCamera(update, 200, null);
    }

    /**
     * Move the map to a new position by providing an update to the map's camera settings.
     *
     * @param update An object describing how the camera should change
     * @see CameraUpdateFactory
     */
    public void moveCamera(CameraUpdate update) {
        // Every camera method here stops the product animation first. The camera idle listener
        // then stops it again and notifies the layers once the move settles. A null update is
        // ignored.
        stopAnimation();
        if (map != null && update != null) {
            map.moveCamera(update);
        }
    }

    /**
     * Animate the map to the specified LatLng using zoom level
     *
     * @param latLng LatLng to Goto
     * @param zoom   target zoom level
     */
    public void animateCamera(LatLng latLng, float zoom) {
        stopAnimation();
        if (map != null && latLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            // Uses the SDK's default animation duration, unlike the CameraUpdate overload, which
            // uses 200 ms.
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Moves the map to the specified LatLng using zoom level
     *
     * @param latLng LatLng to Goto
     * @param zoom   target zoom level
     */
    public void moveCamera(LatLng latLng, float zoom) {
        stopAnimation();
        if (map != null && latLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Animate the map to the specified LatLng using zoom level
     *
     * @param latLng   LatLng to Goto
     * @param zoom     target zoom level
     * @param callback finishing callback
     */
    public void animateCamera(LatLng latLng, float zoom, MapboxMap.CancelableCallback callback) {
        // Delegates with the same 200 ms default duration as animateCamera(CameraUpdate).
        animateCamera(latLng, zoom, 200, callback);
    }

    /**
     * Animate the WeatherMapbox to the specified CameraUpdate with the specified time.
     * <p>
     * Change the map view to match the bounds specified in the CameraUpdate.
     *
     * @param update   The CameraUpdate that specifies how the map will change.
     * @param duration The time in milliseconds for the transition.
     */
    public void animateCamera(CameraUpdate update, int duration, MapboxMap.CancelableCallback callback) {
        stopAnimation();
        if (map != null && update != null) {
            map.animateCamera(update, duration, callback);
        }
    }

    /**
     * Animate the map to the specified LatLng using zoom level
     *
     * @param latLng   LatLng to Goto
     * @param zoom     target zoom level
     * @param duration animation time in milliseconds
     * @param callback finishing callback
     */
    public void animateCamera(LatLng latLng, float zoom, int duration, MapboxMap.CancelableCallback callback) {
        stopAnimation();
        if (map != null && latLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            map.animateCamera(cameraUpdate, duration, callback);
        }
    }


    /**
     * Invalidate resources used by map
     */
    public void invalidate() {
        // Drops the listeners, the animation controller and the context, and removes annotations
        // through map.clear. The layers list, pinLayer and the style layers are not unloaded here;
        // clear or removeLayer do that.
        Log.v("invalidate");
        animationListener = null;
        if (map != null) {
            map.clear();
        }
        animationController = null;
        clickListener = null;
        longClickListener = null;
        context = null;
    }

    public ZonedDateTime getEndDate() {
        // The three date getters pass straight through to the controller, so they need it to still
        // be set.
        return animationController.getEndDate();
    }

    public ZonedDateTime getNowDate() {
        return animationController.getNowDate();
    }

    public ZonedDateTime getStartDate() {
        return animationController.getStartDate();
    }

    public void setScrollGesturesEnabled(boolean isEnable) {
    }

    public void setOnWeatherMapClickListener(OnWeatherMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnWeatherMapLongClickListener(OnWeatherMapLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Sets a listener for products animation
     *
     * @param listener listener
     */
    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Values go unchanged to MapboxMap.setPadding, which takes pixels.
        map.setPadding(left, top, right, bottom);
    }

    public SymbolManager getSymbolManager() {
        return symbolManager;
    }

    /**
     * Set map type. It can be:
     * 1. {@link WeatherMapbox#MAP_TYPE_AUTO}
     * 2. {@link WeatherMapbox#MAP_TYPE_LIGHT}
     * 3. {@link WeatherMapbox#MAP_TYPE_DARK}
     *
     * @param mapType int style
     */
    public void setMapType(int mapType) {
        // Returning early also means setMapType(MAP_TYPE_AUTO) while already in auto mode does not
        // reload the style, so a change in the system's night mode is not picked up this way.
        if(this.mapType == mapType)
            return;

        Log.v("setMapType - " + mapType);
        String styleUrl = getStyleUrl(mapType);
        // The reload runs initStyle again. That resets the anchor entries, creates a new empty
        // info-window source and replaces the SymbolManager; the load listener is not called.
        // mapType is updated right away, before the asynchronous load finishes.
        map.setStyle(new Style.Builder().fromUri(styleUrl), style -> initStyle(style));
        this.mapType = mapType;
    }

    /**
     * Get WeatherMapbox map type
     *
     * @return mapType
     */
    public int getMapType() {
        return mapType;
    }

    /**
     * Get map instance
     *
     * @return MapboxMap
     */
    public MapboxMap getMap() {
        return map;
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Get map projection
     *
     * @return Projection
     */
    public Projection getProjection() {
        return map.getProjection();
    }

    /**
     * Get map camera position
     *
     * @return CameraPosition
     */
    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public boolean isInfoWindowVisible(long symbolId) {
        // Finds the first feature whose numeric "symbol_id" matches and returns its "selected"
        // flag. It returns false when nothing matches or when the flag is missing; for example,
        // symbol 7 with a stored symbol_id of 7.0 and selected=true gives true.
        boolean infoWindowVisible = false;
        for (Feature feature : infoWindowFeatures) {
            // Comparing longValue lets a symbol_id stored as a double such as 7.0 still match the
            // id 7.
            if(feature.getNumberProperty("symbol_id") != null && feature.getNumberProperty("symbol_id").longValue() == symbolId) {
                Boolean isSelected = feature.getBooleanProperty("selected");
                if (isSelected != null) {
                    infoWindowVisible = isSelected;
                }
                break;
            }
        }
        return infoWindowVisible;
    }

    /**
     * Resets the map type and removes all layers from map
     */
    public void clear() {
        Log.v("clear");

        // Reloads the style only if the current type is not auto, then stops the animation and
        // unloads every regular layer; pinLayer is left in place.
        setMapType(MAP_TYPE_AUTO);

        Log.v("removeAllLayers");

        stopAnimation();

        // Layers are collected during the loop and removed afterwards, so the list is not changed
        // while it is being iterated.
        List<MapboxLayer> list = new ArrayList<>();
        for (MapboxLayer layer : layers) {
            layer.unload();
            list.add(layer);
        }
        layers.removeAll(list);
    }

    public void showInfoWindow(Feature feature) {
        // Features are matched by id(). This pass clears "selected" on every feature with a
        // different id, so only the passed feature can be drawn, and only if it carries
        // selected=true itself.
        for (Feature existFeature : infoWindowFeatures) {
            if(!existFeature.id().equals(feature.id())) {
                existFeature.addBooleanProperty("selected", false);
            }
        }

        boolean alreadyContains = false;
        // A feature with the same id is replaced in place, keeping its position; otherwise the
        // feature is appended. For example, with [a, b] and a new b, the list becomes [a, b']
        // rather than [a, b, b'].
        for (Feature existFeature : infoWindowFeatures) {
            if(existFeature.id().equals(feature.id())) {
                int index = infoWindowFeatures.indexOf(existFeature);
                infoWindowFeatures.set(index, feature);
                alreadyContains = true;
                break;
            }
        }
        if(!alreadyContains)
            infoWindowFeatures.add(feature);

        // Pushes the whole list to the source, which requires initStyle to have run.
        infoWindowSource.setGeoJson(FeatureCollection.fromFeatures(infoWindowFeatures));
    }
    public void hideInfoWindow(Feature feature) {
        // Matches with Feature.equals, so the argument has to equal the stored feature, not merely
        // share its id; the collection is pushed to the source on each pass of the loop.
        for (Feature infoWindowFeature : infoWindowFeatures) {
            if (infoWindowFeature.equals(feature)) {
                infoWindowFeature.addBooleanProperty("selected", false);
            }
            infoWindowSource.setGeoJson(FeatureCollection.fromFeatures(infoWindowFeatures));
        }
    }
    public void deselectMarkers() {
        // Before the first style load there is no source to update, so the call does nothing.
        if(infoWindowSource == null)
            return;

        for (Feature feature : infoWindowFeatures) {
            // Features stay in the list but are hidden, because the symbol layer's filter requires
            // selected to be true.
            feature.addBooleanProperty("selected", false);
        }
        infoWindowSource.setGeoJson(FeatureCollection.fromFeatures(infoWindowFeatures));
    }


    /**
     * When animation is playing you can set current animation progress by this method
     *
     * @param percents percents 0-100
     */
    public void setAnimationProgress(@IntRange(from = 0, to = 100) int percents) {
        // The 0–100 range is only an annotation and is not clamped here; the controller receives
        // the value as given.
        animationController.setAnimationProgress(percents);
    }

    /**
     * Set Dwell period between animation replays
     *
     * @param period period in ms
     */
    public void setDwellPeriod(int period) {
        // Writes the controller's field directly; the controller reads it when it replays.
        animationController.dwellPeriod = period;
    }

    /**
     * Set Animation Step to stride between animation intervals
     *
     * @param step animation step
     */
    public void setAnimationStep(int step) {
        animationController.animationStep = step;
    }

    /**
     * Pause Animation
     */
    public void pauseAnimation() {
        animationController.pauseAnimation();
    }

    /**
     * Stop Animation
     */
    public void stopAnimation() {
        if (animationController != null)
            animationController.stopAnimation();
    }

    /**
     * If there is animation products available, prepare animation
     */
    public void prepareAnimation() {
        animationController.prepareAnimation();
    }

    /**
     * If there is animation products available, start animation
     * Returns true if has products and started, false if there are no any products at all
     */
    public boolean startAnimation() {
        // Returns false without touching the controller when hasAnimations finds nothing to play.
        if (!hasAnimations()) return false;
        animationController.startAnimation();
        return true;
    }

    /**
     * Check Animation state:
     * 1. {@link WeatherMapbox#PLAYING}
     * 2. {@link WeatherMapbox#PAUSED}
     * 3. {@link WeatherMapbox#STOPPED}
     *
     * @return Animation State
     */
    @AnimationState
    public int getAnimationState() {
        int state;
        // PREPARE is reported as PLAYING, and every state other than PAUSED, PLAYING and PREPARE
        // is reported as STOPPED.
        switch (animationController.getAnimationState()) {
            case AnimationController.PAUSED:
                state = WeatherMapbox.PAUSED;
                break;
            case AnimationController.PLAYING:
            case AnimationController.PREPARE:
                state = WeatherMapbox.PLAYING;
                break;
            default:
                state = WeatherMapbox.STOPPED;
                break;
        }
        return state;
    }

    /**
     * Checks if there are any animations
     *
     * @return true or false
     */
    public boolean hasAnimations() {
        // Skips null animations and DependedAnimation. For example, if the only animation layer
        // holds a DependedAnimation, this returns false and startAnimation does nothing, even
        // though getAnimations would still return it.
        for (MapboxLayer layer : layers) {
            if(layer instanceof MapboxAnimationLayer) {
                Animation animation = ((MapboxAnimationLayer) layer).getAnimation();
                if (animation == null || animation instanceof DependedAnimation) continue;
                return true;
            }
        }
        return false;
    }


    @Override
    public void onAnimationPrepare(AnimationController controller) {

    }

    @Override
    public List<Animation> getAnimations(AnimationController controller) {
        // Unlike hasAnimations, this includes DependedAnimation instances; the result is in the
        // layers' z-index order.
        List<Animation> animations = new ArrayList<>();
        for (MapboxLayer mapboxLayer : layers) {
            if(mapboxLayer instanceof MapboxAnimationLayer) {
                Animation animation = ((MapboxAnimationLayer) mapboxLayer).getAnimation();
                if(animation == null)
                    continue;

                animations.add(animation);
            }

        }
        return animations;
    }

    @Override
    public void onAnimationLoadingStart(AnimationController controller) {
        // Each controller event is re-sent with this map in place of the controller, and it is
        // dropped when no listener is set.
        if (animationListener != null) animationListener.onAnimationLoadingStart(this);
    }

    @Override
    public void onAnimationLoadingProgressChanged(AnimationController controller, int loaded, int totalCount) {
        if (animationListener != null)
            animationListener.onAnimationLoadingProgressChanged(this, loaded, totalCount);
    }

    @Override
    public void onAnimationLoadingFinish(AnimationController controller) {
        if (animationListener != null) animationListener.onAnimationLoadingFinish(this);
    }

    @Override
    public void onAnimationStart(AnimationController controller) {
        if (animationListener != null) animationListener.onAnimationStart(this);
    }

    @Override
    public void onAnimationProgressChanged(AnimationController controller, ZonedDateTime time, int percent) {
        if (animationListener != null)
            animationListener.onAnimationProgressChanged(this, time, percent);
    }

    @Override
    public void onAnimationStop(AnimationController controller) {
        if (animationListener != null) animationListener.onAnimationStop(this);
    }


    @Override
    public boolean onMapClick(@NonNull LatLng point) {

        //region проверка и обработка события на содержание в info window feature
        Projection projection = getProjection();
        // queryRenderedFeatures works in screen pixels, so the tapped LatLng is first projected to
        // the screen.
        PointF screenPoint = projection.toScreenLocation(point);
        List<Feature> features = map.queryRenderedFeatures(screenPoint, INFO_WINDOW_LAYER_ID);
        if(!features.isEmpty()) {
            // Only the topmost hit is used, and its geometry is cast to Point, so info-window
            // features must be points.
            Feature pressedFeature = features.get(0);
            Point featurePoint = (Point) pressedFeature.geometry();
            LatLng latLng = new LatLng(featurePoint.latitude(), featurePoint.longitude());

            // The feature's own screen position goes to the layers along with the tap point, so
            // they can work out where inside the info window the tap landed.
            PointF infoWindowPoint = projection.toScreenLocation(latLng);

            // Every regular layer sees the info-window click, and pinLayer sees it after them,
            // whatever each one does with it.
            for (MapboxLayer layer : layers) {
                layer.onInfoWindowClick(pressedFeature, screenPoint, infoWindowPoint);
            }
            if (pinLayer != null)
                pinLayer.onInfoWindowClick(pressedFeature, screenPoint, infoWindowPoint);
        }
        //endregion
        else {
            // A tap outside any info window first hides all of them. Every layer then gets the
            // tap, even after one returns true, and pinLayer gets it only when none returned true.
            boolean proccessed = false;
            deselectMarkers();
            for (MapboxLayer layer : layers) {
                if (layer.onMapClick(point))
                    proccessed = true;
            }
            if (!proccessed && pinLayer != null)
                pinLayer.onMapClick(point);
        }
        // The external listener is called in both branches, after the layers.
        if(this.clickListener != null) {
            clickListener.onWeatherMapClick(point);
        }
        // Returning false leaves the click unconsumed, so other click listeners registered on the
        // map still receive it.
        return false;
    }

    @Override
    public boolean onMapLongClick(@NonNull LatLng point) {
        // Unlike onMapClick, the external listener is called first here, before any layer.
        boolean proccessed = false;
        if (longClickListener != null)
            longClickListener.onWeatherMapLongClick(point);
        for (MapboxLayer layer : layers) {
            if (layer.onMapLongClick(point))
                proccessed = true;
        }
        if (!proccessed) {
            if (pinLayer != null)
                pinLayer.onMapLongClick(point);
        }
        return false;
    }
    //endregion



    //region MapboxLayer management
    /**
     * Adds an weather layer of any type to map
     *
     * @param layerOptions options
     */
    public <T extends MapboxLayer> T addLayer(@NonNull Class<T> layerClass, @NonNull MapboxLayerOptions layerOptions) {
        Preconditions.checkNotNull(layerClass, "layerClass cannot be null");
        Preconditions.checkNotNull(layerOptions, "layerOptions cannot be null");

        Log.v("addLayer - " + layerClass.toString());

        // Changing the layer set stops the running animation before anything else.
        stopAnimation();
        float layerOptionsZIndex = layerOptions.getZIndex();

        // Counts the leading layers with a smaller z-index, so a new layer goes before existing
        // layers of equal z-index. For example, with z-indexes [1, 3, 3, 5] and a new 3, addIndex
        // is 1.
        int addIndex = 0;
        for (MapboxLayer layer : layers) {
            if (layer.getZIndex() < layerOptionsZIndex)
                addIndex++;
            else
                break;
        }
        try {
            // Needs a no-argument constructor that newInstance can call. Any exception in
            // construction or load is printed and null is returned; the layer is added to the list
            // only after load has returned.
            MapboxLayer layer = layerClass.newInstance();
            layer.load(context, this, layerOptions);
            layers.add(addIndex, layer);
            // The cast holds because the instance was created from layerClass.
            return (T) layer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the layer and overwrites the pinLayer reference. It does not stop the animation and
     * does not insert into layers, so z-index plays no part here.
     */
    public <T extends MapboxLayer> T addPinLayer(@NonNull Class<T> layerClass, @NonNull MapboxLayerOptions layerOptions) {
        Preconditions.checkNotNull(layerClass, "layerClass cannot be null");
        Preconditions.checkNotNull(layerOptions, "layerOptions cannot be null");

        try {
            MapboxLayer layer = layerClass.newInstance();
            layer.load(context, this, layerOptions);
            pinLayer = layer;
            return (T) layer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get all layers of given type
     *
     * @param layerClass MapboxLayer class
     * @return layers list
     */
    public <T extends MapboxLayer> List<T> getLayersByType(Class<T> layerClass) {
        List<T> typeLayers = new ArrayList<>();
        for (MapboxLayer layer : layers) {
            // Matches the exact class only. Asking for a base class returns none of its
            // subclasses' instances.
            if (layer.getClass() == layerClass) {
                typeLayers.add((T)layer);
            }
        }

        return typeLayers;
    }

    /**
     * Remove single layer from map
     *
     * @param layer MapboxLayer instance to be removed
     */
    public void removeLayer(@NonNull MapboxLayer layer) {
        Preconditions.checkNotNull(layer, "layer cannot be null");

        Log.v("removeAllLayers - " + layer.toString());

        stopAnimation();
        // unload is called even if the layer is not in the list, and List.remove then simply
        // returns false.
        layer.unload();
        layers.remove(layer);
    }
    /**
     * Removes an existing layer from map
     * @param layer - Layer to be removed.
     * @param type - LayerType whose entries are cleaned up.
     */
    public void removeLayer(Layer layer, MapboxLayerType type) {
        // Reads the style synchronously. A style layer is removed only if present, and bookkeeping
        // entries with the same id are purged for the given type only.
        Style style = map.getStyle();
        Layer styleLayer = style.getLayer(layer.getId());
        if(styleLayer != null) {
            style.removeLayer(styleLayer);
        }

        removeLayerEntriesById(layer.getId(), type);

    }

    public <T extends MapboxLayer> void removeLayersByType(Class<T> layerClass) {
        Log.v("removeAllLayers - " + layerClass.toString());

        stopAnimation();
        // getLayersByType returns a separate list, so removing from layers inside this loop does
        // not disturb the iteration.
        List<T> list = getLayersByType(layerClass);
        if (!list.isEmpty()) {
            for (MapboxLayer layer : list) {
                layer.unload();
                layers.remove(layer);
            }
            animationController.stopAnimation();
        }
    }

    public void removeSourceWithId(String id) {
        // MapboxMap.getStyle with a callback waits for the style to finish loading, so a removal
        // requested early still runs.
        map.getStyle(style -> {
            Source source = style.getSource(id);
            if(source != null)
                style.removeSource(source);
        });
    }
    public void removeSourceWithSubstringId(String substring) {
        map.getStyle(style -> {
            removeSourcesContaining(substring, style);
        });
    }

    private static void removeSourcesContaining(String substring, Style style){
        List<Source> sources = style.getSources();
        for (Source source: sources ) {
            // Matches by substring: "rain" removes sources with ids such as "rain_src" and
            // "heavyrain".
            if(source.getId().contains(substring)){
                style.removeSource(source);
            }
        }
    }

    public void removeLayerWithSubstringId(String substring) {
        map.getStyle(style -> {
            removeLayersContaining(substring, style);
        });
    }

    public void removeLayerWithId(String id) {
        map.getStyle(style -> removeLayerById(id, style));
    }

    /**
     * Updates opacity of all layers
     *
     */
    public void setLayersOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
        // Clamps the value into 0..1, so 1.4 becomes 1 and -0.2 becomes 0. Each layer then
        // re-reads it through getLayersOpacity in refreshOpacity.
        layersOpacity = Math.max(0,Math.min(1, opacity));
        for (MapboxLayer layer : layers) {
            layer.refreshOpacity();
        }
    }

    /**
     * Package-private so that layers in this package can read the shared opacity.
     */
    float getLayersOpacity() {
        return layersOpacity;
    }
    //endregion



    public interface PointQueriesCallback {
        void onPointQueriesLoaded(List<PointQuery> queriesList);
        void onDataNotAvailable();
    }

    public interface OnWeatherMapClickListener {
        void onWeatherMapClick(LatLng point);
    }

    public interface OnWeatherMapLongClickListener {
        void onWeatherMapLongClick(LatLng point);
    }
    public interface OnWeatherMapProductInstancesListener {
        void onProductInstancesUpdate(MapboxLayer layer, List<ProductInstance> productInstances);
    }
    public interface OnWeatherMapTrackingModeChangeListener {
        void onTrackingModeChange(boolean isCentered);
    }
    public interface OnWeatherMapLoadListener {
        /**
         * Called once, after the first style has been initialised by initStyle.
         */
        void onMapLoaded(WeatherMapbox weatherMap);
    }
    /**
     * Listener for Animation changes
     */
    public interface AnimationListener {
        /**
         * Animation is starting to load products
         */
        void onAnimationLoadingStart(WeatherMapbox map);

        /**
         * Animation products loading progress
         *
         * @param completed number of products loaded
         * @param total     total number of products
         */
        void onAnimationLoadingProgressChanged(WeatherMapbox map, int completed, int total);

        /**
         * Done loading products for animation
         */
        void onAnimationLoadingFinish(WeatherMapbox map);

        /**
         * Animation started, products are available
         */

        void onAnimationStart(WeatherMapbox map);

        /**
         * Animation progress
         *
         * @param time current time stamp of animation
         */

        void onAnimationProgressChanged(WeatherMapbox map, ZonedDateTime time, int percent);

        /**
         * Animation stopped
         */
        void onAnimationStop(WeatherMapbox map);
    }



    //region Utils

    private static Response signRequest(Interceptor.Chain chain) throws IOException {
        // A new signature is computed for every request, even one that will not be signed. If
        // signing throws SignatureException, the request goes out unchanged.
        Request request = chain.request();
        String host = request.url().host();
        Credential credential = new Credential();
        Credential.BaronSignature baronSignature = null;

        try {
            baronSignature = credential.getBaronSignature(SDKConfiguration.getSharedAccessKey(), SDKConfiguration.getSharedAccessKeySecret());
        }
        catch (SignatureException se) {
            return chain.proceed(request);
        }
        // Compares host names only, so scheme, port and path of the configured API host play no
        // part. Requests to any other host pass through untouched.
        if(host.equals(HttpUrl.get(SDKConfiguration.getAPIHostController().get()).host())) {
            // header() replaces any existing values under these names instead of adding
            // duplicates.
            Request newRequest = request.newBuilder()
                    .header("x-vw-key", SDKConfiguration.getSharedAccessKey())
                    .header("x-vw-sig", baronSignature.getSig())
                    .header("x-vw-ts", Long.toString(baronSignature.getTs()))
                    .build();
            return chain.proceed(newRequest);
        }
        else {
            return chain.proceed(request);
        }
    }

    /**
     * Returns the style URL for the given map type
     */
    @NonNull
    private String getStyleUrl(int mapType) {
        boolean isDarkStyle;

        // Unknown values fall through to light, like MAP_TYPE_LIGHT.
        switch (mapType) {
            case MAP_TYPE_DARK:
                isDarkStyle = true;
                break;
            case MAP_TYPE_AUTO:
                // Auto mode reads the night-mode bits from the context's current configuration at
                // call time; undefined and "no" both give the light style.
                int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                isDarkStyle = currentNightMode == Configuration.UI_MODE_NIGHT_YES;
                break;
            case MAP_TYPE_LIGHT:
            default:
                isDarkStyle = false;
                break;
        }

        // The path is appended directly to the configured API host, with no separator added.
        return SDKConfiguration.getAPIHostController().get() + (isDarkStyle ?
                BARON_MAPBOX_DARK_STYLE_URL : BARON_MAPBOX_LIGHT_STYLE_URL);

    }

    /**
     * Removes style layers whose id contains the substring, then purges matching bookkeeping
     * entries for all three types.
     */
    private void removeLayersContaining(String substring, Style style){
        List<Layer> layerResults = style.getLayers();
        for (Layer layer: layerResults ) {
            if(layer.getId().contains(substring)){
                style.removeLayer(layer);
            }
        }
        removeLayerEntriesContaining(substring, MapboxLayerType.FilledData);
        removeLayerEntriesContaining(substring, MapboxLayerType.LineData);
        removeLayerEntriesContaining(substring, MapboxLayerType.PointData);
    }
    /**
     * Same as removeLayersContaining, but matches the exact id.
     */
    private void removeLayerById(String id, Style style){
        Layer layer = style.getLayer(id);
        if(layer != null) style.removeLayer(layer);
        removeLayerEntriesById(id, MapboxLayerType.FilledData);
        removeLayerEntriesById(id, MapboxLayerType.LineData);
        removeLayerEntriesById(id, MapboxLayerType.PointData);
    }
    //endregion



    //region Mapbox Layers Styling
    /**
     * Add Drawable Layer above specified Layer on map.
     *
     * @param layer       Layer to add
     * @param type          Type of Layer to pair with the Drawable Layer
     * @param weightAbove   Z-index (0 - lowest)
     */
    public void addLayer(Layer layer, MapboxLayerType type, float weightAbove) {
        // Requires initStyle to have filled this type's list. A layer whose id is already recorded
        // is ignored.
        List<LayerEntry> layerEntries = layerEntriesByType.get(type);
        //guard
        for (LayerEntry entry : layerEntries) {
            if(entry.layerId.equals(layer.getId()))
                return;
        }
        LayerEntry entry = new LayerEntry(layer, type, weightAbove);
        layerEntries.add(entry);
        // Collections.sort is stable, so a new entry with a weight equal to existing ones lands
        // after them. Weights are expected to be at least 0, so the new entry sorts after the
        // weight-0 anchor.
        Collections.sort(layerEntries, (t, t1) -> Float.compare(t.weight, t1.weight));

        int index = layerEntries.indexOf(entry);
        // The new layer goes directly above the entry just below it in weight. For example, with
        // [anchor 0, A 2] and a new weight of 1, it goes above the anchor and so below A.
        LayerEntry belowEntry = layerEntries.get(index - 1);
        Style style = map.getStyle();
        style.addLayerAbove(layer, belowEntry.layerId);
    }

    private void removeLayerEntriesContaining(@NonNull String containSubstring, @NonNull MapboxLayerType type){
        List<LayerEntry> layerEntries = layerEntriesByType.get(type);
        if(layerEntries == null) return;
        // Removes through the iterator so the list can change during the loop. A missing list, as
        // before the first style load, is ignored.
        for(Iterator<LayerEntry> iterator = layerEntries.iterator(); iterator.hasNext();) {
            LayerEntry entry = iterator.next();
            if(entry.layerId.contains(containSubstring))
                iterator.remove();
        }
    }
    private void removeLayerEntriesById(@NonNull String id, @NonNull MapboxLayerType type){
        List<LayerEntry> layerEntries = layerEntriesByType.get(type);
        if(layerEntries == null) return;
        for(Iterator<LayerEntry> iterator = layerEntries.iterator(); iterator.hasNext();) {
            LayerEntry entry = iterator.next();
            if(entry.layerId.equals(id))
                iterator.remove();
        }
    }
    /**
     * Setup custom layers for Drawing functionality and Animation styling
     */
    private void initStyle(Style style) {
        // Runs on every style load. The three FillLayers use an empty GeoJSON source and only mark
        // positions in the layer stack, which addLayer later builds on.
        Source helperSource = new GeoJsonSource("helper_source");
        FillLayer filledLayerPrimary = new FillLayer("filledData", helperSource.getId());
        FillLayer lineLayerPrimary = new FillLayer("lineData", helperSource.getId());
        FillLayer pointLayerPrimary = new FillLayer("pointData", helperSource.getId());

        Layer lakesLayer = style.getLayer("waterway-lakes");
        Layer waterOffsetLayer = style.getLayer("water-offset");

        // The filled anchor goes under "waterway-lakes" when the style has that layer; otherwise
        // it is inserted at a fixed index.
        if(lakesLayer != null) style.addLayerBelow(filledLayerPrimary, "waterway-lakes");
        else style.addLayerAt(filledLayerPrimary, 17);

        if(waterOffsetLayer != null) {
            // The layer is removed and re-added beneath the filled anchor, so weather fills draw
            // above it.
            style.removeLayer(waterOffsetLayer);
            style.addLayerBelow(waterOffsetLayer, filledLayerPrimary.getId());
        }

        // line and point layers go below the annotation points, or on top of the style if it has none
        Layer annotationsLayer = style.getLayer("com.mapbox.annotations.points");
        if(annotationsLayer != null) {
            style.addLayerBelow(lineLayerPrimary, annotationsLayer.getId());
            style.addLayerBelow(pointLayerPrimary, annotationsLayer.getId());
        } else {
            // Inserting at index size()-1 puts the line anchor just beneath the style's current
            // topmost layer, and the point anchor directly above it.
            style.addLayerAt(lineLayerPrimary, style.getLayers().size() - 1);
            style.addLayerAbove(pointLayerPrimary, lineLayerPrimary.getId());
        }


        // Fresh lists replace any entries recorded for the previous style, whose layers went away
        // with it.
        List<LayerEntry> layerEntries = new ArrayList<>();
        LayerEntry entry = new LayerEntry(filledLayerPrimary, MapboxLayerType.FilledData, 0);
        layerEntries.add(entry);
        List<LayerEntry> linedLayerEntries = new ArrayList<>();
        LayerEntry linedEntry = new LayerEntry(lineLayerPrimary, MapboxLayerType.LineData, 0);
        linedLayerEntries.add(linedEntry);
        List<LayerEntry> pointedEntries = new ArrayList<>();
        LayerEntry pointedEntry = new LayerEntry(pointLayerPrimary, MapboxLayerType.PointData, 0);
        pointedEntries.add(pointedEntry);

        layerEntriesByType.put(MapboxLayerType.FilledData, layerEntries);
        layerEntriesByType.put(MapboxLayerType.LineData, linedLayerEntries);
        layerEntriesByType.put(MapboxLayerType.PointData, pointedEntries);

        //region Info-Window

        infoWindowSource = new GeoJsonSource("INFO_WINDOW_SOURCE_ID");
        // A new source on every style load, so features stored in infoWindowFeatures are not shown
        // again until the next showInfoWindow or deselectMarkers pushes them.
        style.addSource(infoWindowSource);

        // The icon name comes from each feature's "id" property. A truthy LOCATION_PIN_FLAG
        // anchors the icon at the bottom with offset (-5, -30); otherwise it is anchored
        // bottom-left with offset (-20, -10). Only features with selected equal to true are drawn.
        SymbolLayer symbolLayer = new SymbolLayer(INFO_WINDOW_LAYER_ID, infoWindowSource.getId()).withProperties(
                PropertyFactory.iconImage("{id}"),
                PropertyFactory.iconAnchor(Expression.switchCase(
                        Expression.toBool(Expression.get("LOCATION_PIN_FLAG")),
                        Expression.literal("bottom"),
                        Expression.literal("bottom-left")
                )),
                PropertyFactory.iconOffset(Expression.switchCase(
                        Expression.toBool(Expression.get("LOCATION_PIN_FLAG")),
                        Expression.literal(new Float[]{ -5f, -30f }),
                        Expression.literal(new Float[]{ -20f, -10f })
                )),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true)
        ).withFilter(Expression.eq(Expression.get("selected"), true));

        // Added on top of the layer stack as it stands at this point.
        style.addLayer(symbolLayer);
        //endregion

        //region symbolManager
        if (this.symbolManager != null)
            this.symbolManager.onDestroy();
        // The manager is created with the info-window layer id. Symbols made through an earlier
        // manager are not carried over.
        SymbolManager symbolManager = new SymbolManager(mapView, map, style, INFO_WINDOW_LAYER_ID);
        this.symbolManager = symbolManager;
        symbolManager.setIconAllowOverlap(true);
        symbolManager.setIconIgnorePlacement(true);

        symbolManager.addClickListener(new OnSymbolClickListener() {
            @Override
            public boolean onAnnotationClick(Annotation annotation) {
                // Every regular layer is offered the tapped symbol, then pinLayer.
                Symbol symbol = (Symbol) annotation;

                for (MapboxLayer layer : layers) {
                    layer.onSelectMarker(symbol);
                }
                if (pinLayer != null)
                    pinLayer.onSelectMarker(symbol);

                return true;
            }
        });
        //endregion

        //region symbolManager drag listeners
        symbolManager.addDragListener(new OnSymbolDragListener() {
            @Override
            public void onAnnotationDrag(Annotation annotation) {
            }

            @Override
            public void onAnnotationDragFinished(Annotation annotation) {
                // Only the regular layers hear about a finished drag; pinLayer does not.
                Symbol symbol = (Symbol) annotation;
                for (MapboxLayer layer : layers) {
                    layer.onMarkerDragEnd(symbol);
                }
            }

            @Override
            public void onAnnotationDragStarted(Annotation annotation) {
            }
        });
        //endregion
    }
    //endregion

}
