package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Parsers.ModelParsers;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.google.android.gms.maps.model.LatLng;

/**
 * NWS alerts.
 */
public class APINWSAlerts extends APIBase {

    /** @return the unexpired alerts with their polygons */
    public TextProductRequest<AlertPolygonArray> getPolyAlerts() {
        return new TextProductRequest<>("alerts/nws/polygons.json", null, ModelParsers::alertPolygons);
    }

    /** @return the unexpired alerts whose polygon contains the coordinate */
    public TextProductRequest<AlertPolygonArray> getAlerts(@NonNull LatLng coordinate) {
        return new TextProductRequest<>("alerts/nws/point.json", coordinateParameters(coordinate), ModelParsers::alertPolygons);
    }

    /**
     * @param type "all" or "all-poly" (every alert), "poly" (land alerts) or "marine" (marine alerts)
     * @return the unexpired alerts of the type whose polygon contains the coordinate
     */
    public TextProductRequest<AlertPolygonArray> getAlerts(@NonNull LatLng coordinate, @NonNull String type) {
        APIParameters parameters = coordinateParameters(coordinate);
        parameters.put("type", type);
        return new TextProductRequest<>("alerts/nws/point.json", parameters, ModelParsers::alertPolygons);
    }
}
