/*
 * Robolectric tests that build the tiled home page inside a small host activity and check its row
 * layout, tile counts, feed storage and the page, tab and service requests that tile taps produce.
 * showHome adds a TiledHomeFragment for page 0 and polls until its row fragments exist. tiles then
 * walks home, row and tile fragment managers to find tiles by class, and tabRequests swaps in a
 * recording handler on the application's TabController. Tests share application-wide state: the
 * config, the feed content provider, the forecast singletons and AppServer's request counters. For
 * that reason the tests read counts as deltas from a baseline taken first.
 */
package com.bradanor.mobilemet;

import static com.bradanor.mobilemet.AppServer.await;
import static com.bradanor.mobilemet.AppServer.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.mobilemet.layouts.GridHomeLayout;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.application.controllers.TabController.TabType;
import com.bradanor.mobilemet.modules.config.models.pages.HomePageModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.modules.home.fragments.TiledHomeFragment;
import com.bradanor.mobilemet.modules.home.views.BaseTileView;
import com.bradanor.mobilemet.modules.home.views.FullRowView;
import com.bradanor.mobilemet.modules.home.views.HalfRowView;
import com.bradanor.mobilemet.modules.home.views.TabletFeedView;
import com.bradanor.mobilemet.modules.home.views.TabletMediaView;
import com.bradanor.mobilemet.modules.home.views.TabletTwitterImageView;
import com.bradanor.mobilemet.modules.home.views.TabletTwitterTileView;
import com.bradanor.mobilemet.modules.home.views.UGCTileView;
import com.bradanor.mobilemet.modules.home.views.MasterWeatherConditionView;
import com.bradanor.mobilemet.modules.home.views.WeatherMapboxView;
import com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer.PastAndFutureTileProductLayer;
import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.bradanor.mobilemet.services.MediaPlayerService;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.services.FeedService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Stops the whole class early when AppServer's server field is null, since the feed, image and
     * tile tests below count and await requests to it.
     */
    @BeforeClass
    public static void startServer() {
        assertNotNull(AppServer.server);
    }

    /**
     * The Robolectric application, cast so tests can reach its config pages and tabController
     * directly.
     */
    private final SybeMexApplication app = (SybeMexApplication) RuntimeEnvironment.getApplication();

    /** The host of the home page, as the main activity is: it takes the tiles' page requests. */
    public static class Host extends FragmentActivity implements Util.PageRequestHandler {
        /**
         * Each request is stored as one string, in call order, so a test can compare the exact
         * sequence, such as "categories 1 4 News" for feed 1, page 4 and label News.
         */
        final List<String> asked = new ArrayList<>();

        public void showArticlePage(Bundle args, String label) {
            // Reads the feed id as a long from the bundle; a missing key would show as 0.
            asked.add("article " + args.getLong("feed") + " " + label);
        }

        public void showCategoriesPage(Bundle args, String label) {
            // Joins the feed id, the page id and the label, so a News tile for feed 1 on page 4
            // gives "categories 1 4 News".
            asked.add("categories " + args.getLong("feed") + " " + args.getInt("page_id") + " " + label);
        }

        public void showTwitterPage(Bundle args, String title) {
            // Only the title is kept, because the Social tile test checks nothing else.
            asked.add("twitter " + title);
        }
    }

    private Host showHome() throws InterruptedException {
        // Eight is the row count of the default home configuration, as the first test asserts.
        return showHome(8);
    }

    private Host showHome(int rows) throws InterruptedException {
        // setup() drives the activity through create, start and resume, so fragments can be
        // committed to it at once.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TiledHomeFragment home = new TiledHomeFragment();
        Bundle args = new Bundle();
        // Page id 0 selects the home page model that quarterTilesAndALastHalfTileAreAllShown
        // replaces through app.config.getPage(0).
        args.putInt("page_id", 0);
        home.setArguments(args);
        // commitNow attaches the home fragment synchronously, so its child fragment manager exists
        // before the await below reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Rows are added after the home fragment starts, so this polls until exactly `rows` child
        // fragments are present; a different row count times out.
        await("rows", () -> home.getChildFragmentManager().getFragments().size() == rows);
        return host;
    }

    /**
     * Finds fragments only at depth three: activity, then home, then row, then tile. Results
     * follow fragment-manager order, so get(0) is the first matching tile on the page.
     */
    private static <T extends Fragment> List<T> tiles(Host host, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment home : host.getSupportFragmentManager().getFragments())
            for (Fragment row : home.getChildFragmentManager().getFragments())
                for (Fragment tile : row.getChildFragmentManager().getFragments())
                    if (type.isInstance(tile)) found.add(type.cast(tile));
        return found;
    }

    @Test
    public void homePageBuildsFullAndHalfRowsWithEveryTile() throws Exception {
        // Uses the default configuration, which gives eight rows.
        Host host = showHome();
        List<String> rows = new ArrayList<>();
        TiledHomeFragment home = (TiledHomeFragment) host.getSupportFragmentManager().getFragments().get(0);
        for (int i = 0; i < 8; i++) {
            // Rows are looked up by the tags "row0" to "row7", in page order.
            Fragment row = home.getChildFragmentManager().findFragmentByTag("row" + i);
            assertNotNull("row" + i, row);
            int shown = 0;
            for (Fragment tile : row.getChildFragmentManager().getFragments()) {
                // Counts only tiles whose view was created, so a tile fragment that was added but
                // never inflated does not count as shown.
                if (tile instanceof BaseTileView && tile.getView() != null) shown++;
            }
            // Encodes each row as its kind plus its visible tile count: "F1" is a full row with
            // one tile, "H2" a half row with two, and "?" any other row class.
            rows.add((row instanceof FullRowView ? "F" : row instanceof HalfRowView ? "H" : "?") + shown);
        }
        // weather, map | alerts+feed, social+submit | web, external, media, ad
        assertEquals(List.of("F1", "F1", "H2", "H2", "F1", "F1", "F1", "F1"), rows);
        // 10 is the sum of the row counts above: 1+1+2+2+1+1+1+1.
        assertEquals(10, tiles(host, BaseTileView.class).size());
    }

    @Test
    public void theGridLayoutPlacesItsCellsInsideItselfWhereverItSits() {
        // Builds the grid by hand, with cells tagged "full", "half" and "half", to test its layout
        // arithmetic alone.
        GridHomeLayout grid = new GridHomeLayout(app);
        for (String tag : new String[] {"full", "half", "half"}) {
            View cell = new View(app);
            cell.setTag(tag);
            grid.addView(cell);
        }
        grid.layout(10, 300, 410, 900); // below and beside other views: 400 wide
        // Child coordinates are relative to the grid, so its offset of (10, 300) appears in none
        // of these values: the full cell ends at 398 of 400.
        assertEquals(398, grid.getChildAt(0).getRight());
        assertEquals(290, grid.getChildAt(1).getTop()); // the first row is 90 + 400 / 2 high
        assertEquals(2, grid.getChildAt(1).getLeft());
        assertEquals(290, grid.getChildAt(2).getTop());
        // The two half cells share the second row's top of 290 and start at 2 and 200, splitting
        // the 400 width.
        assertEquals(200, grid.getChildAt(2).getLeft());
    }

    @Test
    public void quarterTilesAndALastHalfTileAreAllShown() throws Exception {
        // Mutates the shared home page model in place, replacing its tiles before showHome builds
        // from it.
        HomePageModel page = (HomePageModel) app.config.getPage(0);
        page.tiles = new ArrayList<>();
        for (HomeTile.TileSize size : new HomeTile.TileSize[] {HomeTile.TileSize.FULL, HomeTile.TileSize.QUARTER,
                HomeTile.TileSize.QUARTER, HomeTile.TileSize.QUARTER, HomeTile.TileSize.QUARTER, HomeTile.TileSize.HALF}) {
            HomeTile tile = new HomeTile();
            // Tile fields are set by reflection; every tile is STD_UGC, so only its size decides
            // which row it lands in.
            ReflectionHelpers.setField(tile, "type", HomeTile.Type.STD_UGC);
            ReflectionHelpers.setField(tile, "size", size);
            page.tiles.add(tile);
        }
        Host host = showHome(4); // full | quarter, quarter | quarter, quarter | half
        // Six tiles in four rows means both quarter pairs and the final lone half tile were each
        // placed and inflated.
        assertEquals(6, tiles(host, BaseTileView.class).size());
    }

    @Test
    public void feedRefreshStoresItemsOnceAndTheFeedTileAsksForItsCategoriesPage() throws Exception {
        // The server's counters persist across tests, so the baseline is taken first and the test
        // asserts only increases.
        long feedGets = requests("feeds/news.xml");
        // Robolectric does not run started services by itself, so the service is created and given
        // start id 1 by hand.
        Robolectric.buildService(FeedService.class).create().startCommand(0, 1);
        await("items stored", () -> itemCount() == 5);
        // Exactly one fetch of the feed XML for one refresh.
        assertEquals(feedGets + 1, requests("feeds/news.xml"));
        // "LIMIT 1" is appended to the sort order, so the cursor holds at most the newest item of
        // feed 1.
        try (Cursor latest = app.getContentResolver().query(FeedProvider.Items.CONTENT_URI, new String[]{"title", "icon"},
                "feed = ?", new String[]{"1"}, "date DESC LIMIT 1")) {
            assertTrue(latest.moveToFirst());
            assertEquals("Storm damage cleanup begins downtown", latest.getString(0));
            // Only the end of the icon URL is checked, since the stored value also carries the
            // server's host.
            assertTrue(latest.getString(1), latest.getString(1).endsWith("/feeds/images/news-3.png"));
        }

        Robolectric.buildService(FeedService.class).create().startCommand(0, 2);
        await("second refresh asked", () -> requests("feeds/news.xml") == feedGets + 2);
        // Waits for the service's log line for feed 1, so the item count below is not read before
        // the second refresh has finished.
        await("not modified", () -> ShadowLog.getLogsForTag("FeedService").stream().anyMatch(log -> log.msg.equals("feed 1: code 2")));
        assertEquals("an unchanged feed stores nothing new", 5, itemCount());

        // Baseline for the newest item's image, which the feed tile fetches when it is shown.
        long imageGets = requests("feeds/images/news-3.png");
        Host host = showHome();
        TabletFeedView feed = tiles(host, TabletFeedView.class).get(0);
        TextView caption = feed.getView().findViewById(R.id.tile_caption);
        // Waits both for the image request and for the caption to hold the newest title, so it
        // covers the tile's reads from storage and from the network.
        await("the latest item's title and image", () -> requests("feeds/images/news-3.png") > imageGets
                && caption.getText().toString().equals("Storm damage cleanup begins downtown"));
        feed.getView().performClick();
        // A tap on the feed tile asks the host for the categories page with feed 1, page id 4 and
        // the label News.
        assertEquals(List.of("categories 1 4 News"), host.asked);
    }

    @Test
    public void submitTileAsksForThePhotoSubmissionPage() throws Exception {
        Host host = showHome();
        // The recording handler must be installed before the click, or the tab request would reach
        // the earlier handler.
        List<Object> got = tabRequests();
        tiles(host, UGCTileView.class).get(0).getView().performClick();
        // The submit tile asks for the Submit tab.
        assertEquals(List.of(TabType.Submit), got);
    }

    @Test
    public void socialTileShowsItsTextAndAsksForTheSocialPage() throws Exception {
        Host host = showHome();
        TabletTwitterTileView social = tiles(host, TabletTwitterTileView.class).get(0);
        assertEquals("The latest from our weather team", ((TextView) social.getView().findViewById(R.id.txtCaption)).getText().toString());
        social.getView().performClick();
        assertEquals(List.of("twitter Social"), host.asked);

        // The image variant is built outside any row, reusing the social tile's private "tile"
        // model, and added directly to the host's content view.
        TabletTwitterImageView image = new TabletTwitterImageView();
        image.setTileModel(ReflectionHelpers.getField(social, "tile"));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, image).commitNow();
        image.getView().performClick();
        // Its tap appends the same twitter request as the text tile's tap did.
        assertEquals(List.of("twitter Social", "twitter Social"), host.asked);
    }

    @Test
    public void mediaTilePlaysStopsAndSetsTheVolumeOfItsPagesStream() throws Exception {
        Host host = showHome();
        View media = tiles(host, TabletMediaView.class).get(0).getView();
        ShadowApplication shadowApp = shadowOf(app);
        // Cleared so that getNextStartedService returns the intent from the play tap, not one left
        // by an earlier start.
        shadowApp.clearStartedServices();
        media.findViewById(R.id.play).performClick();
        Intent play = shadowApp.getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), play.getComponent().getClassName());
        // The stream URL travels as the intent's data.
        assertEquals(app.getString(R.string.radioStreamUrl), play.getDataString());
        // The service is started by hand with the recorded play intent, since Robolectric only
        // records started services.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, play).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Weather Radio", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Live", shown.extras.getString(Notification.EXTRA_TEXT));

        ((SeekBar) media.findViewById(R.id.volume)).setProgress(40);
        // The volume change is sent as another start of the same service.
        Intent volume = shadowApp.getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), volume.getComponent().getClassName());
        // Delivered straight to the running instance with start id 2, so the static volume field
        // below reflects it.
        service.onStartCommand(volume, 0, 2);
        // A seek bar progress of 40 becomes a volume of 0.4.
        assertEquals(0.4f, (float) ReflectionHelpers.getStaticField(MediaPlayerService.class, "volume"), 0.001f);

        media.findViewById(R.id.stop).performClick();
        // The stop button stops the service instead of sending it a command.
        assertEquals(MediaPlayerService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void weatherTileShowsConditionsAndTheStripMovesTheMapTileAndTapsAskForPages() throws Exception {
        // Both places are added to the favorites singleton, and Lawrence is then selected as the
        // active location.
        BSFavoriteLocationModel lawrence = saved(38.9717, -95.2353, "Lawrence, KS");
        BSFavoriteLocationModel kc = saved(39.0997, -94.5786, "Kansas City, MO");
        BSActiveLocationManager.getInstance().setSelectedLocation(lawrence.getUuid());
        BaronForecast.getInstance().setDefaultForecastRadarProductCode(app.getString(R.string.defaultForecastRadarProductCode)); // as the startup does
        // The forecast singleton's private listener list; its size before the page exists is the
        // baseline for the last assertion.
        List<?> forecastListeners = ReflectionHelpers.getField(BaronForecast.getInstance(), "listeners");
        int listening = forecastListeners.size();
        Host host = showHome();
        List<Object> got = tabRequests();
        RecyclerView cards = tiles(host, MasterWeatherConditionView.class).get(0).getView().findViewById(R.id.weatherRecyclerView);
        // Two cards for the two saved places.
        assertEquals(2, cards.getAdapter().getItemCount());
        // RecyclerView creates its item views only during layout, so without this measure and
        // layout, findViewByPosition would return null.
        cards.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 800, 600);
        View card = cards.getLayoutManager().findViewByPosition(0);
        assertNotNull("the first card", card);
        int[] ids = {R.id.currentTempTextView, R.id.dailyTempTextView1, R.id.dailyTempTextView2, R.id.dailyTempTextView3};
        // Forecast data arrives later, so this polls until the current temperature and all three
        // daily temperatures contain a digit.
        await("conditions and three days", () -> {
            for (int id : ids) if (!text(card, id).matches(".*\\d.*")) return false;
            return true;
        });
        assertEquals("Lawrence, KS", text(card, R.id.placeNickName));
        // Weekday labels must be letters only, not numbers or placeholders.
        assertTrue(text(card, R.id.dailyWeekdayTextView3), text(card, R.id.dailyWeekdayTextView3).matches("\\p{L}+"));

        WeatherMapboxView map = tiles(host, WeatherMapboxView.class).get(0);
        Fragment radar = map.getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer);
        // The radar fragment creates its map asynchronously, so this polls the private weatherMap
        // field.
        await("the radar map", () -> ReflectionHelpers.getField(radar, "weatherMap") != null);
        WeatherMapbox radarMap = ReflectionHelpers.getField(radar, "weatherMap");
        assertEquals(38.9717, radarMap.getCameraPosition().target.getLatitude(), 1e-6);
        // The radar layer uses the default product code set on the forecast singleton above.
        assertEquals(app.getString(R.string.defaultForecastRadarProductCode),
                radarMap.getLayersByType(PastAndFutureTileProductLayer.class).get(0).getProductCode());

        TiledHomeFragment home = (TiledHomeFragment) host.getSupportFragmentManager().getFragments().get(0);
        home.currentLocationChanged(1); // the strip swiped to the second location
        // Runs the work posted by the location change, which recenters the map.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(39.0997, radarMap.getCameraPosition().target.getLatitude(), 1e-6);
        // An unknown uuid must leave the map on Kansas City, as the next checks show.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("forecastTileChangedLocation").putExtra("uuid", "a deleted place"));
        shadowOf(Looper.getMainLooper()).idle();
        map.getView().findViewById(R.id.map_transparent_image_view).performClick();
        // Tapping the map overlay records the centered location and asks for the Map tab.
        assertEquals(kc.getUuid(), BaronForecast.getInstance().centerMapOnLocation.getUuid());
        assertEquals(List.of(TabType.Map), got);

        card.performClick();
        // A card tap then asks for the Forecast tab.
        assertEquals(List.of(TabType.Map, TabType.Forecast), got);

        host.getSupportFragmentManager().beginTransaction().remove(home).commitNow(); // the cards stop listening
        // Removing the home page drops its forecast listeners, so the listener count returns to
        // the baseline.
        assertEquals(listening, forecastListeners.size());
    }

    /**
     * Adds a place to the favorites singleton with the same actual name and nickname, and returns
     * it for its uuid.
     */
    private static BSFavoriteLocationModel saved(double lat, double lon, String name) {
        BSFavoriteLocationModel location = new BSFavoriteLocationModel(lat, lon);
        location.setActualName(name);
        location.setNickName(name);
        BSFavLocManager.getInstance().addLocation(location);
        return location;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private List<Object> tabRequests() {
        List<Object> got = new ArrayList<>();
        // Replaces the application-wide handler, so only the latest call records. Tab types and
        // popup message ids share one list.
        app.tabController.setTabRequestHandler(new TabController.OnTabRequestHandler() {
            public void onTabRequested(TabType tab) {
                got.add(tab);
            }

            public void onPopupMessageRequested(int messageId) {
                got.add(messageId);
            }
        });
        got.clear();
        return got;
    }

    private int itemCount() {
        try (Cursor c = app.getContentResolver().query(FeedProvider.Items.CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            // Returns -1 for a null cursor, so awaits on a count such as 5 keep polling rather
            // than failing on a null.
            return c == null ? -1 : c.getCount();
        }
    }
}
