/*
 * Supplies the marker icons for the buoys layer's clusters. Before a cluster or a single buoy is
 * drawn, one shared generator paints a disc bitmap. Only the size and the printed count differ
 * between the two cases. An immutable copy of that bitmap becomes the marker's icon, and the drawn
 * bitmap is then recycled.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Draws a buoy as a small buoy-coloured disc and a cluster of buoys as a larger disc with their
 * number.
 */
public class BuoyClusterRenderer extends DefaultClusterRenderer<BuoyClusterItem> {

    /**
     * Kept for the display density that generate reads on every render.
     */
    private Context context;

    public BuoyClusterRenderer(Context context, Layer layer, ClusterManager<BuoyClusterItem> clusterManager) {
        super(context, layer, clusterManager);

        this.context = context;
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<BuoyClusterItem> cluster, MarkerOptions markerOptions) {
        Bitmap icon = generate(context, cluster.getSize());
        // The descriptor gets its own copy, so recycling the drawing bitmap right after does not
        // touch the marker's icon.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(icon.copy(icon.getConfig(), false));

        icon.recycle();

        markerOptions.icon(descriptor);
    }

    @Override
    protected void onBeforeClusterItemRendered(BuoyClusterItem item, MarkerOptions markerOptions) {
        // A single buoy passes count 1, which picks the 16 dp size and skips the number.
        Bitmap icon = generate(context, 1);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(icon.copy(icon.getConfig(), false));

        icon.recycle();

        markerOptions.icon(descriptor);
    }

    /** An orange disc with a white rim, 16 dp for one buoy and 28 dp with the count for more. */
    private static Bitmap generate(Context context, int count) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, a cluster is 56 px and a single buoy 32 px. The 4 px floor keeps the disc
        // drawable at very low densities.
        int size = Math.max(4, (int) ((count > 1 ? 28 : 16) * density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.rgb(239, 108, 0));
        // The orange disc has a radius 2 dp smaller than the white one, which leaves a white rim.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2 * density, paint);
        if (count > 1) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size * 0.45f);
            // Ascent is negative, so moving the baseline by half of descent plus ascent centres
            // the digits vertically.
            canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return bitmap;
    }
}
