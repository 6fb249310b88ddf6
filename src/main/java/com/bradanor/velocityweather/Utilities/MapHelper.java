package com.bradanor.velocityweather.Utilities;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Objects;

public final class MapHelper
{

    /**
     * The map area of a WMS frame: its corners in EPSG:3857 metres and the image size in pixels.
     * Equal rectangles ask for the same image, so it serves as a cache key.
     */
    public static class WMSMapRect
    {
        /** North-east corner, metres. */
        public final PointF ne;
        /** South-west corner, metres. */
        public final PointF sw;
        public final int imageWidth;
        public final int imageHeight;
        /** The map's own bounds of the area, for display; not part of equality. */
        public final Object frame;

        public WMSMapRect(@NonNull PointF ne, @NonNull PointF sw, int imageWidth, int imageHeight, @NonNull Object frame)
        {
            this.ne = ne;
            this.sw = sw;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.frame = frame;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (!(o instanceof WMSMapRect)) return false;
            WMSMapRect other = (WMSMapRect) o;
            return imageWidth == other.imageWidth && imageHeight == other.imageHeight && ne.equals(other.ne) && sw.equals(other.sw);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(ne, sw, imageWidth, imageHeight);
        }
    }

    /**
     * @return true if the two areas overlap; an area may cross the 180th meridian (west edge east of its east edge)
     */
    public static boolean intersects(@NonNull LatLngBounds a, @NonNull LatLngBounds b)
    {
        if (a.northeast.latitude < b.southwest.latitude || b.northeast.latitude < a.southwest.latitude) return false;
        double aWest = a.southwest.longitude, aEast = eastOf(a), bWest = b.southwest.longitude, bEast = eastOf(b);
        for (int shift = -360; shift <= 360; shift += 360) {
            if (bWest + shift <= aEast && aWest <= bEast + shift) return true;
        }
        return false;
    }

    private static double eastOf(LatLngBounds bounds)
    {
        return bounds.northeast.longitude < bounds.southwest.longitude ? bounds.northeast.longitude + 360 : bounds.northeast.longitude;
    }

}
