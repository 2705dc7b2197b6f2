// Plain stand-in for the Hillsmobi SDK: not the real SDK.
package com.hillsmobi;

public class HillsmobiAdError {
    private final String errorMsg;

    public HillsmobiAdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
