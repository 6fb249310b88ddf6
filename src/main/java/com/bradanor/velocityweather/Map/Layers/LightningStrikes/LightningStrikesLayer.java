/*
 * Shows lightning strikes for the visible region and offers an animation of past strikes. Each
 * camera change reloads the strikes from the last timestep minutes up to now and passes them to
 * the presenter. getAnimation builds a LightningStrikesAnimation that shares the same presenter.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.VisibleRegion;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Adds lightning strikes to the map.
 * The layer loads the last 15 minutes of strikes, based on the {@link CameraPosition}'s visible region.
 *
 * @see LightningStrikesContract.Loader
 */
public final class LightningStrikesLayer extends AnimationLayer implements LightningStrikesContract.LoadLightningStrikesCallback {
	private LightningStrikesContract.Loader loader;
	private LightningStrikesContract.Presenter presenter;

	public LightningStrikesLayer() {
		super();
		// The loader is created in the constructor, so it already exists when onCreate triggers
		// the first load.
		this.loader = new LightningStrikesLoader();
	}

	/**
	 * Gets a new {@link LightningStrikesAnimation animation} for the visible region.
	 * Each frame shows the strikes of one timestep before the frame's time.
	 * <p/>
	 * Note that usage of this method will not start the preloading of the frames.
	 *
	 * @return a new Animation.
	 */
	@Override
	public Animation getAnimation() {
		// This uses the presenter created in onCreate, so it should be called only after the layer
		// has been created.
		LightningStrikesAnimation animation = new LightningStrikesAnimation(presenter, getVisibleRegion(), this.timestep);
		return new DependedAnimation(animation, animation);
	}

	@Override
	protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
		final VisibleRegion region = projection.getVisibleRegion();

		final ZonedDateTime stopZDT = ZonedDateTime.now();
		// With timestep 15, a change at 12:30 loads the strikes from 12:15 to 12:30.
		final ZonedDateTime startZDT = stopZDT.minusMinutes((long) this.timestep);

		this.loader.getLightningStrikes(region, startZDT, stopZDT, this);
	}

	@Override
	protected void onCreate(LayerOptions options) {
		Preconditions.checkInstanceOf(options, LightningStrikesLayerOptions.class);

		// timestep must be set before the initial onCameraChange, which uses it for the time
		// window. The presenter must exist before any load result arrives.
		this.timestep = 15.0f;
		this.presenter = new LightningStrikesPresenter(this.getContext(), this, this.getZIndex());

		// Loads strikes once for the current camera, without waiting for the first move.
		this.onCameraChange(this.getCameraPosition(), this.getProjection());
	}

	@Override
	protected void onDestroy() {
		this.loader.cancel();
		this.loader = null;

		this.presenter.removeLightningStrikes();
		this.presenter = null;
	}

	@Override
	public void onDataNotAvailable() {
	}

	@Override
	public void onLightningStrikesLoaded(List<LightningStrike> lightningStrikes) {
		this.presenter.presentLightningStrikes(lightningStrikes);
	}
}
