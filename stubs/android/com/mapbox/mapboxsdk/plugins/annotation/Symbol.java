/*
 * Stand-in for the Mapbox annotation plugin's Symbol (the SDK's native renderer runs on devices only):
 * an annotation with its id.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

public class Symbol extends Annotation {
    public Symbol(long id) {
        super(id);
    }
}
