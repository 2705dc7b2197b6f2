package com.nornelia.utils.network;

/**
 * An HTTP request failed: a bad URL or an error status.
 */
public class HttpException extends RequestException {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
