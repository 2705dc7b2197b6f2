package com.nornelia.vast.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * {@link ResultReceiver} passed to background {@link IntentService} to keep subscription on service's result.
 * Only a single result is guaranteed.
 */
public class ServiceCallbackKeeper extends ResultReceiver {
    private Callback2 callback;

    /**
     * Callback receiving the result of the intent service.
     */
    public interface Callback2 {
        void onResult(int code, Bundle extra);
    }

    public ServiceCallbackKeeper(Handler handler, Callback2 callback) {
        super(handler);
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        callback.onResult(resultCode, resultData);
        // The callback is dropped after the first delivery, so the keeper keeps no reference to it
        // afterwards; only one result is expected.
        callback = null;
    }
}
