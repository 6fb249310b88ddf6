package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Set;

public class LegendsBar implements LegendsBarContract.Presenter {

    /* ---------------------------------------------------------------------------------------------
     * Private Variables
     * ---------------------------------------------------------------------------------------------*/
    private Set<LegendEntry> legends = new ArraySet<>();
    @Nullable private LegendsBarContract.View view;

    /* ---------------------------------------------------------------------------------------------
     * Private Methods
     * ---------------------------------------------------------------------------------------------*/
    /**
     * Private helper method for refreshing the view. It either passed the current collection
     * of legends to present or shows the empty bar if no legends exist.
     */
    private void refreshView() {
        if(view == null) {
            return;
        }

        if(CollectionUtils.notEmpty(legends)) {
            view.showLegends(legends);

        } else {
            view.showEmptyLegendsBar();
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Public Class
     * ---------------------------------------------------------------------------------------------*/
    /**
     * This method can be used to add a new legend to the legend bar.
     * If a legend already exists in the legend bar whose product code matches to the one being
     * added, then the call will be ignored
     * @param legendName OPTIONAL string specifying the label for the legend
     * @param productCode REQUIRED object for specifying the product type associated with the
     *                    legend
     * @param productConfig REQUIRED object specifying the product configuration associated with the
     *                      legend
     */
    public void addLegend(@Nullable String legendName, @NonNull String productCode, @NonNull String productConfig) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        if (containsLegend(productCode)) return;

        // Build the Legend for the provides params and pass it off to be handled
        Legend legend = new Legend(productCode, productConfig);
        addLegend(legendName, productCode, productConfig, legend);
    }

    @Override
    public void attachView(@NonNull LegendsBarContract.View view) {
        this.view = view;
        refreshView();
    }

    public boolean containsLegend(@NonNull String productKey) {
        // Search the existing legends to see if one matches the provided product code
        for (LegendEntry e : legends) {
            if(e.getProductCode().equals(productKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    public int getCountLegends() {
        return legends.size();
    }

    public void removeLegend(@NonNull String productCode) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");

        for (LegendEntry e : legends) {
            if(e.getProductCode().equals(productCode)) {
                legends.remove(e);
                break;
            }
        }
        refreshView();

    }

    public void removeLegends() {
        legends.clear();
        refreshView();
    }

    @Override
    public void start() {}

    public void addLegend(@Nullable String legendName, @NonNull String productCode, @NonNull String productConfig, @NonNull Legend legend) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        Preconditions.checkNotNull(legend, "legend cannot be null");
        if(containsLegend(productCode)) return;

        // Create the legend entry for storing in our legend collection
        LegendEntry legendEntry = new LegendEntry(legendName, productCode, productConfig, legend);
        legends.add(legendEntry);
        refreshView();
    }


}
