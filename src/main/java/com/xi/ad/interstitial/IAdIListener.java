package com.xi.ad.interstitial;

/**
 * Interface for receiving ad events.
 */
public interface IAdIListener {

	/** Get called when a ad loaded */
	public void onAdDidLoad();
	
	/** Get called when a ad failed to load */
	public void onAdFailedToLoad();

	/** Get called when a ad displayed */
	public void onAdDisplayed();
	
	/** Get called when a ad closed */
	public void onAdClosed();
	
	/** Get called when a ad clicked */
	public void onAdClicked();
}
