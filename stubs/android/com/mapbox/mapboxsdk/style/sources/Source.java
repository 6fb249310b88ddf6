/*
 * Stand-in for the Mapbox map SDK's style Source (the SDK's native renderer runs on devices only):
 * an id the style keeps its data under.
 */
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + "}";
    }
}
