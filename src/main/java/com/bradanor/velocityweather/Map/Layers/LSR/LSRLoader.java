/*
 * Fetches local storm reports for a date range asynchronously. The result is delivered to the
 * caller's callback through a wrapping result callback. The latest request is kept so that it can
 * be cancelled.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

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
        this.request.executeAsync(new LSRLoader$ResultCallback(callback));
    }
}
