/*
 * Builds ad server URLs and fetches from them. adUrl merges three sets of query parameters: the
 * device parameters from the AdRequestConfig, the container's targeting parameters and a gdpr
 * flag. It puts them under the path kind/containerId. requestAd fetches the "ad" path and parses
 * the JSON body with Gson into an AdResponse, while loadAd returns the body of the "vast" path as
 * raw text. getInstance lazily creates one shared instance from the device data collected at that
 * moment.
 */
package com.nornelia.api;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.nornelia.config.SdkConfig;
import com.nornelia.device.info.DeviceInfo;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.request.AdRequestConfig;
import com.nornelia.responces.AdResponse;
import com.nornelia.utils.network.HttpRequestUtil;

import java.util.Map;

/**
 * The ad server: ad markup (JSON AdResponse) at ad/&lt;containerId&gt;, VAST XML at vast/&lt;containerId&gt;,
 * both with the device, targeting and GDPR consent parameters.
 */
public class AdApi {
    static final String AD_SERVER = "https://ads.nornelia.example/";
    static final int CONNECT_TIMEOUT = 5000;
    private static AdApi instance;
    private final AdRequestConfig config;

    public AdApi(AdRequestConfig config) {
        this.config = config;
    }

    /**
     * synchronized so that concurrent first calls create only one instance; its device data is
     * collected once and reused by every later call.
     */
    public static synchronized AdApi getInstance() {
        if (instance == null) {
            instance = new AdApi(new AdRequestConfig(DeviceInfo.collect()));
        }
        return instance;
    }

    public static String url(String path, Map<String, String> params) {
        // Query parameters are appended in the map's iteration order, each one encoded by
        // Uri.Builder.
        Uri.Builder builder = Uri.parse(AD_SERVER + path).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    String adUrl(String kind, String containerId, TargetingData targetingData) {
        // Targeting values overwrite device parameters that have the same key, and gdpr, written
        // last, overwrites both; for example, a targeting item "lang"="de" replaces the device
        // language. DeviceData returns a new map on each call, so these additions never change the
        // config.
        Map<String, String> params = config.getUrlParamPairs();
        params.putAll(targetingData.getUrlParamPairs());
        params.put("gdpr", SdkConfig.getGdprConsentFlag() ? "1" : "0");
        // The container id is percent-encoded, so a slash or space in it stays inside one path
        // segment.
        return url(kind + "/" + Uri.encode(containerId), params);
    }

    public AdResponse requestAd(Context context, String containerId, TargetingData targetingData) throws Exception {
        String body = HttpRequestUtil.performRequestWithDefaultUa(context, adUrl("ad", containerId, targetingData), CONNECT_TIMEOUT);
        return new Gson().fromJson(body, AdResponse.class);
    }

    public String loadAd(Context context, String containerId, TargetingData targetingData) throws Exception {
        return HttpRequestUtil.performRequestWithDefaultUa(context, adUrl("vast", containerId, targetingData), CONNECT_TIMEOUT);
    }
}
