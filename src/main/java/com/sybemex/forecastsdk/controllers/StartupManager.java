/*
 * Runs an app's startup as two chained state machines: a base sequence (initialize, load managers,
 * check the network, fetch weather) and an alert-registration sequence (device token, register,
 * enable alerts, fetch subscriptions, merge locations). Each step ends by calling nextStep or
 * nextRegStep, which reports the step just finished to the delegate, advances the state and runs
 * the next step, so control moves through callbacks rather than a loop. Registration starts from
 * checkInternet once the network is found. Startup is complete only when both machines reach
 * COMPLETE, checked in presentUI, which either chain may reach first.
 */
package com.sybemex.forecastsdk.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Date;
import java.util.Timer;

import org.json.JSONObject;

public class StartupManager {

    private static final String TAG = "StartupMgr";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private volatile static StartupManager instance;
    private final long refreshTime = 2592000L;
    /** Minimum spacing, in seconds, between loading subscriptions from server **/
    private final long fixSubsRefreshTime = 3600L;
    /**
     * Kept between beginStartup calls, so a later call resumes from the step where the last run
     * stopped, for example INTERNET after no network was found.
     */
    private StartupState state = StartupState.INITIALIZE;
    private RegistrationState regState = RegistrationState.WAITING_TO_REGISTER;
    private Boolean skipAlerts = false;
    private Boolean skipWeatherFetch = false;
    private Timer timer;
    private Boolean startupIsComplete = false;
    private Context context;
    /**
     * Optional listener; every notification checks it for null, so startup runs the same with no
     * delegate set.
     */
    public StartupManagerDelegate delegate;
    /**
     * Guards beginStartup against a second concurrent run; cleared only when startup completes or
     * no network is found.
     */
    private boolean executingStartup = false;

    // flag to keep from fetching subscriptions until previous fetch has completed.
    private boolean updatingSubs = false;

    public StartupManager() {
    }

    /**
     * With alerts off or skipped, jumps straight to COMPLETE; nextRegStep then leaves COMPLETE
     * unchanged and runs presentUI. Otherwise registration starts only once the base chain has
     * passed the network check, which FETCH_WEATHER or COMPLETE shows; in any other base state it
     * does nothing and regState stays WAITING_TO_REGISTER.
     */
    private void beginRegistration() {
        Log.d(TAG, "beginRegistration");
        if (!ServerApi.getInstance().usingAlerts() || skipAlerts) {
            Log.d(TAG, "beginRegistration skipAlerts");
            regState = RegistrationState.COMPLETE;
            nextRegStep();
            return;
        }
        if (state == StartupState.FETCH_WEATHER || state == StartupState.COMPLETE) {
            Log.d(TAG, "beginRegistration (state == FETCH_WEATHER || state == COMPLETE)");
            nextRegStep();
        }
    }

    private void enableAlerts() {
        if (!ServerApi.getInstance().usingAlerts() || skipAlerts) {
            Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Skipped", context);
            nextRegStep();
            return;
        }
        // When alerts are already active no server call is made; success and failure of activate
        // both advance, so a failed activation does not stop registration.
        if (!ServerApi.getInstance().isAlertsActive())  {
            Logger.iLog(TAG, "-- StartupManager:Enable Alerts", context);
            ServerApi.getInstance().activate(new PostCompletionHandler() {
                public void onSuccess(JSONObject jsonObject) {
                    Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Success ", context);
                    nextRegStep();
                }

                public void onFailure(Throwable anException) {
                    Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Error", context);
                    nextRegStep();
                }
            });
        } else {
            Log.d(TAG, "enableAlerts else");
            nextRegStep();
        }
    }

    /**
     * Dispatches the work for a base state; each branch but COMPLETE later calls nextStep, while
     * COMPLETE only tries to finish startup.
     */
    private void executeBaseStep(StartupState aState) {
        Log.d(TAG, "BaseStep: " + aState);
        switch (aState) {
            case INITIALIZE:
                initializeManagers(context);
                break;
            case LOAD:
                loadManagers();
                break;
            case INTERNET:
                checkInternet();
                break;
            case FETCH_WEATHER:
                fetchWeather();
                break;
            case COMPLETE:
                presentUI();
                break;
            case NUM_CASES:
                break;
        }
    }

    /**
     * Dispatches the work for a registration state; REGISTER_ALERTS and the steps after it
     * re-check the alert setting themselves and advance at once when it is off.
     */
    private void executeRegStep(RegistrationState registrationState) {
        Log.d(TAG, "RegStep: " + registrationState);
        switch (registrationState) {
            case WAITING_TO_REGISTER:
                beginRegistration();
                break;

            case GENERATE_FM:
                generateFM();
                break;

            case REGISTER_ALERTS:
                registerForAlerts();
                break;

            case ENABLE_ALERTS:
                enableAlerts();
                break;

            case FETCH_SUBSCRIPTIONS:
                fetchSubscriptions();
                break;

            case MERGE_LOCATIONS:
                mergeLocationsIfNeeded();
                break;

            case COMPLETE:
                presentUI();
                break;

            case NUM_CASES:
                break;
        }
    }


