package com.nornelia.utils.network;

/**
 * The response could not be read.
 */
public class ResponseException extends Exception {
    public ResponseException(Throwable cause) {
        super(cause);
    }
}
