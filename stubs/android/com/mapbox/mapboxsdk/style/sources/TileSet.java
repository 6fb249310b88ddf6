/*
 * Stand-in for the Mapbox map SDK's TileSet (the SDK's native renderer runs on devices only): the
 * TileJSON version, tile URL templates and scheme of a tiled source.
 */
package com.mapbox.mapboxsdk.style.sources;

public class TileSet {
    private final String tilejson;
    private final String[] tiles;
    private String scheme = "xyz";

    public TileSet(String tilejson, String... tiles) {
        this.tilejson = tilejson;
        this.tiles = tiles;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getTilejson() {
        return tilejson;
    }

    public String[] getTiles() {
        return tiles;
    }

    public String getScheme() {
        return scheme;
    }
}
