// Plain stand-in for the myTarget SDK: not the real SDK.
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The banner: a solid rectangle with the network's name, 320x50 dp (ad size 0) or 728x90 dp (ad
 * size 2). A slot id of 0 or less gets no ad ("No ad"). It reports a show when attached to a window.
 */
public class MyTargetView extends TextView {
    private int slotId;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
        setText("myTarget");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(255, 85, 0));
        setGravity(Gravity.CENTER);
    }

    public void init(int slotId, int adSize) {
        init(slotId, adSize, true);
    }

    public void init(int slotId, int adSize, boolean trackEnvironment) {
        this.slotId = slotId;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) ((adSize == 2 ? 728 : 320) * density));
        setMinimumHeight((int) ((adSize == 2 ? 90 : 50) * density));
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (slotId > 0) listener.onLoad(MyTargetView.this);
                else listener.onNoAd("No ad", MyTargetView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) listener.onShow(this);
    }

    public void destroy() {
        listener = null;
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);

        default void onShow(MyTargetView view) {
        }
    }
}
