/*
 * Shows earthquakes as scaled circle icons on a Mapbox map and reports taps on them. On creation a
 * loader fetches earthquakes for the configured age window, while a style callback creates or
 * reuses the GeoJSON source and adds a symbol layer over it. Loaded earthquakes pass through the
 * magnitude and age filters into featureEarthquakes, which maps each built Feature to its
 * Earthquake, and the source is rebuilt from that map's keys. Changing either filter clears the
 * map and re-filters the last loaded list. Selecting a feature shows an info-window bitmap and
 * notifies the click listener.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Earthquakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayerContract;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLoader;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EarthquakesLayer extends MapboxLayer implements EarthquakesLayerContract.LoadEarthquakesCallback
{
    // region Constants

    public static final String EARTHQUAKES_SOURCE_ID = "EARTHQUAKES_SOURCE_ID";

    /**
     * Feature property holding the multi-line text shown in the info window; it is written in
     * addEarthquakeFeatures and read back in onSelectMarker.
     */
    public static final String DESCRIPTION_PROPERTY = "DESCRIPTION_PROPERTY";

    // endregion

    // region Private Members

    private EarthquakesLayerContract.Loader loader;

    /**
     * Earthquakes with a source magnitude below this are not drawn; a quake of exactly 4.0 passes.
     */
    private float minMagnitude = 4.0f;

    /**
     * Age window in hours: only quakes issued after now minus maxAge hours are drawn, and the
     * value is also passed to the loader in onCreate.
     */
    private int maxAge = 72;

    private GeoJsonSource source;

    /**
     * Style captured from the last style callback; onSelectMarker uses it to look up and register
     * info-window images.
     */
    private Style style;

    /**
     * Last list from the loader, kept so the filter setters can rebuild features without fetching
     * again; null until the first load.
     */
    @Nullable
    private List<Earthquake> earthquakes;

    /**
     * Concurrent map from each drawn Feature to its Earthquake; its key set is what the GeoJSON
     * source shows, so removing a key and refreshing hides that marker.
     */
    private Map<Feature, Earthquake> featureEarthquakes = new ConcurrentHashMap<>();

    private SimpleDateFormat dateFormat;

    private OnEarthquakeClickListener clickListener;
    // endregion

    public EarthquakesLayer()
    {
        // Formats issue times as a short weekday plus a 12-hour clock, e.g. Mon, 3:05 PM, with US
        // names whatever the device locale.
        dateFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);
    }

    // region Public API

    public void setOnEarthquakeClickListener(OnEarthquakeClickListener onEarthquakeClickListener)
    {
        clickListener = onEarthquakeClickListener;
    }

    public List<Earthquake> getEarthquakes()
    {
        // Read-only view so callers cannot change the list the filters re-run on; empty rather
        // than null before the first load.
        return null != earthquakes ? Collections.unmodifiableList(earthquakes) : Collections.emptyList();
    }

    // endregion

    // region Properties

    public int getMaxAge()
    {
        return maxAge;
    }

    /**
     * Clearing the map and refreshing first empties the source, so quakes now outside the window
     * disappear; the stored list is then re-filtered with the new age. Only the cached list is
     * used and no new load is started.
     */
    public void setMaxAge(int maxAge)
    {
        this.maxAge = maxAge;
        this.featureEarthquakes.clear();
        this.refreshSource();

        if (null == earthquakes)
            return;

        this.refreshEarthquakes(earthquakes);
    }

    public float getMinMagnintude()
    {
        return minMagnitude;
    }

    /**
     * Same clear, refresh and re-filter sequence as setMaxAge, applied to the magnitude threshold.
     */
    public void setMinMagnintude(float minMagnintude)
    {
        this.minMagnitude = minMagnintude;
        this.featureEarthquakes.clear();
        this.refreshSource();

        if (null == earthquakes)
            return;

        this.refreshEarthquakes(earthquakes);
    }

    // endregion

    // region Methods

    protected View getInfoContents(Context context, String objectTitle)
    {
        // Inflates the shared info-window layout with a fixed Earthquake title and the feature
        // description, hiding both image views; onSelectMarker renders the view to a bitmap
        // through SymbolGenerator.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.wm_mapbox_info_window_layout, null);
        TextView title = view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView subtitle = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView imageView = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView arrowImage = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
        title.setText("Earthquake");
        subtitle.setText(objectTitle);
        imageView.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        return view;
    }

    // endregion

    // region Overrides

    @Override
    protected void onCreate(MapboxLayerOptions options)
    {
        // Fails fast unless the options are EarthquakesLayerOptions.
        Preconditions.checkInstanceOf(options, EarthquakesLayerOptions.class);

        loader = new EarthquakesLoader();
        // Loading starts before the style is ready; results arrive in onEarthquakesLoaded.
        loader.getEarthquakes(maxAge, this);

        getMapboxMap().getStyle(style ->
        {
            setupSourceAndLayer(style);
        });
    }

    /**
     * With info windows on, renders the description into a bitmap registered under EARTHQUAKE_BMP_
     * plus the feature id, then shows it through a selected copy of the feature whose id property
     * names that image. Afterwards every drawn earthquake whose identifier equals the feature id
     * goes to the listener with isSwallowed false, and true is returned in all cases.
     */
    @Override
    protected boolean onSelectMarker(@NonNull Feature feature)
    {
        if (isUseInfoWindow())
        {
            String idString = "EARTHQUAKE_BMP_" + feature.id();
            String description = feature.getStringProperty(DESCRIPTION_PROPERTY);

            // The image is built only when the style lacks it, so repeated taps on the same quake
            // reuse the earlier bitmap.
            if (null == style.getImage(idString))
            {
                Bitmap bitmap = SymbolGenerator.generate(getInfoContents(getContext(), description));
                style.addImage(idString, bitmap);
            }

            Feature symbolFeature = Feature.fromGeometry(feature.geometry(), null, feature.id());
            symbolFeature.addBooleanProperty("selected", true);
            symbolFeature.addStringProperty("id", idString);
            weatherMap.showInfoWindow(symbolFeature);
        }

        for (Earthquake earthquake : featureEarthquakes.values())
        {
            if (clickListener != null && earthquake.identifier.equals(feature.id())) clickListener.onClick(earthquake, false);
        }

        return true;
    }

    /**
     * Republishes the current feature set to the source.
     */
    @Override
    protected void onDeselectMarker(@NonNull Feature feature)
    {
        refreshSource();
    }

    @Override
    protected void onDestroy()
    {
        this.loader.cancel();
        this.loader = null;

        // This layer id string matches the one used in setupSourceAndLayer and getLayerId.
        weatherMap.removeLayerWithId("EARTHQUAKES_LAYER_ID");
        weatherMap.removeSourceWithId(EARTHQUAKES_SOURCE_ID);

        this.source = null;
        this.featureEarthquakes.clear();
    }

    @Override
    public String getLayerId()
    {
        return "EARTHQUAKES_LAYER_ID";
    }

    /**
     * Stores the list for later filter changes, then draws it.
     */
    @Override
    public void onEarthquakesLoaded(@NonNull List<Earthquake> earthquakes)
    {
        this.earthquakes = earthquakes;
        refreshEarthquakes(earthquakes);
    }

    @Override
    public void onDataNotAvailable()
    {
    }

    /**
     * Drops and refreshes only when the feature is one this layer drew; any other feature is
     * ignored.
     */
    @Override
    protected void removeMarkerFromLayer(@NonNull Feature feature)
    {
        if (featureEarthquakes.containsKey(feature))
        {
            featureEarthquakes.remove(feature);
            refreshSource();
        }
    }

    // endregion

    private void setupSourceAndLayer(Style style)
    {
        if (null == getMapboxMap())
            return; // unloaded before the style loaded
        this.style = style;
        // Reuses a source already present in the style, so a second setup does not add a second
        // source with the same id.
        source = style.getSourceAs(EARTHQUAKES_SOURCE_ID);
        if (null == source)
        {
            source = new GeoJsonSource(EARTHQUAKES_SOURCE_ID);
            style.addSource(source);
        }

        Layer layer = new SymbolLayer("EARTHQUAKES_LAYER_ID", EARTHQUAKES_SOURCE_ID);
        // The icon name is read per feature from its EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY, e.g.
        // Earthquake_5; overlap and ignore-placement keep every quake visible even when icons
        // collide.
        layer.setProperties(
            PropertyFactory.iconImage("{EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY}"),
            PropertyFactory.iconAnchor("center"),
            PropertyFactory.iconIgnorePlacement(true),
            PropertyFactory.iconAllowOverlap(true));
        weatherMap.addLayer(layer, layerType, zIndex);
    }

    private void refreshSource()
    {
        if (null == this.source || null == this.featureEarthquakes)
            return;

        source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(this.featureEarthquakes.keySet())));
    }

    private void refreshEarthquakes(List<Earthquake> earthquakes)
    {
        if (null == getMapboxMap())
            return;

        // The long literal makes the millisecond product a long; with maxAge 72 the cutoff is now
        // minus 259,200,000 ms. It is computed before the style callback, so the window counts
        // back from the moment of the request.
        Date fromDate = new Date(new Date().getTime() - (maxAge * 60 * 60 * 1000L));

        getMapboxMap().getStyle(style ->
        {
            addEarthquakeFeatures(earthquakes, fromDate, style);
        });
    }

    /**
     * Adds a feature for each quake passing both filters, with the quake identifier as feature id,
     * then pushes the whole map to the source. Existing entries are not cleared here, which is why
     * the setters clear the map before calling in.
     */
    private void addEarthquakeFeatures(final List<Earthquake> earthquakes, Date fromDate, Style style) {
        if (null == getMapboxMap())
            return; // unloaded before the style loaded
        this.style = style;
        Context context = getContext();
        for (Earthquake earthquake : earthquakes) {
            double magnitude = earthquake.magnitude.getSourceValue();
            // A quake of magnitude 3.9, or one issued exactly at the cutoff, is skipped because
            // after is strict.
            if (magnitude >= minMagnitude && earthquake.issueTime.after(fromDate))
            {
                // Magnitude 5.7 maps to image key Earthquake_5; addImage runs for every passing
                // quake, while the bitmap itself comes from a cache.
                String idForMagnitude = EarthquakesResources.getBitmapKeyString(magnitude);
                style.addImage(idForMagnitude, EarthquakesResources.getBitmap(context, magnitude));

                LatLng coordinate = earthquake.coordinate;
                // GeoJSON points take longitude first, the reverse of LatLng order.
                Feature feature = Feature.fromGeometry
                    (Point.fromLngLat(coordinate.longitude, coordinate.latitude), null, earthquake.identifier);
                feature.addStringProperty("EARTHQUAKE_MAGNITUDE_ICON_ID_PROPERTY", idForMagnitude);
                feature.addStringProperty("LAYER_ID_PROPERTY", "EARTHQUAKES_LAYER_ID");
                feature.addBooleanProperty("selected", false);

                // Latitude and longitude are rounded to two decimals, e.g. [35.68, 139.69].
                String description = "ID: " + earthquake.identifier + "\nCoordinate " + String
                    .format(Locale.US, "[%.2f, %.2f]", earthquake.coordinate.latitude, earthquake.coordinate.longitude);

                // Depth is optional and goes through the meter-to-foot conversion only when
                // present.
                if (null != earthquake.depth)
                {
                    description = description + "\nDepth "
                        + Units.tryConvert(earthquake.depth, Units.Meter, Units.Foot);
                }

                description = description + "\nMagnitude " + earthquake.magnitude.getSourceValue() + " "
                    + earthquake.magnitude.getUnits();

                description = description + "\nIssue time " + dateFormat.format(earthquake.issueTime);
                feature.addStringProperty(DESCRIPTION_PROPERTY, description);

                featureEarthquakes.put(feature, earthquake);
            }
        }
        source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(featureEarthquakes.keySet())));
    }

    // region Nested Types

    public interface OnEarthquakeClickListener
    {
        void onClick(Earthquake earthquake, boolean isSwallowed);
    }

    // endregion
}
