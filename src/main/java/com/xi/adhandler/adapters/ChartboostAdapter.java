package com.xi.adhandler.adapters;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;

/**
 * Wraps the Chartboost SDK, which is driven through static calls. One static delegate serves every
 * instance, and the static slots below route each callback to the adapter activated for that ad
 * kind.
 */
public final class ChartboostAdapter extends AdAdapter {	
	public final static String SDK_NAME = "Chartboost"; // visible by the outside
	public final static String SDK_CLASS_NAME = "com.chartboost.sdk.Chartboost"; // for matching the library
	private static final String TAG = "ChartboostAdapter";

	@Override
	public String getSdkVersion() {
		return Chartboost.getSDKVersion();
	}

	@Override
	public int getSupportedNetworkTypes() {
		// interstitial (2) | rewarded video (4) | custom, More Apps (8)
		return 14;
	}

	@Override
	public boolean isAutoLoad() {
		// Pairs with setAutoCacheAds(true) in onCreate, which lets the SDK cache ads again by
		// itself after one is shown.
		return true;
	}
	
	@Override
	public boolean isPreLoaded() {
		// The flag is static and shared by all instances. didCacheRewardedVideo sets it, and
		// showRewardedVideoAd clears it.
		return sRewardedPreloaded;
	}


	@Override
	public void setSdkLogEnabled(Activity activity, boolean enabled) {
		if (enabled) Chartboost.setLoggingLevel(CBLogging.Level.ALL);
	}

	public ChartboostAdapter(AdNetworkSettings adNetSettings, Activity activity) {
		super(adNetSettings, activity);
	}

	@Override
	public void onCreate(Activity activity, AdNetworkSettings adNetSettings) {
		// Full SDK logging is switched on only when SDK logs are enabled; otherwise the SDK keeps
		// its own level.
		if (XILog.sdkLogEnabled()) Chartboost.setLoggingLevel(CBLogging.Level.ALL);

		// GDPR Compliance for Chartboost
		Chartboost.restrictDataCollection(activity, AdHandler.shouldRestrictDataCollection());		

		// The data restriction is set before the SDK starts, so it already applies when the start
		// runs. param1 and param2 are passed as the Chartboost app id and app signature.
		Chartboost.startWithAppId(activity, adNetSettings.param1, adNetSettings.param2);	
		Chartboost.onCreate(activity);
		Chartboost.setAutoCacheAds(true);
		Chartboost.setShouldPrefetchVideoContent(true);
		// The delegate is registered before onStart, so callbacks raised once the SDK is started
		// have a receiver.
		Chartboost.setDelegate(sChartboostDelegate);
		Chartboost.onStart(activity);
		
		registerForAppCallbacks();
	}
		
	@Override
	public void onPause(Activity activity) {
		XILog.v(TAG, "Chartboost.onPause");
		Chartboost.onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		XILog.v(TAG, "Chartboost.onResume");
		Chartboost.onResume(activity);
	}

	@Override
	public void onStop(Activity activity) {
		XILog.v(TAG, "Chartboost.onStop");
		Chartboost.onStop(activity);
	}

	@Override
	public void onStart(Activity activity) {
		XILog.v(TAG, "Chartboost.onStart");
		Chartboost.onStart(activity);
	}	
	
	@Override
	public void onDestroy(Activity activity) {
		XILog.v(TAG, "Chartboost.onDestroy");
		Chartboost.onDestroy(activity);
	}

	@Override
	public boolean onBackPressed() {
		XILog.v(TAG, "Chartboost.onBackPressed");
		// True means the SDK consumed the back press, closing its own ad view; false leaves the
		// press to the caller.
		return Chartboost.onBackPressed();
	}	


	//********************************************************************************
	// Interstitial Ad	
	@Override
	public boolean loadInterstitialAd(Activity activity) {		
		// Every call in this adapter uses the same "Default" location, so load, show and has
		// always refer to the same cached ad. Returning true only means the request was issued.
		// The result arrives later through the delegate.
		Chartboost.cacheInterstitial("Default"); 
		return true;
	}

	@Override
	public boolean showInterstitialAd(Activity activity) {
		// True is returned even if nothing is cached. A real impression is reported only through
		// didDisplayInterstitial.
		Chartboost.showInterstitial("Default");
		return true;
	}

