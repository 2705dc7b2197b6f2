/*
 * Shows an interstitial video through VideoActivity. loadAd wraps the listener and calls
 * notifyBannerLoadingSuccess directly with no markup. That method launches VastCacheService for
 * this container id. On result code 0 it reports success and shows the ad; on any other code it
 * reports failure with the bundle's "error" string. Nothing is launched when getAdContext returns
 * null.
 */
package com.nornelia.adcontainer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.nornelia.adcontainer.listener.InterstitialListener;
import com.nornelia.vast.activty.VideoActivity;
import com.nornelia.vast.cache.ServiceCallbackKeeper;
import com.nornelia.vast.cache.VastCacheService;

public class VideoContainer extends InterstitialAdContainer {

	public VideoContainer(Activity context, String containerId) {
		super(context, containerId);
	}

	@Override
	protected final Class<? extends Activity> getActivityClass() {
		return VideoActivity.class;
	}

	@Override
	public void loadAd(InterstitialListener listener) {
		this.listener = wrapListener(listener);
		// Passes null because this override never reads adm.
		notifyBannerLoadingSuccess(null);
	}

	@Override
	public void notifyBannerLoadingSuccess(String adm) {
		Activity activity = getAdContext();
		if (activity != null) {

			VastCacheService.launch(activity, adContainerId(), new ServiceCallbackKeeper(new Handler(),
					new ServiceCallbackKeeper.Callback2() {
						@Override
						public void onResult(int resultCode, Bundle additionalInfo) {
							// 0 means the video was cached successfully
							if (resultCode == 0) {
								listener.onSuccess();
								showAd();
							} else {
								String error = additionalInfo.getString("error");
								Exception e = new Exception(error);
								listener.onFailure(e);
							}
						}
					}));
		}
	}
}
