/*
 * Activity that displays a cached interstitial. It reads the container id from its launching
 * intent, looks up that container's cache status, and loads it into an InterstitialView. On
 * success the cache entry is removed and the view handed to the ContentHolder; on failure the
 * holder is told.
 */
package com.nornelia.adcontainer;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornelia.adcontainer.listener.BannerOnLoadListener;

public class InterstitialActivity extends AdContainerActivity {
    private InterstitialView adView;

    @Override
    protected final ViewGroup createRootView() {
        return new FrameLayout(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    @Override
    protected final void loadContent(final ContentHolder holder) {
        String adContainerId = getIntent().getStringExtra("containerId");
        adView = new InterstitialView(this);
        final CacheDatabase database = CacheDatabase.getInstance(this);
        final CacheStatus status = database.getCacheStatus(adContainerId);

        adView.load(status, new BannerOnLoadListener() {
            @Override
            public void onSuccess() {
                // Removing the entry means each cached ad is shown once; the next
                // InterstitialAdContainer.loadAd for the container finds no row and loads anew.
                database.remove(status);
                holder.onLoaded(adView);
            }

            @Override
            public void onFailure(Exception exception) {
                holder.onFailed();
            }
        });
    }
}
