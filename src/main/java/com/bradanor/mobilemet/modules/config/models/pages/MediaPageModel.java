package com.bradanor.mobilemet.modules.config.models.pages;

/** A radio page: the stream and the texts of its notification. */
public class MediaPageModel extends PageModel {
    public Media media;

    public static class Media {
        public String url;
        public String notify_title;
        public String notify_subtitle;
    }
}
