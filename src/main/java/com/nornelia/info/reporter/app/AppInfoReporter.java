/*
 * Reports the application to info/app: its package name, version name, version code, and the label
 * shown to the user.
 */
package com.nornelia.info.reporter.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.nornelia.info.reporter.InfoReporter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application's package, version and name.
 */
public class AppInfoReporter extends InfoReporter {
    public AppInfoReporter(Context context) {
        super(context, "app");
    }

    @Override
    protected Map<String, String> collect() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("bundle", context.getPackageName());
        // A failed package lookup only drops ver and code; bundle and name are still sent.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // String.valueOf turns a missing versionName into the text "null" rather than a null
            // parameter value.
            info.put("ver", String.valueOf(packageInfo.versionName));
            info.put("code", String.valueOf(packageInfo.versionCode));
        } catch (Exception ignored) {
        }
        info.put("name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        return info;
    }
}
