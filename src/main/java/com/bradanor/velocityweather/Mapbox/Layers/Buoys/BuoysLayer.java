/*
 * Shows buoy observations on a Mapbox map as clustered symbols and, on tap, as a rendered
 * info-window image. onCreate starts a BuoysLoader and queues setupLayers for when the style is
 * ready; setupLayers creates the clustered GeoJSON source and three symbol layers. onBuoysLoaded
 * turns each Buoy into a point Feature, stores it in buoysByFeature and pushes every key into the
 * source. Selecting a feature renders getInfoContents to a bitmap, registers it under a per-buoy
 * image id and asks the map to show it. The style, source and feature map are shared by these
 * callbacks and torn down together in onDestroy.
 */
package com.bradanor.velocityweather.Mapbox.Layers.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layers.Buoys.BuoysLayerContract;
import com.bradanor.velocityweather.Map.Layers.Buoys.BuoysLoader;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * use to display buoys on map
 *
 */
public final class BuoysLayer extends MapboxLayer implements BuoysLayerContract.LoadBuoysCallback {

    /**
     * Style image name of the plain buoy icon. Each feature also stores it under
     * BUOY_ICON_ID_PROPERTY so the unclustered layer can look it up per feature.
     */
    private static final String BUOY_ICON_ID = "BUOY_ICON_ID";
    private static final String BUOY_ICON_ID_PROPERTY = "BUOY_ICON_ID_PROPERTY";
    private static final String DATA_SOURCE = "buoy_source";
    private static final String DATA_SOURCE_LAYER_UNCLUSTERED = "buoy_unclustered_layer";
    private static final String DATA_SOURCE_LAYER_CLUSTERED = "buoy_clustered_layer";
    private static final String DATA_SOURCE_LAYER_COUNT = "buoy_count_layer";
    /**
     * Property the clustering source puts on cluster features. The clustered layer filters on it
     * and the count layer prints it.
     */
    private static final String CLUSTER_POINT_COUNT_PROPERTY = "point_count";
    /**
     * Prefix of per-buoy info-window image ids. For a buoy with id "42" the image id is
     * "buoy_callout_image_42".
     */
    private static final String INFO_WINDOW_IMAGE_ID = "buoy_callout_image_";

    private GeoJsonSource buoySource;
    /**
     * Maps each displayed Feature back to its Buoy. The key set is exactly what gets pushed into
     * the source, so removing a key hides that buoy on the next refresh.
     */
    private final Map<Feature, Buoy> buoysByFeature = new ConcurrentHashMap<>();

    @Nullable
    private List<Buoy> buoys;

    /**
     * Identifier of the buoy whose info-window image is currently in the style. It lets that image
     * be removed when another buoy is selected or the layer is destroyed.
     */
    private String selectedBuoyId;

    /**
     * Style captured from the style callbacks. onSelectMarker and onDestroy use it to add and
     * remove info-window images.
     */
    private Style style;

    private OnBuoyClickListener clickListener;

    /**
     * Keeps the list for getBuoys even when the map is gone. Features are only built once the
     * style is available.
     */
    @Override
    public void onBuoysLoaded(@NonNull List<Buoy> buoys) {

        this.buoys = buoys;

        if (getMapboxMap() != null) {
            getMapboxMap().getStyle(style -> addBuoys(buoys, style));
        }
    }

