/*
 * Gives access to one container's cached VAST ad, kept by VastStorage in vast/<containerId> under
 * the app's cache directory. getMetadata returns VastAdData.EMPTY as it is, while getAdData turns
 * that empty value into a VastException.
 */
package com.nornelia.vast.cache;

import android.content.Context;

import com.nornelia.vast.VastException;
import com.nornelia.vast.model.VastAdData;

import java.io.File;

/**
 * The cached VAST ad of a container.
 */
public class VastCache {
    public final VastStorage storage;
    public final VastStorage cleaner;

    public VastCache(Context context, String containerId) {
        storage = new VastStorage(new File(context.getCacheDir(), "vast/" + containerId));
        // cleaner and storage are the same object, so clearing through either one empties the same
        // directory.
        cleaner = storage;
    }

    /**
     * The cached ad, or VastAdData.EMPTY.
     */
    public VastAdData getMetadata() throws Exception {
        return storage.readMetadata();
    }

    public VastAdData getAdData() throws Exception {
        VastAdData data = getMetadata();
        if (data.equals(VastAdData.EMPTY)) throw new VastException("No cached VAST ad");
        return data;
    }

    public void clear() {
        storage.clear();
    }
}
