/*
 * Asks the server for a tile product's value at a point, for the instance the layer shows: its
 * valid time (timestamp) and, for a forecast product, its issue time.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Requests.PointQueryRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

public class TileProductPointQuery implements PointQueryContract.Loader {
    private final String productCode;
    private final String productConfig;
    /** The forecast issued time of the instance, or null. */
    public String forecastIssuedTime;
    /** The valid time of the instance ({@code ProductInstance.time}); now when null. */
    public String timestamp;

    public TileProductPointQuery(@NonNull String productCode, @NonNull String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");
        new PointQueryRequest(productCode, productConfig, coordinate, timestamp, forecastIssuedTime)
                .executeAsync(new UIThreadAPICallback<PointQuery>() {
                    @Override
                    public void onResponse(@NonNull PointQuery response) {
                        callback.onPointQueryLoaded(response);
                    }

                    @Override
                    public void onError(@NonNull Error error) {
                        Log.e(error.toString());
                        callback.onDataNotAvailable();
                    }
                });
    }
}
