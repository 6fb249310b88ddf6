/*
 * Stores the place of the coordinate in the results; counts the latch down either way. Where no
 * known place is near (e.g. at sea), the place is the coordinate itself, named by its degrees.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Utilities.Log;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

class MetarPinLoader$GeocoderCallback implements APICallback<Placemark> {
    private final MetarPinLoader$Results results;
    private final CountDownLatch latch;
    private final LatLng coordinate;

    MetarPinLoader$GeocoderCallback(MetarPinLoader$Results results, CountDownLatch latch, LatLng coordinate) {
        this.results = results;
        this.latch = latch;
        this.coordinate = coordinate;
    }

    @Override
    public void onResponse(@NonNull Placemark response) {
        results.placemark = response;
        latch.countDown();
    }

    @Override
    public void onError(@NonNull Error error) {
        Log.e(error.toString());
        Placemark placemark = new Placemark();
        placemark.coordinate = coordinate;
        placemark.fullName = String.format(Locale.US, "%.2f, %.2f", coordinate.latitude, coordinate.longitude);
        results.placemark = placemark;
        latch.countDown();
    }
}
