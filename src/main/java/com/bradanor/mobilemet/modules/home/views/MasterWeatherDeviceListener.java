/*
 * Rebuilds the master view's location list when the device location is turned off, turned on or
 * geocoded. The new list is the saved favorites, with the current device location put in front
 * when the device manager returns one, and then the active location moved to the front. The result
 * goes into the adapter held by the shared master view, and the adapter is redrawn. Each callback
 * checks the adapter's hasDeviceLocation state to decide whether a rebuild is needed. When turning
 * location off leaves the list empty, a tappable prompt replaces it and asks for the standard
 * forecast tab.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.view.View;

import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/**
 * A custom Device Manager Listener
 */

 class MasterWeatherDeviceListener extends BSDeviceManagerListener {
     MasterWeatherDeviceListener(MasterWeatherConditionView masterView) {
         this.masterView = masterView;
     }

     final MasterWeatherConditionView masterView;
     @Override
     protected void currentLocationDisabled(BSDeviceLocationModel location) {
         // A null adapter means the view has not built its list yet, so there is nothing to
         // refresh.
         if (masterView.adapter == null) {
             return;
         }
         // Only a list that still shows a device location needs rebuilding here. The device
         // location is put back only if the manager still returns a valid, enabled one.
         if (masterView.adapter.hasDeviceLocation()) {
             List<BSLocationModel> favorites = BSFavLocManager.getInstance().getLocations();
             BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
             if (deviceLocation != null) {
                 // Index 0 puts the device location ahead of the favorites, so [Home, Work]
                 // becomes [Device, Home, Work] before the active location is moved.
                 favorites.add(0, deviceLocation);
             }
             BSActiveLocationManager.getInstance().moveActiveToFront(favorites);
             masterView.adapter.setLocations(favorites);
             masterView.adapter.notifyDataSetChanged();
         }
         // An empty list hides the recycler as INVISIBLE rather than GONE, so it keeps its layout
         // space, and shows the no-locations prompt instead.
         if (masterView.adapter.getItemCount() == 0 && masterView.recyclerView != null) {
             masterView.noLocTextView.setVisibility(View.VISIBLE);
             masterView.recyclerView.setVisibility(View.INVISIBLE);
             masterView.noLocTextView.setOnClickListener(view -> {
                 // The tab controller may not exist yet; in that case the tap does nothing.
                 if (masterView.application.tabController != null) {
                     masterView.application.tabController.requestTab(TabController.TabType.STD_FORECAST);
                 }
             });
         }
     }

     @Override
     protected void currentLocationEnabled(BSDeviceLocationModel location) {
         // Turning location on before the adapter exists builds it through setupAdapter instead of
         // refreshing it.
         if (masterView.adapter == null) {
             masterView.setupAdapter();
         } else if (!masterView.adapter.hasDeviceLocation()) {
             // This sets favorites only, without inserting the device location. The geocoded
             // callback adds the device location once it arrives and the list still lacks it.
             List<BSLocationModel> favorites = BSFavLocManager.getInstance().getLocations();
             masterView.adapter.setLocations(favorites);
             masterView.adapter.notifyDataSetChanged();
         }
     }

     @Override
     protected void currentLocationGeocoded(BSDeviceLocationModel location, double accuracy) {
         if (masterView.adapter == null) {
             return;
         }
         // Rebuilds only while the list lacks a device location, so repeated geocodes for a list
         // that already shows one leave it untouched.
         if (!masterView.adapter.hasDeviceLocation()) {
             List<BSLocationModel> favorites = BSFavLocManager.getInstance().getLocations();
             BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
             if (deviceLocation != null) {
                 favorites.add(0, deviceLocation);
             }
             BSActiveLocationManager.getInstance().moveActiveToFront(favorites);
             masterView.adapter.setLocations(favorites);
             masterView.adapter.notifyDataSetChanged();
         }
     }
 }
