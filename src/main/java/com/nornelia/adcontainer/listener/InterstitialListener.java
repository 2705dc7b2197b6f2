/*
 * Load callbacks for interstitial ads, plus a notice when closed.
 */
package com.nornelia.adcontainer.listener;

public interface InterstitialListener extends BannerOnLoadListener {
    void closed();
}
