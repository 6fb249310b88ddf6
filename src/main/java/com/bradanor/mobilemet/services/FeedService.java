/*
 * refresh starts the service, and each start queues one pass over all configured feeds on a
 * single-thread executor, so passes run one after another and never overlap. A pass calls update
 * for each feed, then stops the service with its own startId. update reads the stored etag and
 * modified values, downloads conditionally, inserts the items, and finally writes the new etag and
 * modified values back to the feed's row, creating that row if it is missing.
 */
package com.bradanor.mobilemet.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.bradanor.mobilemet.models.Feed;
import com.bradanor.mobilemet.models.FeedProvider;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads every feed of the configuration into FeedProvider, one refresh at a time on a worker
 * thread. The etag and modified time of each feed are stored with it, so an unchanged feed is
 * answered 304 and stores nothing; items already stored (same guid) are skipped by the store.
 */
public class FeedService extends Service {

    private static final String TAG = "FeedService";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void refresh(Context context) {
        context.startService(new Intent(context, FeedService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The work runs off the main thread, where onStartCommand is called.
        worker.execute(() -> {
            for (FeedConfigModel feed : SybeMexApplication.getInstance().config.feedConfigMap.values()) {
                update(feed);
            }
            // stopSelf(startId) stops the service only if no later start has arrived, so a pass
            // queued behind this one keeps it alive until that pass ends.
            stopSelf(startId);
        });
        // The service is not re-created after the system kills it; the next refresh starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown accepts no new passes, but a pass already queued still runs on the worker.
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void update(FeedConfigModel feed) {
        ContentResolver resolver = getContentResolver();
        // The feed's id, used as the argument of each "_id = ?" selection below.
        String[] id = {String.valueOf(feed._id)};
        String etag = null, modified = null;
        try (Cursor c = resolver.query(FeedProvider.Feeds.CONTENT_URI, new String[]{FeedProvider.Feeds.ETAG, FeedProvider.Feeds.MODIFIED, FeedProvider.Feeds.URL},
                FeedProvider.Feeds._ID + " = ?", id, null)) {
            // A stored row whose URL differs from the configured one is ignored, so the download
            // is unconditional and the row is rewritten below with the new URL.
            if (c != null && c.moveToFirst() && feed.url.equals(c.getString(2))) {
                etag = c.getString(0);
                modified = c.getString(1);
            }
        }
        Feed.LoadResult result = Feed.download(feed.url, etag, modified, true);
        Logger.dLog(TAG, String.format(Locale.US, "feed %d: code %d", feed._id, result.code), this);
        // Only result code 3 leads to storing anything; every other code returns here, leaving the
        // stored etag and modified values as they were.
        if (result.code != 3) {
            return;
        }
        List<ContentValues> rows = new ArrayList<>();
        for (Feed.Item item : result.feed.items) {
            ContentValues v = new ContentValues();
            v.put(FeedProvider.Items.FEED, feed._id);
            v.put(FeedProvider.Items.TITLE, item.title);
            v.put(FeedProvider.Items.DESCRIPTION, item.description);
            v.put(FeedProvider.Items.CONTENT, item.content);
            v.put(FeedProvider.Items.DATE, item.date);
            v.put(FeedProvider.Items.AUTHOR, item.author);
            v.put(FeedProvider.Items.GUID, item.guid);
            v.put(FeedProvider.Items.CATEGORY, item.category);
            v.put(FeedProvider.Items.URL, item.url);
            v.put(FeedProvider.Items.URL_MIMETYPE, item.url_mimetype);
            v.put(FeedProvider.Items.ICON, item.icon);
            rows.add(v);
        }
        // Items are stored before the feed's state, so the etag is only advanced after the items
        // are in.
        resolver.bulkInsert(FeedProvider.Items.CONTENT_URI, rows.toArray(new ContentValues[0]));
        ContentValues state = new ContentValues();
        state.put(FeedProvider.Feeds.URL, feed.url);
        state.put(FeedProvider.Feeds.ETAG, result.etag);
        state.put(FeedProvider.Feeds.MODIFIED, result.modified);
        // Zero rows updated means there is no row for this id yet, so the id is added and a new
        // row is inserted.
        if (resolver.update(FeedProvider.Feeds.CONTENT_URI, state, FeedProvider.Feeds._ID + " = ?", id) == 0) {
            state.put(FeedProvider.Feeds._ID, feed._id);
            resolver.insert(FeedProvider.Feeds.CONTENT_URI, state);
        }
    }
}
