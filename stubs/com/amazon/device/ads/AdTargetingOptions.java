// Plain stand-in for the Amazon Mobile Ads SDK: not the real SDK.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
