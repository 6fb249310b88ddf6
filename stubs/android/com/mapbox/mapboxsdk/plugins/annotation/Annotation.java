/*
 * Stand-in for the Mapbox annotation plugin's Annotation (the SDK's native renderer runs on devices
 * only): an annotation with its id. Not generic, as the code's listeners take a plain Annotation.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

public abstract class Annotation {
    private final long id;

    protected Annotation(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
