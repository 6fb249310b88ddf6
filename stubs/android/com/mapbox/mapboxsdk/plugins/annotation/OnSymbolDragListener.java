/*
 * Stand-in for the Mapbox annotation plugin's OnSymbolDragListener (the SDK's native renderer runs on
 * devices only); takes a plain Annotation as the code's listener does.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolDragListener {
    void onAnnotationDragStarted(Annotation annotation);

    void onAnnotationDrag(Annotation annotation);

    void onAnnotationDragFinished(Annotation annotation);
}
