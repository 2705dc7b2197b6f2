/*
 * Integer codes for ad lifecycle events, numbered 0 to 4 from cached to failed.
 */
package com.xi.adoptlib.consts;

public final class AdEventType {
    public static final int Cached = 0;
    public static final int Showed = 1;
    public static final int Clicked = 2;
    public static final int Closed = 3;
    public static final int Failed = 4;
}
