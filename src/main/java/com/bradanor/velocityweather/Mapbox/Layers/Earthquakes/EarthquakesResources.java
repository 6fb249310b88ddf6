/*
 * Draws and caches the earthquake marker bitmap for a magnitude: concentric translucent circles,
 * one per whole magnitude step, sized by screen density. Magnitudes below 1 are clamped to 1 and
 * fractions are dropped, so the drawn size and the cache key agree with getBitmapKeyString.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Earthquakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.MediaManager;

public class EarthquakesResources
{
    public static Bitmap getBitmap(Context context, double value)
    {
        value = value < 1.0 ? 1 : value;
        int magnitude = (int) value;
        String idForMagnitude = getBitmapKeyString(magnitude);
        float scale = context.getResources().getDisplayMetrics().density;
        // At magnitude 5 and density 2 this gives 100 px, with circle radii from 10 to 50 px, the
        // outermost reaching the edges.
        int bitmapSize = (int) (10 * magnitude * scale);
        // A cached bitmap is reused unless it has been recycled; the key holds only the magnitude.
        Bitmap output = MediaManager.getInstance().getBitmapFromCache(idForMagnitude);
        if (output == null || output.isRecycled())
        {
            output = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Magnitudes above 4 are dark red and the rest dark green; half alpha makes the
            // overlapping inner circles darker.
            String colorString = magnitude > 4 ? "#490303" : "#034912";
            paint.setColor(Color.parseColor(colorString));

            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(128);

            for (int i = 1; i <= magnitude; i++)
            {
                canvas.drawCircle(bitmapSize / 2, bitmapSize / 2, i * 5 * scale, paint);
            }

            MediaManager.getInstance().addBitmapToCache(idForMagnitude, output);
        }

        return output;
    }

    @NonNull
    public static String getBitmapKeyString(int value)
    {
        return "Earthquake_" + value;
    }

    @NonNull
    public static String getBitmapKeyString(double value)
    {
        value = value < 1.0 ? 1 : value;
        return getBitmapKeyString((int) value);
    }
}
