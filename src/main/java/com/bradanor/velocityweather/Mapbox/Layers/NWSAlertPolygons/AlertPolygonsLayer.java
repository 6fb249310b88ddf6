/*
 * Draws alert polygons as outlined lines on a Mapbox style. onCreate reads the z-order and layer
 * type from the options, then starts a loader that calls back into onAlertPolygonsLoaded. Each
 * delivery first asks the style to remove every layer and source whose id contains
 * "alerts_polygon". It then adds, for each polygon, one GeoJSON source plus a black border layer
 * and a colored stroke layer under a fresh random id. onDestroy cancels the loader and runs the
 * same removal.
 */
package com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons;

import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsContract;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLoader;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;

public class AlertPolygonsLayer extends MapboxLayer implements AlertPolygonsContract.LoadAlertPolygonsCallback {

  /**
   * Set in onCreate and nulled in onDestroy after cancel, so it is only usable between the two.
   */
  private AlertPolygonsContract.Loader loader;

  private float zOrder;
  private MapboxLayerType polygonLayerType;

  private String layerIdBase;

  /**
   * Replaced whole by each onAlertPolygonsLoaded delivery; the loop there reads from it.
   */
  private List<AlertPolygon> alertPolygons = new ArrayList<>();
  /**
   * Builds one source and two line layers for a polygon under sourceLayerId. The border layer uses
   * the id plus "_border", so removeAlertLayers still matches it by substring. This runs inside a
   * getStyle callback, so the map may be gone by then, hence the null check.
   */
  private void addPolygonLayers(final AlertPolygon polygon, String sourceLayerId, final float zoomMultiplier, @NonNull Style style) {
    if (getMapboxMap() == null) {
      return; // unloaded before the style loaded
    }

    // Point.fromLngLat takes longitude first, the reverse of LatLng's field order, as GeoJSON
    // expects.
    final List<Point> points = new ArrayList<>(polygon.points.size());
    for (LatLng latlng : polygon.points) {
      points.add(Point.fromLngLat(latlng.longitude, latlng.latitude));
    }

    GeoJsonSource alertPolygonsSource = style.getSourceAs(sourceLayerId);
    // Only a new source id gets layers; an id already in the style is logged and left as it is.
    if (alertPolygonsSource == null) {
      alertPolygonsSource = new GeoJsonSource(sourceLayerId,
          FeatureCollection.fromFeature(Feature.fromGeometry(
              LineString.fromLngLats(points)
          )));

      // Black outline drawn beneath the colored stroke
      final LineLayer polygonBorderLayer = new LineLayer(sourceLayerId + "_border", sourceLayerId)
          .withProperties(
              PropertyFactory.lineColor(Color.BLACK),
              PropertyFactory.lineWidth(Expression.interpolate(Expression.linear(), Expression.zoom(),
                  stop(3f, 1.4f + (zoomMultiplier*0.3f)),
                  stop(22f, 2f + (zoomMultiplier*2f))
              )),
              PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
              PropertyFactory.lineCap(Property.LINE_CAP_ROUND)
          );

      // The border is 1.4 wider than the stroke at zoom 3 and 2 wider at zoom 22, leaving a dark
      // rim. With zoomMultiplier 1 the stroke grows linearly from 0.3 to 2 and the border from 1.7
      // to 4, e.g. 1.15 and 2.85 at zoom 12.5.
      final LineLayer polygonStrokeLayer = new LineLayer(sourceLayerId, sourceLayerId)
          .withProperties(
              PropertyFactory.lineColor(polygon.strokeColor),
              PropertyFactory.lineWidth(Expression.interpolate(Expression.linear(), Expression.zoom(),
                  stop(3f, zoomMultiplier*0.3f),
                  stop(22f, zoomMultiplier*2f)
              )),
              PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
              PropertyFactory.lineCap(Property.LINE_CAP_ROUND)
          );


          // The source must be in the style before the layers that read it are added. The stroke
          // sits 0.1 above the border in zOrder so it paints over it.
          style.addSource(alertPolygonsSource);
          weatherMap.addLayer(polygonBorderLayer, polygonLayerType, zOrder);
          weatherMap.addLayer(polygonStrokeLayer, polygonLayerType, zOrder + 0.1f);

  } else {
    Log.e("", "AlertPolygon layer with id " + sourceLayerId + " is already exists");
  }
}

  @Override
  public String getLayerId() {
    return "alerts_polygon";
  }

  /**
   * Removal runs through getStyle, so it applies once the style is available.
   */
  private void clearAlertLayers() {
      getMapboxMap().getStyle(this::removeAlertLayers);
    }

    @Override
  public void onAlertPolygonsLoaded(@NonNull final AlertPolygonArray alertPolygonArray) {

    // The new set replaces the old one; the old polygons' layers are swept next rather than
    // matched against the new ones.
    this.alertPolygons = alertPolygonArray;

    clearAlertLayers();

    for (final AlertPolygon polygon : alertPolygons) {
      // Read per polygon and captured as a local, so the style callback uses the scale from load
      // time.
      final float zoomMultiplier = getScale();
      if (getMapboxMap() == null) {
        continue;
      }

      // A fresh UUID per polygon and per delivery keeps each source id distinct, while the shared
      // prefix lets removeAlertLayers find them all.
      final String updatedId = UUID.randomUUID().toString();
      final String alertPolygonSourceId = String.format("%s_%s", "alerts_polygon", updatedId);
      // After the loop this holds the last polygon's id.
      layerIdBase = String.format("%s_%s", "alerts_polygon", updatedId);
      getMapboxMap().getStyle(style -> addPolygonLayers(polygon, alertPolygonSourceId, zoomMultiplier, style));
    }
  }

  /**
   * Nothing is drawn or cleared when the loader has no data, so polygons from an earlier delivery
   * stay on the map.
   */
  @Override
  public void onDataNotAvailable() {
  }

  @Override
  protected void onCreate(MapboxLayerOptions layerOptions) {

    final AlertPolygonsLayerOptions alertPolygonsLayerOptions =
        Preconditions.checkInstanceOf(layerOptions, AlertPolygonsLayerOptions.class);

    zOrder = alertPolygonsLayerOptions.getZIndex();
    polygonLayerType = alertPolygonsLayerOptions.getLayerType();
    layerIdBase = "alerts_polygon";

    loader = new AlertPolygonsLoader();
    // The fields above are set first because the callback reads zOrder and polygonLayerType when
    // it adds layers.
    loader.getAlertPolygons(this);

  }

  @Override
  protected void onDestroy() {
    loader.cancel();
    loader = null;
    // Same substring sweep as a reload, so every polygon source and both layers of each polygon
    // go.
    getMapboxMap().getStyle(this::removeAlertLayers);
  }

  /**
   * Layers are removed before sources, since Mapbox will not remove a source that a layer still
   * uses.
   */
  private void removeAlertLayers(@NonNull Style style) {
    if (getMapboxMap() == null) {
      return; // unloaded before the style loaded: the new style has none of them
    }
    for (Layer mapLayer : style.getLayers()) {
      // Substring match, so both the id and id_border layers are caught, as is any other layer
      // whose id contains the prefix.
      if (mapLayer.getId().contains("alerts_polygon")) {
        weatherMap.removeLayerWithId(mapLayer.getId());
      }
    }

    for (Source mapSource : style.getSources()) {
      if (mapSource.getId().contains("alerts_polygon")) {
        weatherMap.removeSourceWithId(mapSource.getId());
      }
    }
  }
}
