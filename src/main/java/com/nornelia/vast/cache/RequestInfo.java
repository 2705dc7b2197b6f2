package com.nornelia.vast.cache;

import com.nornelia.device.DeviceData;
import com.nornelia.request.AdRequestConfig;

/**
 * The request configuration of a VAST request.
 */
public class RequestInfo extends AdRequestConfig {
    public RequestInfo(DeviceData deviceData) {
        super(deviceData);
    }
}
