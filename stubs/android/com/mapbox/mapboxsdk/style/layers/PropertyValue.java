/*
 * Stand-in for the Mapbox map SDK's PropertyValue (the SDK's native renderer runs on devices only):
 * a style property's name and value (a constant or an Expression).
 */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public boolean isExpression() {
        return value instanceof Expression;
    }

    public Expression getExpression() {
        return isExpression() ? (Expression) value : null;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
