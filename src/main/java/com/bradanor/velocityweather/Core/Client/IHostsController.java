package com.bradanor.velocityweather.Core.Client;

public interface IHostsController {

    /**
     * @return the API host (scheme, host and port, no trailing slash)
     */
    String get();
}
