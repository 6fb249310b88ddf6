package com.bradanor.mobilemet.modules.home.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.mobilemet.views.web.TabletWebView;

/** Dialogs of the tablet display mode. */
public class DialogFactory {
    /** Shows the web page at uri in a dialog titled title. */
    public static void showWebViewDialog(String title, String uri, AppCompatActivity activity) {
        TabletWebView dialog = new TabletWebView();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", uri);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "www");
    }
}
