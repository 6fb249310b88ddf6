/*
 * Hands out one shared instance of each API method group (geocode, observation, NWS alerts, point
 * forecast, astronomy, tropical), so every call to an accessor returns the same object. The class
 * holds no other state and cannot be instantiated.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Methods.APIAstronomy;
import com.bradanor.velocityweather.Core.Methods.APIGeocode;
import com.bradanor.velocityweather.Core.Methods.APINWSAlerts;
import com.bradanor.velocityweather.Core.Methods.APIObservation;
import com.bradanor.velocityweather.Core.Methods.APIPointForecast;
import com.bradanor.velocityweather.Core.Methods.APITropical;

/**
 * Entry point of the weather data API, by group.
 */
public final class VelocityWeatherAPI {
    /**
     * These are built during class initialization, so each group exists before the first accessor
     * call and the accessors need no lazy checks or locking.
     */
    private static final APIGeocode geocode = new APIGeocode();
    private static final APIObservation observation = new APIObservation();
    private static final APINWSAlerts nwsAlerts = new APINWSAlerts();
    private static final APIPointForecast pointForecast = new APIPointForecast();
    private static final APIAstronomy astronomy = new APIAstronomy();
    private static final APITropical tropical = new APITropical();

    private VelocityWeatherAPI() {
    }

    @NonNull
    public static APIGeocode geocode() {
        return geocode;
    }

    @NonNull
    public static APIObservation observation() {
        return observation;
    }

    @NonNull
    public static APINWSAlerts nwsAlerts() {
        return nwsAlerts;
    }

    @NonNull
    public static APIPointForecast pointForecast() {
        return pointForecast;
    }

    @NonNull
    public static APIAstronomy astronomy() {
        return astronomy;
    }

    /**
     * Like the other accessors, this returns the same instance on every call.
     */
    @NonNull
    public static APITropical tropical() {
        return tropical;
    }
}
