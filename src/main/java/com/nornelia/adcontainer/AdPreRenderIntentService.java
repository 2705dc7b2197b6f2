/*
 * Fetches ad markup ahead of time and pre-renders it into the ad cache on the IntentService worker
 * thread. The two static starters send an intent with or without a "containerId" extra.
 * onHandleIntent turns that into a list of container ids: either the one given, or cached
 * container ids cycled to fill the free slots up to 4. For each id it requests markup from AdApi,
 * hands it to an AdCacheLoader inside a ContextTask, and blocks on a latch until the prerender
 * callback arrives, so containers are processed one after another. When SdkConfig disables
 * caching, nothing is requested.
 */
package com.nornelia.adcontainer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nornelia.adcontainer.listener.PrerenderListener;
import com.nornelia.api.AdApi;
import com.nornelia.config.SdkConfig;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.utils.ContextTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AdPreRenderIntentService extends IntentService {
    public AdPreRenderIntentService() {
        super("PreRenderService");
    }

    /**
     * Removes excluded container ids and picks the required number of them, cycling through the list.
     *
     * @param listCached containers
     * @param need       containers required
     * @return container ids list
     */
    private List<String> pickContainers(List<String> listCached, int need) {
        // Mutates the list passed in, so callers pass a copy they own; if every id is excluded the
        // result is empty.
        listCached.removeAll(SdkConfig.getSdkConfig(this).getExcluded()); // filter excluded
        List<String> itemsToBeCached = new ArrayList<>();
        final int size = listCached.size();
        // Indexes wrap modulo size, so ids repeat when more are needed than exist: with [a, b] and
        // need 3 the result is [a, b, a]; need of zero or less, or an empty list, gives an empty
        // result.
        for (int i = 0; need > 0 && size > 0; i++, need--) {
            itemsToBeCached.add(listCached.get(i % size));
        }
        return itemsToBeCached;
    }

    public static void startPreRender(Context context) {
        Intent intent = new Intent(context, AdPreRenderIntentService.class);
        context.startService(intent);
    }

    public static void startPreRenderForContainer(Context context, String adContainerId) {
        Intent intent = new Intent(context, AdPreRenderIntentService.class);
        intent.putExtra("containerId", adContainerId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CacheDatabase cacheDatabase;
        final SdkConfig sdkConfig = SdkConfig.getSdkConfig(this);

        List<String> itemsToBeCached;
        if (!sdkConfig.isCachingEnabled()) {
            new StringBuilder("Caching not allowed due: ").append(sdkConfig);
            itemsToBeCached = Collections.emptyList();
        } else {
            final String containerId = intent != null ? intent.getStringExtra("containerId") : null;
            if (containerId != null) {
                // mutable copy, excluded ids get removed from it
                itemsToBeCached = pickContainers(new ArrayList<>(Collections.singletonList(containerId)), 1);
            } else {
                cacheDatabase = CacheDatabase.getInstance(this);
                // Tops the cache up to 4 entries: with 1 already cached, 3 ids are picked; with 4
                // or more cached, need is zero or negative and nothing is picked.
                itemsToBeCached = pickContainers(CacheDatabase.getInstance(this).getCachedContainerIds(), 4 - cacheDatabase.getCachedCount());
            }
        }
        for (final String containerId : itemsToBeCached) {
            // A failed markup request for one container is swallowed so the loop moves on to the
            // next id.
            try {
                final String adm = AdApi.getInstance().requestAd(this, containerId, new TargetingData()).getAdm();
                new StringBuilder("AdPreRenderIntentService containerId=").append(containerId).append(", adMarkup=").append(adm);
                // One latch per container, counted down by either prerender callback, pairs each
                // request with the completion of its prerender.
                CountDownLatch latch = new CountDownLatch(1);
                new ContextTask(this) {
                    @Override
                    public final void run() {
                        try {
                            final AdCacheLoader loader = new AdCacheLoader(AdPreRenderIntentService.this, containerId);
                            loader.preRender(adm, new PrerenderListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onPrerendered(CacheStatus status) {
                                    new StringBuilder("PreRenderService prerender success: ").append(status);
                                    // The loader is destroyed once the prerender completes or fails.
                                    loader.destroy();
                                    latch.countDown();
                                }

                                @Override
                                public void onFailure(Exception exception) {
                                    loader.destroy();
                                    latch.countDown();
                                }
                            });
                        } catch (Exception e) {
                            Log.e("[Cheetah]", "PreRenderService", e);
                        }
                    }
                }.start();
                try {
                    // Blocks the worker thread so the loader finishes before the next container is
                    // requested and before the service can stop; an interrupt just ends the wait
                    // early.
                    latch.await();
                } catch (InterruptedException e) {
                }
            } catch (Exception e) {
            }

        }
    }
}
