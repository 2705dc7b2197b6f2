/*
 * Base class for reporters. A subclass supplies collect(), and update sends that map as the query
 * parameters of a request to info/<kind> on the ad server. Any failure is logged and then dropped.
 */
package com.nornelia.info.reporter;

import android.content.Context;
import android.util.Log;

import com.nornelia.api.AdApi;
import com.nornelia.utils.StringUtils;
import com.nornelia.utils.network.HttpRequestUtil;

import java.util.Map;

/**
 * Sends one kind of information to the ad server's info/&lt;kind&gt; as URL parameters.
 */
public abstract class InfoReporter {
    protected final Context context;
    private final String kind;

    protected InfoReporter(Context context, String kind) {
        this.context = context;
        this.kind = kind;
    }

    protected abstract Map<String, String> collect();

    public void update() {
        try {
            // collect runs on every update, so the values are current when they are sent. The
            // response body is ignored, and the timeout value is the same 5000 used by AdApi.
            HttpRequestUtil.performRequestWithDefaultUa(context, AdApi.url("info/" + kind, collect()), 5000);
        } catch (Exception e) {
            // Exceptions thrown by collect are caught here as well, so update itself never throws
            // them.
            Log.w(StringUtils.CHEETAH_TAG, "Cannot send " + kind + " info", e);
        }
    }
}
