/*
 * Shows a page in a WebView, from HTML passed in the arguments bundle, as a blank page, or from
 * content fetched in the background by Feed.download. Fetched content loads either as a URL or as
 * formatted HTML for the first feed item. onCreateView configures the WebView and its two clients,
 * and onResume calls refresh, which picks the source from the arguments and starts a download only
 * when none is pending. A script read from the asset youtube.js is injected after each page
 * finishes, and full-screen views requested by the page replace the web frame while shown. The
 * shared progress bar manager is shown while a page or download is in flight.
 */
package com.bradanor.mobilemet.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.models.Feed;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewFragment extends Fragment {

    protected WebView webview;

    /**
     * Validators from the last feed download that returned items; they are sent with the next
     * download and stay empty until then.
     */
    protected String rss_etag = "";
    protected String rss_modified = "";
    /**
     * Script text read from youtube.js; an empty value means it is not loaded yet or the read
     * failed, and then nothing is injected.
     */
    protected String youtube_fix = "";
    /**
     * Set in onDestroy so a download that finishes later does not touch the WebView.
     */
    protected boolean destroyed = false;
    /**
     * Non-null while a download is pending; refresh does nothing until it is cleared in
     * onPostExecute or onCancelled.
     */
    private AsyncTask<Bundle, Void, Feed.LoadResult> loadTask = null;
    protected LinearLayout webframe;
    protected FrameLayout mainframe;
    /**
     * The view the page asked to show full screen and its callback; both are set together in
     * onShowCustomView, and custom is cleared on hide.
     */
    protected View custom = null;
    protected WebChromeClient.CustomViewCallback customcallback = null;
    private View rootView;
    private Util.ProgressBarManager progressBarManager;
    /**
     * HTML built from the first feed item; it is a fragment field, so it outlives a recreated view
     * and can be reloaded by a later result.
     */
    private String htmlContent = null;
    /**
     * True once a download result has been handled for the current view; reset in onCreateView.
     */
    private boolean pageLoaded = false;

    public WebViewFragment() {
    }

    /**
     * Looks up ids inside the inflated root, so it only works after onCreateView has set rootView.
     */
    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Reads the asset in 1024-char chunks and caches it, so later calls do nothing while
     * youtube_fix is non-empty; an IOException leaves it empty and the read is tried again next
     * time.
     */
    public void loadJavaScript() {
        if (youtube_fix.length() == 0) {
            try {
                StringBuilder buf = new StringBuilder();
                InputStream script = getActivity().getAssets().open("youtube.js");
                InputStreamReader in = new InputStreamReader(script);
                char[] buffer = new char[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    buf.append(buffer, 0, read);
                }
                in.close();
                youtube_fix = buf.toString();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Subclasses can override this to inflate another layout, which must still contain topWebView,
     * topLevelView and webviewer.
     */
    protected View makeView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.webview, container, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyed = false;
        rootView = makeView(inflater, container);
        progressBarManager = SybeMexApplication.getInstance().getProgressBarManager();
        mainframe = (FrameLayout) findViewById(R.id.topWebView);
        webframe = (LinearLayout) findViewById(R.id.topLevelView);

        loadJavaScript();
        // A new view has shown nothing yet, so a later result can reload the cached HTML into it.
        this.pageLoaded = false;


        webview = (WebView) findViewById(R.id.webviewer);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowContentAccess(true);

        // JavaScript must be on for the javascript: URL that injects youtube.js to run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.dLog("BROWSER", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId(), getContext());
                return true;
            }

            @Override
            public void onHideCustomView() {
                Logger.dLog("BROWSER", "HIDE VIEW", getContext());
                if (custom == null) {
                    return;
                }

                custom.setVisibility(View.GONE);
                mainframe.removeView(custom);
                custom = null;

                customcallback.onCustomViewHidden();

                webframe.setVisibility(View.VISIBLE);
            }


            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Logger.dLog("BROWSER", "SHOW VIEW", getContext());
                webframe.setVisibility(View.INVISIBLE);
                mainframe.addView(view);
                custom = view;

                customcallback = callback;
            }
        });


        webview.setWebViewClient((new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.dLog("BROWSER", "PAGE FINISHED", getContext());

                // inject the YouTube script into the loaded page
                if (youtube_fix.length() > 0) {
                    // The script is wrapped in parentheses and called at once, so youtube.js must
                    // hold a single function expression.
                    view.loadUrl(String.format("javascript:(%s)();", youtube_fix));
                }
                progressBarManager.setVisible(WebViewFragment.this, false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBarManager.setVisible(WebViewFragment.this, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.dLog("BROWSER", String.format("Override %s", url), getContext());
                return !URLUtil.isNetworkUrl(url);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.dLog("BROWSER", String.format("shouldOverrideUrlLoading %s", request.getUrl()), getContext());
                return !URLUtil.isNetworkUrl(request.getUrl().toString());
            }

        }));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (custom != null) {
            custom.setVisibility(View.GONE);
            customcallback.onCustomViewHidden();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with activate in onResume, so the progress bar is only driven by this fragment
        // while it is resumed.
        progressBarManager.deactivate(this);
    }

    @Override
    public void onResume() {
        Logger.dLog("BROWSER", "onResume()", getContext());
        super.onResume();

        refresh();
        progressBarManager.activate(this);

        Bundle args = getArguments();
        String url = args.getString("url");

        Util.logPageView(getActivity().getApplicationContext(), this, url);
    }

    protected void refresh() {
        // Skips while a download is still pending, so repeated resumes do not start a second task.
        if (loadTask != null) {
            return;
        }
        Bundle args = getArguments();

        // Inline content wins over url, and a bundle with neither gives a blank page.
        if (args.containsKey("content")) {
            webview.loadDataWithBaseURL(null, args.getString("content"), "text/html", "utf-8", null);
            return;
        }

        // only load an external url if it exists in the arguments bundle
        if (!args.containsKey("url")) {
            webview.loadUrl("about:blank");
            return;
        }

        // Downloads off the main thread and loads the result into the WebView in onPostExecute.
        loadTask = new AsyncTask<Bundle, Void, Feed.LoadResult>() {
            protected String url;
            protected boolean followArticleLink = false;

            @Override
            protected Feed.LoadResult doInBackground(Bundle... params) {
                // The rss and article-follow-link flags stay false when absent from the bundle.
                url = params[0].getString("url");
                boolean load_rss = false;
                if (params[0].containsKey("rss")) {
                    load_rss = params[0].getBoolean("rss");
                }
                if (params[0].containsKey("article-follow-link")) {
                    followArticleLink = params[0].getBoolean("article-follow-link");
                }

                // Sends the validators stored from the last feed load that returned items.
                return Feed.download(url, rss_etag, rss_modified, load_rss);
            }

            @Override
            protected void onCancelled() {
                loadTask = null;
            }

            @Override
            protected void onPostExecute(Feed.LoadResult result) {
                // Returns before clearing loadTask, so a destroyed fragment starts no further
                // download.
                if (destroyed)
                    return;

                // A null result clears the task without loading anything, so the next refresh
                // tries again.
                if (result == null) {
                    progressBarManager.setVisible(WebViewFragment.this, false);
                    loadTask = null;
                    return;
                }

                // A code not listed here loads nothing but still ends the task below.
                switch (result.code) {
                    case 2:
                        // reload the cached html content if the page has not been loaded yet
                        if (!pageLoaded && htmlContent != null) {
                            webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                        }
                        break;
                    case 1:
                        // load the given url directly in the web view
                        htmlContent = null;
                        webview.loadUrl("about:blank");
                        webview.loadUrl(url);
                        break;
                    case 3:
                        // feed downloaded with items
                        if (!result.feed.items.isEmpty()) {
                            rss_etag = result.etag;
                            rss_modified = result.modified;
                            webview.loadUrl("about:blank");
                            // With article-follow-link true the WebView opens the first item's
                            // URL; otherwise that item's formatted HTML is shown and kept in
                            // htmlContent for case 2.
                            if (followArticleLink) {
                                webview.loadUrl(result.feed.items.get(0).url);
                            } else {
                                // load webview with html content for first item
                                htmlContent = result.feed.items.get(0).formatWebView();
                                webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                            }
                        }
                        break;
                    case 0:
                        // clear the webview
                        webview.loadUrl("about:blank");
                        break;
                }

                progressBarManager.setVisible(WebViewFragment.this, false);
                loadTask = null;
                // Set after every non-null result, so a later result with code 2 does not reload
                // the cached HTML over what is shown.
                pageLoaded = true;
            }

            @Override
            protected void onPreExecute() {
                progressBarManager.setVisible(WebViewFragment.this, true);
            }
        };
        loadTask.execute(args);

    }


}
