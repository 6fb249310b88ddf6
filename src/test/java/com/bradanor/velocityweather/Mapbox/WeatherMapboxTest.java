/*
 * Exercises WeatherMapbox, the Mapbox variant, hosted by a WeatherMapboxFragment in a
 * FragmentActivity under Robolectric against a freshly started local WeatherServer. Tests add
 * layers, then read the map's Style back through the small helpers here: GeoJSON sources and their
 * features, raster tile sources, layer ids and visibility. waitFor drives everything posted to the
 * main looper, with a 30 s deadline and 100 ms clock steps. The animation and legends tests also
 * wire the UI's AnimationBar and LegendsBar views to the map as an app would and drive them
 * through view clicks and seek bar callbacks.
 */
package com.bradanor.velocityweather.Mapbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotsContract;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotsLoader;
import com.bradanor.velocityweather.Mapbox.Layers.Buoys.BuoysLayer;
import com.bradanor.velocityweather.Mapbox.Layers.Buoys.BuoysLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.Earthquakes.EarthquakesLayer;
import com.bradanor.velocityweather.Mapbox.Layers.Earthquakes.EarthquakesLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes.LightningStrikesLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons.AlertPolygonsLayer;
import com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer.PastAndFutureTileProductLayer;
import com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer.PastAndFutureTileProductLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots.SpaghettiPlotLayerOptions;
import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.bradanor.velocityweather.UI.Animation.AnimationBarView;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBar;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.*;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubs.server.WeatherServer;

