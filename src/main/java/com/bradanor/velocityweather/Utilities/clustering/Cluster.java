package com.bradanor.velocityweather.Utilities.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/**
 * Items shown together as one marker.
 */
public interface Cluster<T extends ClusterItem> {
    /**
     * @return the mean position of the items
     */
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
