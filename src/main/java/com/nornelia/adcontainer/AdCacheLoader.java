/*
 * Renders a container's markup in an off-screen InterstitialView and stores it in CacheDatabase.
 * It reports the resulting CacheStatus, or a failure, to the PrerenderListener. destroy releases
 * the view.
 */
package com.nornelia.adcontainer;

import android.content.Context;

import com.nornelia.adcontainer.listener.PrerenderListener;
import com.nornelia.utils.StringUtils;

/**
 * Pre-renders a container's ad markup in an off-screen view and stores it in the containers cache.
 * Runs on the main thread.
 */
public class AdCacheLoader {
    private final Context context;
    private final String containerId;
    private InterstitialView view;

    public AdCacheLoader(Context context, String containerId) {
        this.context = context;
        this.containerId = containerId;
    }

    public void preRender(String markup, PrerenderListener listener) {
        try {
            // Empty markup reports MISSED without creating a view or touching the database.
            if (StringUtils.isEmpty(markup)) {
                listener.onPrerendered(CacheStatus.MISSED);
                return;
            }
            view = new InterstitialView(context);
            view.loadMarkup(markup);
            // The stored row's status goes to the listener, and a failed insert reports MISSED.
            // Any exception thrown here goes to onFailure instead.
            listener.onPrerendered(CacheDatabase.getInstance(context).put(containerId, markup));
        } catch (Exception e) {
            listener.onFailure(e);
        }
    }

    public void destroy() {
        if (view != null) {
            view.destroy();
            view = null;
        }
    }
}
