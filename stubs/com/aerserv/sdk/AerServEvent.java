// Plain stand-in for the AerServ SDK: not the real SDK.
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED,
    PRELOAD_READY,
    AD_FAILED,
    AD_IMPRESSION,
    AD_CLICKED,
    AD_DISMISSED,
    VC_REWARDED
}
