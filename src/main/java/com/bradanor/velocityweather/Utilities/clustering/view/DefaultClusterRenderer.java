package com.bradanor.velocityweather.Utilities.clustering.view;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws the clusters of a {@link ClusterManager} as markers of the layer: one marker per single
 * item, one per group of two or more. Subclasses set the icons in the onBefore...Rendered hooks.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final Layer layer;
    private final Map<Marker, T> itemsByMarker = new HashMap<>();
    private final Map<T, Marker> markersByItem = new HashMap<>();
    private final Map<Marker, Cluster<T>> clustersByMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, Layer layer, ClusterManager<T> clusterManager) {
        this.layer = layer;
    }

    /**
     * @return the item of a single-item marker, or null
     */
    public T getClusterItem(Marker marker) {
        return itemsByMarker.get(marker);
    }

    /**
     * @return the marker of an item drawn on its own, or null
     */
    public Marker getMarker(T item) {
        return markersByItem.get(item);
    }

    /**
     * @return the cluster of a group marker, or null
     */
    public Cluster<T> getCluster(Marker marker) {
        return clustersByMarker.get(marker);
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    /**
     * Replaces the markers drawn before with those of the clusters.
     */
    public void onClustersChanged(Collection<? extends Cluster<T>> clusters) {
        for (Marker marker : itemsByMarker.keySet()) layer.removeMarker(marker);
        for (Marker marker : clustersByMarker.keySet()) layer.removeMarker(marker);
        itemsByMarker.clear();
        markersByItem.clear();
        clustersByMarker.clear();
        for (Cluster<T> cluster : clusters) {
            MarkerOptions options = new MarkerOptions().position(cluster.getPosition()).zIndex(layer.getZIndex());
            if (cluster.getSize() == 1) {
                T item = cluster.getItems().iterator().next();
                options.position(item.getPosition()).title(item.getTitle()).snippet(item.getSnippet());
                onBeforeClusterItemRendered(item, options);
                Marker marker = layer.addMarker(options);
                if (marker == null) continue;
                itemsByMarker.put(marker, item);
                markersByItem.put(item, marker);
            } else {
                onBeforeClusterRendered(cluster, options);
                Marker marker = layer.addMarker(options);
                if (marker != null) clustersByMarker.put(marker, cluster);
            }
        }
    }
}
