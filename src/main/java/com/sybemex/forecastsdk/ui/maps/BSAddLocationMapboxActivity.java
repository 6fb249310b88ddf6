/*
 * Lets the user pick a point for a location on a Mapbox weather map and returns it with
 * reverse-geocoded names. The map fragment is added in onCreate, then onMapViewReady asks it for
 * the weather map, and onWeatherMapLoaded adds the pin layer and the long-press handler. Each long
 * press goes through setPoint, which geocodes on a background thread and hands the result to
 * onGeocoded on the UI thread. The fields point and geocodedPoint, compared by reference, tell
 * done whether the names match the pin, so Done can wait for a pending geocode.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.bradanor.velocityweather.Mapbox.WeatherMapboxFragment;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapFragment;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;

/**
 * Picks a location's point on the map. The map starts at the point MapDataHandler was given; a long
 * press puts the pin on a new point and reverse-geocodes it (the name is shown as subtitle); Done
 * hands name ("city, state"), state (abbreviated when known), country, street address, latitude and
 * longitude to MapDataHandler and closes. Done without a new point closes without an update.
 */
public class BSAddLocationMapboxActivity extends AppCompatActivity implements MapFragment.OnMapViewReadyCallback {
    static final String PIN_SOURCE_ID = "bsAddLocationMapbox_pin_source";
    static final String PIN_LAYER_ID = "bsAddLocationMapbox_pin";
    static final float ZOOM = 10;

    /**
     * Has one worker thread, so geocodes run one at a time in press order, and it is shut down in
     * onDestroy.
     */
    private final ExecutorService geocodeService = Executors.newSingleThreadExecutor();
    /**
     * This is null until the map is loaded, and showPin does nothing before then.
     */
    private GeoJsonSource pinSource;
    /** The picked point (null until a long press) and the point the names below belong to. */
    private LatLng point;
    /**
     * This equals point by reference only after onGeocoded has run for that exact LatLng object.
     */
    private LatLng geocodedPoint;
    private String name;
    private String state;
    private String country;
    private String address;
    /**
     * Set by done when Done is pressed while the names for point are still pending, so onGeocoded
     * finishes the pick.
     */
    private boolean doneWhenGeocoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bs_add_location_mapbox);
        setTitle(R.string.mapbox_screens_pick_title);
        // On recreation the fragment manager restores the existing map fragment, so a second one
        // is not added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.bsAddLocationMapbox_map, new WeatherMapboxFragment()).commit();
        }
    }

    @Override
    public void onMapViewReady(MapView mapView) {
        WeatherMapboxFragment fragment = (WeatherMapboxFragment) getSupportFragmentManager().findFragmentById(R.id.bsAddLocationMapbox_map);
        if (fragment != null) fragment.getWeatherMapAsync(this::onWeatherMapLoaded);
    }

    private void onWeatherMapLoaded(WeatherMapbox map) {
        // The map loads asynchronously and may arrive after the activity has started closing.
        if (isFinishing() || isDestroyed()) return;
        pinSource = new GeoJsonSource(PIN_SOURCE_ID);
        map.getMap().getStyle().addSource(pinSource);
        map.addLayer(new CircleLayer(PIN_LAYER_ID, PIN_SOURCE_ID).withProperties(circleColor(Color.RED), circleRadius(8f)),
                MapboxLayerType.PointData, MapboxLayer.MAX_ZINDEX);
        map.setOnWeatherMapLongClickListener(this::setPoint);
        MapDataHandler data = MapDataHandler.getInstance();
        // (0, 0), the value MapDataHandler.reset leaves, counts as no starting point, so a
        // location exactly there gets no initial pin.
        if (data.getLatitude() != 0 || data.getLongitude() != 0) {
            LatLng start = new LatLng(data.getLatitude(), data.getLongitude());
            // Only the pin is shown here and point stays null, so Done without a long press closes
            // without an update.
            map.moveCamera(start, ZOOM);
            showPin(start);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bs_add_location_mapbox, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bsAddLocationMapbox_done) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Drops queued geocodes, and a result still running is ignored by the isDestroyed check in
        // onGeocoded.
        geocodeService.shutdownNow();
        super.onDestroy();
    }

    /**
     * Puts the pin on the point and reverse-geocodes it.
     */
    void setPoint(LatLng point) {
        this.point = point;
        showPin(point);
        if (getSupportActionBar() != null) {
            // Shows coordinates until the name arrives, for example (30.26716, -97.74306) becomes
            // "30.2672, -97.7431".
            getSupportActionBar().setSubtitle(String.format(Locale.US, "%.4f, %.4f", point.getLatitude(), point.getLongitude()));
        }
        // The lambda captures this press's LatLng instead of the field, so onGeocoded can tell
        // whether the result is for the current pin.
        geocodeService.execute(() -> {
            Address found = geocode(point.getLatitude(), point.getLongitude());
            runOnUiThread(() -> onGeocoded(point, found));
        });
    }

    private void showPin(LatLng point) {
        if (pinSource != null) {
            pinSource.setGeoJson(FeatureCollection.fromFeature(Feature.fromGeometry(Point.fromLngLat(point.getLongitude(), point.getLatitude()))));
        }
    }

    private Address geocode(double lat, double lon) {
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lon, 1);
            // Only the first match is used, and a null or empty list counts as no match.
            return addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
        } catch (IOException | IllegalArgumentException e) {
            Logger.eLog("BSAddLocationMapbox", "reverse geocoding failed", e, this);
            return null;
        }
    }

    private void onGeocoded(LatLng forPoint, Address found) {
        // A result for an earlier press is dropped once a later press has replaced point.
        if (forPoint != point || isDestroyed()) return;
        String city = found == null ? null : found.getLocality();
        String stateName = found == null ? null : found.getAdminArea();
        String stateAbbr = Util.getStateAbr(stateName);
        // Falls back to the full admin-area name when getStateAbr returns null.
        state = stateAbbr != null ? stateAbbr : stateName;
        country = found == null ? null : found.getCountryName();
        // A street address is kept only when both the number and the street are present, as in
        // "12" + " " + "Main St".
        address = found != null && found.getSubThoroughfare() != null && found.getThoroughfare() != null
                ? found.getSubThoroughfare() + " " + found.getThoroughfare() : null;
        // With city "Austin" and state "TX" the name is "Austin, TX". With neither, it falls back
        // to the formatted coordinates.
        if (city != null && state != null) name = city + ", " + state;
        else if (city != null) name = city;
        else if (state != null) name = state;
        else name = String.format(Locale.US, "%.4f, %.4f", point.getLatitude(), point.getLongitude());
        geocodedPoint = point;
        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(name);
        // This completes a Done that was pressed while this geocode was running.
        if (doneWhenGeocoded) done();
    }

    /**
     * Hands the picked point and its names to MapDataHandler and closes (once the names are known).
     */
    void done() {
        // A pin whose names are not ready yet defers the close to onGeocoded.
        if (point != null && geocodedPoint != point) {
            doneWhenGeocoded = true;
            return;
        }
        if (point != null) {
            MapDataHandler.getInstance().update(name, state, country, address, point.getLatitude(), point.getLongitude());
        }
        finish();
    }
}
