/*
 * Shows the Mapbox map page, the small Mapbox radar fragment and the point-picker activity under
 * Robolectric. Each test checks some of: camera position, tile layers, legends, log output and the
 * picked point. Every test points the map SDK at a local WeatherServer. await drives the main
 * looper until a condition holds, or fails the test after 400 tries. show waits for a fragment's
 * weatherMap field, products lists the layers as sorted code/config strings, and the picker test
 * uses LawrenceGeocoder so the picked point's name is fixed.
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.mobilemet.fragments.MapboxViewFragment;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer.PastAndFutureTileProductLayer;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.bradanor.velocityweather.Mapbox.WeatherMapboxFragment;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.BSAddLocationMapboxActivity;
import com.sybemex.forecastsdk.ui.maps.BSMapboxFragment;
import com.sybemex.forecastsdk.ui.maps.MapDataHandler;
import com.sybemex.forecastsdk.ui.maps.SimpleMapboxFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.server.WeatherServer;

/** The app's Mapbox map page, the small Mapbox radar map and the map point picker. */
@RunWith(RobolectricTestRunner.class)
public class MapboxPagesTest {
    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = WeatherServer.start(0);
        SDKConfiguration.setAPIHost(server.url());
        BaronForecast.getInstance().setDefaultForecastRadarProductCode("C39-0x0302-0");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(String what, BooleanSupplier ok) throws InterruptedException {
        // Each round advances 100 ms of main-looper time and sleeps 10 ms so off-thread work can
        // post back; 400 rounds give about 40 s of looper time before the assertion fails.
        for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, ok.getAsBoolean());
    }

    private static WeatherMapbox show(BSMapboxFragment page) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Unlike MapPagesTest.show, a map that never appears fails here with "timed out waiting
        // for map" instead of returning null.
        await("map", () -> ReflectionHelpers.getField(page, "weatherMap") != null);
        return ReflectionHelpers.getField(page, "weatherMap");
    }

    private static List<String> products(WeatherMapbox map) {
        // The list is sorted, so the assertions do not depend on the order in which layers were
        // added.
        return map.getLayersByType(PastAndFutureTileProductLayer.class).stream()
                .map(layer -> layer.getProductCode() + "/" + layer.getProductConfig()).sorted().collect(Collectors.toList());
    }

    @Test
    public void mapPageShowsAndLogsTheProductsOfItsPreferences() throws Exception {
        // The secondary code carries its config after a plus sign, and the expected
        // C39-0x0309-0/Mask1-Mercator shows the page splits it there; the primary has no config,
        // so it gets Standard-Mercator.
        RuntimeEnvironment.getApplication().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE).edit()
                .putString("primaryProduct", "Radar").putString("primaryProductCode", "C39-0x0302-0")
                .putStringSet("secondaryProducts", Collections.singleton("Future radar"))
                .putStringSet("secondaryProductCodes", Collections.singleton("C39-0x0309-0+Mask1-Mercator")).commit();
        BaronForecast.getInstance().centerMapOnLocation = new BSLocationModel(35.0, -97.0);
        MapboxViewFragment page = new MapboxViewFragment();
        WeatherMapbox map = show(page);

        assertEquals(35.0, map.getCameraPosition().target.getLatitude(), 1e-6);
        assertNull(BaronForecast.getInstance().centerMapOnLocation);
        assertEquals(Arrays.asList("C39-0x0302-0/Standard-Mercator", "C39-0x0309-0/Mask1-Mercator"), products(map));
        LegendsBarView legends = page.getView().findViewById(R.id.bsMapbox_legendsBar);
        // There is one legend per product layer, so one primary plus one secondary makes two.
        assertEquals(2, legends.getLegendsBar().getCountLegends());
        // The check needs only one log line that contains both the loaded-products message and the
        // primary code.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Map Page Loaded with products")
                && log.msg.contains("C39-0x0302-0")));
    }

    @Test
    public void smallRadarMapCentresOnItsLocation() throws Exception {
        SimpleMapboxFragment radar = SimpleMapboxFragment.newInstance(false, false);
        radar.useDefaultRadarProduct = true;
        radar.setLocation(new BSLocationModel(38.9717, -95.2353), false);
        WeatherMapbox map = show(radar);

        assertEquals(38.9717, map.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(Collections.singletonList("C39-0x0302-0/Standard-Mercator"), products(map));
        // There is no await after this move, so setLocation on a shown fragment must move the
        // camera synchronously.
        radar.setLocation(new BSLocationModel(39.74, -104.99), false);
        assertEquals(39.74, map.getCameraPosition().target.getLatitude(), 1e-6);
    }

    /** The device's geocoder: the picker makes its own Geocoder, so the answer is set for all of them. */
    @Implements(Geocoder.class)
    public static class LawrenceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.US);
            address.setLocality("Lawrence");
            address.setAdminArea("Kansas");
            address.setCountryName("United States");
            address.setSubThoroughfare("1200");
            address.setThoroughfare("Main St");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = LawrenceGeocoder.class)
    public void pickerLongPressAndDoneHandTheGeocodedPointOn() throws Exception {
        // The picker reads its starting point from this singleton and writes the picked point back
        // into it; the test reads that point after the activity finishes.
        MapDataHandler.getInstance().initWithLocation(new BSLocationModel(35.0, -97.0));
        BSAddLocationMapboxActivity picker = Robolectric.buildActivity(BSAddLocationMapboxActivity.class).setup().get();
        AtomicReference<WeatherMapbox> map = new AtomicReference<>();
        ((WeatherMapboxFragment) picker.getSupportFragmentManager().findFragmentById(R.id.bsAddLocationMapbox_map)).getWeatherMapAsync(map::set);
        await("map", () -> map.get() != null);

        // The long press picks the point and Done finishes the activity, which await then waits
        // for.
        map.get().getMap().performMapLongClick(new LatLng(38.97, -95.24));
        shadowOf(picker).clickMenuItem(R.id.bsAddLocationMapbox_done);
        await("done", picker::isFinishing);
        MapDataHandler picked = MapDataHandler.getInstance();
        assertTrue(picked.didUpdate());
        assertEquals(38.97, picked.getLatitude(), 1e-9);
        assertEquals(-95.24, picked.getLongitude(), 1e-9);
        // Locality Lawrence with admin area Kansas becomes "Lawrence, KS"; the street number and
        // name from LawrenceGeocoder are not expected in it.
        assertEquals("Lawrence, KS", picked.getName());
        assertEquals("United States", picked.getCountry());
    }
}
