// Plain stand-in for the Verizon-style ad SDK API under com.pelvatix.ads: not the real SDK.
package com.pelvatix.ads.inlineplacement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvatix.ads.ErrorInfo;

import java.util.List;

/** A non-empty placement id and at least one size fill: the banner is of the first size. */
public class InlineAdFactory {
    private final Context context;
    private final String placementId;
    private final List<AdSize> adSizes;
    private InlineAdFactoryListener listener;

    public InlineAdFactory(Context context, String placementId, List<AdSize> adSizes, InlineAdFactoryListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.adSizes = adSizes;
        this.listener = listener;
    }

    public void setListener(InlineAdFactoryListener listener) {
        this.listener = listener;
    }

    public void load(final InlineAdView.InlineAdListener adListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InlineAdFactoryListener factoryListener = listener;
            if (factoryListener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty() || adSizes == null || adSizes.isEmpty()) {
                factoryListener.onError(this, new ErrorInfo("No fill for placement"));
            } else {
                factoryListener.onLoaded(this, new InlineAdView(context, adSizes.get(0), adListener));
            }
        });
    }

    public interface InlineAdFactoryListener {
        void onLoaded(InlineAdFactory inlineAdFactory, InlineAdView inlineAdView);

        void onCacheLoaded(InlineAdFactory inlineAdFactory, int numRequested, int numReceived);

        void onCacheUpdated(InlineAdFactory inlineAdFactory, int cacheSize);

        void onError(InlineAdFactory inlineAdFactory, ErrorInfo errorInfo);
    }
}
