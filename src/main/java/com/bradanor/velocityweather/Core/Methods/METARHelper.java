/*
 * Static helper for the nearest-station METAR request. getMETAR sends lat and lon from
 * coordinateParameters and parses the body with ModelParsers.metar.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Parsers.ModelParsers;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.google.android.gms.maps.model.LatLng;

public final class METARHelper extends APIBase {

    /**
     * Private constructor; the class is used only through its static method.
     */
    private METARHelper() {
    }

    /** @return the latest observation of the station nearest to the coordinate */
    public static TextProductRequest<Condition> getMETAR(@NonNull LatLng coordinate) {
        return new TextProductRequest<>("obs/metar/nearest.json", coordinateParameters(coordinate), ModelParsers::metar);
    }
}
