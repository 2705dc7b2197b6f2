// Plain stand-in for the AppMonet SDK: not the real SDK.
package com.monet.bidder;

public enum AppMonetErrorCode {
    NO_FILL
}
