/*
 * Stand-in for the Mapbox map SDK's MapView (the SDK's native renderer runs on devices only): a
 * FrameLayout that hands out its MapboxMap on the main looper and draws nothing. It keeps the last
 * lifecycle step the host forwarded; a step after onDestroy (a second onDestroy too) is refused, as
 * the SDK's destroyed renderer would fail.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class MapView extends FrameLayout {
    private MapboxMap map;
    private String lifecycleState = "new";

    public MapView(@NonNull Context context) {
        super(context);
    }

    /** The callback gets the map on the main thread, after this call returns. */
    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("destroyed".equals(lifecycleState)) return;
            if (map == null) map = new MapboxMap(this);
            callback.onMapReady(map);
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        step("created");
    }

    public void onStart() {
        step("started");
    }

    public void onResume() {
        step("resumed");
    }

    public void onPause() {
        step("paused");
    }

    public void onStop() {
        step("stopped");
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        step("destroyed");
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /** Test hook: "new", "created", "started", "resumed", "paused", "stopped" or "destroyed". */
    private void step(String next) {
        if ("destroyed".equals(lifecycleState)) throw new IllegalStateException("MapView used after onDestroy");
        lifecycleState = next;
    }
}
