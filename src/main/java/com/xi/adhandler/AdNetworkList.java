package com.xi.adhandler;

import android.app.Activity;
import android.util.SparseArray;

import com.xi.adhandler.adapters.NoAdAdapter;
import com.xi.adhandler.adnetwork.AdNetwork;
import com.xi.adhandler.adnetwork.AdSlot;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdConfigExtra;
import com.xi.adhandler.util.XILog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the networks of one list type grouped into slots keyed by priority value. SparseArray
 * keeps its keys in ascending order, so slot index 0 holds the lowest priority value, and each
 * load moves mAdSlotIdx forward through the slots.
 */
class AdNetworkList {
	
	public static final String TAG = "AdNetworkList";
	
	/**
	 * <code>mAdSlotMap</code> contains list of ad networks linked to particular priority slot.
	 * <br>
	 */
	private SparseArray<AdSlot> mAdSlotMap = new SparseArray<>();
	
	/**
	 * <code>mCustomINetworks</code> contains Custom Networks identified by ID.
	 */
	private SparseArray<AdNetwork> mCustomINetworks = new SparseArray<>();
	
	/**
	 * <code>mAdSlotIdx</code> shows which priority slot is used as next to refresh ad network
	 * <br>
	 */
	private int mAdSlotIdx = 0;
	
	/**
	 * <code>mRotation</code> is true, when configuration requires rotation through
	 * the priority slots instead of restarting the queue on each load
	 * <br>
	 */
	private boolean mRotation = false;
	
	/**
	 * <code>mUsePreLoaded</code> is true, when configuration allows to use preloaded
	 * Networks first for faster Rewarded Ad showing (no waiting for loading)
	 * <br> Note working for Rewarded Networks only
	 */
	private boolean mUsePreLoaded = false;
	
	/**
	 * <code>mHasAutoLoaded</code> is true, when any auto-loadable Network configured
	 */
	private boolean mHasAutoLoaded = false;
	
	/**
	 * <code>mTimeoutMs</code> shows ad loading timeout in milliseconds
	 * <br> Note in configuration timeout specified in seconds 
	 */
	private int mTimeoutMs = 30000;
	
	/**
	 * <code>mNetworkType</code> shows what-kind Network List is current
	 */
	private int mNetworkType = 0;
	
	/**
	 * <code>mNetworkTypeString</code> is string presentation of Network List type
	 */
	private String mNetworkTypeString = null;
	
