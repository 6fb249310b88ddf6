/*
 * Passes the answer of a local storm reports request on the main thread to the caller's callback:
 * the reports on success, onDataNotAvailable on an error.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.Log;

class LSRLoader$ResultCallback implements UIThreadAPICallback<LocalStormReportArray> {
    private final LSRLayerContract.LoadLSRCallback callback;

    LSRLoader$ResultCallback(LSRLayerContract.LoadLSRCallback callback) {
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
