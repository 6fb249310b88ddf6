/*
 * Single-method callback for the moment splash screens have been displayed.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

public interface SplashScreenControllerListener {
    void splashScreensDisplayed();
}
