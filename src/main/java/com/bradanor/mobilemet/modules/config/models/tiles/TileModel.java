package com.bradanor.mobilemet.modules.config.models.tiles;

/** A tile of the home page: its label. */
public class TileModel {
    protected String label;

    public String getLabel() {
        return label;
    }
}
