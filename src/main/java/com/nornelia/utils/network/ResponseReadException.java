package com.nornelia.utils.network;

/**
 * The response body could not be read.
 */
public class ResponseReadException extends ResponseException {
    public ResponseReadException(Throwable cause) {
        super(cause);
    }
}
