/*
 * The home-screen weather widget. WidgetConfigActivity sends it "WeatherWidgetAddLocation" or
 * "WeatherWidgetUpdateLocation" with the widget id, place (placeID "" = device location), coordinates,
 * name and optional background colour; these are stored and the widget's weather is refreshed. The
 * system's periodic update refreshes every configured widget; a removed widget's settings are dropped.
 */
package com.bradanor.mobilemet.views.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;

public class WeatherWidget extends AppWidgetProvider {
    public static final String ACTION_ADD = "WeatherWidgetAddLocation";
    public static final String ACTION_UPDATE = "WeatherWidgetUpdateLocation";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_ADD.equals(action) || ACTION_UPDATE.equals(action)) {
            int id = intent.getIntExtra("widgetID", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (id == AppWidgetManager.INVALID_APPWIDGET_ID) return;
            WeatherWidgetModel.save(context, id, intent.getStringExtra("placeID"), intent.getStringExtra("name"),
                    intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0), intent.getIntExtra("widgetBackgroundColor", 0));
            refresh(context, new int[]{id});
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        refresh(context, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int id : appWidgetIds) WeatherWidgetModel.delete(context, id);
    }

    /** Refreshes the configured widgets among ids; the broadcast is kept alive until all have answered. */
    private void refresh(Context context, int[] ids) {
        final PendingResult pending = goAsync();
        final int[] left = {ids.length + 1};
        CompletionHandler done = new CompletionHandler() {
            @Override
            public void onSuccess() {
                if (--left[0] == 0 && pending != null) pending.finish();
            }

            @Override
            public void onFailure(Throwable t) {
                onSuccess();
            }
        };
        Context app = context.getApplicationContext();
        for (int id : ids) {
            WeatherWidgetModel model = WeatherWidgetModel.load(app, id);
            if (model == null) {
                done.onSuccess();
                continue;
            }
            model.createLocation();
            model.refreshing = true;
            WeatherWidgetModel.showWidgetError(model, app, context.getString(R.string.misc_widget_loading));
            model.notifyWidgetOfUpdate(app);
            model.location.refreshWeatherData(new WidgetRefreshCallback(model, app, context, done));
        }
        done.onSuccess();
    }
}
