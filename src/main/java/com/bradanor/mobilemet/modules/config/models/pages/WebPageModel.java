package com.bradanor.mobilemet.modules.config.models.pages;

/** A web page, shown in the app (Webpage) or in the browser (External). */
public class WebPageModel extends PageModel {
    public Www www;

    public static class Www {
        public String url;
    }
}
