/*
 * Stand-in for the Mapbox map SDK's Projection (the SDK's native renderer runs on devices only): Web
 * Mercator for the camera it is given (target at the view centre, zoom, view size in px), with the
 * SDK's 512-dp world at zoom 0.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 512.0 * density * Math.pow(2.0, camera.zoom);
    }

    public PointF toScreenLocation(LatLng location) {
        double x = (worldX(location) - worldX(camera.target)) * worldSize + width / 2.0;
        double y = (worldY(location) - worldY(camera.target)) * worldSize + height / 2.0;
        return new PointF((float) x, (float) y);
    }

    public LatLng fromScreenLocation(PointF point) {
        double x = worldX(camera.target) + (point.x - width / 2.0) / worldSize;
        double y = Math.max(0, Math.min(1, worldY(camera.target) + (point.y - height / 2.0) / worldSize));
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    /** The corners of the view and the box spanning them (longitudes may pass +-180 when the view is wider than the world). */
    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new PointF(0, 0));
        LatLng farRight = fromScreenLocation(new PointF(width, 0));
        LatLng nearLeft = fromScreenLocation(new PointF(0, height));
        LatLng nearRight = fromScreenLocation(new PointF(width, height));
        return new VisibleRegion(farLeft, nearRight, LatLngBounds.from(farRight.getLatitude(),
                farRight.getLongitude(), nearLeft.getLatitude(), nearLeft.getLongitude()));
    }

    /** Position in the world square, 0 (west) to 1 (east). */
    private static double worldX(LatLng point) {
        return (point.getLongitude() + 180.0) / 360.0;
    }

    /** Position in the world square, 0 (north) to 1 (south); the poles are clipped as on the map. */
    private static double worldY(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.getLatitude()))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
