// Plain stand-in for the legacy Smaato SDK's ad downloader type: not the real SDK.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
