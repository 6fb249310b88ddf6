/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.GoogleMap (Play services
 * cannot be had here). It draws nothing: it keeps the camera, the shapes added and the info window
 * shown, and answers from them. The projection is Web Mercator for the camera and the size of the
 * MapView (the display size while the view is not laid out yet). A camera move is applied at once;
 * the camera-idle listener follows on the main looper, once for moves made together. Nothing
 * animates.
 *
 * Hooks for tests (not in the real type): performMapClick, performMarkerClick,
 * getMarkers, getGroundOverlays, getPolylines, getPolygons,
 * getInfoWindowMarker, getInfoWindowView. showInfoWindow and removeShape serve the shapes of the
 * model package.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean idlePending;

    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private Marker infoWindowMarker;
    private View infoWindowView;

    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View view) {
        this.view = view;
    }

    //region Camera
    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        return new Projection(camera.target, camera.zoom, width, height);
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        if (idlePending) return;
        idlePending = true;
        handler.post(() -> {
            idlePending = false;
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /** The stand-in does not animate: the camera moves at once. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
    //endregion

    //region Shapes
    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    /** For the shapes' remove(). */
    public final void removeShape(Object shape) {
        if (shape == infoWindowMarker) showInfoWindow(null);
        markers.remove(shape);
        groundOverlays.remove(shape);
        polylines.remove(shape);
        polygons.remove(shape);
    }

    /**
     * For Marker.showInfoWindow: shows the window of the marker (null hides it),
     * built by the adapter: getInfoWindow, else getInfoContents. Only one window shows at a time.
     */
    public final void showInfoWindow(Marker marker) {
        View window = null;
        if (marker != null && !markers.contains(marker)) return;
        if (marker != null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        infoWindowMarker = marker;
        infoWindowView = window;
    }
    //endregion

    //region Listeners
    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        // no info window is tapped here: the stand-in draws nothing
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** @return true when the click is handled; otherwise the marker's info window opens */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
    //endregion

    //region Hooks for tests
    /** A tap on the map away from markers: the info window closes, then the click listener runs. */
    public void performMapClick(LatLng point) {
        showInfoWindow(null);
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /**
     * A tap on a marker of this map: the click listener runs; when it does not handle the click,
     * the marker's info window opens.
     *
     * @return whether the listener handled it
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) return false;
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled) showInfoWindow(marker);
        return handled;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** The marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the adapter built for the info window shown, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }
    //endregion
}
