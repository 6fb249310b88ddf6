/*
 * Shows the newest item of one feed as a tappable tile, with its title as the caption and its icon
 * as the image. onResume loads the tile's placeholder bitmap, caches it on the model and starts a
 * loader keyed by the feed id. onCreateLoader queries the feed provider for that feed's latest
 * row, and onLoadFinished fills the caption and icon once. onLoadFinished also records the icon
 * URL so later resumes can redraw the image straight away. The image and caption views are bound
 * in onCreateView, and both the resume and load paths return early while the image view is unset.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

public class TabletFeedView extends BaseTileView implements LoaderManager.LoaderCallbacks<Cursor> {

    protected static final String TAG = "TabletFeedTile";

    protected TextView details = null;
    protected ImageView imageview = null;

    /**
     * Projection for the loader; onLoadFinished reads the title by position 1, so this order
     * matters, while the icon column is looked up by name.
     */
    private static final String[] feedColumns = {
            "_id",
            "title",
            "icon",
            "description"};
    private String imagePath = null;

    /**
     * Icon URL from the last successful load, reused by onResume to redraw the image without
     * waiting for a new result.
     */
    private String loadedIconUrl = null;
    /**
     * Set once a row has filled the caption; every later delivery is ignored, so the tile keeps
     * its first caption for the life of this instance.
     */
    private boolean captionLoaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_categories_tile;
    }

    @Override
    protected void tileWasTapped() {
        if (!(tile instanceof FeedTileModel))
            return;
        final FeedTileModel model = (FeedTileModel) tile;

        // The hosting context must implement Util.PageRequestHandler, or this cast throws
        // ClassCastException.
        final Util.PageRequestHandler origin = (Util.PageRequestHandler) getContext();
        Bundle params = new Bundle();
        // A page_index of -1 opens an article page at item 1; any other value opens the categories
        // page at that page id, and both pass the feed id.
        if (model.page_index == -1) {
            params.putLong("feed", model.feed._id);
            params.putLong("item", 1);
            origin.showArticlePage(params, model.getLabel());
        } else {
            params.putLong("feed", model.feed._id);
            params.putInt("page_id", model.page_index);
            origin.showCategoriesPage(params, model.getLabel());
        }
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }

    @NonNull
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (!(tile instanceof FeedTileModel))
            return null;

        Logger.dLog(TAG, "onCreateLoader", getContext());
        final FeedTileModel model = (FeedTileModel) tile;

        final Uri baseUri = FeedProvider.Items.CONTENT_URI;

        // Selects only this feed's rows, newest first, and the LIMIT appended to the sort clause
        // keeps the cursor to one row; for feed 7 the argument is "7".
        String selection = "feed = ?";
        String[] selectionArgs = {String.valueOf(model.feed._id)};
        String sortOrder = "date DESC LIMIT 1";

        return new CursorLoader(getContext(), baseUri, feedColumns,
                selection, selectionArgs, sortOrder);

    }

    @Override
    public void onLoadFinished(@NonNull androidx.loader.content.Loader<Cursor> loader, Cursor data) {

        if (!(tile instanceof FeedTileModel)) {
            return;
        }
        if (getContext() == null) {
            return;
        }

        if (imageview == null)
            return;

        if (captionLoaded)
            return;

        final FeedTileModel model = (FeedTileModel) tile;
        // The placeholder bitmap is read from disk only while the model has none cached, and
        // onResume shares the same cache.
        imagePath = model.placeholder_icon;
        Bitmap bmp = model.bitmap;
        if (bmp == null) {
            bmp = Util.Json.load_bitmap_from_filepath(imagePath, getContext());
            model.bitmap = bmp;
        }

        Logger.dLog(TAG, String.format(Locale.US,
                "onLoadFinished %d", model.feed._id), getContext());

        // An empty cursor leaves the caption, the image and captionLoaded untouched, so a later
        // delivery can still fill them.
        if (data != null && data.moveToPosition(0)) {
            Logger.dLog(TAG, String.format(Locale.US,
                    "onLoadFinished %d, loading caption %s, path = %s", model.feed._id,
                    data.getString(1), imagePath), getContext());

            details.setText(data.getString(1));
            int iconUrlIdx = data.getColumnIndexOrThrow("icon");
            String iconUrl = data.getString(iconUrlIdx);
            // A remote icon is loaded with memory and disk caching both off, so each load fetches
            // it again; a null icon falls back to the placeholder bitmap.
            if (iconUrl != null) {
                Glide.with(getContext())
                        .load(iconUrl)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(imageview);
                loadedIconUrl = iconUrl;
            } else {
                imageview.setImageBitmap(bmp);
            }
            captionLoaded = true;
        }
    }

    @Override
    public void onLoaderReset(@NonNull androidx.loader.content.Loader<Cursor> loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        imageview = view.findViewById(R.id.imageView);
        details = view.findViewById(R.id.tile_caption);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


        if (!(tile instanceof FeedTileModel))
            return;

        if (getContext() == null) {
            return;
        }

        if (imageview == null)
            return;

        final FeedTileModel model = (FeedTileModel) tile;

        if (getContext() != null) {

            imagePath = model.placeholder_icon;
            Bitmap bmp = model.bitmap;
            if (bmp == null) {
                bmp = Util.Json.load_bitmap_from_filepath(imagePath, getContext());
                model.bitmap = bmp;
            }

            // The loader id is the feed id cast to int; initLoader reuses an existing loader with
            // that id, so repeated resumes do not start a new query, and any redelivered result is
            // dropped by the captionLoaded check.
            LoaderManager.getInstance(this).initLoader((int) model.feed._id, null, this);
            // A known icon URL is fetched again; otherwise the cached placeholder is shown.
            if (loadedIconUrl != null) {
                Glide.with(getContext())
                        .load(loadedIconUrl)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(imageview);
            } else {
                imageview.setImageBitmap(bmp);
            }
        }
    }

}
