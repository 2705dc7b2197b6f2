// Plain stand-in for the Fyber Marketplace SDK's request error codes: not the real SDK.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode { INVALID_INPUT }
