/*
 * Base class for per-network ad adapters. At construction it captures the network settings and
 * device facts (tablet flag, banner size). It then forwards SDK callbacks to the AdNetwork set
 * through setNetwork, and banner views to the AdLayout singleton. Each handle* callback passes
 * through checkInit, so it reaches the network only between activate and release; failures are
 * logged instead of thrown back to the caller. Options are either routed to the network or
 * AdHandler, or kept locally by ordinal. Reflection helpers read static fields from SDK classes
 * and fall back to defaults.
 */
package com.xi.adhandler;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.xi.adhandler.adnetwork.AdNetwork;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XIDevice;
import com.xi.adhandler.util.XILog;

import java.lang.reflect.Field;
import java.util.Arrays;

public abstract class AdAdapter extends AdAdapterWrapper {
	public  static final String TAG = "AdAdapter";
	//-----------------------------------------------------
	
	private AdNetwork          mNetwork          = null;
	/**
	 * Stays null when the constructor gets a null activity. checkInit then blocks every callback,
	 * while networkId, param1, param2, getPlacementIds and toString dereference it directly and
	 * need it set.
	 */
	private AdNetworkSettings  mNetworkSettings  = null;
	/**
	 * Set only by activate and cleared only by release; checkInit requires it for any callback to
	 * reach the network.
	 */
	private boolean            mActive           = false;
	private boolean            mIsTablet         = false;
	/**
	 * Banner size stays 0 by 0 when the adapter was built without an activity.
	 */
	private int                mBannerWidth      = 0;
	private int                mBannerHeight     = 0;
	/**
	 * Holds only options that setOption does not route elsewhere, keyed by the AdOption ordinal.
	 */
	private SparseIntArray     mOptions          = new SparseIntArray();

	//-----------------------------------------------------
	protected AdAdapter(AdNetworkSettings ads, Activity activity) {
		if (activity != null) {
			mNetworkSettings = ads;
			mIsTablet    	 = XIDevice.isTablet(activity);
			mBannerWidth 	 = AdHandler.getBannerWidth(activity);
			mBannerHeight	 = AdHandler.getBannerHeight(activity);
		}
	}
	//-----------------------------------------------------
	//						PRIVATE
	//-----------------------------------------------------
	private boolean checkInit(String f) {
		// Logs a missing network first, otherwise an inactive adapter; the returned value depends
		// only on the active flag and the presence of settings.
		if (mNetwork == null) {
			XILog.apiError(getTag(), f+" Adapter has No Network");
		}
		else if (!mActive) {
			XILog.w(getTag(), f+" Adapter is Not Active");
		}
		return mActive && mNetworkSettings!=null;
	}
	
	//-----------------------------------------------------
	//					PROTECTED
	//-----------------------------------------------------
	public void setNetwork(AdNetwork n) {
		mNetwork = n;
	}
	
	//-----------------------------------------------------
	protected final AdNetworkSettings getNetworkSettings() { return mNetworkSettings; }
	
	//-----------------------------------------------------
	public final String  getNetworkTypeString() {
		// Empty string without settings, so the activate and release log lines can still be built.
		return mNetworkSettings != null ? mNetworkSettings.networkTypeString() : "";
	}
	//-----------------------------------------------------
	public final int getNetworkType() {
		// Returns 0 without settings; this value is also the type key passed to
		// AdHandler.setPreloadEnabled.
		return mNetworkSettings != null ? mNetworkSettings.networkType : 0;
	}
	
	protected final boolean isTablet() {
		return mIsTablet;
	}
	
	protected final int getBannerWidth() {
		return mBannerWidth;
	}
	
	protected final int getBannerHeight() {
		return mBannerHeight;
	}
	
