/*
 * Callbacks for banner load success or failure, clicks and closing.
 */
package com.xi.ad.banner;

public interface IAdListener {
	
	public void onAdDidLoad(AdBanner adView);
	public void onAdFailedToLoad(AdBanner adView);
	public void onAdClicked();
	public void onAdClosed();

}
