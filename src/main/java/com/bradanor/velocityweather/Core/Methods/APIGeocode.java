package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.Parsers.ModelParsers;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Places: cities in an area, time zones, reverse geocoding.
 */
public class APIGeocode extends APIBase {

    /**
     * @param polygon the corners of the area
     * @return the cities inside the polygon
     */
    public TextProductRequest<PlacemarkArray> getCities(@NonNull List<LatLng> polygon) {
        Preconditions.checkNotNullOrEmpty(polygon, "polygon cannot be empty");
        StringBuilder points = new StringBuilder();
        for (LatLng point : polygon) {
            if (points.length() > 0) points.append(';');
            points.append(String.format(Locale.US, "%.5f,%.5f", point.latitude, point.longitude));
        }
        return new TextProductRequest<>("geocode/cities.json", new APIParameters("polygon", points.toString()), ModelParsers::placemarks);
    }

    /**
     * @return the time zone at the coordinate (that of the nearest known city)
     */
    public TextProductRequest<UTCOffset> getUTCOffset(@NonNull LatLng coordinate, @NonNull Date time) {
        Preconditions.checkNotNull(time, "time cannot be null");
        APIParameters parameters = coordinateParameters(coordinate);
        parameters.put("utc", isoTime(time.toInstant()));
        return new TextProductRequest<>("geocode/utc-offset.json", parameters, ModelParsers::utcOffset);
    }

    /**
     * @return the nearest known city; an error when none is near
     */
    public TextProductRequest<Placemark> reverseGeocode(@NonNull LatLng coordinate) {
        return new TextProductRequest<>("geocode/reverse.json", coordinateParameters(coordinate), ModelParsers::reverseGeocode);
    }
}
