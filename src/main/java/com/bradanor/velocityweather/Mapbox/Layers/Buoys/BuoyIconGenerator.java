/*
 * Draws one buoy marker bitmap per call from the screen density and the buoy count. The size
 * depends only on whether the count is above one, and only clusters get a number.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the buoy icons: an orange disc with a white rim, 16 dp for one buoy, 28 dp with the
 * number of buoys for a cluster.
 */
public final class BuoyIconGenerator {

    private BuoyIconGenerator() {
    }

    public static Bitmap generate(Context context, int count) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 2 one buoy gives 32 px and a cluster 56 px; 4 px is the floor.
        int size = Math.max(4, (int) ((count > 1 ? 28 : 16) * density));
        float center = size / 2f;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(center, center, center, paint);
        paint.setColor(Color.rgb(239, 108, 0));
        canvas.drawCircle(center, center, center - 2 * density, paint);
        if (count > 1) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size * 0.45f);
            // Ascent is negative, so shifting the baseline by half of descent plus ascent centres
            // the digits vertically on the disc.
            canvas.drawText(String.valueOf(count), center, center - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return bitmap;
    }
}
