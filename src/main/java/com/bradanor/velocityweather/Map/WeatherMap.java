/*
 * Wraps a GoogleMap so that its camera-idle, marker-click, map-click, info-window and
 * info-window-click listeners are routed either to the layer that owns the marker or to all
 * layers. The layers list, kept sorted by z-index, is the shared state: marker lookup, point
 * queries, opacity updates and the animation controller's list of animations all walk it in that
 * order. Adding or removing a layer and moving the camera first stop the animation. The
 * camera-idle event also stops it, then sends every layer the new camera position and projection.
 * Animation calls go to one AnimationController, whose events come back here and are passed on to
 * the optional AnimationListener with the WeatherMap in place of the controller.
 */
package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.AnimationController;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerDataSource;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerListener;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.PointQuery.WeatherMapPointQuery;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A Google map with weather layers: it holds the layers, passes them the map's camera changes,
 * marker clicks, info windows and info-window clicks, and plays their animations together through
 * one AnimationController.
 */
public class WeatherMap implements AnimationControllerDataSource, AnimationControllerListener {
    /**
     * These are the public states of getAnimationState; they are mapped from the controller's own
     * constants rather than passed through, so the controller's other states fold into PLAYING.
     */
    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int STOPPED = 2;

    private final GoogleMap map;
    private final Context context;
    private final AnimationController animationController;
    /**
     * addLayer keeps this list in ascending z-index; among equal z-indices the most recently added
     * layer comes first.
     */
    private final List<Layer> layers = new ArrayList<>();
    /**
     * The global opacity factor, clamped to 0..1 by setLayersOpacity.
     */
    private float layersOpacity = 1;

    @Nullable private OnWeatherMapClickListener clickListener;
    @Nullable private AnimationListener animationListener;
    /**
     * The marker last selected through onMarkerClick, kept so that its owning layer can be told
     * when it loses the selection.
     */
    @Nullable private Marker selectedMarker;

