/*
 * Hosts its own MapView, forwarding each lifecycle callback to it and turning the MapboxMap it
 * delivers into a WeatherMapbox for callers. If the host context implements
 * OnMapViewReadyCallback, it is told about the view right after mapView.onCreate. The map view
 * exists only from onCreateView on, so the forwarding callbacks and getWeatherMapAsync depend on
 * that order.
 */
package com.bradanor.velocityweather.Mapbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapFragment;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class WeatherMapboxFragment extends BaronSupportMapboxFragment {

    private MapFragment.OnMapViewReadyCallback mapViewReadyCallback;
    private MapView mapView;

    public WeatherMapboxFragment() {
    }

    /**
     * Must be called after onCreateView, since mapView is created there.
     */
    public void getWeatherMapAsync(@NonNull OnWeatherMapReadyCallback callback) {
        mapView.getMapAsync(map -> createWeatherMap(callback, map));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hosts that do not implement the interface simply get no map-view notification.
        if (context instanceof MapFragment.OnMapViewReadyCallback) {
            this.mapViewReadyCallback = (MapFragment.OnMapViewReadyCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        Context context = inflater.getContext();
        // A new MapView is built every time the view is created, and it becomes the fragment's
        // root view.
        mapView = new MapView(context);
        return mapView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view is destroyed with the fragment's view rather than in onDestroy, matching
        // where it was created.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The null check covers state saving before any view was created.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mapView.onCreate runs before the host is notified, so the host receives a view that has
        // already been created.
        mapView.onCreate(savedInstanceState);

        if (mapViewReadyCallback != null) {
            mapViewReadyCallback.onMapViewReady(mapView);
        }
    }

    private void createWeatherMap(final OnWeatherMapReadyCallback callback, MapboxMap mapboxMap) {

        // The caller's callback is reached through the lambda given to WeatherMapbox, not directly
        // from getMapAsync.
        new WeatherMapbox(mapView, mapboxMap, getContext(), map -> {
            callback.onWeatherMapLoaded(map);
        });
    }

}
