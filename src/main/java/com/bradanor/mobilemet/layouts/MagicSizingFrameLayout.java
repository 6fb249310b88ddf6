/*
 * Sizes a frame's height as a percentage of a master frame's height. A frame marked isMaster
 * records the height its parent offers, while other frames ask the nearest enclosing
 * MagicSizingFrameLayout, which repeats the lookup until a master is found. The master records its
 * height before its children are measured, so their lookups see the new value.
 */
package com.bradanor.mobilemet.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bradanor.mobilemet.R;

public class MagicSizingFrameLayout extends FrameLayout {

    private boolean isMaster = false;
    /**
     * The default of 100 gives the full master height.
     */
    private int percentHeight = 100;

    private int measuredHeight = 0;

    public MagicSizingFrameLayout(Context context) {
        super(context);
    }

    public MagicSizingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.MagicSizingFrameLayout);

        isMaster = attrsArray.getBoolean(R.styleable.MagicSizingFrameLayout_isMaster, isMaster);
        percentHeight = attrsArray.getInt(R.styleable.MagicSizingFrameLayout_percentHeight, percentHeight);

        attrsArray.recycle();
    }

    public int getMasterHeight() {
        if (isMaster) {
            return measuredHeight;
        }

        MagicSizingFrameLayout master = null;
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof MagicSizingFrameLayout) {
                master = ((MagicSizingFrameLayout) parent);
                break;
            }
            parent = parent.getParent();
        }

        // Returns 0 when no enclosing frame exists, which makes the frame 0 high.
        return (master == null) ? 0 : master.getMasterHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An unspecified height records 0.
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            measuredHeight = 0;
        }

        // Rounds to the nearest pixel: a master of 600 at 25 percent gives (15000 + 50) / 100 =
        // 150.
        int height = (getMasterHeight() * percentHeight + 50) / 100;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
