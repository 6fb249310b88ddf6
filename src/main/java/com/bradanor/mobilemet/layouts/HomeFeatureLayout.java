/*
 * Pages horizontally through feature items, one page for each child of the LinearLayout given to
 * setFeatureItems. A fast fling moves one page left or right, and releasing a drag snaps to the
 * nearest page. moveTo and every layout pass scroll to currentPage times displayWidth.
 * setDisplayWidth should be called before moveTo or layout, since the width starts at 0 and every
 * page would then scroll to 0.
 */
package com.bradanor.mobilemet.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;
import com.mapbox.mapboxsdk.Mapbox;

public class HomeFeatureLayout extends HorizontalScrollView {
    private int displayWidth;
    private int currentPage = 0;
    private int pageCount;

    private GestureDetector gestureDetector;

    public HomeFeatureLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeFeatureLayout(Context context) {
        super(context);
    }

    public void moveTo(int page) {
        currentPage = page;
        scrollTo(currentPage * displayWidth, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies the page offset after each layout so the current page stays in view when the
        // content is laid out again.
        this.scrollTo(currentPage * displayWidth, 0);
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    /**
     * Can only be called once, since HorizontalScrollView hosts a single direct child; the page
     * count is read at this point.
     */
    public void setFeatureItems(LinearLayout featureItems) {
        addView(featureItems);
        this.pageCount = featureItems.getChildCount();

        setOnTouchListener((v, event) -> {
            // Flings are tried first; the detector is created at the end of this method, before
            // any touch can arrive.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                int scrollX = getScrollX();
                int pageWidth = v.getMeasuredWidth();
                // Rounds to the nearest page: with a width of 1000 and scrollX 1600, (500 + 1600)
                // / 1000 gives page 2, which scrolls to 2000.
                currentPage = ((pageWidth / 2) + scrollX) / pageWidth;

                int newX = currentPage * pageWidth;
                smoothScrollTo(newX, 0);

                performClick();

                return true;
            }
            return false;
        });

        gestureDetector = new GestureDetector(Mapbox.getApplicationContext(), new FlingGestureListener());
    }

    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {

                // A drag of more than 5 pixels to the left at over 300 pixels per second goes to
                // the next page, capped at the last; the opposite goes back, stopping at page 0.
                if (e1.getX() - e2.getX() > 5 && Math.abs(velocityX) > 300) {
                    currentPage = (currentPage < pageCount - 1) ? currentPage + 1 : pageCount - 1;
                    int newX = currentPage * displayWidth;

                    smoothScrollTo(newX, 0);
                    return true;
                } else if (e2.getX() - e1.getX() > 5 && Math.abs(velocityX) > 300) {
                    currentPage = (currentPage > 0) ? currentPage - 1 : 0;
                    int newX = currentPage * displayWidth;

                    smoothScrollTo(newX, 0);
                    return true;
                }
            } catch (Exception e) {
                String message = "There was an error processing the Fling event:" + e.getMessage();
                Logger.eLog("Fling", message, ApplicationContextManager.getInstance().getAppContext());
            }

            return false;
        }
    }
}
