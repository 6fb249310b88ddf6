/*
 * Shows two map fragments inside Robolectric activities and checks the camera target and the tile
 * product layers on the resulting WeatherMap. startServer points the map SDK's API host at a local
 * WeatherServer and sets the default radar product code. show waits for the fragment to create its
 * map, and products sums up its layers as code/config strings.
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bradanor.mobilemet.fragments.MapViewFragment;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.BSMapFragment;
import com.sybemex.forecastsdk.ui.maps.SimpleMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.WeatherServer;

/** The map page and the small radar map show the chosen products for a location. */
@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {
    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = WeatherServer.start(0);
        SDKConfiguration.setAPIHost(server.url());
        // The small radar map reads this code when useDefaultRadarProduct is set, and the test
        // expects it as that map's only layer.
        BaronForecast.getInstance().setDefaultForecastRadarProductCode("C39-0x0302-0");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static WeatherMap show(BSMapFragment page) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The map is created asynchronously, so this polls the private weatherMap field up to 200
        // times. Each round advances the main looper by 50 ms of shadow time and sleeps 10 ms of
        // real time so background work can finish. The field is returned even if it is still null.
        for (int i = 0; i < 200 && ReflectionHelpers.getField(page, "weatherMap") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return ReflectionHelpers.getField(page, "weatherMap");
    }

    /**
     * This keeps the order getLayersByType returns, so comparing the lists also checks layer
     * order.
     */
    private static List<String> products(WeatherMap map) {
        return map.getLayersByType(TileProductLayer.class).stream()
                .map(layer -> layer.getProductCode() + "/" + layer.getProductConfig()).collect(Collectors.toList());
    }

    @Test
    public void mapPageShowsTheChosenProductsCentredOnTheRequestedLocation() throws Exception {
        // commit writes synchronously, so the fragment sees these codes when it builds its map;
        // only codes are stored, and the Standard-Mercator config in the expected strings is
        // applied by the page.
        RuntimeEnvironment.getApplication().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE).edit()
                .putString("primaryProductCode", "C39-0x0302-0")
                .putStringSet("secondaryProductCodes", Collections.singleton("C39-0x0309-0")).commit();
        // The page is expected to use this once: it centres the camera there and clears the field,
        // as the null check below confirms.
        BaronForecast.getInstance().centerMapOnLocation = new BSLocationModel(35.0, -97.0);
        WeatherMap map = show(new MapViewFragment());

        assertEquals(35.0, map.getCameraPosition().target.latitude, 1e-6);
        assertNull(BaronForecast.getInstance().centerMapOnLocation);
        assertEquals(Arrays.asList("C39-0x0309-0/Standard-Mercator", "C39-0x0302-0/Standard-Mercator"), products(map));
        List<TileProductLayer> layers = map.getLayersByType(TileProductLayer.class);
        // The secondary layer comes first in the list, but the primary is expected to draw above
        // it through a higher z-index.
        assertTrue("primary on top", layers.get(1).getZIndex() > layers.get(0).getZIndex());
    }

    @Test
    public void smallRadarMapCentresOnItsLocationWithTheDefaultRadar() throws Exception {
        SimpleMapFragment radar = new SimpleMapFragment(false, false);
        // Both are set before the fragment is shown, so the map is built at this location with the
        // default code from startServer.
        radar.useDefaultRadarProduct = true;
        radar.setLocation(new BSLocationModel(38.9717, -95.2353), false);
        WeatherMap map = show(radar);

        assertEquals(38.9717, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(Collections.singletonList("C39-0x0302-0/Standard-Mercator"), products(map));
    }
}
