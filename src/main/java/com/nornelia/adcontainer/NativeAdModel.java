/*
 * Builds the container's view of a native ad from a parsed NativeAdResponse. from copies the
 * link's URL and click trackers and the impression trackers, then walks the assets once to collect
 * the title, the image assets and the data values keyed by label. Anything missing from the
 * response keeps its default of an empty string or an empty immutable list, so callers never see
 * null for a missing link or tracker list.
 */
package com.nornelia.adcontainer;

import com.nornelia.adcontainer.model.nativee.ImgAsset;
import com.nornelia.adcontainer.model.nativee.NativeAdResponse;
import com.nornelia.adcontainer.model.nativee.ResponseAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A native ad as the container binds it: title, data fields by label, images, click URL, trackers.
 */
class NativeAdModel {
    private String title = "";
    String clickUrl = "";
    List<String> clickTrackers = Collections.emptyList();
    List<String> impressionTrackers = Collections.emptyList();
    final Map<String, String> data = new HashMap<>();
    final List<ImgAsset> imgAssets = new ArrayList<>();

    static NativeAdModel from(NativeAdResponse response) {
        NativeAdModel model = new NativeAdModel();
        if (response.getLink() != null) {
            model.clickUrl = response.getLink().getUrl();
            if (response.getLink().getClicktrackers() != null) model.clickTrackers = response.getLink().getClicktrackers();
        }
        if (response.getImptrackers() != null) model.impressionTrackers = response.getImptrackers();
        if (response.getAssets() != null) {
            for (ResponseAsset asset : response.getAssets()) {
                // Each title asset overwrites the previous one, so with several titles the last
                // one in asset order is kept.
                if (asset.getTitleAsset() != null) model.title = asset.getTitleAsset().getTitle();
                if (asset.getImgAsset() != null) model.imgAssets.add(asset.getImgAsset());
                // A repeated label replaces the earlier value. The three checks are independent,
                // so one asset carrying a title, an image and data is read for all three.
                if (asset.getDataAsset() != null) model.data.put(asset.getDataAsset().getLabel(), asset.getDataAsset().getValue());
            }
        }
        return model;
    }

    String getTitle() {
        return title;
    }
}
