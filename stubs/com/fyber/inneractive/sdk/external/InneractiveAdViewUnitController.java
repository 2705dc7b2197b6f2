// Plain stand-in for the Fyber Marketplace SDK's banner unit controller: not the real SDK.
package com.fyber.inneractive.sdk.external;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** Binds a plain coloured 320x50 dp view with the network's name into the given layout. */
public class InneractiveAdViewUnitController extends InneractiveUnitController {
    public void bindView(ViewGroup parent) {
        TextView banner = new TextView(parent.getContext());
        banner.setText("Fyber");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(0xFFAD1457);
        banner.setGravity(Gravity.CENTER);
        float density = parent.getResources().getDisplayMetrics().density;
        parent.addView(banner, new ViewGroup.LayoutParams(Math.round(320 * density), Math.round(50 * density)));
    }
}
