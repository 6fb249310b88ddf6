/*
 * Binds article rows from a cursor to grid cells that show a title, an optional description, a
 * relative publish time and an icon. newView inflates the cell and stores an ArticleViewHolder in
 * its tag. bindView reads that holder back, so every view passed to bindView must come from
 * newView. Icons load from the row's URL through Glide with memory and disk caching turned off.
 * Rows without an icon show either the placeholder file or no image, depending on
 * showPlaceholders.
 */
package com.bradanor.mobilemet.views.rss;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class ArticleCursorAdapter extends CursorAdapter {
    final String placeholderIcon;
    final boolean showPlaceholders; // true if items without an icon show the placeholder icon
    Context context;
    final SimpleDateFormat dateFormat;

    public ArticleCursorAdapter(Context context, Cursor c, String placeholderIcon, boolean showPlaceholders) {
        super(context, c, 0);
        this.context = context;
        // The "date" column is parsed as year-month-day hours:minutes:seconds in UTC, whatever the
        // device time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.placeholderIcon = placeholderIcon;
        this.showPlaceholders = showPlaceholders;
    }

    /**
     * Holds the cell's child views so bindView does not search the layout on every bind.
     */
    static class ArticleViewHolder {
        TextView titleView;
        TextView descriptionView;
        TextView timestampView;
        ImageView iconView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ArticleViewHolder holder = (ArticleViewHolder) view.getTag();

        // Set title and description
        holder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // A layout without a description view gives null here, and the description is then
        // skipped.
        if (holder.descriptionView != null) {
            holder.descriptionView.setText(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        }
        // Set updated timestamp
        try {
            // If the date fails to parse, the timestamp view is emptied. Times
            // within a week read as relative spans at minute resolution, and older ones fall back
            // to a date.
            Date publishDate = dateFormat.parse(cursor.getString(cursor.getColumnIndexOrThrow("date")));
            holder.timestampView.setText(DateUtils.getRelativeDateTimeString(context, publishDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.timestampView.setText("");
        }

        String iconUrl = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        // A recycled cell may still be loading the icon of the row it showed before.
        Glide.with(holder.iconView.getContext().getApplicationContext()).clear(holder.iconView);
        if (iconUrl != null && iconUrl.length() != 0) {
            // Visibility is set again because a recycled cell may have been hidden by the GONE
            // branch.
            holder.iconView.setVisibility(View.VISIBLE);

            // Do not hit glide to load images if activity is invalid.
            boolean okToMakeGlideCall = false;
            // Glide.with fails on a destroyed activity, so loads are skipped while the activity is
            // finishing or destroyed; any other non-null context is accepted.
            if (context != null) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    okToMakeGlideCall = !activity.isDestroyed() && !activity.isFinishing();
                } else {
                    okToMakeGlideCall = true;
                }
            }

            if (okToMakeGlideCall) {
                Glide.with(context).load(iconUrl)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(holder.iconView);
            }
        } else if (this.showPlaceholders) {
            // placeholderIcon is read as a file path, not as a URL.
            holder.iconView.setImageDrawable(Drawable.createFromPath(placeholderIcon));
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Logger.dLog("NewsAdapter", String.format(Locale.US, "newView %d", cursor.getPosition()), this.context);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View v = inflater.inflate(R.layout.tablet_categories_view_item, parent, false);

        ArticleViewHolder holder = new ArticleViewHolder();
        holder.titleView = v.findViewById(R.id.txtTitle);
        holder.descriptionView = v.findViewById(R.id.txtDescription);
        holder.timestampView = v.findViewById(R.id.txtTimestamp);
        holder.iconView = v.findViewById(R.id.imageView);

        // Attach holder
        v.setTag(holder);

        return v;
    }
}
