/*
 * Shows the articles of one feed in a grid and opens the article the user taps. The "feed" and
 * "page_id" arguments select the feed. onViewCreated builds an ArticleCursorAdapter with that
 * feed's placeholder icon and starts loader 0, whose CursorLoader queries the feed items for the
 * feed id; onLoadFinished and onLoaderReset swap the cursor in and out. A tap logs an analytics
 * event, then plays video-like items in PlayerActivity and opens everything else in
 * TabletArticlesActivity. The adapter and grid are dropped in onDestroyView and rebuilt with the
 * next view.
 */
package com.bradanor.mobilemet.views.rss;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.PlayerActivity;
import com.bradanor.mobilemet.activities.TabletArticlesActivity;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesFeedModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Locale;

public class TabletCategoriesView extends Fragment
        implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Column order matters: onItemClick reads the row id by index 0, so "_id" must stay first.
     */
    private static final String[] PROJECTION = {
            "_id",
            "title",
            "date",
            "url",
            "url_mimetype",
            "icon",
            "description"
    };
    protected static String TAG = "TabletCategoriesView";
    protected GridView list = null;
    protected ArticleCursorAdapter adapter = null;

    /**
     * Finds the configuration model for this fragment's feed and passes the "feed" id to that
     * page's getFeed. With a negative "page_id" the configured pages are scanned and the first
     * CategoriesPageModel is used. Otherwise, or if the scan finds none, the page at that id is
     * cast to CategoriesPageModel.
     */
    protected CategoriesFeedModel getFeed() {
        int pageId = getArguments().getInt("page_id");
        if (pageId < 0) {
            for (Object p : SybeMexApplication.getInstance().config.pages) {
                if (p instanceof CategoriesPageModel) {
                    return ((CategoriesPageModel) p).getFeed(getArguments().getLong("feed"));
                }
            }
        }
        return ((CategoriesPageModel)SybeMexApplication.getInstance().config.getPage(pageId)).getFeed(getArguments().getLong("feed"));
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are limited to this fragment's feed, with the id passed as a bound argument; for
        // example feed 42 gives selection "feed = ?" with args {"42"}.
        String selection = "feed = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(getArguments().getLong("feed"))
        };
        return new CursorLoader(getActivity(), FeedProvider.Items.CONTENT_URI, PROJECTION, selection, selectionArgs, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tablet_categories_view, container, false);
        Util.setupAd(this, v);

        list = v.findViewById(R.id.categoriesViewList);
        // Taps are handled by this fragment's own onItemClick.
        list.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        Logger.dLog(TAG, String.format("onDestroyView %s", getArguments().getLong("feed")), getContext());
        super.onDestroyView();
        // With the adapter cleared, the null checks in onLoadFinished and onLoaderReset skip
        // cursor swaps that arrive while there is no view.
        adapter = null;
        list = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.dLog(TAG, String.format(Locale.US, "Item %d %d was clicked", position, id), getContext());
        // The adapter returns its cursor already moved to the tapped row, so every column read
        // below comes from that row.
        Cursor c = (Cursor) parent.getItemAtPosition(position);

        String mime = c.getString(c.getColumnIndexOrThrow("url_mimetype"));
        Logger.dLog(TAG, String.format("mime: %s", mime), getContext());

        Bundle logEventParams = new Bundle();
        String pageName = getArguments().getString("title");
        String url = c.getString(c.getColumnIndexOrThrow("url"));
        String title = c.getString(c.getColumnIndexOrThrow("title"));

        if (url != null) logEventParams.putString("url", url);
        if (title != null) logEventParams.putString("title", title);

        // The event name is built from the page title with spaces turned into underscores, e.g.
        // "Local News" gives "Local_News_Viewed"; without a title a fixed name is used.
        if (pageName != null) {
            AnalyticsManager.getInstance().logEvent(pageName.replace(" ", "_") + "_Viewed", logEventParams);
        }
        else {
            AnalyticsManager.getInstance().logEvent("RSS_Article_Viewed", logEventParams);
        }

        // Video, FLV and mpegurl playlist types go to the player; a null mime type falls through
        // to the article branch.
        if (mime != null && (mime.startsWith("video/") || mime.startsWith("flv-application/")
                || mime.startsWith("application/x-mpegurl"))) {
            String openThis = c.getString(c.getColumnIndexOrThrow("url"));
            Uri uri = Uri.parse(c.getString(
                    c.getColumnIndexOrThrow("url")));

            Intent intent = new Intent(getContext(), PlayerActivity.class);
            intent.putExtra("url", openThis);
            intent.putExtra("mimetype", mime);
            intent.setDataAndType(uri, mime);
            // If no activity is found for the player intent, the error is logged and the tap does
            // nothing more.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException activityEx) {
                Log.i("TabletCategoriesView", "ActivityNotFoundException: " + activityEx.getLocalizedMessage());
            }
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putLong("feed", getArguments().getLong("feed"));
            // Index 0 is "_id" because of the PROJECTION order.
            bundle.putLong("item", c.getLong(0 /* _ID */));
            bundle.putInt("page_id", getArguments().getInt("page_id"));

            Intent articleActivity = new Intent(getActivity(), TabletArticlesActivity.class);
            articleActivity.putExtra("fragmentArgs", bundle);
            startActivity(articleActivity);
            // Zero animation ids turn off the transition into the article activity.
            getActivity().overridePendingTransition(0,0);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onResume() {
        Logger.dLog(TAG, String.format("onResume %s", getArguments().getLong("feed")), getContext());
        super.onResume();

        // The feed is looked up on every resume so the page-view event names its category;
        // category "Sports" logs "RSS Feed Sports: Page View".
        CategoriesFeedModel feed = getFeed();
        String pageName = "RSS Feed " + feed.category + ": Page View";

        Util.logEvent(getActivity().getApplicationContext(), pageName);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.dLog(TAG, String.format("onViewCreated %s", adapter == null ? "ok" : "oops" ), getContext());
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts without a cursor and rows appear once the loader delivers one; the
        // boolean resource decides whether rows without an icon show the feed's placeholder.
        adapter = new ArticleCursorAdapter(
                getActivity(), null, getFeed().placeholder_icon, getResources().getBoolean(R.bool.category_placeholder_images));

        list.setAdapter(adapter);

        // initLoader reuses an existing loader 0 when the view is re-created, so a new adapter
        // gets the cursor that was already loaded through onLoadFinished.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Logger.dLog(TAG, String.format(Locale.US, "onLoadFinished %d", getArguments().getLong("feed")), getContext());
        if (adapter != null) {
            // swapCursor returns the old cursor without closing it; the loader owns the cursors it
            // delivers and closes them itself.
            adapter.swapCursor(data);
        }
    }
}
