package com.nornelia.adcontainer.listener;

import com.nornelia.adcontainer.CacheStatus;

/**
 * Pre-render callbacks: onPrerendered gives the cache status of the pre-rendered markup.
 */
public interface PrerenderListener extends BannerOnLoadListener {
    void onPrerendered(CacheStatus status);
}
