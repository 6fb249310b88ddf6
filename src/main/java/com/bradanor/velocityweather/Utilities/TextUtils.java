/*
 * Treats a null string the same as an empty one.
 */
package com.bradanor.velocityweather.Utilities;

public final class TextUtils
{

    public static boolean isEmpty(String text)
    {
        return text == null || text.isEmpty();
    }

}
