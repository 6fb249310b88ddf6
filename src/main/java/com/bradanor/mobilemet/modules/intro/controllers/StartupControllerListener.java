/*
 * Startup callback: one call on completion, another when no internet.
 */
package com.bradanor.mobilemet.modules.intro.controllers;

public interface StartupControllerListener {
    void startupCompleted();

    void noInternetFoundOnStartup();
}
