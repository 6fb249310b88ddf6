/*
 * Stand-in for the Mapbox map SDK's ImageSource (the SDK's native renderer runs on devices only):
 * keeps the picture (it lays it on nothing).
 */
package com.mapbox.mapboxsdk.style.sources;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.geometry.LatLngQuad;

public class ImageSource extends Source {
    private Bitmap image;

    public ImageSource(String id, LatLngQuad coordinates, Bitmap bitmap) {
        super(id);
        this.image = bitmap;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** Test hook (not in the real type). */
    public Bitmap getImage() {
        return image;
    }
}
