/*
 * Callbacks an interstitial ad reports: click, display, close, and load success or failure.
 */
package com.xi.ads.interstitial;

public abstract interface IAdIListener
{
    public abstract void onAdClicked();
    public abstract void onAdDisplayed();
    public abstract void onAdClosed();
    public abstract void onAdDidLoad();
    public abstract void onAdFailedToLoad();
}
