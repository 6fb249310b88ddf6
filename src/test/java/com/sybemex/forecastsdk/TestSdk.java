/*
 * Shared helpers for the Robolectric SDK tests. start runs a WeatherServer on a free port, points
 * BaronForecast's forecast and alerts hosts at it, initializes the SDK and calls restart. restart
 * clears each manager singleton by reflection and reloads saved state. await spins the main looper
 * until a condition holds, and done and serverLocations build on it to turn callback-based SDK
 * calls into blocking ones that fail the test on error. ListGeocoder is a Geocoder shadow that
 * answers from a fixed two-place table.
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.server.WeatherServer;

/** Starts the stand-in server, points the SDK at it, restarts its managers and waits on the main looper. */
public final class TestSdk {
    private TestSdk() {
    }

    static WeatherServer start() throws Exception {
        // Port 0 lets the server pick a free port; url() then gives the address used for both
        // hosts.
        WeatherServer server = WeatherServer.start(0);
        BaronForecast sdk = BaronForecast.getInstance();
        sdk.velocityHost = server.url();
        // This is called after velocityHost is assigned, so it runs with the server's address.
        sdk.setVelocitySDKUrls();
        sdk.setForecastKeys(SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY, SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY_SECRET);
        // The alerts API is served by the same server under /alerts; StartupTest changes this host
        // mid-test, and the next start sets it back.
        sdk.alertsHost = server.url() + "/alerts";
        sdk.initialize(RuntimeEnvironment.getApplication());
        restart();
        return server;
    }

    /** As a new process would: fresh managers that read their saved state, as StartupManager's load step does. */
    static void restart() throws Exception {
        for (Class<?> c : new Class<?>[]{StartupManager.class, ServerApi.class, BSFavLocManager.class, BSDeviceManager.class,
                BSActiveLocationManager.class, BSAlertSubscriptionManager.class, GPSManager.class}) {
            // Every listed class must declare a static field named instance, or getDeclaredField
            // throws and the restart fails; clearing it means the getInstance calls below are
            // expected to build new managers.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // BaronForecast itself is not reset, so its keys are set again before the managers load.
        BaronForecast.getInstance().setAppKey(SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY);
        BaronForecast.getInstance().setAlertSharedSecret(SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY_SECRET);
        ServerApi.getInstance().load();
        BSDeviceManager.getInstance().load();
        BSActiveLocationManager.getInstance().load();
        BSAlertSubscriptionManager.getInstance().load();
        // The favourites load is asynchronous, so it goes through done, and restart returns only
        // after it completes.
        done(BSFavLocManager.getInstance()::load);
    }

    /** Gives the device a GPS fix at the place, with the GPS on. */
    public static void giveAFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time rather than left at zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static void await(String what, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) {
            // idle runs every task that is due on the main looper; the 25 ms sleep happens only
            // while the condition still fails, and 400 rounds bound the sleeping to about ten
            // seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (!ok.getAsBoolean()) Thread.sleep(25);
        }
        assertTrue("timed out waiting for " + what, ok.getAsBoolean());
    }

    /** Runs the call with a completion handler and waits for it; onFailure fails the test. */
    static void done(Consumer<CompletionHandler> call) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        call.accept(new CompletionHandler() {
            public void onSuccess() {
                out.set(Boolean.TRUE);
            }

            public void onFailure(Throwable error) {
                out.set(error);
            }
        });
        await("completion", () -> out.get() != null);
        // A failure is rethrown as an AssertionError with the SDK's error as its cause; if both
        // callbacks run, the later one decides the outcome.
        if (out.get() instanceof Throwable) throw new AssertionError((Throwable) out.get());
    }

    /** The device's location records on the alerts server. */
    static JSONArray serverLocations() throws Exception {
        AtomicReference<JSONObject> out = new AtomicReference<>();
        // This adapts the JSON callback to a CompletionHandler so done can wait on it; the
        // response is stored before onSuccess, so it is set when done returns.
        done(h -> ServerApi.getInstance().getLocations(new PostCompletionHandler() {
            public void onSuccess(JSONObject json) {
                out.set(json);
                h.onSuccess();
            }

            public void onFailure(Throwable error) {
                h.onFailure(error);
            }
        }));
        return out.get().getJSONArray("locations");
    }

    /** Geocoder answering from a short list of places: those within half a degree of the point. */
    @Implements(Geocoder.class)
    public static class ListGeocoder {
        /**
         * Each row holds locality, admin area, latitude and longitude.
         */
        private static final Object[][] PLACES = {{"Lawrence", "Kansas", 38.97, -95.24}, {"Denver", "Colorado", 39.74, -104.99}};

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            List<Address> found = new ArrayList<>();
            for (Object[] p : PLACES) {
                // A place matches when both latitude and longitude are within 0.5 degrees, a box
                // rather than a distance. For 39.7392, -104.9903 only Denver passes, with
                // differences of 0.0008 and 0.0003. A point near neither place gets an empty list,
                // and max is ignored.
                if (Math.abs((double) p[2] - lat) > 0.5 || Math.abs((double) p[3] - lon) > 0.5) continue;
                Address a = new Address(Locale.US);
                a.setLocality((String) p[0]);
                a.setAdminArea((String) p[1]);
                a.setCountryName("United States");
                found.add(a);
            }
            return found;
        }
    }
}
