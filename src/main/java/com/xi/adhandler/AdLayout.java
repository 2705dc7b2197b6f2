/*
 * Hosts banner ad views and drives their periodic loading on a Handler bound to the constructing
 * thread. A static weak reference to the newest instance serves shutdown, doConfigLoaded and
 * ShowBannerAdRunnable. scheduleBannerUpdate posts loadBannerAd, which asks AdHandler for a banner
 * when config is loaded, the layout is visible and the device is online, and otherwise waits for
 * visibility or retries later. A loaded banner arrives through showBannerAd and is swapped in by a
 * posted runnable that also reports the impression; failures come in through onBannerAdLoadFailed.
 * Visibility, focus and touch callbacks set mReloadBannerOnVisible and mBannerClicked, which
 * resume loading and report clicks.
 */
package com.xi.adhandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xi.adhandler.obj.AdAdapterWrapper;
import com.xi.adhandler.obj.AdConfigExtra;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The AdLayout class contains any third party that will show a
 * banner ad.  Only one AdLayout should exist in a host app at
 * any given time.
 */

final class AdLayout extends RelativeLayout {

	private static String TAG = "AdLayout";

	/**
	 * A lower bound in seconds on the configured refresh rate.
	 */
	private static final int MIN_REFRESH_RATE = 15;

	/**
	 * Each constructor replaces it; being weak, it does not keep a layout alive on its own.
	 */
	private static WeakReference<AdLayout> sAdLayoutRef = new WeakReference<AdLayout>(null);

	private WeakReference<Activity> mActivityRef;

	private final Handler mAdLayoutHandler = new Handler();
	private Runnable mBannerLoaderRunnable = null;

	private boolean mAutoRefresh = true;
	private boolean mReloadBannerOnVisible = false;
	/**
	 * Set only for delayed refresh loads; cancelBannerUpdate removes the pending runnable only
	 * while this is set.
	 */
	private boolean mBannerUpdateScheduled = false;
	private boolean mSendImpression = true;
	private boolean mKeepBannerView = false;

	private boolean mBannerAdded = false;

	/**
	 * Consecutive load failures, capped at mMaxFailureCount and reset by showBannerAd.
	 */
	private int mFailureCount = 0;

	private AdNetworkSettings mActiveNetworkSettings = null;

	private boolean mBannerClicked = false;

	private AtomicBoolean mConfigLoaded = new AtomicBoolean(false);
	/**
	 * Defaults of 30 s and 5 failures apply until onConfigLoaded.
	 */
	private AtomicInteger mRefreshRate = new AtomicInteger(30);
	private AtomicInteger mMaxFailureCount = new AtomicInteger(5);

	private String mMarketUrl = AdConfigExtra.DEFAULT_MARKET_URL;

	/**
	 * Constructs a banner with the specified context.
	 *
	 * @param activity The activity.
	 */
	public AdLayout(Activity activity) {

		super(activity);

		XILog.d(TAG, "AdLayout Ctor");

        RelativeLayout subView = new RelativeLayout(activity);

        // set layout params
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                               LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		subView.setLayoutParams(params);
		this.addView(subView);

        mActivityRef = new WeakReference<Activity>(activity);

		// Makes this instance the one returned by get().
		sAdLayoutRef = new WeakReference<AdLayout>(this);

		// Turn off scroll bars
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// If config is not loaded yet, loading starts later through doConfigLoaded.
		if (AdHandler.checkConfigLoaded("AdLayout Ctor", true)) {
			XILog.i(TAG, "Config is already loaded");
			onConfigLoaded();
		}
	}

	public static AdLayout get() {
		return sAdLayoutRef.get();
	}

	public static void shutdown() {
		AdLayout adLayout = get();
		if (adLayout != null) {
			adLayout.onDestroy();
			sAdLayoutRef = new WeakReference<AdLayout>(null);
		}
	}

	public static void doConfigLoaded() {
		AdLayout adLayout = get();
		if (adLayout != null) {
			adLayout.onConfigLoaded();
		}
	}

	protected void onConfigLoaded() {

		AdConfigExtra configExtra = AdHandler.getConfigExtra();

		if (configExtra != null) {

			XILog.d(TAG, "onConfigLoaded" +
					" RefreshRate: " + configExtra.refreshRate +
					" MaxFailureCount: " + configExtra.bannerMaxFailures);

			mConfigLoaded.set(true);
			// For example, a rate of 10 becomes 15, while 45 stays 45.
			mRefreshRate.set(configExtra.refreshRate >= MIN_REFRESH_RATE ?
						 configExtra.refreshRate :
						 MIN_REFRESH_RATE);

			mMaxFailureCount.set(configExtra.bannerMaxFailures);
		}

		// Loads at once if possible; if not visible, waits for visibility; if visible but config
		// is missing or the device is offline, retries after the refresh delay.
		if (shouldRequestBanner()) {
			scheduleBannerUpdate(false);
		} else if (!isVisible()) {
			XILog.v(TAG, "onConfigLoaded Banner is not Visible - will Reload on Show");
			mReloadBannerOnVisible = true;
		} else {
			scheduleBannerUpdate(true);
		}
	}

