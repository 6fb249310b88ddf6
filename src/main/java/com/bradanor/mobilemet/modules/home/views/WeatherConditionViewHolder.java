/*
 * Shows one location's current conditions and a three-day forecast as a RecyclerView row. The
 * constructor inflates the tile layout, caches its child views in ConditionViews, fills them with
 * "---" placeholders and registers a forecast listener with the BaronForecast singleton.
 * onBindData stores the location model, attaches a per-location weather listener and a tap
 * handler, then calls updateWeather, which copies the model's condition, first three daily
 * forecasts and name into the views. The forecast listener also calls updateWeather. viewDetached
 * and viewRecycled remove those two listeners, so the owning adapter calls them to pair with
 * binding.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.models.BSCoreLocationModel;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherConditionViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    /**
     * Holds the child views looked up once in the constructor, so updateWeather and
     * bindDailyForecast write to fields instead of repeating findViewById on every refresh.
     */
    private static class ConditionViews {
        ImageView currentIcon, dayOneIcon, dayTwoIcon, dayThreeIcon;
        TextView  placeName, currentTemp, currentConditions, dayOneWeekday, dayOneTemp, dayOnePrecip, dayTwoWeekday, dayTwoTemp, dayTwoPrecip, dayThreeWeekday, dayThreeTemp, dayThreePrecip, dayOneLow, dayTwoLow, dayThreeLow;
    }

    ConditionViews views = null;

    /**
     * Set by onBindData. updateWeather casts it to both BSWeatherLocationModel and
     * BSCoreLocationModel, so a non-null bound model has to be an instance of both or the casts
     * throw ClassCastException; a null model passes both casts.
     */
    BSLocationModel locationModel = null;
    private int counter = 0;
    private SybeMexApplication app;
    /**
     * Created lazily once per holder and reused across binds, so viewDetached can remove the same
     * instance that onBindData added.
     */
    private BSWeatherLocationModelListener locationListener;
    /**
     * Kept in a field so viewRecycled can pass BaronForecast the same lambda instance that was
     * added.
     */
    private BaronForecastListener forecastListener;

    public WeatherConditionViewHolder(ViewGroup parent, Activity activity) {
        // attachToRoot is false because RecyclerView attaches item views to the parent itself.
        super(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.tablet_weather_tile, parent, false));
        context = parent.getContext();

        views = new ConditionViews();

        // Setup pointers for anything we need to manipulate
        views.placeName = itemView.findViewById(R.id.placeNickName);
        views.currentIcon = itemView.findViewById(R.id.currentConditionsIcon);
        views.currentTemp = itemView.findViewById(R.id.currentTempTextView);
        views.currentConditions = itemView.findViewById(R.id.currentConditionsTextView);
        views.dayOneLow = itemView.findViewById(R.id.dayOneLowTextView1);
        views.dayTwoLow = itemView.findViewById(R.id.dayTwoLowTextView2);
        views.dayThreeLow = itemView.findViewById(R.id.dayThreeLowTextView3);
        views.dayOneIcon = itemView.findViewById(R.id.dailyIcon1);
        views.dayOneWeekday = itemView.findViewById(R.id.dailyWeekdayTextView1);
        views.dayOneTemp = itemView.findViewById(R.id.dailyTempTextView1);
        views.dayOnePrecip = itemView.findViewById(R.id.dailyPrecipTextView1);
        views.dayTwoIcon = itemView.findViewById(R.id.dailyIcon2);
        views.dayTwoWeekday = itemView.findViewById(R.id.dailyWeekdayTextView2);
        views.dayTwoTemp = itemView.findViewById(R.id.dailyTempTextView2);
        views.dayTwoPrecip = itemView.findViewById(R.id.dailyPrecipTextView2);
        views.dayThreeIcon = itemView.findViewById(R.id.dailyIcon3);
        views.dayThreeWeekday = itemView.findViewById(R.id.dailyWeekdayTextView3);
        views.dayThreeTemp = itemView.findViewById(R.id.dailyTempTextView3);
        views.dayThreePrecip = itemView.findViewById(R.id.dailyPrecipTextView3);

        BaronForecast controller = BaronForecast.getInstance();
        // On a new holder the field is still null, so one lambda is made here; it calls
        // updateWeather, which reads locationModel when it runs and so follows later rebinds.
        if (forecastListener == null) {
            forecastListener = () -> updateWeather();
        }
        controller.addUpdateListener(forecastListener);

        // Setup empties
        views.placeName.setText("---");
        // Icons use INVISIBLE rather than GONE so they keep their layout space and the text around
        // them doesn't shift when data arrives.
        views.currentIcon.setVisibility(View.INVISIBLE);
        views.currentTemp.setText("---");
        views.currentConditions.setText("---");
        views.dayOneLow.setText("---");
        views.dayTwoLow.setText("---");
        views.dayThreeLow.setText("---");
        views.dayOneIcon.setVisibility(View.INVISIBLE);
        views.dayOneWeekday.setText("---");
        views.dayOneTemp.setText("---");
        views.dayOnePrecip.setText("---");
        views.dayTwoIcon.setVisibility(View.INVISIBLE);
        views.dayTwoWeekday.setText("---");
        views.dayTwoTemp.setText("---");
        views.dayTwoPrecip.setText("---");
        views.dayThreeIcon.setVisibility(View.INVISIBLE);
        views.dayThreeWeekday.setText("---");
        views.dayThreeTemp.setText("---");
        views.dayThreePrecip.setText("---");
    }

    /**
     * Packs a tile index into a Bundle under the key "index".
     */
    public static Bundle args(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        return args;
    }

    /**
     * Runs three independent sections: current conditions, daily forecasts and place name. With a
     * null model only the name section acts (it hides the name), leaving the weather views as they
     * were.
     */
    final void updateWeather() {
        BSWeatherLocationModel weatherLocationModel = (BSWeatherLocationModel) locationModel;

        // Current conditions
        if ((weatherLocationModel != null) && (views != null)) {
            Condition condition = weatherLocationModel.getCondition();
            if (condition != null) {
                // The second argument selects the night variant of the icon, so it is true when
                // the condition is not in daylight.
                int icon = ImageUtil.getSybeMexIcon(condition.weatherCodeValue, !condition.daylight);
                Util.setIconImage(views.currentIcon, icon);
                views.currentIcon.setVisibility(View.VISIBLE);
                views.currentTemp.setText(formatTemperature(condition.temperature));

                // The condition text is shown only when a weather code value exists; otherwise the
                // label falls back to "---".
                if (condition.weatherCodeValue != null)
                    views.currentConditions.setText(condition.weatherCodeText);
                else
                    views.currentConditions.setText("---");
            } else {
                // Without a condition the current section reverts to placeholders, so a reused
                // holder doesn't keep another location's values.
                views.currentIcon.setVisibility(View.INVISIBLE);
                views.currentTemp.setText("---");
                views.currentConditions.setText("---");
            }
        }

        // Daily forecasts
        if ((weatherLocationModel != null) && (views != null)) {
            // Fewer than three forecasts leaves all three daily columns untouched, e.g. with two
            // forecasts the columns keep their placeholders or the previous binding's values.
            List<DailyForecast> forecasts = new ArrayList<>(weatherLocationModel.getDailyForecasts());
            if (forecasts.size() >= 3) {
                bindDailyForecast(forecasts.get(0), views.dayOneWeekday, views.dayOneIcon, views.dayOneLow, views.dayOneTemp, views.dayOnePrecip);
                bindDailyForecast(forecasts.get(1), views.dayTwoWeekday, views.dayTwoIcon, views.dayTwoLow, views.dayTwoTemp, views.dayTwoPrecip);
                bindDailyForecast(forecasts.get(2), views.dayThreeWeekday, views.dayThreeIcon, views.dayThreeLow, views.dayThreeTemp, views.dayThreePrecip);
            }
        }

        // Location name
        if (views != null) {
            // Device locations show their actual name, others their nickname; a null model hides
            // the name with GONE, removing its space.
            BSCoreLocationModel model = (BSCoreLocationModel) locationModel;
            if (model == null) {
                if (views.placeName != null) {
                    views.placeName.setVisibility(View.GONE);
                }
            } else {
                if (views.placeName != null) {
                    if (model instanceof BSDeviceLocationModel) {
                        views.placeName.setText(model.getActualName());
                    } else {
                        views.placeName.setText(model.getNickName());
                    }
                    views.placeName.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The click lambda reads locationModel and app when tapped, not when set, so it acts on
     * whatever model is bound at that moment.
     */
    public void onBindData(BSLocationModel model) {
        // Register for clicks
        itemView.setOnClickListener(v -> {
            BSActiveLocationManager.getInstance().setSelectedLocation(locationModel.getUuid());
            // Send the user to Text Forecast
            app.tabController.requestTab(TabController.TabType.STD_FORECAST);
        });


        app = SybeMexApplication.getInstance();
        counter = 0;

        // Get tile config info
        if (context != null)
            context.getSharedPreferences("WeatherTileConfiguration", Context.MODE_PRIVATE);

        // Setup refresh listener
        locationModel = model;
        BaronForecast.getInstance().addUpdateListener(forecastListener);

        // A null model gets no location listener; updateWeather still runs below, which hides the
        // place name.
        if (model != null) {
            if (locationListener == null) {
                locationListener = new WeatherHolderLocationListener(this);
            }
            model.addWeatherListener(locationListener);
            updateWeather();
        }

        // Log info about the view
        Util.logPageView(context, this);

        updateWeather();
    }

    /**
     * Converts to the user's temperature units from BaronForecast and rounds to a whole number,
     * e.g. 21.6 becomes "22º"; a null value gives "---".
     */
    private String formatTemperature(DataValue temperature){
        if(temperature != null) {
            Units units = BaronForecast.getInstance().getTemperatureUnits();
            return Math.round(temperature.getValue(units, units)) + "\u00BA";
        } else {
            return "---";
        }
    }

    /**
     * Fills one forecast column: weekday and icon from the daytime part, low from the nighttime
     * temperature, high and precipitation chance from the daytime part. A missing part turns its
     * fields into "---" or hides them.
     */
    private void bindDailyForecast(DailyForecast forecast, TextView dayWeekday, ImageView icon, TextView lowTemp, TextView temp, TextView precip) {
        Date date = forecast.daytimeForecast != null ? forecast.daytimeForecast.validBegin : null;
        if (date != null) {
            // "EEE" gives the abbreviated weekday in the current locale, e.g. "Mon". The formatter
            // uses the location's time zone, so an instant near midnight is labelled with the
            // location's local day rather than the device's.
            SimpleDateFormat outputFmt = new SimpleDateFormat("EEE", Util.getCurrentLocale(context));
            outputFmt.setTimeZone(locationModel.getTimezone());
            dayWeekday.setText(outputFmt.format(date));
        } else {
            dayWeekday.setText("---");
        }

        if (forecast.daytimeForecast != null) {
            // Daytime forecast icons always request the day variant.
            int icon_id = ImageUtil.getSybeMexIcon(forecast.daytimeForecast.weatherCodeValue, false);
            Util.setIconImage(icon, icon_id);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }

        if (lowTemp != null) {
            DataValue lowTempDataValue = forecast.nighttimeForecast != null ? forecast.nighttimeForecast.temperature : null;
            lowTemp.setText(formatTemperature(lowTempDataValue));
        }
        DataValue tempDataValue = forecast.daytimeForecast != null ? forecast.daytimeForecast.temperature : null;
        temp.setText(formatTemperature(tempDataValue));

        DataValue precipDataValue = forecast.daytimeForecast != null ? forecast.daytimeForecast.precipitationProbability : null;
        // The source value is rounded, e.g. 34.6 becomes 35 and shows "35%" ("%%" is a literal
        // percent). Zero or a missing value hides the label with INVISIBLE.
        long precipValue = precipDataValue != null ? Math.round(precipDataValue.getSourceValue()) : 0;
        if (precipValue > 0) {
            precip.setText(String.format(Util.getCurrentLocale(context), "%d%%", precipValue));
            precip.setVisibility(View.VISIBLE);
        } else {
            precip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the location listener from the currently bound model; onBindData added it to that
     * model.
     */
    public void viewDetached(){
        locationModel.removeWeatherListener(locationListener);
    }

    /**
     * Undoes the BaronForecast registration made in the constructor and in onBindData.
     */
    public void viewRecycled() {
        BaronForecast.getInstance().removeUpdateListener(forecastListener);
    }
}