	@Override
	public boolean isInterstitialAdLoaded() {		
		return Chartboost.hasInterstitial("Default");
	}
	

	//********************************************************************************
	// Rewarded Video	
	@Override
	public boolean loadRewardedVideoAd(Activity activity) {
		Chartboost.cacheRewardedVideo("Default"); 
		return true;
	}

	@Override
	public boolean showRewardedVideoAd(Activity activity) {
		// The flag is cleared before showing, so isPreLoaded reports false until
		// didCacheRewardedVideo fires again.
		sRewardedPreloaded = false;
		Chartboost.showRewardedVideo("Default");
		return true;
	}

	@Override
	public boolean isRewardedVideoAdLoaded() {		
		return Chartboost.hasRewardedVideo("Default");
	}


	//********************************************************************************
	// Custom Ad
	@Override
	public boolean loadCustomAd(Activity activity) {	
		// The More Apps unit serves as the custom ad (network type 8).
		Chartboost.cacheMoreApps("Default"); 
		return true;
	}

	@Override
	public boolean showCustomAd(Activity activity) {
		Chartboost.showMoreApps("Default");
		return true;
	}

	@Override
	public boolean isCustomAdLoaded() {		
		return Chartboost.hasMoreApps("Default");
	}

	
	//********************************************************************************

	// instances receiving the delegate callbacks, one per network type
	private static ChartboostAdapter sInterInstance = null;
	/**
	 * A later activate() of the same type replaces the earlier instance. Callbacks that arrive
	 * while a slot is null are logged and then dropped.
	 */
	private static ChartboostAdapter sRewardedInstance = null;
	private static ChartboostAdapter sCustomInstance = null;
	private static boolean sRewardedPreloaded = false;
	
	@Override
	public void activate() {
		super.activate();	
		
		// The case values are the same bits as the network types. Any other type fills no slot, so
		// that instance never receives delegate callbacks.
		switch (getNetworkType()) {
		case AdAdapterWrapper.AD_NETWORK_INTER:
			sInterInstance = this;
			break;
		case AdAdapterWrapper.AD_NETWORK_REWARDED:
			sRewardedInstance = this;
			break;
		case AdAdapterWrapper.AD_NETWORK_CUSTOM:
			sCustomInstance = this;
			break;
		}
	};

	@Override
	public void releaseAd() { 
		// Clears this type's slot when this instance holds it, so later callbacks of that kind
		// reach no adapter until another instance of the type activates.
		switch (getNetworkType()) {
		case AdAdapterWrapper.AD_NETWORK_INTER:
			if (sInterInstance == this) sInterInstance = null;
			break;
		case AdAdapterWrapper.AD_NETWORK_REWARDED:
			if (sRewardedInstance == this) sRewardedInstance = null;
			break;
		case AdAdapterWrapper.AD_NETWORK_CUSTOM:
			if (sCustomInstance == this) sCustomInstance = null;
			break;
		}	
	}	
	
