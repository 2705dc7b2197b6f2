/*
 * Reads a file from the application's assets as text, using the same stream reader as HTTP
 * responses; failures from open or read reach the caller.
 */
package com.nornelia.vast.cache;

import android.content.Context;

import com.nornelia.utils.network.HttpRequestUtil;

/**
 * Reads an asset of the application as text.
 */
class ResourceReader {
    private final Context context;

    ResourceReader(Context context) {
        this.context = context;
    }

    String read(String asset) throws Exception {
        return HttpRequestUtil.readDataFromStream(context.getAssets().open(asset));
    }
}
