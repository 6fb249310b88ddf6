/*
 * Stand-in for the Mapbox annotation plugin's Symbol (the SDK's native renderer runs on devices only):
 * a symbol annotation.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

public class Symbol extends Annotation {
}
