/*
 * Stand-in for Google Play services' com.google.android.gms.maps.Projection (Play services cannot be
 * had here): maps points to screen pixels in Web Mercator for a camera it is given (target at the
 * view centre, zoom, view size in px, 256 px tiles), and back. Only the members the code calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    protected final LatLng target;
    protected final float zoom;
    protected final int width;
    protected final int height;

    public Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double worldSize = 256.0 * Math.pow(2.0, zoom);
        double x = (worldX(location) - worldX(target)) * worldSize + width / 2.0;
        double y = (worldY(location) - worldY(target)) * worldSize + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = 256.0 * Math.pow(2.0, zoom);
        double x = worldX(target) + (point.x - width / 2.0) / worldSize;
        double y = Math.max(0, Math.min(1, worldY(target) + (point.y - height / 2.0) / worldSize));
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    /**
     * The corners of the view; the bounds span them, or the whole width of the world (-180 up to
     * just below 180) when the view is wider than the world.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        boolean wholeWorld = width >= 256.0 * Math.pow(2.0, zoom);
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(nearLeft.latitude, wholeWorld ? -180.0 : nearLeft.longitude),
                new LatLng(farRight.latitude, wholeWorld ? Math.nextDown(180.0) : farRight.longitude));
        return new VisibleRegion(nearRight, farLeft, bounds);
    }

    /** Position in the world square, 0 (west) to 1 (east). */
    private static double worldX(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    /** Position in the world square, 0 (north) to 1 (south); the poles are clipped as on the map. */
    private static double worldY(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
