/*
 * Draws every cluster marker and every single-item marker with a generated buoy icon. Before a
 * marker is drawn, each hook builds a bitmap from the item count (the cluster size, or 1 for a
 * lone item) and gives an immutable copy to the marker options. It then recycles the generated
 * bitmap.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Buoys;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

public class BuoyClusterRenderer extends DefaultClusterRenderer<BuoyClusterItem> {

    /**
     * Kept because the icon generator needs a Context on each render call.
     */
    private Context context;

    public BuoyClusterRenderer(Context context, Layer layer, ClusterManager<BuoyClusterItem> clusterManager) {
        super(context, layer, clusterManager);

        this.context = context;
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<BuoyClusterItem> cluster, MarkerOptions markerOptions) {

            Bitmap icon = BuoyIconGenerator.generate(context, cluster.getSize());
            // The copy is taken before recycle() on the next step, so the descriptor's bitmap is
            // not the one being freed.
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(icon.copy(icon.getConfig(), false));

            icon.recycle();

            markerOptions.icon(descriptor);

    }

    @Override
    protected void onBeforeClusterItemRendered(BuoyClusterItem item, MarkerOptions markerOptions) {

            // A lone item gets the same icon as a cluster of one.
            Bitmap icon = BuoyIconGenerator.generate(context, 1);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(icon.copy(icon.getConfig(), false));

            icon.recycle();

            markerOptions.icon(descriptor);

    }
}
