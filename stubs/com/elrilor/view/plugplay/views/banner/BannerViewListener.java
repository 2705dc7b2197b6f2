// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.views.banner;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.models.AdDetails;

public interface BannerViewListener {
    void adDidLoad(BannerView bannerView, AdDetails adDetails);

    void adDidFailToLoad(BannerView bannerView, AdException e);

    void adDidDisplay(BannerView bannerView);

    void adDidComplete(BannerView bannerView);

    void adWasClicked(BannerView bannerView);

    void adClickThroughDidClose(BannerView bannerView);

    void adDidExpand(BannerView bannerView);

    void adDidCollapse(BannerView bannerView);
}
