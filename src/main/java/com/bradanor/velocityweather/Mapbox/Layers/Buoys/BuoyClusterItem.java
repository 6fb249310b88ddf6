/*
 * Holds one map position for the clustering utility. Its title and snippet are always empty
 * strings, so markers built from it carry no text.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Buoys;

import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

final class BuoyClusterItem implements ClusterItem {
    private LatLng position;

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSnippet() {
        return "";
    }
}
