package com.bradanor.velocityweather.Utilities;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public final class BitmapHelper
{

    /**
     * @return a new ARGB_8888 bitmap filled with the color (0 gives a transparent one)
     */
    @NonNull
    public static Bitmap createBitmap(int width, int height, int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

}
