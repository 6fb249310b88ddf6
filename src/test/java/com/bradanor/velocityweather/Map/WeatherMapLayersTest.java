/*
 * Drives the Google Maps variant of WeatherMap end to end under Robolectric. openMap hosts a
 * WeatherMapFragment in a FragmentActivity, points the static SDKConfiguration at a freshly
 * started local WeatherServer, and waits for the map. Tests then add layers and check what reached
 * the GoogleMap (ground overlays, markers, polygons, polylines, the info window) and which
 * requests the server logged. Callbacks posted to the main looper run only when a helper such as
 * waitFor or moveCamera idles it. closeMap restores the static measurement system and stops the
 * server so the next test starts fresh.
 */
package com.bradanor.velocityweather.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.PointQueryRequest;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Map.Layers.Buoys.BuoysLayer;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayer;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayerOptions;
import com.bradanor.velocityweather.Map.Layers.HurricaneHunters.HurricaneHunterLayer;
import com.bradanor.velocityweather.Map.Layers.HurricaneHunters.HurricaneHunterLayerOptions;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesLayerOptions;
import com.bradanor.velocityweather.Map.Layers.MetarPin.MetarPinContract;
import com.bradanor.velocityweather.Map.Layers.MetarPin.MetarPinData;
import com.bradanor.velocityweather.Map.Layers.MetarPin.MetarPinLoader;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayer;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.NationalFutureProduct.NationalFutureProductInstancesLoader;
import com.bradanor.velocityweather.Map.Layers.NationalFutureProduct.NationalFutureProductLayer;
import com.bradanor.velocityweather.Map.Layers.NationalFutureProduct.NationalFutureProductLayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.CustomTileProductInstancesLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.PointQuery.WeatherMapPointQuery;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.WeatherServer;

