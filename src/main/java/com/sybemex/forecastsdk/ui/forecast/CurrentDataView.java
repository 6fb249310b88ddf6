/*
 * A vertical LinearLayout that inflates view_current_data into itself and keeps its six child
 * views, found once in the constructor. Its three update methods each fill only their own views,
 * so each can be called on its own as that part of the weather arrives. The two static helpers
 * format temperatures and times for other views in this package too.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The current conditions of a location (icon, temperature, weather, station and time), its alerts
 * (a strip that opens them) and today's sunrise and sunset.
 */
public class CurrentDataView extends LinearLayout {
    public CurrentLocationAction delegate;
    private final ImageView icon;
    private final TextView temperature, condition, observed, alerts, sun;

    public CurrentDataView(Context context) {
        this(context, null);
    }

    public CurrentDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this as root adds the layout's views to this view, which is why the
        // findViewById calls below find them.
        inflate(context, R.layout.view_current_data, this);
        icon = findViewById(R.id.current_icon);
        temperature = findViewById(R.id.current_temperature);
        condition = findViewById(R.id.current_condition);
        observed = findViewById(R.id.current_observed);
        alerts = findViewById(R.id.current_alerts);
        sun = findViewById(R.id.current_sun);
    }

    /** "21°" in the forecast units, or "---". */
    static String formatTemperature(DataValue value) {
        if (value == null) return "---";
        Units units = BaronForecast.getInstance().getTemperatureUnits();
        // Rounds to the nearest whole degree, halves going up: 21.5 gives "22°" and -0.5 gives
        // "0°".
        return Math.round(value.getValue(units, units)) + "\u00B0";
    }

    static String formatTime(Context context, Date date, TimeZone zone) {
        // Follows the device's 12- or 24-hour setting; a null zone means the device's own zone.
        DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        format.setTimeZone(zone != null ? zone : TimeZone.getDefault());
        return format.format(date);
    }

    public void setOnAlertClickListener(View.OnClickListener listener) {
        alerts.setOnClickListener(listener);
    }

    /** Shows the alerts' names on a strip in the first one's colour; hides it when there are none. */
    public void updateAlertsData(List<AlertPolygon> list) {
        if (list == null || list.isEmpty()) {
            alerts.setVisibility(GONE);
            return;
        }
        List<String> events = new ArrayList<>();
        for (AlertPolygon alert : list) events.add(alert.event);
        // The count is passed twice, once to choose the plural form and once as a format argument;
        // two alerts give a count of 2 and both event names joined by ", ".
        alerts.setText(getResources().getQuantityString(R.plurals.forecast_alerts, list.size(), list.size(), String.join(", ", events)));
        // A stroke colour of 0 counts as unset, and the strip falls back to red.
        alerts.setBackgroundColor(list.get(0).strokeColor != 0 ? list.get(0).strokeColor : Color.RED);
        alerts.setVisibility(VISIBLE);
    }

    public void updateCurrentData(Condition current) {
        // A condition whose daylight flag is false gets the night variant of the icon.
        icon.setImageResource(ImageUtil.getSybeMexIcon(current.weatherCodeValue, !current.daylight));
        temperature.setText(formatTemperature(current.temperature));
        condition.setText(current.weatherCodeText != null ? current.weatherCodeText : "---");
        // Without an observation time only the station is shown; with one, the time is given in
        // the device's zone, not the location's as the sun times are.
        observed.setText(current.time == null ? current.station
                : getContext().getString(R.string.forecast_observed, current.station, formatTime(getContext(), current.time, null)));
    }

    public void updateSunEventsData(SunEvents events, TimeZone zone) {
        String none = getContext().getString(R.string.forecast_none);
        // A missing sunrise or sunset is shown as the none text instead of a time.
        sun.setText(getContext().getString(R.string.forecast_sun,
                events.sunrise != null ? formatTime(getContext(), events.sunrise, zone) : none,
                events.sunset != null ? formatTime(getContext(), events.sunset, zone) : none));
    }
}
