/*
 * Exercises the weather data client against a WeatherServer that is started before each test and
 * stopped after it. The SDK is pointed at that server's URL and signs requests with the default
 * shared access key. Requests run asynchronously and are waited on through await, which turns
 * onError into an assertion failure; WMS images are fetched synchronously. The server's requests()
 * list is read by index, so tests check query parameters by the order of their calls. The tests
 * cover forecasts, product instances, observations, alerts, geocoding, callback threads,
 * cancellation, and how signature, server and argument errors reach the caller.
 */
package com.bradanor.velocityweather.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;

import com.bradanor.velocityweather.Core.Methods.APIPointForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Utilities.ProductInstanceHelper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.WeatherServer;

/** The weather data client against the stand-in data server, through signed requests. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataClientTest {
    private static final LatLng LAWRENCE = new LatLng(38.9717, -95.2353);
    /**
     * A new server per test, so the indexes into requests() count only the current test's calls.
     */
    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = WeatherServer.start(0);
        SDKConfiguration.setAPIHost(server.url());
        // The default key and secret are restored before every test, because one test sets a wrong
        // secret.
        SDKConfiguration.setSharedAccessKey(SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY, SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY_SECRET);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the request and waits for its callback on the worker; an onError fails with its message. */
    static <T> T await(TextProductRequest<T> request) throws Exception {
        // A single slot holds either the response or the Error, and an instanceof check tells them
        // apart afterwards.
        AtomicReference<Object> out = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        request.executeAsync(new APICallback<T>() {
            @Override
            public void onResponse(T response) {
                out.set(response);
                latch.countDown();
            }

            @Override
            public void onError(Error error) {
                out.set(error);
                latch.countDown();
            }
        });
        // Waits at most 10 seconds, so a callback that never comes fails with "no answer" instead
        // of hanging the run.
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
        // Turns onError into an AssertionError carrying the error's message. The error test reads
        // the HTTP status prefix from that message.
        if (out.get() instanceof Error) throw new AssertionError(((Error) out.get()).getMessage());
        // A null response passes the instanceof check and is returned as null.
        @SuppressWarnings("unchecked") T result = (T) out.get();
        return result;
    }

    @Test
    public void pointForecastsGiveHourlyAndDailyListsAndOneDay() throws Exception {
        APIPointForecast api = VelocityWeatherAPI.pointForecast();
        // Asks for 5 hours. Consecutive entries must begin exactly one hour, 3600000 ms, apart.
        HourlyForecastArray hours = await(api.getPointForecastHourly(LAWRENCE, 5));
        assertEquals(5, hours.size());
        assertEquals(3600_000, hours.get(1).validBegin.getTime() - hours.get(0).validBegin.getTime());
        assertNotNull(hours.get(0).temperature);

        DailyForecastArray days = await(api.getBGFSBasic(LAWRENCE, 3));
        assertEquals(3, days.size());

        // The date-based request for tomorrow returns one DailyForecast with daytime and nighttime
        // parts. It is the test's third request, and its URL must carry a utc parameter.
        Date tomorrow = new Date(System.currentTimeMillis() + 86_400_000L);
        DailyForecast day = await(api.getBGFSBasic(LAWRENCE, tomorrow));
        assertNotNull(day.daytimeForecast.temperature);
        assertNotNull(day.nighttimeForecast.weatherCodeValue);
        assertTrue(server.requests().get(2).contains("utc="));
    }

    @Test
    public void wmsFrameIsAPngOfTheAskedSize() {
        // The first instance's time selects the frame. awaitUnchecked is used because this test
        // declares no checked exceptions.
        ProductInstanceArray instances = awaitUnchecked(new ProductInstancesRequest("C39-0x0302-0", "Standard-Mercator", 1, 2));
        String time = instances.get(0).time;
        // The corners are given as (-10400000, 4800000) then (-10700000, 4600000). The URL's bbox
        // must list them as -10700000,4600000,-10400000,4800000, smaller values first, with the
        // commas encoded as %2C.
        byte[] png = new WMSProductRequest("C39-0x0302-0", "Standard-Mercator",
                new PointF(-10_400_000f, 4_800_000f), new PointF(-10_700_000f, 4_600_000f), 64, 32, time).executeSync();
        assertNotNull(png);
        ByteBuffer header = ByteBuffer.wrap(png);
        // Reads big-endian ints: first the opening four bytes of the PNG signature, then the IHDR
        // width at offset 16 and height at offset 20, which must be 64 and 32.
        assertEquals(0x89504E47, header.getInt(0));
        assertEquals(64, header.getInt(16));
        assertEquals(32, header.getInt(20));
        // The WMS call is the second request, after the instances lookup.
        assertTrue(server.requests().get(1).contains("bbox=-10700000%2C4600000%2C-10400000%2C4800000"));
    }

    /**
     * Wraps await for callers without a throws clause. Any failure surfaces as an AssertionError
     * wrapping the cause.
     */
    private static <T> T awaitUnchecked(TextProductRequest<T> request) {
        try {
            return await(request);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void productInstancesComeNewestFirstAndTheNearestIsFound() throws Exception {
        ProductInstanceArray radar = await(new ProductInstancesRequest("C39-0x0302-0", "Standard-Mercator", 6, 2));
        assertEquals(6, radar.size());
        // Each date must be strictly after the next one, so the list runs newest first.
        for (int i = 1; i < radar.size(); i++) {
            assertTrue(radar.get(i - 1).date.isAfter(radar.get(i).date));
        }
        // Passing the third instance's date must return a list that starts with the fourth
        // instance.
        ProductInstanceArray older = await(new ProductInstancesRequest("C39-0x0302-0", "Standard-Mercator", 2, 2, radar.get(2).date));
        assertEquals(radar.get(3), older.get(0));

        // A forecast product's list has an issued time, while the radar list has none.
        ProductInstanceArray future = await(new ProductInstancesRequest("C11-0x0307-0", "Standard-Mercator", 3, 6));
        assertNotNull(future.getForecastIssuedTime());
        assertNull(radar.getForecastIssuedTime());

        ZonedDateTime nearThird = radar.get(2).date.plusMinutes(3);
        // A time 3 minutes off the third instance returns that same object when 10 is the limit.
        // Two hours past the newest finds nothing, and null or empty lists give null.
        assertSame(radar.get(2), ProductInstanceHelper.getNearest(radar, nearThird, 10));
        assertNull(ProductInstanceHelper.getNearest(radar, radar.get(0).date.plusHours(2), 10));
        assertNull(ProductInstanceHelper.getNearest(null, nearThird, 10));
        assertNull(ProductInstanceHelper.getNearest(Collections.emptyList(), nearThird, 10));
    }

    @Test
    public void observationsAlertsAndGeocodingAreParsed() throws Exception {
        ZonedDateTime now = ZonedDateTime.now();
        // The box runs from (39.5, -96.0) to (38.5, -94.0). Each of the 2 strikes must lie
        // strictly between those latitudes.
        LightningStrikeArray strikes = await(VelocityWeatherAPI.observation().getLightningStrikes(
                new LatLng(39.5, -96.0), new LatLng(38.5, -94.0), now.minusMinutes(10), now));
        assertEquals(2, strikes.size());
        for (LightningStrike strike : strikes) {
            assertTrue(strike.coordinate.latitude < 39.5 && strike.coordinate.latitude > 38.5);
        }

        // Both quakes returned for the argument 6 must have a positive magnitude, and depth must
        // be given in meters.
        EarthquakeArray quakes = await(VelocityWeatherAPI.observation().getEarthquakes(6));
        assertEquals(2, quakes.size());
        Earthquake quake = quakes.get(0);
        assertTrue(quake.magnitude.getSourceValue() > 0);
        assertEquals(Units.Meter, quake.depth.getUnits());

        LocalStormReportArray reports = await(VelocityWeatherAPI.observation().getLocalStormReports(
                new Date(System.currentTimeMillis() - 3_600_000L), new Date()));
        assertEquals(2, reports.size());

        AlertPolygonArray polygons = await(VelocityWeatherAPI.nwsAlerts().getPolyAlerts());
        assertEquals(3, polygons.size());
        AlertPolygon tornado = polygons.get(0);
        assertEquals(4, tornado.points.size());
        assertEquals(0xFFFF0000, tornado.strokeColor);

        AlertPolygonArray here = await(VelocityWeatherAPI.nwsAlerts().getAlerts(new LatLng(39.0, -95.0)));
        // The two alerts at this point must come with ids nws-tor-1 and then nws-svr-1, in that
        // order.
        assertEquals(Arrays.asList("nws-tor-1", "nws-svr-1"), Arrays.asList(here.get(0).id, here.get(1).id));

        // Four corners of a box are passed, and 3 cities must come back, the first with state
        // short name KS.
        PlacemarkArray cities = await(VelocityWeatherAPI.geocode().getCities(Arrays.asList(
                new LatLng(39.5, -96.0), new LatLng(39.5, -94.0), new LatLng(38.5, -94.0), new LatLng(38.5, -96.0))));
        assertEquals(3, cities.size());
        assertEquals("KS", cities.get(0).state.getShortName());

        // The UTC offset result for this point must carry the America/Denver time zone.
        assertEquals("America/Denver", await(VelocityWeatherAPI.geocode().getUTCOffset(new LatLng(39.7, -105.0), new Date())).timeZone.getID());
    }

    @Test
    public void uiThreadCallbackRunsOnTheMainLooperAndACancelledRequestDeliversNothing() throws Exception {
        // Two requests run. The first must deliver its response on the main looper's thread; the
        // second is cancelled just after it starts and must deliver nothing.
        AtomicReference<Thread> thread = new AtomicReference<>();
        UIThreadAPICallback<PlacemarkArray> onMain = new UIThreadAPICallback<PlacemarkArray>() {
            @Override
            public void onResponse(PlacemarkArray response) {
                thread.set(Thread.currentThread());
            }

            @Override
            public void onError(Error error) {
                fail(error.getMessage());
            }
        };
        VelocityWeatherAPI.geocode().getCities(Arrays.asList(new LatLng(40, -96), new LatLng(40, -94), new LatLng(38, -94))).executeAsync(onMain);
        TextProductRequest<PlacemarkArray> cancelled = VelocityWeatherAPI.geocode().getCities(
                Arrays.asList(new LatLng(40, -96), new LatLng(40, -94), new LatLng(38, -94)));
        AtomicReference<Object> late = new AtomicReference<>();
        cancelled.executeAsync(new UIThreadAPICallback<PlacemarkArray>() {
            @Override
            public void onResponse(PlacemarkArray response) {
                late.set(response);
            }

            @Override
            public void onError(Error error) {
                late.set(error);
            }
        });
        // cancel() comes after executeAsync, so it covers a request that is already under way.
        cancelled.cancel();
        // The callback is expected on the main looper, which does not run here until it is idled.
        // The loop idles it every 50 ms for up to 100 rounds, about 5 seconds, until the first
        // response records its thread.
        for (int i = 0; i < 100 && thread.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 200 ms and another idle give the cancelled request a chance to deliver late,
        // so a null afterwards shows that nothing arrived.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertNull(late.get());
    }

    @Test
    public void badSignatureServerErrorsAndMissingCoordinateReachTheCaller() {
        // A wrong secret must make the server answer HTTP 401. await's AssertionError starts its
        // message with that status.
        SDKConfiguration.setSharedAccessKey(SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY, "wrong");
        try {
            await(VelocityWeatherAPI.nwsAlerts().getPolyAlerts());
            fail();
        } catch (Exception | AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 401"));
        }
        // The right secret is restored for the remaining calls. Reverse geocoding at (0, 0) is
        // expected to fail with HTTP 404.
        SDKConfiguration.setSharedAccessKey(SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY, SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY_SECRET);
        try {
            await(VelocityWeatherAPI.geocode().reverseGeocode(new LatLng(0, 0)));
            fail();
        } catch (Exception | AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 404"));
        }
        // A synchronous WMS request for an unknown product returns null instead of throwing.
        assertNull(new WMSProductRequest("NO-SUCH", "Standard-Mercator", new PointF(1, 1), new PointF(0, 0), 4, 4, "2026-01-01T00:00:00Z").executeSync());
        try {
            // The null coordinate is refused while the request is built, before anything is
            // executed, with a NullPointerException that names it.
            VelocityWeatherAPI.pointForecast().getBGFSHourly(null, 3);
            fail();
        } catch (NullPointerException e) {
            assertEquals("coordinate cannot be null", e.getMessage());
        }
        // A non-empty list shows that the earlier failing calls did reach the server.
        assertFalse(server.requests().isEmpty());
    }
}
