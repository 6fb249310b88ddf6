package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A GET request for a JSON product, parsed into T by its parser.
 */
public class TextProductRequest<T> extends ProductRequest {
    /** Shared by all requests of the client. */
    static final OkHttpClient httpClient = new OkHttpClient();

    @NonNull private final Parser<?> parser;
    @Nullable private volatile Call call;

    /**
     * @param parser gives a T from the response body. Typed loosely because one forecast parser
     *               serves both single-item and list requests.
     */
    public TextProductRequest(@NonNull String path, @Nullable APIParameters params, @NonNull Parser<?> parser) {
        super(SDKConfiguration.getAPIHostController(), path, params);
        this.parser = Preconditions.checkNotNull(parser, "parser cannot be null");
    }

    /**
     * Runs the request on a worker thread; the callback gets the parsed result or an error
     * (on the main thread for a UIThreadAPICallback), unless the request was canceled.
     */
    public void executeAsync(@NonNull APICallback<T> callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");
        Call call;
        try {
            call = httpClient.newCall(new Request.Builder().url(getUrl()).build());
        } catch (RuntimeException e) {
            handleError(callback, new Error(e.getMessage(), e));
            return;
        }
        this.call = call;
        if (isCanceled()) call.cancel();

        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
                handleError(callback, new Error(e.getMessage(), e));
            }

            @Override
            public void onResponse(@NonNull Call c, @NonNull Response response) {
                T result;
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    if (!response.isSuccessful()) {
                        handleError(callback, new Error("HTTP " + response.code() + ": " + text));
                        return;
                    }
                    result = parse(text);
                } catch (Exception e) {
                    handleError(callback, new Error(e.getMessage(), e));
                    return;
                }
                if (result == null) {
                    handleError(callback, new Error("no data in the response"));
                } else {
                    handleResult(callback, result);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T parse(String body) throws Exception {
        return (T) parser.parse(body);
    }

    @Override
    public void onCancel() {
        Call call = this.call;
        if (call != null) call.cancel();
    }
}
