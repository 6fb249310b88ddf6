package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.MapView;

/**
 * A map view that hands out a {@link WeatherMap}, as WeatherMapFragment does.
 */
public class WeatherMapView extends MapView {

    public WeatherMapView(Context context) {
        super(context);
    }

    public WeatherMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callback gets the weather map on the main thread once the map is ready.
     */
    public void getWeatherMapAsync(@NonNull OnWeatherMapReadyCallback callback) {
        getMapAsync(map -> callback.onWeatherMapLoaded(new WeatherMap(map, getContext())));
    }

    public interface OnWeatherMapReadyCallback {
        void onWeatherMapLoaded(WeatherMap map);
    }
}
