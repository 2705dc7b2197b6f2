/*
 * Loads an interstitial for one container id and shows it in a separate activity. loadAd first
 * counts cache rows for the id: if one exists it reports success and shows at once, otherwise it
 * starts an InterstitialLoadTask. Markup given to notifyBannerLoadingSuccess is pre-rendered into
 * the cache before the ad is shown. The caller's listener is wrapped so that a success sets the
 * loaded flag that showAd consumes, and a close clears it. destroy drops the activity and
 * listener, after which loadAd and showAd return without doing anything.
 */
package com.nornelia.adcontainer;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.nornelia.adcontainer.context.AdContainerContext;
import com.nornelia.adcontainer.context.PlacementType;
import com.nornelia.adcontainer.listener.InterstitialListener;
import com.nornelia.adcontainer.listener.PrerenderListener;
import com.nornelia.api.AdApi;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.info.provided.TargetingItem;
import com.nornelia.utils.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdContainer implements AdContainerContext, LoadableAdContainer<InterstitialListener> {
    private String containerId;
    private Activity activity;

    /**
     * Starts as the no-op listener, so notifications arriving before loadAd or after destroy go
     * nowhere.
     */
    InterstitialListener listener = DUMMY_LISTENER;
    private TargetingData targetingData = new TargetingData();
    private AtomicBoolean loaded = new AtomicBoolean(false);

    public InterstitialAdContainer(Activity activity, String containerId) {
        // Ids that StringUtils.isEmpty reports as empty are rejected at construction.
        if (StringUtils.isEmpty(containerId)) throw new RuntimeException("Invalid adContainerId=" + containerId);
        this.containerId = containerId;
        this.activity = activity;
    }

    /**
     * The flag is set before the delegate runs, so a delegate that calls showAd from onSuccess
     * already sees the ad as loaded.
     */
    final InterstitialListener wrapListener(final InterstitialListener delegate) {
        return new InterstitialListener() {
            @Override
            public void closed() {
                loaded.set(false);
                delegate.closed();
            }

            @Override
            public void onSuccess() {
                loaded.set(true);
                delegate.onSuccess();
            }

            @Override
            public void onFailure(Exception exception) {
                delegate.onFailure(exception);
            }
        };
    }

    /**
     * Used both to build the launch intent and to recognise that activity when it is destroyed;
     * subclasses may return another activity class.
     */
    protected Class<? extends Activity> getActivityClass() {
        return InterstitialActivity.class;
    }

    @Override
    public String adContainerId() {
        return containerId;
    }

    @Override
    public InterstitialAdContainer addTargetingData(TargetingItem targetingItem) {
        targetingData.add(targetingItem);
        return this;
    }

    /**
     * Prevents AdContainer from leaking by destroying all internally referenced activity and listener
     */
    @Override
    public void destroy() {
        listener = DUMMY_LISTENER;
        activity = null;
        new StringBuilder().append(getClass().getSimpleName()).append("#onDestroy called");
    }

    @Override
    public Activity getAdContext() {
        return activity;
    }

    public PlacementType getPlacementType() {
        return PlacementType.INTERSTITIAL;
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    /**
     * Triggers display workflow for interstitial container.
     *
     * @param listener event listener
     */
    @Override
    public void loadAd(final InterstitialListener listener) {
        // After destroy there is no activity, so the request is dropped without calling the
        // listener.
        final Activity context = getAdContext();
        if (context == null) return;

        new StringBuilder("Interstitial requested, adContainerId=").append(containerId);
        this.listener = wrapListener(listener);

        final CacheDatabase db = CacheDatabase.getInstance(context);
        // Counts rows in containers_cache whose container_id matches; any row means an ad is
        // already cached for this container.
        if (db.queryCount(String.format("SELECT %s FROM %s WHERE %s=?",
                "COUNT(*)", "containers_cache", "container_id"), containerId) > 0) {
            new StringBuilder("We have already cached ad for container=").append(containerId);
            // Success is reported first because it sets the loaded flag that showAd checks and
            // clears.
            this.listener.onSuccess();
            showAd();
        } else {
            new StringBuilder("No cached ad for container=").append(containerId);
            new InterstitialLoadTask(this, AdApi.getInstance(), targetingData).execute();
        }
    }

    /**
     * When interstitial has been closed -> report.
     */
    public void notifyAdClosed() {
        listener.closed();
    }

    @Override
    public void notifyBannerLoadingFailed(Exception exception) {
        listener.onFailure(exception);
    }

    @Override
    public void notifyBannerLoadingSuccess(final String markup) {
        // Null or empty markup counts as success without pre-rendering or showing; the loaded flag
        // is still set, so a later showAd opens the activity.
        if (markup==null || "".equals(markup)) {
            listener.onSuccess();
            return;
        }
        new AdCacheLoader(getAdContext(), containerId).preRender(markup, new PrerenderListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onPrerendered(CacheStatus status) {
                // A missed cache entry goes to this callback's onFailure, so the listener hears it
                // as a failure.
                if (status == CacheStatus.MISSED) {
                    onFailure(new Exception("Interstitial cache missed"));
                } else {
                    new StringBuilder("Interstitial cached successfully: ").append(status);
                    listener.onSuccess();
                    if (markup != null && !"".equals(markup)) {
                        showAd();
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                listener.onFailure(exception);
            }
        });
    }

    /**
     * Shows the interstitial activity if the ad is loaded.
     */
    public void showAd() {
        final Activity context = getAdContext();
        if (context == null) return;
        // Each success allows one launch: the flag is cleared here, so a second showAd without a
        // new load only logs an error.
        if (isLoaded()) {
            loaded.set(false);
        } else {
            Log.e("[Cheetah]", "Ad not loaded yet");
            return;
        }
        final Intent interstitial = new Intent(context, getActivityClass());
        interstitial.putExtra("containerId", containerId);
        // Registered on the Application so the callback keeps working after the launching activity
        // goes away.
        context.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                // Destruction of other activities, or by a configuration change, is ignored.
                if (activity.getClass() != getActivityClass() || activity.isChangingConfigurations()) return;
                // Unregistered at the first real destruction, so each shown ad reports at most one
                // close.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                // A close is reported only when the destroyed activity's intent carries
                // "ad_closed" set to true; otherwise the listener hears nothing.
                if (activity.getIntent().getBooleanExtra("ad_closed", false))
                    listener.closed();
            }

        });
        context.startActivity(interstitial);
    }

}
