/*
 * Drives a WMS product animation: it loads the product's instances, matches each timeline date to
 * the nearest instance within the timestep, downloads those frames on a worker pool into an
 * in-memory byte cache, and gives decoded bitmaps to the delegate when asked. collectFrames must
 * run first, because it alone sets productInstances and forecastIssuedTime, which prepareFrames,
 * isFrameExist and updateFrame all read. cancelAnimation stops the workers, stops the delegate
 * and empties the cache.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.ProductInstanceHelper;
import com.bradanor.velocityweather.Utilities.WMS.InMemoryWMSCache;
import com.bradanor.velocityweather.Utilities.WMS.WMSCache;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class represents the WMS animation. It should be used to display on the map WMS product animation.
 */
public class WMSAnimation extends Animation {
    /**
     * Holds encoded frame bytes keyed by product instance and map rectangle. Only data whose image
     * bounds decode to a positive size is stored here, and cancelAnimation flushes it.
     */
    private WMSCache cache = new InMemoryWMSCache();
    private WMSDataSource dataSource;
    private WMSProductInstancesDataSource productInstancesDataSource;

    private WMSAnimationDelegate delegate;

    private MapHelper.WMSMapRect mapRect;
    /**
     * Set only when instances load in collectFrames, as a copy of the list the data source passed
     * in.
     */
    private List<ProductInstance> productInstances;
    private String forecastIssuedTime;
    private float timestep;

    /**
     * Worker pool for frame downloads. prepareFrames replaces it on every call, and
     * cancelAnimation sets it to null.
     */
    private ExecutorService executor;

    /***
     * Init WMS map animation
     * @param timestep The time step used to find the nearest product instance for a frame time.
     * @param mapRect The {@link MapHelper.WMSMapRect} object.
     * @param delegate The delegate that displays the frames.
     * @param dataSource The source of the WMS frame data.
     * @param productInstancesDataSource The source of the product instances.
     */
    public WMSAnimation(float timestep,
                        @NonNull MapHelper.WMSMapRect mapRect,
                        @NonNull WMSAnimationDelegate delegate,
                        @NonNull WMSDataSource dataSource,
                        @NonNull WMSProductInstancesDataSource productInstancesDataSource) {
        this.timestep = timestep;
        this.mapRect = Preconditions.checkNotNull(mapRect,"mapRect cannot be null");
        this.delegate = Preconditions.checkNotNull(delegate,"delegate cannot be null");
        this.dataSource = Preconditions.checkNotNull(dataSource,"dataSource cannot be null");
        this.productInstancesDataSource = Preconditions.checkNotNull(productInstancesDataSource, "productInstancesDataSource cannot be null");
    }

    @Override
    public void cancelAnimation() {
        if(executor != null) {
            // shutdownNow makes the running download loops stop at their next isShutdown check.
            // Clearing the field means the next prepareFrames starts with a fresh pool.
            executor.shutdownNow();
            executor = null;
        }

        delegate.stopAnimation();
        cache.flush();
    }
    @Override
    public float getTimestep() {
        return timestep;
    }
    @Override
    public boolean isFrameExist(@NonNull ZonedDateTime date) {
        ProductInstance instance = ProductInstanceHelper.getNearest(productInstances, date, timestep);
        // A date with no instance close enough is treated as present, so it is never downloaded or
        // waited for.
        if(instance == null) return true;

        return cache.get(instance, mapRect) != null;
    }
    @Override
    public void prepareAnimation() {
        delegate.prepareAnimation(mapRect);
    }
    @Override
    public void startAnimation() {
        delegate.startAnimation();
    }

