// Plain stand-in for the DU Ad Platform SDK: not the real SDK.
package com.duapps.ad.banner;

public interface BannerListener {
    void onAdLoaded();

    void onError(String message);
}
