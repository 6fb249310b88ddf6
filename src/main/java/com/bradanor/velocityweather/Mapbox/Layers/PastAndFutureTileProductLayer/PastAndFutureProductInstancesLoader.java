/*
 * Merges product instances from a past loader and a future loader into one callback.
 * requestProductInstances starts a thread that hands both loaders callbacks sharing one
 * InstancesAccumulator and a latch of 2. The thread blocks until the latch opens, then posts the
 * result to the main thread. cancel cancels both loaders and interrupts that thread, which then
 * returns without delivering.
 */
package com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.CustomTileProductInstancesLoader;

import java.util.concurrent.CountDownLatch;

public class PastAndFutureProductInstancesLoader implements WMSProductInstancesDataSource {

  private CustomTileProductInstancesLoader pastLoader;
  private CustomTileProductInstancesLoader futureLoader;

  /**
   * Holds the thread of the latest request only; a new request replaces it, so cancel interrupts
   * just that one.
   */
  private Thread loadThread;

  public PastAndFutureProductInstancesLoader(CustomTileProductInstancesLoader pastLoader, CustomTileProductInstancesLoader futureLoader) {
    this.pastLoader = pastLoader;
    this.futureLoader = futureLoader;
  }

  @Override
  public void cancel() {
    pastLoader.cancel();
    futureLoader.cancel();
    // Read once into a local so the null check and the interrupt act on the same thread object.
    Thread thread = loadThread;
    if (thread != null) thread.interrupt();
  }

  /**
   * The newest instance comes from the past loader alone.
   */
  public void requestNewestProductInstance(final CustomTileProductInstancesLoader.ProductInstanceCallback callback) {
    pastLoader.requestNewestProductInstance(callback);
  }


  //region Instances
  @Override
  public void requestProductInstances(final InstancesCallback callback) {

    loadThread = new Thread(() -> {
      // Wait for both the past and the future loader before delivering on the main thread
      final CountDownLatch countDownLatch = new CountDownLatch(2);
      final InstancesAccumulator result = new InstancesAccumulator();

      pastLoader.requestProductInstances(new PastInstancesCallback(result, countDownLatch));
      futureLoader.requestProductInstances(new FutureInstancesCallback(result, countDownLatch));

      try {
        // Blocks until both callbacks count down, or until cancel interrupts the thread.
        countDownLatch.await();
      } catch (InterruptedException e) {
        e.printStackTrace();
        return; // cancelled: deliver nothing
      }

      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(() -> deliverInstances(result, callback));
    });
    loadThread.start();
  }

  private static void deliverInstances(InstancesAccumulator result, InstancesCallback callback) {
    // An empty accumulator becomes onDataNotAvailable rather than an empty list.
    if (!result.instances.isEmpty()) {
      callback.onInstancesLoaded(result.instances, result.forecastIssuedTime);
    } else {
      callback.onDataNotAvailable();
    }
  }
  //endregion
}
