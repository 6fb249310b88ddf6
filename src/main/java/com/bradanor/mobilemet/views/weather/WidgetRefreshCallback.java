/*
 * Handles the result of refreshing one weather widget's data. On failure it clears the model's
 * data, clears its refreshing flag, shows a generic error on the widget, pushes the widget update
 * and passes the error to the parent handler. On success it clears the flag and, if the model asks
 * for empty-data reporting, shows a no-internet error when the location holds no usable data;
 * otherwise it displays the weather. The parent handler is notified on every path.
 */
package com.bradanor.mobilemet.views.weather;

import android.content.Context;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.utils.Logger;

/**
 * Completion handler for a widget data refresh: updates the widget and forwards the result to the parent handler.
 */
class WidgetRefreshCallback implements CompletionHandler {
    final WeatherWidgetModel model;
    final Context appcontext;
    /**
     * Used here only to look up error strings; appcontext is the one passed to logging, display
     * and widget notification.
     */
    final Context context;
    final CompletionHandler parent;

    WidgetRefreshCallback(WeatherWidgetModel model, Context appcontext, Context context, CompletionHandler parent) {
        this.model = model;
        this.appcontext = appcontext;
        this.context = context;
        this.parent = parent;
    }

    @Override
    public void onFailure(Throwable t) {
        // The data is reset and the flag cleared before the error is drawn and the widget
        // notified; the parent is told last.
        model.resetData();
        model.refreshing = false;
        WeatherWidgetModel.showWidgetError(this.model, this.appcontext, this.context.getString(R.string.widgetErrorGeneric));
        model.notifyWidgetOfUpdate(this.appcontext);
        parent.onFailure(t);
    }

    @Override
    public void onSuccess() {
        this.model.refreshing = false;
        Logger.eLog("BaronWx:Widget", "Data refresh was successful for widget " + this.model.widgetID + ".", this.appcontext);
        // The location counts as empty only when it is non-null, its condition is null, and both
        // the hourly and daily lists are null or empty. A null location never counts as empty. For
        // example, a null condition with no hourly entries but 3 daily entries still goes on to
        // displayWeatherData.
        if (this.model.reportEmptyData) {
            boolean noData = false;
            if ((model.location != null && model.location.getCondition() == null) && ((model.location.getHourlyForecasts() == null || model.location.getHourlyForecasts().isEmpty()) && (model.location.getDailyForecasts() == null || model.location.getDailyForecasts().isEmpty()))) {
                noData = true;
            }
            if (noData) {
                WeatherWidgetModel.showWidgetError(this.model, this.appcontext, context.getString(R.string.widgetErrorNoInternet));
                this.model.notifyWidgetOfUpdate(this.appcontext);
                // The parent still gets onSuccess when the no-data error is shown; the return
                // skips displayWeatherData.
                parent.onSuccess();
                return;
            }
        }
        WeatherWidgetModel.displayWeatherData(this.model, this.appcontext);
        parent.onSuccess();
    }
}
