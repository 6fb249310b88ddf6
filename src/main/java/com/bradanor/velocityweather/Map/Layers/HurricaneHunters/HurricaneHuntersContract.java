package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;

import java.util.List;

/**
 * The contract between a Hurricane Hunters layer, the loader of its data and the adapter of its
 * info windows.
 */
public interface HurricaneHuntersContract {

	interface Loader {
		/**
		 * Loads the flights; the callback runs on the main thread, with at least one flight.
		 */
		void getHurricaneHunters(@NonNull LoadHurricaneHuntersCallback callback);

		void cancel();
	}

	interface LoadHurricaneHuntersCallback {
		void onHurricaneHuntersLoaded(@NonNull List<HurricaneHunter> hurricaneHunters);

		void onDataNotAvailable();
	}

	/**
	 * Builds the info window of a flight's measurement point, as GoogleMap.InfoWindowAdapter does
	 * for a marker: the whole window, or null for the default frame around getInfoContents.
	 */
	interface InfoWindowAdapter {
		@Nullable
		View getInfoContents(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint point);

		@Nullable
		View getInfoWindow(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint point);
	}
}
