/*
 * reverse runs a blocking Geocoder lookup for a single address on a shared pool and posts the
 * outcome through a main-looper Handler. As a result, listener callbacks run on the main thread.
 */
package com.sybemex.forecastsdk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ReverseGeocoder {
    /**
     * Each instance has its own pool, so at most three lookups run at once and any further
     * requests wait in its queue.
     */
    private final ExecutorService service = Executors.newFixedThreadPool(3);

    public void reverse(@NonNull final Context context, final double lat, final double lon,
                        @NonNull final ReverseGeocoderListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // If the pool rejects the task, the rejection is ignored and the listener receives no
        // callback.
        try{
            service.submit(() -> {
                Geocoder gcd = new Geocoder(context, Locale.getDefault());
                final List<Address> addresses;
                try {
                    // Only one result is requested and used. The locality, admin area and country
                    // name can each be null.
                    addresses = gcd.getFromLocation(lat, lon, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        final String city = addresses.get(0).getLocality();
                        final String state = addresses.get(0).getAdminArea();
                        final String country = addresses.get(0).getCountryName();
                        mainHandler.post(() -> listener.onSuccess(city, state, country));
                    } else {
                        mainHandler.post(listener::onNotFound);
                    }
                } catch (IOException e) {
                    // An IOException is reported as not found. Other exceptions are held in the
                    // Future returned by submit, which is discarded, so no callback follows.
                    mainHandler.post(listener::onNotFound);
                }
            });
        }catch (RejectedExecutionException ignore){}
    }
}
