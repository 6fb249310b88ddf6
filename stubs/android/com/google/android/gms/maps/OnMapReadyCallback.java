/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.OnMapReadyCallback (Play
 * services cannot be had here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
