/*
 * Tracks a VAST ad's playback. trackEvent records an event name, counts it and fires the linear's
 * tracking URLs for that event, while trackImpression fires a single impression URL. Each send
 * starts a new thread that requests its URLs one after another and ignores failures. finishLinear
 * depends on onLinearEnded having recorded "complete" before it runs, and resetEvents clears both
 * the recorded names and the count.
 */
package com.nornelia.vast;

import com.nornelia.utils.StringUtils;
import com.nornelia.utils.network.HttpRequestUtil;
import com.nornelia.vast.model.LinearAd;
import com.nornelia.vast.model.VastAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends a VAST ad's impression and tracking events to their URLs (in the background), and counts
 * the events tracked.
 */
public class EventClient {
    public final VastAdData vastAdData;
    public boolean impressionTracked;
    protected int eventCount;
    protected final Set<String> tracked = new HashSet<>();

    public EventClient(VastAdData vastAdData, int eventCount, boolean impressionTracked) {
        // A null ad is replaced by VastAdData.EMPTY, so vastAdData is never null.
        this.vastAdData = vastAdData == null ? VastAdData.EMPTY : vastAdData;
        this.eventCount = eventCount;
        this.impressionTracked = impressionTracked;
    }

    /**
     * Failures are swallowed one URL at a time, so a failing URL does not stop the rest of the
     * list.
     */
    private static void send(final List<String> urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpRequestUtil.performHttpRequest(url, 2000);
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    public void trackEvent(LinearAd linear, String event) {
        List<String> urls = linear.trackingEvents.get(event);
        // The event is recorded and counted even when the linear has no URLs for it. A repeated
        // event is counted again but recorded only once.
        tracked.add(event);
        eventCount++;
        // The URLs are copied into a new list before the sending thread reads them, so the thread
        // iterates its own list.
        if (urls != null) send(new ArrayList<>(urls));
    }

    public boolean isTracked(String event) {
        return tracked.contains(event);
    }

    public void trackImpression(String url) {
        // An empty URL sends nothing, and impressionTracked is left unchanged either way.
        if (!StringUtils.isEmpty(url)) send(Collections.singletonList(url));
    }

    /**
     * The linear is left: closeLinear unless it played to its end.
     */
    public void finishLinear(LinearAd linear) {
        // If "complete" was tracked since the last reset, nothing is sent; otherwise closeLinear
        // is tracked, for example when the player is closed halfway.
        if (!isTracked("complete")) trackEvent(linear, "closeLinear");
    }

    public void onLinearEnded(LinearAd ad) {
        trackEvent(ad, "complete");
    }

    public void resetEvents() {
        tracked.clear();
        eventCount = 0;
    }

    @Override
    public String toString() {
        return "EventClient{events=" + eventCount + ", impression=" + impressionTracked + "}";
    }
}
