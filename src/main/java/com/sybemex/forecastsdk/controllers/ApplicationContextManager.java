/*
 * Keeps one process-wide Android Context that the SDK's managers read to reach shared preferences
 * and system services.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;

/**
 * Holds the application context for the SDK's managers.
 */
public class ApplicationContextManager {
    private static final ApplicationContextManager instance = new ApplicationContextManager();
    private Context context;

    public static ApplicationContextManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        // The application context is kept when there is one, so a passed Activity is not held; a
        // null argument throws a NullPointerException.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return context;
    }
}
