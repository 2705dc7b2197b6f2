/*
 * Immutable set of what a linear view needs. The Builder's public fields are filled one by one,
 * and build copies them into final fields, so later changes to a builder don't reach configs
 * already built.
 */
package com.nornelia.vast.view;

import android.app.Activity;

import com.nornelia.vast.EventClient;
import com.nornelia.vast.model.VastAdData;

/**
 * What a linear view is made from.
 */
public class LinearViewConfig {
    public final Activity activity;
    public final VastAdData vastAdData;
    public final EventClient eventClient;
    public final LinearView.OnDoneListener doneListener;

    /**
     * Values are copied unchecked; LinearViewFactory handles a null vastAdData.
     */
    LinearViewConfig(Builder builder) {
        activity = builder.activity;
        vastAdData = builder.vastAdData;
        eventClient = builder.eventClient;
        doneListener = builder.doneListener;
    }

    public static class Builder {
        public Activity activity;
        public VastAdData vastAdData;
        public EventClient eventClient;
        public LinearView.OnDoneListener doneListener;

        public LinearViewConfig build() {
            return new LinearViewConfig(this);
        }
    }
}
