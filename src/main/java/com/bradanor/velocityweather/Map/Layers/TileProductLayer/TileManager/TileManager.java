/*
 * Draws the still tiles of a tile product for the current view: one ground overlay per 256 px
 * tile of the camera's zoom, added through the owner layer. Tiles are fetched by the
 * TileProductLoader for its current instance on a small worker pool and added on the main thread;
 * tiles that left the view, and all tiles when the instance changes, are removed. Called on the
 * main thread.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLoader;
import com.bradanor.velocityweather.Utilities.TMS.TileInfo;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TileManager {
	private static final int MAX_ZOOM = 18;
	/** The most tiles drawn at once; a view that needs more is drawn at a lower zoom. */
	private static final int MAX_TILES = 48;

	private final Layer layer;
	private final TileProductLoader loader;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	/** Drawn tiles by "z/x/y". */
	private final Map<String, GroundOverlay> overlays = new HashMap<>();
	private final Set<String> wanted = new HashSet<>();
	private final Set<String> loading = new HashSet<>();
	/** The product and instance the drawn tiles show. */
	private String shownInstance;
	private String productCode;
	private float opacity = 1;
	private float zIndex;
	private boolean visible = true;
	private boolean closed;

	public TileManager(@NonNull Context context, @NonNull Layer layer, @NonNull TileProductLoader loader) {
		this.layer = layer;
		this.loader = loader;
	}

	public void setProduct(String productCode, float opacity, float zIndex) {
		this.productCode = productCode;
		this.zIndex = zIndex;
		setOpacity(opacity);
	}

	/**
	 * Draws the tiles of the loader's instance that cover the visible region; nothing before the
	 * loader has an instance.
	 */
	public void updateTiles(CameraPosition camera, Projection projection) {
		final String timestamp = loader.getTimestamp();
		if (closed || timestamp == null || camera == null || projection == null) return;
		final String issued = loader.getForecastIssuedTime();
		final String instance = productCode + "|" + timestamp + "|" + issued;
		if (!instance.equals(shownInstance)) {
			removeTiles();
			shownInstance = instance;
		}

		LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
		LatLng northWest = new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
		LatLng southEast = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
		int zoom = Math.max(0, Math.min(MAX_ZOOM, Math.round(camera.zoom)));
		int x0, x1, y0, y1;
		while (true) {
			int n = 1 << zoom;
			TileInfo first = new TileInfo(projection, northWest, zoom);
			TileInfo last = new TileInfo(projection, southEast, zoom);
			x0 = Math.floorMod(first.x, n);
			x1 = Math.floorMod(Math.min(last.x, n - 1), n);
			if (x1 < x0) x1 += n; // the view crosses the 180th meridian
			y0 = Math.max(0, Math.min(n - 1, first.y));
			y1 = Math.max(0, Math.min(n - 1, last.y));
			if (zoom == 0 || (x1 - x0 + 1) * (y1 - y0 + 1) <= MAX_TILES) break;
			zoom--;
		}

		wanted.clear();
		for (int xi = x0; xi <= x1; xi++) {
			for (int yi = y0; yi <= y1; yi++) {
				final int x = xi % (1 << zoom), y = yi, z = zoom;
				final String key = z + "/" + x + "/" + y;
				wanted.add(key);
				if (!overlays.containsKey(key) && loading.add(key)) {
					final TileInfo tile = new TileInfo(projection, x, y, z);
					executor.execute(() -> {
						byte[] png = loader.requestTile(x, y, z, timestamp, issued);
						Bitmap bitmap = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
						mainHandler.post(() -> addTile(key, tile, bitmap, instance));
					});
				}
			}
		}
		for (Iterator<Map.Entry<String, GroundOverlay>> it = overlays.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, GroundOverlay> entry = it.next();
			if (!wanted.contains(entry.getKey())) {
				entry.getValue().remove();
				it.remove();
			}
		}
	}

	private void addTile(String key, TileInfo tile, Bitmap bitmap, String instance) {
		loading.remove(key);
		if (closed || bitmap == null || !instance.equals(shownInstance) || !wanted.contains(key) || overlays.containsKey(key)) return;
		// TileInfo's nw/se are the tile's north-west and south-east corners
		LatLngBounds bounds = new LatLngBounds(new LatLng(tile.se.latitude, tile.nw.longitude), new LatLng(tile.nw.latitude, tile.se.longitude));
		GroundOverlay overlay = layer.addGroundOverlay(new GroundOverlayOptions()
				.positionFromBounds(bounds)
				.image(BitmapDescriptorFactory.fromBitmap(bitmap))
				.zIndex(zIndex)
				.transparency(1 - opacity)
				.visible(visible));
		if (overlay != null) overlays.put(key, overlay);
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
		for (GroundOverlay overlay : overlays.values()) {
			overlay.setTransparency(1 - opacity);
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		for (GroundOverlay overlay : overlays.values()) {
			overlay.setVisible(visible);
		}
	}

	/** Removes the tiles and stops loading; the manager draws nothing afterwards. */
	public void close() {
		closed = true;
		executor.shutdownNow();
		removeTiles();
	}

	private void removeTiles() {
		for (GroundOverlay overlay : overlays.values()) {
			overlay.remove();
		}
		overlays.clear();
		loading.clear();
	}
}
