/*
 * Shows a Twitter feed in a web view, as a dialog or embedded, and regenerates its HTML to fit the
 * view's size in dp. The config comes from the current page when that page is a TwitterPageModel,
 * otherwise from the "twitter" argument. onCreateView registers a global layout listener. Each
 * layout pass converts the view's pixel size to dp, and when that differs from the last rendered
 * size, stores formatted content in the arguments and refreshes. onDestroyView unregisters the
 * listener and zeroes the stored size, so a recreated view renders again.
 */
package com.bradanor.mobilemet.views.twitter;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.pages.TwitterPageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.views.web.TabletWebView;

public class TabletTwitterView extends TabletWebView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Last size rendered, in dp. It stays 0 until the first layout pass.
     */
    protected int contentWidth = 0;
    protected int contentHeight = 0;

    public TabletTwitterView() {
        super();
        // This is the embedded layout; onCreateDialog switches to the dialog variant.
        custom_layout = R.layout.tablet_twitter_webview;
        javascript_src = "fix_twitter_links.js";
        autorefresh = false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When shown as a dialog, onCreateDialog runs before onCreateView, so the dialog layout is
        // the one inflated.
        custom_layout = R.layout.tablet_twitter_webview_dialog;
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        TwitterConfigModel twitter = null;
        PageModel page = SybeMexConfig.getPage(this);
        if (page != null && page instanceof TwitterPageModel) {
            twitter = ((TwitterPageModel) page).twitter;
        } else {
            twitter = SybeMexApplication.getInstance().config.twitterConfigMap.get(getArguments().getString("twitter"));
        }
        getArguments().putString("baseurl", "http://www.twitter.com");

        /*set layout when view ready to get initial layout size*/
        webview.getViewTreeObserver().addOnGlobalLayoutListener(this);
        webview.setPadding(0, 0, 0, 0);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // A config must have been found at this point, since its color is read.
        webview.setBackgroundColor(twitter.backcolor);

        Util.logEvent(getActivity().getApplicationContext(), "Twitter Popup: " + twitter.url);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears the view down.
        webview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroyView();
        // Zeroing the size makes the next view's first layout pass regenerate the content.
        contentHeight = 0;
        contentWidth = 0;
    }

    @Override
    public void onGlobalLayout() {
        if (webview == null)
            return;

        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Pixels are converted to dp using the system display density. For example, at 320 dpi the
        // factor is 320/160 = 2, so a 1200 px width becomes 600 dp.
        int widthDp = (int) ((float) webview.getWidth() / ((float) dpi / DisplayMetrics.DENSITY_DEFAULT));
        int heightDp = (int) ((float) webview.getHeight() / ((float) dpi / DisplayMetrics.DENSITY_DEFAULT));

        TwitterConfigModel twitter = null;
        PageModel page = SybeMexConfig.getPage(this);
        if (page != null && page instanceof TwitterPageModel) {
            twitter = ((TwitterPageModel) page).twitter;
        } else {
            twitter = SybeMexApplication.getInstance().config.twitterConfigMap.get(getArguments().getString("twitter"));
        }

        // Content is rebuilt only when the size changes, so repeated layout passes at the same
        // size don't reload.
        if (widthDp != contentWidth || heightDp != contentHeight) {
            if (twitter != null) {
                getArguments().putString("content", twitter.formatContent(widthDp, heightDp));
                refresh();
            }
            // The size is recorded even without a config, so the lookup is not repeated until the
            // size changes.
            contentWidth = widthDp;
            contentHeight = heightDp;
        }
    }
}
