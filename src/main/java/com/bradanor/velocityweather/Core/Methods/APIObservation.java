/*
 * Builds the requests for observation feeds. Each method fills APIParameters with box edges, time
 * ranges or a max age, then returns a TextProductRequest. That request pairs a path with the
 * ModelParsers function that turns the response body into model objects. Coordinates are formatted
 * with Locale.US and five decimals, and times with APIBase.isoTime, so the text does not vary with
 * the device locale.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Parsers.ModelParsers;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Observations: lightning, earthquakes, local storm reports, buoys.
 */
public class APIObservation extends APIBase {

    /**
     * @param farLeft   one corner of the area
     * @param nearRight the opposite corner
     * @return the strikes inside the area between start and end
     */
    public TextProductRequest<LightningStrikeArray> getLightningStrikes(@NonNull LatLng farLeft,
                                                                        @NonNull LatLng nearRight,
                                                                        @NonNull ZonedDateTime start,
                                                                        @NonNull ZonedDateTime end) {
        // Only the corners are checked here; a null start or end fails with a NullPointerException
        // at toInstant below.
        Preconditions.checkNotNull(farLeft, "farLeft cannot be null");
        Preconditions.checkNotNull(nearRight, "nearRight cannot be null");
        APIParameters parameters = new APIParameters();
        // The corners may come in either order; max and min pick the edges. For example, latitudes
        // 38.9 and 39.1 give n=39.10000 and s=38.90000.
        parameters.put("n", String.format(Locale.US, "%.5f", Math.max(farLeft.latitude, nearRight.latitude)));
        parameters.put("s", String.format(Locale.US, "%.5f", Math.min(farLeft.latitude, nearRight.latitude)));
        // The larger longitude is sent as east, e.g. -95.0 and -94.5 give e=-94.50000 and
        // w=-95.00000.
        parameters.put("e", String.format(Locale.US, "%.5f", Math.max(farLeft.longitude, nearRight.longitude)));
        parameters.put("w", String.format(Locale.US, "%.5f", Math.min(farLeft.longitude, nearRight.longitude)));
        // Times are sent in UTC to whole seconds whatever their zone, e.g. 12:00:30.7-05:00
        // becomes 17:00:30Z.
        parameters.put("start", isoTime(start.toInstant()));
        parameters.put("end", isoTime(end.toInstant()));
        return new TextProductRequest<>("obs/lightning/box.json", parameters, ModelParsers::lightningStrikes);
    }

    /**
     * @param maxAgeHours the oldest earthquake to return, in hours before now
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(int maxAgeHours) {
        // maxAgeHours is sent as given, so zero and negative values also reach the query.
        return new TextProductRequest<>("obs/earthquakes/all.json", new APIParameters("max_age", String.valueOf(maxAgeHours)), ModelParsers::earthquakes);
    }

    /**
     * A null start or end fails with a NullPointerException at toInstant.
     */
    public TextProductRequest<LocalStormReportArray> getLocalStormReports(@NonNull Date start, @NonNull Date end) {
        APIParameters parameters = new APIParameters();
        parameters.put("start", isoTime(start.toInstant()));
        parameters.put("end", isoTime(end.toInstant()));
        return new TextProductRequest<>("obs/lsr/all.json", parameters, ModelParsers::localStormReports);
    }

    /** @return the latest report of every buoy */
    public TextProductRequest<List<Buoy>> getBuoys() {
        // No query parameters are given; the request depends on its path alone.
        return new TextProductRequest<>("obs/buoys/all.json", null, ModelParsers::buoys);
    }
}
