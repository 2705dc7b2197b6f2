// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.elrilor.view.plugplay.errors.AdException;

/**
 * Base of the banner and interstitial views: a plain red rectangle reading "OpenX", sized by its
 * layout parameters (a filled banner: 320x50 dp at least). A non-empty ad unit id fills;
 * callbacks come on the main looper.
 */
public abstract class AdView extends TextView {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final String adUnitId;
    protected boolean loaded;

    protected AdView(Context context, String adUnitId) throws AdException {
        super(checked(context));
        this.adUnitId = adUnitId;
        setText("OpenX");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFD32F2F);
    }

    private static Context checked(Context context) throws AdException {
        if (context == null) {
            throw new AdException("SDK internal error: context is null");
        }
        return context;
    }

    protected boolean fills() {
        return adUnitId != null && !adUnitId.isEmpty();
    }

    public void destroy() {
        loaded = false;
        handler.removeCallbacksAndMessages(null);
    }
}