	/**
	 * Cleans up the {@code AdLayout} instance.
	 */
	public void onDestroy() {

		// Cancels a pending load, clears the content and detaches from the parent; sAdLayoutRef is
		// cleared only by shutdown.
		XILog.d(TAG, "onDestroy " + toString());

		cancelBannerUpdate();

		mBannerClicked = false;

		removeAllViews();

		ViewGroup parentView = (ViewGroup) getParent();
		if (parentView != null) {
			parentView.removeView(AdLayout.this);
		}
	}

	/**
	 * Sets whether the {@code AdLayout} automatically refreshes. By default, the
	 * {@code AdLayout} automatically refreshes.
	 *
	 * @param autoRefresh {@code true } to enable auto-refresh, {@code false} otherwise
	 */
	public final void setAutoRefresh(boolean autoRefresh) {
		mAutoRefresh = autoRefresh;
	}

	/**
	 * Displays banner ad View in this {@code AdLayout}.
	 *
	 */
	public final void addBannerAdView(View bannerView,
									  boolean playSound,
									  AdAdapter adapter) {
		if (bannerView != null) {
			// An adapter that handles impressions itself, with an option above 0, stops the layout
			// from reporting them.
			mSendImpression = (adapter.getOption(AdAdapterWrapper.AdOption.HANDLE_BANNER_IMPRESSION) <= 0);
			mKeepBannerView = (adapter.getOption(AdAdapterWrapper.AdOption.KEEP_BANNER_VIEW) > 0);
			// Posted rather than added directly; the runnable looks up AdLayout.get() when it
			// runs, so the view goes to the current instance.
			mAdLayoutHandler.post(new ShowBannerAdRunnable(bannerView, playSound));
			if (playSound) {
				scheduleBannerUpdate(true); // reset ad load timer
			}
		} else {
			XILog.w(TAG, "addBannerAdView bannerView is null");
		}
	}

	public final void showBannerAd(View bannerView,
								   AdNetworkSettings settings,
								   AdAdapter adapter) {

		// A successful load clears the failure streak and sets the network used for the impression
		// and for click reports.
		mFailureCount = 0;
		mActiveNetworkSettings = settings;

		addBannerAdView(bannerView, true, adapter);
	}

	private boolean isVisible() {
		// Needs both being shown and window focus, so losing focus counts as not visible.
		return isShown() && hasWindowFocus();
	}

	private void cancelBannerUpdate() {
		if (mBannerUpdateScheduled) {
			XILog.v(TAG, "cancelBannerUpdate");
			if (mBannerLoaderRunnable != null) {
				mAdLayoutHandler.removeCallbacks(mBannerLoaderRunnable);
				mBannerLoaderRunnable = null;
			}
			mBannerUpdateScheduled = false;
		}
	}

	private void scheduleBannerUpdate(boolean refresh) {

		int updateSec = 0;

		if (refresh) {
			if (!mAutoRefresh) {
				return; /* disabled */
			} else {
				updateSec = mRefreshRate.get();
				mBannerUpdateScheduled = true;
			}
		}

		XILog.v(TAG, "scheduleBannerUpdate in [" + updateSec + "] sec");

		mBannerLoaderRunnable = new Runnable() {
			public void run() {
				loadBannerAd();
			}
		};

		// With refresh false the delay is 0, so the load runs on the next Handler pass.
		mAdLayoutHandler.postDelayed(mBannerLoaderRunnable, updateSec*1000);
	}

	public final void onBannerAdLoadFailed() {

		// For example, with a maximum of 5, failures 1 to 4 reload at once and the fifth and later
		// wait the refresh rate; with a maximum of 0 even the first failure waits.
		if (mFailureCount < mMaxFailureCount.get()) {
			mFailureCount++;
		}

		if (mFailureCount >= mMaxFailureCount.get()) {
			XILog.w(TAG, "Max Failure Count [" + mMaxFailureCount.get() + "] reached - reload Banner after delay");
		}

		// reload at once until the failure limit is reached, then after the refresh delay
		scheduleBannerUpdate(mFailureCount >= mMaxFailureCount.get());
	}

	private boolean shouldRequestBanner() {

		boolean requestBanner = true;

		boolean isVisible = isVisible();

		// The checks run in this order, and the first failing one decides which reason is logged.
		if (!mConfigLoaded.get() ||
			!isVisible ||
			!AdUtils.isOnline(mActivityRef.get()))
		{
			requestBanner = false;
			if (!mConfigLoaded.get()) {
				XILog.i(TAG, "shouldRequestBanner Config is not Loaded");
			} else if (!isVisible) {
				XILog.i(TAG, "shouldRequestBanner Banner is not Visible");
			} else { // no connection
				XILog.i(TAG, "shouldRequestBanner Network is Offline");
			}
		}

		return requestBanner;
	}

