// Plain stand-in for the ironSource SDK: not the real SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.BannerListener;

/** The banner: a solid rectangle with the network's name, sized as asked. */
public class IronSourceBannerLayout extends TextView {
    BannerListener listener;
    boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
        setText("ironSource");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(110, 42, 160));
        setGravity(Gravity.CENTER);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void removeBannerListener() {
        listener = null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
