package com.nornelia.vast.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nornelia.vast.model.LinearAd;
import com.squareup.picasso.Picasso;

/**
 * Shows the companion creative's image once the linear has ended.
 */
class CompanionView implements LinearView {
    private final ImageView imageView;
    private final LinearAd companion;
    private final LinearViewConfig config;

    CompanionView(Context context, LinearAd companion, LinearViewConfig config) {
        this.companion = companion;
        this.config = config;
        imageView = new ImageView(context);
        Picasso.with(context).load(companion.mediaUrl).into(imageView);
    }

    @Override public View getView() {
        return imageView;
    }

    @Override public LinearAd getLinear() {
        return companion;
    }

    @Override public void onStart() {
        if (!config.eventClient.isTracked("creativeView")) config.eventClient.trackEvent(companion, "creativeView");
        // The companion is the ad's end, also when it comes back after a recreation.
        config.doneListener.onDone();
    }

    @Override public void onResume() {
    }

    @Override public void onPause() {
    }

    @Override public void onDestroy() {
    }
}
