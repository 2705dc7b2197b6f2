// Plain stand-in for the Prebid Mobile SDK: not the real SDK.
package org.prebid.mobile.core;

public abstract class AdUnit {
    AdUnit() {
    }
}