	private static final ChartboostDelegate sChartboostDelegate = new ChartboostDelegate() {

		@Override
		public void didCacheInterstitial(String location) {
			/*!
			 This is called after an interstitial has been successfully loaded from the Chartboost server
			 and cached locally. After this point, an interstitial for the specified location can be
			 shown immediately.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didCacheInterstitial " + location);
			// Delegate callbacks can arrive after releaseAd or before any activate, so every slot
			// is null-checked.
			if (sInterInstance != null)
				sInterInstance.handleAdLoaded();
        }

        @Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			/*!
			 This is called after an interstitial has attempted to load from the Chartboost API
			 servers but failed.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 @param error The reason for the error defined via a CBLoadError type.
			 */
			XILog.w(TAG, "didFailToLoadInterstitial [" + location + "] error: " + error.toString());
			if (sInterInstance != null)
				sInterInstance.handleAdLoadFailed();
        }

        @Override
		public void didDismissInterstitial(String location) {
			/*!
			 This is called after an interstitial has been dismissed. The user has clicked
			 either the close button or the body area of the interstitial to return to the game.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didDismissInterstitial " + location);
			if (sInterInstance != null)
				sInterInstance.handleAdClosed();
        }

        // Interstitial closing is reported from didDismissInterstitial. This callback only logs,
        // so handleAdClosed fires once per interstitial.
        @Override
		public void didCloseInterstitial(String location) {
			/*!
			 This is called after an interstitial has been dismissed. The user has clicked
			 either the close button or the body area of the interstitial to return to the game.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didCloseInterstitial " + location);

        }

		@Override
		public void didClickInterstitial(String location) {
			/*!
			 This is called after an interstitial has been clicked. The user has clicked on the ad body.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didClickInterstitial " + location);
			if (sInterInstance != null)
				sInterInstance.handleAdClicked();
		}

		@Override
		public void didDisplayInterstitial(String location) {
			/*!
			 This is called after an interstitial has been displayed on the screen.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didDisplayInterstitial " + location);
			if (sInterInstance != null)
				sInterInstance.handleAdShown();
        }

        @Override
		public void didCacheMoreApps(String location) {
			/*!
			 More Apps is the Chartboost ad that displays a grid of recommended apps. This is
			 called after a More Apps ad has been successfully loaded from the Chartboost
			 server and cached locally. After this point, a More Apps ad can be shown
			 immediately.
			 
			 @param location The location for the Chartboost impression type (e.g. the level name). See CBLocation
			 for some predefined location constants.
			 */
			XILog.d(TAG, "didCacheMoreApps " + location);
			if (sCustomInstance != null)
				sCustomInstance.handleAdLoaded();
        }

        @Override
		public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
			/*!
			 More Apps is the Chartboost ad that displays a grid of recommended apps. This is
			 called after a More Apps ad has attempted to load from the Chartboost API servers
			 but failed.
			 @param location The location for the Chartboost impression type (e.g. the level name). See CBLocation
			 for some predefined location constants.
			 */
			XILog.w(TAG, "didFailToLoadMoreApps " + location + " Error: " + error.name());
			if (sCustomInstance != null)
				sCustomInstance.handleAdLoadFailed();
        }

        // For More Apps the roles are swapped: didCloseMoreApps reports the close, and this
        // callback only logs.
        @Override
		public void didDismissMoreApps(String location) {
			/*!
			 More Apps is the Chartboost ad that displays a grid of recommended apps.  This is
			 called after a more apps has been dismissed. The user has clicked
			 either the close button or the body area of an more apps to return to the game. After this point, an
			 more apps ad can be shown again to the user.
			 @param location The location for the Chartboost impression type (e.g. the level name). See CBLocation
			 for some predefined location constants.
			 */
			XILog.d(TAG, "didDismissMoreApps " + location);
        }

        @Override
		public void didCloseMoreApps(String location) {
			/*!
			 More Apps is the Chartboost ad that displays a grid of recommended apps.  This is
			 called after a more apps has been dismissed. The user has clicked
			 either the close button or the body area of an more apps to return to the game. After this point, an
			 more apps ad can be shown again to the user.
			 @param location The location for the Chartboost impression type (e.g. the level name). See CBLocation
			 for some predefined location constants.
			 */
			XILog.d(TAG, "didCloseMoreApps " + location);
			if (sCustomInstance != null)
				sCustomInstance.handleAdClosed();

        }

        @Override
		public void didClickMoreApps(String location) {
			/*!
			 More Apps is the Chartboost ad that displays a grid of recommended apps.  This is
			 called after an More Apps has been clicked. The user has clicked
			 on the ad body.
			 @param location The location for the Chartboost impression type (e.g. the level name). See CBLocation
			 for some predefined location constants.
			 */
			XILog.d(TAG, "didClickMoreApps " + location);
			if (sCustomInstance != null)
				sCustomInstance.handleAdClicked();
        }

        @Override
		public void didDisplayMoreApps(String location) {
			/*!
			 More Apps is the Chartboost ad that displays a grid of recommended apps.  This is
			 called after an more apps has been displayed on the screen.
			 @param location The location for the Chartboost impression type (e.g. the level name). See CBLocation
			 for some predefined location constants.
			 */
			XILog.d(TAG, "didDisplayMoreApps " + location);
			if (sCustomInstance != null)
				sCustomInstance.handleAdShown();
        }

		@Override
		public void didFailToRecordClick(String arg0, CBError.CBClickError arg1) {
			XILog.w(TAG, "didFailToRecordClick: [" + arg0 + "] error: [" + arg1.toString() + "]");
			
		}
        
