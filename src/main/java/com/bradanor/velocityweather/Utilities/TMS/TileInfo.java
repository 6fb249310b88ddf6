/*
 * Describes one Web Mercator map tile by its column, row and zoom, its north-west and south-east
 * corner coordinates, and the screen rectangle those corners map to under the given Projection.
 * One constructor starts from tile indices; the other finds the tile containing a LatLng. Both
 * then fill the corners and the rect the same way.
 */
package com.bradanor.velocityweather.Utilities.TMS;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class TileInfo
{

    public final LatLng nw;
    public final LatLng se;
    public final Rect rect;
    public final int x;
    public final int y;
    public final int zoom;

    private double tileToLongitude(int x, int z)
    {
        // Gives the tile's western edge: x as a share of 2^z columns, spread over 360 degrees from
        // -180; at zoom 1, x=1 gives 0 and x=2 gives 180.
        return x / Math.pow(2.0, z) * 360D - 180D;
    }

    private double tileToLatitude(int y, int z)
    {
        // Inverse Mercator: y=0 gives the top edge of the map and y=2^(z-1) gives the equator, 0
        // degrees.
        double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public TileInfo(Projection p, int x, int y, int zoom)
    {

        this.zoom = zoom;
        this.x = x;
        this.y = y;

        double west = tileToLongitude(x, zoom);
        double north = tileToLatitude(y, zoom);
        nw = new LatLng(north, west);
        Point nwPoint = p.toScreenLocation(nw);

        // The next column and row give the opposite corner, because row numbers grow southward.
        double east = tileToLongitude(x + 1, zoom);
        double south = tileToLatitude(y + 1, zoom);
        se = new LatLng(south, east);
        Point sePoint = p.toScreenLocation(se);

        rect = new Rect(nwPoint.x, nwPoint.y, sePoint.x, sePoint.y);

    }

    public TileInfo(Projection p, LatLng latLng, int zoom)
    {
        this.zoom = zoom;

        double lon = latLng.longitude;
        double lat = latLng.latitude;

        // Inverse of tileToLongitude, floored to the containing column; longitude 0 at zoom 1
        // gives (180/360)*2 = 1.
        this.x = (int) Math.floor((lon + 180) / 360 * (1 << zoom));
        // At latitude 0, tan is 0 and 1/cos is 1, so the log is 0 and zoom 1 gives (1/2)*2 = 1.
        this.y = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1 << zoom));

        double west = tileToLongitude(x, zoom);
        double north = tileToLatitude(y, zoom);
        nw = new LatLng(north, west);
        Point nwPoint = p.toScreenLocation(nw);

        double east = tileToLongitude(x + 1, zoom);
        double south = tileToLatitude(y + 1, zoom);
        se = new LatLng(south, east);
        Point sePoint = p.toScreenLocation(se);

        rect = new Rect(nwPoint.x, nwPoint.y, sePoint.x, sePoint.y);
    }

    @Override
    public String toString()
    {
        return "[x = " + x + "] [y = " + y + "] [zoom = " + zoom + "]";
    }

}
