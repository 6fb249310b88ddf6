/*
 * Robolectric tests of the main screen. They cover the landing activity handing off to
 * MobileMetActivity or to the no-internet screen, each drawer row opening its page on phone and
 * tablet configurations, tab requests, intent tab switches with cookies, popup messages, and how
 * back presses are handled. Helpers advance the main looper's clock, read the current page from
 * content_frame, poll for started activities, and open the drawer while counting the closes it
 * then starts. Feed items come from FeedService fetching through AppServer, and the drawer checks
 * read them from the content provider.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bradanor.mobilemet.dialogs.SubmitContentPopup;
import com.bradanor.mobilemet.fragments.AlertInboxFragment;
import com.bradanor.mobilemet.fragments.ForecastViewFragment;
import com.bradanor.mobilemet.fragments.MapboxViewFragment;
import com.bradanor.mobilemet.fragments.MediaView;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController.TabType;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.mobilemet.services.FeedService;
import com.bradanor.mobilemet.views.NoInternetActivity;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.bradanor.mobilemet.views.web.WebPageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @BeforeClass
    public static void startServer() {
        // Stops the class early when AppServer's server field is null, since startup and feed
        // refreshes fetch from it.
        assertNotNull(AppServer.server);
    }

    private final SybeMexApplication app = (SybeMexApplication) RuntimeEnvironment.getApplication();

    private static void idle() {
        // Advances the main looper clock by 500 ms, running posted and delayed tasks due in that
        // window, such as fragment transactions and drawer callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Fragment page(MobileMetActivity activity) {
        // The current page is whatever fragment occupies content_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The first activity of the app that it starts (not the system's permission dialog), waiting up to a minute of the main looper's clock. */
    private Intent nextStarted() throws InterruptedException {
        // 600 rounds of 100 ms give a minute of looper time; the 20 ms real sleep lets background
        // threads progress between rounds.
        for (int i = 0; i < 600; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are skipped, so only explicit activity starts are
            // returned.
            if (next != null && next.getComponent() != null) return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Opens the drawer and counts the closings it starts (the close animation does not run to its end
     * under Robolectric, so a closing is seen as the drawer settling from the open state).
     */
    private static int[] openDrawer(DrawerLayout drawer) {
        ((ViewDragHelper) ReflectionHelpers.getField(drawer, "mLeftDragger")).abort(); // ends an earlier close
        // false skips the animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // A one-element array so the anonymous listener can increment a count that the caller
        // reads.
        int[] closings = new int[1];
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                // Settling while still open marks the start of a close, which here never reaches
                // the closed state.
                if (state == DrawerLayout.STATE_SETTLING && drawer.isDrawerOpen(GravityCompat.START)) closings[0]++;
            }
        });
        return closings;
    }

    private MobileMetActivity main(Intent intent) {
        // setup() creates, starts and resumes the activity with the given intent; idle() then runs
        // the work it posted.
        MobileMetActivity activity = Robolectric.buildActivity(MobileMetActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void landingPageRunsStartupAndShowsTheMainScreenWithHome() throws Exception {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        // Startup runs on the landing activity and then starts the main screen, so this polls for
        // it.
        Intent next = nextStarted();
        assertEquals(MobileMetActivity.class.getName(), next.getComponent().getClassName());
        // The landing activity finishes itself after handing off.
        assertTrue(landing.isFinishing());
        MobileMetActivity activity = main(next);
        assertTrue(page(activity) instanceof TiledHomeFragment);
        assertEquals("Home", activity.getTitle().toString());
        assertTrue(app.tabController.isTabHostRunning());
    }

    @Test
    public void withoutNetworkTheLandingPageShowsNoInternet() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No default network and no active network info, so the landing activity sees no
        // connection.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LandingPageActivity.class).setup();
        assertEquals(NoInternetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Clicks each drawer row and checks the page shown or the activity started. */
    private void everyPageOpensFromTheDrawer(Map<String, Class<?>> expected) throws InterruptedException {
        Robolectric.buildService(FeedService.class).create().startCommand(0, 1); // as the system runs the started service
        String[] newest = new String[2]; // the id and title of the newest item of feed 1, which Top Story names
        AppServer.await("feed 1 stored", () -> {
            try (Cursor c = app.getContentResolver().query(FeedProvider.Items.CONTENT_URI, new String[] {"_id", "title"},
                    "feed = ?", new String[] {"1"}, "date DESC")) {
                // The assignments inside the condition store the newest row's id and title, and
                // the await fails until at least one row of feed 1 exists.
                return c.moveToFirst() && (newest[0] = c.getString(0)) != null && (newest[1] = c.getString(1)) != null;
            }
        });
        MobileMetActivity activity = main(new Intent());
        ListView list = activity.findViewById(android.R.id.list);
        // One drawer row for each expected page.
        assertEquals(expected.size(), list.getAdapter().getCount());
        int i = -1;
        for (Map.Entry<String, Class<?>> e : expected.entrySet()) {
            i++;
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            // The drawer is reopened before every click, because each selection closes it.
            int[] closings = openDrawer(drawer);
            int position = i;
            // Clicks with a freshly built row view; the position is passed as both the position
            // and the id.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            idle();
            // Null when the row switched pages instead of starting an activity.
            Intent started = shadowOf(app).getNextStartedActivity();
            // Intent.class marks the external-link row, which must be an ACTION_VIEW of the
            // configured URL.
            if (e.getValue() == Intent.class) {
                assertEquals(e.getKey(), Intent.ACTION_VIEW, started.getAction());
                assertEquals(app.getString(R.string.externalPageUrl), started.getDataString());
            } else if (Fragment.class.isAssignableFrom(e.getValue())) {
                // Page rows start no activity; they set the page class and a title equal to the
                // row label, pass the row position as page_id, and close the drawer once.
                assertNull(e.getKey(), started);
                assertEquals(e.getKey(), e.getValue(), page(activity).getClass());
                assertEquals(e.getKey(), activity.getTitle().toString());
                assertEquals(position, page(activity).getArguments().getInt("page_id"));
                assertEquals(e.getKey(), 1, closings[0]);
                if (e.getKey().equals("Top Story")) {
                    FragmentManager articles = page(activity).getChildFragmentManager();
                    // Article pages are tagged "f" plus the item id, so the newest stored item's
                    // page is awaited by its tag and its title argument is compared.
                    AppServer.await("the newest article", () -> articles.findFragmentByTag("f" + newest[0]) != null);
                    assertEquals(newest[1], articles.findFragmentByTag("f" + newest[0]).getArguments().getString("title"));
                }
            } else {
                // Any other row must start the activity of the given class.
                assertEquals(e.getKey(), e.getValue().getName(), started.getComponent().getClassName());
            }
        }
    }

    /** The page each drawer row opens, in the order of the configuration. */
    private static Map<String, Class<?>> pages(Class<?> map, Class<?> alerts, Class<?> article, Class<?> radio) {
        Map<String, Class<?>> m = new LinkedHashMap<>();
        m.put("Home", TiledHomeFragment.class);
        m.put("Radar", map);
        m.put("Forecast", ForecastViewFragment.class);
        m.put("Alerts", alerts);
        m.put("News", TabletCategories.class);
        m.put("Top Story", article);
        m.put("Social", TabletTwitterView.class);
        m.put("Web", WebPageView.class);
        // About is an external link, checked as a view intent.
        m.put("About", Intent.class);
        m.put("Radio", radio);
        m.put("Share a Photo", SubmitContentPopup.class);
        return m;
    }

    @Test
    public void everyPageOpensFromTheDrawerOnAPhone() throws InterruptedException {
        // Default phone qualifiers.
        everyPageOpensFromTheDrawer(pages(MapboxViewFragment.class, AlertInboxFragment.class, TabletArticlesViewPager.class, MediaView.class));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-large")
    public void everyPageOpensFromTheDrawerOnATablet() throws InterruptedException {
        everyPageOpensFromTheDrawer(pages(com.bradanor.mobilemet.fragments.MapViewFragment_Tablet.class,
                com.sybemex.forecastsdk.ui.forecast.BSForecastFragment.class, com.bradanor.mobilemet.views.RSSArticleView.class,
                MediaView.class));
    }

    @Test
    public void tabRequestsPushTabsCookiesAndPopupMessagesReachTheMainScreen() {
        // The controller is kept so that later intents can be delivered through newIntent.
        ActivityController<MobileMetActivity> controller = Robolectric.buildActivity(MobileMetActivity.class, new Intent()).setup();
        MobileMetActivity activity = controller.get();
        idle();
        // A tile's tab request is accepted and switches the page to the forecast.
        assertTrue(app.tabController.requestTab(TabType.STD_FORECAST)); // a tile's request
        idle();
        assertTrue(page(activity) instanceof ForecastViewFragment);

        controller.newIntent(new Intent().putExtra("tab", "STD_MAP").putExtra("tabSwitchCookie", 7));
        idle();
        assertTrue(page(activity) instanceof MapboxViewFragment);
        // The same cookie 7 again marks the intent as already handled, so the map stays.
        controller.newIntent(new Intent().putExtra("tab", "STD_TILES").putExtra("tabSwitchCookie", 7));
        idle();
        assertTrue("a repeated cookie is ignored", page(activity) instanceof MapboxViewFragment);

        app.tabController.requestPopupMessage(R.string.uploadFailed);
        idle();
        // The popup request shows an alert dialog with the requested string as its message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.uploadFailed), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackInThePageThenPopsTheStack() {
        // Starting with the STD_WEB tab makes the web page the base page, with no back stack
        // entry.
        MobileMetActivity activity = main(new Intent().putExtra("tab", "STD_WEB"));
        assertTrue(page(activity) instanceof WebPageView);
        Bundle args = new Bundle();
        args.putInt("page_id", 4);
        // A page request pushes the categories page onto the back stack, above the web page.
        activity.showCategoriesPage(args, "News"); // a tile's page request
        idle();
        assertTrue(page(activity) instanceof TabletCategories);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        int[] closings = openDrawer(drawer);

        // The first back only starts closing the open drawer and leaves the page alone.
        activity.onBackPressed();
        idle();
        assertEquals(1, closings[0]);
        assertTrue(page(activity) instanceof TabletCategories);
        drawer.closeDrawer(GravityCompat.START, false); // the end of the close animation

        // The second back pops the stack back to the web page, leaving it empty.
        activity.onBackPressed();
        idle();
        assertTrue(page(activity) instanceof WebPageView);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        WebView web = ReflectionHelpers.getField(page(activity), "webview");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8086/feeds/news.xml"); // two pages visited in the page
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8086/feeds/weather.xml");

        // With web history present, back goes back one page in the web view instead of leaving the
        // activity.
        activity.onBackPressed();
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        while (web.canGoBack()) activity.onBackPressed();
        // Once the web history is spent and the stack is empty, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
