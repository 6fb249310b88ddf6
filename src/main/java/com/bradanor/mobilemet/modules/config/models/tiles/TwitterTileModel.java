package com.bradanor.mobilemet.modules.config.models.tiles;

import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;

/** A social feed tile: the feed it opens, the title of that page and the text the tile shows. */
public class TwitterTileModel extends HomeTile {
    public TwitterConfigModel twitter;
    public String title;
    public String text;
}
