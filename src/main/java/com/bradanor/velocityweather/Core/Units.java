package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Units of measured values, with their wire codes and conversions between units of one kind.
 */
public enum Units {
    Celsius("C", Kind.Temperature, 1),
    Fahrenheit("F", Kind.Temperature, 1),
    MeterPerSecond("m/s", Kind.Speed, 1),
    MilePerHour("mph", Kind.Speed, 0.44704),
    Meter("m", Kind.Length, 1),
    Foot("ft", Kind.Length, 0.3048),
    Kilometer("km", Kind.Length, 1000),
    Percent("%", Kind.None, 1),
    Millibar("mb", Kind.None, 1),
    Second("s", Kind.None, 1),
    Degree("deg", Kind.None, 1),
    Magnitude("mag", Kind.None, 1);

    private enum Kind { None, Temperature, Speed, Length }

    public final String code;
    private final Kind kind;
    /** size of the unit in the base unit of its kind (m, m/s) */
    private final double factor;

    Units(String code, Kind kind, double factor) {
        this.code = code;
        this.kind = kind;
        this.factor = factor;
    }

    /**
     * @return the unit with the wire code, e.g. "m/s"
     * @throws IllegalArgumentException for an unknown code
     */
    @NonNull
    public static Units fromCode(String code) {
        for (Units units : values()) {
            if (units.code.equals(code)) return units;
        }
        throw new IllegalArgumentException("unknown units: " + code);
    }

    /**
     * @throws IllegalArgumentException when the units are of different kinds
     */
    public static double convert(double value, @NonNull Units from, @NonNull Units to) {
        if (from == to) return value;
        if (from == Celsius && to == Fahrenheit) return value * 9 / 5 + 32;
        if (from == Fahrenheit && to == Celsius) return (value - 32) * 5 / 9;
        if (from.kind == to.kind && from.kind != Kind.None && from.kind != Kind.Temperature) {
            return value * from.factor / to.factor;
        }
        throw new IllegalArgumentException("cannot convert " + from + " to " + to);
    }

    /**
     * @return the value with unit in the unit picked by {@link SDKConfiguration#measurementSystem},
     * or in its source unit when it cannot be converted to that one
     */
    @NonNull
    public static String tryConvert(@NonNull DataValue value, @NonNull Units metric, @NonNull Units imperial) {
        try {
            return value.getStringWithUnit(metric, imperial);
        } catch (IllegalArgumentException e) {
            return value.getStringWithUnit();
        }
    }

    static String format(double value, @Nullable Units units) {
        String number = String.format(Locale.US, "%.1f", value);
        return units == null ? number : number + " " + units;
    }

    /** @return the display symbol, e.g. "\u00B0C", "mph" */
    @NonNull
    @Override
    public String toString() {
        return kind == Kind.Temperature ? "\u00B0" + code : code;
    }
}
