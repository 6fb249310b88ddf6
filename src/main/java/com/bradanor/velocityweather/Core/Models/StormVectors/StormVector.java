package com.bradanor.velocityweather.Core.Models.StormVectors;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A storm cell's expected track.
 */
public class StormVector {
    /** The area the storm may cover, or null. */
    public Fan fan;

    public static class Fan {
        public List<LatLng> polygonPoints;
    }
}
