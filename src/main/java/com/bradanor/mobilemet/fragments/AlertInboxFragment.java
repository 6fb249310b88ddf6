/*
 * Adds an ad slot and an analytics load event to the SDK's alert inbox screen.
 */
package com.bradanor.mobilemet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxFragment;

public class AlertInboxFragment extends BSAlertsInboxFragment
{
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView so the inbox view already exists for the ad helper to work
        // with.
        Util.setupAd(this, v);

        AnalyticsManager.getInstance().logEvent("Inbox_Loaded", null);

        return v;
    }
}