    /**
     * Builds the info-window view. Defaults are title "Buoy" and subtitle "No data", which a null
     * buoy leaves as they are. Otherwise the subtitle becomes one line per known value, for
     * example lat 41.2345 and lon -70.1 give "Coordinate [41.23, -70.10]". Temperatures, wind
     * speed and wave height are passed through Units.tryConvert from metric to imperial units.
     * Period and pressure use their own unit strings.
     */
    protected View getInfoContents(Context context, Buoy buoy) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.wm_mapbox_info_window_layout, null);

        TextView textView_title = view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView textView_subTitle = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);

        ImageView weatherImageView = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView arrowImageView = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        textView_title.setText("Buoy");
        textView_subTitle.setText("No data");

        weatherImageView.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.GONE);

        if (buoy != null) {

            // Locale.US keeps the decimal point a dot whatever the device locale is.
            String msg = "Coordinate " + String.format(Locale.US, "[%.2f, %.2f]",
                    buoy.coordinate.latitude,
                    buoy.coordinate.longitude);

            if (buoy.temperature != null) {
                msg = msg + "\nTemperature "
                        + Units.tryConvert(buoy.temperature, Units.Celsius, Units.Fahrenheit);
            }

            if (buoy.windSpeed != null) {
                msg = msg + "\nWind "
                        + Units.tryConvert(buoy.windSpeed, Units.MeterPerSecond, Units.MilePerHour);
            }

            if (buoy.waveHeight != null) {
                msg = msg + "\nWaves height "
                        + Units.tryConvert(buoy.waveHeight, Units.Meter, Units.Foot);
            }

            if (buoy.waveDomPeriod != null) {
                msg = msg + "\nWawe Dom Period " + buoy.waveDomPeriod.getStringWithUnit();
            }

            if (buoy.waterTemperature != null) {
                msg = msg + "\nWater Temperature "
                        + Units.tryConvert(buoy.waterTemperature, Units.Celsius, Units.Fahrenheit);
            }

            if (buoy.pressure != null) {
                msg = msg + "\nPressure " + buoy.pressure.getStringWithUnit();
            }

            textView_subTitle.setText(msg);

        }

        return view;

    }

    public List<Buoy> getBuoys() {
        // Returns a read-only view, or an empty list before any load has arrived.
        return this.buoys != null ? Collections.unmodifiableList(this.buoys) : Collections.emptyList();
    }

    @Override
    protected void onCreate(MapboxLayerOptions mapboxLayerOptions) {

        // Fails fast unless the options are BuoysLayerOptions.
        Preconditions.checkInstanceOf(mapboxLayerOptions, BuoysLayerOptions.class);

        BuoysLoader loader = new BuoysLoader();
        loader.getBuoys(this);

        // Layer and source setup waits for the style, because images, sources and layers can only
        // be added to a loaded style.
        getMapboxMap().getStyle(style -> setupLayers(style));
    }

    public void setOnBuoyClickListener(OnBuoyClickListener onBuoyClickListener) {
        clickListener = onBuoyClickListener;
    }

    @Override
    protected void onDeselectMarker(@NonNull Feature marker) {
        // Re-pushes the current feature set to the source after the selection is cleared.
        refreshSource();
    }

    @Override
    protected void onDestroy() {

        // The three layers are removed before their source.
        weatherMap.removeLayerWithId(DATA_SOURCE_LAYER_UNCLUSTERED);
        weatherMap.removeLayerWithId(DATA_SOURCE_LAYER_CLUSTERED);
        weatherMap.removeLayerWithId(DATA_SOURCE_LAYER_COUNT);

        weatherMap.removeSourceWithId(DATA_SOURCE);
        buoySource = null;

        buoysByFeature.clear();

        // Only the info-window image of the last selected buoy is removed. If nothing was
        // selected, String.format turns the null id into the text "null".
        String infoWindowImageId = String.format("%s%s", INFO_WINDOW_IMAGE_ID, selectedBuoyId);

        if (style != null && style.getImage(infoWindowImageId) != null) {
            style.removeImage(infoWindowImageId);
        }

    }

    /**
     * With info windows on, this drops the previous buoy's image when a different buoy is tapped.
     * It renders and adds the new image only if the style lacks it, then shows an info-window
     * feature with the same geometry and id. Either way, the click listener is told about the
     * matching buoy with isInfoBox false. Returning true marks the tap as handled.
     */
    @Override
    protected boolean onSelectMarker(@NonNull Feature marker) {

        if (isUseInfoWindow()) {

            if (selectedBuoyId != null && !selectedBuoyId.equals(marker.id())) {
                style.removeImage(String.format("%s%s", INFO_WINDOW_IMAGE_ID, selectedBuoyId));
            }
            selectedBuoyId = marker.id();

            String infoWindowImageId = String.format("%s%s", INFO_WINDOW_IMAGE_ID, marker.id());

            if (style.getImage(infoWindowImageId) == null) {

                Buoy selectedBuoy = null;

                // Linear search by identifier. If no buoy matches, selectedBuoy stays null and the
                // info window shows the "No data" defaults.
                for (Buoy item : buoysByFeature.values()) {
                    if (marker.id().equals(item.identifier)) {
                        selectedBuoyId = item.identifier;
                        selectedBuoy = item;
                        break;
                    }
                }

                Bitmap bitmap = SymbolGenerator.generate(getInfoContents(getContext(), selectedBuoy));

                style.addImage(infoWindowImageId, bitmap);
            }

            // The info-window feature points at the rendered image through FEATURE_ID_PROPERTY and
            // is flagged selected.
            Feature infoWindowFeature = Feature.fromGeometry(marker.geometry(), null, marker.id());

            infoWindowFeature.addBooleanProperty(MapboxLayer.SELECTED_PROPERTY, true);
            infoWindowFeature.addStringProperty(MapboxLayer.FEATURE_ID_PROPERTY, infoWindowImageId);

            weatherMap.showInfoWindow(infoWindowFeature);

        }

        for (Buoy buoy : buoysByFeature.values()) {
            // Runs once for every stored buoy whose identifier equals the tapped feature's id.
            if (clickListener != null && buoy.identifier.equals(marker.id())) clickListener.onClick(buoy, false);
        }

        return true;
    }

    @Override
    protected void removeMarkerFromLayer(@NonNull Feature marker) {
        // The source is re-pushed only when the feature was actually stored.
        if (buoysByFeature.containsKey(marker)) {
            buoysByFeature.remove(marker);
            refreshSource();
        }
    }


    /**
     * Turns each buoy into a Point feature at longitude/latitude, in GeoJSON order. Each feature
     * uses the buoy identifier as its id and is tagged with the icon name, its layer id and an
     * unselected flag. It then replaces the source's data with every stored feature, so it expects
     * setupLayers to have set buoySource.
     */
    private void addBuoys(List<Buoy> buoys, Style style) {
        if (getMapboxMap() == null) {
            return; // unloaded before the style loaded
        }

        this.style = style;

        for (Buoy buoy : buoys) {

            Point point = Point.fromLngLat(buoy.coordinate.longitude, buoy.coordinate.latitude);
            Feature feature = Feature.fromGeometry(point, null, buoy.identifier);

            feature.addStringProperty(BUOY_ICON_ID_PROPERTY, BUOY_ICON_ID);
            feature.addStringProperty(MapboxLayer.LAYER_ID_PROPERTY, DATA_SOURCE_LAYER_UNCLUSTERED);
            feature.addBooleanProperty(MapboxLayer.SELECTED_PROPERTY, false);

            buoysByFeature.put(feature, buoy);
        }

        buoySource.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(buoysByFeature.keySet())));
    }

    @Override
    public String getLayerId() {
        // Clicks are hit-tested against this id through getFeaturesForPoint, so only
        // unclustered-layer symbols can be selected.
        return DATA_SOURCE_LAYER_UNCLUSTERED;
    }

    private void refreshSource() {
        // buoySource is null after onDestroy. The guard makes late refreshes do nothing.
        if (buoySource != null) {
            buoySource.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(buoysByFeature.keySet())));
        }
    }

    /**
     * Adds the icon image, then reuses a source already registered under DATA_SOURCE or creates a
     * clustered one. It then adds three symbol layers stacked by z-index. The early return covers
     * a layer unloaded before its style callback ran.
     */
    private void setupLayers(@NonNull Style style) {
        if (getMapboxMap() == null) {
            return; // unloaded before the style loaded
        }

        style.addImage(BUOY_ICON_ID, BuoyIconGenerator.generate(getContext(), 1));

        this.style = style;

        buoySource = style.getSourceAs(DATA_SOURCE);

        if (buoySource == null) {

            // Points within 50 pixels of each other merge into clusters up to zoom 14. Beyond that
            // zoom every buoy is drawn on its own.
            buoySource = new GeoJsonSource(DATA_SOURCE,
                    new GeoJsonOptions()
                            .withCluster(true)
                            .withClusterMaxZoom(14) // Max zoom to cluster points on
                            .withClusterRadius(50)
            );

            style.addSource(buoySource);

        }

        Layer unclusteredLayer = new SymbolLayer(DATA_SOURCE_LAYER_UNCLUSTERED, DATA_SOURCE);

        // The braces make the icon name a per-feature token read from BUOY_ICON_ID_PROPERTY rather
        // than a fixed image name.
        unclusteredLayer.setProperties(
                PropertyFactory.iconImage("{" + BUOY_ICON_ID_PROPERTY + "}"),
                PropertyFactory.iconSize(1.1f),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAllowOverlap(true)
        );

        SymbolLayer clusteredLayer = new SymbolLayer(DATA_SOURCE_LAYER_CLUSTERED, DATA_SOURCE);

        clusteredLayer.setProperties(
                PropertyFactory.iconImage(BUOY_ICON_ID),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconSize(1.1f)
        );

        // Limits this layer to cluster features, which carry point_count.
        clusteredLayer.setFilter(Expression.has(CLUSTER_POINT_COUNT_PROPERTY));

        Layer countLayer = new SymbolLayer(DATA_SOURCE_LAYER_COUNT, DATA_SOURCE);

        countLayer.setProperties(
                PropertyFactory.textField(Expression.toString(Expression.get(CLUSTER_POINT_COUNT_PROPERTY))),
                PropertyFactory.textSize(16f),
                PropertyFactory.textOffset(new Float[]{0.5f, 0.9f}),
                PropertyFactory.textColor(Color.BLACK),
                PropertyFactory.textIgnorePlacement(true),
                PropertyFactory.textAllowOverlap(true)
        );

        // Offsets of 0.1 and 0.11 keep cluster icons above single buoys and count text above
        // cluster icons, for example at base z-index 5 the layers sit at 5, 5.1 and 5.11.
        weatherMap.addLayer(unclusteredLayer, this.layerType, zIndex);
        weatherMap.addLayer(clusteredLayer, this.layerType, zIndex + 0.1f);
        weatherMap.addLayer(countLayer, this.layerType, zIndex + 0.11f);
    }

    @Override
    public void onDataNotAvailable() {

    }

    /**
     * calls back when a buoy is clicked
     *
     */
    public interface OnBuoyClickListener {

        /**
         * @param buoy      the buoy which was clicked
         */
        void onClick(Buoy buoy, boolean isInfoBox);
    }

}
