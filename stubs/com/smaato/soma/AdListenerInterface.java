// Plain stand-in for the legacy Smaato SDK's banner listener: not the real SDK.
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner);
}
