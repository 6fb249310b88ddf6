/*
 * Adds to a page the social feed it shows: timeline URL and background colour.
 */
package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;

/** A social feed page. */
public class TwitterPageModel extends PageModel {
    public TwitterConfigModel twitter;
}
