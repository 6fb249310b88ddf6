package com.bradanor.velocityweather.Map.Animation;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.List;

/**
 * Gives the product instances a WMSAnimation plays.
 */
public interface WMSProductInstancesDataSource {
    void requestProductInstances(InstancesCallback callback);

    void cancel();

    /**
     * May be called on any thread.
     */
    interface InstancesCallback {
        void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime);

        void onDataNotAvailable();
    }
}
