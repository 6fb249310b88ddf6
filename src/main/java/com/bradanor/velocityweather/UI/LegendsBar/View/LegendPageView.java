package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A page of the legends bar; subclasses inflate their content into it.
 */
public abstract class LegendPageView extends LinearLayout {

    public LegendPageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * @return the position of this page in the legends bar
     */
    public abstract int getPage();
}
