/*
 * Draws Hurricane Hunter flights through the layer: each flight's track as a line and each
 * measurement point as a dot marker. It maps markers back to their points and points to their
 * flights; a selected point's dot is enlarged and reported to the click listener.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds its map objects in tracks, in the key set of pointsByMarker, and in huntersByPoint.
 * Selecting, deselecting and removing act only on what these collections hold, so anything left
 * out of them is never touched again.
 */
public class HurricaneHuntersPresenter {
	/**
	 * The one colour used for both the track lines and the dot centres, so the dots match their
	 * flight's line.
	 */
	private static final int TRACK_COLOR = Color.rgb(21, 101, 192);

	private final Layer layer;
	private final float zIndex;
	private final float density;
	/**
	 * Only markers the layer actually returned are put here. Its key set therefore counts as the
	 * set of markers this presenter drew.
	 */
	private final Map<Marker, HurricaneHunterPoint> pointsByMarker = new HashMap<>();
	/**
	 * Filled in step with pointsByMarker. A point put twice maps to the hunter that was put last,
	 * as HashMap keeps one value per key.
	 */
	private final Map<HurricaneHunterPoint, HurricaneHunter> huntersByPoint = new HashMap<>();
	private final List<Polyline> tracks = new ArrayList<>();
	/**
	 * Both icons are built together on the first presentation and reused after that.
	 */
	private BitmapDescriptor dot;
	private BitmapDescriptor selectedDot;
	@Nullable private OnHurricaneHunterClickListener clickListener;

	public interface OnHurricaneHunterClickListener {
		void OnHurricaneHunterClick(HurricaneHunter hurricaneHunter, HurricaneHunterPoint measurement);
	}

	/**
	 * Density is read once. It turns dp into pixels for the track width and the dot radius.
	 */
	public HurricaneHuntersPresenter(Context context, Layer layer, float zIndex) {
		this.layer = layer;
		this.zIndex = zIndex;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public void setOnHurricaneHunterClickListener(@Nullable OnHurricaneHunterClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/** Draws the flights in place of those drawn before. */
	public void presentHurricaneHunters(@NonNull List<HurricaneHunter> hurricaneHunters) {
		// Removing first means a second call replaces the earlier flights instead of adding to
		// them.
		removeHurricaneHunters();
		// dot and selectedDot are always set together, so checking dot alone is enough.
		if (dot == null) {
			dot = BitmapDescriptorFactory.fromBitmap(dot(6));
			selectedDot = BitmapDescriptorFactory.fromBitmap(dot(11));
		}
		for (HurricaneHunter hunter : hurricaneHunters) {
			// The width is 3 dp, so density 2 gives 6 px. Markers use zIndex + 0.1, which draws
			// the dots above their track.
			PolylineOptions track = new PolylineOptions().color(TRACK_COLOR).width(3 * density).zIndex(zIndex).clickable(false);
			for (HurricaneHunterPoint point : hunter.points) {
				track.add(point.coordinate);
				Marker marker = layer.addMarker(new MarkerOptions()
						.position(point.coordinate)
						.anchor(0.5f, 0.5f)
						.icon(dot)
						.zIndex(zIndex + 0.1f));
				// A point with no marker is left out of both maps and can't be selected. It still
				// stays in the track line, because it was added to the track above.
				if (marker == null) continue;
				pointsByMarker.put(marker, point);
				huntersByPoint.put(point, hunter);
			}
			// The polyline is added only after all of the flight's points have been collected into
			// the track options.
			Polyline polyline = layer.addPolyline(track);
			if (polyline != null) tracks.add(polyline);
		}
	}

	public void removeHurricaneHunters() {
		// Clearing the maps below makes later selection of these old markers return false.
		for (Marker marker : pointsByMarker.keySet()) {
			layer.removeMarker(marker);
		}
		for (Polyline track : tracks) {
			track.remove();
		}
		pointsByMarker.clear();
		huntersByPoint.clear();
		tracks.clear();
	}

	/** @return true when the marker is one of the points drawn here */
	public boolean onSelectMarker(@NonNull Marker marker) {
		// An unknown marker returns false, so the caller can pass the marker on to other handlers.
		HurricaneHunterPoint point = pointsByMarker.get(marker);
		if (point == null) return false;
		// onDeselectMarker restores the small dot. The hunter passed to the listener is never null
		// here, because points only get into pointsByMarker together with their hunter.
		marker.setIcon(selectedDot);
		if (clickListener != null) {
			clickListener.OnHurricaneHunterClick(huntersByPoint.get(point), point);
		}
		return true;
	}

	public void onDeselectMarker(@NonNull Marker marker) {
		// The check stops markers of other layers from being given this presenter's dot.
		if (pointsByMarker.containsKey(marker)) {
			marker.setIcon(dot);
		}
	}

	@Nullable
	public HurricaneHunterPoint getHurricaneHunterPoint(@NonNull Marker marker) {
		return pointsByMarker.get(marker);
	}

	@Nullable
	public HurricaneHunter getHurricaneHunter(@Nullable HurricaneHunterPoint point) {
		return point == null ? null : huntersByPoint.get(point);
	}

	/** A filled track-coloured dot with a white rim, radius in dp. */
	private Bitmap dot(int radiusDp) {
		// dot(6) at density 2 gives radius 12, a 24 by 24 bitmap. The floor of 2 keeps the bitmap
		// at least 4 by 4 px.
		int radius = Math.max(2, (int) (radiusDp * density));
		Bitmap bitmap = Bitmap.createBitmap(2 * radius, 2 * radius, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setColor(TRACK_COLOR);
		// The inner circle takes 70% of the radius, leaving the outer 30% as a white rim: at
		// radius 12, an 8.4 px centre and a 3.6 px rim.
		canvas.drawCircle(radius, radius, radius * 0.7f, paint);
		return bitmap;
	}
}
