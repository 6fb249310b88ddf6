/*
 * Merges the instance lists of two TileProductInstancesLoader objects, one for current frames and
 * one for future frames, into one answer for the animation. requestProductInstances starts a
 * worker that asks both loaders at once and waits on a latch of two. When both have answered, it
 * posts the merged Results to the main thread.
 * requestNewestProductInstance skips the worker and asks only the current loader.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class NationalFutureProductInstancesLoader implements WMSProductInstancesDataSource {

    /**
     * Worker of the latest requestProductInstances call; cancel interrupts it after cancelling
     * both loaders.
     */
    private Thread thread;

    private TileProductInstancesLoader currentLoader;
    private TileProductInstancesLoader futureLoader;

    public NationalFutureProductInstancesLoader(TileProductInstancesLoader currentLoader,
                                                TileProductInstancesLoader futureLoader) {
        this.currentLoader = currentLoader;
        this.futureLoader = futureLoader;
    }

    // Waits for both loaders to finish and delivers the combined result on the main thread
    private void loadInstances(InstancesCallback callback) {
        // One count per loader; each results callback must count down once for await to return.
        CountDownLatch countDownLatch = new CountDownLatch(2);
        Results productInstancesData = new Results();

        currentLoader.requestProductInstances(new CurrentInstancesCallback(productInstancesData, countDownLatch));
        futureLoader.requestProductInstances(new FutureInstancesCallback(productInstancesData, countDownLatch));

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        // Delivery is posted to the main looper so the InstancesCallback runs on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> deliverInstances(productInstancesData, callback));
    }

    @Override
    public void cancel() {
        currentLoader.cancel();
        futureLoader.cancel();

        if (thread != null) {
            thread.interrupt();
        }
    }

    public void requestNewestProductInstance(TileProductInstancesLoader.ProductInstanceCallback callback) {
        currentLoader.requestNewestProductInstance(callback);
    }

    @Override
    public void requestProductInstances(InstancesCallback instancesCallback) {
        thread = new Thread(() -> loadInstances(instancesCallback));
        thread.start();
    }

    private static void deliverInstances(Results productInstancesData, InstancesCallback instancesCallback) {
        // Any merged instances lead to onInstancesLoaded with the stored forecastIssuedTime; an
        // empty list is reported as onDataNotAvailable.
        if (!productInstancesData.instances.isEmpty()) {
            instancesCallback.onInstancesLoaded(productInstancesData.instances, productInstancesData.forecastIssuedTime);
        } else {
            instancesCallback.onDataNotAvailable();
        }
    }

    /**
     * The merged instances of the current and the future product, filled by the two loaders'
     * callbacks (from any thread), and the future product's forecast issued time.
     */
    static class Results {
        final List<ProductInstance> instances = Collections.synchronizedList(new ArrayList<>());
        volatile String forecastIssuedTime;
    }

    /**
     * Adds the current product's instances to the results and counts the latch down; on failure it
     * only counts down.
     */
    static class CurrentInstancesCallback implements WMSProductInstancesDataSource.InstancesCallback {
        final Results results;
        final CountDownLatch latch;

        CurrentInstancesCallback(Results results, CountDownLatch latch) {
            this.results = results;
            this.latch = latch;
        }

        @Override
        public void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime) {
            results.instances.addAll(instances);
            latch.countDown();
        }

        @Override
        public void onDataNotAvailable() {
            latch.countDown();
        }
    }

    /**
     * Adds the future product's instances to the results and keeps its forecast issued time, which
     * the WMS frames of the future product need; counts the latch down either way.
     */
    static class FutureInstancesCallback extends CurrentInstancesCallback {

        FutureInstancesCallback(Results results, CountDownLatch latch) {
            super(results, latch);
        }

        @Override
        public void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime) {
            results.forecastIssuedTime = forecastIssuedTime;
            super.onInstancesLoaded(instances, forecastIssuedTime);
        }
    }
}
