/*
 * Native ad response holding an asset list, impression tracker strings, a JS tracker string and a
 * link; nothing in this class assigns these fields.
 */
package com.nornelia.adcontainer.model.nativee;

import java.util.List;

public class NativeAdResponse {

    private List<ResponseAsset> assets;
    private List<String> imptrackers;
    private String jstracker;
    private LinkAsset link;

    public List<ResponseAsset> getAssets() {
        return assets;
    }

    public List<String> getImptrackers() {
        return imptrackers;
    }

    public String getJstracker() {
        return jstracker;
    }

    public LinkAsset getLink() {
        return link;
    }
}
