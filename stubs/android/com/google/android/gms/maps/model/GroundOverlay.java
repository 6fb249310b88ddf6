/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.model.GroundOverlay (Play
 * services cannot be had here): an image laid on the map between bounds, made by
 * GoogleMap.addGroundOverlay. It keeps what it is given and draws nothing; getBitmap is a hook for
 * tests to see the image shown.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
    private final GoogleMap map;
    private BitmapDescriptor image;
    private boolean visible;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        this.image = options.getImage();
        this.visible = options.isVisible();
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTransparency(float transparency) {
    }

    public void remove() {
        map.removeShape(this);
    }

    /** Stand-in hook for tests: the image now set. */
    public Bitmap getBitmap() {
        return image == null ? null : image.bitmap;
    }
}
