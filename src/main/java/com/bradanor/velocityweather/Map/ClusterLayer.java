/*
 * Map layer that groups items into clusters through a ClusterManager and a subclass-supplied
 * renderer, both created in onCreate and released in onDestroy. Calls that use them only work
 * between those two callbacks, since the fields are null otherwise. Added items are reclustered at
 * once, and camera changes recluster through onCameraIdle. A selected marker goes to the manager,
 * which either reports an item click to onClusterItemClick with the item's marker or zooms in on a
 * cluster.
 */
package com.bradanor.velocityweather.Map;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public abstract class ClusterLayer<T extends ClusterItem> extends Layer {

    private DefaultClusterRenderer<T> renderer;
    private ClusterManager<T> clusterManager;

    private boolean zoomToCluster(Cluster<T> cluster) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                cluster.getPosition(),
                getCameraPosition().zoom + 2
        );
        animateCamera(update);

        return true;
    }

    public void addClusterItems(List<T> items) {
        this.clusterManager.addItems(items);
        // Reclusters right away so the new items show without waiting for a camera change.
        this.clusterManager.cluster();
    }

    protected abstract DefaultClusterRenderer<T> getClusterRenderer(ClusterManager<T> clusterManager);

    public T getClusterItem( Marker marker ) {
        return renderer.getClusterItem(marker);
    }

    protected abstract void onClusterItemClick( Marker marker, T clusterItem );

    @Override
    protected void onCameraChange(CameraPosition position, Projection projection) {
        this.clusterManager.onCameraIdle();
    }

    @CallSuper
    @Override
    protected void onCreate(LayerOptions options) {
        this.clusterManager = new ClusterManager<>(this.getContext(), this);
        // The renderer must be set before the manager is used, since getClusterItem and
        // notifyClusterItemClick rely on it.
        this.renderer = this.getClusterRenderer(this.clusterManager);
        this.clusterManager.setRenderer(this.renderer);
        this.clusterManager.setOnClusterItemClickListener(
                item -> {
                    this.notifyClusterItemClick(item);
                    // Both listeners return true as their handled result.
                    return true;
                }
        );

        this.clusterManager.setOnClusterClickListener(
                cluster -> {
                    this.zoomToCluster(cluster);
                    return true;
                }
        );
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        this.clusterManager.clear();
        this.clusterManager = null;
        this.renderer = null;
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // Always reports the marker as handled, whatever the manager does with it.
        this.clusterManager.onMarkerClick(marker);
        return true;
    }

    private boolean notifyClusterItemClick(ClusterItem clusterItem) {
        this.onClusterItemClick(
                this.renderer.getMarker((T) clusterItem),
                (T) clusterItem
        );
        return true;
    }
}
