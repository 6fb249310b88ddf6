package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A measured value with the unit it was given in, and an optional description.
 */
public class DataValue {
    private final double value;
    @NonNull private final Units units;
    @Nullable private final String description;

    public DataValue(double value, @NonNull Units units) {
        this(value, units, null);
    }

    public DataValue(double value, @NonNull Units units, @Nullable String description) {
        this.value = value;
        this.units = units;
        this.description = description;
    }

    /**
     * @return the value converted to the metric or the imperial unit, as picked by
     * {@link SDKConfiguration#measurementSystem}
     * @throws IllegalArgumentException when the source unit cannot be converted to it
     */
    public double getValue(@NonNull Units metric, @NonNull Units imperial) {
        return Units.convert(value, units, target(metric, imperial));
    }

    public double getSourceValue() {
        return value;
    }

    @NonNull
    public Units getUnits() {
        return units;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    /** @return e.g. "70.7 F" (with a degree sign): the converted value (see {@link #getValue(Units, Units)}) with its unit */
    @NonNull
    public String getStringWithUnit(@NonNull Units metric, @NonNull Units imperial) {
        return Units.format(getValue(metric, imperial), target(metric, imperial));
    }

    /** @return the source value with its unit */
    @NonNull
    public String getStringWithUnit() {
        return Units.format(value, units);
    }

    private static Units target(Units metric, Units imperial) {
        return SDKConfiguration.measurementSystem == SDKConfiguration.Measurement.Metric ? metric : imperial;
    }

    @NonNull
    @Override
    public String toString() {
        return getStringWithUnit();
    }
}
