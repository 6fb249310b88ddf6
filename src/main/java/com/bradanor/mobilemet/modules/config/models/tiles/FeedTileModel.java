package com.bradanor.mobilemet.modules.config.models.tiles;

import android.graphics.Bitmap;

import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;

/**
 * A news feed tile. page_index is the index of the categories page it opens, or -1 to open the
 * feed's first article; placeholder_icon is the file shown until an item's icon loads.
 */
public class FeedTileModel extends HomeTile {
    public int page_index = -1;
    public FeedConfigModel feed;
    public String placeholder_icon;
    public transient Bitmap bitmap;
}
