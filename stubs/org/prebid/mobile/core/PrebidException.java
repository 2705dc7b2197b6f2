// Plain stand-in for the Prebid Mobile SDK: not the real SDK.
package org.prebid.mobile.core;

public class PrebidException extends Exception {
    PrebidException(String message) {
        super(message);
    }
}
