/*
 * Robolectric tests of the app's content pages, run against the WeatherServer on port 8086. They
 * cover web pages on a phone, in a tablet dialog and as a tab, the feed categories grid and
 * article pager, the social embed, the video player and radio page, and the PDF page. host()
 * places a page fragment in a bare AppCompatActivity with the page_id and title arguments the
 * pages read. WebView results are read from Robolectric's shadows, since nothing is rendered. Feed
 * items come from FeedService, which stores the server's feeds through FeedProvider; rows() counts
 * them per feed.
 */
package com.bradanor.mobilemet;

import static com.bradanor.mobilemet.AppServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.bradanor.mobilemet.activities.PlayerActivity;
import com.bradanor.mobilemet.activities.TabletArticlesActivity;
import com.bradanor.mobilemet.activities.WebViewActivity;
import com.bradanor.mobilemet.fragments.MediaView;
import com.bradanor.mobilemet.fragments.PdfViewFragment;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.home.utils.DialogFactory;
import com.bradanor.mobilemet.services.FeedService;
import com.bradanor.mobilemet.services.MediaPlayerService;
import com.bradanor.mobilemet.views.rss.TabletCategories;
import com.bradanor.mobilemet.views.twitter.TabletTwitterView;
import com.bradanor.mobilemet.views.web.WebPageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {
    @BeforeClass
    public static void startServer() {
        assertNotNull(AppServer.server);
    }

    private final SybeMexApplication app = (SybeMexApplication) RuntimeEnvironment.getApplication();

    /**
     * Keeps any arguments the fragment already has, such as those set by newInstance, and adds
     * page_id and title. A negative pageId leaves out page_id and uses the title "page" instead of
     * a configured page. commitNow followed by idle makes sure the view exists and posted work has
     * run before the activity is returned.
     */
    private AppCompatActivity host(Fragment page, int pageId) throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = page.getArguments() != null ? page.getArguments() : new Bundle();
        if (pageId >= 0) args.putInt("page_id", pageId);
        args.putString("title", pageId >= 0 ? app.config.getPage(pageId).title : "page");
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The last URL given to loadUrl, read from the WebView's shadow; the view must be a WebView or
     * the cast throws.
     */
    private static String lastUrl(View web) {
        return shadowOf((WebView) web).getLastLoadedUrl();
    }

    @Test
    public void aWebPageOpensItsUrlOnPhonesAndTabletsAndSharesUrlAndTitle() throws Exception {
        String url = app.getString(R.string.webPageUrl);
        WebViewActivity phone = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.provideIntent(app, "Web", url, true)).setup().get();
        // The phone path: an activity built from provideIntent loads the URL straight away.
        assertEquals(url, lastUrl(phone.findViewById(R.id.webview)));

        AppCompatActivity tablet = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The tablet path shows a dialog fragment tagged "www" that holds its own webview.
        DialogFactory.showWebViewDialog("Web", url, tablet);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = tablet.getSupportFragmentManager().findFragmentByTag("www");
        assertEquals(url, lastUrl(dialog.getView().findViewById(R.id.webview)));

        WebPageView page = new WebPageView();
        // Page 7 is the configured web page. The share chooser wraps an ACTION_SEND that carries
        // the URL as text, and the title host passed in as subject, which for page 7 must be
        // "Web".
        AppCompatActivity activity = host(page, 7);
        assertEquals(url, lastUrl(page.getView().findViewById(R.id.webview)));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.shareArticle));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Web", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private int rows(long feed) {
        // Counts the stored items of one feed by its id. A null cursor counts as 0, and
        // try-with-resources skips close on null.
        try (Cursor c = app.getContentResolver().query(FeedProvider.Items.CONTENT_URI, new String[] {"_id"},
                "feed = ?", new String[] {String.valueOf(feed)}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void categoriesShowEachFeedsItemsAndOpenArticlesAndVideos() throws Exception {
        // Starts FeedService as the system would, then waits until feed 1 holds three items and
        // feed 2 holds two.
        Robolectric.buildService(FeedService.class).create().startCommand(0, 1);
        await("feed items stored", () -> rows(1) == 3 && rows(2) == 2);
        ContentValues video = new ContentValues();
        video.put("feed", 1);
        video.put("guid", "video-1");
        video.put("title", "Storm video");
        video.put("date", "2000-01-01 00:00:00");
        video.put("url", "http://127.0.0.1:8086/media/storm.mp4");
        video.put("url_mimetype", "video/mp4");
        // The video row is added to feed 1, so feed 1's grid is expected to show 3 + 1 = 4 rows.
        app.getContentResolver().insert(FeedProvider.Items.CONTENT_URI, video);

        AppCompatActivity activity = host(new TabletCategories(), 4);
        ViewPager2 pager = activity.findViewById(R.id.categoriesViewPager);
        // Page 4 is the categories page; two configured feeds give two pager pages.
        assertEquals("one page per configured feed", 2, pager.getAdapter().getItemCount());
        await("news items shown", () -> activity.findViewById(R.id.categoriesViewList) != null
                && ((GridView) activity.findViewById(R.id.categoriesViewList)).getCount() == 4);
        GridView grid = activity.findViewById(R.id.categoriesViewList);

        // Each index keeps the last matching row: one with an icon, one with the video mimetype,
        // and one that is not a video. It stays -1 if no row matches.
        int videoAt = -1, articleAt = -1, iconAt = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            Cursor row = (Cursor) grid.getItemAtPosition(i);
            if (!TextUtils.isEmpty(row.getString(row.getColumnIndexOrThrow("icon")))) iconAt = i;
            if ("video/mp4".equals(row.getString(row.getColumnIndexOrThrow("url_mimetype")))) videoAt = i;
            else articleAt = i;
        }
        // A cell rebound from a row with an icon to one without does not later show the first row's icon.
        CursorAdapter news = (CursorAdapter) grid.getAdapter();
        View cell = news.newView(activity, news.getCursor(), grid), recycled = news.newView(activity, news.getCursor(), grid);
        news.bindView(cell, activity, (Cursor) grid.getItemAtPosition(iconAt));
        news.bindView(recycled, activity, (Cursor) grid.getItemAtPosition(iconAt));
        news.bindView(recycled, activity, (Cursor) grid.getItemAtPosition(videoAt));
        // The first cell does get its icon, so the null drawable in the reused cell comes from
        // rebinding and not from an icon that never loads.
        await("the icon", () -> ((ImageView) cell.findViewById(R.id.imageView)).getDrawable() != null);
        assertNull(((ImageView) recycled.findViewById(R.id.imageView)).getDrawable());

        grid.performItemClick(null, videoAt, grid.getItemIdAtPosition(videoAt));
        // Clicking the video row starts PlayerActivity, with the row's url and url_mimetype passed
        // as extras.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8086/media/storm.mp4", player.getStringExtra("url"));
        assertEquals("video/mp4", player.getStringExtra("mimetype"));

        long itemId = grid.getItemIdAtPosition(articleAt);
        grid.performItemClick(null, articleAt, itemId);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Clicking an article starts TabletArticlesActivity, with the item id and feed 1 in its
        // fragmentArgs bundle.
        assertEquals(TabletArticlesActivity.class.getName(), open.getComponent().getClassName());
        Bundle args = open.getBundleExtra("fragmentArgs");
        assertEquals(itemId, args.getLong("item"));
        assertEquals(1, args.getLong("feed"));

        TabletArticlesActivity articles = Robolectric.buildActivity(TabletArticlesActivity.class, open).setup().get();
        ViewPager2 pages = articles.findViewById(R.id.articlesViewPager);
        // The pager must hold feed 1's four items and open at the clicked item, which is found by
        // its id, not by its position.
        await("the pager at the item", () -> pages.getAdapter().getItemCount() == 4
                && pages.getAdapter().getItemId(pages.getCurrentItem()) == itemId);
        int at = pages.getCurrentItem();
        shadowOf(articles).clickMenuItem(R.id.articleNext);
        // The next and previous menu items each move the pager by exactly one page.
        assertEquals(at + 1, pages.getCurrentItem());
        shadowOf(articles).clickMenuItem(R.id.articlePrev);
        assertEquals(at, pages.getCurrentItem());
        FragmentManager shown = articles.getSupportFragmentManager().findFragmentById(R.id.articlesContainer).getChildFragmentManager();
        // ViewPager2's FragmentStateAdapter tags each page fragment with "f" followed by its item
        // id, so the tag finds the clicked article's fragment.
        await("the article's page", () -> shown.findFragmentByTag("f" + itemId) != null);
        Fragment article = shown.findFragmentByTag("f" + itemId);
        WebView web = article.getView().findViewById(R.id.webview);
        // The article's HTML must show column 1 of the clicked grid row inside h3 tags.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>" + ((Cursor) grid.getItemAtPosition(articleAt)).getString(1) + "</h3>"));
        assertNull("the page is not also shown as a dialog", ShadowDialog.getLatestDialog());
        shadowOf(articles).clickMenuItem(R.id.fontInc);
        // One font increase gives a text zoom of 150, and that value is also kept in the
        // "settings" preferences for later articles.
        assertEquals(150, web.getSettings().getTextZoom());
        assertEquals(150, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("articles.webview.zoomlevel", 0));
    }

    @Test
    public void theSocialPageEmbedsItsFeedAtTheViewsSize() throws Exception {
        TabletTwitterView page = new TabletTwitterView();
        // Page 6 is the social page.
        host(page, 6);
        WebView web = page.getView().findViewById(R.id.webview);
        String social = app.getString(R.string.socialFeedUrl);
        int dpi = android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi;
        // For each size in pixels, the bounds are set and a global layout is fired. The embed must
        // equal the "weather" entry formatted with the size in dp, computed as px * 160 / dpi with
        // integer division; for example, at 320 dpi, 640 × 480 px gives 320 × 240.
        for (int[] size : new int[][] {{640, 480}, {300, 900}}) {
            // A Robolectric WebView takes no size from layout (its provider drops setFrame): give it one.
            ReflectionHelpers.setField(web, "mRight", web.getLeft() + size[0]);
            ReflectionHelpers.setField(web, "mBottom", web.getTop() + size[1]);
            ReflectionHelpers.callInstanceMethod(web.getViewTreeObserver(), "dispatchOnGlobalLayout");
            String embed = shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertEquals(app.config.twitterConfigMap.get("weather").formatContent(size[0] * 160 / dpi, size[1] * 160 / dpi), embed);
            assertTrue(embed.contains("src=\"" + social + "\""));
        }
        // When a page has loaded, the link-fixing script from the app's assets is run in it.
        String script = new String(Files.readAllBytes(new File("src/main/assets/fix_twitter_links.js").toPath()), StandardCharsets.UTF_8);
        List<String> loaded = new ArrayList<>();
        // onPageFinished gets a WebView whose loadUrl only records its argument. The script must
        // be injected wrapped as a function expression and called at once.
        shadowOf(web).getWebViewClient().onPageFinished(new WebView(app) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        }, social);
        assertEquals("javascript:(" + script + ")();", loaded.get(0));

        HttpURLConnection embedded = (HttpURLConnection) new URL(social).openConnection();
        // The social URL inside the embed must answer 200 from the server.
        assertEquals(200, embedded.getResponseCode());
        embedded.disconnect();
    }

    @Test
    public void thePlayerStartsTheStreamAndTheRadioPagePlaysStopsAndSetsVolume() throws Exception {
        String stream = app.getString(R.string.radioStreamUrl);
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("url", stream).putExtra("mimetype", "video/mp4");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.playerVideo));
        // The player sets the stream on its VideoView and starts it, whatever the mimetype says.
        assertEquals(stream, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        MediaView radio = new MediaView();
        // Page 9 is the radio page. Play starts MediaPlayerService with the stream as its data and
        // "Weather Radio" as its title.
        AppCompatActivity activity = host(radio, 9);
        activity.findViewById(R.id.play).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals(stream, play.getDataString());
        assertEquals("Weather Radio", play.getStringExtra("title"));

        ((SeekBar) activity.findViewById(R.id.volume)).setProgress(40);
        // A progress of 40 sends a "volume" start to the service, which stores it as 40 / 100 =
        // 0.4 in a static field.
        Intent volume = shadowOf(app).getNextStartedService();
        assertEquals("volume", volume.getAction());
        assertEquals(0.4f, (float) ReflectionHelpers.getStaticField(MediaPlayerService.class, "volume"), 1e-6);

        activity.findViewById(R.id.stop).performClick();
        // Stop must stop MediaPlayerService itself, not merely send it another start.
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Writes a minimal PDF: one Pages object with the given Count and one Page object per page,
     * numbered from 2; for 3 pages these are objects 2, 3 and 4. ISO-8859-1 writes each character
     * as one byte.
     */
    private static void writePdf(File file, int pages) throws Exception {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count " + pages + " >> endobj\n");
        for (int i = 0; i < pages; i++) pdf.append(i + 2).append(" 0 obj << /Type /Page /Parent 1 0 R >> endobj\n");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * The length of the pdf view's private sizes array is read as the number of pages it loaded.
     */
    private static int pageCount(AppCompatActivity activity) {
        View pdf = activity.findViewById(R.id.pdfView);
        return ((int[][]) ReflectionHelpers.getField(pdf, "sizes")).length;
    }

    @Test
    public void thePdfPageShowsADownloadedPdfAndDownloadsAMissingOne() throws Exception {
        // Storage permissions are granted first, so the fragment may read and write the downloads
        // directory.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        writePdf(new File(downloads, "guide.pdf"), 3);
        // A file already in the app's external Downloads directory with the URL's file name is
        // shown at once, with the progress view hidden.
        AppCompatActivity shown = host(PdfViewFragment.newInstance("http://127.0.0.1:8086/docs/guide.pdf"), -1);
        assertEquals(View.GONE, shown.findViewById(R.id.progress).getVisibility());
        assertEquals(3, pageCount(shown));

        String missing = "http://127.0.0.1:8086/docs/outlook.pdf";
        AppCompatActivity waiting = host(PdfViewFragment.newInstance(missing), -1);
        // For a missing file the progress view stays visible, and exactly one download of that URL
        // is enqueued.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.progress).getVisibility());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = null;
        // The request's id is not returned to the test, so ids 0 to 2 are tried until a request is
        // found.
        for (long id = 0; request == null && id < 3; id++) request = shadowOf(dm).getRequest(id);
        assertEquals(missing, shadowOf(request).getUri().toString());

        writePdf(new File(downloads, "outlook.pdf"), 2);
        // The file is written where the download would put it, then the completion broadcast is
        // sent; idle delivers it, and the fragment must hide the progress view and show both
        // pages.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, waiting.findViewById(R.id.progress).getVisibility());
        assertEquals(2, pageCount(waiting));
    }
}
