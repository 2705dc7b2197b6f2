// Plain stand-in for the AerServ SDK: not the real SDK.
package com.aerserv.sdk;

public interface AerServAd {
}