	/**
	 * <code>mActiveNetwork</code> currently active Network
	 */
	private AdNetwork mActiveNetwork = null;
	
	
	/**
	 * Constructs AdNetworkList of specified type from network JSON
	 * 
	 * @param json is network array in JSON format
	 * @param activity is activity to use in AdNetwork creation
	 * @param type is network List type (Banner, Interstitial, etc)
	 * @param extra is extra configuration parameters for this type
	 */
	AdNetworkList(JSONArray json, Activity activity, int type, AdConfigExtra extra) {
		
		mRotation = extra.rotation;
		// Preloaded search is only switched on here for type 4. setPreloadEnabled can change it
		// later for any type.
		mUsePreLoaded = (type == AdAdapterWrapper.AD_NETWORK_REWARDED) && extra.usePreloadedRV;
		
		// Config gives seconds, so 30 becomes 30000 ms. Type 1 uses bannerTimeout and every other
		// type uses interTimeout.
		mTimeoutMs = type == AdAdapterWrapper.AD_NETWORK_BANNER ? extra.bannerTimeout*1000 : extra.interTimeout*1000;
		
		mNetworkType = type;
		mNetworkTypeString = AdAdapterWrapper.getNetworkTypeString(type);
		mActiveNetwork = null;
	
		// A JSONException stops parsing the rest of the array, but networks added before it stay
		// in the list.
		try {
			for (int i = 0; i < json.length(); ++i) {
				JSONObject network = json.getJSONObject(i);
				if (network != null) {
					AdNetwork adNetwork = AdNetwork.create(network, activity, mNetworkType);
					if (adNetwork != null) {
						addNetwork(adNetwork);
						// Type 8 networks are also indexed by id for loadCustomAd and
						// showCustomAd. A duplicate id replaces the earlier map entry, but both
						// networks stay in their slots.
						if (mNetworkType == AdAdapterWrapper.AD_NETWORK_CUSTOM) {
							mCustomINetworks.put(adNetwork.id(), adNetwork);
						}
					}
				}
			}
		} catch (JSONException e) {
			XILog.w(TAG, TAG + " " + mNetworkTypeString + " JSONException" + e);
		}
		
		// Add dummy no-ad Network for Banner
		if (mNetworkType == AdAdapterWrapper.AD_NETWORK_BANNER) {
			try {
			    AdNetwork adNetwork = AdNetwork.create(new JSONObject(NoAdAdapter.JSON_RATION), activity, mNetworkType);
			    if (adNetwork != null) {
			    	addNetwork(adNetwork);
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (isEmpty()) {
			XILog.w(TAG, "No " + mNetworkTypeString + " Networks found in Config", true);
		} else {
			// For type 8 the id map is logged instead of the slots.
			String NetworksString = mNetworkType == AdAdapterWrapper.AD_NETWORK_CUSTOM ? mCustomINetworks.toString() : mAdSlotMap.toString();
			XILog.i(TAG, mNetworkTypeString + " Networks: " + NetworksString, true);
			mAdSlotIdx = 0;
		}
	}
	
	
	/**
	 * Enable or Disable Pre-Load Networks search
	 * 
	 * @param usePreLoaded - true to enable preload search
	 */
	void setPreloadEnabled(boolean usePreLoaded) {
		mUsePreLoaded = usePreLoaded;
	}
	
	
	/**
	 * Add AdNetwork to the List, at the right Priority slot
	 * 
	 * @param adNetwork - AdNetwork to add
	 */
	private void addNetwork(AdNetwork adNetwork) {
		// Networks with equal priority share one slot, which is created on first use.
		// mHasAutoLoaded is never reset once set.
		AdSlot adSlot = mAdSlotMap.get(adNetwork.priority());
		if (adSlot == null) {
			adSlot = new AdSlot();
			mAdSlotMap.put(adNetwork.priority(), adSlot);
		}
		adSlot.addNetwork(adNetwork);
		if (adNetwork.isAutoLoad()) {
			mHasAutoLoaded = true;
		}
	}
	
	
	/**
	 * @return true if there is next Network to search within the list
	 */
private boolean hasNext() {
		// next() does no bounds check, so callers must see true here or reset mAdSlotIdx to 0
		// first.
		return (mAdSlotIdx < mAdSlotMap.size());
	}
	
	
	/**
	 * @return next AdSlot to search Network within the list
	 */
	private AdSlot next() {
		AdSlot adSlot = mAdSlotMap.valueAt(mAdSlotIdx);
		mAdSlotIdx++;
		return adSlot;
	}
	
	/**
	 * @return AdSlot by index within the list
	 * @param index of AdSlot in the list
	 */
	private AdSlot valueAt(int index) {
		return mAdSlotMap.valueAt(index);
	}
	
	/**
	 * Returns number of AdSlots in the list
	 * 
	 * @return number of AdSlots in the list
	 */
	private int size() {
		return mAdSlotMap.size();
	}
	
	
	/**
	 * Whether AdNetworkList is empty
	 * @return true if it contains no AdSlots
	 */
	boolean isEmpty() {
		return size() == 0;
	}
	
	
	/**
	 * Searches for the PreLoaded network in the list
	 * @return PreLoaded Network or next configured one
	 */
	private AdNetwork searchPreLoaded() {
		// Precondition: mAdSlotIdx points at a valid slot, which getNext ensures. It advances by
		// one and may then be moved to just past a preloaded slot or onto a manual slot.
		AdNetwork adNetwork = null;
		
		XILog.d(TAG, "Searching PreLoaded [" + mNetworkTypeString + "] Networks");
		AdSlot curSlot = next();
		if (!mHasAutoLoaded) {
			XILog.d(TAG, "List [" + mNetworkTypeString + "] has no Auto Networks");
			// List has no auto-loadable networks, so no preload search needed - just next network
			adNetwork = curSlot.getNetwork();
		} else {
			adNetwork = curSlot.getNetwork(AdSlot.NetType.CHECK_INIT);
			XILog.i(TAG, "Current Network " + adNetwork + " Slot " + curSlot.pri());
			if (adNetwork.isInitialized()) {
				XILog.i(TAG, "Next Network " + adNetwork + " Slot (" + curSlot.pri() + ") is " 
						+ (adNetwork.isPreLoaded() ? "PreLoaded" : "NOT PreLoaded - search PreLoaded Networks"));
				
				// Search for next PreLoaded Network
				if (!adNetwork.isPreLoaded()) {
					// The scan always starts at slot 0, not at the current position. When the loop
					// exits, preLoadedIdx is one past the slot checked last. For example, a hit in
					// slot 2 leaves it at 3, so the next search continues after the hit.
					AdSlot preLoadedSlot = valueAt(0);
					int preLoadedIdx = 1;
					int manualIdx = -1;
					AdNetwork preLoadedNetwork;
					while ((preLoadedNetwork = preLoadedSlot.getNetwork(AdSlot.NetType.PRELOADED)) == null && (preLoadedIdx < size())) {
						preLoadedSlot = valueAt(preLoadedIdx);
						// Find first slot with manual-loadable network, with priority value above current slot
						if ((manualIdx == -1) && preLoadedSlot.hasManual() && (preLoadedSlot.pri() > curSlot.pri())) {
							manualIdx = preLoadedIdx;
						}
						preLoadedIdx++;
					}
					
					if (preLoadedNetwork != null) {
						mAdSlotIdx = preLoadedIdx;
						XILog.i(TAG, "Network " + preLoadedNetwork + " Slot (" + preLoadedSlot.pri() + ") is " 
								+ (preLoadedNetwork.isPreLoaded() ? "PreLoaded" : "Not Initialized") + ", use as next");
						adNetwork = preLoadedNetwork;
					} else {
						XILog.i(TAG, "No PreLoaded Networks found, current network is " + adNetwork + " Slot (" + curSlot.pri() + ")");
						// Check if current auto-loaded network has manuals within its slot
						if (adNetwork.isAutoLoad()) {
							if (curSlot.hasManual()) {
								adNetwork = curSlot.getNetwork(AdSlot.NetType.MANUAL);
								XILog.i(TAG, "Use NEXT manual Network " + adNetwork + " from CUR Slot (" + curSlot.pri() + ")");
							} else if (manualIdx != -1) {
								// Switch to slot with manual network
								mAdSlotIdx = manualIdx;
								AdSlot manualSlot = valueAt(manualIdx);
								adNetwork = manualSlot.getNetwork(AdSlot.NetType.MANUAL);
								XILog.i(TAG, "Switch to NEXT manual Network " + adNetwork + " from NEXT Slot (" + manualSlot.pri() + ")");
							} else {
								XILog.i(TAG, "No manual Networks found, use CUR network " + adNetwork + " from CUR Slot (" + curSlot.pri() + ")");
							}
						} else {
							XILog.i(TAG, "Use CUR manual Network " + adNetwork + " from CUR Slot (" + curSlot.pri() + ")");
						}
					}
				}
			} else {
				XILog.i(TAG, "Use CUR Non-Initialized Network " + adNetwork + " from CUR Slot (" + curSlot.pri() + ")");
			}
		}
		return adNetwork;
	}
	
	
	/**
	 * Queries for the next AdNetwork within the list to use
	 *  
	 * @return Next AdNetwork inside the list 
	 */
	private AdNetwork getNext() {
		AdNetwork adNetwork = null;
		AdSlot curSlot = null;
		// With rotation the queue is never reset on purpose, only when it runs out. Without
		// rotation it restarts unless the active network's shouldLoadNext() asks to continue. A
		// null active network always restarts.
		boolean beginNewSearch = mRotation ? false : mActiveNetwork == null ? true : !mActiveNetwork.shouldLoadNext();
		
		if (!isEmpty()) {
			// Running past the last slot wraps around to slot 0.
			if (beginNewSearch || !hasNext()) {
				XILog.i(TAG, "Resetting [" + mNetworkTypeString + "] Queue");
				// reset to the beginning of the ad networks queue
				mAdSlotIdx = 0;
			}
			
			// Get next Ad slot
			if (mUsePreLoaded) {
				adNetwork = searchPreLoaded();
			} else {
				curSlot = next();
				adNetwork = curSlot.getNetwork();
			}
		}
		
		return adNetwork;
	}
	
	
	/**
	 * Provides string information for active Network
	 * 
	 * @return string information for active Network
	 */
	private String getActiveNetworkString() {
		return mNetworkTypeString + " [" + mActiveNetwork + "]";
	}
	
	
	/**
	 * Is current Ad for the List is Loaded
	 * 
	 * @return true when Ad Loaded
	 */
	boolean isAdLoaded() {
		return (mActiveNetwork != null) && mActiveNetwork.isAdLoaded();
	}
	
	
	/**
	 * Is current Ad for the List is Loaded and properly set
	 * 
	 * @return true when Ad Loaded and Set
	 */
	private boolean isAdLoadedSet() {
		return (mActiveNetwork != null) && mActiveNetwork.isAdLoadedSet();
	}
	
	
	/**
	 * Is ad for the List is currently Loading
	 * 
	 * @return true when Ad is Loading
	 */
	boolean isAdLoading() {
		return (mActiveNetwork != null) && mActiveNetwork.isAdLoading();
	}
	
	
	/**
	 * Checks Fullscreen Ad only - is there active Fullscreen Adapter currently shown
	 * 
	 * @return false if there is one 
	 */
	private boolean checkFullscreenAdShown() {
		// Banners (type 1) always pass. Other types are blocked only when there is an active
		// network and a fullscreen ad of this type is shown. The result is inverted, so true means
		// loading may go ahead.
		boolean fullscreenAdShown = mNetworkType != AdAdapterWrapper.AD_NETWORK_BANNER;
		
		if (mNetworkType != AdAdapterWrapper.AD_NETWORK_BANNER) {
			XILog.v(TAG, "checkFullscreenAdShown mActiveNetwork = " + getActiveNetworkString() + " isFullscreenAdShown = " 
					+ AdNetwork.isFullscreenAdShown(mNetworkType));
			fullscreenAdShown = (mActiveNetwork != null) && AdNetwork.isFullscreenAdShown(mNetworkType);
		}
		
		return !fullscreenAdShown;
	}
	
	
	/**
	 * Loads Ad for the List if possible
	 * 
	 * @param activity - Activity to load and show Ad on
	 * @return true if Ad is Loading
	 */
	boolean loadAd(Activity activity) {
		boolean adLoadRequested = false;
		
		if (checkFullscreenAdShown()) {
			boolean adLoaded = isAdLoaded();
			boolean adLoading = isAdLoading();
			if (!adLoaded && !adLoading) {
				// A network that is still active but neither loaded nor loading is released before
				// it is replaced.
				if ((mActiveNetwork != null) && mActiveNetwork.isActive()) {
					if (mNetworkType != AdAdapterWrapper.AD_NETWORK_BANNER) {
						XILog.apiError(TAG, "Network" + getActiveNetworkString() + " is active when loading Next Ad");
					}
					mActiveNetwork.releaseAdapter();
				}
				
				// mActiveNetwork is overwritten even when getNext returns null, which happens only
				// for an empty list.
				mActiveNetwork = getNext();
				if (mActiveNetwork != null) {
					adLoadRequested = mActiveNetwork.doLoadAd(activity, mTimeoutMs);
				} else {
					XILog.w(TAG, "loadAd No " + mNetworkTypeString + " Networks");
				}
			} else {
				XILog.invalidUsage(TAG, getActiveNetworkString() + " is " 
						+ (adLoaded ? "already Loaded!" : "currently Loading!"));
			}
		} else {
			XILog.invalidUsage(TAG, "Fullscreen Ad [" + getActiveNetworkString() + "] is currently Shown - cannot Load new Fullscreen Ad");
		}
		
		return adLoadRequested;
	}
	
	
	/**
	 * Shows current ad for the List
	 * 
	 * @param activity - Activity to show Ad on
	 * @return true if Ad showed.
	 */
	boolean showAd(Activity activity) { 
		// Showing requires the ad to be both loaded and set. Loaded alone is not enough.
		if (isAdLoadedSet()) {
			return mActiveNetwork.doShowAd(activity); 
		}
		XILog.invalidUsage(TAG, "showAd " + getActiveNetworkString() + " Ad is Not Loaded");
		return false;
	}
	
	
	/**
	 * Loads Ad for the List if possible
	 * 
	 * @param activity - Activity to load and show Ad on
	 * @param customId - Id of Custom Network to load
	 */
	void loadCustomAd(Activity activity, int customId) {
		// The custom map is filled only for type 8, so other list types always take the not-found
		// branch. Custom loads use the same mTimeoutMs as the list.
		AdNetwork iNetwork = mCustomINetworks.get(customId);
		if (iNetwork != null) {
			boolean adLoaded = iNetwork.isAdLoaded();
			boolean adLoading = iNetwork.isAdLoading();
			if (!adLoaded && !adLoading) {
				iNetwork.doLoadAd(activity, mTimeoutMs);
			} else {
				XILog.invalidUsage(TAG, "loadCustomAd " + mNetworkTypeString 
						+ " [" + iNetwork + "] is " + (adLoaded ? "already Loaded!" : "currently Loading!"));
			}
		} else {
			XILog.invalidUsage(TAG, "loadCustomAd No Custom Network for ID [" + customId + "]");
		}
	}
	
	
	/**
	 * Shows Custom Ad for the List
	 * 
	 * @param activity - Activity to load and show Ad on
	 * @param customId - Id of Custom Network to show
	 */
	void showCustomAd(Activity activity, int customId) {
		AdNetwork iNetwork = mCustomINetworks.get(customId);
		if ((iNetwork != null) && iNetwork.isAdLoadedSet()) {
			iNetwork.doShowAd(activity); 
		} else if (iNetwork == null) {
			XILog.invalidUsage(TAG, "showCustomAd No Custom Network for ID [" + customId + "]");
		} else {
			XILog.invalidUsage(TAG, "showCustomAd " + mNetworkTypeString + " [" + iNetwork + "] Ad is Not Loaded");
		}
	}
	
	
	/**
	 * Get Custom Ad State for the List
	 * 
	 * @param customId - Id of Custom Network for which get the state
	 * @return AdState of Custom Ad requested
	 */
	AdHandler.AdState getCustomAdState(int customId) {
		// An unknown id yields UNKNOWN. Loaded is checked before loading, so it wins if both are
		// reported.
		AdHandler.AdState adState = AdHandler.AdState.UNKNOWN;
		AdNetwork iNetwork = mCustomINetworks.get(customId);
		if (iNetwork != null) {
			if(iNetwork.isAdLoaded()) {
				adState = AdHandler.AdState.LOADED;
			} else if (iNetwork.isAdLoading()) {
				adState = AdHandler.AdState.LOADING;
			} else {
				adState = AdHandler.AdState.NOT_LOADED;
			}
		} else
			XILog.invalidUsage(TAG, "getCustomAdState No Custom Network for ID [" + customId + "]");
		return adState;
	}
	
	
	/**
	 * Release active AdNetwork from the List
	 */
	void releaseActiveNetwork() {
		// Clearing the field makes the next getNext restart the queue unless rotation is on.
		if (mActiveNetwork != null) {
			mActiveNetwork.releaseAdapter();
			mActiveNetwork = null;
		}
	}
}
