package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The legend of a map product, shown as the drawable "legend_{units}_{theme}_{legend name}".
 */
public class Legend {
    public final String productCode;
    public final String productConfig;

    public Legend(String productCode, String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    /**
     * @return the drawable-safe name of the product, e.g. "c39_0x0302_0_standard_mercator" for
     * code "C39-0x0302-0" and config "Standard-Mercator"; null when code or config is empty
     */
    @Nullable
    public String getLegendName() {
        if (productCode == null || productCode.isEmpty() || productConfig == null || productConfig.isEmpty()) {
            return null;
        }
        return (productCode + "_" + productConfig).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
    }
}
