/*
 * Pages through the feeds of a categories page, one TabletCategoriesView per feed, and remembers
 * which page was showing. lastPage holds that position. It is stored on pause, on view destruction
 * and in the instance state, and read back in onViewCreated. The parent calls setActivePage on
 * every start, which goes to lastPage when set and otherwise to the feed matching the "feed"
 * argument; resetPageSelection clears lastPage so the argument decides next time.
 */
package com.bradanor.mobilemet.views.rss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bradanor.mobilemet.Controllers.AnalyticsManager;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Locale;

public class TabletCategoriesViewPager extends Fragment implements Util.PageRefresh {
    protected CategoriesPagerAdapter adapter = null;
    /**
     * -1 means no page is remembered.
     */
    protected int lastPage = -1;
    private ViewPager2 pager = null;

    /**
     * Returns lastPage when it is set. Otherwise it returns the index of the feed whose _id equals
     * the "feed" argument; feed ids [10, 20, 30] with feed 20 give 1. It returns -1 when nothing
     * matches or there are no arguments. The search needs adapter to be set, which holds from
     * onViewCreated until onDestroyView.
     */
    public int getActivePage() {
        if (lastPage >= 0) {
            return lastPage;
        }

        if (getArguments() != null) {
            long requestedFeedId = getArguments().getLong("feed");
            Logger.dLog("BaronWx:TabletCatsVP", String.format("find active page %s", requestedFeedId), getContext());
            for (int i = 0; i < adapter.categoriesPage.feed_list.size(); i++) {
                if (adapter.categoriesPage.feed_list.get(i).feed._id == requestedFeedId) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.dLog("BaronWx:TabletCatsVP", "onCreateView()", getContext());
        View v = inflater.inflate(R.layout.tablet_categories_viewpager,container,false);

        pager = v.findViewById(R.id.categoriesViewPager);

        return v;
    }

    @Override
    public void onDestroy() {
        Logger.dLog("BaronWx:TabletCatsVP", "onDestroy()", getContext());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.dLog("BaronWx:TabletCatsVP", "onDestroyView()", getContext());
        super.onDestroyView();
        // Kept so a re-created view returns to the same page; the adapter is cleared here and
        // rebuilt in onViewCreated for the new pager.
        lastPage = pager.getCurrentItem();
        adapter = null;
        pager = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stored here so the parent's next onStart, through setActivePage, returns to this page.
        lastPage = pager.getCurrentItem();
    }

    @Override
    public void onResume() {
        Logger.dLog("BaronWx:TabletCatsVP", "onResume()", getContext());
        super.onResume();

        AnalyticsManager.getInstance().logEvent("RSS_Tile_Clicked", null);

        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pager != null) {
            // Read back into lastPage in onViewCreated.
            outState.putInt("current_page", pager.getCurrentItem());
        }
    }

    @Override
    public void onStart() {
        Logger.dLog("BaronWx:TabletCatsVP", "onStart()", getContext());
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.dLog("BaronWx:TabletCatsVP", "onStop()", getContext());
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.dLog("BaronWx:TabletCatsVP", "onViewCreated()", getContext());

        super.onViewCreated(view, savedInstanceState);

        // adapter is null after onDestroyView, so each new view gets a fresh adapter; the
        // constructor attaches it to the new pager.
        if (adapter == null) {
            Logger.dLog("BaronWx:TabletCatsVP", " - Create TabsAdapter", getContext());
            CategoriesPageModel page = (CategoriesPageModel)SybeMexConfig.getPage(this);
            adapter = new CategoriesPagerAdapter(this, pager, page);
        }

        if (savedInstanceState != null) {
            Logger.dLog("BaronWx:TabletCatsVP", " - savedInstanceState exists", getContext());
            // A saved position takes precedence over any lastPage already held.
            lastPage = savedInstanceState.getInt("current_page", lastPage);
        }

        Logger.dLog("BaronWx:TabletCatsVP", String.format(Locale.US, "lastpage %d", lastPage), getContext());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.dLog("BaronWx:TabletCatsVP",
                String.format("onViewStateRestored() %s", savedInstanceState == null ? "null" : "got bundle"), getContext());
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void refresh() {
        // Rebuilds the adapter from the current configuration page and attaches it to the existing
        // pager; nothing happens while there is no view.
        if (adapter != null && pager != null) {
            CategoriesPageModel page = (CategoriesPageModel)SybeMexConfig.getPage(this);
            pager.unregisterOnPageChangeCallback(adapter.pageChangeCallback);
            adapter = new CategoriesPagerAdapter(this, pager, page);
        }
    }

    public void resetPageSelection() {
        lastPage = -1;
    }

    public void setActivePage() {
        if (adapter != null && getActivePage() >= 0) {
            // This runs after onViewCreated has attached the adapter, because the parent calls it
            // from its onStart.
            pager.setCurrentItem(getActivePage());
        }
    }
}
