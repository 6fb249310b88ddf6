/*
 * Stand-in for the Mapbox map SDK's UiSettings (the SDK's native renderer runs on devices only):
 * takes the gesture and compass switches the code sets; there are no gestures or compass here.
 */
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
