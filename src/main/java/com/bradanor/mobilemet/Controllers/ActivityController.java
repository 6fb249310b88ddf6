package com.bradanor.mobilemet.Controllers;

/**
 * A controller that an activity runs; the activity passes on its lifecycle calls.
 */
public interface ActivityController {
    void onPause();

    void onResume();

    void onStop();
}
