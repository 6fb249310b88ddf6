/*
 * Serves as both the data source and the delegate of a lightning animation. prepareFrames fires
 * one request per frame time and stores each result keyed by the time's string form. updateFrame
 * redraws the stored strikes through the presenter. stopAnimation cancels the requests and drops
 * the cached frames.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LightningStrikesAnimation implements DependedAnimation.DependendAnimationDataSource, DependedAnimation.DependendAnimationDelegate {
	private LightningStrikesContract.Presenter presenter;
	/**
	 * The key is ZonedDateTime.toString(), so updateFrame finds a frame only when it is given a
	 * time with the same string form, including the zone, as the one used in prepareFrames.
	 */
	private HashMap<String, List<LightningStrike>> framesByTime = new HashMap<>();
	private LightningStrikeRequests requests;
	/**
	 * The region is fixed when the animation is built, so later camera moves don't change which
	 * area the frames cover.
	 */
	private VisibleRegion region;
	private float timestep;

	public LightningStrikesAnimation(LightningStrikesContract.Presenter presenter, VisibleRegion region, float timestep) {
		this.presenter = presenter;
		this.region = region;
		this.timestep = timestep;
		this.requests = new LightningStrikeRequests();
	}

	@Override
	public void prepareFrames(@NonNull List<ZonedDateTime> times, final OnFrameLoadedListener listener) {
		Preconditions.checkNotNull(listener);

		// Shared by all frames so the listener sees overall progress
		final int total = times.size();
		// One counter is shared by all callbacks, and only successful loads increment it. Frames
		// whose data is unavailable do not advance the progress.
		final AtomicInteger count = new AtomicInteger(0);
		for (final ZonedDateTime time : times) {
			// The timestep is in minutes. For example, timestep 15 gives 900 seconds, so the 12:15
			// frame covers 12:00–12:15.
			ZonedDateTime start = time.minusSeconds((long) (this.timestep * 60f));
			requests.loadLightningStrikes(region, start, time, new LightningStrikesContract.LoadLightningStrikesCallback() {
				@Override
				public void onLightningStrikesLoaded(List<LightningStrike> lightningStrikes) {
					framesByTime.put(time.toString(), lightningStrikes);
					listener.onFrameLoaded(count.incrementAndGet(), total);
				}

				@Override
				public void onDataNotAvailable() {
				}
			});
		}
	}

	@Override
	public void startAnimation() {
		// This clears the strikes already on the map before the first frame is drawn.
		presenter.removeLightningStrikes();
	}

	@Override
	public void stopAnimation() {
		this.requests.cancelAll();
		this.framesByTime.clear();
	}

	@Override
	public void prepareAnimation() {
	}

	@Override
	public void updateFrame(Animation owner, ZonedDateTime time) {
		// The previous frame is always cleared, so a frame with no stored strikes, or an empty
		// list, shows nothing.
		presenter.removeLightningStrikes();

		List<LightningStrike> strikes = this.framesByTime.get(time.toString());

		if (strikes != null && strikes.size() > 0) {
			presenter.presentLightningStrikes(strikes);
		}
	}

	@Override
	public boolean isFrameExist(ZonedDateTime time) {
		return true;
	}

	class LightningStrikeRequests {
		private List<TextProductRequest<LightningStrikeArray>> requests = new ArrayList<>();

		void loadLightningStrikes(@NonNull VisibleRegion region, @NonNull ZonedDateTime startDate, @NonNull ZonedDateTime endDate, @NonNull LightningStrikesContract.LoadLightningStrikesCallback callback) {
			TextProductRequest<LightningStrikeArray> request = VelocityWeatherAPI.observation().getLightningStrikes(region.farLeft, region.nearRight, startDate, endDate);
			request.executeAsync(new ResultCallback(callback));
			// Every request is kept so that cancelAll can stop all frames that are still loading.
			this.requests.add(request);
		}

		void cancelAll() {
			for (TextProductRequest<LightningStrikeArray> request : this.requests) {
				request.cancel();
			}
		}

		/**
		 * The callback of one animation frame's strikes request: the same delivery as the layer's own
		 * requests, on the main thread, where the animation keeps its frames.
		 */
		static class ResultCallback extends LightningStrikesLoader.ResultCallback {

			ResultCallback(LightningStrikesContract.LoadLightningStrikesCallback callback) {
				super(callback);
			}
		}
	}
}
