/*
 * Wraps the device data that AdApi puts into every ad and VAST request; each call returns a new
 * map from DeviceData, which AdApi then extends.
 */
package com.nornelia.request;

import com.nornelia.device.DeviceData;

import java.util.Map;

/**
 * The device part of every ad request.
 */
public class AdRequestConfig {
    private final DeviceData deviceData;

    public AdRequestConfig(DeviceData deviceData) {
        this.deviceData = deviceData;
    }

    public Map<String, String> getUrlParamPairs() {
        return deviceData.getUrlParamPairs();
    }
}
