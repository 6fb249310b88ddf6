package com.bradanor.mobilemet.modules.config.models.tiles;

/** The radar map tile. */
public class MapTileModel extends HomeTile {
}
