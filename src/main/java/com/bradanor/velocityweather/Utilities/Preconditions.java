/*
 * Static guards that throw when an argument is null, of the wrong type, empty or too short, and
 * otherwise return that same argument, so a check can wrap an assignment or a call argument. A
 * null argument always raises NullPointerException and every other failed condition raises
 * IllegalArgumentException. Caller messages pass through String.valueOf, so a null message becomes
 * the text "null".
 */
package com.bradanor.velocityweather.Utilities;

import java.util.List;
import java.util.Set;

public class Preconditions
{

    public static <T> T checkNotNull(T reference)
    {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage)
    {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }

    /**
     * The cast is unchecked at compile time; the isInstance test just before it guarantees it
     * holds at runtime.
     */
    public static <T> T checkInstanceOf(Object reference, Class<T> type)
    {
        Object arg = checkNotNull(reference, "reference cannot be null");
        if (!type.isInstance(arg)) throw new IllegalArgumentException("reference must be inherited from " + type.getSimpleName());
        return (T) arg;
    }

    /**
     * A null reference still gets the fixed "reference cannot be null" message; the caller's
     * message is used only for a type mismatch.
     */
    public static <T> T checkInstanceOf(Object reference, Class<T> type, Object errorMessage)
    {
        Object arg = checkNotNull(reference, "reference cannot be null");
        if (!type.isInstance(arg)) throw new IllegalArgumentException(String.valueOf(errorMessage));
        return (T) arg;
    }

    public static <T extends Set> T checkNotNullOrEmpty(T set, Object errorMessage)
    {
        if (set == null) throw new NullPointerException(String.valueOf(errorMessage));
        if (set.isEmpty()) throw new IllegalArgumentException(String.valueOf(errorMessage));
        return set;
    }

    public static <T extends List> T checkNotNullOrEmpty(T list, Object errorMessage)
    {
        if (list == null) throw new NullPointerException(String.valueOf(errorMessage));
        if (list.isEmpty()) throw new IllegalArgumentException(String.valueOf(errorMessage));
        return list;
    }

    /**
     * Only a minimum size is enforced: with listSize 2, a list of 3 passes and a list of 1 fails;
     * a listSize of 0 or less checks only for null.
     */
    public static <T extends List> T checkNotNullOrSize(T list, int listSize, Object errorMessage)
    {
        if (list == null) throw new NullPointerException(String.valueOf(errorMessage));
        if (list.size() < listSize) throw new IllegalArgumentException(String.valueOf(errorMessage));
        return list;
    }

    public static String checkNotEmpty(String reference, Object errorMessage)
    {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        if (reference.isEmpty()) throw new IllegalArgumentException(String.valueOf(errorMessage));
        return reference;
    }

    /**
     * String is final, so T can only be String here, and the checks match checkNotEmpty.
     */
    public static <T extends String> T checkNotNullOrEmpty(T string, Object errorMessage)
    {
        if (string == null) throw new NullPointerException(String.valueOf(errorMessage));
        if (string.isEmpty()) throw new IllegalArgumentException(String.valueOf(errorMessage));
        return string;
    }

}