    private void fetchSubscriptions() {
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Skipped", context);
            nextRegStep();
            return;
        }

        // A fetch is already in flight, so this call returns without advancing regState; the
        // running fetch advances it when its callback fires.
        if (updatingSubs) return;

        updatingSubs = true;

        final SharedPreferences prefs = context.getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        Date date = new Date();
        // Seconds, to match fixSubsRefreshTime and the stored lastUpdateSubscriptions value.
        final long timeStamp = date.getTime() / 1000L;
        long lastUpdate = prefs.getLong("lastUpdateSubscriptions", 0);
        long difference = timeStamp - lastUpdate;

        // Skips the server when subscriptions exist and the last load was within an hour either
        // way: last update 1000, now 4000 gives 3000 and skips; now 5000 gives 4000 and loads. A
        // zero lastUpdate, meaning no load has been stored, always loads.
        if (BSAlertSubscriptionManager.getInstance().countSubscriptions() != 0 && lastUpdate != 0 && Math.abs(difference) <= fixSubsRefreshTime) {
            updatingSubs = false;
            Log.d(TAG, "fetchSubscriptions else");
            nextRegStep();

        } else {
            BSAlertSubscriptionManager.getInstance().loadSubscriptionsFromServer(new CompletionHandler() {
                public void onSuccess() {
                    Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Completed", context);
                    updatingSubs = false;

                    // Stores the time the request started, not when it finished; a failure stores
                    // nothing, so the next run tries the server again.
                    editor.putLong("lastUpdateSubscriptions", timeStamp);
                    editor.commit();

                    nextRegStep();
                }

                public void onFailure(Throwable anException) {
                    Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Error", context);
                    updatingSubs = false;
                    nextRegStep();
                }
            });
        }
    }

    private void fetchWeather() {
        // Both the skip path and the fetch callbacks advance, so a failed weather fetch still
        // moves the base chain on to COMPLETE.
        if (!ServerApi.getInstance().usingVelocity() || skipWeatherFetch) {
            Logger.iLog(TAG, "fetchWeather using velocity = false", context);
            nextStep();
            return;
        }
        BSFavLocManager.getInstance().fetchWeatherForLocations(new CompletionHandler() {
            @Override
            public void onSuccess() {
                Logger.iLog(TAG,"fetchWeather success", context);
                nextStep();
            }

            @Override
            public void onFailure(Throwable anError) {
                Logger.iLog(TAG,"fetchWeather failure", context);
                nextStep();
            }
        });


    }

    private void generateFM() {
        // Failure to get a token does not stop registration; the next step runs either way.
        ServerApi.getInstance().generateDeviceToken(new CompletionHandler() {
            public void onSuccess() {
                Logger.iLog(TAG, "-- StartupManager:Generate Token: Success", context);
                nextRegStep();
            }

            public void onFailure(Throwable anException) {
                Logger.iLog(TAG, "-- StartupManager:Generate Token: Error", context);
                nextRegStep();
            }
        });
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock keeps two threads
     * from both creating one.
     */
    public static StartupManager getInstance() {
        if (instance == null) {
            synchronized (StartupManager.class) {
                if (instance == null) {
                    instance = new StartupManager();
                }
            }
        }
        return instance;
    }

    private void initializeManagers(Context aContext) {
        nextStep();
    }

    /**
     * True whenever an active network exists, whether or not it can reach the internet.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;

    }

    private void loadManagers() {
        Logger.iLog(TAG, "-- StartupManager: Load Managers", context);
        ServerApi.getInstance().load();
        BSDeviceManager.getInstance().load();
        BSActiveLocationManager.getInstance().load();
        BSAlertSubscriptionManager.getInstance().load();
        // The favourite-location load is the only asynchronous one here; the base chain advances
        // from its callback whether it succeeds or fails.
        BSFavLocManager.getInstance().load(new CompletionHandler() {
            @Override
            public void onSuccess() {
                nextStep();
            }

            @Override
            public void onFailure(Throwable anError) {
                nextStep();
            }
        });
    }

    private void mergeLocationsIfNeeded() {
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Skipped", context);
            nextRegStep();
            return;
        }
        // On a count mismatch, locations are merged from the server and the base chain rewinds to
        // INTERNET so nextStep reports checkInternetComplete and fetches weather again for the
        // merged list. The base step runs before the registration step, so if that weather fetch
        // is still pending, the registration path's presentUI sees FETCH_WEATHER and waits for the
        // weather callback to finish startup.
        if (BSFavLocManager.getInstance().hasLocationCountMismatch()) {
            Logger.iLog(TAG, "-- StartupManager:Detected Mismatch in saved location count.", context);
            BSFavLocManager.getInstance().mergeLocationsFromServer(context, new CompletionHandler() {
                public void onSuccess() {
                    Logger.iLog(TAG, "-- StartupManager:Merge Locations: Completed", context);
                    // reset base state after merge
                    state = StartupState.INTERNET;
                    nextStep();
                    nextRegStep();
                }

                public void onFailure(Throwable anException) {
                    Logger.iLog(TAG, "-- StartupManager:Merge Locations: Error", context);
                    nextRegStep();
                }
            });
        } else {
            Log.d(TAG, "mergeLocationsIfNeeded else");
            nextRegStep();
        }
    }

    /**
     * Notifies the delegate with the state being left, before advancing, so each callback reports
     * the step just finished; COMPLETE stays COMPLETE.
     */
    private void moveToBaseNextStep() {
        notifyUpdate(state);
        switch (state) {
            case INITIALIZE:
                state = StartupState.LOAD;
                break;
            case LOAD:
                state = StartupState.INTERNET;
                break;
            case INTERNET:
                state = StartupState.FETCH_WEATHER;
                break;
            case FETCH_WEATHER:
                state = StartupState.COMPLETE;
                break;
            case COMPLETE:
                // no-op
                break;
            case NUM_CASES:
                break;
        }
    }

    /**
     * The transitions hard-code the order of RegistrationState; NUM_CASES is never reached from
     * here.
     */
    private void moveToRegistrationNextStep() {
        Log.d(TAG, "moveToRegistrationNextStep");
        notifyUpdate(regState);
        switch (regState) {
            case WAITING_TO_REGISTER:
                regState = RegistrationState.GENERATE_FM;
                break;

            case GENERATE_FM:
                regState = RegistrationState.REGISTER_ALERTS;
                break;

            case REGISTER_ALERTS:
                regState = RegistrationState.ENABLE_ALERTS;
                break;

            case ENABLE_ALERTS:
                regState = RegistrationState.FETCH_SUBSCRIPTIONS;
                break;

            case FETCH_SUBSCRIPTIONS:
                regState = RegistrationState.MERGE_LOCATIONS;
                break;

            case MERGE_LOCATIONS:
                regState = RegistrationState.COMPLETE;
                break;

            case COMPLETE:
                // no-op
                break;

            case NUM_CASES:
                break;
        }
    }

    /**
     * Advance first, then run the new state's step; calling it in COMPLETE runs presentUI again.
     */
    private void nextRegStep() {
        Log.d(TAG, "nextRegStep");
        moveToRegistrationNextStep();
        executeRegStep(this.regState);
    }

    private void nextStep() {
        moveToBaseNextStep();
        executeBaseStep(this.state);
    }

    private void notifyUpdate(RegistrationState aState) {
        switch (aState) {
            case WAITING_TO_REGISTER:
                break;
            case GENERATE_FM:
                if (delegate != null)
                    delegate.fmComplete();
                break;
            case REGISTER_ALERTS:
                if (delegate != null)
                    delegate.registerComplete();
                break;
            case ENABLE_ALERTS:
                if (delegate != null)
                    delegate.enableAlertsComplete();
                break;
            case FETCH_SUBSCRIPTIONS:
                if (delegate != null)
                    delegate.fetchSubscriptionsComplete();
                break;
            case MERGE_LOCATIONS:
                if (delegate != null)
                    delegate.mergeLocationsComplete();
                break;
            case COMPLETE:
                // no-op
                break;

            case NUM_CASES:
                break;
        }
    }

    private void notifyUpdate(StartupState aState) {
        switch (aState) {
            case INITIALIZE:
                if (delegate != null)
                    delegate.initComplete();
                break;
            case LOAD:
                if (delegate != null)
                    delegate.loadComplete();
                break;
            case INTERNET:
                if (delegate != null)
                    delegate.checkInternetComplete();
                break;

            case FETCH_WEATHER:
                if (delegate != null)
                    delegate.weatherFetchComplete();
                break;

            case COMPLETE:
                // no-op
                break;

            case NUM_CASES:
                break;
        }
    }

    /**
     * On success the base chain advances before registration begins, so beginRegistration sees
     * FETCH_WEATHER or COMPLETE. Without a network the run ends here with state left at INTERNET
     * and executingStartup cleared, so a later beginStartup retries this check.
     */
    public void checkInternet() {
        Logger.iLog(TAG, "checkInternet " + " " + isNetworkAvailable(), context);
        if (isNetworkAvailable()) {
            nextStep();
            if (regState == RegistrationState.WAITING_TO_REGISTER) {
                beginRegistration();
            }
        } else {
            executingStartup = false;
            if (delegate != null)
                delegate.noInternetFound();
        }
    }

    public boolean isExecutingStartup() {
        return executingStartup;
    }

    public Boolean isStartupComplete() {
        return startupIsComplete;
    }

    public void beginStartup(Activity activity) {
        beginStartup(activity.getApplicationContext(), false, false);
    }

    public void beginStartup(Context context) {
        beginStartup(context, false, false);
    }

    public void beginStartup(Activity activity, Boolean skipAlerts, Boolean skipWeatherFetch) {
        beginStartup(activity.getApplicationContext(), skipAlerts, skipWeatherFetch);
    }

    /**
     * A call made while a run is in progress is ignored, including its skip flags.
     */
    public void beginStartup(Context context, Boolean skipAlerts, Boolean skipWeatherFetch) {
        Logger.iLog(TAG, "-- StartupManager: beginStartup" + " state: " + state + " regState: " + regState, context);
        if (executingStartup == true) {
            return;
        }

        executingStartup = true;
        // Stores the application context, not the caller's, since the singleton outlives any one
        // activity.
        this.context = context.getApplicationContext();
        this.skipAlerts = skipAlerts;
        this.skipWeatherFetch = skipWeatherFetch;

        // When both machines finished on an earlier run, executeBaseStep below runs presentUI,
        // which reports completion again and clears executingStartup.
        startupIsComplete = (state == StartupState.COMPLETE) && (regState == RegistrationState.COMPLETE);

        // Captured before the base step, because executeBaseStep can run checkInternet and
        // beginRegistration and move regState on.
        RegistrationState regStateBefore = regState;
        executeBaseStep(state);

        // Resume registration if it was already past token generation before this call and startup is not complete.
        if (regStateBefore != RegistrationState.WAITING_TO_REGISTER
                && regStateBefore != RegistrationState.GENERATE_FM && ! startupIsComplete) {

            Log.d(TAG, "executeRegStep(regState) from beginStartup");
            // Re-runs the current registration step rather than the next, since it did not finish
            // on the earlier run.
            executeRegStep(regState);

        } else {
            Log.d(TAG, "executeRegStep skip, regState is " + regState);
        }
    }

    private void presentUI() {
        Logger.iLog(TAG, "presentUI regState: " + regState + " state:" + state, context);

        // Either chain may reach this first; only the second call, with both at COMPLETE, reports
        // completion and ends the run.
        startupIsComplete = (state == StartupState.COMPLETE) && (regState == RegistrationState.COMPLETE);
        if (startupIsComplete) {

            Logger.iLog(TAG, "presentUI startupIsComplete", context);

            if (delegate != null)
                delegate.startupComplete();

            executingStartup = false;
        }
    }


    private void registerForAlerts() {
        if (!ServerApi.getInstance().usingAlerts() || skipAlerts) {
            Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Skipped", context);
            nextRegStep();
            return;
        }
        // Registers only when no subscription id is stored; with one, the step is skipped.
        if (ServerApi.getInstance().hasSubscriptionId() == false) {
            Logger.iLog(TAG, "-- StartupManager:Register for Alerts", context);
            ServerApi.getInstance().register(new CompletionHandler() {
                public void onSuccess() {
                    Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Success", context);
                    nextRegStep();
                }

                public void onFailure(Throwable anException) {
                    Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Error", context);
                    nextRegStep();
                }
            });
        } else {
            Log.d(TAG, "registerForAlerts else");
            nextRegStep();
        }
    }

    private void updateSubscriptions() {
        Log.d(TAG, "updateSubscriptions");
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(TAG, "-- StartupManager:Update Subscriptions: Skipped", context);
            nextRegStep();
        }


        nextRegStep();
    }

    /**
     * The constant order is the registration order used by moveToRegistrationNextStep; NUM_CASES
     * is never assigned by the transitions.
     */
    enum RegistrationState {
        WAITING_TO_REGISTER,
        GENERATE_FM,
        REGISTER_ALERTS,
        ENABLE_ALERTS,
        FETCH_SUBSCRIPTIONS,
        MERGE_LOCATIONS,
        COMPLETE,
        NUM_CASES;
    }


    /**
     * The constant order is the base order used by moveToBaseNextStep; NUM_CASES is never assigned
     * by the transitions.
     */
    enum StartupState {
        INITIALIZE,
        LOAD,
        INTERNET,
        FETCH_WEATHER,
        COMPLETE,
        NUM_CASES;
    }

}
