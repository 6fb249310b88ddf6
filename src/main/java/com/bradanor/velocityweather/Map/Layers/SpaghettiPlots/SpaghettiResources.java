/*
 * Builds text label bitmaps for the spaghetti plot layers. Its single static helper is the only
 * entry point, since the private constructor blocks instances.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * Images of the spaghetti plots layers.
 */
public final class SpaghettiResources {

    private SpaghettiResources() {
    }

    /**
     * @return the text in the color on a translucent white label, sized to the text
     */
    @NonNull
    public static Bitmap getTextBitmap(int textSize, int color, @NonNull String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The padding is a quarter of the text size, at least 1 px: textSize 40 gives 10 px on
        // each side.
        int padding = Math.max(1, textSize / 4);
        // The floor of 1 keeps createBitmap from getting a zero size, which it rejects, for
        // example when the text is empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width() + 2 * padding), Math.max(1, bounds.height() + 2 * padding),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.argb(180, 255, 255, 255));
        // The text bounds are measured from the baseline, with top negative. Subtracting them puts
        // the glyphs' top-left corner at the padding inside the label.
        canvas.drawText(text, padding - bounds.left, padding - bounds.top, paint);
        return bitmap;
    }
}
