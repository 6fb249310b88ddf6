/*
 * Stand-in for Google Mobile Ads' AdView (Play services cannot be had here). There is no ad service to
 * ask: every request is answered with no ad ("no fill"), so the view stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        Log.i("Ads", "no ad for unit " + adUnitId + " (" + adSize + ", " + request + "): no fill");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
