/*
 * Base class for map layers that a WeatherMapbox drives through a fixed lifecycle and tap
 * selection. load stores the context, map and options, then calls the subclass onCreate. unload
 * clears any selection, calls onDestroy and drops those references, after which the helpers that
 * need weatherMap do nothing. A map click is hit-tested against the rendered features of
 * getLayerId(); the first hit goes through handleSelect to onSelectMarker, and a miss clears the
 * selection. Subclasses override the protected hooks; the defaults do nothing or return false.
 */
package com.bradanor.velocityweather.Mapbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MapboxLayer {

    /**
     * Bounds of the z-index range layers are placed in.
     */
    public static final int MAX_ZINDEX = 1_000;
    public static final int MIN_ZINDEX = 0;

    /**
     * Feature property names that subclasses and WeatherMapbox use to tag features.
     */
    public static final String FEATURE_ID_PROPERTY = "id";
    public static final String LAYER_ID_PROPERTY = "LAYER_ID_PROPERTY";
    public static final String SELECTED_PROPERTY = "selected";
    public static final String SYMBOL_ID_PROPERTY = "symbol_id";

    private MapboxMap mapboxMap;
    private Context context;

    /**
     * 0 before load, 1 after load, 2 after unload.
     */
    int loadState = 0;

    protected MapboxLayerType layerType;
    /**
     * Default sits halfway into the first unit of the range until load replaces it with the
     * options value.
     */
    protected float zIndex = MapboxLayer.MIN_ZINDEX + 0.5f;

    private float opacity = 1;
    private boolean useInfoWindow = false;

    /**
     * The single selected feature of this layer, or null.
     */
    @Nullable private Feature selectedFeature = null;

    private List<Feature> markerFeatures = new ArrayList<>();

    protected WeatherMapbox weatherMap;
    protected HashMap<String, View> viewMap;

    /**
     * Every field is set before onCreate so subclasses can use getMapboxMap, weatherMap, zIndex
     * and layerType inside it. loadState turns 1 only after onCreate returns.
     */
    void load(Context context, WeatherMapbox weatherMap, MapboxLayerOptions options) {
        Log.v("load");

        this.context = context;
        this.weatherMap = weatherMap;
        this.mapboxMap = weatherMap.map;
        this.zIndex = options.getZIndex();
        this.opacity = options.getOpacity();
        this.layerType = options.getLayerType();

        onCreate(options);

        loadState = 1;
    }

    public float getScale() {
        // Uses the system display density, for example 2.0 on a device at 320 dpi.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    //region PolyLine drawing
    public Polyline addPolyline(PolylineOptions polyline) {
        return mapboxMap.addPolyline(polyline);
    }

    protected void onSelectPolyline(Polyline polyline) {
    }
    //endregion

    //region PolyGon drawing
    protected void onSelectPolygon(Polygon polygon) {
    }
    //endregion

    protected void onCameraChange(CameraPosition position, Projection projection) {
    }

    /**
     * Selecting the already selected feature skips onDeselectMarker, but onSelectMarker still runs
     * again.
     */
    boolean handleSelect(@NonNull Feature feature) {
        if (!feature.equals(selectedFeature)) clearSelection();
        selectedFeature = feature;

        return onSelectMarker(feature);
    }

    boolean hasSelectedFeature() {
        return this.selectedFeature != null;
    }

    /**
     * The subclass hook runs before the field is cleared, so onDeselectMarker still receives the
     * old feature.
     */
    void clearSelection() {
        if (hasSelectedFeature()) {
            onDeselectMarker(selectedFeature);
            selectedFeature = null;
        }
    }

    protected boolean onMapLongClick(LatLng latLng) {
        return false;
    }

    /**
     * Converts the geographic point to screen pixels to hit-test rendered features. When several
     * features overlap, only the first returned is selected.
     */
    protected boolean onMapClick(LatLng latLng) {

        List<Feature> list = getFeaturesForPoint(mapboxMap.getProjection().toScreenLocation(latLng));
        boolean ret;

        if (!list.isEmpty()) {
            ret = handleSelect(list.get(0));
        } else {
            clearSelection();
            ret = false;
        }

        return ret;
    }

    protected void onInfoWindowClick(Feature feature, PointF screenPoint, PointF latlngPoint) {

    }

    protected boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    protected void onMarkerDragEnd(Symbol symbol) {
    }

    public MapboxLayerType getLayerType() {
        return layerType;
    }

    /**
     * Unlike clearSelection, this drops the selection without calling onDeselectMarker.
     */
    protected void deselectMarker() {
        Log.v("deselectMarker");

        if (hasSelectedFeature()) {

            this.selectedFeature = null;

        }

    }

    @Nullable
    Feature getSelectedFeature() {
        return this.selectedFeature;
    }

    protected void onDeselectMarker(@NonNull Feature marker) {
    }

    protected abstract void onCreate(MapboxLayerOptions options);
    protected void onRefresh() {
    }

    protected abstract void onDestroy();

    //region Marker drawing
    protected boolean onSelectMarker(@NonNull Feature marker) {
        return false;
    }

    protected boolean onSelectMarker(@NonNull Symbol marker) {
        return false;
    }

    boolean isSelected(@NonNull Feature marker) {
        Feature selectedFeature = getSelectedFeature();
        // Compared with equals, so an equal but separate Feature instance also counts as selected.
        return selectedFeature != null && selectedFeature.equals(marker);
    }

    protected void removeMarkerFromLayer(@NonNull Feature marker) {
    }
    //endregion

    void refreshOpacity() {
        onUpdateOpacity();
    }

    protected MapboxMap getMapboxMap() {
        return this.mapboxMap;
    }

    public Projection getProjection() {
        return this.mapboxMap.getProjection();
    }

    public CameraPosition getCameraPosition() {
        return this.mapboxMap.getCameraPosition();
    }

    public float getZIndex() {
        return this.zIndex;
    }

    protected float getMapLayersOpacity() {
        // Falls back to full opacity when the layer is not attached to a map.
        return this.weatherMap != null ? this.weatherMap.getLayersOpacity() : 1;
    }

    protected void onUpdateOpacity() {
    }

    public abstract String getLayerId();

    /**
     * Gets the opacity of the layer
     *
     * @return a value between 0 and 1
     */
    public float getOpacity() {
        return this.opacity;
    }

    protected Context getContext() {
        return this.context;
    }

    protected VisibleRegion getVisibleRegion() {
        return this.getProjection().getVisibleRegion();
    }

    public LatLngBounds getVisibleRegionBounds() {
        return getVisibleRegion().latLngBounds;
    }

    public LatLngBounds getAlignedVisibleRegion() {
        LatLngBounds region = getVisibleRegionBounds();
        // The zoom is truncated, for example 7.8 becomes 7, before the region is rounded.
        int zoom = (int) getCameraPosition().zoom;

        return MapboxHelper.getRoundedVisibleRegion(region, zoom);
    }

    public MapHelper.WMSMapRect getAlignedWMSMapRect() {
        Projection projection = getProjection();
        int zoom = (int) this.getCameraPosition().zoom;

        return MapboxHelper.getRoundedVisibleWMSMapRect(projection, zoom);
    }

    public void refresh() {
        Log.v("refresh");
        onRefresh();
    }

    /**
     * The selection is cleared first, so onDeselectMarker runs while the subclass still holds the
     * marker.
     */
    public void removeMarker(@NonNull Feature marker) {
        if (isSelected(marker)) {
            clearSelection();
        }

        removeMarkerFromLayer(marker);
        markerFeatures.remove(marker);
    }

    public void setOpacity(@FloatRange(from = 0, to = 1) float opacity) {
        // Clamps into [0, 1], so 1.4 becomes 1 and -0.2 becomes 0, before the subclass is told.
        this.opacity = Math.max(0, Math.min(1, opacity));
        onUpdateOpacity();
    }


    /**
     * Sets the selection directly, with no onSelectMarker call and no deselect of a previous
     * feature.
     */
    protected void selectMarker(@NonNull Feature marker) {
        Log.v("selectMarker");

        this.selectedFeature = marker;
    }

    public void setUseInfoWindow(boolean useInfoWindow) {
        this.useInfoWindow = useInfoWindow;
    }

    public void unload() {
        Log.v("unload");

        // A second unload throws, because loadState is already 2.
        checkNotRemoved();

        loadState = 2;

        // Selection is cleared before onDestroy while the map references are still valid. They are
        // nulled only afterwards.
        clearSelection();
        onDestroy();

        this.mapboxMap = null;
        this.context = null;
        this.weatherMap = null;
    }

    //region Camera
    protected void moveCamera(LatLng latLng, float zoom) {
        // After unload weatherMap is null, so the camera helpers do nothing.
        if (weatherMap != null) {
            weatherMap.moveCamera(latLng, zoom);
        }
    }

    protected void animateCamera(LatLng latLng, float zoom) {
        if (weatherMap != null) {
            weatherMap.animateCamera(latLng, zoom);
        }
    }

    protected void moveCamera(CameraUpdate cameraUpdate) {
        if (weatherMap != null) {
            weatherMap.moveCamera(cameraUpdate);
        }
    }

    protected void animateCamera(CameraUpdate cameraUpdate) {
        if (weatherMap != null) {
            weatherMap.animateCamera(cameraUpdate);
        }
    }

    protected void animateCamera(CameraUpdate cameraUpdate, int duration, MapboxMap.CancelableCallback callback) {
        if (weatherMap != null) {
            weatherMap.animateCamera(cameraUpdate, duration, callback);
        }
    }
    //endregion

    private void checkNotRemoved() {
        if (loadState == 2)
            throw new RuntimeException("You can't remove layer again.");
    }

    //region getFeatures
    protected List<Feature> getFeaturesForPoint(PointF point) {

        // Queries only the style layer named by getLayerId(), so features of other layers are
        // ignored.
        return this.mapboxMap.queryRenderedFeatures(point, this.getLayerId());
    }
    //endregion

    public boolean isUseInfoWindow() {
        return useInfoWindow;
    }

    //region Point Query
    public void getPointQuery(@NonNull LatLng latLng, @NonNull PointQueryContract.Callback callback) {
        // By default a layer reports that it has no point data.
        callback.onDataNotAvailable();
    }
    //endregion

    public static class SymbolGenerator {

        /**
         * Measures the view with UNSPECIFIED specs so it takes its natural size, lays it out at
         * that size and draws it onto a transparent ARGB_8888 bitmap. A view measuring zero in
         * either dimension makes Bitmap.createBitmap throw IllegalArgumentException.
         */
        public static Bitmap generate(@NonNull View view) {

            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(measureSpec, measureSpec);

            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();

            view.layout(0, 0, measuredWidth, measuredHeight);
            Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;

        }

    }

}
