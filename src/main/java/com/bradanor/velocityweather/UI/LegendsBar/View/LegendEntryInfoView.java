/*
 * Compound row that shows a text label next to a colored swatch. Every constructor inflates the
 * same entry layout into this LinearLayout and caches the label and swatch views, so setParams can
 * fill both in one call.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.R;

public class LegendEntryInfoView extends LinearLayout {

    /* ---------------------------------------------------------------------------------------------
     * View Variables
     * ---------------------------------------------------------------------------------------------*/
    private TextView label;
    private View colorView;

    /* ---------------------------------------------------------------------------------------------
     * Private Methods
     * ---------------------------------------------------------------------------------------------*/
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the inflated views become children of this view, and the
        // findViewById calls below search among them.
        inflater.inflate(R.layout.layout_legendentry_info, this, true);

        this.label = this.findViewById(R.id.textview_legendentry);
        // If either id is missing from the inflated layout, the matching field stays null and
        // setParams fails on it.
        this.colorView = this.findViewById(R.id.view_legendentry);
    }

    /* ---------------------------------------------------------------------------------------------
     * Public Class
     * ---------------------------------------------------------------------------------------------*/
    public LegendEntryInfoView(Context context) {
        super(context);
        init(context);
    }

    public LegendEntryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LegendEntryInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The color argument is a packed ARGB int, as setBackgroundColor expects, not a color resource
     * id; passing a resource id would paint an unrelated color.
     */
    public void setParams(String text, int color) {
        this.label.setText(text);
        this.colorView.setBackgroundColor(color);
    }

}
