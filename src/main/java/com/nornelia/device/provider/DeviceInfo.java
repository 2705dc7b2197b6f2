package com.nornelia.device.provider;

import com.nornelia.device.DeviceData;

/**
 * The device's data, as the VAST cache asks for it.
 */
public class DeviceInfo extends com.nornelia.device.info.DeviceInfo {
    public static DeviceData get() {
        return collect();
    }
}
