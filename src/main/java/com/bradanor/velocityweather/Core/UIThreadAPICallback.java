package com.bradanor.velocityweather.Core;

/**
 * Marker: a request delivers the outcome of a callback of this type on the main thread.
 */
public interface UIThreadAPICallback<T> extends APICallback<T> {
}
