/*
 * Holds one shared, app-wide set of text colours and fonts as public mutable fields, reached
 * through getInstance. Screens read these fields when they style their views, and the app can
 * overwrite any of them directly.
 */
package com.sybemex.forecastsdk.controllers;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Text colours and fonts of the locations screens that the app may replace; a null font means the
 * default one.
 */
public class FontColorManager {
    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final FontColorManager instance = new FontColorManager();

    public int locationNameTextViewColor = Color.BLACK;
    public int actualNameTextViewColor = Color.DKGRAY;
    public int currentLocationTextViewColor = Color.BLACK;
    public int customLocationsTextViewColor = Color.BLACK;
    public int addLocationTextViewColor = Color.BLACK;
    public int nameYourLocationEditTextHintColor = Color.GRAY;

    /**
     * The font fields start as null until the app assigns them.
     */
    public Typeface locationnameTextViewFont;
    public Typeface myCurrentLocationTextViewFont;
    public Typeface locationsHeaderLocationServicesTextViewFont;
    public Typeface currentLocationTextViewFont;
    public Typeface customLocationsTextViewFont;
    public Typeface customLocationsInstructionsTextViewFont;
    public Typeface addLocationTextViewFont;
    public Typeface nameYourLocationEditTextFont;

    public static FontColorManager getInstance() {
        return instance;
    }
}
