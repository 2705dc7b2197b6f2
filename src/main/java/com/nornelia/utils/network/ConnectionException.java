package com.nornelia.utils.network;

/**
 * The server could not be reached.
 */
public class ConnectionException extends Exception {
    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
