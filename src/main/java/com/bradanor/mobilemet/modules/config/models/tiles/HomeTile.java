package com.bradanor.mobilemet.modules.config.models.tiles;

/** A tile of the home page with its kind and size. */
public class HomeTile extends TileModel {
    public enum TileSize {FULL, HALF, QUARTER}

    /** The kinds of tile. */
    public enum Type {STD_ALERTS, STD_FEED, STD_TWITTER, STD_MAP, STD_WEB, STD_EXTERNAL_WEB, STD_MEDIA, STD_UGC, STD_WEATHER, STD_ADS}

    protected Type type;
    protected TileSize size;

    public Type getType() {
        return type;
    }

    public TileSize getSize() {
        return size;
    }
}
