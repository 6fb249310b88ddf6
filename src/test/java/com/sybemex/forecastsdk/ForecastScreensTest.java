/*
 * Runs the forecast pager, the alerts inbox and the location strip in Robolectric against a
 * WeatherServer started for each test, with favorites created through saved() so each one is both
 * set up on the server and added to BSFavLocManager. Each test builds its screen, then uses idle()
 * to let queued main-looper work and background replies land before it reads views. It checks what
 * the rows and pages display, and what a swipe, tap or button press changes in the shared
 * singletons (BSActiveLocationManager, BSFavLocManager, BaronForecast, the application's tab
 * controller).
 */
package com.sybemex.forecastsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bradanor.mobilemet.fragments.AlertInboxFragment;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManagerListener;
import com.sybemex.forecastsdk.controllers.BSLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.forecast.SeparateCurrentLocationView;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.WeatherServer;

/** The forecast page, the alerts inbox and the location strip, as the app shows them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSdk.ListGeocoder.class, qualifiers = "w360dp-h1400dp")
public class ForecastScreensTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no server state carries from one test to
     * the next.
     */
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        // Registration runs before any test body, since saved() and the weather fetches go through
        // the same ServerApi instance.
        TestSdk.done(ServerApi.getInstance()::register);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates the favorite on the server before handing it to BSFavLocManager, so the manager only
     * ever sees a location that initOnServer has handled; the same instance is returned so tests
     * can compare by identity.
     */
    private static BSFavoriteLocationModel saved(double lat, double lon, String actualName, String nickName) throws Exception {
        BSFavoriteLocationModel location = new BSFavoriteLocationModel(lat, lon);
        location.setActualName(actualName);
        location.setNickName(nickName);
        TestSdk.done(location::initOnServer);
        BSFavLocManager.getInstance().addLocation(location);
        return location;
    }

    /**
     * Advances the paused main looper in 25 ms steps and sleeps 5 ms of real time between steps so
     * work on other threads can post back; idle(2000) is 80 steps and about 400 ms of real sleep,
     * and because of integer division any ms below 25 does nothing.
     */
    private static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(5);
        }
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists as soon as this returns.
     */
    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /**
     * Depth-first, pre-order search that may return v itself; null when nothing in the tree
     * matches.
     */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The listener stays registered on the singleton and keeps appending to the returned list, so
     * it has to be attached before the tap that is being observed.
     */
    private static List<BSLocationModel> tappedAlerts() {
        List<BSLocationModel> tapped = new ArrayList<>();
        BSFavLocManager.getInstance().addLocationChangeListener(new BSFavLocManagerListener() {
            public void alertTappedForLocation(BSLocationModel location) {
                tapped.add(location);
            }
        });
        return tapped;
    }

    @Test
    public void forecastPageShowsEachLocationsWeatherAndTheRadarMapButtonAsksForTheMapTab() throws Exception {
        BSFavoriteLocationModel home = saved(38.9717, -95.2353, "Lawrence, KS", "Home");
        BSFavoriteLocationModel work = saved(39.7392, -104.9903, "Denver, CO", "Work");
        // Selecting work, the second saved location, is what makes the pager open on item 1
        // instead of 0.
        BSActiveLocationManager.getInstance().setSelectedLocation(work.getUuid());
        // Weather is fetched before the fragment exists so every page binds with conditions and
        // forecasts already present.
        TestSdk.done(BSFavLocManager.getInstance()::fetchWeatherForLocations);
        ForecastViewFragment forecast = new ForecastViewFragment();
        show(forecast);
        // 2000 ms of looper time lets the pager attach its RecyclerView and bind both pages.
        idle(2000);

        ViewPager2 pager = first(forecast.getView(), ViewPager2.class);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals("opens on the active location", 1, pager.getCurrentItem());
        // ViewPager2 keeps its pages in an internal RecyclerView as its only child; the layout
        // manager of that view is what can hand back a page by position.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        Units units = BaronForecast.getInstance().getTemperatureUnits();
        for (BSFavoriteLocationModel location : Arrays.asList(work, home)) {
            // Pages follow the order the favorites were saved, so home is page 0 and work page 1;
            // the loop visits work first, which leaves the pager on home at the end.
            int index = location == home ? 0 : 1;
            pager.setCurrentItem(index, false);
            idle(300);
            View page = pages.getLayoutManager().findViewByPosition(index);
            assertEquals(location.getNickName(), ((TextView) page.findViewById(R.id.weather_location_name)).getText().toString());
            // The same units are passed as source and target, then rounded to a whole number with
            // a degree sign, e.g. 71.6 becomes "72°".
            assertEquals(Math.round(location.getCondition().temperature.getValue(units, units)) + "\u00B0",
                    ((TextView) page.findViewById(R.id.current_temperature)).getText().toString());
            String observed = ((TextView) page.findViewById(R.id.current_observed)).getText().toString();
            assertTrue(observed, observed.contains(location.getCondition().station));
            // The hourly view's private forecasts list is read by reflection; it must hold 24
            // entries, and the daily container 7 child views.
            assertEquals(24, ((List<?>) ReflectionHelpers.getField(page.findViewById(R.id.hourly_forecast_view), "forecasts")).size());
            assertEquals(7, ((ViewGroup) page.findViewById(R.id.forecastView)).getChildCount());
        }
        // The last setCurrentItem moved to page 0, so home must now be the active location.
        assertEquals("a swipe makes the page's location the active one", home, BSActiveLocationManager.getInstance().getActiveLocation());

        pages.getLayoutManager().findViewByPosition(0).findViewById(R.id.radar_map_button).performClick();
        TabController tabs = ((SybeMexApplication) RuntimeEnvironment.getApplication()).tabController;
        // The click is checked through the tab controller's private requestedTab field and the
        // map-centering location, which must be the very home instance.
        assertEquals(TabController.TabType.STD_MAP.getPageType(), ReflectionHelpers.getField(tabs, "requestedTab"));
        assertSame(home, BaronForecast.getInstance().centerMapOnLocation);
    }

    @Test
    public void alertsInboxListsTheServersAlertsNewestFirstAndATapReachesAlertTapped() throws Exception {
        saved(38.9717, -95.2353, "Lawrence, KS", "Home");
        BSFavoriteLocationModel kc = saved(39.0997, -94.5786, "Kansas City, MO", "KC");
        saved(39.7392, -104.9903, "Denver, CO", "Work");
        AlertInboxFragment inbox = new AlertInboxFragment();
        show(inbox);
        ListView list = inbox.getView().findViewById(R.id.alerts_inbox_list);
        // Three favorites exist but the inbox must settle at exactly two rows; Denver gets none.
        TestSdk.await("alerts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Eight 25 ms looper steps so the ListView lays out its rows before getChildAt is used.
        idle(200);
        View newest = list.getChildAt(0), older = list.getChildAt(1);
        assertEquals("Tornado Warning", ((TextView) newest.findViewById(R.id.alert_event)).getText().toString());
        assertEquals("Home", ((TextView) newest.findViewById(R.id.alert_location)).getText().toString());
        assertEquals("Severe Thunderstorm Warning", ((TextView) older.findViewById(R.id.alert_event)).getText().toString());
        assertEquals("KC", ((TextView) older.findViewById(R.id.alert_location)).getText().toString());

        List<BSLocationModel> tapped = tappedAlerts();
        // Position 1 and id 1 pick the older row, which belongs to KC, so the listener must
        // receive the kc instance only once.
        list.performItemClick(older, 1, 1);
        assertEquals(Collections.singletonList(kc), tapped);
    }

    @Test
    public void locationStripPagesThroughLocationsSelectsTheSwipedOneAndPlusOpensTheList() throws Exception {
        BSFavoriteLocationModel home = saved(38.9717, -95.2353, "Lawrence, KS", "Home");
        BSFavoriteLocationModel work = saved(39.7392, -104.9903, "Denver, CO", "Work");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SeparateCurrentLocationView strip = new SeparateCurrentLocationView(activity);
        // -1 is MATCH_PARENT for the width; the height is fixed at 400 px so the strip has room to
        // lay out its pager.
        activity.setContentView(strip, new ViewGroup.LayoutParams(-1, 400));
        List<BSLocationModel> locations = new BSLocationManager().getOrderedLocationList(true);
        strip.setCurrentLocationModels(locations, false);
        List<Integer> swiped = new ArrayList<>();
        strip.setSwipeDelegate(swiped::add);
        // Anything the strip reports while settling after registration is cleared below, so the
        // swipe assertions count only the explicit selectLocation calls.
        strip.registerCallback();
        idle(300);
        swiped.clear();

        ViewPager2 pager = first(strip, ViewPager2.class);
        assertEquals(2, pager.getAdapter().getItemCount());
        // Selecting index 1 must move the pager, report 1 once through the delegate and make work
        // active.
        strip.selectLocation(1, false);
        idle(300);
        assertEquals("one callback per swipe", Collections.singletonList(1), swiped);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(work, BSActiveLocationManager.getInstance().getActiveLocation());
        // An index of -1 leaves work active.
        strip.selectLocation(-1, false);
        assertEquals(work, BSActiveLocationManager.getInstance().getActiveLocation());

        LinearLayout dots = strip.findViewById(R.id.main_layout_dots);
        // Two locations give two dots and the plus control is the third child, index 2, which
        // starts BSLocationsActivity.
        assertEquals("a dot per location and the +", 3, dots.getChildCount());
        dots.getChildAt(2).performClick();
        assertEquals(BSLocationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The ordered list handed to the strip still starts with home after the swipes.
        assertEquals(home, locations.get(0));
    }
}