    public WeatherMap(@NonNull GoogleMap map, @NonNull Context context) {
        this.map = Preconditions.checkNotNull(map, "map cannot be null");
        this.context = Preconditions.checkNotNull(context, "context cannot be null");
        // The map serves as both the controller's data source (getAnimations) and its listener
        // (the onAnimation callbacks).
        animationController = new AnimationController(this, this);

        // This runs when the camera settles after a move, gesture or camera animation: playback is
        // stopped first, then each layer gets the new position and projection.
        map.setOnCameraIdleListener(() -> {
            stopAnimation();
            notifyCameraChanged();
        });
        map.setOnMarkerClickListener(this::onMarkerClick);
        // A tap on the bare map clears the marker selection before the client listener hears of
        // the tap.
        map.setOnMapClickListener(point -> {
            deselectMarker();
            if (clickListener != null) clickListener.onWeatherMapClick(point);
        });
        // Each marker's window comes from the layer that owns it; when getInfoWindow returns null
        // Google Maps asks getInfoContents, and when both return null it draws its default window.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                Layer layer = getLayer(marker);
                return layer == null ? null : layer.getInfoWindow(WeatherMap.this.context, marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                Layer layer = getLayer(marker);
                return layer == null ? null : layer.getInfoContents(WeatherMap.this.context, marker);
            }
        });
        map.setOnInfoWindowClickListener(marker -> {
            Layer layer = getLayer(marker);
            if (layer != null) layer.onInfoWindowClick(marker);
        });
    }

    //region Map events
    private void notifyCameraChanged() {
        Log.v("notifyCameraChanged");
        // Iterates over a copy, so a layer can add or remove layers from inside onCameraChange
        // without a ConcurrentModificationException.
        for (Layer layer : new ArrayList<>(layers)) {
            layer.onCameraChange(getCameraPosition(), getProjection());
        }
    }

    /**
     * Returning false for a marker that no layer owns leaves Google Maps to its default click
     * handling; otherwise the owning layer's answer decides. Clicking a different marker deselects
     * the old one first, while clicking the same marker again keeps it selected without any
     * deselect call.
     */
    private boolean onMarkerClick(Marker marker) {
        Layer layer = getLayer(marker);
        if (layer == null) return false;
        if (marker != selectedMarker) deselectMarker();
        selectedMarker = marker;
        return layer.onSelectMarker(marker);
    }

    private void deselectMarker() {
        // The field is cleared before the layer is called, so a nested deselect from inside
        // onDeselectMarker finds nothing left to deselect.
        Marker marker = selectedMarker;
        selectedMarker = null;
        Layer layer = marker == null ? null : getLayer(marker);
        if (layer != null) layer.onDeselectMarker(marker);
    }

    @Nullable
    private Layer getLayer(Marker marker) {
        // The first layer that claims the marker wins; the scan runs in z-index order, lowest
        // first.
        for (Layer layer : layers) {
            if (layer.hasMarker(marker)) return layer;
        }
        return null;
    }
    //endregion

    //region Map
    public GoogleMap getMap() {
        return map;
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public Projection getProjection() {
        return map.getProjection();
    }

    /**
     * Moves the camera at once. The layers hear of it when the camera is idle.
     */
    public void moveCamera(CameraUpdate update) {
        // The animation is stopped even when update is null.
        stopAnimation();
        if (update != null) map.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        stopAnimation();
        if (update != null) map.animateCamera(update);
    }

    public void moveCamera(LatLng latLng, float zoom) {
        if (latLng != null) moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    public void animateCamera(LatLng latLng, float zoom) {
        if (latLng != null) animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    public void setOnWeatherMapClickListener(@Nullable OnWeatherMapClickListener listener) {
        clickListener = listener;
    }

    /**
     * Asks every layer for its value at the point; the values come in the order of the layers.
     */
    public void getPointQueries(@NonNull LatLng coordinate, @NonNull WeatherMapPointQuery.Callback callback) {
        // A copy of the list is handed over, so a loader that adds or removes layers does not
        // change which loaders are counted.
        new WeatherMapPointQuery().getPointQueries(new ArrayList<>(layers), coordinate, callback);
    }
    //endregion

    //region Layers
    /**
     * Creates a layer of the class (it needs a public no-argument constructor) and adds it to the
     * map, above the layers of a lower z-index.
     *
     * @return the new layer, or null when it could not be created
     */
    public <T extends Layer> T addLayer(@NonNull Class<T> layerClass, @NonNull LayerOptions layerOptions) {
        Preconditions.checkNotNull(layerClass, "layerClass cannot be null");
        Preconditions.checkNotNull(layerOptions, "layerOptions cannot be null");
        Log.v("addLayer - " + layerClass);
        stopAnimation();
        T layer;
        try {
            // Needs an accessible no-argument constructor; when that is missing or inaccessible,
            // the catch below returns null to the caller.
            layer = layerClass.newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e("addLayer - " + e);
            return null;
        }
        // Finds the first layer whose z-index is not lower than the new one. Example: with
        // existing z-indices 1, 3, 3, 5, a new layer of 3 gets index 1, which puts it after the 1
        // and before both 3s.
        int index = 0;
        while (index < layers.size() && layers.get(index).getZIndex() < layerOptions.getZIndex()) index++;
        // While load runs, the layer is not yet in the list, so getLayer, getLayers and
        // hasAnimations do not see it.
        layer.load(context, this, layerOptions);
        layers.add(index, layer);
        return layer;
    }

    public void removeLayer(@NonNull Layer layer) {
        Preconditions.checkNotNull(layer, "layer cannot be null");
        Log.v("removeLayer - " + layer);
        stopAnimation();
        // The selection is dropped without calling onDeselectMarker; the layer gets unload right
        // after instead.
        if (selectedMarker != null && layer.hasMarker(selectedMarker)) selectedMarker = null;
        layer.unload();
        layers.remove(layer);
    }

    public <T extends Layer> void removeLayersByType(Class<T> layerClass) {
        // getLayersByType returns a new list, so removing layers while looping over it does not
        // disturb the loop.
        for (T layer : getLayersByType(layerClass)) {
            removeLayer(layer);
        }
    }

    public <T extends Layer> List<T> getLayersByType(Class<T> layerClass) {
        List<T> result = new ArrayList<>();
        for (Layer layer : layers) {
            // Requires an exact class match: unlike instanceof, this leaves out subclasses of
            // layerClass.
            if (layer.getClass() == layerClass) result.add(layerClass.cast(layer));
        }
        return result;
    }

    /**
     * @return the layers, lowest z-index first
     */
    public List<Layer> getLayers() {
        // Returns a copy, so changing it does not change the map's layers.
        return new ArrayList<>(layers);
    }

    /**
     * Removes all layers.
     */
    public void clear() {
        // Iterates over a copy, because removeLayer edits layers.
        for (Layer layer : new ArrayList<>(layers)) {
            removeLayer(layer);
        }
    }

    /**
     * Sets the opacity all layers are drawn with, on top of their own.
     */
    public void setLayersOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
        // Out-of-range values are clamped, so 1.5 becomes 1 and -0.2 becomes 0; the new value is
        // stored before any layer's onUpdateOpacity runs.
        layersOpacity = Math.max(0, Math.min(1, opacity));
        for (Layer layer : layers) {
            layer.onUpdateOpacity();
        }
    }

    public float getLayersOpacity() {
        return layersOpacity;
    }
    //endregion

    //region Animation
    public void setAnimationListener(@Nullable AnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Loads the timeline of the layers' animations.
     */
    public void prepareAnimation() {
        animationController.prepareAnimation();
    }

    /**
     * Plays the layers' animations.
     *
     * @return false when no layer has an animation of its own (dependent ones only follow others)
     */
    public boolean startAnimation() {
        if (!hasAnimations()) return false;
        animationController.startAnimation();
        return true;
    }

    public void pauseAnimation() {
        animationController.pauseAnimation();
    }

    public void stopAnimation() {
        animationController.stopAnimation();
    }

    public void setAnimationProgress(@IntRange(from = 0, to = 100) int percents) {
        animationController.setAnimationProgress(percents);
    }

    /**
     * @return {@link #PLAYING} (also while preparing), {@link #PAUSED} or {@link #STOPPED}
     */
    public int getAnimationState() {
        switch (animationController.getAnimationState()) {
            case AnimationController.PAUSED:
                return PAUSED;
            case AnimationController.STOPPED:
                return STOPPED;
            default:
                return PLAYING;
        }
    }

    public boolean hasAnimations() {
        // Only a non-null animation that is not a DependedAnimation counts here; getAnimations
        // below also collects dependent ones.
        for (Layer layer : layers) {
            if (layer instanceof AnimationLayer) {
                Animation animation = ((AnimationLayer) layer).getAnimation();
                if (animation != null && !(animation instanceof DependedAnimation)) return true;
            }
        }
        return false;
    }

    public ZonedDateTime getStartDate() {
        return animationController.getStartDate();
    }

    public ZonedDateTime getNowDate() {
        return animationController.getNowDate();
    }

    public ZonedDateTime getEndDate() {
        return animationController.getEndDate();
    }

    /**
     * @param period pause in ms at the end of the timeline before it plays again
     */
    public void setDwellPeriod(int period) {
        animationController.dwellPeriod = period;
    }

    /**
     * @param step ms between two frames
     */
    public void setAnimationStep(int step) {
        animationController.animationStep = step;
    }

    @Override
    public List<Animation> getAnimations(AnimationController controller) {
        List<Animation> animations = new ArrayList<>();
        for (Layer layer : layers) {
            if (layer instanceof AnimationLayer) {
                Animation animation = ((AnimationLayer) layer).getAnimation();
                if (animation != null) animations.add(animation);
            }
        }
        return animations;
    }

    @Override
    public void onAnimationPrepare(AnimationController controller) {
    }

    @Override
    public void onAnimationLoadingStart(AnimationController controller) {
        // Each controller event is passed on only when a listener is set.
        if (animationListener != null) animationListener.onAnimationLoadingStart(this);
    }

    @Override
    public void onAnimationLoadingProgressChanged(AnimationController controller, int loaded, int total) {
        if (animationListener != null) animationListener.onAnimationLoadingProgressChanged(this, loaded, total);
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
        if (animationListener != null) animationListener.onAnimationProgressChanged(this, time, percent);
    }

    @Override
    public void onAnimationStop(AnimationController controller) {
        if (animationListener != null) animationListener.onAnimationStop(this);
    }
    //endregion

    public interface OnWeatherMapClickListener {
        void onWeatherMapClick(LatLng point);
    }

    /**
     * Listener for the animation of the map's layers.
     */
    public interface AnimationListener {
        void onAnimationLoadingStart(WeatherMap map);

        void onAnimationLoadingProgressChanged(WeatherMap map, int completed, int total);

        void onAnimationLoadingFinish(WeatherMap map);

        void onAnimationStart(WeatherMap map);

        /**
         * @param percent position of the frame in the timeline, 0-100
         */
        void onAnimationProgressChanged(WeatherMap map, ZonedDateTime time, int percent);

        void onAnimationStop(WeatherMap map);
    }
}
