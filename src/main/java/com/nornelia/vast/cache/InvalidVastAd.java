package com.nornelia.vast.cache;

import com.nornelia.vast.model.VastAdData;

/**
 * A parsed VAST ad that cannot be shown (no media file, media not cached), with the reason.
 */
class InvalidVastAd extends VastAdData {
    final String reason;

    InvalidVastAd(VastAdData ad, String reason) {
        super(ad.getAd(), ad.getCompanion());
        this.reason = reason;
    }
}
