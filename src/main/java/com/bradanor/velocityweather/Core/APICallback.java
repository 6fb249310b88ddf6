package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of an asynchronous request: the parsed result or an error.
 */
public interface APICallback<T> {

    void onResponse(@NonNull T response);

    void onError(@NonNull Error error);
}
