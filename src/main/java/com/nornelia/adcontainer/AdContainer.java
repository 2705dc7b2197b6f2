package com.nornelia.adcontainer;

import com.nornelia.adcontainer.listener.BannerOnLoadListener;
import com.nornelia.adcontainer.listener.InterstitialListener;
import com.nornelia.info.provided.TargetingItem;

/**
 * Basic interface for ad containers
 * @param <T> loading listener type
 */
public interface AdContainer<T extends BannerOnLoadListener> {
    /**
     * Shared no-op listener for callers that pass none. It holds no state, so one instance serves
     * every container, and it is accepted wherever a BannerOnLoadListener is expected.
     */
    InterstitialListener DUMMY_LISTENER = new InterstitialListener() {
        @Override public final void closed() {}
        @Override public final void onSuccess() {}
        @Override public final void onFailure(Exception exception) {}
    };

    /**
     * Add targeting data item
     * @param targetingItem targeting item
     * @return this
     */
    AdContainer<T> addTargetingData(TargetingItem targetingItem);

    /**
     * Prevents AdContainer from leaking by destroying all internally referenced data
     */
    void destroy();

    /**
     * Trigger loading ad for this ad container
     * @param listener loading listener
     */
    void loadAd(T listener);
}
