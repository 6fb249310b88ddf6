package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.LatLng;

public final class Geocoder
{

    /**
     * Asks the weather API for the place nearest to the coordinate; the callback gets it or an error.
     */
    public static void reverseGeocodeCoordinate(@NonNull LatLng coordinate, @NonNull APICallback<Placemark> callback)
    {
        VelocityWeatherAPI.geocode().reverseGeocode(coordinate).executeAsync(callback);
    }

}
