package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;

/** A single-feed article page: the feed whose articles it shows. */
public class FeedPageModel extends PageModel {
    public FeedConfigModel feed;
}
