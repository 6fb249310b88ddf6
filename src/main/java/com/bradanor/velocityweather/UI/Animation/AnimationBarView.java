/*
 * Past-and-future animation bar view that creates its own AnimationBar presenter along with the
 * view and returns it from getPresenter, so the base class attaches and detaches that presenter
 * with the window; callers configure the bar through getAnimationBar.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.util.AttributeSet;

public class AnimationBarView extends BaseAnimationBarPastAndFutureView
{
    private AnimationBar animationBar = new AnimationBar();

    public AnimationBar getAnimationBar()
    {
        return this.animationBar;
    }

    @Override
    protected AnimationBarContracts.IAnimationBarPresenter getPresenter() {
        return animationBar;
    }

    public AnimationBarView(Context context)
    {
        super(context);
    }

    public AnimationBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AnimationBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
