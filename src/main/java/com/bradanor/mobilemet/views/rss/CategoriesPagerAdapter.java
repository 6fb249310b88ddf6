/*
 * Supplies a ViewPager2 with one TabletCategoriesView page per feed in a CategoriesPageModel and
 * logs an analytics event for each page shown. The constructor attaches the adapter to the pager
 * and registers the page-change callback, so creating an instance is all the wiring needed. Each
 * page's fragment gets the feed id, the page's index in the configuration and the page title as
 * arguments.
 */
package com.bradanor.mobilemet.views.rss;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesFeedModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Locale;

class CategoriesPagerAdapter extends FragmentStateAdapter {
    public final CategoriesPageModel categoriesPage;
    private final Context context;
    private final FragmentManager fragmentManager;

    /**
     * Fires for each newly selected position; the initial page 0 is logged separately by the
     * constructor.
     */
    final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            Logger.dLog("TabsAdapter", String.format(Locale.US, "%d page selected", position), context);
            logPageSelected(position);
        }
    };

    private final ViewPager2 viewPager;

    public CategoriesPagerAdapter(@NonNull Fragment fragment, ViewPager2 viewPager,
                                  CategoriesPageModel categoriesPage) {
        super(fragment);
        this.categoriesPage = categoriesPage;
        context = fragment.getActivity();

        fragmentManager = ((AppCompatActivity) fragment.getActivity()).getSupportFragmentManager();

        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // feed_list must not be empty here, because get(0) on an empty list throws.
        logPageSelected(0);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle bundle = new Bundle();
        bundle.putLong("feed", categoriesPage.feed_list.get(position).feed._id);
        bundle.putInt("page_id", SybeMexApplication.getInstance().config.getPageId(categoriesPage));
        bundle.putString("title", categoriesPage.title);

        // The fragment is created through the activity's FragmentFactory by class name instead of
        // with new.
        Fragment fragment =  fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(),
                TabletCategoriesView.class.getName());

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemCount () {
        // One page per feed, so pager positions index feed_list directly.
        return categoriesPage.feed_list.size();
    }

    private void logPageSelected(int position) {
        String pageName = "";

        // Only null entries are skipped; a feed with category "Weather" logs "RSS Page: Weather".
        if (categoriesPage.feed_list.get(position) != null) {
            CategoriesFeedModel feed = categoriesPage.feed_list.get(position);
            pageName = "RSS Page: " + feed.category;

            Util.logEvent(context.getApplicationContext(), pageName);
        }
    }
}
