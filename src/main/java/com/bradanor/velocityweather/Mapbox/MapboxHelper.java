package com.bradanor.velocityweather.Mapbox;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.MapHelper;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.maps.Projection;

/**
 * Map-area helpers of the Mapbox side: the visible region widened to whole tiles of a zoom (Mapbox
 * tiles of 512 px), as bounds, as a WMS frame in EPSG:3857 metres, and as the quad a frame's
 * picture is laid on.
 */
public final class MapboxHelper {
    private static final double HALF_WORLD_METRES = 20037508.342789244;
    private static final int TILE_SIZE = 512;

    private MapboxHelper() {
    }

    /**
     * @return the bounds widened to whole tiles of the zoom
     */
    @NonNull
    public static LatLngBounds getRoundedVisibleRegion(@NonNull LatLngBounds bounds, int zoom) {
        return (LatLngBounds) rect(bounds, zoom).frame;
    }

    /**
     * @return the WMS frame of the projection's visible region widened to whole tiles of the zoom: ne/sw
     * corners in EPSG:3857 metres, 512 px per tile, frame = the widened LatLngBounds
     */
    @NonNull
    public static MapHelper.WMSMapRect getRoundedVisibleWMSMapRect(@NonNull Projection projection, int zoom) {
        return rect(projection.getVisibleRegion().latLngBounds, zoom);
    }

    /**
     * @return the corners of the frame (top left, top right, bottom right, bottom left)
     */
    @NonNull
    public static LatLngQuad getQuad(@NonNull MapHelper.WMSMapRect rect) {
        double north = latitude(rect.ne.y), south = latitude(rect.sw.y);
        double east = rect.ne.x / HALF_WORLD_METRES * 180, west = rect.sw.x / HALF_WORLD_METRES * 180;
        return new LatLngQuad(new LatLng(north, west), new LatLng(north, east), new LatLng(south, east), new LatLng(south, west));
    }

    private static MapHelper.WMSMapRect rect(LatLngBounds bounds, int zoom) {
        int n = 1 << Math.max(0, zoom);
        double west = bounds.getLonWest(), east = bounds.getLonEast();
        if (east <= west) east += 360;
        while (west < -180) {
            west += 360;
            east += 360;
        }
        east = Math.min(east, west + 360);
        int x0 = (int) Math.floor((west + 180) / 360 * n);
        int x1 = Math.max(x0 + 1, (int) Math.ceil((east + 180) / 360 * n));
        int y0 = (int) Math.max(0, Math.floor(tileY(bounds.getLatNorth(), n)));
        int y1 = (int) Math.min(n, Math.max(y0 + 1, Math.ceil(tileY(bounds.getLatSouth(), n))));
        PointF ne = new PointF((float) (x1 * 2 * HALF_WORLD_METRES / n - HALF_WORLD_METRES), (float) (HALF_WORLD_METRES - y0 * 2 * HALF_WORLD_METRES / n));
        PointF sw = new PointF((float) (x0 * 2 * HALF_WORLD_METRES / n - HALF_WORLD_METRES), (float) (HALF_WORLD_METRES - y1 * 2 * HALF_WORLD_METRES / n));
        LatLngBounds frame = LatLngBounds.from(latitude(ne.y), ne.x / HALF_WORLD_METRES * 180, latitude(sw.y), sw.x / HALF_WORLD_METRES * 180);
        return new MapHelper.WMSMapRect(ne, sw, (x1 - x0) * TILE_SIZE, (y1 - y0) * TILE_SIZE, frame);
    }

    private static double tileY(double latitude, int n) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n;
    }

    private static double latitude(double metresY) {
        return Math.toDegrees(Math.atan(Math.sinh(metresY / HALF_WORLD_METRES * Math.PI)));
    }
}