        //RewardedVideo callbacks
        @Override
		public void didCacheRewardedVideo(String location) {
			/*!
			 This is called after an Rewarded video has been successfully loaded from the Chartboost server
			 and cached locally. After this point, an Rewarded video for the specified location can be
			 shown immediately.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didCacheRewardedVideo " + location);
			// The flag is set even when no rewarded instance is active. It tracks the SDK cache,
			// not the slot.
			sRewardedPreloaded = true;
			if (sRewardedInstance != null)
				sRewardedInstance.handleAdLoaded();
        }

        @Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			/*!
			 This is called after an Rewarded video has attempted to load from the Chartboost API
			 servers but failed.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 @param error The reason for the error defined via a CBLoadError type.
			 */

			XILog.w(TAG, "didFailToLoadRewardedVideo " + location + " Error: " + error.name());
			if (sRewardedInstance != null)
				sRewardedInstance.handleAdLoadFailed();
        }

        // For rewarded video, didCloseRewardedVideo reports the close. This callback only logs.
        @Override
		public void didDismissRewardedVideo(String location) {
			/*!
			 This is called after an Rewarded video has been dismissed. The user has clicked
			 either the close button or the body area of the Rewarded video to return to the game.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didDismissRewardedVideo " + location);
        }

        @Override
		public void didCloseRewardedVideo(String location) {
			/*!
			 This is called after an Rewarded video has been dismissed. The user has clicked
			 either the close button or the body area of the Rewarded video to return to the game.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didCloseRewardedVideo " + location);
			if (sRewardedInstance != null)
				sRewardedInstance.handleAdClosed();

        }

        @Override
		public void didClickRewardedVideo(String location) {
			/*!
			 This is called after an Rewarded video has been clicked. The user has clicked on the ad body.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didClickRewardedVideo " + location);
			if (sRewardedInstance != null)
				sRewardedInstance.handleAdClicked();
        }

        @Override
		public void didCompleteRewardedVideo(String location, int reward) {
			/*!
			 This is called after an Rewarded video has been viewed completely and user is eligible for reward.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 @param reward The reward value associated with the video.
			 */
			XILog.d(TAG, "didCompleteRewardedVideo " + location + " reward: " + reward);
			// The reward amount is only logged. handleAdRewarded receives no value.
			if (sRewardedInstance != null)
				sRewardedInstance.handleAdRewarded();
        }

        @Override
		public void didDisplayRewardedVideo(String location) {
			/*!
			 This is called after an Rewarded video has been displayed on the screen.
			 @param location The location for the Chartboost impression type (e.g. the level name).
			 */
			XILog.d(TAG, "didDisplayRewardedVideo " + location);
			if (sRewardedInstance != null)
				sRewardedInstance.handleAdShown();
        }

        @Override
		public void willDisplayVideo(String location) {
			/*!
			 This is called after an ad's video has been downloaded and is about to present, can be used to pause your app
			 @param location The location for the Chartboost impression type (e.g. the level name). See CBLocation
			 for some predefined location constants.
			 */
			XILog.d(TAG, "willDisplayVideo " + location);

        }
        
        // No InPlay ads are requested anywhere in this adapter, so both InPlay callbacks only log.
        @Override
        public void didCacheInPlay(String location) {
        	/*!
        	 This is called after an InPlay has been successfully loaded from the Chartboost API
        	 servers and cached locally. After this point, an inPlay ad for the specified
        	 level can be shown immediately.
        	 
        	 @param location The location for the Chartboost impression type (e.g. the level name). See CBLocation
        	 for some predefined location constants.
        	 */
			XILog.d(TAG, "didCacheInPlay " + location);

        }
        
        @Override
        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
        	/*!
        	 This is called after an InPlay has attempted to load from the Chartboost API
        	 servers but failed.
        	 
        	 @param location The location for the Chartboost impression type (e.g. the level name). See CBLocation
        	 for some predefined location constants.
        	 @param error The reason for the error defined via a CBLoadError type.
        	 */
			XILog.w(TAG, "didFailToLoadInPlay " + location + " Error: " + error.name());

        }

		// Loading never waits on this callback; cache requests are issued without checking
		// initialization.
		@Override
		public void didInitialize() {
			XILog.d(TAG, "didInitialize");
		}       
    };	
}
