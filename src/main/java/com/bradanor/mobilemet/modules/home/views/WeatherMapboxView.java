/*
 * Shows a radar map tile on the home screen, backed by a child SimpleMapboxFragment. onCreateView
 * inflates the layout through BaseTileView, installs the fragment and registers a device listener
 * that recenters the map when the current device location becomes enabled; onDestroyView removes
 * that listener. onResume labels the tile from its MapTileModel, recenters through
 * showFirstLocation and registers a local broadcast receiver for "forecastTileChangedLocation",
 * which onStop unregisters. The receiver moves the map to the location whose uuid the broadcast
 * carries, and currentLocation records what the map shows so a tap can pass it to BaronForecast
 * before opening the map tab.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.tiles.MapTileModel;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.SimpleMapboxFragment;

import java.util.List;

public class WeatherMapboxView extends BaseTileView {
    TextView caption;
    ImageView transparentImage;
    // current location of map fragment
    BSLocationModel currentLocation;
    private SybeMexApplication app;
    /**
     * Set from the device configuration in onCreateView; stays -1 before the view exists.
     */
    int orientation = -1;

    public WeatherMapboxView() {
    }

    /**
     * Added in onCreateView and removed in onDestroyView, so it fires only while this view exists;
     * enabling the device location can change which location leads getMapLocations.
     */
    private final BSDeviceManagerListener deviceListener = new BSDeviceManagerListener() {
        @Override
        protected void currentLocationEnabled(BSDeviceLocationModel location) {
            showFirstLocation();
        }
    };

    /**
     * Centers the map on the first entry of getMapLocations; nothing changes when the list is
     * empty or the fragment isn't found. Shared by onResume and the device listener.
     */
    private void showFirstLocation() {
        List<BSLocationModel> locations = getMapLocations();
        if (locations.size() > 0) {
            BSLocationModel loc = locations.get(0);
            SimpleMapboxFragment fragment = (SimpleMapboxFragment) getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer);
            if (fragment != null) {
                fragment.setLocation(loc, false);
                currentLocation = loc;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        caption = view.findViewById(R.id.image_map_tile_caption);
        transparentImage = view.findViewById(R.id.map_transparent_image_view);

        // replace rather than add means a recreated view swaps in a new fragment instead of
        // stacking a second one in the container.
        SimpleMapboxFragment fragment = SimpleMapboxFragment.newInstance(false, true);
        fragment.useDefaultRadarProduct = true;
        getChildFragmentManager().beginTransaction().replace(R.id.mapFragmentContainer, fragment).commit();

        app = SybeMexApplication.getInstance();
        // Pairs with the removal in onDestroyView; registering here ties the listener's lifetime
        // to the view rather than to the fragment.
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);

        orientation = getContext().getResources().getConfiguration().orientation;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        app = SybeMexApplication.getInstance();
        // For a tile that isn't a MapTileModel there is no label, no recentering and no receiver;
        // only the overlay click handler is set.
        if (tile instanceof MapTileModel) {
            MapTileModel mapTile = (MapTileModel) tile;
            if (caption != null)
                caption.setText(mapTile.getLabel());

            if (titleView != null)
                titleView.setText(mapTile.getLabel());

            showFirstLocation();

            if (getMapLocations().size() > 0) {
                LocalBroadcastManager.getInstance(app.getApplicationContext()).registerReceiver(locationReceiver, new IntentFilter("forecastTileChangedLocation"));
            }
        }

        if (transparentImage != null) {
            transparentImage.setOnClickListener(v -> {
                // Stores the shown location on the BaronForecast singleton before requesting the
                // map tab; with no location shown, the previous centerMapOnLocation value is left
                // as is.
                if (currentLocation != null)
                    BaronForecast.getInstance().centerMapOnLocation = currentLocation;

                app.tabController.requestTab(TabController.TabType.STD_MAP);
                AnalyticsManager.getInstance().logEvent("Map_Tile_Clicked", null);
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(app.getApplicationContext()).unregisterReceiver(locationReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_tile;
    }

    // Handles clicking/tapping the tile, switches to the map tab.
    @Override
    protected void tileWasTapped() {
        app.tabController.requestTab(TabController.TabType.STD_MAP);
        AnalyticsManager.getInstance().logEvent("Map_Tile_Clicked", null);
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    /**
     * Builds the candidate list: favorites, with the device location inserted at index 0 when
     * valid and user-enabled, then the active location moved to the front. E.g. favorites A, B and
     * an enabled device location D give D, A, B before reordering.
     */
    private List<BSLocationModel> getMapLocations() {
        List<BSLocationModel> allLocations = BSFavLocManager.getInstance().getLocations();

        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (deviceLocation != null && deviceLocation.getUserEnabled())
            allLocations.add(0, deviceLocation);

        // Create a local list where the active location is at the top.
        BSActiveLocationManager.getInstance().moveActiveToFront(allLocations);

        return allLocations;
    }

    /**
     * Rebuilds the list and scans it in order, returning the first match; a null uuid matches
     * nothing, since equals(null) is false, and yields null.
     */
    private BSLocationModel findLocationByUuid(String uuid) {
        List<BSLocationModel> locations = getMapLocations();

        for (int i = 0; i < locations.size(); i++) {
            BSLocationModel location = locations.get(i);
            if (location.getUuid().equals(uuid)) {
                return locations.get(i);
            }
        }
        return null;
    }

    /**
     * A broadcast naming an unknown uuid, or arriving while no map fragment is present, changes
     * nothing.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //update model tile
            String uuid = intent.getStringExtra("uuid");
            BSLocationModel location = findLocationByUuid(uuid);

            SimpleMapboxFragment fragment = (SimpleMapboxFragment) getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer);
            if (location != null && fragment != null) {
                fragment.setLocation(location, false);
                currentLocation = location;
            }
        }
    };
}
