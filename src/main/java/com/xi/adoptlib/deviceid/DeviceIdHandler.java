/*
 * Fetches the Google advertising id through XIDevice and hands it to an IDeviceIdListener. The
 * first success is cached, so later calls answer at once from memory, and failed fetches are
 * retried within a fixed budget of attempts.
 */
package com.xi.adoptlib.deviceid;

import android.content.Context;

import com.xi.adhandler.util.XIDevice;

public class DeviceIdHandler {
    private static final int ATTEMPTS = 10;
    private String _receivedId;
    private final Context _context;
    /**
     * The budget belongs to the handler, not to one call: it is never reset and is shared by every
     * GetAId call.
     */
    private int _attemptsLeft;

    public DeviceIdHandler(Context context) {
        _context = context;
        _attemptsLeft = ATTEMPTS;
    }

    public void GetAId(final IDeviceIdListener listener) {
        if (_receivedId != null) {
            listener.OnDeviceIdReceived(_receivedId);
            return;
        }

        // The count drops before each fetch, so a chain of failures makes ten fetches, and the
        // tenth failure leaves it at 0 and ends the retries. A later call still fetches once,
        // taking the count negative.
        _attemptsLeft -= 1;

        XIDevice.getGoogleAID(_context, new XIDevice.AIDGetter() {
            @Override
            public void onGetAID(String advertisingId) {
                _receivedId = advertisingId;
                listener.OnDeviceIdReceived(advertisingId);
            }

            @Override
            public void onGetAIDFailed(Exception ex) {
                // A failure never calls the listener; it hears only about success.
                if (_attemptsLeft > 0)
                    GetAId(listener);
            }
        });
    }
}
