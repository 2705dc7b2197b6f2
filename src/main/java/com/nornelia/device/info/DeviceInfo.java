package com.nornelia.device.info;

import android.os.Build;

import com.nornelia.device.DeviceData;

import java.util.Locale;

/**
 * Collects the device's data from the system.
 */
public class DeviceInfo {
    public static DeviceData collect() {
        return new DeviceData(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Locale.getDefault().getLanguage());
    }
}
