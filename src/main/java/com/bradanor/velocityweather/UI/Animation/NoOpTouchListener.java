/*
 * Touch listener that returns false for every event, leaving the view's normal touch handling in
 * effect.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
