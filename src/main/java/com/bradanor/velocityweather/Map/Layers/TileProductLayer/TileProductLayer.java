/*
 * Shows a tile product on the map and switches to a ground overlay while it animates. onCreate
 * builds the loaders from TileProductLayerOptions and requests the newest instance, and
 * InstanceLoadedListener then sets the timestamp and draws the tiles. Camera changes redraw tiles
 * only once that timestamp exists. For animation, prepareAnimation adds a hidden overlay,
 * startAnimation swaps tiles for it, updateFrame replaces its image, and stopAnimation removes it.
 * Point queries go to NWS alerts for alert product codes and to a tile query at the shown
 * timestamp otherwise.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.PointQuery.NWSAlertsPointQuery;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Handles the tile based layers.
 * Animation is shown in a ground overlay while the tiles are hidden.
 */
public class TileProductLayer extends AnimationLayer implements WMSAnimationDelegate {

	/**
	 * Package-private so that InstanceLoadedListener in the same package can redraw tiles.
	 */
	TileManager tileManager;

	/**
	 * The overlay exists only from prepareAnimation until stopAnimation and is null at other
	 * times, which is why each animation method checks it.
	 */
	@Nullable
	private GroundOverlay groundOverlay;
	private TileProductInstancesLoader instancesLoader;
	/**
	 * Holds the timestamp and issued time currently shown; InstanceLoadedListener writes them and
	 * point queries read them.
	 */
	TileProductLoader productLoader;
	private TileProductWMSLoader wmsLoader;
	protected String productCode;
	protected String productConfig;
	protected String productName;

