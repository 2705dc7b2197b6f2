// Plain stand-in for the InMobi SDK's init listener: not the real SDK.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** error is null on success. */
    void onInitializationComplete(Error error);
}
