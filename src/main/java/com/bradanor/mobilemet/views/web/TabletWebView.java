/*
 * A dialog fragment that hosts a video-capable web view. onCreate makes the JavaScript bridge.
 * onCreateView inflates custom_layout, loads an injection script from assets, configures the web
 * view and its clients, exposes the bridge as "android", and wires a full-screen toggle that hides
 * the action bar and the ad container. onStart calls refresh when autorefresh is set. refresh
 * loads "content" HTML, or hands an m3u8 URL to PlayerActivity and pops the page, or loads the
 * URL. After each page finishes, the script is injected. onDestroyView blanks the web view and
 * nulls the field, so later users of webview must expect null.
 */
package com.bradanor.mobilemet.views.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.PlayerActivity;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.views.video.VideoEnabledWebChromeClient;
import com.bradanor.mobilemet.views.video.VideoEnabledWebView;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TabletWebView extends DialogFragment {
    protected static final String TAG = "TabletWebView";

    public class JavascriptThunk {
        private boolean closed = false;
        public void close()
        {
            closed = true;
        }

        @JavascriptInterface public boolean isClosed()
        {
            return closed;
        }

        /**
         * Opens the URL with a browsable ACTION_VIEW intent through the fragment's startActivity.
         */
        @JavascriptInterface public void launch(String url) {
            Logger.iLog(TAG, String.format("Launch: %1$s", url), getContext());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }

        @JavascriptInterface public void log(String message) {
            Logger.iLog(TAG, String.format("JS message: %1$s", message), getContext());
        }
    }

    protected JavascriptThunk jsobj;

    protected FrameLayout mainframe;
    protected LinearLayout webframe;
    protected VideoEnabledWebView webview;
    protected VideoEnabledWebChromeClient webChromeClient;
    /**
     * These are defaults that subclasses change in their constructors before onCreateView runs.
     */
    protected int custom_layout = R.layout.tablet_twitter_webview;
    protected View custom = null;
    protected WebChromeClient.CustomViewCallback customcallback = null;

    /**
     * Holds the cached script source; an empty string means it has not been loaded yet.
     */
    protected String javascript = "";
    protected String javascript_src = "fix_twitter_links.js";
    protected boolean destroyed = false;
    protected boolean autorefresh = true;

    protected boolean intercept = false;

    /**
     * Becomes true once the player has been launched. Both URL branches of refresh then do
     * nothing, so a later onStart does not reload the stream or the page.
     */
    protected Boolean videoPlayed = false;


    /**
     * Delegates to the client created in onCreateView, so it needs the view to have been created.
     */
    public boolean isPlayingVideoFullScreen() {
        return webChromeClient.isVideoFullscreen();
    }

    /**
     * Loads the asset only once: it skips when javascript is already non-empty or javascript_src
     * is null. It reads in 1024-char chunks. An IOException leaves javascript empty, which means
     * no script is injected. It needs an attached activity for its assets.
     */
    public void loadJavaScript() {
        if ((javascript.length() == 0) && (javascript_src != null)) {
            try {
                StringBuilder buf = new StringBuilder();
                InputStream script = getActivity().getAssets().open(javascript_src);
                InputStreamReader isr = new InputStreamReader(script);
                char[] buffer = new char[1024];
                int count;
                while ((count = isr.read(buffer)) != -1) buf.append(buffer, 0, count);
                isr.close();
                javascript = buf.toString();
            }
            catch (IOException e) { }
        }
    }

    /**
     * Returns true when it consumed a back press by stepping back in the web view's history. It
     * returns false when there is no view or no history.
     */
    public boolean moveBackBrowserIfNeeded() {
        if (webview == null) {
            return false;
        }

        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedState) {
        Logger.dLog(TAG, "onCreate", getContext());

        // Without this, the fragment's options-menu callbacks, including subclass menus, would not
        // be invoked.
        setHasOptionsMenu(true);

        // Must exist before onCreateView registers it with the web view.
        jsobj = new JavascriptThunk();
        super.onCreate(savedState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style has to be set before super.onCreateDialog builds the dialog so that the dialog
        // uses it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaronWxDialogTheme);
        Dialog d = super.onCreateDialog(savedInstanceState);
        if (getArguments() != null) {
            d.setTitle(getArguments().getString("title"));
        }
        return d;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Logger.dLog(TAG, "onCreateOptionsMenu", getContext());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.dLog(TAG, "onCreateView", getContext());

        // Reset because the view can be created again after onDestroyView.
        destroyed = false;
        View root = inflater.inflate(custom_layout, null, false);
        root.setBackgroundColor(getResources().getColor(R.color.tablet_web_view_background_color));
        Util.setupAd(this, root, 0);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        // The script is loaded before any page loads, so onPageFinished can inject it.
        loadJavaScript();

        RelativeLayout webviewParent = root.findViewById(R.id.webviewparent);
        RelativeLayout adScrollView = root.findViewById(R.id.adContainer);

        webview = root.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.getSettings().setMixedContentMode(
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                Logger.dLog(TAG, "onHideCustomView", getContext());
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Logger.dLog(TAG, "onShowCustomView", getContext());
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.dLog(TAG, String.format("onPageFinished %s", url), getContext());
                // The asset is wrapped as an immediately invoked expression, so it is expected to
                // be a function expression. For example, "function(){...}" becomes
                // "javascript:(function(){...})();". A call to play the page's first video element
                // follows.
                if (javascript.length() > 0) {
                    view.loadUrl(String.format("javascript:(%s)();", javascript));
                }
                view.loadUrl("javascript:(function() { document.getElementsByTagName(\'video\')[0].play(); })()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                Logger.dLog(TAG, String.format("onPageStarted %s", url), getContext());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.dLog(TAG, String.format("shouldOverrideUrlLoading %s", url), getContext());
                // Returns true, meaning the web view does not load the link, for any URL that is
                // not http or https, such as "mailto:" links. Network URLs load in place.
                return !URLUtil.isNetworkUrl(url);
            }

            // The request-based variant used from API 24 applies the same rule to the request's
            // URL.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.dLog(TAG, String.format("shouldOverrideUrlLoading %s", request.getUrl()), getContext());
                return !URLUtil.isNetworkUrl(request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return null;
            }
        });

        // Page scripts reach jsobj as window.android.
        webview.addJavascriptInterface(jsobj, "android");

        ViewGroup videoLayout = root.findViewById(R.id.videoLayout);
        View nonVideoLayout = root.findViewById(R.id.nonVideoLayout);

        // Deal with turning off the ad when the video goes full screen.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, webview);
        // Entering full screen hides the action bar, sets the fullscreen and keep-screen-on window
        // flags, dims the system UI and hides the ad container. Leaving reverses each step. The
        // visibility checks only change the ad container when it is in the opposite state.
        webChromeClient.setOnToggledFullscreen(fullscreen -> {
            if (fullscreen) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getActivity().getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                if (adScrollView.getVisibility() == View.VISIBLE) {
                    adScrollView.setVisibility(View.GONE);
                }
            } else {
                activity.getSupportActionBar().show();
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activity.getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                if (adScrollView.getVisibility() == View.GONE) {
                    adScrollView.setVisibility(View.VISIBLE);
                }
            }
        });
        webview.setWebChromeClient(webChromeClient);

        return root;
    }

    @Override
    public void onDestroy() {
        Logger.dLog(TAG, "onDestroy()", getContext());

        super.onDestroy();

        // Runs after super.onDestroy, so scripts polling isClosed then see true.
        jsobj.close();

        if (custom != null) {
            custom.setVisibility(View.GONE);
            customcallback.onCustomViewHidden();
        }
    }

    @Override
    public void onDestroyView() {
        Logger.dLog(TAG, "onDestroyView()", getContext());

        super.onDestroyView();

        // Loads a blank page to stop the current one before the reference is dropped. Subclass
        // methods that check webview for null then do nothing.
        webview.loadUrl("about:blank");
        mainframe = null;
        webframe = null;
        webview = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a page view with the "url" argument, or null when it is absent.
        Context appcontext = getActivity().getApplicationContext();
        Bundle args = getArguments();

        String url = null;
        if (args.containsKey("url")) {
            url = args.getString("url");
        }

        Util.logPageView(appcontext, this, url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // autorefresh defaults to true, so each start of the fragment reloads through refresh,
        // including a subclass's override.
        if (autorefresh) {
            refresh();
        }
    }

    public void refresh() {

        Bundle args = getArguments();

        if (args == null) {
            return;
        }

        // "content" takes precedence over "url"; the optional "baseurl" is the base that relative
        // links resolve against.
        if (args.containsKey("content")) {
            String url = null;
            if (args.containsKey("baseurl")) {
                url = args.getString("baseurl");
            }

            webview.loadDataWithBaseURL(url, args.getString("content"), "text/html", "utf-8", null);
            return;
        }

        if (!args.containsKey("url")) {
            return;
        }

        // A URL that contains "m3u8" anywhere, such as ".../stream.m3u8", goes to PlayerActivity
        // as video/m3u8 instead of the web view. videoPlayed is set even when no activity is
        // found, and then the page is popped through the app router.
        if (args.getString("url").contains("m3u8") && !videoPlayed) {

            Uri uri = Uri.parse(args.getString("url"));
            Intent intentUrl = new Intent(getContext(), PlayerActivity.class);
            intentUrl.putExtra("url", args.getString("url"));
            intentUrl.putExtra("mimetype", "video/m3u8");
            intentUrl.setDataAndType(uri, "video/m3u8");
            try {
                getContext().startActivity(intentUrl);
            }
            catch (ActivityNotFoundException e) {
                Log.i("TabletCategoriesView", "ActivityNotFoundException: " + e.getLocalizedMessage());
            }
            videoPlayed = true;

            // Close the page after launching the video player
            MobileMetActivity mobileMetActivity = ((MobileMetActivity) getActivity());
            mobileMetActivity.getAppRouter().popPage(mobileMetActivity);

        } else if(!videoPlayed){
            webview.loadUrl(args.getString("url"));
        }
    }
}
