// Plain stand-in for the Verizon-style ad SDK API under com.pelvatix.ads: not the real SDK.
package com.pelvatix.ads.inlineplacement;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvatix.ads.ErrorInfo;

import java.util.Map;

/** The banner: a plain purple rectangle reading "Verizon", sized as asked. */
public class InlineAdView extends TextView {
    final InlineAdListener listener;

    InlineAdView(Context context, AdSize size, InlineAdListener listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
        setText("Verizon");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF6A1B9A);
    }

    /**
     * The stub ignores the interval, so this banner never reloads and never calls onAdRefreshed.
     * The Verizon Ads SDK's inline view reloads its ad at the interval it is given.
     */
    public void setRefreshInterval(int refreshInterval) {
    }

    public interface InlineAdListener {
        void onError(InlineAdView inlineAdView, ErrorInfo errorInfo);

        void onResized(InlineAdView inlineAdView);

        void onExpanded(InlineAdView inlineAdView);

        void onCollapsed(InlineAdView inlineAdView);

        void onClicked(InlineAdView inlineAdView);

        void onAdLeftApplication(InlineAdView inlineAdView);

        void onAdRefreshed(InlineAdView inlineAdView);

        void onEvent(InlineAdView inlineAdView, String source, String eventId, Map<String, Object> arguments);
    }
}
