package com.nornelia.adcontainer.listener;

/**
 * Ad loading callbacks
 */
public interface BannerOnLoadListener {

    /**
     * loading was successful
     */
    void onSuccess();

    /**
     * something went wrong while loading,
     * see exception for the concrete reason
     * @param exception exception
     */
    void onFailure(Exception exception);
}
