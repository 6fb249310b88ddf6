/*
 * Builds a tiled home screen: the configured page's tiles are grouped into rows, and each row is
 * added as a tagged child fragment holding one full-width tile or up to two smaller ones, under a
 * swipeable strip of saved locations. A swipe reaches currentLocationChanged, which records the
 * choice with the favourite and active-location managers and broadcasts the new uuid locally. The
 * fragment's own receiver hears that broadcast and moves the strip without going through the swipe
 * callback. The shared locations list is reloaded on resume and on device-location events, and
 * patched in place by the favourite-location listener. Listeners are paired: added in onCreateView
 * or onResume, removed in onDestroyView or onPause.
 */
package com.bradanor.mobilemet.modules.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.pages.HomePageModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.modules.home.views.AdTileView;
import com.bradanor.mobilemet.modules.home.views.AlertsTileView;
import com.bradanor.mobilemet.modules.home.views.BaseTileView;
import com.bradanor.mobilemet.modules.home.views.ExternalWebPageView;
import com.bradanor.mobilemet.modules.home.views.FullRowView;
import com.bradanor.mobilemet.modules.home.views.HalfRowView;
import com.bradanor.mobilemet.modules.home.views.MasterWeatherConditionView;
import com.bradanor.mobilemet.modules.home.views.TabletFeedView;
import com.bradanor.mobilemet.modules.home.views.TabletMediaView;
import com.bradanor.mobilemet.modules.home.views.TabletTwitterTileView;
import com.bradanor.mobilemet.modules.home.views.UGCTileView;
import com.bradanor.mobilemet.modules.home.views.WeatherMapboxView;
import com.bradanor.mobilemet.modules.home.views.WebPageTileView;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;
import com.sybemex.forecastsdk.ui.forecast.CurrentLocationAction;
import com.sybemex.forecastsdk.ui.forecast.SeparateCurrentLocationView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TiledHomeFragment extends Fragment implements CurrentLocationAction {
    protected LinearLayout layout;
    protected final static String TAG = "TiledHomeFragment";
    /**
     * Stays true from the first onCreateView until onDestroy, so a view recreated for the same
     * fragment instance does not build its rows a second time.
     */
    protected boolean created = false;
    private View shadowView;
    private BSLocationDataSource locationSource;
    /**
     * Positions in this list are the indexes the strip reports and selectedIndex refers to. It is
     * replaced wholesale on reload and edited in place by favLocListener.
     */
    private List<BSLocationModel> locations = new ArrayList<>();
    private SeparateCurrentLocationView currentLocationView;
    /**
     * -1 means nothing is selected yet, so any first valid index, including 0, passes the change
     * guards in currentLocationChanged and updateSelectedLocation.
     */
    private int selectedIndex = -1;

    public TiledHomeFragment() {
    }

    /**
     * Returns a new tile view for the type; every type not listed falls back to UGCTileView.
     */
    public BaseTileView createView(HomeTile.Type type) {
        switch (type) {
            case STD_ALERTS:
                return new AlertsTileView();
            case STD_FEED:
                return new TabletFeedView();
            case STD_TWITTER:
                return new TabletTwitterTileView();
            case STD_MAP:
                return new WeatherMapboxView();
            case STD_WEB:
                return new WebPageTileView();
            case STD_EXTERNAL_WEB:
                return new ExternalWebPageView();
            case STD_MEDIA:
                return new TabletMediaView();
            case STD_WEATHER:
                return new MasterWeatherConditionView();
            case STD_ADS:
                return new AdTileView();
            default:
                return new UGCTileView();
        }
    }

    @Override
    public void currentLocationChanged(int currentSelection) {
        // Ignores a repeat of the current index and any index past the list, e.g. index 3 against
        // a list that has shrunk to two locations since the strip was filled.
        if (currentSelection != selectedIndex && currentSelection < locations.size()) {
            selectedIndex = currentSelection;

            BSLocationModel currentForecastLocation = locations.get(currentSelection);

            BSFavLocManager.getInstance().setLocationVisible(currentForecastLocation);

            BSActiveLocationManager.getInstance().setSelectedLocation(currentForecastLocation.getUuid());
            updateSelectedLocation(currentSelection);
            // Notify the tiles
            Intent intent = new Intent("forecastTileChangedLocation");
            intent.putExtra("uuid", locations.get(currentSelection).getUuid());
            // The broadcast goes through the app-local manager. This fragment's own
            // locationChangeReceiver also gets it while resumed; since selectedIndex normally
            // matches already, the receiver only moves the strip.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getView().invalidate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.locationSource = new BSLocationManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_home, container, false);

        locations = locationSource.getOrderedLocationList(true);
        layout = v.findViewById(R.id.linearLayout);
        currentLocationView = v.findViewById(R.id.currentLocationViewPagerView);
        // The strip gets a copy, so in-place edits to locations reach it only when they are pushed
        // again through updateLocations or setCurrentLocationModels.
        currentLocationView.setCurrentLocationModels(new ArrayList<>(locations), false);
        shadowView = v.findViewById(R.id.blank_view_shadow);

        // When there is at least one location, the first is marked visible by default; onResume
        // may then switch to the stored active location.
        if (locations.size() > 0) {
            BSFavLocManager.getInstance().setLocationVisible(locations.get(0));
        }

        BSFavLocManager.getInstance().addLocationChangeListener(favLocListener);
        currentLocationView.setSwipeDelegate(this);

        if (!created) {
            HomePageModel page = (HomePageModel) SybeMexConfig.getPage(this);
            if (page != null) {
                List<HomeTile> tileModels = page.tiles;
                if (tileModels != null) {
                    List<List<HomeTile>> rows = groupTilesIntoRows(tileModels);
                    // The first pass walks the same row count as the build below and clears any
                    // child fragment still holding the tags row0, row1 and so on, one committed
                    // transaction per row. This keeps the adds below from stacking a second
                    // fragment under the same tag.
                    for (int i = 0; i < rows.size(); i++) {
                        String tag = "row" + i;

                        FragmentManager fragmentManager = getChildFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag(tag);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        if (fragment != null) {
                            // Drop a row left over from an earlier creation
                            transaction.remove(fragment);
                        }
                        transaction.commit();
                    }
                }
            }

            // The second pass reads the page again and adds one row fragment per group under the
            // same tags. The rows go into the linear layout in order, so they appear top to bottom
            // as they were grouped.
            page = (HomePageModel) SybeMexConfig.getPage(this);
            if (page != null) {
                List<HomeTile> tileModels = page.tiles;
                if (tileModels != null) {
                    List<List<HomeTile>> rows = groupTilesIntoRows(tileModels);
                    for (int i = 0; i < rows.size(); i++) {
                        String tag = "row" + i;
                        List<HomeTile> list = rows.get(i);

                        // The row kind follows the first tile. A full tile gets a FullRowView.
                        // Anything else, including a lone half tile or an ads tile that closed its
                        // row, gets a HalfRowView whose right slot is filled only if a second tile
                        // exists.
                        if (list.get(0).getSize() == HomeTile.TileSize.FULL) {
                            FullRowView fullRow = new FullRowView();

                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            transaction.add(layout.getId(), fullRow, tag);
                            transaction.commit();

                            HomeTile model = list.get(0);
                            // Commit only schedules the add, so the tile view is handed to the row
                            // before the row fragment has run its own lifecycle.
                            BaseTileView view = createView(model.getType());
                            view.setTileModel(model);
                            fullRow.setInnerFragment(view, model);
                        } else {
                            HalfRowView halfRowView = new HalfRowView();
                            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                            transaction.add(layout.getId(), halfRowView, tag);
                            transaction.commit();

                            // left
                            HomeTile model = list.get(0);
                            BaseTileView view = createView(model.getType());
                            view.setTileModel(model);
                            halfRowView.setLeftFragment(view);

                            // right
                            if (list.size() > 1) {
                                model = list.get(1);
                                view = createView(model.getType());
                                view.setTileModel(model);
                                halfRowView.setRightFragment(view);
                            }
                        }
                    }
                }
            }
        }

        // Set even when no page or tiles were found, so a later view recreation does not retry the
        // build.
        created = true;

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        created = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BSFavLocManager.getInstance().removeLocationChangeListener(favLocListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes each registration made in onResume, so no swipe, device or broadcast callback
        // reaches a paused fragment.
        currentLocationView.unRegisterCallback();
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(locationChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(getActivity().getApplicationContext(), this);
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);
        currentLocationView.registerCallback();
        // Reloads the list because locations may have been added, removed or reordered while
        // paused. The strip itself is refreshed only by updateLocationViews at the end.
        locations = locationSource.getOrderedLocationList(true);

        // The loop below finds the stored active location by uuid and stops at the match, leaving
        // its position in index. With no match, index ends equal to the list size (e.g. 3 for
        // three items), and the check then skips the selection.
        BaseLocationModel currentLocation = BSActiveLocationManager.getInstance().getSelectedLocation();

        if (currentLocation != null) {
            int index = 0;
            Iterator<BSLocationModel> iterator = locations.iterator();

            while (iterator.hasNext()) {
                if (iterator.next().getUuid().equals(currentLocation.getUuid()))
                    break;
                ++index;
            }

            if (index < locations.size()) {
                // Moves the strip first, then currentLocationChanged records and broadcasts the
                // selection unless the index already equals selectedIndex.
                currentLocationView.selectLocation(index, false);
                currentLocationChanged(index);
            }

        }
        updateLocationViews();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(locationChangeReceiver, new IntentFilter("forecastTileChangedLocation"));
    }

    /**
     * Splits the ordered tiles into rows of one or two tiles. A FULL tile always sits alone, other
     * tiles pair up two at a time, and an ads tile closes the row it joins. Example: [FULL, HALF,
     * HALF, HALF, ADS half, HALF, FULL] gives [FULL], [HALF, HALF], [HALF, ADS], [HALF], [FULL];
     * the lone HALF is flushed when the next FULL arrives. An empty list gives no rows.
     */
    private List<List<HomeTile>> groupTilesIntoRows(List<HomeTile> tileModels) {
        List<List<HomeTile>> rows = new ArrayList<>();
        if (tileModels.size() == 0) return rows;

        // The first tile is handled outside the loop. It closes its row at once only when it is
        // full or ads; otherwise it waits for a partner.
        HomeTile tileModel = tileModels.get(0);
        List<HomeTile> tempList = new ArrayList<>();
        tempList.add(tileModel);
        if (tileModel.getSize() == HomeTile.TileSize.FULL || tileModel.getType() == HomeTile.Type.STD_ADS) {
            rows.add(tempList);
            tempList = new ArrayList<>();
        }

        for (int i = 1; i < tileModels.size(); i++) {
            tileModel = tileModels.get(i);
            HomeTile.TileSize size = tileModel.getSize();
            if (size == HomeTile.TileSize.FULL && !tempList.isEmpty()) {
                // a full tile does not share a row
                rows.add(tempList);
                tempList = new ArrayList<>();
            }
            tempList.add(tileModel);
            boolean wrapList = false;
            if (size == HomeTile.TileSize.FULL) {
                wrapList = true;
            }

            // half and quarter tiles go two to a row (a row shows one or two tiles)
            if (size != HomeTile.TileSize.FULL && tempList.size() > 1) {
                wrapList = true;
            }

            if (tileModel.getType() == HomeTile.Type.STD_ADS) {
                wrapList = true;
            }

            if (wrapList) {
                rows.add(tempList);
                tempList = new ArrayList<>();
            }

        }
        // Flushes a trailing single non-full tile; e.g. an odd count of half tiles leaves the last
        // one in a row of its own.
        if (!tempList.isEmpty()) {
            rows.add(tempList);
        }

        return rows;
    }

    /**
     * Does the same update as the start of currentLocationChanged but sends no broadcast, so a
     * selection that arrives by broadcast does not send another one.
     */
    private void updateSelectedLocation(int currentSelection) {
        if (currentSelection != selectedIndex && currentSelection < locations.size()) {
            selectedIndex = currentSelection;
            BSLocationModel currentForecastLocation = locations.get(currentSelection);
            BSFavLocManager.getInstance().setLocationVisible(currentForecastLocation);
            BSActiveLocationManager.getInstance().setSelectedLocation(currentForecastLocation.getUuid());
        }
    }

    /**
     * The strip gets its own copy of the list. The strip and its shadow are hidden together when
     * the list is empty.
     */
    private void updateLocationViews() {
        currentLocationView.setCurrentLocationModels(new ArrayList<>(locations), false);
        currentLocationView.setVisibility(locations.isEmpty() ? View.GONE : View.VISIBLE);
        shadowView.setVisibility(locations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Either change reloads the ordered list and refreshes the strip; selectedIndex is left as it
     * was.
     */
    private final BSDeviceManagerListener deviceListener = new BSDeviceManagerListener() {
        @Override
        protected void currentLocationDisabled(BSDeviceLocationModel deviceLocationModel) {
            locations = locationSource.getOrderedLocationList(true);
            updateLocationViews();
        }

        @Override
        protected void currentLocationEnabled(BSDeviceLocationModel deviceLocationModel) {
            locations = locationSource.getOrderedLocationList(true);
            updateLocationViews();
        }
    };

    private final BroadcastReceiver locationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid = intent.getStringExtra("uuid");
            int pos = -1;
            for (int i = 0; i < locations.size(); i++) {
                if (uuid.equals(locations.get(i).getUuid())) {
                    pos = i;
                    break;
                }
            }
            if (pos == -1) return;

            currentLocationView.unRegisterCallback();
            currentLocationView.selectLocation(pos, false);
            updateSelectedLocation(pos);
            currentLocationView.registerCallback();
        }
    };

    private final BSFavLocManagerListener favLocListener = new BSFavLocManagerListener() {
        @Override
        protected void locationAdded(BSLocationModel loc) {
            // Appends the new location at the end and passes the same list, not a copy, to the
            // strip.
            locations.add(loc);
            currentLocationView.updateLocations(locations);
        }

        @Override
        protected void locationDeleted(String uuid) {
            // Matches uuids ignoring case; if several match, only the last one is removed. The
            // strip is refreshed even when nothing matched.
            BSLocationModel deleteModel = null;
            for (BSLocationModel model : locations) {
                if (model.getUuid().equalsIgnoreCase(uuid)) {
                    deleteModel = model;
                }
            }
            if (deleteModel != null) locations.remove(deleteModel);
            currentLocationView.updateLocations(locations);
        }

        @Override
        public void alertTappedForLocation(BSLocationModel locationModel) {

        }
    };
}
