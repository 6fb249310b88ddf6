package com.bradanor.velocityweather.Utilities.clustering;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the items of a layer that lie close together on screen at the camera's zoom: the world is
 * cut into square cells of {@link #CELL_DP} dp and the items of one cell make one cluster. The
 * renderer draws the clusters through the layer; cluster() must be called again after the camera
 * changes (onCameraIdle) or the items change.
 */
public class ClusterManager<T extends ClusterItem> {
    private static final int CELL_DP = 100;

    private final Layer layer;
    private final float density;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;

    public ClusterManager(Context context, Layer layer) {
        this.layer = layer;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    /**
     * Removes all items and their markers.
     */
    public void clear() {
        items.clear();
        cluster();
    }

    public void onCameraIdle() {
        cluster();
    }

    /**
     * Groups the items anew and has the renderer draw the groups.
     */
    public void cluster() {
        Map<List<Long>, List<T>> cells = new LinkedHashMap<>();
        if (!items.isEmpty()) {
            double worldSize = 256 * Math.pow(2, layer.getCameraPosition().zoom);
            double cellSize = CELL_DP * density;
            for (T item : items) {
                LatLng position = item.getPosition();
                double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.latitude))));
                double x = (position.longitude + 180) / 360 * worldSize;
                double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
                List<Long> cell = List.of((long) Math.floor(x / cellSize), (long) Math.floor(y / cellSize));
                cells.computeIfAbsent(cell, key -> new ArrayList<>()).add(item);
            }
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> cellItems : cells.values()) {
            clusters.add(new ItemsCluster<>(cellItems));
        }
        if (renderer != null) renderer.onClustersChanged(clusters);
    }

    /**
     * Passes a tap on one of the renderer's markers to the cluster or item click listener.
     *
     * @return whether a listener handled it
     */
    public boolean onMarkerClick(Marker marker) {
        if (renderer == null) return false;
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        T item = renderer.getClusterItem(marker);
        return item != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final class ItemsCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;
        private final LatLng position;

        ItemsCluster(List<T> items) {
            this.items = Collections.unmodifiableList(items);
            double latitude = 0, longitude = 0;
            for (T item : items) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            this.position = new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
