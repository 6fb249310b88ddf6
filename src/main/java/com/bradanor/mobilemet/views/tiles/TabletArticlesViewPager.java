/*
 * Shows one feed's articles as swipeable pages, newest first. onViewCreated creates an
 * ArticlesAdapter with no cursor and starts loader 0. onLoadFinished finds the page to open,
 * matching the "dataURL" argument against the url column when it is set and the remembered article
 * id otherwise, then swaps in the cursor and jumps to that page. currentItemId links saved state,
 * view teardown and reloads through rememberCurrentItem. The options menu steps between pages,
 * changes a shared zoom level and shares the current link.
 */
package com.bradanor.mobilemet.views.tiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager2.widget.ViewPager2;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.bradanor.mobilemet.views.web.TabletArticlesWebView;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.List;

public class TabletArticlesViewPager extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Column order is fixed: the adapter and this class read by index (0 id, 1 title, 3 content, 6
     * url).
     */
    private static final String[] projection = {
            "_id",
            "title",
            "author",
            "content",
            "date",
            "icon",
            "url",
    };
    protected ArticlesAdapter adapter = null;
    private ViewPager2 viewPager = null;
    /**
     * Id of the article to reopen. It comes from the "item" argument or from saved state, and is
     * updated from the pager.
     */
    private long currentItemId;
    private long initialItemId;
    /**
     * While this is non-null, the page is chosen by matching this link.
     */
    private String dataUrl = null;
    private boolean loadFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Arguments must be set. A missing "item" reads as 0.
        dataUrl = getArguments().getString("dataURL");
        initialItemId = getArguments().getLong("item");

        if (savedInstanceState != null) {
            // "current" is only written when the pager's position had a row, so otherwise this
            // reads 0 and the first page is shown.
            currentItemId = savedInstanceState.getLong("current");
        } else {
            currentItemId = initialItemId;
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows whose feed column equals the "feed" argument are loaded, sorted by descending
        // date, so position 0 is the newest article.
        return new CursorLoader(getActivity(),
                FeedProvider.Items.CONTENT_URI,
                projection,
                "feed = ?",
                new String[]{String.valueOf(getArguments().getLong("feed"))},
                "date DESC");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Logger.dLog("TabletArticlesViewPager", "onCreateOptionsMenu()", getContext());
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items already in the menu, leaving only this fragment's actions.
        menu.clear();
        inflater.inflate(R.menu.tablet_articles_view_options, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.dLog("TabletArticlesViewPager", "onCreateView()", getContext());
        View root = inflater.inflate(R.layout.tablet_articles_viewpager, container, false);
        viewPager = root.findViewById(R.id.articlesViewPager);
        return root;
    }

    @Override
    public void onDestroy() {
        Logger.dLog("TabletArticlesViewPager", "onDestroy()", getContext());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.dLog("TabletArticlesViewPager", "onDestroyView()", getContext());
        super.onDestroyView();
        // This must run before adapter and viewPager are nulled, so the id survives for the load
        // that follows a recreated view.
        rememberCurrentItem();
        adapter = null;
        viewPager = null;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            // Drops the adapter's reference before the loader releases the cursor.
            adapter.swapCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.dLog("TabletArticlesViewPager", "onOptionsItemSelected()", getContext());
        int id = item.getItemId();

        if (id == R.id.articlePrev) {
            // ViewPager2 clamps the index, so stepping back from page 0 or forward from the last
            // page stays put.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            return true;
        } else if (id == R.id.articleNext) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        } else if (id == R.id.fontDec) {
            updateZoomLevel(-1);
            return true;
        } else if (id == R.id.fontInc) {
            updateZoomLevel(1);
            return true;
        } else if (id == R.id.shareArticle) {
            // Shares the current row's title (column 1) as the subject and its url (column 6) as
            // the text.
            if (viewPager != null && adapter != null) {
                int pos = viewPager.getCurrentItem();

                Cursor cursor = adapter.getCursor();
                if (cursor == null || pos < 0)
                    return super.onOptionsItemSelected(item);

                cursor.moveToPosition(pos);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        String.format("%s", cursor.getString(1)));
                sendIntent.putExtra(Intent.EXTRA_TEXT, cursor.getString(6));
                startActivity(Intent.createChooser(sendIntent, "Share Link"));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        Logger.dLog("TabletArticlesViewPager", "onResume()", getContext());
        super.onResume();
        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The article id is saved rather than the position, so the page can be found again if rows
        // are reordered.
        if (adapter != null && viewPager != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null) {
                int pos = viewPager.getCurrentItem();
                if (cursor.moveToPosition(pos)) {
                    outState.putLong("current", cursor.getLong(0));
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FeedConfigModel feed = SybeMexApplication.getInstance().config
                .getFeed(getArguments().getLong("feed"));

        boolean linkOnly = (feed != null && feed.item_display.contentEquals("link"));
        // The adapter starts with no cursor, so it reports zero pages until the first load
        // arrives.
        adapter = new ArticlesAdapter(this, getArguments().getInt("page_id"), viewPager, null, linkOnly);

        // initLoader reuses an existing loader after a view is recreated and delivers its cursor
        // to onLoadFinished again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    protected void updateZoomLevel(int add) {
        //change font size
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "settings", Context.MODE_PRIVATE);
        // The zoom moves through the steps 50, 75, 100, 150, 200, starting at 100 when nothing is
        // stored. For example, 100 goes to 150 on increase and to 75 on decrease.
        int zoomlevel = prefs.getInt(
                "articles.webview.zoomlevel",
                100);

        if (add > 0) { //inc font
            switch (zoomlevel) {
                case 50:
                    zoomlevel = 75;
                    break;
                case 75:
                    zoomlevel = 100;
                    break;
                case 100:
                    zoomlevel = 150;
                    break;
                case 150:
                    zoomlevel = 200;
                    break;
                default:
                    // Increasing at 200, or from any value not in the steps, changes nothing.
                    return;
            }
        } else { //dec font
            switch (zoomlevel) {
                case 200:
                    zoomlevel = 150;
                    break;
                case 150:
                    zoomlevel = 100;
                    break;
                case 100:
                    zoomlevel = 75;
                    break;
                case 75:
                    zoomlevel = 50;
                    break;
                default:
                    return;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("articles.webview.zoomlevel", zoomlevel);
        editor.commit();

        // The adapter was built from this fragment, so pages live in its child manager and each
        // one receives the new level. The cast expects every child to be a TabletArticlesWebView.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            TabletArticlesWebView articleView = (TabletArticlesWebView) fragment;
            if (articleView != null) {
                articleView.setZoomLevel(zoomlevel);
            }
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Every load reaches the adapter (a re-created view, new rows); later loads keep the shown article.
        rememberCurrentItem();

        // With no match, the newest article (page 0) is shown. A match in row 3, for example,
        // opens page 3.
        int position = 0;
        // Rewinds to before the first row so the scan starts at row 0.
        data.moveToPosition(-1);

        while (data.moveToNext()) {
            if (dataUrl != null) {
                if (dataUrl.equals(data.getString(6))) {
                    position = data.getPosition();
                    break;
                }
            } else {
                if (data.getLong(0) == currentItemId) {
                    position = data.getPosition();
                    break;
                }
            }

        }

        Bundle params = new Bundle();
        try {
            // Reads the row the loop stopped on. When nothing matched, the cursor is past the end,
            // getString throws, and the event is logged with no url. The url is cut to its first
            // 100 characters.
            String currentPage = data.getString(6);
            if (currentPage != null && currentPage.length() > 100)
                params.putString("url", currentPage.substring(0, 100));
            else
                params.putString("url", currentPage);
        } catch (Exception e) {
            //catch for null cursor or other error
        }

        AnalyticsManager.getInstance().logEvent("RSS_Article_Loaded", params);

        adapter.swapCursor(data);
        // Passing false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(position, false);

        loadFinished = true;
    }

    /** Keeps the id of the article shown (from then on it, not dataURL, picks the page), while the adapter's cursor is open. */
    private void rememberCurrentItem() {
        // A closed cursor, or a pager position with no row, leaves the previous id and dataUrl as
        // they were.
        Cursor cursor = adapter == null ? null : adapter.getCursor();
        if (viewPager != null && cursor != null && !cursor.isClosed()
                && cursor.moveToPosition(viewPager.getCurrentItem())) {
            currentItemId = cursor.getLong(0);
            dataUrl = null;
        }
    }
}
