/*
 * Hurricane Hunter flights are loaded once and drawn on the map, and their info windows and clicks
 * are handled here. onCreate builds the presenter, starts the loader and installs a default info
 * window adapter. Loaded flights go from the loader callback to the presenter, which draws them.
 * Marker selection, info window rendering and info window clicks all map a marker back to its
 * point and flight through the presenter. Presenter clicks are relayed to the optional external
 * listener. onDestroy cancels loading, removes the drawn flights and drops every listener.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Adds Hurricane Hunters (tropical-storm-aircraft) to the map.
 */
public final class HurricaneHunterLayer extends Layer implements HurricaneHuntersContract.LoadHurricaneHuntersCallback, HurricaneHuntersPresenter.OnHurricaneHunterClickListener {
	private HurricaneHuntersContract.Loader loader;
	@NonNull private HurricaneHuntersContract.InfoWindowAdapter infoWindowAdapter;
	@Nullable private OnHurricaneHunterClickListener clickListener;
	@Nullable private OnHurricaneHunterInfoWindowClickListener infoWindowClickListener;
	/**
	 * Created in onCreate and set to null in onDestroy, so every marker and load callback relies
	 * on the layer being between those two calls.
	 */
	private HurricaneHuntersPresenter presenter;

	public interface OnHurricaneHunterClickListener {
		void OnHurricaneHunterClick(HurricaneHunter hurricaneHunter, HurricaneHunterPoint measurement);
	}

	public interface OnHurricaneHunterInfoWindowClickListener {
		void onInfoWindowClick(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint point);
	}

	@Override
	public void onDataNotAvailable() {

	}

	@Override
	protected boolean onSelectMarker(@NonNull Marker marker) {
		// Returns true whether or not the presenter recognises the marker, and the info window is
		// opened only when the layer has info windows turned on.
		presenter.onSelectMarker(marker);

		if (isUseInfoWindow()) {
			marker.showInfoWindow();
		}

		return true;
	}

	@Override
	protected void onDeselectMarker(@NonNull Marker marker) {
		presenter.onDeselectMarker(marker);
	}

	@Nullable
	@Override
	protected View getInfoContents(@NonNull Context context, @NonNull Marker marker) {
		// If either lookup yields null, no view is built and the method returns null.
		HurricaneHunterPoint hurricaneHunterPoint = presenter.getHurricaneHunterPoint(marker);
		HurricaneHunter hurricaneHunter = presenter.getHurricaneHunter(hurricaneHunterPoint);

		if(hurricaneHunter == null || hurricaneHunterPoint == null) {
			return null;
		}

		return this.infoWindowAdapter.getInfoContents(hurricaneHunter, hurricaneHunterPoint);
	}

	@Nullable
	@Override
	protected View getInfoWindow(@NonNull Context context, @NonNull Marker marker) {
		// The same null rule as getInfoContents applies here, and the frame view itself comes from
		// the adapter.
		HurricaneHunterPoint hurricaneHunterPoint = presenter.getHurricaneHunterPoint(marker);
		HurricaneHunter hurricaneHunter = presenter.getHurricaneHunter(hurricaneHunterPoint);

		if(hurricaneHunter == null || hurricaneHunterPoint == null) {
			return null;
		}

		return this.infoWindowAdapter.getInfoWindow(hurricaneHunter, hurricaneHunterPoint);
	}

	@Override
	protected void onCreate(LayerOptions options) {
		Preconditions.checkInstanceOf(options, HurricaneHunterLayerOptions.class);

		// The presenter must exist before the loader starts, because onHurricaneHuntersLoaded
		// hands the result straight to it. Registering this layer as the presenter's click
		// listener is what lets OnHurricaneHunterClick forward clicks.
		this.presenter = new HurricaneHuntersPresenter(this.getContext(), this, this.getZIndex());
		this.presenter.setOnHurricaneHunterClickListener(this);

		// getMaxAge is read from the options and handed to the loader, and the same loader is
		// cancelled in onDestroy.
		this.loader = new HurricaneHuntersLoader(options.getMaxAge());
		this.loader.getHurricaneHunters(this);

		// This installs the default adapter, so a replacement passed to setInfoWindowAdapter
		// before onCreate runs is overwritten here.
		this.infoWindowAdapter = new HurricaneHunterInfoWindowAdapter(this.getContext());
	}

	@Override
	protected void onDestroy() {
		// Loading is cancelled before the presenter is cleared, so a late result does not reach a
		// null presenter.
		this.loader.cancel();
		this.loader = null;

		// The presenter's reference back to this layer is cleared before its flights are removed
		// from the map.
		this.presenter.setOnHurricaneHunterClickListener(null);
		this.presenter.removeHurricaneHunters();
		this.presenter = null;

		this.clickListener = null;
		this.infoWindowClickListener = null;
	}

	@Override
	protected void onInfoWindowClick(@NonNull Marker marker) {
		HurricaneHunterPoint point = presenter.getHurricaneHunterPoint(marker);
		HurricaneHunter hunter = presenter.getHurricaneHunter(point);
		// The listener is copied into a local variable, so the null check and the call use the
		// same reference even if the setter runs in between.
		OnHurricaneHunterInfoWindowClickListener onHurricaneHunterInfoWindowClickListener = this.infoWindowClickListener;

		if (onHurricaneHunterInfoWindowClickListener != null && hunter != null && point != null) {
			onHurricaneHunterInfoWindowClickListener.onInfoWindowClick(hunter, point);
		}
	}

	@Override
	public void onHurricaneHuntersLoaded(@NonNull @Size(min = 1) List<HurricaneHunter> hurricaneHunters) {
		this.presenter.presentHurricaneHunters(hurricaneHunters);
	}

	public void setInfoWindowAdapter(@NonNull HurricaneHuntersContract.InfoWindowAdapter infoWindowAdapter) {
		Preconditions.checkNotNull(infoWindowAdapter, "infoWindowAdapter cannot be null");
		this.infoWindowAdapter = infoWindowAdapter;
	}

	public void setOnHurricaneHunterClickListener(@Nullable OnHurricaneHunterClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnInfoWindowClickListener(@Nullable OnHurricaneHunterInfoWindowClickListener infoWindowClickListener) {
		this.infoWindowClickListener = infoWindowClickListener;
	}

	@Override
	public void OnHurricaneHunterClick(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint measurement) {
		if(this.clickListener != null) {
			this.clickListener.OnHurricaneHunterClick(hurricaneHunter, measurement);
		}
	}
}
