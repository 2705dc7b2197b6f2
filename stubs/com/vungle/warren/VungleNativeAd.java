// Plain stand-in for the Vungle SDK's native ad: not the real SDK.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class VungleNativeAd {
    private final Context context;
    private TextView view;

    VungleNativeAd(Context context) {
        this.context = context;
    }

    /**
     * Gives only a plain labelled view, unlike the real SDK, which renders the ad's content.
     */
    public View renderNativeView() {
        if (view == null) {
            view = new TextView(context);
            view.setText("Vungle");
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFF6A1B9A);
            view.setGravity(Gravity.CENTER);
        }
        return view;
    }

    public void finishDisplayingAd() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
