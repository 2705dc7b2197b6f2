// Plain stand-in for the Tapjoy SDK: not the real SDK.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
