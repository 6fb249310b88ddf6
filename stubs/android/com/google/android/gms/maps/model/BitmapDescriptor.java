/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (Play
 * services cannot be had here): holds the image of a marker or overlay. Made by
 * BitmapDescriptorFactory; the map stand-ins of this package read the bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
