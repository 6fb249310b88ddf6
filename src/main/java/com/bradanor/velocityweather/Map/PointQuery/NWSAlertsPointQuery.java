/*
 * Asks for the NWS alerts of one type in force at a point and answers with a point query of the
 * alerts product "alert-<type>": the number of alerts (as a plain number) described by their
 * names. No alert at the point is no data.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

public class NWSAlertsPointQuery implements PointQueryContract.Loader {
    private final String alertCode;

    /**
     * @param alertCode "all", "all-poly", "poly" or "marine"
     */
    public NWSAlertsPointQuery(@NonNull String alertCode) {
        this.alertCode = alertCode;
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");
        VelocityWeatherAPI.nwsAlerts().getAlerts(coordinate, alertCode).executeAsync(new UIThreadAPICallback<AlertPolygonArray>() {
            @Override
            public void onResponse(@NonNull AlertPolygonArray response) {
                if (response.isEmpty()) {
                    callback.onDataNotAvailable();
                    return;
                }
                StringBuilder names = new StringBuilder();
                for (AlertPolygon alert : response) {
                    names.append(names.length() > 0 ? ", " : "").append(alert.event);
                }
                PointQuery query = new PointQuery();
                query.coordinate = coordinate;
                query.productCode = "alert-" + alertCode;
                query.value = new DataValue(response.size(), Units.Magnitude, names.toString());
                callback.onPointQueryLoaded(query);
            }

            @Override
            public void onError(@NonNull Error error) {
                Log.e(error.toString());
                callback.onDataNotAvailable();
            }
        });
    }
}
