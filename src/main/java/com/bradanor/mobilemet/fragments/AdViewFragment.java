/*
 * Hosts one AdMob banner inside a frame container and keeps the ad alive across view recreation.
 * onCreate reads the ad unit and the force-banner flag from the arguments. onCreateView builds a
 * container each time, but builds the AdView only the first time, sizing it from the adaptive-ads
 * setting, tablet resources or the flag, then attaches it. onDestroyView detaches both views and
 * drops the container, so the next view reuses the same AdView. onDestroy destroys the ad, and
 * onPause and onResume forward to it.
 */
package com.bradanor.mobilemet.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewFragment extends Fragment
{
    private FrameLayout  adContainer   = null;
    private String       adUnit        = null;
    private boolean      forceBannerSize = false;

    /**
     * Outlives the fragment's view: it is created once in onCreateView and released only in
     * onDestroy.
     */
    private AdView       adView        = null;

    /**
     * Builds an ad view and starts loading it at once. The height is the ad size's pixel height
     * and the width fills the parent.
     */
    private static AdView createAdView(Activity activity, String adUnit, AdSize adSize)
    {
        AdView adView = new AdView(activity);

        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnit);
        adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(activity)));

        Bundle extras = new Bundle();
        // When the stored privacy flag is set, the request carries the "rdp" network extra with
        // value 1. Otherwise the extras bundle stays empty.
        if (activity.getSharedPreferences(SybeMexApplication.SETTINGS_SP, Context.MODE_PRIVATE).getBoolean(SybeMexApplication.SETTINGS_GAD_RDP_FLAG, false)) extras.putInt("rdp", 1);
        AdRequest adRequest = new AdRequest
            .Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();

        adView.loadAd(adRequest);

        return adView;
    }

    /**
     * The values travel in the arguments Bundle so that a fragment recreated by the system gets
     * the same ad unit and sizing flag.
     */
    public static AdViewFragment newInstance(String adUnit, boolean forceBannerSize)
    {
        AdViewFragment fragment = new AdViewFragment();
        Bundle args = new Bundle();
        args.putString("unit", adUnit);
        args.putBoolean("forceBannerSize", forceBannerSize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        adUnit = args.getString("unit");
        forceBannerSize = args.getBoolean("forceBannerSize");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The container is null on first creation and again after onDestroyView, so each new view
        // hierarchy gets a freshly inflated frame.
        if (adContainer == null)
        {
            adContainer = (FrameLayout)inflater.inflate(R.layout.view_frame,
                container,
                false);

            adContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (adView == null)
        {
            // Adaptive mode ignores forceBannerSize. Tablets get a leaderboard or full banner, and
            // phones get an anchored adaptive banner.
            if (BaronForecast.getInstance().getUseAdaptiveAds())
            {
                AdSize adSize;

                Activity activity = getActivity();

                Resources resources = getResources();

                if (resources.getBoolean(R.bool.tablet_mode))
                {
                    adSize = resources.getBoolean(R.bool.adsize_leaderboard) ? AdSize.LEADERBOARD : AdSize.FULL_BANNER;
                }
                else
                {
                    // Determine the screen width (less decorations) to use for the ad width.
                    if (getContext() instanceof Activity) {
                        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);

                        float widthPixels = outMetrics.widthPixels;
                        float density = outMetrics.density;

                        // Converts the display width from pixels to dp, the unit the adaptive size
                        // call takes. For example, 1080 px at density 2.625 gives 411 dp.
                        int adWidth = (int) (widthPixels / density);
                        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
                    } else {
                        // Falls back to the fixed standard banner when the context is not an
                        // Activity.
                        adSize = AdSize.BANNER;
                    }
                }

                adView = createAdView(activity, adUnit, adSize);
            }
            else
            {
                AdSize adSize;

                Activity activity = getActivity();

                if (forceBannerSize)
                {
                    adSize = AdSize.BANNER;
                }
                else
                {
                    Resources resources = getResources();

                    // Outside adaptive mode, phones get BANNER, while tablets choose a leaderboard
                    // or full banner from the resource flag.
                    adSize = resources.getBoolean(R.bool.tablet_mode) ? (resources.getBoolean(R.bool.adsize_leaderboard) ? AdSize.LEADERBOARD : AdSize.FULL_BANNER) : AdSize.BANNER;
                }

                adView = createAdView(activity, adUnit, adSize);
            }
        }

        // The retained AdView was removed from its old parent in onDestroyView, so it can be added
        // to this new container.
        adContainer.addView(adView);

        return adContainer;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (adView != null)
        {
            adView.destroy();
        }

        adView = null;
        adContainer = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Both views are detached so the kept AdView has no parent when the next onCreateView adds
        // it again.
        Util.yankFromParent(adContainer);
        Util.yankFromParent(adView);

        adContainer = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (adView != null)
        {
            adView.pause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (adView != null)
        {
            adView.resume();
        }
    }
}
