package com.bradanor.mobilemet.modules.config.models.pages;

import java.util.List;

/** A page of news feeds, one category each. */
public class CategoriesPageModel extends PageModel {
    public List<CategoriesFeedModel> feed_list;

    /** The category showing the feed with that id; null when none does. */
    public CategoriesFeedModel getFeed(long feedId) {
        for (CategoriesFeedModel feed : feed_list) {
            if (feed.feed._id == feedId) {
                return feed;
            }
        }
        return null;
    }
}
