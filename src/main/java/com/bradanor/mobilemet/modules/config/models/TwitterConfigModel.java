package com.bradanor.mobilemet.modules.config.models;

import java.util.Locale;

/** A social feed of the configuration: its id, the URL of its timeline and the background colour it shows on. */
public class TwitterConfigModel {
    public String id;
    public String url;
    public int backcolor;

    /** The page that shows the timeline at the given size (in dp). */
    public String formatContent(int widthDp, int heightDp) {
        return String.format(Locale.US, "<html><body style=\"margin:0\"><iframe src=\"%s\" width=\"%d\" height=\"%d\""
                + " style=\"border:0\"></iframe></body></html>", url, widthDp, heightDp);
    }
}
