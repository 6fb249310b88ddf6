/*
 * Shows a web page whose URL and title come from the configured page model that
 * SybeMexConfig.getPage returns for this fragment, not from the arguments. It adds a share menu
 * action that sends the title and URL as plain text. It reloads on resume unless the user has
 * navigated within the page, so following links is kept.
 */
package com.bradanor.mobilemet.views.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.config.models.pages.WebPageModel;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.sybemex.forecastsdk.utils.Logger;

public class WebPageView extends TabletWebView implements Util.PageRefresh {
    protected static final String TAG = "BaronWx:WebPageView";

    /**
     * Set only by refresh. Until then the share action does nothing.
     */
    private String url = null;
    private String title = null;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Logger.dLog(TAG, "onCreateOptionsMenu", getContext());
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.rss_article_view_options, menu);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyOptionsMenu() {
        Logger.dLog(TAG, "onDestroyOptionsMenu", getContext());
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.dLog(TAG, "onOptionsItemSelected()", getContext());

        int id = item.getItemId();
        // Sharing happens only when both url and title are known. The item is then still passed to
        // the parent handler.
        if (id == R.id.shareArticle) {
            if (url != null && title != null) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                sendIntent.putExtra(Intent.EXTRA_TEXT,    url);
                startActivity(Intent.createChooser(sendIntent, "Share Link"));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            // Reloads only when there is no back history, so a page the user reached by following
            // a link stays on resume.
            if (!webview.canGoBack()) {
                refresh();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Overrides the parent's refresh, so the parent's onStart also loads the configured page
     * through this method.
     */
    @Override
    public void refresh() {

        if (webview == null) {
            return;
        }

        // The cast assumes the configured page for this fragment is a WebPageModel.
        WebPageModel page = (WebPageModel) SybeMexConfig.getPage(this);
        // A blank page is loaded and the history cleared before the configured URL, so earlier
        // pages are dropped from back navigation.
        webview.loadUrl("about:blank");
        webview.clearHistory();
        webview.loadUrl(page.www.url);
        url = page.www.url;
        title = page.title;
    }
}
