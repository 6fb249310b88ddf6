/*
 * Shows one location's name, current temperature, condition icon and text, and today's high and
 * low, and keeps them current. updateData both fills the views and decides which model the view
 * listens to. The listener is registered only while the view is attached: onAttachedToWindow and
 * onDetachedFromWindow add and remove it around the same model field. Each weather callback
 * re-runs updateData with the stored model, which finds the model unchanged and only redraws.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.utils.ImageUtil;

/**
 * A card of one location on the location strip: its name, current weather and today's high and
 * low, redrawn while attached whenever the location's weather changes.
 */
public class CurrentLocationShareView extends FrameLayout {
    private final TextView name, temperature, condition, highLow;
    private final ImageView icon;
    private BSLocationModel model;
    /**
     * Both callbacks redraw from the stored model; because it is the same object as model,
     * updateData skips the listener swap and only refreshes the views.
     */
    private final BSWeatherLocationModelListener listener = new BSWeatherLocationModelListener() {
        public void didUpdateCurrentConditions() {
            updateData(model);
        }

        public void didUpdateDailyForecast() {
            updateData(model);
        }
    };

    public CurrentLocationShareView(Context context) {
        super(context);
        inflate(context, R.layout.view_current_location_share, this);
        name = findViewById(R.id.share_location_name);
        temperature = findViewById(R.id.share_temperature);
        condition = findViewById(R.id.share_condition);
        highLow = findViewById(R.id.share_high_low);
        icon = findViewById(R.id.share_icon);
    }

    /** The device location's actual name, else the nickname when there is one, else the actual name. */
    static String displayName(BSCoreLocationModel location) {
        // An empty nickname counts as none, so the card never shows a blank name.
        String nick = location.getNickName();
        return location.isDeviceLocation() || nick == null || nick.isEmpty() ? location.getActualName() : nick;
    }

    public void updateData(BSLocationModel location) {
        // Only a different model moves the listener, so redraws triggered by the listener never
        // register it twice; when the view is detached, onAttachedToWindow adds it later.
        if (location != model) {
            if (model != null) model.removeWeatherListener(listener);
            model = location;
            if (isAttachedToWindow()) model.addWeatherListener(listener);
        }
        name.setText(displayName(location));
        Condition current = location.getCondition();
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
        // conditions arrive or go.
        icon.setVisibility(current != null ? View.VISIBLE : View.INVISIBLE);
        // The second argument is the night flag, the negation of daylight.
        if (current != null) icon.setImageResource(ImageUtil.getSybeMexIcon(current.weatherCodeValue, !current.daylight));
        temperature.setText(CurrentDataView.formatTemperature(current != null ? current.temperature : null));
        condition.setText(current != null && current.weatherCodeText != null ? current.weatherCodeText : "---");
        // The first daily forecast is taken as today; with no forecasts the high/low line is left
        // blank.
        DailyForecast today = location.getDailyForecasts().isEmpty() ? null : location.getDailyForecasts().get(0);
        // The high comes from the daytime part and the low from the nighttime part; a missing part
        // passes null to formatTemperature.
        highLow.setText(today == null ? "" : getContext().getString(R.string.forecast_high_low,
                CurrentDataView.formatTemperature(today.daytimeForecast != null ? today.daytimeForecast.temperature : null),
                CurrentDataView.formatTemperature(today.nighttimeForecast != null ? today.nighttimeForecast.temperature : null)));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adds the listener again on reattach, since onDetachedFromWindow removed it, so the model
        // holds the listener only while the view is on screen.
        if (model != null) model.addWeatherListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (model != null) model.removeWeatherListener(listener);
        super.onDetachedFromWindow();
    }
}
