/*
 * Android layout that hosts the legends pager and acts as the view half of the legends presenter.
 * It inflates the bar layout and wires a LegendsPagerAdapter into the LegendsViewPager. It also
 * creates its own LegendsBar presenter, which callers reach through getLegendsBar to add or remove
 * legends. While the view is in a window the presenter is bound and calls showLegends or
 * showEmptyLegendsBar. Those calls swap the adapter's data and toggle the pager's visibility.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.R;

import java.util.Set;

public class LegendsBarView extends LinearLayout implements LegendsBarContract.View {

    /* ---------------------------------------------------------------------------------------------
     * Private Variables
     * ---------------------------------------------------------------------------------------------*/
    private LegendsBar legendsBar;
    private LegendsPagerAdapter pagerAdapter;

    /* ---------------------------------------------------------------------------------------------
     * View Variables
     * ---------------------------------------------------------------------------------------------*/
    private LegendsViewPager pager;

    /* ---------------------------------------------------------------------------------------------
     * Private Methods
     * ---------------------------------------------------------------------------------------------*/
    private void init() {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_legends_bar, this, true);

        this.pagerAdapter = new LegendsPagerAdapter();
        this.pager = this.findViewById(R.id.view_legends_bar_pager);
        this.pager.setAdapter(pagerAdapter);
        // The pager starts hidden and only becomes visible once the presenter reports at least one
        // legend.
        this.pager.setVisibility(GONE);

        this.legendsBar = new LegendsBar();
        this.legendsBar.start();

    }

    /* ---------------------------------------------------------------------------------------------
     * Public Class
     * ---------------------------------------------------------------------------------------------*/
    public LegendsBarView(Context context) {
        super(context);
        init();
    }

    public LegendsBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LegendsBar getLegendsBar() {
        return legendsBar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching makes the presenter refresh immediately, so legends added while the view was
        // detached appear now.
        legendsBar.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, presenter changes are still stored but are not pushed to the view until the
        // next attach.
        legendsBar.detachView();
    }

    @Override
    public void showEmptyLegendsBar() {
        pagerAdapter.clearLegends();
        // The adapter's getItemPosition returns POSITION_NONE, so this makes the pager drop and
        // rebuild every page from the current list.
        pagerAdapter.notifyDataSetChanged();
        pager.setVisibility(GONE);
    }

    @Override
    public void showLegends(@NonNull Set<LegendEntry> legends) {
        pagerAdapter.setLegends(legends);
        pagerAdapter.notifyDataSetChanged();
        pager.setVisibility(VISIBLE);
    }

}
