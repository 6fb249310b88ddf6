package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;

/** A feed shown as one category of a categories page, with the icon file shown for items without one. */
public class CategoriesFeedModel {
    public FeedConfigModel feed;
    public String category;
    public String placeholder_icon;
}