    @Override
    void collectFrames(@NonNull FrameCollector collector) {
        Preconditions.checkNotNull(collector, "callback cannot be null");

        productInstancesDataSource.requestProductInstances(new WMSProductInstancesDataSource.InstancesCallback() {
            @Override
            public void onDataNotAvailable() {
                // The collector must be an InstancesLoadState. The latch is counted down on
                // failure too, so whoever waits on it is released with no dates added.
                InstancesLoadState state = (InstancesLoadState)collector;
                state.latch.countDown();
            }

            @Override
            public void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime) {
                // Kept for the later requestWMSFrame calls, which need the forecast issued time together
                // with the instance.
                WMSAnimation.this.forecastIssuedTime = forecastIssuedTime;
                WMSAnimation.this.productInstances = new ArrayList<>(instances);

                InstancesLoadState state = (InstancesLoadState)collector;
                List<ZonedDateTime> dates = new ArrayList<>();
                for (ProductInstance instance : WMSAnimation.this.productInstances) {
                    dates.add(instance.date);
                }
                // Dates are added before the latch is released, so the waiting side sees the full
                // list.
                state.dates.addAll(dates);
                state.latch.countDown();
            }
        });
    }

    @Override
    int prepareFrames(@NonNull List<ZonedDateTime> timeline, @NonNull FrameLoadedListener listener) {
        Preconditions.checkNotNull(timeline, "instances cannot be null");
        Preconditions.checkNotNull(listener, "listener cannot be null");

        int threadCount = 8;
        if (executor != null) {
            executor.shutdownNow();
        }
        // Eight worker threads download frames in parallel. Any pool from an earlier call is shut
        // down just above, so its loops end.
        executor = Executors.newFixedThreadPool(threadCount);
        final ExecutorService pool = executor;

        List<ProductInstance> instances = new ArrayList<>();
        // Each timeline date maps to its nearest loaded instance, and dates with none are dropped.
        // A timeline of 10 dates with 2 unmatched gives a total of 8. Two dates can map to the
        // same instance, which is then counted once.
        for (ZonedDateTime dateTime : timeline) {
            ProductInstance nearestInstance = ProductInstanceHelper.getNearest(WMSAnimation.this.productInstances, dateTime, timestep);
            if(nearestInstance != null && !instances.contains(nearestInstance)) {
                instances.add(nearestInstance);
            }
        }

        final int total = instances.size();
        final AtomicInteger counter = new AtomicInteger(0);
        for (final ProductInstance instance : instances) {

            // Frames already cached are reported at once on the calling thread, before any
            // download is queued.
            if (isFrameExist(instance.date)) {
                listener.onFrameLoaded(WMSAnimation.this, counter.incrementAndGet(), total);
                continue;
            }

            if (!executor.isShutdown()) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // The loop repeats until the frame is in the cache or this call's pool is
                            // shut down, so a null or undecodable response is simply requested again.
                            while (!isFrameExist(instance.date) && !pool.isShutdown()) {
                                boolean frameLoaded = false;

                                // Checked again because another worker handling the same instance
                                // may have stored it in the meantime.
                                byte[] frameData = cache.get(instance, mapRect);
                                if (frameData == null) {
                                    frameData = dataSource.requestWMSFrame(mapRect, instance, forecastIssuedTime);
                                    if (frameData != null) {
                                        // Only cache data that decodes to an image with a valid size
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // Decoding only the bounds reads the image size without
                                        // allocating pixels, which keeps the validity check cheap.
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeByteArray(frameData, 0, frameData.length, options);
                                        if(options.outHeight > 0 && options.outWidth > 0) {
                                            cache.put(instance, mapRect, frameData);
                                            frameLoaded = true;
                                        }
                                    }
                                }

                                if (frameLoaded) {
                                    // The shared counter numbers progress from 1 up to total,
                                    // across the calling thread and all workers.
                                    listener.onFrameLoaded(WMSAnimation.this, counter.incrementAndGet(), total);
                                }
                            }
                        }
                    });
                } catch (RejectedExecutionException e){
                    //TODO: Check the reason why this is happened
                    e.printStackTrace();
                    // A submit can be rejected if the pool is shut down after the isShutdown
                    // check. That frame is then skipped and never reported.
                    Log.e("WeatherAnimationView", e.getMessage());
                }
            }
        }
        // Tells the caller how many onFrameLoaded calls to expect for this run.
        return total;
    }

    @Override
    void updateFrame(@NonNull ZonedDateTime date) {
        ProductInstance instance = ProductInstanceHelper.getNearest(productInstances, date, timestep);
        byte[] frameData = cache.get(instance, mapRect);

        Bitmap bitmap = null;
        if (frameData != null) {
            // The full decode happens only here, on each frame update, since the cache holds
            // encoded bytes. With no cached data, the delegate receives a null bitmap.
            bitmap = BitmapFactory.decodeByteArray(frameData, 0, frameData.length);
            delegate.updateFrame(this, bitmap);
        } else {
            delegate.updateFrame(this, bitmap);
        }
    }
}
