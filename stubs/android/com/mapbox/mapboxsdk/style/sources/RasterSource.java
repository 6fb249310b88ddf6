/*
 * Stand-in for the Mapbox map SDK's RasterSource (the SDK's native renderer runs on devices only):
 * keeps its TileSet; the stand-in fetches no tiles (it draws nothing).
 */
package com.mapbox.mapboxsdk.style.sources;

public class RasterSource extends Source {
    private final TileSet tileSet;

    public RasterSource(String id, TileSet tileSet, int tileSize) {
        super(id);
        this.tileSet = tileSet;
    }

    /** Test hook (not in the real type). */
    public TileSet getTileSet() {
        return tileSet;
    }
}
