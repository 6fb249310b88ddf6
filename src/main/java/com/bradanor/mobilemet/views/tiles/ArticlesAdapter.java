/*
 * Turns the rows of a feed cursor into ViewPager2 pages, one TabletArticlesWebView per row. Each
 * page is built through the host activity's fragment factory, and its arguments are filled from
 * the row's columns. Column 0 holds the article id, which serves as the page key, so pages follow
 * articles rather than positions when swapCursor installs a new cursor. The constructor attaches
 * the adapter to the pager itself.
 */
package com.bradanor.mobilemet.views.tiles;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bradanor.mobilemet.views.web.TabletArticlesWebView;

class ArticlesAdapter extends FragmentStateAdapter {
    private final FragmentManager fragmentManager;
    private final int pageId;
    private final ViewPager2 viewPager;
    private final boolean linkOnly;
    private Cursor cursor;

    public ArticlesAdapter(Fragment fragment, int pageId, ViewPager2 viewPager, Cursor cursor, boolean linkOnly) {
        super(fragment);
        // The host activity must be an AppCompatActivity, because its fragment manager's factory
        // creates the pages.
        fragmentManager = ((AppCompatActivity) fragment.getActivity()).getSupportFragmentManager();
        this.pageId = pageId;
        this.viewPager = viewPager;
        // Callers need not call setAdapter themselves, since the constructor does it.
        this.viewPager.setAdapter(this);
        this.cursor = cursor;
        this.linkOnly = linkOnly;
    }

    public void swapCursor(Cursor cursor) {

        // Passing the same cursor object again is ignored, so the pager is not rebound.
        if (this.cursor == cursor)
            return;
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The result of the move is not checked, so position must be a valid row. Columns follow
        // the loader's projection: 1 title, 2 author, 3 content, 4 date, 5 icon, 6 url.
        cursor.moveToPosition(position);

        Bundle args = new Bundle();
        args.putInt("page_id", pageId);
        args.putString("title", cursor.getString(1));
        args.putString("author", cursor.getString(2));
        args.putString("date", cursor.getString(4));
        args.putString("img", cursor.getString(5));

        // Link-only feeds give the page a url to load instead of the article body.
        if (linkOnly)
            args.putString("url", cursor.getString(6));
        else {
            args.putString("content", cursor.getString(3));
        }

        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(viewPager.getContext().getClassLoader(), TabletArticlesWebView.class.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        if (cursor == null)
            return 0;
        return cursor.getCount();
    }

    /** Pages are keyed by article id, so a new cursor (refreshed feed) does not keep stale pages. */
    @Override
    public long getItemId(int position) {
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : RecyclerView.NO_ID;
    }

    @Override
    public boolean containsItem(long itemId) {
        // This scans every row and leaves the cursor moved, so other code repositions it before
        // reading. A null cursor yields false, so every saved page is treated as gone.
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            if (cursor.getLong(0) == itemId)
                return true;
        }
        return false;
    }

    public Cursor getCursor() {
        return cursor;
    }
}
