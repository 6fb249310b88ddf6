/*
 * Builds an explicit intent for an activity class fixed at construction. The page passed to
 * createIntent is ignored, so every page that maps to one factory opens the same activity with no
 * extras.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;

/** Opens a page as its own activity. */
public class PopupIntentFactory<T extends Activity> implements TabIntentFactory {
    private final Class<T> activityClass;

    public PopupIntentFactory(Class<T> activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    public Intent createIntent(Context context, NavTab page) {
        return new Intent(context, activityClass);
    }
}
