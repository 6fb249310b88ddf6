package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the weather layers of a {@link WeatherMap}. The map creates the layer, gives it its context,
 * z-index and opacity from the {@link LayerOptions}, then calls onCreate; it passes camera changes,
 * marker clicks, info windows and info-window clicks of the layer's own markers; removing the layer
 * calls onDestroy. Layers draw through addMarker, addGroundOverlay, addPolyline and addPolygon.
 */
public abstract class Layer implements PointQueryContract.Loader {

    public static final int MAX_ZINDEX = 1_000;
    public static final int MIN_ZINDEX = 0;

    /** Half the circumference of the earth in EPSG:3857 metres. */
    private static final double HALF_WORLD_METRES = 20037508.342789244;
    private static final int TILE_SIZE = 256;

    private WeatherMap weatherMap;
    private Context context;
    private float zIndex = MIN_ZINDEX + 0.5f;
    private float opacity = 1;
    private boolean useInfoWindow;
    /** 0 new, 1 on a map, 2 removed */
    private int loadState;
    /** Markers added through this layer, so the map can send their clicks here. */
    private final Set<Marker> markers = new HashSet<>();

    void load(Context context, WeatherMap weatherMap, LayerOptions options) {
        Log.v("load " + getClass().getSimpleName());
        this.context = context;
        this.weatherMap = weatherMap;
        this.zIndex = options.getZIndex();
        this.opacity = options.getOpacity();
        this.useInfoWindow = options.isUseInfoWindow();
        loadState = 1;
        onCreate(options);
    }

    void unload() {
        Log.v("unload " + getClass().getSimpleName());
        if (loadState == 2) throw new IllegalStateException("You can't remove layer again.");
        loadState = 2;
        onDestroy();
        markers.clear();
        weatherMap = null;
        context = null;
    }

    boolean hasMarker(Marker marker) {
        return markers.contains(marker);
    }

    //region Hooks
    protected abstract void onCreate(LayerOptions options);

    protected abstract void onDestroy();

    protected void onCameraChange(CameraPosition position, Projection projection) {
    }

    protected void onRefresh() {
    }

    protected void onUpdateOpacity() {
    }

    /**
     * A marker of this layer was tapped.
     *
     * @return true when the layer handled it
     */
    protected boolean onSelectMarker(@NonNull Marker marker) {
        return false;
    }

    /**
     * The selected marker of this layer lost the selection (another marker or the map was tapped).
     */
    protected void onDeselectMarker(@NonNull Marker marker) {
    }

    /**
     * @return the contents of the marker's info window, inside the default frame; null for none
     */
    @Nullable
    protected View getInfoContents(Context context, Marker marker) {
        return null;
    }

    /**
     * @return the whole info window of the marker; null to use getInfoContents
     */
    @Nullable
    protected View getInfoWindow(Context context, Marker marker) {
        return null;
    }

    protected void onInfoWindowClick(@NonNull Marker marker) {
    }

    /**
     * Asks the layer's value at a point. This layer has none.
     */
    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        callback.onDataNotAvailable();
    }
    //endregion

    //region Drawing
    public Marker addMarker(MarkerOptions options) {
        if (weatherMap == null) return null;
        Marker marker = weatherMap.getMap().addMarker(options);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        marker.remove();
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return weatherMap == null ? null : weatherMap.getMap().addGroundOverlay(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return weatherMap == null ? null : weatherMap.getMap().addPolyline(options);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return weatherMap == null ? null : weatherMap.getMap().addPolygon(options);
    }
    //endregion

    //region Map state
    public Context getContext() {
        return context;
    }

    public CameraPosition getCameraPosition() {
        return weatherMap.getCameraPosition();
    }

    public Projection getProjection() {
        return weatherMap.getProjection();
    }

    protected VisibleRegion getVisibleRegion() {
        return getProjection().getVisibleRegion();
    }

    /**
     * @return the display density
     */
    public float getScale() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return the visible region widened to whole tiles of the camera's integer zoom
     */
    public LatLngBounds getAlignedVisibleRegion() {
        return (LatLngBounds) getAlignedWMSMapRect().frame;
    }

    /**
     * @return the WMS frame of the aligned visible region: its corners in EPSG:3857 metres and a
     * size of 256 px per tile; its frame is the aligned LatLngBounds
     */
    public MapHelper.WMSMapRect getAlignedWMSMapRect() {
        LatLngBounds bounds = getVisibleRegion().latLngBounds;
        int n = 1 << Math.max(0, (int) getCameraPosition().zoom);
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east <= west) east += 360;
        int x0 = (int) Math.floor((west + 180) / 360 * n);
        int x1 = Math.max(x0 + 1, (int) Math.ceil((east + 180) / 360 * n));
        int y0 = (int) Math.max(0, Math.floor(tileY(bounds.northeast.latitude, n)));
        int y1 = (int) Math.min(n, Math.max(y0 + 1, Math.ceil(tileY(bounds.southwest.latitude, n))));
        LatLngBounds frame = new LatLngBounds(new LatLng(tileLatitude(y1, n), tileLongitude(x0, n)),
                new LatLng(tileLatitude(y0, n), tileLongitude(x1, n)));
        PointF ne = new PointF((float) (x1 * 2 * HALF_WORLD_METRES / n - HALF_WORLD_METRES), (float) (HALF_WORLD_METRES - y0 * 2 * HALF_WORLD_METRES / n));
        PointF sw = new PointF((float) (x0 * 2 * HALF_WORLD_METRES / n - HALF_WORLD_METRES), (float) (HALF_WORLD_METRES - y1 * 2 * HALF_WORLD_METRES / n));
        return new MapHelper.WMSMapRect(ne, sw, (x1 - x0) * TILE_SIZE, (y1 - y0) * TILE_SIZE, frame);
    }

    private static double tileY(double latitude, int n) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n;
    }

    private static double tileLatitude(int y, int n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / n)));
    }

    /** The east edge of the world stays just inside 180°, which a LatLng would turn into -180°. */
    private static double tileLongitude(int x, int n) {
        double longitude = x * 360.0 / n - 180;
        return longitude == 180 ? Math.nextDown(180.0) : longitude;
    }
    //endregion

    //region Properties
    public float getZIndex() {
        return zIndex;
    }

    /**
     * @return a value between 0 and 1
     */
    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(@FloatRange(from = 0, to = 1) float opacity) {
        this.opacity = Math.max(0, Math.min(1, opacity));
        onUpdateOpacity();
    }

    /**
     * @return the opacity the map applies to all its layers
     */
    protected float getMapLayersOpacity() {
        return weatherMap != null ? weatherMap.getLayersOpacity() : 1;
    }

    public boolean isUseInfoWindow() {
        return useInfoWindow;
    }

    public void setUseInfoWindow(boolean useInfoWindow) {
        this.useInfoWindow = useInfoWindow;
    }

    /**
     * Reloads the layer's data.
     */
    public void refresh() {
        Log.v("refresh");
        onRefresh();
    }
    //endregion

    //region Camera
    protected void moveCamera(CameraUpdate update) {
        if (weatherMap != null) weatherMap.moveCamera(update);
    }

    protected void animateCamera(CameraUpdate update) {
        if (weatherMap != null) weatherMap.animateCamera(update);
    }
    //endregion
}
