/*
 * Told by the landing download controller once its downloads finish.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

public interface LandingDownloadControllerListener {
    void downloadsComplete();
}
