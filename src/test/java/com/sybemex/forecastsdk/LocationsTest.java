/*
 * Exercises the SDK's location managers and models end to end against a WeatherServer that
 * TestSdk.start creates fresh for each test. Tests build locations with the favourite helper and
 * drive asynchronous SDK calls through TestSdk.done, so each call has finished before anything is
 * asserted. TestSdk.restart drops and reloads every manager singleton, which checks that state
 * survives as if the app had been relaunched. Server-side effects are read back through
 * TestSdk.serverLocations, and the class-level ListGeocoder shadow answers every Geocoder lookup,
 * so reverse geocoding gives fixed names.
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.server.WeatherServer;

/** Saved, device and active locations, their weather, names and alert subscriptions, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSdk.ListGeocoder.class)
public class LocationsTest {
    /**
     * Both points lie within half a degree of one ListGeocoder entry each (Lawrence differs by
     * 0.0017 and 0.0047), so geocoding either one finds exactly that place.
     */
    private static final double LAWRENCE_LAT = 38.9717, LAWRENCE_LON = -95.2353, DENVER_LAT = 39.7392, DENVER_LON = -104.9903;
    private WeatherServer server;
    private Application app;

    /**
     * Each test gets its own server on a free port, so server-side location records from one test
     * are not seen by the next.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Both names are set before the location is saved or sent, because the tests compare them
     * again after a reload.
     */
    private static BSFavoriteLocationModel favourite(double lat, double lon, String actualName, String nickName) {
        BSFavoriteLocationModel location = new BSFavoriteLocationModel(lat, lon);
        location.setActualName(actualName);
        location.setNickName(nickName);
        return location;
    }

    @Test
    public void twoFavouritesComeBackInOrderAfterRestartAndADeleteReachesTheServer() throws Exception {
        // Registration runs before initOnServer creates location records on the alerts server.
        TestSdk.done(ServerApi.getInstance()::register);
        BSFavoriteLocationModel home = favourite(LAWRENCE_LAT, LAWRENCE_LON, "Lawrence, KS", "Home");
        BSFavoriteLocationModel work = favourite(DENVER_LAT, DENVER_LON, "Denver, CO", "Work");
        for (BSFavoriteLocationModel location : Arrays.asList(home, work)) {
            // Each location is created on the server before it is added locally; done blocks until
            // initOnServer's handler fires and fails the test on onFailure.
            TestSdk.done(location::initOnServer);
            BSFavLocManager.getInstance().addLocation(location);
        }

        // After the restart the managers are new objects, so the list, names and coordinates can
        // only come from what addLocation saved; the expected home-then-work order shows insertion
        // order is kept.
        TestSdk.restart();
        List<BSLocationModel> back = BSFavLocManager.getInstance().getLocations();
        assertEquals(Arrays.asList(home, work), back);
        assertEquals("Home", back.get(0).getNickName());
        assertEquals("Denver, CO", back.get(1).getActualName());
        assertEquals(DENVER_LON, back.get(1).getLongitude(), 1e-9);

        // This deletes the reloaded copy, not the original object; passing true is expected to
        // remove the server record too, which the single remaining entry with work's uuid
        // confirms.
        TestSdk.done(h -> BSFavLocManager.getInstance().deleteLocation(back.get(0), true, h));
        assertEquals(Arrays.asList(work), BSFavLocManager.getInstance().getLocations());
        JSONArray onServer = TestSdk.serverLocations();
        assertEquals(1, onServer.length());
        assertEquals(work.getUuid(), onServer.getJSONObject(0).getString("id"));
    }

    @Test
    public void weatherRefreshFillsConditionAndForecastsAndTellsListeners() throws Exception {
        BSFavoriteLocationModel home = favourite(LAWRENCE_LAT, LAWRENCE_LON, "Lawrence, KS", "Home");
        // The listener records which callbacks fired in a set, so the check ignores their order
        // and how many times each one ran.
        Set<String> told = new HashSet<>();
        home.addWeatherListener(new BSWeatherLocationModelListener() {
            public void didUpdateCurrentConditions() {
                told.add("condition");
            }

            public void didUpdateDailyForecast() {
                told.add("daily");
            }

            public void didUpdateHourlyForecast() {
                told.add("hourly");
            }
        });

        // The station id and the counts asserted below, 7 daily and 24 hourly, are what
        // refreshWeatherData parses from this server's responses.
        TestSdk.done(home::refreshWeatherData);
        assertEquals(new HashSet<>(Arrays.asList("condition", "daily", "hourly")), told);
        assertEquals("KLWC", home.getCondition().station);
        assertEquals(7, home.getDailyForecasts().size());
        assertEquals(24, home.getHourlyForecasts().size());
    }

    @Test
    public void deviceLocationComesFromTheLocationManagerUntilTheUserHidesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted and a GPS fix at Lawrence, the device location is expected
        // to carry that fix's exact coordinates.
        TestSdk.giveAFix(LAWRENCE_LAT, LAWRENCE_LON);

        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        assertNotNull(device);
        assertEquals(LAWRENCE_LAT, device.getLatitude(), 1e-9);
        assertEquals(LAWRENCE_LON, device.getLongitude(), 1e-9);

        // The fix stays set, so the null result after the restart comes from the saved
        // user-enabled flag that BSDeviceManager.load reads back.
        device.setUserEnabled(false);
        device.save();
        TestSdk.restart();
        assertNull(BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation());
    }

    @Test
    public void activeLocationPersistsAndMovesToTheFront() throws Exception {
        BSFavoriteLocationModel home = favourite(LAWRENCE_LAT, LAWRENCE_LON, "Lawrence, KS", "Home");
        BSFavoriteLocationModel work = favourite(DENVER_LAT, DENVER_LON, "Denver, CO", "Work");
        BSFavLocManager.getInstance().addLocation(home);
        BSFavLocManager.getInstance().addLocation(work);
        // Only the uuid is stored as the selection; after the restart getActiveLocation is
        // expected to resolve it to an object equal to work from the reloaded favourites.
        BSActiveLocationManager.getInstance().setSelectedLocation(work.getUuid());

        TestSdk.restart();
        assertEquals(work, BSActiveLocationManager.getInstance().getActiveLocation());
        List<BSLocationModel> shown = new BSLocationManager().getOrderedLocationList(true);
        // The result is not used, so moveActiveToFront must reorder the given list in place; the
        // assertion expects work ahead of home.
        BSActiveLocationManager.getInstance().moveActiveToFront(shown);
        assertEquals(Arrays.asList(work, home), shown);
    }

    @Test
    public void alertTypesLoadFromTheServerAndALocationsSubscriptionChangeReachesIt() throws Exception {
        TestSdk.done(ServerApi.getInstance()::register);
        // This fills the manager's list of alert types; the server offers eight, and the first is
        // already subscribed before any user change.
        TestSdk.done(BSAlertSubscriptionManager.getInstance()::loadSubscriptionsFromServer);
        List<BSSubscription> types = BSAlertSubscriptionManager.getInstance().getSubscriptions();
        assertEquals(8, types.size());
        assertEquals("Tornado Warning", types.get(0).getName());
        assertTrue(types.get(0).isSubscribed());

        BSFavoriteLocationModel home = favourite(LAWRENCE_LAT, LAWRENCE_LON, "Lawrence, KS", "Home");
        TestSdk.done(home::initOnServer);
        // A new location is created on the server with these default subscribed codes, in this
        // order.
        assertEquals("[\"TOR\",\"SVR\",\"FFW\",\"WSW\"]", TestSdk.serverLocations().getJSONObject(0).getJSONArray("subscriptions").toString());
        home.setSubscribedForCode(false, "TOR");
        home.setSubscribedForCode(true, "LTG");
        // On the server the remaining codes keep their order, TOR is dropped and LTG is appended
        // at the end.
        TestSdk.done(home::updateSubscriptionsOnServer);
        assertEquals("[\"SVR\",\"FFW\",\"WSW\",\"LTG\"]", TestSdk.serverLocations().getJSONObject(0).getJSONArray("subscriptions").toString());
    }

    @Test
    public void utcOffsetAndReverseGeocodedNameFillIn() throws Exception {
        // Nothing else is called before the wait, so building the model by itself is expected to
        // start the UTC-offset request and set the time zone.
        BSFavoriteLocationModel denver = new BSFavoriteLocationModel(DENVER_LAT, DENVER_LON);
        TestSdk.await("time zone", () -> server.requests().stream().anyMatch(r -> r.contains("utc-offset"))
                && "America/Denver".equals(denver.getTimezone().getID()));
        // The answer comes from ListGeocoder's Denver entry; the expected name shows the admin
        // area Colorado written as CO.
        denver.geocodeName(true, app);
        TestSdk.await("name", () -> "Denver, CO".equals(denver.getActualName()));
    }
}
