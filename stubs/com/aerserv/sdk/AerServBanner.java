// Plain stand-in for the AerServ SDK: not the real SDK.
package com.aerserv.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a plain teal rectangle reading "AerServ", sized by its layout parameters. */
public class AerServBanner extends TextView implements AerServAd {
    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
        setText("AerServ");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF00897B);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    /** Loads the configured placement: AD_LOADED, or AD_FAILED for an empty placement. */
    public void show() {
        if (config != null) {
            config.post(config.fills() ? AerServEvent.AD_LOADED : AerServEvent.AD_FAILED);
        }
    }

    public void pause() {
    }

    public void play() {
    }

    public void kill() {
        config = null;
    }
}
