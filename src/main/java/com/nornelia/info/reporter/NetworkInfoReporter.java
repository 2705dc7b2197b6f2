/*
 * Reports the network to info/network: the active connection's type name (or NONE) and the mobile
 * operator name.
 */
package com.nornelia.info.reporter;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.nornelia.utils.network.ConnectivityChecker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's connection type and mobile operator.
 */
public class NetworkInfoReporter extends InfoReporter {
    public NetworkInfoReporter(Context context) {
        super(context, "network");
    }

    @Override
    protected Map<String, String> collect() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("connection", ConnectivityChecker.connectionType(context));
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // On a device with no telephony service, the carrier is sent as an empty string instead of
        // failing with a NullPointerException.
        info.put("carrier", telephony == null ? "" : telephony.getNetworkOperatorName());
        return info;
    }
}
