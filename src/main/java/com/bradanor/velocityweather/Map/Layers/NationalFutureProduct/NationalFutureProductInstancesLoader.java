/*
 * Merges the instance lists of two TileProductInstancesLoader objects, one for current frames and
 * one for future frames, into one answer for the animation. requestProductInstances starts a
 * worker that asks both loaders at once and waits on a latch of two. When both have answered, it
 * posts the merged NationalFutureProductInstancesLoader$Results to the main thread.
 * requestNewestProductInstance skips the worker and asks only the current loader.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;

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
        NationalFutureProductInstancesLoader$Results productInstancesData = new NationalFutureProductInstancesLoader$Results();

        currentLoader.requestProductInstances(new NationalFutureProductInstancesLoader$CurrentInstancesCallback(productInstancesData, countDownLatch));
        futureLoader.requestProductInstances(new NationalFutureProductInstancesLoader$FutureInstancesCallback(productInstancesData, countDownLatch));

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

    private static void deliverInstances(NationalFutureProductInstancesLoader$Results productInstancesData, InstancesCallback instancesCallback) {
        // Any merged instances lead to onInstancesLoaded with the stored forecastIssuedTime; an
        // empty list is reported as onDataNotAvailable.
        if (!productInstancesData.instances.isEmpty()) {
            instancesCallback.onInstancesLoaded(productInstancesData.instances, productInstancesData.forecastIssuedTime);
        } else {
            instancesCallback.onDataNotAvailable();
        }
    }
}
