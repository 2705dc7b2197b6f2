/*
 * Runs one ad request on an AsyncTask worker and returns either the markup or an Exception as a
 * single Object. onPostExecute, on the main thread, sends it on as the container's failure or
 * success notice.
 */
package com.nornelia.adcontainer;

import android.os.AsyncTask;

import com.nornelia.adcontainer.context.AdContainerContext;
import com.nornelia.api.AdApi;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.request.AdRequestConfig;
import com.nornelia.responces.AdResponse;

/**
 * Requests a container's ad markup in the background and hands the markup, or the failure, back
 * to the container on the main thread.
 */
public class InterstitialLoadTask extends AsyncTask<Void, Void, Object> {
    private final AdContainerContext container;
    private final AdApi api;
    private final TargetingData targetingData;

    public InterstitialLoadTask(AdContainerContext container, AdApi api, TargetingData targetingData) {
        this.container = container;
        this.api = api;
        this.targetingData = targetingData;
    }

    public InterstitialLoadTask(AdContainerContext container, AdRequestConfig config, TargetingData targetingData) {
        this(container, new AdApi(config), targetingData);
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            AdResponse response = api.requestAd(container.getAdContext(), container.adContainerId(), targetingData);
            // A non-zero error code becomes an Exception carrying the code and the description, so
            // the container treats it as a failure.
            if (response.getErrorCode() != 0) {
                return new Exception("Ad server error " + response.getErrorCode() + ": " + response.getErrorDesc());
            }
            // A null markup becomes an empty string, so the success path never receives null.
            return response.getAdm() == null ? "" : response.getAdm();
        } catch (Exception e) {
            // Exceptions are returned rather than thrown, so they reach the main thread as a
            // failure.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            container.notifyBannerLoadingFailed((Exception) result);
        } else {
            container.notifyBannerLoadingSuccess((String) result);
        }
    }
}
