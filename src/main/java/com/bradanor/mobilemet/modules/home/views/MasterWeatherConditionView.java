/*
 * Builds a horizontal RecyclerView with a PagerSnapHelper over a copy of the ordered location
 * list, and keeps it in step with the home page through one local broadcast action that it both
 * sends and receives. A drag the user ends sends the uuid of the card in full view, and the
 * receiver, registered only between onResume and onPause, scrolls to the card whose uuid arrives.
 * The device listener is added with the view and removed in onDestroyView, and setupAdapter
 * rebuilds every card from scratch each time it is called while a view exists.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather tile: a card of current conditions and three days for each location (the active one
 * first), one card at a time. Swiping to a card tells the home page ("forecastTileChangedLocation"
 * with its uuid); the same broadcast from the location strip brings that location's card into view.
 * With no location it shows a text that opens the forecast page.
 */
public class MasterWeatherConditionView extends BaseTileView {
    /**
     * Action of the local broadcast that the scroll listener sends and the receiver listens for;
     * the extra "uuid" carries the location's uuid.
     */
    static final String LOCATION_CHANGED = "forecastTileChangedLocation";

    WeatherConditionAdapter adapter;
    RecyclerView recyclerView;
    TextView noLocTextView;
    SybeMexApplication application;
    private LinearLayoutManager layoutManager;
    private MasterWeatherDeviceListener deviceListener;
    /**
     * Set when the user starts a drag and cleared when the scroll comes to rest, so only scrolls
     * the user began are broadcast.
     */
    private boolean dragging = false;

    @Override
    protected int getLayoutId() {
        return R.layout.home_weather_tile;
    }

    @Override
    protected void tileWasTapped() {
    }

    @Override
    protected boolean allowsTap() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates home_weather_tile and writes the title; no click listener is
        // set, since allowsTap is false.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        application = SybeMexApplication.getInstance();
        noLocTextView = view.findViewById(R.id.noLocTextView);
        recyclerView = view.findViewById(R.id.weatherRecyclerView);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Each scroll ends snapped on a single card, so at rest
        // findFirstCompletelyVisibleItemPosition names the card shown.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        setupAdapter();
        // The listener is given this tile and stays registered with the device manager singleton
        // until onDestroyView removes this same instance.
        deviceListener = new MasterWeatherDeviceListener(this);
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);
        return view;
    }

    /** Fills the cards from the device and saved locations, the active one first. */
    void setupAdapter() {
        // After onDestroyView the view is gone and recyclerView is null, so a call then does
        // nothing.
        if (recyclerView == null) {
            return;
        }
        List<BSLocationModel> locations = new BSLocationManager().getOrderedLocationList(true);
        // The list is used as it stands after moveActiveToFront, so the order it leaves is the
        // order of the cards.
        BSActiveLocationManager.getInstance().moveActiveToFront(locations);
        // A new adapter on each call; attaching it recycles the cards of the previous one.
        adapter = new WeatherConditionAdapter(getActivity());
        adapter.setLocations(locations);
        recyclerView.setAdapter(adapter);
        boolean none = adapter.getItemCount() == 0;
        noLocTextView.setVisibility(none ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while the text shows.
        recyclerView.setVisibility(none ? View.INVISIBLE : View.VISIBLE);
        noLocTextView.setOnClickListener(v -> {
            // A tap does nothing until the application has a tab controller.
            if (application.tabController != null) {
                application.tabController.requestTab(TabController.TabType.STD_FORECAST);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered with the application context only while resumed, so a broadcast sent while
        // this tile is paused is missed and its card stays put.
        LocalBroadcastManager.getInstance(application).registerReceiver(locationReceiver, new IntentFilter(LOCATION_CHANGED));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(application).unregisterReceiver(locationReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
        // recycles the cards, which stop listening to their locations
        recyclerView.setAdapter(null);
        // Leaves setupAdapter and the receiver doing nothing until a new view is made.
        recyclerView = null;
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView view, int state) {
            // A fling goes DRAGGING, then SETTLING, then IDLE; the flag survives SETTLING, so the
            // broadcast is sent once the card stops. A scrollToPosition from the receiver never
            // enters DRAGGING, so it sends nothing and no broadcast loop arises.
            if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragging = true;
            } else if (state == RecyclerView.SCROLL_STATE_IDLE && dragging) {
                dragging = false;
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                // NO_POSITION comes back while no card is wholly in view; the size check keeps the
                // lookup inside the list.
                if (position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount()) {
                    Intent intent = new Intent(LOCATION_CHANGED);
                    intent.putExtra("uuid", adapter.locations.get(position).getUuid());
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                }
            }
        }
    };

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid = intent.getStringExtra("uuid");
            // A broadcast without a uuid, or arriving after the view is gone, is ignored.
            if (adapter == null || recyclerView == null || uuid == null) {
                return;
            }
            // Linear scan where the first matching uuid wins; an unknown uuid leaves the list
            // where it is, and a match jumps there without animation.
            for (int i = 0; i < adapter.locations.size(); i++) {
                if (uuid.equals(adapter.locations.get(i).getUuid())) {
                    recyclerView.scrollToPosition(i);
                    return;
                }
            }
        }
    };

    /** The cards of the weather tile, one per location. */
    static class WeatherConditionAdapter extends RecyclerView.Adapter<WeatherConditionViewHolder> {
        private final Activity activity;
        /**
         * The adapter's own copy, filled by setLocations before the adapter is attached; later
         * changes to the caller's list do not reach it.
         */
        final List<BSLocationModel> locations = new ArrayList<>();

        WeatherConditionAdapter(Activity activity) {
            this.activity = activity;
        }

        void setLocations(List<BSLocationModel> locations) {
            this.locations.clear();
            this.locations.addAll(locations);
        }

        /**
         * True when any card is for the device's own location, a BSDeviceLocationModel.
         */
        boolean hasDeviceLocation() {
            for (BSLocationModel location : locations) {
                if (location instanceof BSDeviceLocationModel) {
                    return true;
                }
            }
            return false;
        }

        @NonNull
        @Override
        public WeatherConditionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WeatherConditionViewHolder(parent, activity);
        }

        @Override
        public void onBindViewHolder(@NonNull WeatherConditionViewHolder holder, int position) {
            holder.onBindData(locations.get(position));
        }

        @Override
        public int getItemCount() {
            return locations.size();
        }

        @Override
        public void onViewRecycled(@NonNull WeatherConditionViewHolder holder) {
            // viewDetached runs only for holders that were bound to a location; viewRecycled runs
            // for every recycled holder.
            if (holder.locationModel != null) {
                holder.viewDetached();
            }
            holder.viewRecycled();
        }
    }
}
