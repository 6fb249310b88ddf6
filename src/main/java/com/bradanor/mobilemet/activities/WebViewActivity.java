/*
 * Shows a web page whose URL, caption and cookie setting arrive as intent extras, normally built
 * by provideIntent. onCreate configures the WebView with JavaScript off and no cache, sets cookie
 * acceptance, then loads the URL. A progress view follows the load progress. onStart and onStop
 * open and close an analytics session, and onResume logs the page view with the URL.
 */
package com.bradanor.mobilemet.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.flurry.android.FlurryAgent;

public class WebViewActivity extends android.app.Activity
{

	private static final String WEBVIEW_ACTIVITY_CAPTION_EXTRA = "webview_activity_caption_extra";
	private static final String WEBVIEW_ACTIVITY_URL_EXTRA = "webview_activity_url_extra";
    private static final String WEBVIEW_ACTIVITY_ACCEPT_COOKIES = "webview_activity_accept_cookie";

	/**
	 * caption received via intent extra, or null if none.<br/>
	 * set in onCreate()<br/>
	 * used in onStart()<br/>
	 */
    private String caption;

	/**
	 * url received via intent extra, or null if none.<br/>
	 * set in onCreate()<br/>
	 * used in onCreate() and onResume()<br/>
	 */
	private String url;
    /**
     * true unless the launching intent explicitly passes false under the cookie key.
     */
    private boolean acceptCookies;

	private View progressView;

    public static String getCaption(Intent intentArg)
    {
      return intentArg.getStringExtra(WEBVIEW_ACTIVITY_CAPTION_EXTRA);
    }

	public static String getUrl(final Intent inIntent)
	{
		return inIntent.getStringExtra(WEBVIEW_ACTIVITY_URL_EXTRA);
	}

	/**
	 * Callers can check this before launching, because onCreate loads whatever url it received.
	 */
	public static boolean isValidIntent(final Intent inIntent)
	{
		return inIntent != null && getUrl(inIntent) != null;
	}

	public static Intent provideIntent(Context contextArg, String captionArg, String urlArg, boolean acceptCookiesArg) 
	{
		Intent intent = new Intent(contextArg, WebViewActivity.class);

		intent.putExtra(WEBVIEW_ACTIVITY_CAPTION_EXTRA, captionArg);
		intent.putExtra(WEBVIEW_ACTIVITY_URL_EXTRA, urlArg);
		intent.putExtra(WEBVIEW_ACTIVITY_ACCEPT_COOKIES, acceptCookiesArg);

		return intent;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_activity);
        progressView = findViewById(R.id.progress);

        caption = getIntent().getStringExtra(WEBVIEW_ACTIVITY_CAPTION_EXTRA);
        url = getIntent().getStringExtra(WEBVIEW_ACTIVITY_URL_EXTRA);
        acceptCookies = getIntent().getBooleanExtra(WEBVIEW_ACTIVITY_ACCEPT_COOKIES, true);

		final WebView web = findViewById(R.id.webview);
        final WebSettings webSettings = web.getSettings();

        webSettings.setJavaScriptEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);

        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                if (progressView != null) {
                    // The indicator hides once progress passes 90: 91 hides it, while 90 still
                    // shows it.
                    if (progress > 90) {
                        progressView.setVisibility(View.INVISIBLE);
                    } else {
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

		// API 22 and later persist the setting with flush; older devices need CookieSyncManager
		// started and synced around the change. The setting is made on the shared CookieManager
		// instance, so it reaches beyond this one WebView.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().setAcceptCookie(acceptCookies);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager.getInstance().setAcceptCookie(acceptCookies);

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

        web.loadUrl(url);
    }

	/** {@inheritDoc} */
	@Override
	public void onResume()
	{
		super.onResume();

		// Logged on every resume, so returning to the page counts again.
		Util.logPageView(getApplicationContext(), this, url);
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart()
	{
		super.onStart();

		FlurryAgent.onStartSession(this);
		// caption may be null, and string concatenation then logs "null page entered".
		Util.logEvent(getApplicationContext(), caption + " page entered");
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
