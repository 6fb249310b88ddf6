/*
 * Fragment that hosts a MapView from fragment_weather_map and forwards the fragment's create,
 * resume, pause, low-memory and destroy events to it. getWeatherMapAsync must run after
 * onCreateView has set mapView; when the map is ready it wraps it in a WeatherMap and hands that
 * to the callback.
 */
package com.bradanor.velocityweather.Map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.MapView;

public class WeatherMapFragment extends Fragment {
    private MapView mapView;

    public void getWeatherMapAsync(@NonNull WeatherMapView.OnWeatherMapReadyCallback callback){
        mapView.getMapAsync((map) -> {
            // getContext is read when the map becomes ready, not when getWeatherMapAsync is
            // called.
            WeatherMap weatherMap = new WeatherMap(map, getContext());
            callback.onWeatherMapLoaded(weatherMap);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_map, container, false);
        setHasOptionsMenu(true);
        mapView = view.findViewById(R.id.mapView);
        // Passes the saved state so the MapView can restore itself.
        mapView.onCreate(savedInstanceState);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
}
