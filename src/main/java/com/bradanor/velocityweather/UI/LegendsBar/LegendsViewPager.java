package com.bradanor.velocityweather.UI.LegendsBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * Subclass of the default view pager for handling the measuring the pager appropriately.
 */
public class LegendsViewPager extends ViewPager {

    public LegendsViewPager(@NonNull Context context) {
        super(context);
    }

    public LegendsViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the pager with the height of its tallest page.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super call override, in order to measure the pages
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Calculate the base for how much width we are allowed to work with
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        width = Math.max(0, width);

        // Loop through all the children to find the max height
        int maxHeight = 0;
        for(int i = 0; i < getChildCount(); i ++) {
            // Determine the max height based on the child view's measured height
            View child = getChildAt(i);
            child.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                    MeasureSpec.UNSPECIFIED
            );

            if (child.getMeasuredHeight() > maxHeight) maxHeight = child.getMeasuredHeight();
        }

        // Build the max height of the pager by including the max height of the children
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

        //react to this new height spec in another onMeasure call
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
