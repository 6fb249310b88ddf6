/*
 * Wraps a buoy report so the clustering code can place it. Its position is the buoy's coordinate,
 * its title is always "Buoy" and its snippet is the buoy's identifier. getBuoy returns the wrapped
 * buoy unchanged.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

/**
 * A buoy as an item of the buoys layer's clusters.
 */
public final class BuoyClusterItem implements ClusterItem {
    private final Buoy buoy;

    public BuoyClusterItem(Buoy buoy) {
        this.buoy = buoy;
    }

    public Buoy getBuoy() {
        return buoy;
    }

    @Override
    public LatLng getPosition() {
        return buoy.coordinate;
    }

    @Override
    public String getTitle() {
        return "Buoy";
    }

    @Override
    public String getSnippet() {
        return buoy.identifier;
    }
}
