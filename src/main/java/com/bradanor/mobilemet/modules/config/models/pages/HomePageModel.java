package com.bradanor.mobilemet.modules.config.models.pages;

import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;

import java.util.List;

/** The home page: its tiles in order. */
public class HomePageModel extends PageModel {
    public List<HomeTile> tiles;
}
