/*
 * Hosts the categories pager as a child fragment and passes its own arguments on to it. On first
 * creation it adds a TabletCategoriesViewPager under the "categories_view_pager" tag. On each
 * start it finds that child by tag, merges the latest arguments into it and asks it to show the
 * page for the requested feed. A refresh call only sets a flag, and the flag makes the next start
 * clear the pager's remembered page.
 */
package com.bradanor.mobilemet.views.rss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.sybemex.forecastsdk.utils.Logger;

public class TabletCategories extends Fragment implements Util.OnBackPressedListener, Util.PageRefresh {

    boolean pageRefreshPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.dLog("TabletCategories", "onCreate()", getContext());
        super.onCreate(savedInstanceState);

        // add the view pager only when not restoring from saved state
        if (savedInstanceState == null) {
            // After a restore the child fragment manager re-creates the pager itself, so adding it
            // again here would put a second copy in the container.
            FragmentManager fm = getChildFragmentManager();
            Fragment pager = new TabletCategoriesViewPager();
            // The pager reads the "feed" argument to choose its starting page, so it gets this
            // fragment's arguments.
            pager.setArguments(getArguments());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.categoriesContainer, pager,"categories_view_pager");

            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.dLog("TabletCategories", "onCreateView()", getContext());
        return inflater.inflate(R.layout.tablet_categories,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onStart() {
        Logger.dLog("TabletCategories", "onStart()", getContext());
        super.onStart();

        FragmentManager fm = getChildFragmentManager();
        Fragment pager = fm.findFragmentByTag("categories_view_pager");

        // The child's bundle is updated in place, so getActivePage sees a newly requested "feed"
        // value when this fragment is reused with new arguments; a child without arguments is
        // skipped.
        if (pager != null && pager.getArguments() != null
                && pager instanceof TabletCategoriesViewPager) {
            pager.getArguments().putAll(getArguments());
            ((TabletCategoriesViewPager) pager).setActivePage();
            // The reset comes after setActivePage, so this start still uses the remembered page
            // and only later starts fall back to the feed id from the arguments.
            if (pageRefreshPending) {
                ((TabletCategoriesViewPager) pager).resetPageSelection();
                pageRefreshPending = false;
            }
        }
    }

    @Override
    public void refresh() {
        // Only sets the flag; onStart does the reset, so a refresh made while stopped takes effect
        // on the next start.
        pageRefreshPending = true;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }
}
