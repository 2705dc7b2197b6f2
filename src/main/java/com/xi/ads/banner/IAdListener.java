/*
 * Callbacks reporting a banner's load success or failure, click and close.
 */
package com.xi.ads.banner;

public interface IAdListener {
    
    public void onAdFailedToLoad(AdBanner adBanner);
    
    public void onAdClosed();
    
    public void onAdClicked();
    
    public void onAdDidLoad(AdBanner adBanner);
    
}
