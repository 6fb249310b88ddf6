/*
 * Application subclass that, at process start, sets up analytics with the user's opt-out, the
 * forecast SDK and its keys, the web API connector, tabs and stored options, and exposes itself
 * through a static instance. onCreate builds prefsDatabase before startWebApi, whose auth store
 * reads it, and startWebApi assigns baronWebConnector before configureForecastKeys reads its
 * secret. resetAccessKey regenerates stored auth keys when the current key is rejected, then
 * passes the new pair to the connector and the forecast SDK. The temperature notification mode is
 * held in a field and also stored in the "settings" preferences.
 */
package com.bradanor.mobilemet.modules.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Pair;

import androidx.multidex.MultiDexApplication;

import com.bradanor.android.AndroidBaronWebConnector;
import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.utils.NetworkMonitoringUtil;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.Mapbox;

import java.util.List;

public class SybeMexApplication extends MultiDexApplication {

    /**
     * Assigned only by loadConfig, and only outside the "bg" process, so it stays null in that
     * process.
     */
    public SybeMexConfig config;
    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static SybeMexApplication instance;

    private MyPrefsDatabase prefsDatabase;
    private BaronWebConnector baronWebConnector;
    public NetworkMonitoringUtil mNetworkMonitoringUtil;

    public static final String SETTINGS_SP = "settings";
    public static final String SETTINGS_GMAP_BUG_FIX_APPLIED_FLAG = "google_map_bug_fix_applied";
    /**
     * Written in onCreate with the same value as the analytics opt-out flag.
     */
    public static final String SETTINGS_GAD_RDP_FLAG = "gad_rdp";

    public boolean startingFromPush = false;
    public boolean startingFromWidget = false;
    /**
     * Kept in memory only, so it is false again in each new process.
     */
    private boolean deviceInfoSentFlag = false;
    private boolean checkForUpdatesEnabled = true;
    /**
     * Set while resetAccessKey regenerates keys, so a second call can return early.
     */
    private boolean accessKeyResetInProgress = false;
    /**
     * 0 means the temperature notification is enabled; loaded from preferences in onCreate and
     * saved by setNoteBarTempMode.
     */
    private int noteBarTempMode = 0;
    /**
     * Used as a key inside the SETTINGS_SP preferences file, not as a file name.
     */
    public static final String SETTINGS_TEMPERATURE_NOTIFICATION_SP = "noteBarPreferences";

    public enum UpdateRequestSource {
        SERVICE,
        LANDING_PAGE,
        TABHOST,
        UGC,
        MAPVIEW
    }

    /**
     * Pairs the privateAccessKey resource with the secret held by baronWebConnector, so it needs
     * startWebApi to have run first.
     */
    private void configureForecastKeys() {

        //Register access keys with forecast sdk
        String accessKey = this.getString(R.string.privateAccessKey);
        String secretKey = baronWebConnector.getPrivateAccessKeySecret();
        BaronForecast.getInstance().setForecastKeys(accessKey, secretKey);
    }
    private final Util.ProgressBarManager progressBarManager = new Util.ProgressBarManager();

    private final OnPushNotificationHandler pushNotificationHandler = null;

    public TabController tabController = new TabController();
    /**
     * Guards key regeneration in resetAccessKey.
     */
    private final Object authLock = new Object();

    public static SybeMexApplication getInstance() {
        return instance;
    }

    public void deviceInfoSent() { deviceInfoSentFlag = true; }

    public BaronWebConnector getBaronWebConnector() {
        return baronWebConnector;
    }

    public boolean getCheckForUpdates() { return this.checkForUpdatesEnabled; }

    public Location getDeviceLocation() {
        return BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
    }

    public int getNoteBarTempMode() {
        return noteBarTempMode;
    }

    public MyPrefsDatabase getPrefsDatabase() {
        return this.prefsDatabase;
    }

    public Util.ProgressBarManager getProgressBarManager() {
        return progressBarManager;
    }

    /**
     * True only when the forecast SDK's units are Metric; any other unit reads as imperial.
     */
    public boolean getUseMetric() {
        return BaronForecast.getInstance().getUnits() == BaronForecast.BSForecastUnits.Metric;
    }

    public boolean isDeviceInfoSent() { return deviceInfoSentFlag; }

    /**
     * Reads the stored mode rather than the field, so it works without the application instance; a
     * missing key defaults to 0, which means enabled.
     */
    public static boolean isTemperatureNotificationEnabled(Context context) {
        int temperatureNotificationMode = context.getSharedPreferences(SETTINGS_SP, Context.MODE_PRIVATE).getInt
                (SETTINGS_TEMPERATURE_NOTIFICATION_SP, 0);
        return temperatureNotificationMode == 0;
    }

