// Plain stand-in for the legacy Smaato SDK's banner view: not the real SDK.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A plain coloured view with the network's name; a positive adspace id fills, sized by the ad dimension. */
public class BannerView extends BaseView implements AdDownloaderInterface {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> adListeners = new CopyOnWriteArrayList<>();
    private BannerStateListener bannerStateListener;

    public BannerView(Context context) {
        super(context);
        setText("Smaato");
        setTextColor(0xFF1B5E20);
        setBackgroundColor(0xFFC8E6C9);
        setGravity(Gravity.CENTER);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setScalingEnabled(boolean enabled) {
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, which never reloads on its own, whereas the Smaato banner can reload
     * on a timer.
     */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void removeAdListener(AdListenerInterface listener) {
        adListeners.remove(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            final boolean filled = adSettings.adspaceId > 0;
            if (filled) {
                float density = getResources().getDisplayMetrics().density;
                setMinWidth(Math.round(adSettings.adDimension.width * density));
                setMinHeight(Math.round(adSettings.adDimension.height * density));
            }
            ReceivedBannerInterface received = new ReceivedBannerInterface() {
                @Override
                public ErrorCode getErrorCode() {
                    return filled ? ErrorCode.NO_ERROR : ErrorCode.NO_AD_AVAILABLE;
                }

                @Override
                public String getErrorMessage() {
                    return filled ? "" : "no ad for adspace " + adSettings.adspaceId;
                }
            };
            for (AdListenerInterface listener : adListeners) {
                listener.onReceiveAd(this, received);
            }
        });
    }

    public void destroy() {
        adListeners.clear();
        bannerStateListener = null;
    }
}
