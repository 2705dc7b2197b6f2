// Plain stand-in for the Fyber Marketplace SDK's video listener: not the real SDK.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onPlayerError();

    void onProgress(int totalDurationInMsec, int positionInMsec);

    void onCompleted();
}
