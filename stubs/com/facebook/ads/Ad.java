// Plain stand-in for the Facebook Audience Network SDK: not the real SDK.
package com.facebook.ads;

/** An ad object: the banner view, the interstitial, the rewarded video. */
public interface Ad {
}