	private void loadBannerAd() {

		boolean reloadBanner = true;

		if (shouldRequestBanner()) {
			// Clearing the network means a tap made before the next banner arrives takes the
			// market fallback in onInterceptTouchEvent.
			mActiveNetworkSettings = null;
			// A false result from AdHandler means no load was started, so a retry is scheduled.
			reloadBanner = !AdHandler.loadBannerAd(mActivityRef.get());
		} else if (!isVisible()) {
			XILog.v(TAG, "loadBannerAd Banner is not Visible - will Reload on Show");
			mReloadBannerOnVisible = true;
			reloadBanner = false;
		}

		// The pending runnable has now run.
		mBannerUpdateScheduled = false;

		if (reloadBanner) {
			XILog.v(TAG, "loadBannerAd Schedule Banner Ad Load");
			clearBannerContainer();
			scheduleBannerUpdate(true);
		}
	}

	private void clearBannerContainer() {
		removeAllViews();
	}

	private void fillBannerContainer(View bannerView) {
		// A view can have only one parent, so it is detached first; otherwise addView would throw.
		ViewGroup parentView = (ViewGroup) bannerView.getParent();
		if (parentView != null) {
			parentView.removeView(bannerView);
		}
		addView(bannerView);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setBackgroundDrawable(null);
	}

	private void pushSubView(View bannerView, boolean playSound) {

		XILog.v(TAG, "pushSubView: [" + mActiveNetworkSettings + "]");

		// A new load replaces the old banner; re-adding with playSound false keeps the existing
		// children.
		if (playSound) {
			clearBannerContainer();
		}

		fillBannerContainer(bannerView);

		// An impression is reported only for a new load from a known network when the adapter does
		// not report it.
		if (playSound &&
			mActiveNetworkSettings != null &&
			mSendImpression) {

			AdHandler.sendAppEvent(14, mActiveNetworkSettings); // impression event
			AdStatistics.sendImpressionEvent(mActiveNetworkSettings);
		}
	}

	public final void onBannerAdClicked(AdNetworkSettings settings) {

		if (settings != null) {
			XILog.i(TAG, "Ad " + settings + "] Click");
			XILog.addText("Ad " + settings.eventString("AD_CLICK"), false);

			AdHandler.sendAppEvent(12, settings); // click event
			AdStatistics.sendClickEvent(settings);
			// A click stops refreshing, and the banner reloads once it is visible again. It uses up
			// the tap mark, so onVisibilityChange() does not report it again.
			mBannerClicked = false;
			cancelBannerUpdate(); // stop refreshing
			mReloadBannerOnVisible = true;
		}
	}

	private void onVisibilityChange() {

		// Regaining visibility clears any tap mark and resumes a deferred load, at once when
		// possible and otherwise after the refresh delay.
		if (isVisible()) {
			// the banner either becomes visible,
			// or the window regains focus
			// reset flag on focus
			mBannerClicked = false;
			XILog.i(TAG, "Banner is now Visible");
			if (mReloadBannerOnVisible) {
				mReloadBannerOnVisible = false;
				scheduleBannerUpdate(!shouldRequestBanner());
			}

		} else {
			// registered banner click
			// on previous screen
			if (mBannerClicked) {
				onBannerAdClicked(mActiveNetworkSettings);
				mBannerClicked = false;
			}
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		onVisibilityChange();
	}

	@Override
	public void onWindowFocusChanged (boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		onVisibilityChange();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_UP marks a tap; the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Only marks the tap. onVisibilityChange() reports it unless the adapter has reported the click.
			mBannerClicked = true;
		}
		return (super.dispatchTouchEvent(ev));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// With no active network and a background set, a tap opens the market URL;
		// fillBannerContainer clears the background, so this holds only before a banner is shown.
		if (mActiveNetworkSettings == null &&
			ev.getAction() == MotionEvent.ACTION_DOWN) {
			Activity activity = mActivityRef.get();
			if (getBackground() != null && activity != null) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mMarketUrl));
				try {
					activity.startActivity(marketIntent);
				} catch (Exception e) {
					XILog.w(TAG, "Failed to open market URL: " + mMarketUrl);
				}
				return false;
			}
		}
		// Returning false never intercepts, so children still receive the touch.
		return false; // false to leave touches to subviews
	}

	/**
	 * Static so it holds no layout reference of its own; it resolves the current layout when it
	 * runs and catches exceptions so that none escape to the Handler.
	 */
	private static class ShowBannerAdRunnable implements Runnable {

		private View mBannerView;
		private boolean mBannerLoaded;

		ShowBannerAdRunnable(View bannerView,
							 boolean bannerLoaded) {
			mBannerView = bannerView;
			mBannerLoaded = bannerLoaded;
		}

		@Override
		public void run() {
			try {
				AdLayout adLayout = AdLayout.get();
				if (adLayout != null && mBannerView != null) {
					adLayout.pushSubView(mBannerView, mBannerLoaded);
				}
			} catch(Exception e) {
				XILog.e(TAG, "ShowBannerAdRunnable Exception", e);
			}
		}
	}
}
