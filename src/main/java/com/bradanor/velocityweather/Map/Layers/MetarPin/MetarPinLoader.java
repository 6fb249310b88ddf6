/*
 * Gathers everything a METAR pin needs for one coordinate. A worker thread starts three
 * asynchronous requests in parallel: the METAR observation, NWS alerts and reverse geocoding. Each
 * request writes into one shared Results and counts down a shared latch. When the
 * latch reaches zero, the worker posts delivery to the main looper, so the callback always runs on
 * the UI thread. A result is delivered only if both the placemark and the condition arrived;
 * alerts are attached but are not required.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Methods.METARHelper;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * This class implements the details of loading and delivering MetarPin data.
 */
public class MetarPinLoader implements MetarPinContract.Loader {

    /**
     * Worker thread of the latest getMetarPinData call; a second call replaces this reference, so
     * cancel only reaches the most recent worker.
     */
    private Thread thread;

    /**
     * Implementation of {@link MetarPinContract.Loader#getMetarPinData(LatLng, MetarPinContract.LoadMetarPinDataCallback)}
     */
    @Override
    public void getMetarPinData(@NonNull LatLng coordinate, @NonNull MetarPinContract.LoadMetarPinDataCallback callback) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(callback, "LoadMetarPinDataCallback cannot be null");

        // Runs off the caller's thread because loadData blocks on the latch until all three
        // requests report back.
        thread = new Thread(() -> loadData(coordinate, callback));
        thread.start();
    }

    @Override
    public void cancel() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Starts the METAR, NWS alerts and reverse geocoding requests for the coordinate
     * and waits until all of them have finished, then delivers the result on the main thread.
     */
    private void loadData(LatLng coordinate, MetarPinContract.LoadMetarPinDataCallback callback) {
        // The count of 3 matches the three requests started below; each callback gets this latch
        // and must count it down once for await to return.
        CountDownLatch countDownLatch = new CountDownLatch(3);
        Results metarPinData = new Results();

        METARHelper.getMETAR(coordinate).executeAsync(new MetarCallback(metarPinData, countDownLatch));
        VelocityWeatherAPI.nwsAlerts().getAlerts(coordinate).executeAsync(new AlertsCallback(metarPinData, countDownLatch));
        Geocoder.reverseGeocodeCoordinate(coordinate, new GeocoderCallback(metarPinData, countDownLatch, coordinate));

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        // A new Handler on the main looper moves delivery onto the UI thread, so the callback
        // methods may touch views.
        new Handler(Looper.getMainLooper()).post(() -> deliverResult(metarPinData, callback));
    }

    /**
     * Called when all of the tasks are loaded.
     *
     * @param metarPinData metar data
     * @param callback     callback is either
     *                     {@link MetarPinContract.LoadMetarPinDataCallback#onMetarPinDataLoaded(MetarPinData)} when metar and placemark are available
     *                     or
     *                     {@link MetarPinContract.LoadMetarPinDataCallback#onDataNotAvailable()}
     *                     when metar and / or placemark is not available
     */
    private static void deliverResult(Results metarPinData, MetarPinContract.LoadMetarPinDataCallback callback) {
        // Alerts alone never make a result; when condition and placemark are both present, data is
        // delivered with whatever alerts value was stored.
        if (metarPinData.placemark != null && metarPinData.condition != null) {
            MetarPinData data = new MetarPinData(metarPinData.placemark, metarPinData.condition);
            data.setAlerts(metarPinData.alerts);

            callback.onMetarPinDataLoaded(data);
        } else {
            callback.onDataNotAvailable();
        }
    }

    /**
     * Stores the METAR of the nearest station in the results; counts the latch down either way.
     */
    static class MetarCallback implements APICallback<Condition> {
        private final Results results;
        private final CountDownLatch latch;

        MetarCallback(Results results, CountDownLatch latch) {
            this.results = results;
            this.latch = latch;
        }

        @Override
        public void onResponse(@NonNull Condition response) {
            results.condition = response;
            latch.countDown();
        }

        @Override
        public void onError(@NonNull Error error) {
            Log.e(error.toString());
            latch.countDown();
        }
    }

    /**
     * Stores the NWS alerts at the coordinate in the results; counts the latch down either way.
     */
    static class AlertsCallback implements APICallback<AlertPolygonArray> {
        private final Results results;
        private final CountDownLatch latch;

        AlertsCallback(Results results, CountDownLatch latch) {
            this.results = results;
            this.latch = latch;
        }

        @Override
        public void onResponse(@NonNull AlertPolygonArray response) {
            results.alerts = response;
            latch.countDown();
        }

        @Override
        public void onError(@NonNull Error error) {
            Log.e(error.toString());
            latch.countDown();
        }
    }

    /**
     * Stores the place of the coordinate in the results; counts the latch down either way. Where no
     * known place is near (e.g. at sea), the place is the coordinate itself, named by its degrees.
     */
    static class GeocoderCallback implements APICallback<Placemark> {
        private final Results results;
        private final CountDownLatch latch;
        private final LatLng coordinate;

        GeocoderCallback(Results results, CountDownLatch latch, LatLng coordinate) {
            this.results = results;
            this.latch = latch;
            this.coordinate = coordinate;
        }

        @Override
        public void onResponse(@NonNull Placemark response) {
            results.placemark = response;
            latch.countDown();
        }

        @Override
        public void onError(@NonNull Error error) {
            Log.e(error.toString());
            Placemark placemark = new Placemark();
            placemark.coordinate = coordinate;
            placemark.fullName = String.format(Locale.US, "%.2f, %.2f", coordinate.latitude, coordinate.longitude);
            results.placemark = placemark;
            latch.countDown();
        }
    }

    /**
     * What the three requests of MetarPinLoader gathered; each value stays null when its request
     * failed. Written by the callbacks before they count down, read after the latch opened.
     */
    static class Results {
        Placemark placemark;
        Condition condition;
        AlertPolygonArray alerts;
    }
}
