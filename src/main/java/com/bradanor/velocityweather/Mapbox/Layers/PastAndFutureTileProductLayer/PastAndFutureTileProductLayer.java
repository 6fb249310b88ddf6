/*
 * Shows a raster product as a tiled layer and, when animated, shows frame bitmaps over it through
 * an image layer. onCreate builds past and future instance loaders with 2-hour windows, a combined
 * instances loader, a tile loader and a WMS frame loader, then asks for the newest instance
 * through PastAndFutureInstanceCallback. reloadTileLayer swaps the tile source and layer for a
 * given time. prepareAnimation adds a hidden image layer sized to the frame rect, updateFrame
 * shows each bitmap and hides the tiles, and stopAnimation shows the tiles again and removes the
 * image layer.
 */
package com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.CustomTileProductInstancesLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLoader;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Mapbox.MapboxAnimationLayer;
import com.bradanor.velocityweather.Mapbox.MapboxHelper;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Mapbox.MbUtil;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.TileSet;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotNull;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.rasterOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

public class PastAndFutureTileProductLayer extends MapboxAnimationLayer
    implements WMSAnimationDelegate {

  /**
   * Both windows are 7200 seconds; the negative one goes to the past loader and the positive one
   * to the future loader.
   */
  private final long futureWindowSeconds = TimeUnit.HOURS.toSeconds(2);
  private final long pastWindowSeconds = -TimeUnit.HOURS.toSeconds(2);
  private PastAndFutureProductInstancesLoader productInstancesLoader;
  /**
   * Read by getPointQuery for the current issued time and timestamp; nulled in onDestroy.
   */
  TileProductLoader tileLoader;
  private PastAndFutureProductWMSLoader wmsProductLoader;

  private LatLngQuad animationQuad;
  private Bitmap animationBitmap;
  protected String productCode;
  protected String productConfig;
  protected String productName;
  private String tileLayerId;
  private String tileSourceId;
  private int maxAge;
  private int instancesLimit;

  /**
   * Rebuilds the animation image source and layer under fixed ids. Any previous layer is removed
   * before its source, then the new source wraps animationBitmap at animationQuad, so
   * prepareAnimation must set both first. The layer starts hidden and sits 0.1 above the tile
   * layer's zIndex, so frames cover the tiles.
   */
  private void addAnimationLayer(final Style style) {

    ImageSource imgSource = (ImageSource) style.getSource("ID_ANIMATION_IMAGE_SRC");
    RasterLayer imgLayer = (RasterLayer) style.getLayer("ID_ANIMATION_LAYER_ID");

    if (imgLayer != null) {
      weatherMap.removeLayer(imgLayer, MapboxLayerType.FilledData);
    }

    if (imgSource != null) {
      style.removeSource(imgSource);
    }

    style.addSource(new ImageSource("ID_ANIMATION_IMAGE_SRC", animationQuad, animationBitmap));

    imgLayer = new RasterLayer("ID_ANIMATION_LAYER_ID", "ID_ANIMATION_IMAGE_SRC");
    imgLayer.setProperties(visibility(Property.NONE), rasterOpacity(getOpacity() * getMapLayersOpacity()));

    weatherMap.addLayer(imgLayer, MapboxLayerType.FilledData, zIndex + 0.1f);
  }

  @Override
  public Animation getAnimation() {
    // Returns null when the product is not animated; otherwise the WMSAnimation gets this layer as
    // its delegate plus the WMS and instances loaders.
    return !animated
        ? null
        : new WMSAnimation(
        timestep,
        getAlignedWMSMapRect(),
        this,
        wmsProductLoader,
        productInstancesLoader);
  }

  @Override
  public void startAnimation() {

  }

  @Override
  public void stopAnimation() {
    // The tile layer is made visible again and the image layer removed; its source stays until the
    // next addAnimationLayer replaces it.
    final String layerId = tileLayerId;
    getMapboxMap().getStyle(style -> setLayerVisibility(layerId, Property.VISIBLE, style));
    weatherMap.removeLayerWithId("ID_ANIMATION_LAYER_ID");
  }

  @Override
  public void updateFrame(Animation animation, final Bitmap bitmap) {
    // The bitmap is applied once the style is available; showAnimationFrame skips null cases.
    getMapboxMap().getStyle(style -> showAnimationFrame(bitmap, style));
  }

  @Override
  public String getLayerId() {
    return tileLayerId;
  }

  /**
   * Queries the Past product at the given coordinate.
   *
   * @param coord A {@link LatLng} coordinate
   */
  @Override
  public void getPointQuery(
      @NonNull LatLng coord, @NonNull PointQueryContract.Callback callback) {
    checkNotNull(coord, "coordiante cannot be null");
    checkNotNull(callback, "callback cannot be null");

    // Queries the past product code, pinned to whatever issued time and timestamp the tile loader
    // holds at this moment.
    final TileProductPointQuery tileProductPointQuery = new TileProductPointQuery(productCode, productConfig);
    tileProductPointQuery.forecastIssuedTime = tileLoader.getForecastIssuedTime();
    tileProductPointQuery.timestamp = tileLoader.getTimestamp();
    tileProductPointQuery.getPointQuery(MbUtil.toGm(coord), callback);
  }

  public String getProductCode() {
    return productCode;
  }

  public String getProductConfig() {
    return productConfig;
  }

  public String getProductName() {
    return productName;
  }

  /**
   * Performs initial setup and requests the newest product instance.
   */
  @Override
  protected void onCreate(MapboxLayerOptions layerOptions) {
    PastAndFutureTileProductLayerOptions options =
        Preconditions.checkInstanceOf(layerOptions, PastAndFutureTileProductLayerOptions.class);

    // Product settings all come from pastOptions; futureOptions supplies only the future product
    // code.
    animated = options.pastOptions.animated;
    productName = options.pastOptions.productName;
    productCode = options.pastOptions.productCode;
    productConfig = options.pastOptions.productConfig;
    timestep = options.pastOptions.productTimestep;

    maxAge = options.getMaxAge();
    instancesLimit = options.pastOptions.instancesLimit;

    // Ids derive from the product code, e.g. code "abc" gives "tile_layer_abc" and
    // "tile_source_abc".
    tileLayerId = String.format("%s_%s", "tile_layer", productCode);
    tileSourceId = String.format("%s_%s", "tile_source", productCode);

    final CustomTileProductInstancesLoader pastInstanceLoader =
        new CustomTileProductInstancesLoader(
            productCode,
            productConfig,
            instancesLimit,
            maxAge,
            pastWindowSeconds);
    final CustomTileProductInstancesLoader futureInstanceLoader =
        new CustomTileProductInstancesLoader(
            options.futureOptions.productCode,
            productConfig,
            instancesLimit,
            maxAge,
            futureWindowSeconds);

    // Must exist before updateProductInstances below, which calls into it.
    productInstancesLoader =
        new PastAndFutureProductInstancesLoader(pastInstanceLoader, futureInstanceLoader);
    tileLoader = new TileProductLoader(productCode, productConfig);
    wmsProductLoader = new PastAndFutureProductWMSLoader(productCode, options.futureOptions.productCode, productConfig);
    updateProductInstances();
  }

  @Override
  protected void onDestroy() {
    Log.v("onDestroy");

    // Cancelled before being nulled so pending loads stop; the tile layer and source are then
    // removed by their ids.
    productInstancesLoader.cancel();
    productInstancesLoader = null;

    tileLoader = null;

    weatherMap.removeLayerWithId(tileLayerId);
    weatherMap.removeSourceWithId(tileSourceId);
  }

  @Override
  protected void onRefresh() {
    updateProductInstances();
  }

  @Override
  protected void onUpdateOpacity() {
    Log.v("opacity - " + getOpacity() + "mapOpacity - " + getMapLayersOpacity());
    getMapboxMap().getStyle(this::updateLayerOpacity);
  }

  @Override
  public void prepareAnimation(final MapHelper.WMSMapRect wmsMapRect) {
    Log.v("wmsMapRect " + wmsMapRect.frame.toString());
    // The transparent bitmap, sized to the rect's pixels, is a placeholder until the first frame
    // replaces it.
    animationQuad = MapboxHelper.getQuad(wmsMapRect);
    animationBitmap = BitmapHelper.createBitmap(wmsMapRect.imageWidth, wmsMapRect.imageHeight, Color.TRANSPARENT);

    getMapboxMap().getStyle(this::addAnimationLayer);
  }

  /**
   * Requests the newest product instance from the Past loader.
   */
  private void updateProductInstances() {
    Log.v("updateProductInstances");
    // Each call makes a new callback bound to this layer; onRefresh repeats the same request.
    productInstancesLoader.requestNewestProductInstance(new PastAndFutureInstanceCallback(this));
  }

  /**
   * These fields reach the instance loaders only in onCreate, so a later change does not alter
   * loaders already built.
   */
  public void setInstancesLimit(int instancesLimit) {
    this.instancesLimit = instancesLimit;
  }

  public void setMaxAge(int maxAge) {
    this.maxAge = maxAge;
  }

  /**
   * Reload the tile sub-layer for the given valid time and forecast issued time.
   * @param validTime
   * @param forecastIssuedTime
   */
  void reloadTileLayer(String validTime, String forecastIssuedTime) {

    String tileUrl = SDKConfiguration.getAPIClient().signURL(SDKConfiguration.getAPIHostController().get(),
         String.format(Locale.US, "tms/1.0.0/%s+%s+%s/{z}/{x}/{y}.png",productCode, productConfig, forecastIssuedTime != null ? forecastIssuedTime : validTime),
            forecastIssuedTime != null && !forecastIssuedTime.isEmpty() ? new APIParameters("valid_time", validTime) : new APIParameters()
    );
    final TileSet tileSet = new TileSet("tileset", tileUrl);
    // TMS numbers tile rows from the south, the reverse of the default XYZ scheme.
    tileSet.setScheme("tms");

    // The ids are reused on each reload, so the old layer and source go first, layer before
    // source.
    weatherMap.removeLayerWithId(tileLayerId);
    weatherMap.removeSourceWithId(tileSourceId);

    getMapboxMap().getStyle(style -> addRasterLayer(tileSet, style));
  }

  private void addRasterLayer(TileSet tileSet, @NonNull Style style) {
    if (getMapboxMap() == null) {
      return; // unloaded before the style loaded
    }
    // Tiles are requested as 256-pixel squares.
    RasterSource rasterSource = new RasterSource(tileSourceId, tileSet, 256);
    style.addSource(rasterSource);
    Layer tileLayer = new RasterLayer(tileLayerId, tileSourceId);
    // Opacity is the layer's opacity times the map-wide opacity, e.g. 0.8 × 0.5 gives 0.4;
    // updateLayerOpacity recomputes it the same way.
    tileLayer.setProperties(rasterOpacity(getOpacity() * getMapLayersOpacity()));
    weatherMap.addLayer(
        tileLayer,
        MapboxLayerType.FilledData,
        zIndex);

  }

  /**
   * Applies the combined opacity to both the animation layer and the tile layer, skipping either
   * one that is not in the style.
   */
  private void updateLayerOpacity(Style style) {
    RasterLayer rasterLayer = style.getLayerAs("ID_ANIMATION_LAYER_ID");
    if (rasterLayer != null) {
      rasterLayer.setProperties(rasterOpacity(getOpacity() * getMapLayersOpacity()));
    }

    rasterLayer = style.getLayerAs(tileLayerId);
    if (rasterLayer != null) {
      rasterLayer.setProperties(rasterOpacity(getOpacity() * getMapLayersOpacity()));
    }
  }

  private static void setLayerVisibility(String layerId, String propertyValue, Style style) {
    Layer layer = style.getLayer(layerId);
    if (layer != null) {
      layer.setProperties(visibility(propertyValue));
    }
  }

  private void showAnimationFrame(final Bitmap bitmap, @NonNull Style style) {
    Layer imgLayer = style.getLayer("ID_ANIMATION_LAYER_ID");
    // No image layer means prepareAnimation has not run or stopAnimation removed it; a null bitmap
    // leaves the current frame.
    if (imgLayer == null || bitmap == null) {
      return;
    }
    ImageSource imgSource = (ImageSource) style.getSource("ID_ANIMATION_IMAGE_SRC");
    imgSource.setImage(bitmap);
    imgLayer.setProperties(visibility(Property.VISIBLE));

    // Hiding the tiles while a frame shows keeps the two rasters from stacking; stopAnimation
    // makes them visible again.
    Layer tileLayer = style.getLayer(tileLayerId);
    if (tileLayer != null) {
      tileLayer.setProperties(visibility(Property.NONE));
    }
  }
}
