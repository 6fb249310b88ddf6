/*
 * Fetches local storm reports for a date range asynchronously. The result is delivered to the
 * caller's callback through a wrapping result callback. The latest request is kept so that it can
 * be cancelled.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Log;

import java.util.Date;

public class LSRLoader implements LSRLayerContract.Loader {
    /**
     * Holds the most recent request, and only that one is reached by cancel.
     */
    private TextProductRequest<LocalStormReportArray> request;

    @Override
    public void cancel() {
        if (this.request != null) {
            this.request.cancel();
        }
    }

    @Override
    public void getLSRs(@NonNull Date startDate, @NonNull Date endDate, @NonNull LSRLayerContract.LoadLSRCallback callback) {
        this.request = VelocityWeatherAPI.observation().getLocalStormReports(startDate, endDate);
        this.request.executeAsync(new ResultCallback(callback));
    }

    /**
     * Passes the answer of a local storm reports request on the main thread to the caller's callback:
     * the reports on success, onDataNotAvailable on an error.
     */
    static class ResultCallback implements UIThreadAPICallback<LocalStormReportArray> {
        private final LSRLayerContract.LoadLSRCallback callback;

        ResultCallback(LSRLayerContract.LoadLSRCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(@NonNull LocalStormReportArray response) {
            callback.onLSRsLoaded(response);
        }

        @Override
        public void onError(@NonNull Error error) {
            Log.e(error.toString());
            callback.onDataNotAvailable();
        }
    }
}