	//-----------------------------------------------------
	//					GET PROPERTIES
	//-----------------------------------------------------
	protected String getAdId(String placements) {
		String id = null;
		// A comma picks the id by device: "111,222" yields "222" on a tablet and "111" on a phone.
		// "111" is used as-is on both, parts after the second are ignored, and null stays null.
		if (placements != null) {
			String[] s = placements.split(",");
			if (s.length > 1) { // "phoneId,tabletId"
				id = isTablet() ? s[1] : s[0];
			}
			else {
				id = placements;
			}
		}
		XILog.d(TAG, "AdId = "+id);
		return id;
	}
	//-----------------------------------------------------
	protected final String getDeviceId() {
		return AdHandler.getDeviceId();
	}
	
	//-----------------------------------------------------
	protected final RelativeLayout.LayoutParams getBannerLayoutParams() {
		return AdHandler.getBannerLayoutParams();
	}
	
	//-----------------------------------------------------
	protected final int networkId() {
		return mNetworkSettings.id;
	}
	
	//-----------------------------------------------------
	protected final String param1() {
		return mNetworkSettings.param1;
	}
	
	//-----------------------------------------------------
	protected final String param2() {
		return mNetworkSettings.param2;
	}
	
	//-----------------------------------------------------
	protected final boolean isAdLoading() {
		// These delegates, like markAsPreloaded and isPlacementLoaded below, dereference mNetwork,
		// so setNetwork must be called first.
		return mNetwork.isAdLoading();
	}
	
	//-----------------------------------------------------
	protected final String[] getPlacementIds() {
	    return AdNetwork.getPlacementIds(mNetworkSettings.id);
	}
	
	//-----------------------------------------------------
	protected final String getPlacementIdsString() {
		return Arrays.toString(getPlacementIds());
	}
	
	//-----------------------------------------------------
	protected void markAsPreloaded(String placement, boolean preloaded) {
		mNetwork.markAsPreloaded(placement, preloaded);
	}
	
	//-----------------------------------------------------
	protected static void markAsPreloaded(int netId, String placement, boolean preloaded) {
		AdNetwork.markAsPreloaded(netId, placement, preloaded);
	}
	
	//-----------------------------------------------------
	protected boolean isPlacementLoaded(String placement) {
		return mNetwork.isPlacementLoaded(placement);
	}
	
	//-----------------------------------------------------
	private AdLayout getAdLayout(String cbname) {
		// Callers skip their banner action when this is null; cbname is used only in the warning.
		AdLayout adLayout = AdLayout.get();
		if (adLayout == null) {
			XILog.w(TAG, cbname+" adLayoutRef Expired");
		}
		return adLayout;
	}
	
	//-----------------------------------------------------
	//					HANDLE CALLBACKS
	//-----------------------------------------------------
	protected final synchronized void handleAdLoaded(View v) {
		// Synchronized on the adapter, like the other handle* methods and release, so callbacks
		// from several SDK threads run one at a time; exceptions are logged so they never reach
		// the SDK.
		try {
			if (checkInit("onAdLoaded")) {
				mNetwork.handleAdLoaded(v);
			}
		}
		catch(Exception e) {
			XILog.e(TAG, "onAdLoaded Exception: ", e);
		}
	}
	//----------------------------------------------------
	protected final void handleAdLoaded() {
		// Passes a null view into the synchronized overload.
		handleAdLoaded(null);
	}
	
	//----------------------------------------------------
	protected final synchronized void handleAdLoadFailed() {
		try {
			if (checkInit("onAdLoadFailed")) {
				mNetwork.handleAdLoadFailed();
			}
		}
		catch(Exception e) {
			XILog.e(TAG, "onAdLoadFailed Exception: ", e);
		}
	}
	
	//----------------------------------------------------
	protected final synchronized void handleAdClicked() {
		try {
			if (checkInit("onAdClicked")) {
				mNetwork.handleAdClicked(false);
			}
		}
		catch(Exception e) {
			XILog.e(TAG, "onAdClicked Exception: ", e);
		}
	}
	
