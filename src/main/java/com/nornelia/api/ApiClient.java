package com.nornelia.api;

import com.nornelia.request.AdRequestConfig;

/**
 * The ad server API for one request configuration.
 */
public class ApiClient {
    public final AdApi api;

    public ApiClient(AdRequestConfig config) {
        api = new AdApi(config);
    }
}
