package com.nornelia.vast.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A creative of a VAST ad: the linear (video) one, or the companion. isLinear is true on the
 * companion, the view that follows the linear: VideoActivity saves it to bring back the same view
 * after a recreation. Its tracking URLs are grouped by event name (start, complete, pause, click, ...).
 */
public class LinearAd {
    public static final LinearAd EMPTY = new LinearAd();

    public String impressionUrl;
    public String clickThroughUrl;
    public String mediaUrl;
    public boolean isLinear;
    public Map<String, List<String>> trackingEvents = new HashMap<>();

    public void addEvent(String event, String url) {
        List<String> urls = trackingEvents.get(event);
        if (urls == null) {
            urls = new ArrayList<>();
            trackingEvents.put(event, urls);
        }
        urls.add(url);
    }

    @Override
    public String toString() {
        return "LinearAd{linear=" + isLinear + ", media=" + mediaUrl + ", clickThrough=" + clickThroughUrl + ", events=" + trackingEvents.keySet() + "}";
    }
}
