/*
 * Writes every NWS alert of each location from BSLocationManager into the tile caption, one line
 * per alert. The listener is added to each location on resume and removed on pause, so alert
 * updates redraw the caption only between those calls. A tap asks TabController for the Alert
 * page.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts tile: the NWS alerts in force at the device and saved locations, one line each, kept up
 * to date while shown. A tap opens the alerts page.
 */
public class AlertsTileView extends BaseTileView {
    private TextView captionView;
    /**
     * Replaced in each onResume; onPause removes the listener from this same list, so it must not
     * change in between.
     */
    private List<BSLocationModel> locations = new ArrayList<>();

    private final BSWeatherLocationModelListener alertsListener = new BSWeatherLocationModelListener() {
        @Override
        public void didUpdateAlerts() {
            // Updates before the view exists are dropped; post runs the redraw on the caption's UI
            // thread.
            if (captionView != null) {
                captionView.post(AlertsTileView.this::showAlerts);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.home_link_tile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        captionView = view.findViewById(R.id.tile_caption);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        locations = new BSLocationManager().getOrderedLocationList(true);
        for (BSLocationModel location : locations) {
            location.addWeatherListener(alertsListener);
        }
        showAlerts();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BSLocationModel location : locations) {
            location.removeWeatherListener(alertsListener);
        }
    }

    private void showAlerts() {
        // Skips redrawing when the view is gone or the fragment is detached, where getString would
        // throw.
        if (captionView == null || getContext() == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (BSLocationModel location : locations) {
            // The device location shows its actual name and saved locations their nicknames.
            String name = location instanceof BSDeviceLocationModel ? location.getActualName() : location.getNickName();
            for (AlertPolygon alert : location.getAlerts()) {
                text.append(name).append(": ").append(alert.event).append('\n');
            }
        }
        // trim drops the final newline; with no alerts at all the caption shows the home_no_alerts
        // string.
        captionView.setText(text.length() == 0 ? getString(R.string.home_no_alerts) : text.toString().trim());
    }

    @Override
    protected void tileWasTapped() {
        TabController tabController = SybeMexApplication.getInstance().tabController;
        // A request made while no tab host is registered is kept by TabController until one
        // registers.
        if (tabController != null) {
            tabController.requestTab(TabController.TabType.Alert);
        }
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }
}
