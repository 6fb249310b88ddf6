package com.sybemex.forecastsdk.interfaces;

/**
 * Result of an asynchronous operation that returns no data.
 */
public interface CompletionHandler {
    void onSuccess();

    void onFailure(Throwable throwable);
}
