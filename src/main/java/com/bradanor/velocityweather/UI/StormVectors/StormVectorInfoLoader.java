package com.bradanor.velocityweather.UI.StormVectors;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

/**
 * Loads the cities within a storm vector's fan from the geocode service.
 */
public class StormVectorInfoLoader {

    // ---------------------------------------------------------------------------------------------
    // Private Variables
    // ---------------------------------------------------------------------------------------------
    private TextProductRequest<PlacemarkArray> request;

    // ---------------------------------------------------------------------------------------------
    // Public Class
    // ---------------------------------------------------------------------------------------------
    public void cancel() {
        // Early exit: nothing to cancel
        if(this.request == null) return;

        // Indicate that we want to cancel the call
        this.request.cancel();
        this.request = null;
    }

    public void requestCities(@NonNull StormVector sv, @NonNull LoadCitiesCallback callback) {
        // Early exit: Ensure we have a polygon to use for the request
        if(sv.fan == null || CollectionUtils.isEmpty(sv.fan.polygonPoints)) {
            callback.onCitiesNotLoaded();
            return;
        }

        // Check to ensure the provided callback is holding a value before building the request
        Preconditions.checkNotNull(callback, "LoadCitiesCallback cannot be null");

        // Build the request based on the provided fan coordinates
        this.request = VelocityWeatherAPI.geocode().getCities(sv.fan.polygonPoints);
        this.request.executeAsync(new UIThreadAPICallback() {
            @Override
            public void onError(@NonNull final Error error) {
                // Leverage the callback to indicate that we weren't able to load any cities
                callback.onCitiesNotLoaded();
            }

            @Override
            public void onResponse(@NonNull Object response) {
                // Indicate that we successfully loaded our cities and clear our request
                callback.onCitiesLoaded((PlacemarkArray) response);
                request = null;
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Interfaces
    // ---------------------------------------------------------------------------------------------
    /**
     * Interface for controlling a method which is called by this class when the
     * StormVectorInfoLoader can load its cities from the API.
     */
    interface LoadCitiesCallback {
        /**
         * Method which is called when the loader is able to retrieve the nearby cities
         * from the API.
         *
         * @param placemarks nearby placemarks
         */
        void onCitiesLoaded(PlacemarkArray placemarks);

        /**
         * Method which is called when no cities could be loaded.
         */
        void onCitiesNotLoaded();
    }

}
