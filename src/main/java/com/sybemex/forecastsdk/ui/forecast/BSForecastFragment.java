/*
 * Hosts one WeatherOverviewFragment as a child, created once in onCreate, and refills it on every
 * onResume with the ordered location list, the active location's uuid, the ad units and itself as
 * delegate. The empty text is shown whenever that list is empty. As the child's delegate it only
 * forwards the radar map button to its own delegate.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;

import java.util.List;

/**
 * The forecast screen: a {@link WeatherOverviewFragment} with one page per location (the device
 * location first when shown), opened on the active location and brought up to date each time the
 * screen comes back. The radar's map button is passed to the delegate.
 */
public class BSForecastFragment extends Fragment implements BSLocationDelegate {
    /** Ad units of the pages' banners. */
    public String[] adUnits;
    private BSLocationDelegate delegate;
    private WeatherOverviewFragment overview;
    private View emptyText;

    public void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the fragment is recreated the child manager has already restored the child, so it
        // is looked up first; adding a new one unconditionally would stack two overviews in the
        // container.
        overview = (WeatherOverviewFragment) getChildFragmentManager().findFragmentById(R.id.forecast_container);
        if (overview == null) {
            overview = new WeatherOverviewFragment();
            getChildFragmentManager().beginTransaction().add(R.id.forecast_container, overview).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bs_forecast, container, false);
        emptyText = view.findViewById(R.id.forecast_empty_text);
        return view;
    }

    @Override
    public void onDestroyView() {
        emptyText = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so ad units assigned after creation still reach the pages.
        overview.delegate = this;
        overview.adUnits = adUnits;
        // Rebuilt on each resume so locations added, removed or reordered elsewhere appear when
        // the screen returns.
        List<BSLocationModel> locations = new BSLocationManager().getOrderedLocationList(true);
        BaseLocationModel active = BSActiveLocationManager.getInstance().getActiveLocation();
        // With no active location the uuid is null.
        overview.setLocationModels(locations, active != null ? active.getUuid() : null);
        emptyText.setVisibility(locations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void radarViewMapButtonPressed() {
        // The check against this stops a delegate that is this fragment from calling itself
        // without end.
        if (delegate != null && delegate != this) delegate.radarViewMapButtonPressed();
    }
}
