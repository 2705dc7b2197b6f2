/*
 * Reports the device to info/device: the same device parameters used in ad requests, plus the
 * screen's pixel width, pixel height and density.
 */
package com.nornelia.info.device;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nornelia.device.info.DeviceInfo;
import com.nornelia.info.reporter.InfoReporter;

import java.util.Map;

/**
 * The device's data and screen.
 */
public class DeviceInfoCollector extends InfoReporter {
    public DeviceInfoCollector(Context context) {
        super(context, "device");
    }

    @Override
    protected Map<String, String> collect() {
        // This is a fresh mutable LinkedHashMap from DeviceData, so the screen values can be
        // appended after lang.
        Map<String, String> info = DeviceInfo.collect().getUrlParamPairs();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.put("w", String.valueOf(metrics.widthPixels));
        info.put("h", String.valueOf(metrics.heightPixels));
        // density is the float scale factor, for example "2.0" for two pixels per
        // density-independent pixel.
        info.put("density", String.valueOf(metrics.density));
        return info;
    }
}