	//----------------------------------------------------
	protected final synchronized void handleAdClosed() {
		try {
			if (checkInit("onAdClosed")) {
				mNetwork.handleAdClosed();
			}
		}
		catch(Exception e) {
			XILog.e(TAG, "onAdClosed Exception: ", e);
		}
	}
	
	//----------------------------------------------------
	protected final synchronized void handleAdShown() {
		try {
			if (checkInit("onAdShown")) {
				mNetwork.handleAdShown();
			}
		}
		catch(Exception e) {
			XILog.e(TAG, "onAdShown Exception: ", e);
		}
	}
	
	//----------------------------------------------------
	protected final synchronized void handleCustomEvent(int evt) {
		try {
			if (checkInit("onCustomEvent")) {
				mNetwork.handleCustomEvent(evt);
			}
		}
		catch(Exception e) {
			XILog.e(TAG, "onCustomEvent Exception: ", e);
		}
	}
	
	//----------------------------------------------------
	protected final void handleAdRewarded() {
		// network type 4 is the rewarded ad network
		if (mNetworkSettings.networkType == AdAdapterWrapper.AD_NETWORK_REWARDED) {
			// Any other network type drops the reward; the event still goes through checkInit
			// inside handleCustomEvent.
			handleCustomEvent(AdEvent.REWARDED_AD_COMPLETE);
		}
	}
	
	//-----------------------------------------------------
	//				ACTIVATE / RELEASE
	//-----------------------------------------------------
	public boolean isActive() {
		return mActive;
	}
	
	//----------------------------------------------------
	public void activate() {
		XILog.d(TAG, "Activating "+getNetworkTypeString()+" adapter ["+getTag()+"]");
		// Not synchronized; it only sets the flag that checkInit reads.
		mActive = true;
	}
	
	//----------------------------------------------------
	public final synchronized void release() {
		XILog.d(TAG, "Releasing "+getNetworkTypeString()+" adapter ["+getTag()+"]");
		// Because release holds the same lock as the callbacks, a callback from another thread
		// during releaseAd waits and then finds the adapter inactive.
		releaseAd();
		mActive = false;
	}
	
	//-----------------------------------------------------
	//					STATISTICS
	//-----------------------------------------------------
	
	public void sendImpressionStat() {
		// The statistics calls pass this adapter's settings so the event is attributed to its
		// network.
		AdStatistics.sendImpressionEvent(mNetworkSettings);
	}
	
	public void sendRequestStat() {
		AdStatistics.sendRequestEvent(mNetworkSettings);
	}
	
	public void sendClickStat() {
		AdStatistics.sendClickEvent(mNetworkSettings);
	}
	
	//-----------------------------------------------------
	public void sendAppEvent(int evt) {
		AdHandler.sendAppEvent(evt, mNetworkSettings);
	}
	//-----------------------------------------------------
	//================= BANNER CALLBACKS ==================
	//-----------------------------------------------------
	protected final void addBannerAdView(View adview) {
		try {
			// Unlike showBannerAd, this path needs an active adapter as well as a live layout.
			if (checkInit("addBannerAdView")) {
				AdLayout adLayout = getAdLayout("addBannerAdView");
				if (adLayout != null) {
					adLayout.addBannerAdView(adview, false, this);
				}
			}
		}
		catch(Exception e) {
			XILog.e(TAG, "addBannerAdView Exception: ", e);
		}
	}
	//-----------------------------------------------------
	public final void showBannerAd(View v, AdNetworkSettings ans) {
		// The layout is fetched on every call, and the log name reflects the callback this usually
		// serves; the settings come from the caller, not from this adapter.
		AdLayout adLayout = getAdLayout("onAdLoaded");
		if (adLayout != null) {
			adLayout.showBannerAd(v, ans, this);
		}
	}
	
	//-----------------------------------------------------
	public final void onBannerAdLoadFailed() {
		AdLayout adLayout = getAdLayout("onAdLoadFailed");
		if (adLayout != null) {
			adLayout.onBannerAdLoadFailed();
		}
	}
	
