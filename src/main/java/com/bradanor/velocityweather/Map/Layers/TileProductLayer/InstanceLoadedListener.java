/*
 * Applies a newest-instance result to a tile layer: it stores the instance time and the issued
 * time in the layer's product loader, then has the tile manager redraw for the current camera. A
 * data-unavailable call changes nothing, so the layer keeps its previous timestamp.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

class InstanceLoadedListener implements TileProductInstancesLoader.ProductInstanceCallback {

	final TileProductLayer layer;

	InstanceLoadedListener(TileProductLayer layer) {this.layer = layer;}

	@Override
	public void onInstanceLoaded(ProductInstance productInstance, String issuedtime) {
		layer.productLoader.setTimestamp(productInstance.time);
		layer.productLoader.setForecastIssuedTime(issuedtime);
		layer.tileManager.updateTiles(layer.getCameraPosition(), layer.getProjection());
	}

	@Override
	public void onDataNotAvailable() {
	}
}
