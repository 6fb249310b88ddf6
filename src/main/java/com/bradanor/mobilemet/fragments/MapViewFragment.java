/*
 * Each time the SDK map updates, logs an analytics event naming the map products stored in the
 * "MapsConfiguration" preferences. When the view is created, it also sets up an ad and logs a load
 * event.
 */
package com.bradanor.mobilemet.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.ui.maps.BSMapFragment;

import java.util.Collections;
import java.util.Set;

public class MapViewFragment extends BSMapFragment
{
    private String       primaryProduct;
    private String       primaryProductCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Util.setupAd(this, view);

        AnalyticsManager.getInstance().logEvent("Map_Loaded", null);

        return view;
    }

    @Override
    public void mapUpdated()
    {
        // Products are read from preferences, not from the map itself. Missing keys fall back to
        // an empty string or an empty set.
        SharedPreferences prefs = getContext().getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);

        primaryProduct = prefs.getString("primaryProduct", "");
        primaryProductCode = prefs.getString("primaryProductCode", "");
        Set<String> secondaryProducts = prefs.getStringSet("secondaryProducts", Collections.emptySet());
        Set<String> secondaryProductCodes = prefs.getStringSet("secondaryProductCodes", Collections.emptySet());

        Bundle info = new Bundle();

        // Empty values are left out of the bundle. For example, with no primary product saved,
        // neither primary key is sent.
        if (!primaryProduct.isEmpty())
        {
            info.putString("primaryProduct", primaryProduct);
            info.putString("primaryProductCode", primaryProductCode);
        }

        if (!secondaryProducts.isEmpty())
        {
            // Names and codes are turned into arrays separately, each from its own stored set.
            info.putStringArray("secondaryProducts", Util.convertSetToStringArray(secondaryProducts));
            info.putStringArray("secondaryProductCodes", Util.convertSetToStringArray(secondaryProductCodes));
        }

        // The event is logged even when both checks fail, in which case the bundle is empty.
        AnalyticsManager.getInstance().logEvent("Map Page Loaded with products: ", info);
    }
}
