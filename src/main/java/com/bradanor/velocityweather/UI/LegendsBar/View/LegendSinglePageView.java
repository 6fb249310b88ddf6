/*
 * Single pager page that displays a legend palette image chosen from the app's drawables.
 * showLegend builds a resource name from the saved units and theme preferences plus the legend's
 * own name. It looks that name up and sets the image only when a matching drawable exists.
 * showPageControl records the page index that getPage returns.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;

public class LegendSinglePageView extends LegendPageView {

    /* ---------------------------------------------------------------------------------------------
     * Private Variables
     * ---------------------------------------------------------------------------------------------*/
    private int page;

    /* ---------------------------------------------------------------------------------------------
     * View Variables
     * ---------------------------------------------------------------------------------------------*/
    private ImageView paletteView;

    /* ---------------------------------------------------------------------------------------------
     * Public Class
     * ---------------------------------------------------------------------------------------------*/
    public LegendSinglePageView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_legend_page, this, true);

        this.paletteView = this.findViewById(R.id.view_palette_legendpage);
    }

    @Override
    public int getPage() {
        return this.page;
    }

    public void showLegend(String legendLabel, @NonNull Legend legend) {
        Preconditions.checkNotNull(legend, "legend cannot be null");

        String legendName = legend.getLegendName();
        // With no legend name there is nothing to look up, and the image view keeps whatever it
        // already showed.
        if(legendName != null) {

            // Collect the settings needed for building the legend name
            SharedPreferences prefs = getContext().getSharedPreferences(
                    "UnitsPrefDialog",
                    Context.MODE_PRIVATE
            );
            // Units fall back to "standard" when unset, and a missing theme falls back to the
            // system night-mode setting below.
            String units = prefs.getString("units", "standard");
            String theme = prefs.getString("theme", null);
            if(theme == null) {
                // Masking uiMode keeps only the night bits, so a device in night mode yields
                // "dark", while day or undefined yields "light".
                switch (getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        theme = "dark";
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        theme = "light";
                        break;
                }
            }

            // Now determine the file name for the legend based on the collected information
            StringBuilder builder = new StringBuilder();
                builder.append("legend_");
                builder.append(units);
                builder.append("_");
                builder.append(theme);
                builder.append("_");
                builder.append(legendName);
            // For example, units "metric", theme "dark" and legend name "radar" give
            // "legend_metric_dark_radar".
            String imageName = builder.toString();

            int drawableId = getContext().getResources().getIdentifier(
                    imageName,
                    "drawable",
                    getContext().getPackageName()
            );
            // getIdentifier returns 0 when no drawable has that name, so an unknown combination is
            // skipped instead of setting an invalid resource.
            if(drawableId != 0) {
                this.paletteView.setImageResource(drawableId);
            }

        }
    }

    public void showPageControl(int currentPage, int countPages) {
        // Stores the position passed in by the adapter so that getPage can report it.
        this.page = currentPage;
    }

}
