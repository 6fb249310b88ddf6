/*
 * Stand-in for the Mapbox annotation plugin's OnSymbolClickListener (the SDK's native renderer runs on
 * devices only); takes a plain Annotation as the code's listener does.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener {
    boolean onAnnotationClick(Annotation annotation);
}
