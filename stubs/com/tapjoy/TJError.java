// Plain stand-in for the Tapjoy SDK: not the real SDK.
package com.tapjoy;

public class TJError {
    public final String message;

    TJError(String message) {
        this.message = message;
    }
}
