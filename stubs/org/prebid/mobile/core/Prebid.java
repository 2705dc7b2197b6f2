// Plain stand-in for the Prebid Mobile SDK: not the real SDK.
package org.prebid.mobile.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** Header bidding with no bid server: no bids come back, so none is attached and the ad server loads as it is. */
public final class Prebid {
    private Prebid() {
    }

    public static void init(Context context, ArrayList<AdUnit> adUnits, String accountId, AdServer adServer, Host host)
            throws PrebidException {
        if (accountId == null || accountId.isEmpty()) {
            throw new PrebidException("Invalid account id");
        }
        if (adUnits == null || adUnits.isEmpty()) {
            throw new PrebidException("No ad units");
        }
    }

    public static void attachBidsWhenReady(final Object adObj, String adUnitCode, final OnAttachCompleteListener listener,
                                           int timeoutMillis, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAttachComplete(adObj));
    }

    public static void detachUsedBid(Object adObj) {
    }

    public enum AdServer {
        MOPUB
    }

    public enum Host {
        APPNEXUS
    }

    public interface OnAttachCompleteListener {
        void onAttachComplete(Object adObj);
    }
}
