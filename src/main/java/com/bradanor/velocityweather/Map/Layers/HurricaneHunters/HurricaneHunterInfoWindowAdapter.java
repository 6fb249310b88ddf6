/*
 * Builds the info window contents for a Hurricane Hunter point. The view is inflated from the
 * shared info window layout, and everything except the subtitle is hidden. The subtitle is text
 * built line by line from the flight id and whichever point values are present.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Locale;

class HurricaneHunterInfoWindowAdapter implements HurricaneHuntersContract.InfoWindowAdapter {
	private Context context;
	/**
	 * Pattern "E h:mm aa" in Locale.US gives text like "Tue 3:05 PM". The formatter is static and
	 * shared by all instances.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("E h:mm aa", Locale.US);

	/**
	 * Creates a new info window adapter.
	 *
	 * @param context used to inflate the info window views
	 */
	HurricaneHunterInfoWindowAdapter(@NonNull Context context) {
		Preconditions.checkNotNull(context, "context cannot be null");

		this.context = context;
	}

	/**
	 * Creates a simple data-centric info window showing the flight id and, when available,
	 * the altitude, wind speed and time of the point.
	 *
	 * @param hurricaneHunter that represents the basic data
	 */
	@Nullable
	@Override
	public View getInfoContents(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint point) {
		Preconditions.checkNotNull(hurricaneHunter, "hurricaneHunter cannot be null");
		Preconditions.checkNotNull(point, "point cannot be null");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent, so the layout's own root parameters apply.
		View view = inflater.inflate(R.layout.wm_info_window_layout, null);

		TextView titleTextView = view.findViewById(R.id.wm_infoWindow_TextView_title);
		// The title is hidden because all of the text goes into the subtitle.
		titleTextView.setVisibility(View.GONE);

		TextView subTitleTextView = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);

		// Each optional value below adds one line only when it is non-null. For example, a point
		// with only a time gives the two lines "Flight ID: …" and "Data: Tue 3:05 PM".
		String subtitle = "Flight ID: " + hurricaneHunter.aircraftId;

		if(point.altitude != null) {
			StringBuilder builder = new StringBuilder(subtitle).append("\nAltitude: ");
			// The altitude is given in meters and is appended converted to feet.
			subtitle = builder.append(Units.tryConvert(point.altitude, Units.Meter, Units.Foot)).toString();
		}

		if(point.windSpeed != null) {
			StringBuilder builder = new StringBuilder(subtitle).append("\nWind Speed: ");
			// The wind speed is given in meters per second and is appended converted to miles per
			// hour.
			subtitle = builder.append(Units.tryConvert(point.windSpeed, Units.MeterPerSecond, Units.MilePerHour)).toString();
		}

		if(point.time != null) {
			subtitle = subtitle + "\nData: " + dateFormat.format(point.time);
		}

		subTitleTextView.setText(subtitle);

		ImageView imageView = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
		// Both images are hidden, so the window shows text only.
		imageView.setVisibility(View.GONE);

		ImageView arrowImageView = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
		arrowImageView.setVisibility(View.GONE);

		return view;
	}

	@Nullable
	@Override
	public View getInfoWindow(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint point) {
		// This always returns null, so this adapter supplies only the contents view built by
		// getInfoContents.
		return null;
	}
}
