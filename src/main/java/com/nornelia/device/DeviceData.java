/*
 * Immutable holder of the device make, model, OS version and language, which it turns into ad
 * request query parameters.
 */
package com.nornelia.device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the ad server is told about the device.
 */
public class DeviceData {
    public final String make;
    public final String model;
    public final String osVersion;
    public final String language;

    public DeviceData(String make, String model, String osVersion, String language) {
        this.make = make;
        this.model = model;
        this.osVersion = osVersion;
        this.language = language;
    }

    public Map<String, String> getUrlParamPairs() {
        // A new LinkedHashMap on each call lets callers add parameters without changing this
        // object, and keeps the URL order os, osv, make, model, lang.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("os", "android");
        params.put("osv", osVersion);
        params.put("make", make);
        params.put("model", model);
        params.put("lang", language);
        return params;
    }
}