	//----------------------------------------------------
	public final void onBannerAdClicked(AdNetworkSettings ans) {
		AdLayout adLayout = getAdLayout("onAdClicked");
		if (adLayout != null) {
			adLayout.onBannerAdClicked(ans);
		}
	}
	
	//-----------------------------------------------------
	//			CONFIGURATION and OPTIONS
	//-----------------------------------------------------
	public void setOption(AdOption opt, int value) {
		// LOAD_NEXT_NETWORK turns on for any positive value. DISABLE_PRELOAD with 0 enables
		// preloading for this network type, and any other value disables it. Everything else is
		// stored locally.
		if (opt == AdOption.LOAD_NEXT_NETWORK) {
			mNetwork.setLoadNext(value > 0);
		}
		else if (opt == AdOption.DISABLE_PRELOAD) {
			AdHandler.setPreloadEnabled(getNetworkType(), value==0);
		}
		else {
			mOptions.append(opt.ordinal(), value);
		}
	}
	
	//-----------------------------------------------------
	public int getOption(AdOption opt) {
		if (opt == AdOption.LOAD_NEXT_NETWORK) {
			// LOAD_NEXT_NETWORK is read live from the network as 1 or 0. DISABLE_PRELOAD is never
			// stored, so it and any unset option read as -1.
			return mNetwork.shouldLoadNext() ? 1 : 0;
		}
		else {
			return mOptions.get(opt.ordinal(), -1);
		}
	}
	
	//-----------------------------------------------------
	public String getOptString(String key, String def) {
		// All three getters read the shared config extras from AdHandler, so every adapter sees
		// the same keys, and def is returned when the key is absent.
		return AdHandler.getConfigExtra().optString(key, def);
	}
	
	//-----------------------------------------------------
	public int getOptInt(String key, int def) {
		return AdHandler.getConfigExtra().optInt(key, def);
	}
	
	//-----------------------------------------------------
	public boolean getOptBoolean(String key, boolean def) {
		return AdHandler.getConfigExtra().optBoolean(key, def);
	}
	
	//-----------------------------------------------------
	@Override
	public String toString() {
		// Requires non-null settings, unlike getNetworkTypeString.
		return mNetworkSettings.toString();
	}
	//-----------------------------------------------------
	protected final String readStaticString(String className, String fieldName) {
		// Uses getDeclaredField plus setAccessible, so non-public fields of that exact class are
		// readable. A missing class or field, an instance field or a non-String value all end in
		// "unknown".
		String name = "unknown";
		try {
			Class classDefinition = Class.forName(className);
			Field var   = classDefinition.getDeclaredField(fieldName);
			var.setAccessible(true);
			name  = (String)( var.get(null) );
		}
		catch (Exception e) {
			XILog.v(TAG, "No Class Found: ["+className+"] "+e);
		}
		return name;
	}
	//-----------------------------------------------------
	protected final String readStaticString(Class cls, String fieldName) {
		String name = "unknown";
		try {
			// getField finds only public fields, including inherited ones, so no accessibility
			// change is needed.
			Field var   = cls.getField(fieldName);
			name  = (String)( var.get(null) );
		}
		catch (Exception e) {
			XILog.v(TAG, "No Class Found: ["+cls.getName()+"] "+e);
		}
		return name;
	}
	//-----------------------------------------------------
	protected final int readStaticInt(Class cls, String fieldName) {
		int value = 0;
		try {
			Field var = cls.getField(fieldName);
			// The cast unboxes an Integer; a static long field yields a Long, fails the cast and
			// leaves the result at 0.
			value     = (Integer)( var.get(null) );
		}
		catch (Exception e) {
			XILog.v(TAG, "No Class Found: ["+cls.getName()+"] "+e);
		}
		return value;
	}
	
}
