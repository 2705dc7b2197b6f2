// Plain stand-in for the Tapjoy SDK: not the real SDK.
package com.tapjoy;

public interface TJActionRequest {
}
