/*
 * Draws spaghetti-plot model tracks on a Mapbox style and handles selecting them. onCreate starts
 * a loader that calls back onSpaghettiPlotsLoaded, which waits for the style and then runs
 * addPlotTitles. That adds a track line and a start dot per model, plus one shared symbol layer of
 * name labels at each track's end. Selecting a label swaps in a highlighted copy of that track,
 * shows a callout with the last point's time and notifies the click listener. Deselecting, or
 * onDestroy, removes those layers using the same id patterns that addPlotLayers used.
 */
package com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotsContract;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotsLoader;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiResources;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

public class SpaghettiPlotLayer extends MapboxLayer implements SpaghettiPlotsContract.LoadSpaghettiPlotsCallback {

    /**
     * Shared by every instance; with the US locale, "E h:mm aa" formats a time like "Tue 3:45 PM"
     * for the callout title.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("E h:mm aa", Locale.US);

    /**
     * Maps each end-of-track label feature to its model. Its keys become the titles source's
     * features, and its values are searched by name when a label is selected. Only models with at
     * least two points get an entry.
     */
    private final Map<Feature, SpaghettiPlotModel> featurePlotModels = new ConcurrentHashMap<>();
    /**
     * Name of the model whose highlighted layers are on the map, or null when there is none;
     * removePlotLayers returns early on null.
     */
    private String selectedPlotName;
    /**
     * Copy of the last loaded plots, kept so onDestroy can remove every model's layers.
     */
    private List<SpaghettiPlot> plots = new ArrayList<>();
    /**
     * Set by addPlotTitles once the style is ready. Image and callout calls use it, and
     * removePlotLayers skips image removal while it is null.
     */
    private Style style;
    private OnSpaghettiPlotClickListener clickListener;

    @Override
    public String getLayerId() {
        return "spaghetti_plot_titles_layer";
    }

    @Override
    protected void onCreate(MapboxLayerOptions layerOptions) {
        // Rejects options of any other type before loading starts. The loader gets the options'
        // max age and reports back through this layer's callback methods.
        Preconditions.checkInstanceOf(layerOptions, SpaghettiPlotLayerOptions.class);

        new SpaghettiPlotsLoader(layerOptions.getMaxAge()).getSpaghettiPlots(this);
    }

    @Override
    protected void onDestroy() {
        // Removes both the unselected and the highlighted layer set for each model, so whichever
        // model was selected is cleared too.
        for (SpaghettiPlot plot : plots) {
            for (SpaghettiPlotModel model : plot.models) {
                removePlotLayers(model.name, false);
                removePlotLayers(model.name, true);
            }
        }
        // The titles layer and source are shared by all models, so they are removed once, after
        // the per-model layers.
        weatherMap.removeLayerWithId("spaghetti_plot_titles_layer");
        weatherMap.removeSourceWithId("spaghetti_plot_titles_source");
        featurePlotModels.clear();
    }

