/*
 * Configures the forecast SDK from app resources and runs its startup sequence, reducing the
 * sequence's callbacks to two outcomes for a listener: no internet, or startup completed.
 * beginStartup sets up the BaronForecast singleton, installs a StartupManager delegate that mostly
 * logs each stage, then starts the manager. Completion is recorded only after the cloud values
 * fetched in startupComplete come back, and cancelStartup also sets it, so isStartupComplete means
 * finished or abandoned.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

import android.app.Activity;
import android.os.Handler;

import com.bradanor.mobilemet.Controllers.ActivityController;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.utils.RCValues;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;
import com.sybemex.forecastsdk.utils.Logger;

public class StartupController implements ActivityController {
    /**
     * Calls beginStartup when run; cancelStartup and onStop remove it from the handler.
     */
    private class StartupTask implements Runnable {
        @Override
        public void run() {
            beginStartup();
        }
    }

    /**
     * Becomes true from the cloud-values callback or from cancelStartup and is never reset.
     */
    private boolean complete = false;
    private final Handler handler = new Handler();
    private final Runnable startupRunnable = new StartupTask();
    private final Activity activity;
    public StartupControllerListener delegate;

    public StartupController(Activity activity) {
        this.activity = activity;
    }

    public void beginStartup() {
        Logger.iLog("LandingPage", "------ starting startupManager ------", activity);

        // The SDK is initialized with the application context before any setter, and all settings
        // are applied before the manager is started.
        BaronForecast.getInstance().initialize(activity.getApplicationContext());
        BaronForecast.getInstance().setColorScheme(activity.getString(R.string.ForecastSDKColorScheme));
        BaronForecast.getInstance().setBucketID(activity.getString(R.string.ForecastSDKBackgroundBucketID));
        BaronForecast.getInstance().setVelocitySDKUrls();
        BaronForecast.getInstance().setDefaultMapType(activity.getString(R.string.defaultMapType));
        BaronForecast.getInstance().setDefaultForecastRadarProductCode(activity.getString(R.string.defaultForecastRadarProductCode));
        BaronForecast.getInstance().setGooglePlacesAPIKey(activity.getString(R.string.googlePlacesAPIKey));
        BaronForecast.getInstance().setUseAdaptiveAds(activity.getResources().getBoolean(R.bool.useAdaptiveBannerAds));

        // Assigning the shared manager's delegate replaces any earlier one; it is set before
        // beginStartup so no stage callback is missed.
        StartupManager.getInstance().delegate = new StartupManagerDelegate() {
            @Override
            public void checkInternetComplete() {
                Logger.iLog("Startup:Startup", "------ checkInternetComplete Complete ------", activity);
            }

            @Override
            public void enableAlertsComplete() {
                Logger.iLog("Startup:Startup", "------ EnableAlerts Complete ------", activity);
            }

            @Override
            public void fetchSubscriptionsComplete() {
                Logger.iLog("Startup:Startup", "------ fetchSubscriptionsComplete Complete ------", activity);
            }

            @Override
            public void fmComplete() {
                Logger.iLog("Startup:Startup", "------ FM Complete ------", activity);
            }

            @Override
            public void gpsQueryComplete() {
                Logger.iLog("Startup:Startup", "------ GPS Query Complete ------", activity);
            }

            @Override
            public void gpsStartComplete() {
                Logger.iLog("Startup:Startup", "------ GPS Start Complete ------", activity);
            }

            @Override
            public void initComplete() {
                Logger.iLog("Startup:Startup", "------ Init Complete ------", activity);
            }

            @Override
            public void loadComplete() {
                Logger.iLog("Startup:Startup", "------ Load Complete ------", activity);
            }

            @Override
            public void mergeLocationsComplete() {
                Logger.iLog("Startup:Startup", "------ Location Merge Complete ------", activity);
            }

            // The only stage besides startupComplete that reaches the listener; complete stays
            // false.
            @Override
            public void noInternetFound() {
                if (delegate != null) delegate.noInternetFoundOnStartup();
            }

            @Override
            public void registerComplete() {
                Logger.iLog("Startup:Startup", "------ Register Complete ------", activity);
            }

            @Override
            public void startupComplete() {
                // The listener hears of completion only inside the fetch callback, so the Startup
                // Complete log line can come before startupCompleted reaches it.
                RCValues.getInstance().loadDefaults();
                RCValues.getInstance().fetchCloudValues(()-> {
                    Logger.iLog("Startup:Startup", "------ fetchCloudValues Complete ------", activity);
                    complete = true;
                    if (delegate != null) delegate.startupCompleted();
                });
                Logger.iLog("Startup:Startup", "------ Startup Complete ------", activity);
            }

            @Override
            public void updateSubscriptionsComplete() {
                Logger.iLog("Startup:Startup", "------ Update Subscriptions Complete ------", activity);
            }

            @Override
            public void weatherFetchComplete() {
                Logger.iLog("Startup:Startup", "------ Weather Fetch Complete ------", activity);
            }
        };

        StartupManager.getInstance().beginStartup(activity, false, false);
    }

    /**
     * Makes isStartupComplete report true, but a startup already handed to StartupManager keeps
     * its delegate, which can still call the listener.
     */
    public void cancelStartup() {
        handler.removeCallbacks(startupRunnable);
        complete = true;
    }

    public boolean isStartupComplete() {
        return complete;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Removes a pending StartupTask but leaves complete untouched, unlike cancelStartup.
     */
    @Override
    public void onStop() {
        handler.removeCallbacks(startupRunnable);
    }
}
