/*
 * Runs StartupManager.beginStartup against TestSdk's server and watches the delegate callbacks and
 * the resulting ServerApi and subscription state. The first test starts with no active network,
 * then restores it and starts again, expecting the run to continue from the internet check through
 * every later step. The second breaks alertsHost to check that startup still completes when
 * registration or alert activation cannot reach the server.
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startupStopsWithoutNetworkThenResumesThroughEveryStepAgainstTheAlertsServer() throws Exception {
        List<String> told = new ArrayList<>();
        StartupManager startup = StartupManager.getInstance();
        // The dynamic proxy implements every delegate method by recording its name, so told holds
        // the callbacks in call order without naming them here.
        startup.delegate = (StartupManagerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StartupManagerDelegate.class}, (proxy, method, args) -> {
                    told.add(method.getName());
                    return null;
                });
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored after the offline run.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        startup.beginStartup(app);
        // This is asserted without waiting, so the offline run reports these three callbacks
        // synchronously and then stops.
        assertEquals(Arrays.asList("initComplete", "loadComplete", "noInternetFound"), told);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        startup.beginStartup(app);
        TestSdk.await("startupComplete", () -> told.contains("startupComplete"));
        // initComplete and loadComplete appear only once, so the second beginStartup is expected
        // to resume at the internet check rather than repeat them.
        assertEquals(Arrays.asList("initComplete", "loadComplete", "noInternetFound", "checkInternetComplete", "weatherFetchComplete",
                "fmComplete", "registerComplete", "enableAlertsComplete", "fetchSubscriptionsComplete", "mergeLocationsComplete",
                "startupComplete"), told);
        assertTrue(startup.isStartupComplete());
        assertTrue(ServerApi.getInstance().hasSubscriptionId());
        assertTrue(ServerApi.getInstance().isAlertsActive());
        assertEquals(8, BSAlertSubscriptionManager.getInstance().countSubscriptions());
    }

    @Test
    public void startupCompletesWhenRegisteringOrActivatingAlertsFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String alerts = BaronForecast.getInstance().alertsHost;
        BaronForecast.getInstance().alertsHost = "http://127.0.0.1:1/alerts"; // nothing answers there
        StartupManager.getInstance().beginStartup(app);
        // The test waits for completion rather than a failure callback; when registration fails,
        // no subscription id is stored.
        TestSdk.await("startup without registration", () -> StartupManager.getInstance().isStartupComplete());
        assertFalse(ServerApi.getInstance().hasSubscriptionId());

        BaronForecast.getInstance().alertsHost = alerts;
        // Registration runs against the working host so that a subscription id exists; the host is
        // then broken again before the restart, so only activation can fail.
        TestSdk.done(ServerApi.getInstance()::register);
        BaronForecast.getInstance().alertsHost = "http://127.0.0.1:1/alerts";
        // The restart makes ServerApi reload the saved id, which hasSubscriptionId then reports.
        TestSdk.restart();
        StartupManager.getInstance().beginStartup(app);
        TestSdk.await("startup without activation", () -> StartupManager.getInstance().isStartupComplete());
        assertTrue(ServerApi.getInstance().hasSubscriptionId());
        assertFalse(ServerApi.getInstance().isAlertsActive());
    }
}
