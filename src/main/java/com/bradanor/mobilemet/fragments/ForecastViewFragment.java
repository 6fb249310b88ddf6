/*
 * Wraps the SDK forecast screen to add ads, analytics, option saving and map navigation. While its
 * view exists, it keeps a forecast update listener registered that saves the application's options
 * on each update. The radar map button switches the app to the standard map tab.
 */
package com.bradanor.mobilemet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;

public class ForecastViewFragment extends BSForecastFragment
{
    private BaronForecastListener updateListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Ad units are assigned in onCreate, before the parent class builds its view in
        // onCreateView.
        adUnits = Util.setupAdsForForecast(this);

        // Makes this fragment its own delegate so that radarViewMapButtonPressed below receives
        // the button callback.
        setDelegate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        AnalyticsManager.getInstance().logEvent("Currents_And_Forecast_Loaded", null);

        // The listener is created once and kept in the field, so onDestroyView removes the same
        // instance that was added here.
        BaronForecast.getInstance().addUpdateListener(updateListener == null ? (updateListener = () ->
        {
            SybeMexApplication.getInstance().saveOptions();
        }) : updateListener);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        BaronForecast.getInstance().removeUpdateListener(updateListener == null ? (updateListener = () ->
        {
            SybeMexApplication.getInstance().saveOptions();
        }) : updateListener);
    }

    @Override
    public void radarViewMapButtonPressed()
    {
        SybeMexApplication.getInstance().tabController.requestTab(TabController.TabType.STD_MAP);
    }
}
