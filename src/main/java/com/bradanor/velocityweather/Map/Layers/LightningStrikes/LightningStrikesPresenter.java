/*
 * Draws lightning strikes as small markers through the layer: each presentation replaces the
 * strikes drawn before, so the live strikes of a camera change and the strikes of an animation
 * frame never pile up.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class LightningStrikesPresenter implements LightningStrikesContract.Presenter {
	/**
	 * The key into the shared MediaManager cache, so the icon is built once and reused by every
	 * presenter that finds it there.
	 */
	private static final String ICON_KEY = "LightningStrike";

	private final Context context;
	private final Layer layer;
	private final float zIndex;
	/**
	 * Only markers the layer returned are kept. removeLightningStrikes removes exactly these.
	 */
	private final List<Marker> markers = new ArrayList<>();

	public LightningStrikesPresenter(Context context, Layer layer, float zIndex) {
		this.context = context;
		this.layer = layer;
		this.zIndex = zIndex;
	}

	@Override
	public void presentLightningStrikes(List<LightningStrike> lightningStrikes) {
		// Each call replaces the strikes drawn before, so the frames of an animation don't pile
		// up.
		removeLightningStrikes();
		// The descriptor is fetched once per presentation and shared by every strike marker.
		BitmapDescriptor icon = icon();
		for (LightningStrike strike : lightningStrikes) {
			Marker marker = layer.addMarker(new MarkerOptions()
					.position(strike.coordinate)
					.anchor(0.5f, 0.5f)
					.icon(icon)
					.zIndex(zIndex));
			if (marker != null) markers.add(marker);
		}
	}

	@Override
	public void removeLightningStrikes() {
		for (Marker marker : markers) {
			layer.removeMarker(marker);
		}
		markers.clear();
	}

	@Override
	public void afterCancelAnimation() {
		// Cancelling an animation just clears its frame's strikes, the same as a full removal.
		removeLightningStrikes();
	}

	/** A yellow cross of 12 dp with a dark outline, made once and kept in MediaManager. */
	private BitmapDescriptor icon() {
		// On a cache hit the icon keeps the size it was given at the density in effect when it was
		// first built.
		BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(ICON_KEY);
		if (descriptor != null) return descriptor;
		float density = context.getResources().getDisplayMetrics().density;
		// Density 2 gives 24 px. Each arm runs from size/6 to 5/6, here 4 to 20 px. The dark
		// stroke is 8 px wide and the yellow one on top is 4 px, leaving a 2 px outline on each
		// side. The round caps stretch the dark ends by 4 px, which reaches the bitmap's edge
		// exactly.
		int size = Math.max(4, (int) (12 * density));
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(size / 3f);
		canvas.drawLine(size / 2f, size / 6f, size / 2f, size * 5 / 6f, paint);
		canvas.drawLine(size / 6f, size / 2f, size * 5 / 6f, size / 2f, paint);
		paint.setColor(Color.YELLOW);
		paint.setStrokeWidth(size / 6f);
		canvas.drawLine(size / 2f, size / 6f, size / 2f, size * 5 / 6f, paint);
		canvas.drawLine(size / 6f, size / 2f, size * 5 / 6f, size / 2f, paint);
		descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
		// Stored so that later calls, from this presenter or others, skip building the bitmap.
		MediaManager.getInstance().addBitmapDescriptorToCache(ICON_KEY, descriptor);
		return descriptor;
	}
}
