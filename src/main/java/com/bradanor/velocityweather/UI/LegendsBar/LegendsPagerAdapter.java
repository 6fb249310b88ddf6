/*
 * Pager adapter that turns each LegendEntry into one LegendSinglePageView page. The bar view
 * pushes a new snapshot with setLegends, or empties it with clearLegends, and then calls
 * notifyDataSetChanged. Because getItemPosition always answers POSITION_NONE, the pager discards
 * every existing page and builds them again from the current list.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bradanor.velocityweather.UI.LegendsBar.View.LegendSinglePageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LegendsPagerAdapter extends PagerAdapter {
    /* ---------------------------------------------------------------------------------------------
     * Private Variables
     * ---------------------------------------------------------------------------------------------*/
    private List<LegendEntry> legends = new ArrayList<>();

    /* ---------------------------------------------------------------------------------------------
     * Public Class
     * ---------------------------------------------------------------------------------------------*/
    void setLegends(@NonNull Set<LegendEntry> legends) {
        // The set is copied into a list because pages are looked up by index. The order follows
        // the set's iteration order, and later changes to the set do not reach the adapter until
        // the next call.
        this.legends = new ArrayList<>(legends);
    }

    void clearLegends() {
        this.legends.clear();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page object returned by instantiateItem is the page view itself, so an identity
        // check is enough.
        return view == o;
    }

    @Override
    public int getCount() {
        return legends.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LegendEntry legendEntry = legends.get(position);
        LegendSinglePageView legendSinglePageView = new LegendSinglePageView(container.getContext());
        legendSinglePageView.showLegend(legendEntry.getName(), legendEntry.getLegend());
        legendSinglePageView.showPageControl(position, legends.size());
        container.addView(legendSinglePageView);
        return legendSinglePageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

}
