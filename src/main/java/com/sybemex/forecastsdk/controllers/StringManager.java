package com.sybemex.forecastsdk.controllers;

/**
 * Texts of the SDK screens that the app may replace.
 */
public class StringManager {
    private static final StringManager instance = new StringManager();

    public String editLocationTopBarText = "Edit Location";
    public String createLocationTopBarText = "Add Location";

    public static StringManager getInstance() {
        return instance;
    }
}
