/*
 * Native link asset with a target URL, a list of click tracker strings and a fallback string. The
 * constructor keeps the given list reference without copying it, and the getters return each value
 * unchanged.
 */
package com.nornelia.adcontainer.model.nativee;

import java.util.List;

public class LinkAsset extends Asset {

    private String url;
    private List<String> clicktrackers;
    private String fallback;


    public LinkAsset(int id, int required, String url, List<String> clicktrackers, String fallback) {
        super(id, required);
        this.url = url;
        this.clicktrackers = clicktrackers;
        this.fallback = fallback;
    }

    public List<String> getClicktrackers() {
        return clicktrackers;
    }

    public String getFallback() {
        return fallback;
    }

    public String getUrl() {
        return this.url;
    }

}
