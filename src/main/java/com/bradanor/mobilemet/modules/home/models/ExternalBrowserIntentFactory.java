/*
 * Builds an ACTION_VIEW intent for a web page's URL, letting the system pick the app that opens
 * it.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bradanor.mobilemet.modules.config.models.pages.WebPageModel;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.interfaces.TabIntentFactory;

/** Opens a web page's URL in the browser. */
public class ExternalBrowserIntentFactory implements TabIntentFactory {
    @Override
    public Intent createIntent(Context context, NavTab page) {
        // The page must be a WebPageModel; any other NavTab fails the cast.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(((WebPageModel) page).www.url));
    }
}
