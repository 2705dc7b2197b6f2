/*
 * Fills an SdkConfig.Builder from private shared preferences. Each stored flag replaces the
 * builder's default only when its key exists, and the stored "excluded" set is added to the
 * builder's excluded entries.
 */
package com.nornelia.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;

/**
 * Reads the SDK configuration from the shared preferences "nornelia_sdk_config"; what is not set
 * keeps the Builder's default.
 */
public class SdkConfigLoader {
    private final SharedPreferences preferences;

    public SdkConfigLoader(Context context) {
        preferences = context.getSharedPreferences("nornelia_sdk_config", Context.MODE_PRIVATE);
    }

    public SdkConfig.Builder load() {
        SdkConfig.Builder builder = new SdkConfig.Builder(this);
        builder.cachingEnabled = preferences.getBoolean("caching_enabled", builder.cachingEnabled);
        builder.admFailReportingEnabled = preferences.getBoolean("adm_fail_reporting_enabled", builder.admFailReportingEnabled);
        // Entries are added to whatever the builder already holds rather than replacing it; a
        // missing key adds nothing.
        builder.excluded.addAll(preferences.getStringSet("excluded", Collections.<String>emptySet()));
        return builder;
    }
}
