package com.sybemex.forecastsdk.interfaces;

import org.json.JSONObject;

/**
 * Result of a server call that answers with a JSON object.
 */
public interface PostCompletionHandler {
    void onSuccess(JSONObject jsonObject);

    void onFailure(Throwable throwable);
}
