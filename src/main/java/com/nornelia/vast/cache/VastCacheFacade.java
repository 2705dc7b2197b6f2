package com.nornelia.vast.cache;

import android.net.Uri;

import com.nornelia.utils.StringUtils;
import com.nornelia.vast.model.LinearAd;
import com.nornelia.vast.model.VastAdData;

/**
 * Stores a parsed VAST ad: its media file is downloaded and played from the cache.
 */
public class VastCacheFacade {
    private final VastStorage storage;

    public VastCacheFacade(VastStorage storage) {
        this.storage = storage;
    }

    /**
     * The stored ad; EMPTY stays EMPTY, an ad that cannot be stored is an InvalidVastAd.
     */
    public VastAdData putMetadata(VastAdData data) {
        if (data.equals(VastAdData.EMPTY)) return data;
        LinearAd ad = data.getAd();
        if (StringUtils.isEmpty(ad.mediaUrl)) return new InvalidVastAd(data, "No media file");
        try {
            ad.mediaUrl = Uri.fromFile(storage.download(ad.mediaUrl, "media")).toString();
            storage.writeMetadata(data);
            return data;
        } catch (Exception e) {
            return new InvalidVastAd(data, e.toString());
        }
    }
}
