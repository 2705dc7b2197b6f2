/*
 * Declares the contract for the ad wrapper: initialisation, banner placement and sizing through
 * paired getters and setters, loading and showing full-screen ads, disabling and configuring
 * networks, suspend and resume events, logging and data-collection settings. The interface is
 * package-private, so only types in com.xi.adoptlib can implement or call it.
 */
package com.xi.adoptlib;

import android.util.SparseBooleanArray;

interface IAdOptimizer {
    void DisableBanner(int networkTag);

    void DisableNetwork(int networkTag);

    int GetBannerHeight();

    int GetBannerOriginalHeight();

    int GetBannerOriginalWidth();

    int GetBannerWidth();

    /**
     * Returns nothing, so any device id this produces must reach the caller some other way than a
     * return value.
     */
    void GetDeviceId();

    int GetDeviceType();

    int GetHorizontalAlignment();

    int GetPositionX();

    int GetPositionY();

    boolean GetRestrictDataCollection();

    float GetScale();

    int GetVerticalAlignment();

    int GetVisibility();

    void HandleSuspendResumeEvent(int eventType);

    void Init(String platform, int timeout, boolean isLogEnabled, String returnTo);

    void InitInga(String appToken, String gameVersion, String hasAds, String hasItems, String hasMeta, String hasEvents, String hasProgression, String options, int timeout, int returnId);

    void InitDralatec(String secret, String key);

    int IsAdLoaded(int adType);

    void LoadFullScreenAd(int screenType, int network);

    void RemoveAds();

    void ResetBannerSettings();

    void RotateBanner(int device);

    void SetBannerHeight(int val);

    /**
     * The config is an int-keyed boolean map; banners and interstitials each take their own map
     * through the two setters.
     */
    void SetBannerNetworksConfig(SparseBooleanArray networksConfig);

    void SetBannerWidth(int val);

    void SetHorizontalAlignment(int val);

    void SetInterNetworksConfig(SparseBooleanArray networksConfig);

    void SetLogEnabled(boolean isLogEnabled);

    void SetPlatform(int platform);

    void SetPositionX(int val);

    void SetPositionY(int val);

    void SetRestrictDataCollection(boolean isEnabled);

    void SetScale(float val);

    void SetVerticalAlignment(int val);

    void SetVisibility(int val);

    void ShowFullScreenAd(int network);
}
