/*
 * Wraps the android.util.Log verbose and error calls with a fixed tag.
 */
package com.bradanor.velocityweather.Utilities;

/**
 * Logging of the library under one tag.
 */
public final class Log
{

    private static final String TAG = "VelocityWeather";

    public static void v(String message)
    {
        // String.valueOf logs a null message as the text "null" rather than passing null on.
        android.util.Log.v(TAG, String.valueOf(message));
    }

    public static void e(String message)
    {
        android.util.Log.e(TAG, String.valueOf(message));
    }

}
