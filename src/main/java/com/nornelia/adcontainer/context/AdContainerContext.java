package com.nornelia.adcontainer.context;

import android.content.Context;

/**
 * What a load task needs from the container it loads for, and how it hands the result back.
 */
public interface AdContainerContext {
    String adContainerId();

    Context getAdContext();

    void notifyBannerLoadingSuccess(String adm);

    void notifyBannerLoadingFailed(Exception exception);
}