/** The map jobs of the Google map SDK, through a WeatherMapFragment hosted in an activity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherMapLayersTest {
    /**
     * Camera target and query point for several tests; the Kansas alerts, lightning strikes and
     * METAR pin the assertions expect come from the server's data around this point.
     */
    private static final LatLng LAWRENCE = new LatLng(38.9717, -95.2353);
    /**
     * Product code and configuration always travel together; tile URLs join them with '+' before
     * the instance time, as the first test checks.
     */
    private static final String RADAR = "C39-0x0302-0", STANDARD = "Standard-Mercator";
    private WeatherServer server;
    private WeatherMap map;
    /**
     * The GoogleMap inside the WeatherMap, read once in openMap; tests inspect its overlays,
     * markers and info window directly rather than through WeatherMap.
     */
    private GoogleMap google;
    /**
     * Captured when the test instance is built so closeMap can put back the static
     * measurementSystem that the buoy test switches between Metric and Imperial; without it the
     * change would carry into later tests in the same JVM.
     */
    private final SDKConfiguration.Measurement measurement = SDKConfiguration.measurementSystem;

    @Before
    public void openMap() throws Exception {
        // Radar instances come every 10 minutes: keep a test from running across a new one.
        long sinceInstance = System.currentTimeMillis() % 600_000;
        // sinceInstance is milliseconds into the current 10-minute slot; in its last 30 s the test
        // sleeps to 1 s past the next boundary, e.g. at 585 000 it sleeps 16 000 ms.
        if (sinceInstance > 570_000) Thread.sleep(601_000 - sinceInstance);
        // Port 0 lets the server take a free port; url() then carries that port into setAPIHost so
        // the SDK's requests reach this server.
        server = WeatherServer.start(0);
        SDKConfiguration.setAPIHost(server.url());
        SDKConfiguration.setSharedAccessKey(SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY, SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY_SECRET);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeatherMapFragment fragment = new WeatherMapFragment();
        // commitNow runs the transaction at once, so the fragment is attached when
        // getWeatherMapAsync is called below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getWeatherMapAsync(m -> map = m);
        // The map callback is delivered through the main looper, so waitFor idles it until map is
        // set; google is read only after that.
        waitFor("map", () -> map != null);
        google = map.getMap();
    }

    @After
    public void closeMap() {
        // map is still null if openMap failed before the callback arrived, hence the guard.
        if (map != null) map.clear();
        SDKConfiguration.measurementSystem = measurement;
        server.stop();
    }

    /** Idles the main looper (advancing its clock) until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20 s wall-clock deadline; fail throws, which is what ends the loop on timeout.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // idleFor advances the paused looper's clock by 20 ms per pass, so delayed posts and
            // animation timers fire; the short sleep gives request threads time to post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private void moveCamera(LatLng target, float zoom) throws InterruptedException {
        map.moveCamera(target, zoom);
        // idle runs what the camera move posted, such as the camera-change handling that makes the
        // lightning layer reload, before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(TextProductRequest<T> request) throws Exception {
        AtomicReference<T> out = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        // Blocks the test thread up to 10 s on the latch; onError also counts down, so a failing
        // request returns null instead of hanging, and the assertion catches only a callback that
        // never comes.
        request.executeAsync(new APICallback<T>() {
            @Override
            public void onResponse(T response) {
                out.set(response);
                latch.countDown();
            }

            @Override
            public void onError(Error error) {
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return out.get();
    }

    private static Set<LatLng> positions(List<Marker> markers) {
        // A set, so comparisons ignore marker order and merge duplicate positions.
        Set<LatLng> out = new HashSet<>();
        for (Marker marker : markers) out.add(marker.getPosition());
        return out;
    }

    private List<String> requests(String path) {
        List<String> out = new ArrayList<>();
        // A literal '+' is turned into %2B before decoding so URLDecoder keeps it as '+' instead
        // of reading a space; the tile check relies on the '+' between product code, configuration
        // and time surviving.
        for (String r : server.requests()) if (r.contains(path)) out.add(URLDecoder.decode(r.replace("+", "%2B"), StandardCharsets.UTF_8));
        return out;
    }

    private static String param(String request, String name) {
        // Splits the text after the first '?' on '&' and returns the value of the first parameter
        // named exactly so; the '=' in the prefix keeps "e" from matching "end". With no '?',
        // indexOf gives -1 and the whole string is scanned; an absent name gives null.
        for (String p : request.substring(request.indexOf('?') + 1).split("&")) if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        return null;
    }

    private String infoWindowText() {
        // Reads the subtitle of the info window the GoogleMap shows now, so it is valid only after
        // a marker click has opened one.
        return ((TextView) google.getInfoWindowView().findViewById(R.id.wm_infoWindow_TextView_subtitle)).getText().toString();
    }

    /** Records "loaded N" (N instances) or "none" as the loader answers. */
    private static WMSProductInstancesDataSource.InstancesCallback answerTo(AtomicReference<String> answer) {
        return new WMSProductInstancesDataSource.InstancesCallback() {
            public void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime) {
                // Only the count is kept, so tests compare strings such as "loaded 288";
                // forecastIssuedTime is ignored.
                answer.set("loaded " + instances.size());
            }

            public void onDataNotAvailable() {
                answer.set("none");
            }
        };
    }

    /** Plays the map's animation until every frame of the timeline showed once; answers the frame times in play order. */
    private List<ZonedDateTime> playOnce(List<Bitmap> shown) throws InterruptedException {
        List<ZonedDateTime> times = new ArrayList<>();
        map.setDwellPeriod(60_000);
        map.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationProgressChanged(WeatherMap m, ZonedDateTime time, int percent) {
                // Each progress callback records the frame time and, when shown is given, the
                // bitmap of every visible ground overlay at that moment; shown.get(i) lines up
                // with frame i only while exactly one overlay is visible per frame.
                times.add(time);
                if (shown == null) return;
                for (GroundOverlay overlay : google.getGroundOverlays()) if (overlay.isVisible()) shown.add(overlay.getBitmap());
            }
        });
        assertTrue(map.startAnimation());
        // getEndDate is null until the timeline is known; frames play oldest to newest, so the
        // last recorded time equalling the end date marks one full pass.
        waitFor("frames", () -> map.getEndDate() != null && !times.isEmpty() && times.get(times.size() - 1).equals(map.getEndDate()));
        return times;
    }

    @Test
    public void tileProductLayerShowsTheNewestInstanceThenPlaysItsWmsFramesInOrder() throws Exception {
        // The 10 newest instances, newest at index 0, which the layer is expected to use.
        ProductInstanceArray instances = await(new ProductInstancesRequest(RADAR, STANDARD, 10, 0));
        moveCamera(LAWRENCE, 6);
        TileProductLayer layer = map.addLayer(TileProductLayer.class, new TileProductLayerOptions(RADAR, STANDARD));
        waitFor("tiles", () -> !google.getGroundOverlays().isEmpty());
        // Every TMS tile request must name the newest instance and zoom 6, the camera's zoom.
        for (String tile : requests("/tms/1.0.0/")) assertTrue(tile, tile.contains(RADAR + "+" + STANDARD + "+" + instances.get(0).time + "/6/"));

        List<Bitmap> shown = new ArrayList<>();
        List<ZonedDateTime> times = playOnce(shown);
        assertEquals(instances.size(), times.size());
        MapHelper.WMSMapRect rect = layer.getAlignedWMSMapRect();
        for (int i = 0; i < times.size(); i++) {
            // Instances come newest first while frames play oldest first, so with 10 instances
            // frame 0 is instance 9 and frame 9 is instance 0.
            ProductInstance instance = instances.get(instances.size() - 1 - i);
            assertEquals(instance.date.toInstant(), times.get(i).toInstant());
            // The reference image is fetched for the layer's own aligned rectangle and size, so
            // the pixel comparison passes only if the animation requested exactly that rect.
            byte[] png = new WMSProductRequest(RADAR, STANDARD, rect.ne, rect.sw, rect.imageWidth, rect.imageHeight, instance.time).executeSync();
            assertTrue("frame " + i, BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(shown.get(i)));
        }
        // First and last frames must differ, so the comparisons above cannot pass with one bitmap
        // repeated throughout.
        assertFalse(shown.get(0).sameAs(shown.get(shown.size() - 1)));
    }

    @Test
    public void framesShorterThanTheInstanceStepLoadEachInstanceOnceAndFinishLoading() throws Exception {
        moveCamera(LAWRENCE, 6);
        TileProductLayerOptions options = new TileProductLayerOptions(RADAR, STANDARD);
        options.productTimestep = 5;  // two frame times share each 10-minute instance
        map.addLayer(TileProductLayer.class, options);
        List<int[]> loading = new ArrayList<>();
        map.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationLoadingProgressChanged(WeatherMap m, int completed, int total) {
                loading.add(new int[]{completed, total});
            }
        });
        assertTrue(map.startAnimation());
        // Loading is done when the newest report has completed equal to total.
        waitFor("every frame loaded", () -> !loading.isEmpty() && loading.get(loading.size() - 1)[0] == loading.get(loading.size() - 1)[1]);
        // The loading total and the number of WMS requests both equal instancesLimit, so an
        // instance shared by two frame times is fetched once.
        assertEquals(options.instancesLimit, loading.get(loading.size() - 1)[1]);
        assertEquals(options.instancesLimit, requests("/wms/").size());
    }

    @Test
    public void nationalFutureLayerMergesCurrentAndFutureInstances() throws Exception {
        // The same instance lists the layer's two series draw from, fetched directly for
        // comparison.
        ProductInstanceArray current = await(new ProductInstancesRequest(RADAR, "Mask1-Mercator", 10, 0));
        ProductInstanceArray future = await(new ProductInstancesRequest("C39-0x0309-0", "Mask1-Mercator", 10, 0));
        moveCamera(LAWRENCE, 5);
        map.addLayer(NationalFutureProductLayer.class, new NationalFutureProductLayerOptions());
        map.prepareAnimation();
        waitFor("timeline", () -> map.getStartDate() != null);
        // The merged timeline ends at the newest instance of the second series.
        assertEquals(future.get(0).date.toInstant(), map.getEndDate().toInstant());
        ZonedDateTime oldest = current.get(current.size() - 1).date, oldestFuture = future.get(future.size() - 1).date;
        // The oldest current instance predates the oldest future one by over an hour, so a start
        // within 60 minutes of it shows that the early frames come from the current series.
        assertTrue(oldest.isBefore(oldestFuture.minusMinutes(60)));
        assertTrue(Math.abs(Duration.between(oldest, map.getStartDate()).toMinutes()) < 60);

        AtomicReference<String> cancelled = new AtomicReference<>();
        NationalFutureProductInstancesLoader loader = new NationalFutureProductInstancesLoader(
                new TileProductInstancesLoader(RADAR, "Mask1-Mercator", 10, 0), new TileProductInstancesLoader("C39-0x0309-0", "Mask1-Mercator", 10, 0));
        loader.requestProductInstances(answerTo(cancelled));
        // Cancelled right after the request; the looper is idled for 1 s, the thread sleeps 500 ms
        // for late replies, and the looper is idled again to deliver anything they posted.
        loader.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cancelled.get());  // a cancelled request answers nothing
    }

    @Test
    public void customInstancesLoaderPagesThroughItsWindowAndReportsAnEmptyListAsNoData() throws Exception {
        AtomicReference<String> window = new AtomicReference<>();  // 48 h of 10-minute radar needs more than one batch of 200
        new CustomTileProductInstancesLoader(RADAR, STANDARD, 10, 0, -48 * 3600).requestProductInstances(answerTo(window));
        waitFor("48 hours", () -> window.get() != null);
        // 48 h at one instance per 10 minutes gives 288; 289 allows a window whose two ends both
        // fall on an instance time.
        assertTrue(window.get(), window.get().equals("loaded 288") || window.get().equals("loaded 289"));

        // From here on every product-instances request gets an empty list, which the loader must
        // report as no data; it also leaves the layer added below with no frames.
        server.handle("meta/tiles/product-instances/", r -> WeatherServer.Reply.json(Collections.singletonMap("instances", Collections.emptyList())));
        AtomicReference<String> answer = new AtomicReference<>();
        new CustomTileProductInstancesLoader(RADAR, STANDARD, 10, 1, -3600).requestProductInstances(answerTo(answer));
        waitFor("answer", () -> answer.get() != null);
        assertEquals("none", answer.get());

        List<String> stopped = new ArrayList<>();  // an animation with no frames stops
        map.addLayer(TileProductLayer.class, new TileProductLayerOptions(RADAR, STANDARD));
        map.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStop(WeatherMap m) {
                stopped.add("stop");
            }
        });
        assertTrue(map.startAnimation());
        waitFor("stop", () -> !stopped.isEmpty());
    }

    @Test
    public void earthquakesShowAsMarkersAndATapOpensTheInfoWindowAndCallsTheListener() throws Exception {
        EarthquakesLayer layer = map.addLayer(EarthquakesLayer.class, new EarthquakesLayerOptions().useInfoWindow(true));
        List<String> clicked = new ArrayList<>();
        layer.setOnEarthquakeClickListener((earthquake, checked) -> clicked.add(earthquake.identifier));
        // The layer loads asynchronously, so markers appear only after the looper is idled.
        waitFor("markers", () -> !google.getMarkers().isEmpty());
        // magnitude >= 4 within 72 h: the Californian (5 h) and the Alaskan (25 h) ones
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(35.77, -117.6), new LatLng(61.22, -150.1))), positions(google.getMarkers()));
        // The age filter applies at once: the 25-hour-old Alaskan quake is dropped and the count
        // is checked without waiting.
        layer.setMaxAge(24);
        assertEquals(1, google.getMarkers().size());
        Marker marker = google.getMarkers().get(0);
        // One click must open the info window on that marker, put its identifier in the subtitle
        // and call the listener exactly once.
        google.performMarkerClick(marker);
        assertEquals(marker, google.getInfoWindowMarker());
        assertTrue(infoWindowText(), infoWindowText().contains("eq-ca-1"));
        assertEquals(Arrays.asList("eq-ca-1"), clicked);
    }

    @Test
    public void buoysClusterAClusterTapZoomsInAndAnItemTapShowsItsReadings() throws Exception {
        // At zoom 3 over the Gulf the three Gulf buoys lie close enough to fall into one cluster.
        moveCamera(new LatLng(30, -95), 3);
        BuoysLayer layer = map.addLayer(BuoysLayer.class, new LayerOptions().useInfoWindow(true));
        waitFor("markers", () -> !google.getMarkers().isEmpty());
        Marker cluster = null, single = null;
        for (Marker marker : google.getMarkers()) {
            // Any marker not at the Pacific buoy's position is taken as the cluster; the size
            // check below confirms there are only two.
            if (marker.getPosition().equals(new LatLng(47.35, -124.74))) single = marker;
            else cluster = marker;
        }
        assertEquals(2, google.getMarkers().size());  // the three Gulf buoys in one cluster, the Pacific one alone
        // The same buoy is shown in both systems; the map click between the two marker clicks
        // closes the window so the second click builds it again. 11.3 °C is 52.3 °F and 9.8 m/s is
        // 21.9 mph.
        SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Metric;
        google.performMarkerClick(single);
        assertTrue(infoWindowText(), infoWindowText().contains("11.3") && infoWindowText().contains("9.8"));
        SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;
        google.performMapClick(LAWRENCE);
        google.performMarkerClick(single);
        assertTrue(infoWindowText(), infoWindowText().contains("52.3") && infoWindowText().contains("21.9"));

        LatLng clusterAt = cluster.getPosition();
        // A cluster tap zooms from 3 to 5 centred on the cluster; idle runs the posted camera move
        // before it is read.
        google.performMarkerClick(cluster);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, map.getCameraPosition().zoom, 0.01);
        assertEquals(clusterAt, map.getCameraPosition().target);
        int items = 0;  // re-clustered at zoom 5: the westmost Gulf buoy stands alone now
        // getClusterItem is non-null only for markers that stand for a single buoy.
        for (Marker marker : google.getMarkers()) if (layer.getClusterItem(marker) != null) items++;
        assertTrue(google.getMarkers().size() > 2 && items >= 2);
    }

    @Test
    public void alertPolygonsDrawOnlyTheVisibleOnesWhenSoSet() throws Exception {
        moveCamera(LAWRENCE, 9);
        map.addLayer(AlertPolygonsLayer.class, new AlertPolygonsLayerOptions().drawOnlyVisiblePolygons(true));
        waitFor("polygons", () -> !google.getPolygons().isEmpty());
        assertEquals(2, google.getPolygons().size()); // the Kansas tornado and thunderstorm warnings, not Oklahoma's flood
        // Moving to the Oklahoma alert replaces the two Kansas polygons with its single triangle,
        // whose points come back in server order.
        moveCamera(new LatLng(35.5, -97.5), 9);
        assertEquals(1, google.getPolygons().size());
        assertEquals(Arrays.asList(new LatLng(35.7, -97.8), new LatLng(35.7, -97.2), new LatLng(35.2, -97.5)),
                google.getPolygons().get(0).getPoints());

        // Removal takes the polygons off the map at once, with no idling.
        map.removeLayersByType(AlertPolygonsLayer.class);
        assertTrue(google.getPolygons().isEmpty());
        map.addLayer(AlertPolygonsLayer.class, new AlertPolygonsLayerOptions());
        waitFor("all polygons", () -> google.getPolygons().size() == 3); // every unexpired alert
        Set<Integer> colors = new HashSet<>();
        for (Polygon polygon : google.getPolygons()) colors.add(polygon.getStrokeColor());
        // Three distinct stroke colours, one for each of the three alerts.
        assertEquals(3, colors.size());
    }

    @Test
    public void lightningOfTheLast15MinutesInViewReloadsOnCameraChangeAndPerFrame() throws Exception {
        moveCamera(LAWRENCE, 7);
        map.addLayer(LightningStrikesLayer.class, new LightningStrikesLayerOptions());
        Set<LatLng> expected = new HashSet<>(Arrays.asList(new LatLng(38.95, -95.3), new LatLng(39.1, -94.6), new LatLng(38.7, -95.9)));
        waitFor("strikes", () -> positions(google.getMarkers()).equals(expected));
        String first = requests("/obs/lightning/box.json").get(0);
        // The first request's start and end span exactly 15 minutes.
        assertEquals(15, Duration.between(Instant.parse(param(first, "start")), Instant.parse(param(first, "end"))).toMinutes());

        moveCamera(new LatLng(39.74, -104.99), 7);  // Denver: no strikes
        // The camera move causes exactly one more request, and its empty answer removes the old
        // markers.
        waitFor("reload", () -> requests("/obs/lightning/box.json").size() == 2 && google.getMarkers().isEmpty());
        // The new box's east edge lies west of -100, so it follows the Denver view rather than the
        // old one.
        assertTrue(Double.parseDouble(param(requests("/obs/lightning/box.json").get(1), "e")) < -100);

        map.addLayer(TileProductLayer.class, new TileProductLayerOptions(RADAR, STANDARD));
        // While radar frames play, the lightning layer must request strikes per frame: each frame
        // time appears as the end of some lightning request.
        List<ZonedDateTime> frames = playOnce(null);
        Set<Instant> ends = new HashSet<>();
        for (String r : requests("/obs/lightning/box.json")) ends.add(Instant.parse(param(r, "end")));
        for (ZonedDateTime frame : frames) assertTrue("frame " + frame, ends.contains(frame.toInstant()));
    }

    @Test
    public void hurricaneHuntersMetarPinAndAPointQueryLoad() throws Exception {
        // maxAge(12) keeps one flight; its track is a 5-point polyline, and a marker sits on it.
        map.addLayer(HurricaneHunterLayer.class, new HurricaneHunterLayerOptions().maxAge(12));
        waitFor("flights", () -> !google.getPolylines().isEmpty());
        assertEquals(1, google.getPolylines().size());  // the older AF305 flight is left out
        assertEquals(5, google.getPolylines().get(0).getPoints().size());
        assertTrue(positions(google.getMarkers()).contains(new LatLng(26.1, -86.4)));

        AtomicReference<MetarPinData> pin = new AtomicReference<>();
        AtomicReference<String> cancelled = new AtomicReference<>();
        MetarPinLoader cancelledLoader = new MetarPinLoader();
        cancelledLoader.getMetarPinData(LAWRENCE, new MetarPinContract.LoadMetarPinDataCallback() {
            @Override
            public void onMetarPinDataLoaded(MetarPinData data) {
                cancelled.set("loaded");
            }

            @Override
            public void onDataNotAvailable() {
                cancelled.set("none");
            }
        });
        // Cancelled right after the load starts; its callback is checked only after the second
        // load has finished, which gives a late answer time to arrive.
        cancelledLoader.cancel();
        new MetarPinLoader().getMetarPinData(LAWRENCE, new MetarPinContract.LoadMetarPinDataCallback() {
            @Override
            public void onMetarPinDataLoaded(MetarPinData data) {
                pin.set(data);
            }

            @Override
            public void onDataNotAvailable() {
                fail("no METAR pin data");
            }
        });
        waitFor("METAR pin", () -> pin.get() != null);
        assertEquals("Lawrence", pin.get().getPlacemark().city);
        assertNotNull(pin.get().getCondition());
        assertEquals("nws-tor-1", pin.get().getAlerts().get(0).id);
        assertNull(cancelled.get());  // the cancelled load answers nothing

        // The single newest instance; the map's point query must use its time, the one the tile
        // layer shows.
        ProductInstanceArray instances = await(new ProductInstancesRequest(RADAR, STANDARD, 1, 0));
        moveCamera(LAWRENCE, 6);
        map.addLayer(TileProductLayer.class, new TileProductLayerOptions(RADAR, STANDARD));
        waitFor("tiles", () -> !google.getGroundOverlays().isEmpty());
        AtomicReference<List<PointQuery>> answer = new AtomicReference<>();
        map.getPointQueries(LAWRENCE, new WeatherMapPointQuery.Callback() {
            @Override
            public void onPointQueriesLoaded(List<PointQuery> queries) {
                answer.set(queries);
            }

            @Override
            public void onDataNotAvailable() {
                fail("no point query");
            }
        });
        waitFor("point query", () -> answer.get() != null);
        // A direct query for that instance time gives the value the map's answer must match within
        // 1e-9.
        PointQuery expected = await(new PointQueryRequest(RADAR, STANDARD, LAWRENCE, instances.get(0).time, null));
        assertEquals(1, answer.get().size());
        assertEquals(RADAR, answer.get().get(0).productCode);
        assertEquals(expected.value.getSourceValue(), answer.get().get(0).value.getSourceValue(), 1e-9);
        // The logged point-query request must carry that instance's time.
        assertEquals(instances.get(0).time, param(requests("/point-query/").get(0), "time"));
    }

    /**
     * Empty bodies for every AnimationListener callback, so a test overrides only the ones it
     * asserts on.
     */
    private abstract static class AnimationAdapter implements WeatherMap.AnimationListener {
        public void onAnimationLoadingStart(WeatherMap m) {}
        public void onAnimationLoadingProgressChanged(WeatherMap m, int completed, int total) {}
        public void onAnimationLoadingFinish(WeatherMap m) {}
        public void onAnimationStart(WeatherMap m) {}
        public void onAnimationStop(WeatherMap m) {}
        public void onAnimationProgressChanged(WeatherMap m, ZonedDateTime time, int percent) {}
    }
}
