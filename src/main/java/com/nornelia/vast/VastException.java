package com.nornelia.vast;

/**
 * A VAST ad that cannot be had, parsed or shown.
 */
public class VastException extends Exception {
    public VastException(String message) {
        super(message);
    }

    public VastException(String message, Throwable cause) {
        super(message, cause);
    }
}
