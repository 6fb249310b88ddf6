/*
 * Shows an article as a page of a pager. When the arguments carry "content", it builds the HTML
 * itself from two bundled CSS raw resources and the title, image, author, date and body arguments;
 * otherwise it leaves loading to the parent. Before the parent creates the view, it picks a phone
 * or tablet injection script. After that it applies a text zoom level saved in the "settings"
 * preferences. The context captured in onCreateView is what the CSS readers use, so refresh must
 * run after view creation; the parent's onStart calls it.
 */
package com.bradanor.mobilemet.views.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.bradanor.mobilemet.R;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.InputStream;

public class TabletArticlesWebView extends TabletWebView {
    protected static final String TAG = "TabletArticlesWebView";

    private Context context = null;

    /**
     * These fields are set here because the parent's onCreateView reads custom_layout when it
     * inflates the view.
     */
    public TabletArticlesWebView() {
        super();
        custom_layout = R.layout.tablet_articles_webview;
        intercept = true;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setShowsDialog(false); // a page of the article pager, which adds it without a container
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // javascript_src must be chosen before super.onCreateView, because the parent's
        // loadJavaScript reads it there. Without "content" the parent's default script stays.
        if (args.containsKey("content")) {
            if (!getResources().getBoolean(R.bool.tablet_mode)) {
                javascript_src = "phone_article.js";
            } else {
                javascript_src = "tablet_article.js";
            }
        }

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Kept for readFontsCSS and readStyleCSS, which run later from refresh.
        context = inflater.getContext();

        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A missing setting gives 100, which setZoomLevel maps to NORMAL.
        int level = sp.getInt("articles.webview.zoomlevel", 100);
        setZoomLevel(level);
        return v;
    }

    /**
     * Reads the raw fonts resource into a buffer sized by available() and decodes it with the
     * platform default charset. On any exception it logs and returns an empty string, so the page
     * gets an empty style block.
     */
    public String readFontsCSS() {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.fonts);
            byte[] buffer = new byte[in.available()];
            while (in.read(buffer) != -1) { }
            in.close();
            return new String(buffer);
        }
        catch (Exception e) {
            Logger.eLog("ArticlesAdapter", "" + e.toString(), getActivity());
        }
        return "";
    }

    /**
     * Works the same way as readFontsCSS, but on the style resource.
     */
    public String readStyleCSS() {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.style);
            byte[] buffer = new byte[in.available()];
            while (in.read(buffer) != -1) { }
            in.close();
            return new String(buffer);
        }
        catch (Exception e) {
            Logger.eLog("ArticlesAdapter", "" + e.toString(), getActivity());
        }
        return "";
    }


    @Override
    public void refresh() {
        Bundle args = getArguments();
        // Without "content", the parent's refresh handles the "url" argument, or does nothing.
        if (args.containsKey("content")) {
            String fontscss =  readFontsCSS();

            // The style CSS goes into the first style block and the fonts CSS into the second.
            StringBuilder sb = new StringBuilder()
                    .append("<html>")
                    .append("<head>")
                    .append("<style>")
                    .append(readStyleCSS())
                    .append("</style>")
                    .append("<style>")
                    .append(fontscss)
                    .append("</style>")
                    .append("</head>")
                    .append("<body>")
                    .append("<div id=\"header\">");
            // The header image is added only when an "img" argument is present.
            if (args.containsKey("img")) {
                String img = args.getString("img");
                sb.append("<img width=\"100%%\" src=\"");
                sb.append(img);
                sb.append("\"/>");
            }

            sb.append("<h3>").append(args.getString("title")).append("</h3>");
            sb.append("</div>");
            final String author = args.getString("author");
            final String date = args.getString("date");

            // The author block is written only when both author and date are non-null; one of them
            // alone is dropped.
            if (author != null && date != null) {
                sb.append("<div id=\"author-info\">");
                sb.append("<div id=\"author\">").append(author).append("</div>");
                sb.append("<div id=\"date\">").append(date).append("</div>");
                sb.append("</div>");
            }

            final String body = args.getString("content");
            sb.append("<div style=\"color:#212121; font-family: 'Roboto'; font-weight:300; font-size: 20px; font-stretch:normal;\">").append(body).append(".</div>");
            sb.append("</body>")
              .append("</html>");

            // The base URL is null, so the page has no origin to resolve relative links against.
            webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
        } else {
            super.refresh();
        }
    }

    /**
     * Maps a percentage to one of five text sizes. Any other value, such as 125, falls back to
     * NORMAL. Nothing happens while webview is null, which is before view creation or after
     * onDestroyView.
     */
    public void setZoomLevel(int level) {
        if (webview != null) {
            switch (level) {
                case 50:
                    webview.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
                    break;
                case 75:
                    webview.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                case 100:
                    webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case 150:
                    webview.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                    break;
                case 200:
                    webview.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                    break;
                default:
                    webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                    break;
            }
        }
    }
}
