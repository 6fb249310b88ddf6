/*
 * Shows the national current/future weather product as map tiles and, when animated, as frames on
 * one ground overlay. onCreate wires two instance loaders, for the current and future product
 * codes, into NationalFutureProductInstancesLoader. It also builds a TileProductLoader and a
 * TileManager for still tiles, then asks for the newest current instance. NewestInstanceCallback
 * applies that instance to tileProductLoader and redraws the tiles. getAnimation builds a
 * WMSAnimation from the same instances loader and a NationalFutureProductWMSLoader, with this
 * layer as its delegate, whose callbacks switch between the tiles and the overlay.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLoader;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class NationalFutureProductLayer extends AnimationLayer implements WMSAnimationDelegate {

    private NationalFutureProductInstancesLoader instancesLoader;
    /**
     * Package-visible so NewestInstanceCallback can set its timestamp and forecast issued time;
     * getPointQuery reads them back.
     */
    TileProductLoader tileProductLoader;
    /**
     * Package-visible so NewestInstanceCallback can ask it to update tiles after a new instance
     * arrives.
     */
    TileManager tileManager;
    /**
     * Created in prepareAnimation and removed in stopAnimation; startAnimation and updateFrame
     * expect prepareAnimation to have run first.
     */
    private GroundOverlay groundOverlay;
    private NationalFutureProductWMSLoader wmsLoader;

    protected String productName;
    protected String productCode;
    protected String productConfig;
    public int maxAge;
    public int instancesLimit;

    @Override
    public Animation getAnimation() {
        // A non-animated layer returns null and shows only still tiles.
        if (animated) {
            // getAlignedWMSMapRect supplies the frame rectangle that the animation hands to the
            // WMS loader with each instance.
            MapHelper.WMSMapRect mapRect = getAlignedWMSMapRect();
            return new WMSAnimation(timestep, mapRect, this, wmsLoader, instancesLoader);
        }
        return null;
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        TileProductPointQuery query = new TileProductPointQuery(productCode, productConfig);
        // Querying with the loader's current timestamp and forecast issued time ties the answer to
        // the instance shown as still tiles.
        query.forecastIssuedTime = tileProductLoader.getForecastIssuedTime();
        query.timestamp = tileProductLoader.getTimestamp();
        query.getPointQuery(coordinate, callback);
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

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        super.onCameraChange(cameraPosition, projection);

        // Every camera move asks tileManager for the tiles of the new view.
        tileManager.updateTiles(getCameraPosition(), getProjection());
    }

    @Override
    protected void onCreate(LayerOptions layerOptions) {
        NationalFutureProductLayerOptions options = Preconditions.checkInstanceOf(layerOptions, NationalFutureProductLayerOptions.class);

        animated = options.animated;
        productName = options.productName;
        // Still tiles always use the current product; the future product reaches the screen only
        // through animation frames.
        productCode = CurrentWeatherProductCode;
        productConfig = ProductConfigMercatorMask;
        timestep = options.productTimestep;
        maxAge = options.getMaxAge();
        instancesLimit = options.instancesLimit;

        TileProductInstancesLoader currentProductLoader = new TileProductInstancesLoader(CurrentWeatherProductCode,
                ProductConfigMercatorMask, instancesLimit, maxAge);
        TileProductInstancesLoader futureProductLoader = new TileProductInstancesLoader(FutureWeatherProductCode,
                ProductConfigMercatorMask, instancesLimit, maxAge);
        instancesLoader = new NationalFutureProductInstancesLoader(currentProductLoader, futureProductLoader);

        tileProductLoader = new TileProductLoader(CurrentWeatherProductCode, ProductConfigMercatorMask);
        wmsLoader = new NationalFutureProductWMSLoader(CurrentWeatherProductCode, FutureWeatherProductCode, ProductConfigMercatorMask);
        tileManager = new TileManager(getContext(), this, tileProductLoader);
        // Tile opacity is the layer's own opacity times the map-wide layer opacity, so 0.5 and 0.8
        // give 0.4.
        tileManager.setProduct(productCode, getOpacity() * getMapLayersOpacity(), getZIndex());

        //Requests newest instance of the current product at the beginning
        instancesLoader.requestNewestProductInstance(new NewestInstanceCallback(this));
    }

    @Override
    protected void onDestroy() {
        tileManager.close();
    }

    @Override
    public void onRefresh() {
        //Requests newest instance of product on every refresh
        instancesLoader.requestNewestProductInstance(new NewestInstanceCallback(this));
    }

    @Override
    protected void onUpdateOpacity() {
        // Same product of the two opacities as in onCreate, applied again whenever either one
        // changes.
        tileManager.setOpacity(getOpacity() * getMapLayersOpacity());
    }

    @Override
    public void prepareAnimation(MapHelper.WMSMapRect mapRect) {
        LatLngBounds bounds = getAlignedVisibleRegion();
        // A placeholder bitmap at the frame's pixel size, so the overlay exists before the first
        // frame arrives.
        Bitmap groundOverlayBitmap = BitmapHelper.createBitmap(mapRect.imageWidth, mapRect.imageHeight, Color.TRANSPARENT);

        groundOverlay = addGroundOverlay(new GroundOverlayOptions()
                .positionFromBounds(bounds)
                .image(BitmapDescriptorFactory.fromBitmap(groundOverlayBitmap))
                .zIndex(getZIndex())
                .visible(false)
                .transparency(1 - getOpacity() * getMapLayersOpacity()));
    }

    @Override
    public void startAnimation() {
        // Tiles are hidden while frames play so the tiles and the overlay never show at once.
        tileManager.setVisible(false);
        groundOverlay.setVisible(true);
    }

    @Override
    public void stopAnimation() {
        tileManager.setVisible(true);
        groundOverlay.setVisible(false);
        // The overlay is removed after it is hidden, so the next animation needs prepareAnimation
        // to create a new one.
        groundOverlay.remove();
    }

    @Override
    public void updateFrame(Animation animation, Bitmap bitmap) {
        // A null frame hides the overlay instead of leaving the previous image on screen.
        if (bitmap != null) {
            groundOverlay.setVisible(true);
            groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            groundOverlay.setVisible(false);
        }
    }

    //region Constants
    private static final String CurrentWeatherProductCode = "C39-0x0302-0";
    private static final String FutureWeatherProductCode = "C39-0x0309-0";
    private static final String ProductConfigMercatorMask = "Mask1-Mercator";
    //endregion
}
