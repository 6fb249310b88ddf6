/*
 * Binds one weather location into an overview page, using the page holder and locationModels that
 * WeatherBaseFragment supplies. bindView finds each section's view, then fills current conditions
 * and alerts, the hourly graph and the daily forecast from the model at that position. The radar
 * is either given the location or hidden, depending on the BaronForecast setting. Ads are set up
 * and the hourly section is then resized. Radar taps and radar map-button presses are both passed
 * on to the inherited delegate.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

public class WeatherOverviewFragment extends WeatherBaseFragment implements
        RadarView.RadarViewDelegate {
    /**
     * Reads the inherited delegate at click time, so it uses whichever delegate is set when the
     * radar is tapped.
     */
    private final View.OnClickListener radarClickListener = view -> delegate.radarViewMapButtonPressed();

    /**
     * Makes the hourly section visible and sets its height to 190 dp converted to pixels, at full
     * width. At a density of 2.0 the height becomes 380 px.
     */
    private void resizeHourlyLayout(View viewLayout) {
            viewLayout.setVisibility(View.VISIBLE);
            int pixel = 190;
            // Convert the dps to pixels, based on density scale
            pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, getResources().getDisplayMetrics());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixel);
            viewLayout.setLayoutParams(params);
    }

    private void updateAlerts(final BSWeatherLocationModel locationModel, final CurrentDataView currentDataView) {
        if (currentDataView == null) {
            return;
        }
        currentDataView.updateAlertsData(locationModel.getAlerts());
    }

    /**
     * The condition and the sun events are applied independently, each only when non-null. The tab
     * delegate is attached only when a condition exists.
     */
    private void updateCurrentConditions(final BSWeatherLocationModel locationModel, final CurrentDataView currentDataView) {
        if (currentDataView == null) {
            return;
        }
        final Condition currentCondition = locationModel.getCondition();
        final SunEvents sunEventsForToday = locationModel.getSunEvents();
        if (currentCondition != null) {
            currentDataView.updateCurrentData(currentCondition);
            currentDataView.delegate = tabLayoutActionDelegate;
        }
        if (sunEventsForToday != null) {
            currentDataView.updateSunEventsData(locationModel.getSunEvents(), locationModel.getTimezone());
        }
    }

    /**
     * Passes the daily forecasts together with the location's timezone, then routes the view's
     * actions to the shared tab delegate.
     */
    private void updateDailyForecast(final BSWeatherLocationModel locationModel, final ForecastView forecastView) {
        if (forecastView == null) {
            return;
        }
        forecastView.updateData(locationModel.getDailyForecasts(), locationModel.getTimezone());
        forecastView.delegate = tabLayoutActionDelegate;
    }

    /**
     * Shows the hourly forecasts with the location's timezone and keeps the tomorrow part visible.
     */
    private void updateHourlyForecast(final BSWeatherLocationModel locationModel, final MasterGraphView masterGraphView) {
        if (masterGraphView == null) {
            return;
        }
        masterGraphView.displayData(locationModel.getHourlyForecasts(), locationModel.getTimezone());
        masterGraphView.delegate = tabLayoutActionDelegate;
        masterGraphView.hideTomorrow(false);
    }

    /**
     * Unlike the other helpers, this has no null check; bindView calls it only when the radar
     * section is shown. Making this fragment the delegate routes the radar's map button to
     * radarViewMapButtonPressed.
     */
    private void updateRadar(final BSWeatherLocationModel locationModel, final RadarView radarView) {
        radarView.delegate = this;
        radarView.setLocation(locationModel);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_weather_overview;
    }

    @Override
    public void bindView(PagerVH holder, int position) {
        final View rootView = holder.itemView;
        CurrentDataView currentDataView = rootView.findViewById(R.id.currentDataView);
        // The listener captures position and looks up the model only when an alert is tapped.
        currentDataView.setOnAlertClickListener(view -> BSFavLocManager.getInstance().alertTapped(locationModels.get(position)));
        MasterGraphView masterGraphView = rootView.findViewById(R.id.hourly_forecast_view);
        ForecastView forecastView = rootView.findViewById(R.id.forecastView);
        RadarView radarView = rootView.findViewById(R.id.radarView);
        LinearLayout hourlyForecastLayout = rootView.findViewById(R.id.hourly_forecast_view_common);
        LinearLayout singleRadar = rootView.findViewById(R.id.viewRadar);
        updateCurrentConditions(locationModels.get(position), currentDataView);
        updateHourlyForecast(locationModels.get(position), masterGraphView);
        updateDailyForecast(locationModels.get(position), forecastView);
        updateAlerts(locationModels.get(position), currentDataView);
        // When the radar section is hidden, both the wrapper and the radar view are removed from
        // layout.
        if (!BaronForecast.getInstance().getHideRadarMapSection()) {
            radarView.setOnClickListener(radarClickListener);
            updateRadar(locationModels.get(position), radarView);
        } else {
            singleRadar.setVisibility(View.GONE);
            radarView.setVisibility(View.GONE);
        }
        setupAds(rootView, adUnits);
        resizeHourlyLayout(hourlyForecastLayout);
        masterGraphView.hideTomorrow(false);
    }

    @Override
    public void radarViewMapButtonPressed() {
        // Copies the delegate into a local, so the null check and the call use the same reference.
        BSLocationDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.radarViewMapButtonPressed();
        }
    }
}
