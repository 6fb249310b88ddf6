/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.model.GroundOverlayOptions
 * (Play services cannot be had here): the settings of a new GroundOverlay; it keeps the image and
 * the visibility, the settings that are read.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    private BitmapDescriptor image;
    private boolean visible = true;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /** 0 opaque to 1 fully transparent */
    public GroundOverlayOptions transparency(float transparency) {
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public boolean isVisible() {
        return visible;
    }
}
