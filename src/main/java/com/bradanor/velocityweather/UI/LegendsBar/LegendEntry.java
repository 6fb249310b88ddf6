/*
 * Immutable holder for one legend in the legends bar: an optional display name, the product code
 * that LegendsBar uses to find and remove entries, and the Legend that the pager pages render.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Utilities.Preconditions;

/**
 * There is no equals or hashCode override, so the Set in LegendsBar compares entries by identity.
 * Keeping one entry per product code is left to LegendsBar, which checks containsLegend before
 * adding.
 */
class LegendEntry {

    /* ---------------------------------------------------------------------------------------------
     * Private Variables
     * ---------------------------------------------------------------------------------------------*/
    @Nullable private final String name;
    /**
     * LegendsBar matches entries with equals on this string, so lookups are case-sensitive.
     */
    @NonNull private final String productCode;
    @NonNull private final Legend legend;

    /* ---------------------------------------------------------------------------------------------
     * Public Class
     * ---------------------------------------------------------------------------------------------*/
    LegendEntry(@Nullable String name, @NonNull String productCode, @NonNull String productConfig, @NonNull Legend legend) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        Preconditions.checkNotNull(legend, "legend cannot be null");

        this.name = name;
        this.productCode = productCode;
        this.legend = legend;
    }

    @Nullable
    String getName() {
        return name;
    }

    @NonNull
    Legend getLegend() {
        return legend;
    }

    @NonNull
    String getProductCode() {
        return productCode;
    }

}
