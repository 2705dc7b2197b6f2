// Plain stand-in for the Smaato SDK's rewarded error: not the real SDK.
package com.smaato.sdk.rewarded;

public enum RewardedError { INVALID_REQUEST, AD_UNLOADED }
