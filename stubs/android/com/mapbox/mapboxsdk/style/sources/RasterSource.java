/*
 * Stand-in for the Mapbox map SDK's RasterSource (the SDK's native renderer runs on devices only):
 * keeps its TileSet and tile size; the stand-in fetches no tiles (it draws nothing).
 */
package com.mapbox.mapboxsdk.style.sources;

public class RasterSource extends Source {
    private final TileSet tileSet;
    private final int tileSize;

    public RasterSource(String id, TileSet tileSet, int tileSize) {
        super(id);
        this.tileSet = tileSet;
        this.tileSize = tileSize;
    }

    /** Test hook (not in the real type). */
    public TileSet getTileSet() {
        return tileSet;
    }

    /** Test hook (not in the real type). */
    public int getTileSize() {
        return tileSize;
    }
}
