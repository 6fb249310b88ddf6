/*
 * Stand-in for the Mapbox annotation plugin's Annotation (the SDK's native renderer runs on devices
 * only): the type of the annotations that the code's listeners take. Not generic, as those listeners
 * take a plain Annotation.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

public abstract class Annotation {
}