/** The Mapbox map SDK jobs through a WeatherMapboxFragment in an activity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherMapboxTest {
    private static final LatLng LAWRENCE = new LatLng(38.9717, -95.2353);
    /**
     * RADAR is the past series and FUTURE the future series of the past-and-future layer; both use
     * STANDARD.
     */
    private static final String RADAR = "C39-0x0302-0", FUTURE = "C39-0x0309-0", STANDARD = "Standard-Mercator";
    private WeatherServer server;
    private FragmentActivity activity;
    private WeatherMapbox map;
    /**
     * Read once in openMap; a test that changes the map type must read it again, since the new
     * style is a different object.
     */
    private Style style;

    @Before
    public void openMap() throws Exception {
        // Radar instances come every 10 minutes: keep a test from running across a new one.
        long sinceInstance = System.currentTimeMillis() % 600_000;
        // Same guard against a new instance mid-test, e.g. at 580 000 ms into the slot it sleeps
        // 21 000 ms.
        if (sinceInstance > 570_000) Thread.sleep(601_000 - sinceInstance);
        server = WeatherServer.start(0);
        SDKConfiguration.setAPIHost(server.url());
        SDKConfiguration.setSharedAccessKey(SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY, SDKConfiguration.DEFAULT_SHARED_ACCESS_KEY_SECRET);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeatherMapboxFragment fragment = new WeatherMapboxFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getWeatherMapAsync(m -> map = m);
        waitFor("map", () -> map != null);
        style = map.getMap().getStyle();
    }

    @After
    public void closeMap() {
        if (map != null) map.clear();
        server.stop();
    }

    /** Idles the main looper (advancing its clock) until the condition holds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Each pass advances the paused looper's clock by 100 ms so delays and frame timers
            // fire; the 5 ms sleep gives request threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static <T> T await(TextProductRequest<T> request) throws Exception {
        AtomicReference<T> out = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        request.executeAsync(new APICallback<T>() {
            public void onResponse(T response) { out.set(response); latch.countDown(); }
            // onError also counts down and leaves null; the assertion catches only a callback that
            // never arrives.
            public void onError(Error error) { latch.countDown(); }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return out.get();
    }

    private List<Feature> features(String sourceId) {
        GeoJsonSource source = style.getSourceAs(sourceId);
        // An absent source gives an empty list, so waitFor conditions can poll before the layer
        // has added it; a null filter returns every feature.
        return source == null ? new ArrayList<>() : source.querySourceFeatures(null);
    }

    private Set<String> ids(String sourceId) {
        Set<String> out = new HashSet<>();
        for (Feature f : features(sourceId)) out.add(f.id());
        return out;
    }

    private Set<LatLng> points(String sourceId) {
        Set<LatLng> out = new HashSet<>();
        // Casts every geometry to Point, so this suits only point sources; Point holds longitude
        // and latitude while LatLng takes latitude first.
        for (Feature f : features(sourceId)) out.add(new LatLng(((Point) f.geometry()).latitude(), ((Point) f.geometry()).longitude()));
        return out;
    }

    private List<String> layerIds(String prefix) {
        List<String> out = new ArrayList<>();
        // Keeps style order and matches by prefix, so "alerts_polygon" also catches the "_border"
        // layers.
        for (Layer layer : style.getLayers()) if (layer.getId().startsWith(prefix)) out.add(layer.getId());
        return out;
    }

    private boolean visible(String layerId) {
        Layer layer = style.getLayer(layerId);
        // A missing layer counts as hidden; a layer with no visibility property counts as visible,
        // the Mapbox default; otherwise its value must be "visible".
        return layer != null && (layer.getProperty("visibility") == null || "visible".equals(layer.getProperty("visibility").value));
    }

    @Test
    public void radarShowsTheNewestInstanceAndTheBarPlaysPausesAndDragsPastAndFutureFrames() throws Exception {
        // The style URI and a layer from that style show the map loaded its style from the
        // configured host.
        assertTrue(style.getUri().endsWith("/styles/light/style.json"));
        assertNotNull(style.getLayer("waterway-lakes"));  // the server's style
        ProductInstanceArray past = await(new ProductInstancesRequest(RADAR, STANDARD, 10, 0));
        map.moveCamera(LAWRENCE, 6);
        PastAndFutureTileProductLayer layer = map.addLayer(PastAndFutureTileProductLayer.class, new PastAndFutureTileProductLayerOptions(
                new TileProductLayerOptions(RADAR, STANDARD), new TileProductLayerOptions(FUTURE, STANDARD)));
        waitFor("tiles", () -> style.getSource("tile_source_" + RADAR) != null);
        assertTrue(visible(layer.getLayerId()));
        // The raster source's first tile template must name the newest past instance; filling
        // z/x/y with 6/15/39 and fetching it checks the server answers with a PNG.
        String tiles = ((RasterSource) style.getSource("tile_source_" + RADAR)).getTileSet().getTiles()[0];
        assertTrue(tiles, tiles.contains("/tms/1.0.0/" + RADAR + "+" + STANDARD + "+" + past.get(0).time + "/{z}/{x}/{y}.png"));
        HttpURLConnection tile = (HttpURLConnection) new URL(tiles.replace("{z}/{x}/{y}", "6/15/39")).openConnection();
        assertEquals(200, tile.getResponseCode());
        assertEquals("image/png", tile.getContentType());

        // The animation bar, wired to the map as an app does.
        AnimationBarView barView = new AnimationBarView(activity);
        activity.addContentView(barView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AnimationBar bar = barView.getAnimationBar();
        // Mirrors an app: a seek moves the animation, and the state button starts or pauses the
        // map, then sets the bar's state to match.
        bar.setOnAnimationBarListener(new AnimationBar.AnimationBarListener() {
            public void onAnimationProgressChanged(int progress) { map.setAnimationProgress(progress); }
            public void onNowButtonClick() {}
            public void onStateButtonClick(AnimationBar.AnimationBarState state) {
                if (state == AnimationBar.AnimationBarState.PLAYING) map.startAnimation(); else map.pauseAnimation();
                bar.setState(state);
            }
        });
        List<ZonedDateTime> times = new ArrayList<>();
        List<Bitmap> frames = new ArrayList<>();
        map.setAnimationListener(new WeatherMapbox.AnimationListener() {
            public void onAnimationLoadingStart(WeatherMapbox m) {}
            public void onAnimationLoadingProgressChanged(WeatherMapbox m, int completed, int total) {}
            public void onAnimationLoadingFinish(WeatherMapbox m) {}
            // Start hands the bar the timeline's bounds; stop resets its state.
            public void onAnimationStart(WeatherMapbox m) { bar.setStartEndNowDate(m.getStartDate(), m.getEndDate(), m.getNowDate()); }
            public void onAnimationStop(WeatherMapbox m) { bar.setState(AnimationBar.AnimationBarState.STOPPED); }
            public void onAnimationProgressChanged(WeatherMapbox m, ZonedDateTime time, int percent) {
                times.add(time);
                bar.setDate(time);
                bar.setProgress(percent);
                // A frame is stored only while the animation layer is visible, so frames holds
                // what the map showed; copy creates a new immutable bitmap for each frame.
                ImageSource image = (ImageSource) style.getSource("ID_ANIMATION_IMAGE_SRC");
                if (image != null && visible("ID_ANIMATION_LAYER_ID")) frames.add(image.getImage().copy(Bitmap.Config.ARGB_8888, false));
            }
        });
        ImageButton play = barView.findViewById(R.id.vw_animationbar_state_button);
        SeekBar seekBar = barView.findViewById(R.id.vw_animationbar_progress_seekbar);
        TextView info = barView.findViewById(R.id.vw_animationbar_info);
        // The state button toggles; selected means playing.
        play.performClick();
        assertTrue(play.isSelected());
        waitFor("past and future frames", () -> map.getEndDate() != null && !times.isEmpty() && times.get(times.size() - 1).equals(map.getEndDate()));
        assertEquals(WeatherMapbox.PLAYING, map.getAnimationState());
        ZonedDateTime now = ZonedDateTime.now();
        // The timeline reaches over an hour back and over an hour ahead, so both series feed it.
        assertTrue(map.getStartDate().isBefore(now.minusMinutes(60)) && map.getEndDate().isAfter(now.plusMinutes(60)));
        assertTrue(times.contains(map.getStartDate()) && times.stream().anyMatch(t -> t.toInstant().equals(past.get(0).date.toInstant())));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/wms/" + RADAR + "/")));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/wms/" + FUTURE + "/")));
        // While the animation plays, the static tile layer is hidden.
        assertFalse(visible(layer.getLayerId()));
        assertFalse(frames.get(0).sameAs(frames.get(frames.size() - 1)));
        assertEquals(100, seekBar.getProgress());  // the bar follows the last frame
        assertTrue(info.getText().length() > 0);

        // Paused, five seconds of looper time must produce no new frame.
        play.performClick();  // pause
        assertFalse(play.isSelected());
        assertEquals(WeatherMapbox.PAUSED, map.getAnimationState());
        int seen = times.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(seen, times.size());

        play.performClick();
        // More than two new frames show that playback resumed.
        waitFor("playing again", () -> times.size() > seen + 2);
        // The seek bar's listener is driven by hand as a touch would: starting the drag pauses, a
        // change to 0 with fromUser true seeks, and the last reported frame must be the start.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        assertEquals(WeatherMapbox.PAUSED, map.getAnimationState());  // dragging pauses
        assertFalse(play.isSelected());
        seekBar.setProgress(0);
        drag.onProgressChanged(seekBar, 0, true);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(map.getStartDate(), times.get(times.size() - 1));
        int dragged = times.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the drag the animation stays paused at progress 0 through five more seconds.
        assertEquals(dragged, times.size());
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void leavingTheMapAsItsFramesLoadLeavesTheUnloadedLayersAlone() throws Exception {
        map.moveCamera(LAWRENCE, 6);
        map.addLayer(PastAndFutureTileProductLayer.class, new PastAndFutureTileProductLayerOptions(
                new TileProductLayerOptions(RADAR, STANDARD), new TileProductLayerOptions(FUTURE, STANDARD)));
        waitFor("tiles", () -> style.getSource("tile_source_" + RADAR) != null);
        // Reaches the frame-loading executor through the map's private fields animationController
        // and executor.
        ThreadPoolExecutor frameLoad = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "animationController"), "executor");
        boolean[] left = new boolean[1];
        map.setAnimationListener(new WeatherMapbox.AnimationListener() {
            public void onAnimationLoadingStart(WeatherMapbox m) {}
            public void onAnimationLoadingProgressChanged(WeatherMapbox m, int completed, int total) {
                if (left[0]) return;
                // Runs once, on the first progress report; later reports return at once.
                left[0] = true;
                // the main thread holds the end of the frame load until the page is left
                for (long end = System.currentTimeMillis() + 20_000; frameLoad.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
                    LockSupport.parkNanos(10_000_000);
                }
                // The main thread waits up to 20 s until no frame task is active, so the loads
                // have finished but their completion is still queued on the blocked looper; clear
                // then runs before that completion is delivered.
                assertEquals(0, frameLoad.getActiveCount());
                m.clear(); // the animation stops and the layers unload
            }
            public void onAnimationLoadingFinish(WeatherMapbox m) {}
            public void onAnimationStart(WeatherMapbox m) {}
            public void onAnimationStop(WeatherMapbox m) {}
            public void onAnimationProgressChanged(WeatherMapbox m, ZonedDateTime time, int percent) {}
        });
        assertTrue(map.startAnimation());
        waitFor("the page left", () -> left[0]);
        shadowOf(Looper.getMainLooper()).idle(); // delivers the end of the frame load
        // The late completion must not add the animation layer back after clear.
        assertNull(style.getLayer("ID_ANIMATION_LAYER_ID"));
    }

    @Test
    public void pointAndLineLayersAddTheirSourcesAndLayersFromServerDataAndATapShowsACallout() throws Exception {
        map.moveCamera(LAWRENCE, 7);
        BuoysLayer buoys = map.addLayer(BuoysLayer.class, new BuoysLayerOptions());
        buoys.setUseInfoWindow(true);
        map.addLayer(EarthquakesLayer.class, new EarthquakesLayerOptions());
        map.addLayer(AlertPolygonsLayer.class, new AlertPolygonsLayerOptions());
        map.addLayer(SpaghettiPlotLayer.class, new SpaghettiPlotLayerOptions());
        map.addLayer(LightningStrikesLayer.class, new LightningStrikesLayerOptions());
        List<String> clicked = new ArrayList<>();
        buoys.setOnBuoyClickListener((buoy, checked) -> clicked.add(buoy.identifier));
        // Waits for all five layers: 4 buoys, some quakes, 6 alert layers (two per alert), some
        // strikes and 4 spaghetti lines.
        waitFor("layers", () -> ids("buoy_source").size() == 4 && !features("EARTHQUAKES_SOURCE_ID").isEmpty()
                && layerIds("alerts_polygon").size() == 6 && !features("LIGHTNINGS_SOURCE_ID").isEmpty()
                && layerIds("spaghetti_plot_line").size() == 4);

        assertEquals(new HashSet<>(Arrays.asList("42036", "42039", "42040", "46041")), ids("buoy_source"));
        assertEquals(new HashSet<>(Arrays.asList("eq-ca-1", "eq-ak-1")), ids("EARTHQUAKES_SOURCE_ID"));  // M >= 4 within 72 h
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(38.95, -95.3), new LatLng(39.1, -94.6), new LatLng(38.7, -95.9))),
                points("LIGHTNINGS_SOURCE_ID"));  // the last 15 minutes in view
        for (String id : Arrays.asList("buoy_unclustered_layer", "EARTHQUAKES_LAYER_ID", "LIGHTNINGS_LAYER_ID")) assertNotNull(id, style.getLayer(id));

        // three unexpired alerts: one source, a border and a stroke layer each, all ids distinct
        Set<String> alertSources = new HashSet<>(), alertLines = new HashSet<>(layerIds("alerts_polygon"));
        // Each alert source id is also a layer id with a matching "_border" layer; their first
        // LineString features have 3 and 4 coordinates.
        for (Source s : style.getSources()) if (s.getId().startsWith("alerts_polygon")) alertSources.add(s.getId());
        assertEquals(3, alertSources.size());
        assertEquals(6, alertLines.size());
        Set<Integer> corners = new HashSet<>();
        for (String id : alertSources) {
            assertTrue(alertLines.contains(id) && alertLines.contains(id + "_border"));
            corners.add(((LineString) features(id).get(0).geometry()).coordinates().size());
        }
        assertEquals(new HashSet<>(Arrays.asList(3, 4)), corners);

        for (String model : Arrays.asList("GFS_AL09", "ECMWF_AL09", "HWRF_AL09", "GFS_EP04"))
            assertNotNull(model, style.getLayer("spaghetti_plot_line_" + model));
        // One line layer per model; each points source holds that model's track, GFS_AL09 with 4
        // points and HWRF_AL09 with 3.
        assertEquals(4, ((LineString) features("spaghetti_plot_points_GFS_AL09").get(0).geometry()).coordinates().size());
        assertEquals(3, ((LineString) features("spaghetti_plot_points_HWRF_AL09").get(0).geometry()).coordinates().size());

        LatLng buoy = new LatLng(47.35, -124.74);
        map.moveCamera(buoy, 8);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap must call the buoy listener once and leave exactly one selected feature in the
        // info-window source.
        map.getMap().performMapClick(buoy);
        assertEquals(Arrays.asList("46041"), clicked);
        List<Feature> callouts = callouts();
        assertEquals(1, callouts.size());
        assertEquals("46041", callouts.get(0).id());
        // The callout's "id" property names the image the layer registered in the style for that
        // buoy.
        String image = callouts.get(0).getStringProperty("id");
        assertEquals("buoy_callout_image_46041", image);
        assertNotNull(style.getImage(image));

        map.getMap().performMapClick(LAWRENCE);  // a tap elsewhere closes it
        assertTrue(callouts().isEmpty());
    }

    @Test
    public void layersRemovedWhileANewStyleLoadsLeaveTheMapWorking() throws Exception {
        // Plots are loaded directly so they can be handed to the layer while the new style is
        // still loading.
        List<SpaghettiPlot> plots = new ArrayList<>();
        new SpaghettiPlotsLoader(new SpaghettiPlotLayerOptions().getMaxAge()).getSpaghettiPlots(new SpaghettiPlotsContract.LoadSpaghettiPlotsCallback() {
            public void onSpaghettiPlotsLoaded(List<SpaghettiPlot> loaded) { plots.addAll(loaded); }
            public void onDataNotAvailable() {}
        });
        waitFor("plots", () -> !plots.isEmpty());
        map.setMapType(WeatherMapbox.MAP_TYPE_DARK);  // the style loads anew
        BuoysLayer buoys = map.addLayer(BuoysLayer.class, new BuoysLayerOptions());
        SpaghettiPlotLayer spaghetti = map.addLayer(SpaghettiPlotLayer.class, new SpaghettiPlotLayerOptions());
        AlertPolygonsLayer alerts = map.addLayer(AlertPolygonsLayer.class, new AlertPolygonsLayerOptions());
        EarthquakesLayer earthquakes = map.addLayer(EarthquakesLayer.class, new EarthquakesLayerOptions());
        // Data reaches the spaghetti layer mid-change, before the removal below.
        spaghetti.onSpaghettiPlotsLoaded(plots);
        // Every layer is removed before the dark style has loaded; answers arriving after that
        // must not add their sources or layers back.
        for (MapboxLayer layer : Arrays.asList(buoys, spaghetti, alerts, earthquakes)) map.removeLayer(layer);
        waitFor("the dark style", () -> map.getMap().getStyle() != null && map.getMap().getStyle().getUri().endsWith("/styles/dark/style.json"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));  // the buoys' answer comes
        // The style changed, so the field is read again before the checks.
        style = map.getMap().getStyle();
        assertEquals(Arrays.asList(), layerIds("buoy_"));
        assertEquals(Arrays.asList(), layerIds("spaghetti_plot"));
        // Adding buoys afterwards must still work on the new style.
        map.addLayer(BuoysLayer.class, new BuoysLayerOptions());
        waitFor("buoys", () -> ids("buoy_source").size() == 4);
    }

    /** A layer that keeps the features it is told to deselect. */
    public static class SelectingLayer extends MapboxLayer {
        /**
         * Collects each onDeselectMarker argument in call order.
         */
        final List<Feature> deselected = new ArrayList<>();
        protected void onCreate(MapboxLayerOptions options) {}
        protected void onDestroy() {}
        public String getLayerId() { return "selecting"; }
        protected void onDeselectMarker(Feature marker) { deselected.add(marker); }
    }

    @Test
    public void selectingAnotherFeatureDeselectsTheFirst() {
        // BuoysLayerOptions serve only as some options; onCreate ignores them.
        SelectingLayer layer = map.addLayer(SelectingLayer.class, new BuoysLayerOptions());
        Feature first = Feature.fromGeometry(Point.fromLngLat(-95, 39), null, "1"), second = Feature.fromGeometry(Point.fromLngLat(-94, 39), null, "2");
        // Selecting the same feature twice deselects nothing.
        layer.handleSelect(first);
        layer.handleSelect(first);
        assertEquals(Arrays.asList(), layer.deselected);
        // Selecting a different feature deselects the first exactly once.
        layer.handleSelect(second);
        assertEquals(Arrays.asList(first), layer.deselected);
    }

    @Test
    public void legendsBarShowsALegendPerProductAndHidesWhenNone() throws Exception {
        PastAndFutureTileProductLayer layer = map.addLayer(PastAndFutureTileProductLayer.class, new PastAndFutureTileProductLayerOptions(
                new TileProductLayerOptions(RADAR, STANDARD), new TileProductLayerOptions(FUTURE, STANDARD)));
        LegendsBarView barView = new LegendsBarView(activity);
        LegendsBar bar = barView.getLegendsBar();
        bar.addLegend(layer.getProductName(), layer.getProductCode(), layer.getProductConfig());  // before attach
        activity.addContentView(barView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = barView.findViewById(R.id.view_legends_bar_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The first page shows the drawable for RADAR under the light style.
        assertEquals(Arrays.asList(R.drawable.legend_standard_light_c39_0x0302_0_standard_mercator), legendImages(pager));

        bar.addLegend("Future radar", FUTURE, STANDARD);
        bar.addLegend("again", RADAR, STANDARD);  // one legend per product
        shadowOf(Looper.getMainLooper()).idle();
        // The duplicate RADAR legend is ignored, leaving two.
        assertEquals(2, bar.getCountLegends());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.legend_standard_light_c39_0x0302_0_standard_mercator,
                R.drawable.legend_standard_light_c39_0x0309_0_standard_mercator)), new HashSet<>(legendImages(pager)));

        // Removing one legend keeps the pager visible; removeLegends below hides it and empties
        // the adapter without needing an idle.
        bar.removeLegend(RADAR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getAdapter().getCount());
        bar.removeLegends();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(0, pager.getAdapter().getCount());
    }

    /** The shown (selected) features of the map's info-window layer. */
    private List<Feature> callouts() {
        List<Feature> out = new ArrayList<>();
        // Boolean.TRUE.equals treats a missing "selected" property as not selected.
        for (Feature f : features("INFO_WINDOW_SOURCE_ID")) if (Boolean.TRUE.equals(f.getBooleanProperty("selected"))) out.add(f);
        return out;
    }

    /** The drawable resources the pager's pages show. */
    private static List<Integer> legendImages(ViewPager pager) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.view_palette_legendpage);
            // getCreatedFromResId gives the resource id the drawable was loaded from; only
            // attached pager children are inspected.
            out.add(shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        return out;
    }
}