	@Override
	protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
		super.onCameraChange(cameraPosition, projection);
		Log.v("position " + cameraPosition.toString());
		// Before the first instance arrives there is no timestamp, so no tiles are requested.
		if (productLoader.getTimestamp() == null) {
			return;
		}
		tileManager.updateTiles(getCameraPosition(), getProjection());
	}

	@Override
	protected void onCreate(LayerOptions options) {
		TileProductLayerOptions layerOptions = Preconditions.checkInstanceOf(options, TileProductLayerOptions.class);
		Log.v(String.format("%s, %s, timestep - %f, limit - %d, maxAge - %d",
				layerOptions.productCode,
				layerOptions.productConfig,
				layerOptions.productTimestep,
				layerOptions.instancesLimit,
				layerOptions.getMaxAge()));
		animated = layerOptions.animated;
		productName = layerOptions.productName;
		productCode = layerOptions.productCode;
		productConfig = layerOptions.productConfig;
		timestep = layerOptions.productTimestep;
		int maxAge = layerOptions.getMaxAge();
		int instancesLimit = layerOptions.instancesLimit;
		instancesLoader = new TileProductInstancesLoader(productCode, productConfig, instancesLimit, maxAge);
		productLoader = new TileProductLoader(productCode, productConfig);
		wmsLoader = new TileProductWMSLoader(productCode, productConfig);
		tileManager = new TileManager(getContext(), this, productLoader);
		// The effective opacity is the product of the map-wide and layer values, for example 0.8 ×
		// 0.5 = 0.4.
		tileManager.setProduct(productCode, getMapLayersOpacity() * getOpacity(), getZIndex());
		// Tiles appear only after the asynchronous newest-instance callback sets a timestamp.
		updateProductInstances(instancesLoader);
	}

	@Override
	protected void onDestroy() {
		Log.v("onDestroy");
		// Pending requests are cancelled before the loader is dropped; the setters below then
		// return early because the loader is null.
		instancesLoader.cancel();
		instancesLoader = null;
		productLoader = null;
		tileManager.close();
		tileManager = null;
	}

	@Override
	protected void onRefresh() {
		// Refresh fetches the newest instance again, and the listener redraws tiles if its time
		// changed.
		updateProductInstances(instancesLoader);
	}

	private void updateProductInstances(TileProductInstancesLoader instancesLoader) {
		Log.v("updateProductInstances");
		instancesLoader.requestNewestProductInstance(new InstanceLoadedListener(this));
	}

	@Override
	protected void onUpdateOpacity() {
		Log.v("opacity - "+ getOpacity() + "mapOpacity - " + getMapLayersOpacity());
		tileManager.setOpacity(getMapLayersOpacity() * getOpacity());
		if (groundOverlay == null) {
			return;
		}
		// GroundOverlay transparency is the inverse of opacity, so an opacity of 0.4 gives a
		// transparency of 0.6.
		groundOverlay.setTransparency(1 - getMapLayersOpacity() * getOpacity());
	}

	@Override
	public void prepareAnimation(MapHelper.WMSMapRect wmsMapRect) {
		Log.v("wmsMapRect " + wmsMapRect.frame.toString());
		LatLngBounds alignedVisibleRegion = getAlignedVisibleRegion();
		// A transparent placeholder sized to the WMS image; real frames arrive through
		// updateFrame, and the overlay stays hidden until startAnimation.
		Bitmap bitmap = BitmapHelper.createBitmap(wmsMapRect.imageWidth, wmsMapRect.imageHeight, Color.TRANSPARENT);
		groundOverlay = addGroundOverlay(new GroundOverlayOptions()
				.positionFromBounds(alignedVisibleRegion)
				.image(BitmapDescriptorFactory.fromBitmap(bitmap))
				.zIndex(getZIndex())
				.visible(false)
				.transparency(1 - getMapLayersOpacity() * getOpacity()));
	}


	public void setInstancesLimit(int limit) {
		// The loader is null after onDestroy, so late calls are ignored.
		if (instancesLoader == null) {
			return;
		}
		instancesLoader.setInstancesLimit(limit);
	}


	public void setMaxAge(int maxAge) {
		if (instancesLoader == null) {
			return;
		}
		instancesLoader.setMaxAge(maxAge);
	}

	@Override
	public Animation getAnimation() {
		// Non-animated layers offer no animation.
		if (!animated) {
			return null;
		}
		// The animation fetches frames through wmsLoader for the instances listed by
		// instancesLoader and reports back to this layer as its delegate.
		return new WMSAnimation(timestep, getAlignedWMSMapRect(), this, wmsLoader, instancesLoader);
	}

	@Override
	public void startAnimation() {
		// Tiles are hidden even when no overlay was prepared.
		tileManager.setVisible(false);
		if (groundOverlay == null) {
			return;
		}
		groundOverlay.setVisible(true);
	}

	@Override
	public void stopAnimation() {
		tileManager.setVisible(true);
		if (groundOverlay == null) {
			return;
		}
		groundOverlay.setVisible(false);
		// The overlay is removed and cleared so that the next prepareAnimation creates a fresh one
		// and later updateFrame calls are ignored.
		groundOverlay.remove();
		groundOverlay = null;
	}

	@Override
	public void updateFrame(Animation animation, Bitmap bitmap) {
		if (groundOverlay == null) {
			return;
		}

		// A null bitmap hides the overlay rather than leaving the previous frame on screen.
		if (bitmap != null) {
			groundOverlay.setVisible(true);
			groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
		} else {
			groundOverlay.setVisible(false);
		}
	}

	@Override
	public void getPointQuery(@NonNull LatLng pointOfInterest, @NonNull PointQueryContract.Callback callback) {
		Preconditions.checkNotNull(pointOfInterest, "coordiante cannot be null");
		Preconditions.checkNotNull(callback, "callback cannot be null");
		PointQueryContract.Loader loader;
		// Alert product codes map to NWS alert queries, for example "alert-marine" becomes
		// "marine"; every other code queries the tile product.
		switch (productCode) {
			case "alert-all":
			case "alert-all-poly":
			case "alert-poly":
			case "alert-marine":

				String alertCode;

				switch (productCode) {
					case "alert-all":
						alertCode = "all";
						break;
					case "alert-all-poly":
						alertCode = "all-poly";
						break;
					case "alert-poly":
						alertCode = "poly";
						break;
					case "alert-marine":
						alertCode = "marine";
						break;
					default:
						alertCode = "all";
						break;
				}
				loader = new NWSAlertsPointQuery(alertCode);
				break;
			default:
				TileProductPointQuery pointQuery = new TileProductPointQuery(productCode, productConfig);
				// The query uses the same issued time and timestamp as the tiles on screen.
				pointQuery.forecastIssuedTime = productLoader.getForecastIssuedTime();
				pointQuery.timestamp = productLoader.getTimestamp();
				loader = pointQuery;
				break;
		}
		loader.getPointQuery(pointOfInterest, callback);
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
}
