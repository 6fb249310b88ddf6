package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.google.android.gms.maps.model.VisibleRegion;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * The contract between a lightning strikes layer, the loader of its data and the presenter that
 * draws the strikes.
 */
public interface LightningStrikesContract {

	interface Loader {
		/**
		 * Loads the strikes inside the region between start and end; the callback runs on the main
		 * thread.
		 */
		void getLightningStrikes(@NonNull VisibleRegion region, @NonNull ZonedDateTime start, @NonNull ZonedDateTime end,
								 @NonNull LoadLightningStrikesCallback callback);

		void cancel();
	}

	interface LoadLightningStrikesCallback {
		void onLightningStrikesLoaded(List<LightningStrike> lightningStrikes);

		void onDataNotAvailable();
	}

	interface Presenter {
		/** Draws the strikes over those already drawn. */
		void presentLightningStrikes(List<LightningStrike> lightningStrikes);

		/** Removes every drawn strike. */
		void removeLightningStrikes();

		/** Called when an animation of strikes was cancelled: its frame's strikes are removed. */
		void afterCancelAnimation();
	}
}
