package com.bradanor.velocityweather.Core.Parsers;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * Turns a response body into a model.
 */
public interface Parser<T> {

    T parse(@NonNull String body) throws JSONException;
}
