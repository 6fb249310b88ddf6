package com.bradanor.mobilemet.modules.home.interfaces;

import android.content.Context;
import android.content.Intent;

/** Builds the intent that opens a page shown outside the main screen (an activity or the browser). */
public interface TabIntentFactory {
    Intent createIntent(Context context, NavTab page);
}
