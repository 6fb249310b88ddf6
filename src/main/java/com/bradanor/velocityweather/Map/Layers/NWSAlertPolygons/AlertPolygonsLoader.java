/*
 * Fetches the NWS alert polygon list with one asynchronous request and passes the outcome to the
 * caller's callback through PolygonsCallback. The request is kept in
 * mLoadingTask so cancel can stop it.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Log;

public class AlertPolygonsLoader implements AlertPolygonsContract.Loader {

    public TextProductRequest<AlertPolygonArray> mLoadingTask;

    @Override
    public void getAlertPolygons(@NonNull AlertPolygonsContract.LoadAlertPolygonsCallback callback) {
        mLoadingTask = VelocityWeatherAPI.nwsAlerts().getPolyAlerts();
        mLoadingTask.executeAsync(new PolygonsCallback(callback));
    }

    @Override
    public void cancel() {
        // Calling cancel before getAlertPolygons does nothing, because no request exists yet.
        if (mLoadingTask != null) {
            mLoadingTask.cancel();
        }
    }

    /**
     * Passes the answer of the alert polygons request on the main thread to the layer's callback: the
     * polygons on success, onDataNotAvailable on an error.
     */
    static class PolygonsCallback implements UIThreadAPICallback<AlertPolygonArray> {
        private final AlertPolygonsContract.LoadAlertPolygonsCallback callback;

        PolygonsCallback(AlertPolygonsContract.LoadAlertPolygonsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(@NonNull AlertPolygonArray response) {
            callback.onAlertPolygonsLoaded(response);
        }

        @Override
        public void onError(@NonNull Error error) {
            Log.e(error.toString());
            callback.onDataNotAvailable();
        }
    }
}
