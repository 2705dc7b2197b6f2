// Plain stand-in for the InMobi SDK's request status: not the real SDK.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { REQUEST_INVALID }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /** The stand-in's one failure: a placement id that is not positive. */
    static InMobiAdRequestStatus invalidPlacement(long placementId) {
        return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "invalid placement id " + placementId);
    }
}
