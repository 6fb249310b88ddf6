/*
 * The tablet's single-feed article page. It is the article pager the phone shows for the same tab
 * (args feed, item, page_id, dataURL), under the name the tablet display mode asks for.
 */
package com.bradanor.mobilemet.views;

import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;

public class RSSArticleView extends TabletArticlesViewPager {
}
