/*
 * Stand-in for the Mapbox map SDK's Expression (the SDK's native renderer runs on devices only): an
 * operator with its arguments, as the style specification writes it. The stand-in map evaluates the
 * operators the code uses (literal, get, has, eq, to-boolean, to-string, case, zoom, interpolate
 * linear) against a feature's properties with evaluate(Feature, zoom).
 */
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;

import java.util.Arrays;
import java.util.Objects;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    private Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression literal(String value) {
        return new Expression("literal", value);
    }

    public static Expression literal(Object value) {
        return new Expression("literal", value);
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression has(String key) {
        return new Expression("has", key);
    }

    public static Expression eq(Expression compareOne, boolean compareTwo) {
        return new Expression("==", compareOne, literal(compareTwo));
    }

    public static Expression toBool(Expression input) {
        return new Expression("to-boolean", input);
    }

    public static Expression toString(Expression input) {
        return new Expression("to-string", input);
    }

    public static Expression switchCase(Expression... input) {
        return new Expression("case", (Object[]) input);
    }

    public static Expression zoom() {
        return new Expression("zoom");
    }

    public static Interpolator linear() {
        return new Interpolator("linear");
    }

    public static Stop stop(Object stop, Object value) {
        return new Stop(stop, value);
    }

    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        Object[] args = new Object[2 + stops.length];
        args[0] = interpolation;
        args[1] = number;
        System.arraycopy(stops, 0, args, 2, stops.length);
        return new Expression("interpolate", args);
    }

    /** The value for a feature at a zoom: Boolean, Double, String, Object[] (literal arrays) or null. */
    public Object evaluate(Feature feature, double zoom) {
        switch (operator) {
            case "literal":
                return arguments[0] instanceof Number ? ((Number) arguments[0]).doubleValue() : arguments[0];
            case "get":
                return feature == null || !feature.hasNonNullValueForProperty((String) arguments[0]) ? null
                        : fromJson(feature.getProperty((String) arguments[0]));
            case "has":
                return feature != null && feature.hasProperty((String) arguments[0]);
            case "==":
                return same(value(arguments[0], feature, zoom), value(arguments[1], feature, zoom));
            case "to-boolean": {
                Object v = value(arguments[0], feature, zoom);
                return !(v == null || Boolean.FALSE.equals(v) || "".equals(v)
                        || (v instanceof Double && ((Double) v == 0 || ((Double) v).isNaN())));
            }
            case "to-string": {
                Object v = value(arguments[0], feature, zoom);
                if (v == null) return "";
                if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite()) return String.valueOf(((Double) v).longValue());
                return String.valueOf(v);
            }
            case "case":
                for (int i = 0; i + 1 < arguments.length; i += 2) {
                    if (Boolean.TRUE.equals(value(arguments[i], feature, zoom))) return value(arguments[i + 1], feature, zoom);
                }
                return value(arguments[arguments.length - 1], feature, zoom);
            case "zoom":
                return zoom;
            case "interpolate": {
                double x = ((Number) value(arguments[1], feature, zoom)).doubleValue();
                Stop first = (Stop) arguments[2], last = (Stop) arguments[arguments.length - 1];
                if (x <= number(first.input)) return number(first.output);
                for (int i = 3; i < arguments.length; i++) {
                    Stop a = (Stop) arguments[i - 1], b = (Stop) arguments[i];
                    if (x <= number(b.input)) {
                        double t = (x - number(a.input)) / (number(b.input) - number(a.input));
                        return number(a.output) + t * (number(b.output) - number(a.output));
                    }
                }
                return number(last.output);
            }
            default:
                throw new UnsupportedOperationException("operator " + operator);
        }
    }

    private static Object value(Object argument, Feature feature, double zoom) {
        if (argument instanceof Expression) return ((Expression) argument).evaluate(feature, zoom);
        return argument instanceof Number ? ((Number) argument).doubleValue() : argument;
    }

    private static double number(Object o) {
        return ((Number) o).doubleValue();
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Object[] && b instanceof Object[] ? Arrays.equals((Object[]) a, (Object[]) b) : Objects.equals(a, b);
    }

    private static Object fromJson(JsonElement e) {
        // Array and object property values come back here as their JSON text, a String, whereas
        // the style specification's get operator gives the array or object itself; so a get on
        // such a property compares and converts as a string in this stub.
        if (!e.isJsonPrimitive()) return e.toString();
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[\"").append(operator).append('"');
        for (Object a : arguments) b.append(", ").append(a instanceof Object[] ? Arrays.toString((Object[]) a) : a);
        return b.append(']').toString();
    }

    public static class Interpolator extends Expression {
        Interpolator(String type) {
            super(type);
        }
    }

    public static class Stop {
        private final Object input;
        private final Object output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }

        @Override
        public String toString() {
            return input + ", " + output;
        }
    }
}