    /**
     * Uses the in-memory field, which matches the stored value once onCreate or setNoteBarTempMode
     * has run.
     */
    public boolean isTemperatureNotificationEnabled() {
        return noteBarTempMode == 0;
    }


    /**
     * Finds this process's name by matching its pid among the running processes and takes the part
     * after ':'. For example, a name ending in ":bg" gives "bg" and counts as the background
     * process, which skips building config. No colon, or no matching pid, leaves "" and counts as
     * foreground.
     */
    public void loadConfig()
    {
        ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        int myPid = android.os.Process.myPid();

        String processName = "";
        for (int i = 0; i < procInfos.size(); i++)
        {
            ActivityManager.RunningAppProcessInfo processInfo = procInfos.get(i);
            if (processInfo.pid == myPid)
            {
                processName = processInfo.processName;
                break;
            }
        }

        String process = "";
        int i = processName.indexOf(':');
        if (i != -1)
            process  = processName.substring(i + 1);

        boolean isBackgroundProcess = process.equals("bg");

        Logger.iLog("Startup::App", String.format("App created (%s)",
                isBackgroundProcess ? "background" : "foreground"), getApplicationContext());

        if (!isBackgroundProcess)
        {
            config = new SybeMexConfig();
        }
        Logger.iLog("Startup::App", "loadConfig finished", getApplicationContext());
    }

    public boolean notifyPushNotificationHandler()
    {
        if (pushNotificationHandler != null)
        {
            pushNotificationHandler.onPushNotification();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Mapbox.getInstance(this,"YOUR_MAPBOX_ACCESS_TOKEN");
        Logger.iLog("Startup::App", "Initializing SybeMexApplication", getApplicationContext());

        SharedPreferences sp = getSharedPreferences(SETTINGS_SP, Context.MODE_PRIVATE);
        // The opt-out flag defaults to false. It drives Flurry and Firebase collection (collection
        // is turned off when opted out) and is copied under the gad_rdp key.
        boolean appOptOutOfAnalytics = sp.getBoolean("SybeMexOptOutOfAnalytics", false);
        AnalyticsManager.initFlurry(this, appOptOutOfAnalytics);

        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(!appOptOutOfAnalytics);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SETTINGS_GAD_RDP_FLAG, appOptOutOfAnalytics);
        editor.apply();

        // Assigned before the SDK and analytics setup below, so code reached from here on can call
        // getInstance.
        SybeMexApplication.instance = this;
        ApplicationContextManager.getInstance().setContext(this);

        AnalyticsManager.getInstance().setContext(this);
        AnalyticsManager.getInstance().setupAnalytics();

        WeatherImageLookupTable.load(getResources(), getPackageName());

        // Must precede startWebApi, because the auth store built there reads prefsDatabase.
        prefsDatabase = new MyPrefsDatabase(this);

        // The SDK is initialized and given its app key before startWebApi calls
        // configureForecastKeys.
        BaronForecast.getInstance().initialize(this.getApplicationContext());
        BaronForecast.getInstance().setAppKey(this.getString(R.string.baronKeystoreKey));
        BaronForecast.getInstance().setAlertSharedSecret(this.getString(R.string.baronKeystoreOpenSecret));
        BaronForecast.getInstance().appName = this.getApplicationContext().getString(R.string.app_name);

        this.startWebApi();

        tabController.load(this);

        prefsDatabase.getOptions();

        // Loads the stored mode, 0 when absent, which isTemperatureNotificationEnabled reads as
        // enabled.
        this.noteBarTempMode = getSharedPreferences(SETTINGS_SP, Context.MODE_PRIVATE).getInt(SETTINGS_TEMPERATURE_NOTIFICATION_SP, 0);

        Logger.iLog("Startup::App", "loadOptions finished", getApplicationContext());

        loadConfig();
        mNetworkMonitoringUtil = new NetworkMonitoringUtil(this.getApplicationContext());
    }

    public void continueLoading()
    {
    }

    public void saveOptions() {
        tabController.save(this);
    }

    public void setCheckForUpdates(boolean checkForUpdates) {
        this.checkForUpdatesEnabled = checkForUpdates;
    }

    /**
     * Updates the field and stores the value with commit, which writes synchronously, so the
     * static check sees the new mode at once.
     */
    public void setNoteBarTempMode(int noteBarTempMode) {
        this.noteBarTempMode = noteBarTempMode;
        SharedPreferences sp = getSharedPreferences(SETTINGS_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SETTINGS_TEMPERATURE_NOTIFICATION_SP, noteBarTempMode);
        editor.commit();
    }

