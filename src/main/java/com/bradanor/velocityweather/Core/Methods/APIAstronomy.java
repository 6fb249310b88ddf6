package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Parsers.ModelParsers;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.Date;

/**
 * Astronomy: sun events.
 */
public class APIAstronomy extends APIBase {

    /**
     * @return sunrise and sunset of the solar day at the coordinate that contains the time; either
     * is null where the sun does not rise or set that day
     */
    public TextProductRequest<SunEvents> getSunEvents(@NonNull LatLng coordinate, @NonNull Date time) {
        Preconditions.checkNotNull(time, "time cannot be null");
        APIParameters parameters = coordinateParameters(coordinate);
        parameters.put("utc", isoTime(time.toInstant()));
        return new TextProductRequest<>("astronomy/sun.json", parameters, body -> {
            JSONObject json = new JSONObject(body).getJSONObject("sun_events");
            SunEvents events = new SunEvents();
            events.sunrise = ModelParsers.date(json, "sunrise");
            events.sunset = ModelParsers.date(json, "sunset");
            return events;
        });
    }
}
