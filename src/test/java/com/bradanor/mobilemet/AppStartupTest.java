/*
 * Robolectric tests of the app's start, run against the WeatherServer that AppServer opens on port
 * 8086. They cover the configured pages, keystore keys kept across a restart, the splash and
 * landing page flow, the location permission asked at start, the startup controller's no-internet
 * and completed paths, and options kept across a restart. AppServer.restart builds a second
 * application on the same device storage to act as a new process. AppServer.await runs the main
 * looper until a condition holds. Tests that rely on SDK singletons first null their static
 * instance fields, so managers from earlier tests are not reused.
 */
package com.bradanor.mobilemet;

import static com.bradanor.mobilemet.AppServer.await;
import static com.bradanor.mobilemet.AppServer.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController.TabType;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.mobilemet.modules.intro.activities.SplashScreenActivity;
import com.bradanor.mobilemet.modules.intro.controllers.SplashScreenController;
import com.bradanor.mobilemet.modules.intro.controllers.StartupController;
import com.bradanor.mobilemet.modules.intro.controllers.StartupControllerListener;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.TestSdk;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {
    @BeforeClass
    public static void startServer() {
        // Reading AppServer.server loads AppServer and so starts the server before the first
        // test's application is created. If the bind failed and the field stayed null, the class
        // fails here instead of failing later with a NullPointerException in requests().
        assertNotNull(AppServer.server);
    }

    /**
     * The application the runner created from the manifest, cast to the app's class to reach
     * config, tabController and the option methods.
     */
    private final SybeMexApplication app = (SybeMexApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startLoadsThePagesAndKeepsTheKeysItObtainedFromTheKeystore() {
        // Collecting into an EnumSet ignores the order of the pages and any duplicates, so only
        // the set of types is checked: every TabType from Map through Submit in enum order, and no
        // other.
        assertEquals(EnumSet.range(TabType.Map, TabType.Submit),
                app.config.pages.stream().map(PageModel::getType).collect(Collectors.toCollection(() -> EnumSet.noneOf(TabType.class))));
        // The number of keystore/auth requests served so far, used to prove that the restart below
        // issues no new key.
        long issued = requests("keystore/auth");
        BaronWebConnector.Auth auth = app.getBaronWebConnector().getAuth();
        // The access key must be listed under "keys" in the server's data, so it is a key the
        // server issued.
        assertTrue("a key the keystore issued", AppServer.server.data.getAsJsonObject("keys").has(auth.accessKey));
        // The pair is stored per host name and keystore key, and must equal the connector's key
        // and secret.
        Pair<String, String> stored = new MyPrefsDatabase(app).getAuth(app.getString(R.string.hostName), app.getString(R.string.baronKeystoreKey));
        assertEquals(new Pair<>(auth.accessKey, auth.secret), stored);

        // A new application on the same storage must take the stored pair rather than ask again,
        // so key, secret and the request count stay the same.
        BaronWebConnector.Auth later = AppServer.restart(app).getBaronWebConnector().getAuth();
        assertEquals(auth.accessKey, later.accessKey);
        assertEquals(auth.secret, later.secret);
        assertEquals("no new keys after the first start", issued, requests("keystore/auth"));
    }

    @Test
    public void splashShowsLandingPageAndClosesOnceTheWeatherImagesAreLoaded() throws Exception {
        // Waits for the images the app's own start loads, then clears the static loaded flag so
        // the splash sees them as not loaded.
        await("images of the start", WeatherImageLookupTable::isLoaded);
        ReflectionHelpers.setStaticField(WeatherImageLookupTable.class, "loaded", false);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splashScreenImage));
        // Three seconds of looper time pass and the splash must stay open, because it waits for
        // the images and not for a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isFinishing());

        // Loading the table again sets the flag, and only then must the splash finish.
        WeatherImageLookupTable.load(app.getResources(), app.getPackageName());
        await("splash closed", splash::isFinishing);
    }

    @Test
    public void theLandingPageStoppedAndResumedDuringTheSplashStillReachesTheMainScreen() throws Exception {
        ActivityController<LandingPageActivity> landing = Robolectric.buildActivity(LandingPageActivity.class).setup();
        landing.pause().stop(); // the user leaves during the splash
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After five seconds stopped, the restarted landing page must still start
        // MobileMetActivity; nextStarted skips intents without a component, such as the permission
        // dialog.
        landing.restart().start().resume();
        assertEquals(MobileMetActivity.class.getName(), AppServer.nextStarted(app).getComponent().getClassName());
    }

    @Test
    public void theSplashTellsItsDelegateOnceItsImagesAreShown() {
        // A bare activity hosts the controller, so only SplashScreenController decides when the
        // delegate is called.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first pass uses the splash settings as they stand; the second has no local image and
        // must fetch the secondary splash from the server.
        for (boolean image : new boolean[] {true, false}) {
            List<String> told = new ArrayList<>();
            SplashScreenController splash = new SplashScreenController(null, activity, new ImageView(activity));
            splash.delegate = () -> told.add("shown");
            if (!image) { // only a secondary splash URL is set, and no image is at hand
                ReflectionHelpers.setField(splash, "secondarySplashId", "");
                ReflectionHelpers.setField(splash, "secondarySplashUrl", "http://127.0.0.1:8086/web/splash.jpg");
                for (File f : new File(app.getFilesDir(), Util.SPLASH_SCREENS_DIR).listFiles()) f.delete();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // In both passes the delegate is called exactly once within five seconds of looper
            // time.
            assertEquals(List.of("shown"), told);
        }
    }

    @Test
    public void grantingTheLocationPermissionAskedAtStartBringsTheDeviceLocationIntoTheLocationsList() {
        ReflectionHelpers.setStaticField(BSDeviceManager.class, "instance", null); // no device location yet
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(landing).getLastRequestedPermission();
        // The landing page must ask for fine location on its own at start.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        TestSdk.giveAFix(38.9717, -95.2353);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted after the fix is given.
        landing.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        BSLocationsActivity locations = Robolectric.buildActivity(BSLocationsActivity.class).setup().get();
        ListView list = locations.findViewById(R.id.locations_list_view);
        View device = list.getChildAt(0);
        // The first row's GPS button must read the app's "hide" string once the device location
        // has been added.
        assertEquals(app.getString(R.string.hide), ((TextView) device.findViewById(R.id.gps_button_text_view)).getText().toString());
    }

    @Test
    public void startupConfiguresTheSdkRunsAgainstTheServerAndFetchesRemoteValues() throws Exception {
        for (Class<?> c : Arrays.asList(StartupManager.class, ServerApi.class, BSFavLocManager.class, BSDeviceManager.class,
                BSActiveLocationManager.class, BSAlertSubscriptionManager.class, GPSManager.class)) {
            // Nulling each manager's singleton makes the restart below build and configure new
            // ones.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        BaronForecast sdk = BaronForecast.getInstance();
        BaronForecast defaults = ReflectionHelpers.callConstructor(BaronForecast.class);
        // The same SDK object is kept, but its velocity and alerts hosts are set back to those of
        // a newly constructed BaronForecast.
        sdk.velocityHost = defaults.velocityHost;
        sdk.alertsHost = defaults.alertsHost;
        AppServer.restart(app); // a new process: the app configures the new managers
        // With the bucket ID and ads flag cleared, the checks after the first beginStartup show
        // that startup sets both from the app's resources, even with no connection.
        sdk.setBucketID(null);
        sdk.setUseAdaptiveAds(false);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> told = new ArrayList<>();
        StartupController startup = new StartupController(activity);
        startup.delegate = new StartupControllerListener() {
            public void startupCompleted() {
                told.add("startupCompleted");
            }

            public void noInternetFoundOnStartup() {
                told.add("noInternetFoundOnStartup");
            }
        };
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved and then removed, so the first beginStartup finds no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startup.beginStartup();
        await("no internet", () -> !told.isEmpty());
        // Only the no-internet callback may have been called, and only once.
        assertEquals(Arrays.asList("noInternetFoundOnStartup"), told);
        assertEquals(app.getString(R.string.ForecastSDKBackgroundBucketID), sdk.getBucketID());
        assertEquals(app.getResources().getBoolean(R.bool.useAdaptiveBannerAds), sdk.getUseAdaptiveAds());

        // With the network restored, the same controller must complete on a second beginStartup,
        // register on the alerts server and fetch the remote config exactly once more.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        long fetches = requests("mobile/remote-config.json");
        startup.beginStartup();
        await("startup", () -> told.size() > 1);
        assertEquals(Arrays.asList("noInternetFoundOnStartup", "startupCompleted"), told);
        assertTrue(startup.isStartupComplete());
        assertTrue("registered on the alerts server", ServerApi.getInstance().isAlertsActive());
        assertEquals(fetches + 1, requests("mobile/remote-config.json"));
    }

    @Test
    public void noteBarTemperatureModeAndOptionsSurviveARestart() {
        app.setNoteBarTempMode(1);
        // The current tab is set to STD_FORECAST, but after the restart it is expected to read
        // back as TabType.Forecast.
        app.tabController.setCurrentTab(TabType.STD_FORECAST);
        app.saveOptions();

        SybeMexApplication restarted = AppServer.restart(app);
        assertEquals(1, restarted.getNoteBarTempMode());
        // The temperature notification is expected to be off after the restart, although only the
        // note bar mode was set.
        assertFalse(restarted.isTemperatureNotificationEnabled());
        assertEquals(TabType.Forecast, restarted.tabController.getCurrentTab());
    }
}
