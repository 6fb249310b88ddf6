/*
 * Runs a timed splash sequence on the handler of the thread that builds the controller. 1400 ms
 * after construction a task shows a secondary splash image, choosing a random local bitmap first
 * and otherwise a remote image picked by the id resource. It then reposts itself for 3000 ms, and
 * that second run tells the delegate the splash screens are done. The two shown flags survive
 * recreation through saveInstance and the constructor, so a restored screen whose secondary image
 * was already shown goes straight to the delegate.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bradanor.mobilemet.Controllers.ActivityController;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class SplashScreenController implements ActivityController {
    private final Activity activity;
    private final Handler handler = new Handler();
    private final Runnable splashRunnable = new SecondarySplashTask();
    private final String secondarySplashId;
    private final String secondarySplashUrl;
    private final ImageView imageView;

    /**
     * Works in two passes on the same runnable: the first shows an image, sets
     * showedSecondarySplashScreen and reposts; the second takes the else branch and calls the
     * delegate. Example: with a local image, the image appears at 1400 ms and
     * splashScreensDisplayed fires near 4400 ms.
     */
    private class SecondarySplashTask implements Runnable {
        @Override
        public void run() {
            // False when neither resource is set, or once an earlier pass or a restored bundle set
            // the flag; both cases end the sequence.
            if (shouldShowSecondarySplashScreen() && !showedSecondarySplashScreen) {
                String zipSplashUrl = "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/Splash_Screens/" + secondarySplashId + "/splash.jpg";
                Bitmap randomSplashImage = Util.load_random_splash_screen();
                if (randomSplashImage == null) {
                    // With no local image and an empty id there is nothing to load, so the
                    // delegate is told on this first pass.
                    if (!secondarySplashId.isEmpty()) {
                        Logger.iLog("BaronWx:SplashScreenController SecondarySplashScreenTask randomSplashImage is null", activity);
                        if (zipSplashUrl != null) {
                            showedSecondarySplashScreen = true;
                            // The Glide load is posted to the main looper because it binds to the
                            // ImageView.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isValidContextForGlide(activity)) {
                                        Glide.with(activity)
                                                .load(zipSplashUrl)
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .apply(new RequestOptions().centerInside())
                                                .into(imageView);
                                    }
                                }
                            });
                        }
                        // Here this is the task itself, so the repost is the same splashRunnable
                        // that cancelSplashDisplay and onStop remove.
                        handler.postDelayed(this, 3000);
                    } else {
                        if (delegate != null) delegate.splashScreensDisplayed();
                    }
                } else {
                    showedSecondarySplashScreen = true;
                    Logger.iLog("BaronWx:SplashScreenController SecondarySplashScreenTask randomSplashImage image not null", activity);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (isValidContextForGlide(activity)) {
                            Glide.with(activity)
                                    .load(randomSplashImage)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .apply(new RequestOptions().centerInside())
                                    .into(imageView);
                        }
                    });
                    handler.postDelayed(this, 3000);
                }
            } else {
                if (delegate != null) delegate.splashScreensDisplayed();
            }
        }
    }

    /**
     * Set by startTimer when the first pass is scheduled, not when an image appears.
     */
    private boolean showedSplashScreen = false;
    private boolean showedSecondarySplashScreen = false;
    public SplashScreenControllerListener delegate;

    private boolean splashCancelled = false;

    /**
     * Returns true for any non-null context except an Activity that is finishing or destroyed;
     * Glide.with rejects a destroyed activity, so every load is guarded by this check.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike onStop, also marks the splash as done; no delegate call follows.
     */
    public void cancelSplashDisplay() {
        handler.removeCallbacks(splashRunnable);
        splashCancelled = true;
    }

    public boolean didShowSplashScreen() {
        return showedSplashScreen || splashCancelled;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Drops the pending pass without setting splashCancelled, and nothing here reposts it, so the
     * delegate is not called unless startTimer runs again.
     */
    @Override
    public void onStop() {
        handler.removeCallbacks(splashRunnable);
    }

    /**
     * Flags are restored before startTimer, so a pass scheduled here already sees them.
     */
    public SplashScreenController(Bundle savedInstanceState, Activity activity, ImageView imageView) {
        this.imageView = imageView;
        this.activity = activity;

        showedSplashScreen = false;
        if (savedInstanceState != null) {
            showedSplashScreen = savedInstanceState.getBoolean("showedSplashScreen", false);
            showedSecondarySplashScreen = savedInstanceState.getBoolean("showedSecondarySplashScreen", false);
        }

        secondarySplashId = activity.getString(R.string.secondarysplashid);
        secondarySplashUrl = activity.getString(R.string.secondarySplashUrl);

        // prepare the secondary splash screen zip file
        SybeMexApplication.getInstance().config.initializeSecondarySplashZipFile(activity);

        startTimer();
    }

    /**
     * Uses the same keys the constructor reads back.
     */
    public void saveInstance(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("showedSplashScreen", showedSplashScreen);
        savedInstanceState.putBoolean("showedSecondarySplashScreen", showedSecondarySplashScreen);
    }

    /**
     * Either resource being non-empty is enough, though only the id picks the remote image.
     */
    public boolean shouldShowSecondarySplashScreen() {
        return ((!secondarySplashId.isEmpty()) || (!secondarySplashUrl.isEmpty()));
    }

    /**
     * Each call adds another pending run of the same runnable.
     */
    public void startTimer() {
        handler.postDelayed(splashRunnable, 1400);
        showedSplashScreen = true;
    }
}