    @Override
    protected boolean onSelectMarker(@NonNull Feature feature) {
        // Only this block depends on the info window setting; the listener loop below runs either
        // way.
        if (isUseInfoWindow()) {
            // Clears the previous highlight first (nothing happens when selectedPlotName is null),
            // so at most one highlighted track is on the map. Label feature ids are model names,
            // which is how the loop finds the model.
            removePlotLayers(selectedPlotName, true);
            SpaghettiPlotModel selectedModel = null;
            for (SpaghettiPlotModel model : featurePlotModels.values()) {
                if (feature.id().equals(model.name)) {
                    selectedModel = model;
                    selectedPlotName = model.name;
                    addPlotLayers(model, model.name, true);
                    break;
                }
            }
            // Callout bitmaps are cached in the style under one id per label, e.g.
            // "spaghetti_callout_image_X" for model X. Each is built on the first selection only
            // and removed again by removePlotLayers with selected false.
            String calloutIconId = String.format("%s_%s", "spaghetti_callout_image", feature.id());
            if (style.getImage(calloutIconId) == null) {
                Context context = getContext();
                // The callout shows the time of the track's last point, the same point the label
                // sits on.
                SpaghettiPlotPoint lastPoint = selectedModel.points.get(selectedModel.points.size() - 1);
                View infoWindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.wm_mapbox_info_window_layout, null);

                final TextView textView_title = infoWindow.findViewById(R.id.wm_infoWindow_TextView_title);
                final TextView textView_subtitle = infoWindow.findViewById(R.id.wm_infoWindow_TextView_subtitle);
                final ImageView imageView_weatherImage = infoWindow.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
                final ImageView imageView_arrowImage = infoWindow.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

                //configure the view
                imageView_weatherImage.setVisibility(View.GONE);
                imageView_arrowImage.setVisibility(View.GONE);
                textView_subtitle.setVisibility(View.GONE);
                textView_title.setText(dateFormat.format(lastPoint.time));

                // The configured view is passed to SymbolGenerator, and the returned bitmap is
                // registered under the callout id.
                Bitmap image = SymbolGenerator.generate(infoWindow);
                style.addImage(calloutIconId, image);

            }
            // The info-window feature copies the label's point and id. It also carries the callout
            // image id in its "id" property, plus selected = true, for weatherMap.showInfoWindow.
            Feature infoWindowFeature = Feature.fromGeometry(feature.geometry(), null, feature.id());
            infoWindowFeature.addBooleanProperty("selected", true);
            infoWindowFeature.addStringProperty("id", calloutIconId);
            weatherMap.showInfoWindow(infoWindowFeature);
        }
        // Every model whose name matches the label id is reported as selected; nothing is sent
        // when no listener is set. The method always returns true.
        for (SpaghettiPlotModel model : featurePlotModels.values()) {
            if (clickListener != null && model.name.equals(feature.id())) clickListener.onClick(model, true);
        }
        return true;
    }

    @Override
    protected void onDeselectMarker(@NonNull Feature feature) {
        // Removes the highlighted layers of the current selection and forgets it, leaving the
        // unselected track and label in place.
        removePlotLayers(selectedPlotName, true);
        selectedPlotName = null;
    }

    private void addPlotTitles(List<SpaghettiPlot> spaghettiPlots, Style style) {
        if (getMapboxMap() == null) {
            return; // unloaded before the style loaded
        }
        this.style = style;
        for (SpaghettiPlot spaghettiPlot : spaghettiPlots) {
            for (SpaghettiPlotModel model : spaghettiPlot.models) {
                // Fewer than two points cannot form a track line, so such models get no layers, no
                // label and no map entry, and can never be selected.
                if(!CollectionUtils.isEmpty(model.points) && model.points.size() > 1) {
                    addPlotLayers(model, spaghettiPlot.name, false);
                    SpaghettiPlotPoint lastPoint = model.points.get(model.points.size() - 1);
                    LatLng lastLocation = lastPoint.coordinate;

                    // Label text scales with the screen: 15 at scale 1 and 30 at scale 2; the cast
                    // truncates, so scale 1.5 gives 22.
                    int textSize = (int) (15 * getScale());
                    String propertyName = String.format("title_icon_%s", model.name);
                    int headColor = model.color;
                    // Each channel is darkened by 100 and clamped at 0, e.g. rgb(200, 80, 150)
                    // becomes rgb(100, 0, 50), so the label is a darker shade of the track color.
                    int red = Color.red(headColor) - 100 > 0 ? Color.red(headColor) - 100 : 0;
                    int green = Color.green(headColor) - 100 > 0 ? Color.green(headColor) - 100 : 0;
                    int blue = Color.blue(headColor) - 100 > 0 ? Color.blue(headColor) - 100 : 0;
                    headColor = Color.rgb(red, green, blue);
                    Bitmap textBitmap = SpaghettiResources.getTextBitmap(textSize, headColor, model.name);

                    // The feature id is the model name; onSelectMarker matches on it, and the
                    // callout id is built from it. The icon property names the image added just
                    // below, which the titles layer reads through its icon-image expression.
                    Feature geoJson = Feature.fromGeometry(Point.fromLngLat(lastLocation.longitude, lastLocation.latitude), null, model.name);
                    geoJson.addStringProperty("spaghetti_plot_name", model.name);
                    geoJson.addStringProperty("spaghetti_plot_icon_property", propertyName);
                    featurePlotModels.put(geoJson, model);
                    this.style.addImage(propertyName, textBitmap);
                }
            }
            // This block sits inside the per-plot loop, so the source is rewritten after each plot
            // with every label gathered so far. The source and layer are created on the first pass
            // only and reused after that.
            GeoJsonSource spaghetti_plot_titles_source = (GeoJsonSource) this.style.getSource("spaghetti_plot_titles_source");
            if (spaghetti_plot_titles_source == null) {
                spaghetti_plot_titles_source = new GeoJsonSource("spaghetti_plot_titles_source");
                this.style.addSource(spaghetti_plot_titles_source);
            }
            // The map's keys are copied into a new list, so the collection holds every label
            // currently in featurePlotModels, including those from any earlier load.
            spaghetti_plot_titles_source.setGeoJson(FeatureCollection.fromFeatures(new ArrayList<>(featurePlotModels.keySet())));

            SymbolLayer spaghetti_plot_titles_layer = (SymbolLayer) this.style.getLayer("spaghetti_plot_titles_layer");
            if (spaghetti_plot_titles_layer == null) {
                spaghetti_plot_titles_layer = new SymbolLayer("spaghetti_plot_titles_layer",
                        spaghetti_plot_titles_source.getId());
                // Icons are centered on the last point and drawn even when they overlap each other
                // or other symbols.
                spaghetti_plot_titles_layer.setProperties(
                        iconImage("{spaghetti_plot_icon_property}"),
                        iconAnchor(Property.ICON_ANCHOR_CENTER),
                        iconIgnorePlacement(true),
                        iconAllowOverlap(true));

                weatherMap.addLayer(spaghetti_plot_titles_layer, layerType, zIndex);
            }
        }
    }

    /**
     * Builds the track's coordinates once, then adds one of two layer sets. The highlighted set
     * ends in _selected and ignores plotName; the unselected set appends plotName, which
     * removePlotLayers matches by substring.
     */
    private void addPlotLayers(SpaghettiPlotModel model, String plotName, boolean selected) {
        List<Point> points = new ArrayList<>(model.points.size());
        for (SpaghettiPlotPoint point : model.points) {
            points.add(Point.fromLngLat(point.coordinate.longitude, point.coordinate.latitude));
        }
        if (selected) {
            String spaghetti_plot_spaghetti_point_source_name = String.format("%s_points_%s_selected",
                    "spaghetti_plot", model.name);
            Source spaghetti_plot_spaghetti_point_source = new GeoJsonSource(
                    spaghetti_plot_spaghetti_point_source_name,
                    FeatureCollection.fromFeatures(new Feature[] {
                            Feature.fromGeometry(LineString.fromLngLats(points))
                    }));

            String spaghetti_plot_back_spaghetti_line_name = String.format("%s_back_line_%s_selected",
                    "spaghetti_plot", model.name);
            // White copies of the line and points are larger than the colored ones: width 6
            // against 3, and radius 7 against 5.
            LineLayer spaghetti_plot_back_spaghetti_line = new LineLayer(spaghetti_plot_back_spaghetti_line_name,
                    spaghetti_plot_spaghetti_point_source.getId()).withProperties(
                    lineColor(Color.WHITE),
                    lineWidth(6f),
                    lineCap(Property.LINE_CAP_ROUND));

            String spaghetti_plot_back_point_circle_layer_name = String.format("%s_back_points_%s_selected",
                    "spaghetti_plot", model.name);
            CircleLayer spaghetti_plot_back_point_circle_layer = new CircleLayer(
                    spaghetti_plot_back_point_circle_layer_name,
                    spaghetti_plot_spaghetti_point_source.getId()).withProperties(
                    circleColor(Color.WHITE),
                    circleRadius(7f));

            // This layer id is the same string as the point source id above; removePlotLayers
            // builds it twice, once for the layer and once for the source.
            String spaghetti_plot_spaghetti_point_circle_layer_name = String.format("%s_points_%s_selected",
                    "spaghetti_plot", model.name);
            CircleLayer spaghetti_plot_spaghetti_point_circle_layer = new CircleLayer(
                    spaghetti_plot_spaghetti_point_circle_layer_name,
                    spaghetti_plot_spaghetti_point_source.getId()).withProperties(
                    circleColor(model.color),
                    circleRadius(5f));

            String spaghetti_plot_spaghetti_line_name = String.format("%s_line_%s_selected",
                    "spaghetti_plot", model.name);
            LineLayer spaghetti_plot_spaghetti_line = new LineLayer(spaghetti_plot_spaghetti_line_name,
                    spaghetti_plot_spaghetti_point_source.getId()).withProperties(
                    lineColor(model.color),
                    lineWidth(3f),
                    lineCap(Property.LINE_CAP_ROUND));

            // A separate title source repeats the label at the last point, reusing the title_icon
            // image that addPlotTitles registered for this model.
            SpaghettiPlotPoint lastPoint = model.points.get(model.points.size() - 1);
            LatLng lastLocation = lastPoint.coordinate;
            String propertyName = String.format("title_icon_%s", model.name);
            Feature geoJson = Feature.fromGeometry(Point.fromLngLat(lastLocation.longitude, lastLocation.latitude), null, model.name);
            geoJson.addStringProperty("spaghetti_plot_icon_property", propertyName);

            String spaghetti_plot_title_source_name = String.format("%s_title_%s_selected", "spaghetti_plot", model.name);
            Source spaghetti_plot_title_source = new GeoJsonSource(spaghetti_plot_title_source_name, geoJson);

            String spaghetti_plot_title_layer_name = String.format("%s_title_%s_selected", "spaghetti_plot", model.name);
            Layer spaghetti_plot_title_layer = new SymbolLayer(spaghetti_plot_title_layer_name, spaghetti_plot_title_source.getId());
            spaghetti_plot_title_layer.setProperties(
                    iconImage("{spaghetti_plot_icon_property}"),
                    iconAnchor(Property.ICON_ANCHOR_CENTER),
                    iconIgnorePlacement(true),
                    iconAllowOverlap(true));

            // All highlighted layers go in at zIndex + 0.2, which is 0.2 higher than the
            // unselected track layers and the titles layer. They are added in this order, and the
            // sources are added to the style after the layers.
            weatherMap.addLayer(spaghetti_plot_back_point_circle_layer, layerType, zIndex + .2f);
            weatherMap.addLayer(spaghetti_plot_back_spaghetti_line, layerType, zIndex + .2f);
            weatherMap.addLayer(spaghetti_plot_spaghetti_point_circle_layer, layerType, zIndex + .2f);
            weatherMap.addLayer(spaghetti_plot_spaghetti_line, layerType, zIndex + .2f);
            weatherMap.addLayer(spaghetti_plot_title_layer, layerType, zIndex + .2f);

            style.addSource(spaghetti_plot_title_source);
            style.addSource(spaghetti_plot_spaghetti_point_source);
        } else {
            // Ids here end with _<model>_<plot>, e.g. spaghetti_plot_line_X_Y for model X in plot
            // Y.
            String spaghetti_plot_spaghetti_point_source_name = String.format("%s_points_%s_%s",
                    "spaghetti_plot", model.name, plotName);
            Source spaghetti_plot_spaghetti_point_source = new GeoJsonSource(
                    spaghetti_plot_spaghetti_point_source_name,
                    FeatureCollection.fromFeatures(new Feature[] {
                            Feature.fromGeometry(LineString.fromLngLats(points))
                    }));

            String spaghetti_plot_spaghetti_line_name = String.format("%s_line_%s_%s",
                    "spaghetti_plot", model.name, plotName);
            LineLayer spaghetti_plot_spaghetti_line = new LineLayer(spaghetti_plot_spaghetti_line_name,
                    spaghetti_plot_spaghetti_point_source.getId()).withProperties(
                    lineColor(model.color),
                    lineWidth(3f),
                    lineCap(Property.LINE_CAP_ROUND));

            // The start of the track is marked by its own one-point source and a radius-5 circle
            // in the model color; the source and the layer share one id string.
            String spaghetti_plot_first_point_source_name = String.format("%s_first_point_%s_%s",
                    "spaghetti_plot", model.name, plotName);
            Source spaghetti_plot_first_point_source = new GeoJsonSource(
                    spaghetti_plot_first_point_source_name,
                    Feature.fromGeometry(Point.fromLngLat(model.points.get(0).coordinate.longitude,
                            model.points.get(0).coordinate.latitude)));

            String spaghetti_plot_first_point_circle_layer_name = String.format("%s_first_point_%s_%s",
                    "spaghetti_plot", model.name, plotName);
            CircleLayer spaghetti_plot_first_point_circle_layer = new CircleLayer(
                    spaghetti_plot_first_point_circle_layer_name,
                    spaghetti_plot_first_point_source.getId()).withProperties(
                    circleColor(model.color),
                    circleRadius(5f));
            weatherMap.addLayer(spaghetti_plot_first_point_circle_layer, layerType, zIndex);
            weatherMap.addLayer(spaghetti_plot_spaghetti_line, layerType, zIndex);

            style.addSource(spaghetti_plot_first_point_source);
            style.addSource(spaghetti_plot_spaghetti_point_source);
        }

    }

    /**
     * Rebuilds the ids that addPlotLayers used and removes them; null, as before any selection,
     * does nothing.
     */
    private void removePlotLayers(String plotName, boolean selected) {
        if (plotName == null) {
            return;
        }
        if (selected) {
            String spaghetti_plot_spaghetti_point_source_name_selected = String.format("%s_points_%s_selected",
                    "spaghetti_plot", plotName);

            String spaghetti_plot_back_point_circle_layer_name = String.format("%s_back_points_%s_selected",
                    "spaghetti_plot", plotName);
            String spaghetti_plot_back_spaghetti_line_name = String.format("%s_back_line_%s_selected",
                    "spaghetti_plot", plotName);
            String spaghetti_plot_spaghetti_point_circle_layer_name = String.format("%s_points_%s_selected",
                    "spaghetti_plot", plotName);
            String spaghetti_plot_spaghetti_line_name = String.format("%s_line_%s_selected",
                    "spaghetti_plot", plotName);

            String spaghetti_plot_title_source_name = String.format("%s_title_%s_selected",
                    "spaghetti_plot", plotName);
            String spaghetti_plot_title_layer_name = String.format("%s_title_%s_selected",
                    "spaghetti_plot", plotName);

            // Layers go before their sources, since a Mapbox style does not remove a source that a
            // layer still uses.
            weatherMap.removeLayerWithId(spaghetti_plot_back_spaghetti_line_name);
            weatherMap.removeLayerWithId(spaghetti_plot_back_point_circle_layer_name);
            weatherMap.removeLayerWithId(spaghetti_plot_spaghetti_point_circle_layer_name);
            weatherMap.removeLayerWithId(spaghetti_plot_spaghetti_line_name);

            weatherMap.removeLayerWithId(spaghetti_plot_title_layer_name);

            weatherMap.removeSourceWithId(spaghetti_plot_spaghetti_point_source_name_selected);
            weatherMap.removeSourceWithId(spaghetti_plot_title_source_name);
        } else {
            // These names lack the plot-name suffix, so substring removal catches every plot's
            // copy, e.g. spaghetti_plot_line_X matches spaghetti_plot_line_X_Y.
            String spaghetti_plot_spaghetti_line_name = String.format("%s_line_%s",
                    "spaghetti_plot", plotName);
            String spaghetti_plot_first_point_source_name = String.format("%s_first_point_%s",
                    "spaghetti_plot", plotName);
            String spaghetti_plot_first_point_circle_layer_name = String.format("%s_first_point_%s",
                    "spaghetti_plot", plotName);
            String spaghetti_plot_spaghetti_point_source_name = String.format("%s_points_%s",
                    "spaghetti_plot", plotName);
            // The cached callout bitmap for this name is dropped too, so the next selection builds
            // it again.
            String imageName = String.format("%s_%s", "spaghetti_callout_image", plotName);
            weatherMap.removeLayerWithSubstringId(spaghetti_plot_spaghetti_line_name);
            weatherMap.removeLayerWithSubstringId(spaghetti_plot_first_point_circle_layer_name);

            weatherMap.removeSourceWithSubstringId(spaghetti_plot_first_point_source_name);
            weatherMap.removeSourceWithSubstringId(spaghetti_plot_spaghetti_point_source_name);

            if (style != null) style.removeImage(imageName);
        }
    }

    @Override
    protected void removeMarkerFromLayer(@NonNull Feature feature) {
        if (featurePlotModels.containsKey(feature)) {
            featurePlotModels.remove(feature);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off, since onSelectMarker
     * checks for it.
     */
    public void setOnSpaghettiPlotClickListener(OnSpaghettiPlotClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onSpaghettiPlotsLoaded(@NonNull List<SpaghettiPlot> plots) {
        // The list is copied before drawing, so onDestroy later removes layers for exactly these
        // plots. Drawing waits for the style, and with no map yet nothing is drawn for this load.
        this.plots = new ArrayList<>(plots);
        if (getMapboxMap() != null) {
            getMapboxMap().getStyle(style -> addPlotTitles(plots, style));
        }
    }

    @Override
    public void onDataNotAvailable() {

    }

    /**
     * Receives the model whose label was tapped; onSelectMarker always passes selected as true.
     */
    public interface OnSpaghettiPlotClickListener {
        void onClick(SpaghettiPlotModel model, boolean selected);
    }
}
