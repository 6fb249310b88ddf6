/*
 * Picks the widget's background colour: one swatch per colour of R.array.misc_widget_colors (the
 * first, 0, means "no colour"). The choice is stored in the "widgetConfig" preferences under
 * "widgetBackgroundColor", where WidgetConfigActivity reads it, and the screen closes.
 */
package com.bradanor.mobilemet.activities;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import com.bradanor.mobilemet.R;

public class ColorPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.misc_pick_color);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(4);
        int size = (int) (56 * getResources().getDisplayMetrics().density), margin = size / 8;
        TypedArray colors = getResources().obtainTypedArray(R.array.misc_widget_colors);
        for (int i = 0; i < colors.length(); i++) {
            final int color = colors.getColor(i, 0);
            View swatch = new View(this);
            swatch.setBackgroundColor(color == 0 ? 0xFFDDDDDD : color);
            swatch.setContentDescription(String.format("#%08X", color));
            swatch.setOnClickListener(v -> {
                getSharedPreferences("widgetConfig", MODE_PRIVATE).edit().putInt("widgetBackgroundColor", color).apply();
                setResult(RESULT_OK);
                finish();
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, lp);
        }
        colors.recycle();
        setContentView(grid);
    }
}
