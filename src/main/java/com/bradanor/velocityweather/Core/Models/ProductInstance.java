package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;

import java.time.ZonedDateTime;
import java.util.Objects;

/**
 * One available time of a map product.
 */
public class ProductInstance {
    /** The valid time. */
    @NonNull public final ZonedDateTime date;
    /** The valid time as the server names it; sent as the WMS "time" and in TMS paths. */
    @NonNull public final String time;

    public ProductInstance(@NonNull ZonedDateTime date, @NonNull String time) {
        this.date = date;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductInstance)) return false;
        ProductInstance other = (ProductInstance) o;
        return date.equals(other.date) && time.equals(other.time);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, time);
    }

    @NonNull
    @Override
    public String toString() {
        return time;
    }
}
