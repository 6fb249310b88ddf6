/*
 * Inflates the ad tile layout and hands this fragment and its view to Util.setupAd, which sets up
 * the banner. Taps are turned off: allowsTap returns false and tileWasTapped does nothing.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;

/** The ad tile: a banner of the app's first ad unit. */
public class AdTileView extends BaseTileView {

    @Override
    protected int getLayoutId() {
        return R.layout.home_ad_tile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Util.setupAd(this, view);
        return view;
    }

    @Override
    protected void tileWasTapped() {
    }

    @Override
    protected boolean allowsTap() {
        return false;
    }
}
