/*
 * Fetches the NWS alert polygon list with one asynchronous request and passes the outcome to the
 * caller's callback through AlertPolygonsLoader$PolygonsCallback. The request is kept in
 * mLoadingTask so cancel can stop it.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class AlertPolygonsLoader implements AlertPolygonsContract.Loader {

    public TextProductRequest<AlertPolygonArray> mLoadingTask;

    @Override
    public void getAlertPolygons(@NonNull AlertPolygonsContract.LoadAlertPolygonsCallback callback) {
        mLoadingTask = VelocityWeatherAPI.nwsAlerts().getPolyAlerts();
        mLoadingTask.executeAsync(new AlertPolygonsLoader$PolygonsCallback(callback));
    }

    @Override
    public void cancel() {
        // Calling cancel before getAlertPolygons does nothing, because no request exists yet.
        if (mLoadingTask != null) {
            mLoadingTask.cancel();
        }
    }
}
