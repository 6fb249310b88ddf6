/*
 * Rebuilds a vertical list of rows each time updateData is called, one row per daily forecast that
 * has a daytime or nighttime part. Weekday names are formatted in the location's time zone. The
 * day name, icon, text and chance of precipitation come from the daytime part when present, else
 * from the nighttime one, while the high and low always come from their own parts.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The daily forecast as a list: per day the weekday, icon, weather, chance of precipitation and the
 * day's high and night's low.
 */
public class ForecastView extends LinearLayout {
    public CurrentLocationAction delegate;

    public ForecastView(Context context) {
        this(context, null);
    }

    public ForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void updateData(List<DailyForecast> forecasts, TimeZone zone) {
        // Removes the previous rows first, so each call shows exactly the given list.
        removeAllViews();
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());
        // Formats in the location's zone so the weekday matches the location rather than the
        // device; a null zone falls back to the device zone.
        weekday.setTimeZone(zone != null ? zone : TimeZone.getDefault());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (DailyForecast forecast : forecasts) {
            DailyForecast.Forecast day = forecast.daytimeForecast != null ? forecast.daytimeForecast : forecast.nighttimeForecast;
            // A day with neither part gets no row at all.
            if (day == null) continue;
            View row = inflater.inflate(R.layout.cell_daily_forecast, this, false);
            ((TextView) row.findViewById(R.id.daily_day)).setText(day.validBegin != null ? weekday.format(day.validBegin) : "---");
            ((ImageView) row.findViewById(R.id.daily_icon)).setImageResource(ImageUtil.getSybeMexIcon(day.weatherCodeValue, day != forecast.daytimeForecast));
            ((TextView) row.findViewById(R.id.daily_condition)).setText(day.weatherCodeText);
            // Rounded percentage: 29.6 shows "30%", while 0 or a missing value leaves the field
            // empty.
            long pop = day.precipitationProbability != null ? Math.round(day.precipitationProbability.getSourceValue()) : 0;
            ((TextView) row.findViewById(R.id.daily_precipitation)).setText(pop > 0 ? pop + "%" : "");
            ((TextView) row.findViewById(R.id.daily_high)).setText(CurrentDataView.formatTemperature(
                    forecast.daytimeForecast != null ? forecast.daytimeForecast.temperature : null));
            ((TextView) row.findViewById(R.id.daily_low)).setText(CurrentDataView.formatTemperature(
                    forecast.nighttimeForecast != null ? forecast.nighttimeForecast.temperature : null));
            addView(row);
        }
    }
}
