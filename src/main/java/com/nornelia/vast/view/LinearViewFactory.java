package com.nornelia.vast.view;

import android.content.Context;

import com.nornelia.utils.StringUtils;
import com.nornelia.vast.model.LinearAd;

/**
 * Makes the view of the ad's linear (video) creative, or with companion true of its companion;
 * NULL_LINEAR_VIEW when there is none.
 */
public class LinearViewFactory {
    public static LinearView create(LinearViewConfig config, boolean companion, Context context) {
        if (config.vastAdData == null) return LinearView.NULL_LINEAR_VIEW;
        LinearAd ad = companion ? config.vastAdData.getCompanion() : config.vastAdData.getAd();
        if (ad == null || StringUtils.isEmpty(ad.mediaUrl)) return LinearView.NULL_LINEAR_VIEW;
        return companion ? new CompanionView(context, ad, config) : new VideoLinearView(context, ad, config);
    }
}
