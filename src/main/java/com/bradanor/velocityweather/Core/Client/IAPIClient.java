package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;

public interface IAPIClient {

    /**
     * @return the full, signed URL of the path on the host with the parameters
     */
    @NonNull
    String signURL(@NonNull String host, @NonNull String path, @NonNull APIParameters params);
}
