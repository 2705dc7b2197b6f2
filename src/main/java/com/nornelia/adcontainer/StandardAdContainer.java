/*
 * A banner view that loads its markup through InterstitialLoadTask and schedules its own reload.
 * loadAd stores the listener, cancels any queued refresh and starts a task, which reports back
 * through notifyBannerLoadingSuccess or notifyBannerLoadingFailed. Only success shows the markup
 * and posts the refresh runnable, which calls loadAd again with the last listener after
 * expirationTime seconds. destroy cancels the refresh and puts DUMMY_LISTENER back in place of the
 * caller's listener.
 */
package com.nornelia.adcontainer;

import android.content.Context;

import com.nornelia.adcontainer.context.PlacementType;
import com.nornelia.adcontainer.listener.BannerOnLoadListener;
import com.nornelia.api.AdApi;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.info.provided.TargetingItem;

/**
 * The banner's ad view: shows the container's markup and reloads it every expirationTime seconds.
 */
public class StandardAdContainer extends InterstitialView implements LoadableAdContainer<BannerOnLoadListener> {
    private final String adContainerId;
    private final int expirationTime;
    private final TargetingData targetingData = new TargetingData();
    /**
     * Starts as DUMMY_LISTENER so that a notification arriving before any loadAd call still has a
     * listener to call.
     */
    private BannerOnLoadListener listener = DUMMY_LISTENER;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd(listener);
        }
    };

    public StandardAdContainer(Context context, BannerContainer parent, PlacementType placementType, String adContainerId, int expirationTime) {
        super(context);
        this.adContainerId = adContainerId;
        this.expirationTime = expirationTime;
    }

    @Override
    public String adContainerId() {
        return adContainerId;
    }

    @Override
    public Context getAdContext() {
        return getContext();
    }

    @Override
    public StandardAdContainer addTargetingData(TargetingItem targetingItem) {
        targetingData.add(targetingItem);
        return this;
    }

    @Override
    public void loadAd(BannerOnLoadListener listener) {
        this.listener = listener;
        // Clears a queued refresh so that a manual load is not followed early by a reload from the
        // old schedule.
        removeCallbacks(refresh);
        new InterstitialLoadTask(this, AdApi.getInstance(), targetingData).execute();
    }

    @Override
    public void notifyBannerLoadingSuccess(String adm) {
        loadMarkup(adm);
        // expirationTime is in seconds, and the multiplication by 1000L is done in long, so 30
        // gives 30000 ms. A failed load posts no refresh, so reloading stops until loadAd is
        // called again.
        postDelayed(refresh, expirationTime * 1000L);
        listener.onSuccess();
    }

    @Override
    public void notifyBannerLoadingFailed(Exception exception) {
        listener.onFailure(exception);
    }

    @Override
    public void destroy() {
        removeCallbacks(refresh);
        listener = DUMMY_LISTENER;
        super.destroy();
    }
}