    public void resetAccessKey(String invalidAccessKey) {
        // Only reset when the rejected key is still the current one and no reset is running
        String baronKeystoreKey = this.getString(R.string.baronKeystoreKey);
        String hostName = this.getString(R.string.hostName);
        Pair<String, String> currentAuthKeys = getPrefsDatabase().getAuth(hostName, baronKeystoreKey);
        // If the rejected key no longer matches the stored one, another reset has already replaced
        // it, so nothing is done.
        if (!invalidAccessKey.equals(currentAuthKeys.first)) {
            return;
        }

        if (accessKeyResetInProgress) {
            return;
        }

        // Under the lock, it generates and stores new keys, reads them back, and gives the
        // connector an auth store that re-reads the stored keys on each call and pushes them to
        // the forecast SDK.
        synchronized (authLock) {

            accessKeyResetInProgress = true;
            this.getPrefsDatabase().generateNewAuthKeys(baronKeystoreKey, hostName);

            Pair<String, String> newAuthKeys = getPrefsDatabase().getAuth(hostName, baronKeystoreKey);

            if (baronWebConnector != null) {
                BaronWebConnector.AuthStore authStore = () -> {
                    Pair<String, String> updatedAuthKeys = prefsDatabase.getAuth(hostName, baronKeystoreKey);
                    if (updatedAuthKeys != null) {
                        configureForecastKeys();
                        Logger.eLog("Startup::App", "refreshWebApiForNewAuthKeys: ACCESS KEY UPDATED: " + updatedAuthKeys.first, getApplicationContext());
                        BaronForecast.getInstance().setAlertKeys(updatedAuthKeys.first, updatedAuthKeys.second);
                        return new BaronWebConnector.Auth(updatedAuthKeys.first, updatedAuthKeys.second);
                    }

                    return null;
                };
                baronWebConnector.setAuthStore(authStore);
            }

            Logger.eLog("Startup::App", "resetAccessKey: ACCESS KEY UPDATED: " + currentAuthKeys.first + " to " + newAuthKeys.first, getApplicationContext());

            // When alerts are active, the SDK updates its keys asynchronously and the result is
            // only logged; otherwise the alert keys and forecast keys are set directly.
            if (BaronForecast.getInstance().isBaronAlertsActive()) {

                BaronForecast.getInstance().updateAccessKeys(newAuthKeys.first, newAuthKeys.second, new CompletionHandler() {
                    @Override
                    public void onFailure(Throwable error) {
                        Logger.eLog("Startup::App", "Failed at updating notifications lib access keys", SybeMexApplication.this.getApplicationContext());

                    }

                    @Override
                    public void onSuccess() {
                        Logger.eLog("Startup::App", "Succeded at updating notifications lib access keys", SybeMexApplication.this.getApplicationContext());

                    }
                });
            } else {

                BaronForecast.getInstance().setAlertKeys(newAuthKeys.first, newAuthKeys.second);
                this.configureForecastKeys();
            }

            accessKeyResetInProgress = false;
        }
    }

    /**
     * Reads the host names and keys from resources, then builds a user agent of the form "<app
     * name>/<versionName> Android/<release> <manufacturer>/<model>", using "Unknown" if the
     * package lookup fails. Each call replaces baronWebConnector.
     */
    public void startWebApi() {

        String appKey = this.getString(R.string.baronKeystoreKey);
        String openSecret = this.getString(R.string.baronKeystoreOpenSecret);
        String hostName = this.getString(R.string.hostName);
        String alertsHostName = this.getString(R.string.alertsHostName);
        String mobileHostName = this.getString(R.string.mobileHostName);
        String keystoreHostName = this.getString(R.string.keystoreHostName);
        String ugcHostName = this.getString(R.string.ugcHostName);

        String privateAccessKey = this.getString(R.string.privateAccessKey);

        StringBuilder builder = new StringBuilder();
        builder.append(this.getString(R.string.app_name));
        builder.append("/");
        try {
            builder.append(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
            builder.append("Unknown");
        }
        builder.append(" Android/");
        builder.append(Build.VERSION.RELEASE);
        builder.append(" ");
        builder.append(Build.MANUFACTURER);
        builder.append("/");
        builder.append(Build.MODEL);
        String userAgent = builder.toString();

        // Reads the stored keys for this host and app key each time it is called, and returns null
        // when none are stored.
        BaronWebConnector.AuthStore authStore = () -> {
            Pair<String, String> authKeys = prefsDatabase.getAuth(hostName, appKey);
            if (authKeys == null)
            {
                return null;
            }
            else
            {
                return new BaronWebConnector.Auth(authKeys.first, authKeys.second);
            }
        };

        baronWebConnector =
                new AndroidBaronWebConnector
                        (authStore, hostName,
                                alertsHostName,
                                mobileHostName,
                                keystoreHostName,
                                ugcHostName,
                                appKey, openSecret, userAgent, privateAccessKey);

        // Also set forecast keys.
        this.configureForecastKeys();
    }

    /**
     * Callback that notifyPushNotificationHandler invokes when a handler is present.
     */
    public interface OnPushNotificationHandler {
        void onPushNotification();
    }
}
