/*
 * Draws NWS alert polygons on the map. onCreate starts an AlertPolygonsLoader, and its callback
 * onAlertPolygonsLoaded stores the downloaded list and calls redraw. redraw always clears the
 * previous overlays before drawing again, so the polygons list is the source and polygonOverlays
 * and polylines only track what is on the map now. Each alert is drawn as a black polyline under a
 * polygon outlined in the alert's stroke color, both sized from the current map scale. When
 * drawOnlyVisiblePolygons is set, every camera change redraws only the alerts whose bounds meet
 * the visible region.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.PointQuery.NWSAlertsPointQuery;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * This class draws alert polygons basically by first download polygons list from server and after that draw them on map.
 * @see AlertPolygonsLayerOptions can be used to config {@link AlertPolygonsLayer} for more information.
 */
public final class AlertPolygonsLayer extends Layer implements AlertPolygonsContract.LoadAlertPolygonsCallback {

    /**
     * Last downloaded alerts; it starts empty so redraw and onDestroy work before any download has
     * finished.
     */
    private List<AlertPolygon> polygons = new ArrayList<>();
    /**
     * Handles of shapes added by drawPolygon, here and in polylines below, kept so clearOverlays
     * can remove them; without them each redraw would stack new shapes over the old ones.
     */
    private List<Polygon> polygonOverlays = new ArrayList<>();
    private List<Polyline> polylines = new ArrayList<>();

    private AlertPolygonsLoader loader;
    /**
     * Read from the options in onCreate; decides both whether redraw filters by the visible region
     * and whether camera changes trigger a redraw.
     */
    private boolean drawOnlyVisiblePolygons;

    /**
     * Draw an alert polygon on the map.
     * To keep the same size on each zoom level this function needs a scale factor.
     *
     * @param polygon An {@link AlertPolygon} needed for polygon definition.
     * @param scale   A scale factor for drawing.
     */
    private void drawPolygon(AlertPolygon polygon, float scale) {
        // Draw a wider black polyline beneath the alert polygon to highlight its edge
        PolylineOptions borderPolyline = new PolylineOptions();
        borderPolyline.color(Color.BLACK);
        // Sitting 0.1 below the layer's z-index keeps the black line under the polygon of the same
        // alert.
        borderPolyline.zIndex(getZIndex() - 0.1f);
        // The line is 1.4 times the polygon's stroke width, so it shows wider than the colored
        // edge drawn over it; with a scale of 3 the line is 4.2 wide against a stroke of 3.
        borderPolyline.width(1.4f * scale);
        borderPolyline.clickable(false);
        borderPolyline.addAll(polygon.points);

        Polyline polyline = addPolyline(borderPolyline);
        // Null results are not tracked, so clearOverlays only iterates shapes that were actually
        // added.
        if (polyline != null) {
            polylines.add(polyline);
        }

        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.strokeColor(polygon.strokeColor);
        polygonOptions.strokeWidth(scale);
        polygonOptions.zIndex(getZIndex());
        polygonOptions.clickable(false);
        polygonOptions.addAll(polygon.points);

        Polygon overlay = addPolygon(polygonOptions);
        if (overlay != null) {
            polygonOverlays.add(overlay);
        }
    }

    /**
     * Draws alert polygons on the map.
     */
    private void redraw() {
        // Clearing first keeps exactly one set of shapes on the map after each redraw.
        clearOverlays();

        if (drawOnlyVisiblePolygons) {
            final VisibleRegion visibleRegion = getVisibleRegion();

            // Calculate the scale of the polygon based on a factor and the current view
            // because the alert polygon has a fixed width on the screen.
            float scale = 3 * getScale();

            for (AlertPolygon polygon : polygons) {
                // Alerts whose bounding box misses the visible region are skipped here and are
                // checked again on the next camera change.
                if (MapHelper.intersects(visibleRegion.latLngBounds, polygon.bounds)) {
                    drawPolygon(polygon, scale);
                }
            }
        } else {

            // Same 3 × getScale() factor as the filtered branch, so line widths match in both
            // modes.
            float scale = 3 * getScale();

            for (AlertPolygon polygon : polygons) {
                drawPolygon(polygon, scale);
            }
        }
    }

    /**
     * Removes currently drawn polygons from map.
     */
    private void clearOverlays() {
        for (Polygon polygon : polygonOverlays) {
            polygon.remove();
        }

        polygonOverlays.clear();

        for (Polyline polyline : polylines) {
            polyline.remove();
        }

        polylines.clear();
    }

    //region AlertPolygonsLayer callbacks

    /**
     * Called when all polygons downloaded successfully.
     *
     * @param polygons Downloaded polygons.
     */
    @Override
    public void onAlertPolygonsLoaded(@NonNull AlertPolygonArray polygons) {
        // The downloaded AlertPolygonArray is stored as the List<AlertPolygon> and replaces any
        // earlier download in full.
        this.polygons = polygons;

        redraw();
    }

    /**
     * When polygons can't be loaded nothing changes, and any shapes from an earlier load stay on
     * the map.
     */
    @Override
    public void onDataNotAvailable() {

    }

    //endregion

    //region PointQuery

    /**
     * Queries NWS alerts at the given coordinate.
     *
     * @param coordinate {@link LatLng} used for pointQuery.
     * @param callback   {@link PointQueryContract.Callback} used for callback of pointQuery.
     */
    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // Point queries go to NWSAlertsPointQuery with the "poly" argument instead of searching
        // the locally downloaded polygons.
        new NWSAlertsPointQuery("poly").getPointQuery(coordinate, callback);
    }

    /**
     * Opacity changes are not applied to this layer.
     */
    @Override
    protected void onUpdateOpacity() {

    }

    //endregion

    //region Layer callbacks
    @Override
    protected void onCreate(LayerOptions layerOptions) {
        // The options are cast to AlertPolygonsLayerOptions through Preconditions.checkInstanceOf
        // before any field is read.
        AlertPolygonsLayerOptions options = Preconditions.checkInstanceOf(layerOptions, AlertPolygonsLayerOptions.class);

        loader = new AlertPolygonsLoader();
        loader.getAlertPolygons(this);

        this.drawOnlyVisiblePolygons = options.isDrawOnlyVisiblePolygons();
    }

    @Override
    protected void onCameraChange(CameraPosition position, Projection projection) {
        super.onCameraChange(position, projection);

        // Without the visible-only mode the drawn shapes already cover every alert, so a camera
        // move needs no redraw.
        if (drawOnlyVisiblePolygons) {
            redraw();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending polygons request, then removes all drawn shapes and forgets the
        // downloaded list.
        loader.cancel();
        loader = null;

        clearOverlays();

        polygons.clear();
    }
    //endregion
}
