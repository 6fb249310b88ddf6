package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of a request (name → value). The API client sorts, encodes and signs them.
 */
public class APIParameters extends HashMap<String, String> {

    public APIParameters() {
        super();
    }

    public APIParameters(@NonNull Map<String, String> parameters) {
        super(parameters);
    }

    public APIParameters(@NonNull String key, String value) {
        super();
        put(key, value);
    }

    public String put(@NonNull String key, int value) {
        return put(key, String.valueOf(value));
    }
}
