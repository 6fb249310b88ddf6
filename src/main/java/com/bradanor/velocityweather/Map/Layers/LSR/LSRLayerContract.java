package com.bradanor.velocityweather.Map.Layers.LSR;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;

import java.util.Date;
import java.util.List;

/**
 * The contract between a local storm reports layer and the loader of its data.
 */
public interface LSRLayerContract {

    interface Loader {
        /**
         * Loads the reports made between start and end; the callback runs on the main thread.
         */
        void getLSRs(@NonNull Date start, @NonNull Date end, @NonNull LoadLSRCallback callback);

        void cancel();
    }

    interface LoadLSRCallback {
        void onLSRsLoaded(@NonNull List<LocalStormReport> reports);

        void onDataNotAvailable();
    }
}
