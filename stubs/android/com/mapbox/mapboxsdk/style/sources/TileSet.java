/*
 * Stand-in for the Mapbox map SDK's TileSet (the SDK's native renderer runs on devices only): the
 * tile URL templates of a tiled source.
 */
package com.mapbox.mapboxsdk.style.sources;

public class TileSet {
    private final String[] tiles;

    public TileSet(String tilejson, String... tiles) {
        this.tiles = tiles;
    }

    public void setScheme(String scheme) {
    }

    public String[] getTiles() {
        return tiles;
    }
}
