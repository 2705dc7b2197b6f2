package com.nornelia.utils.network;

/**
 * The network failed or timed out.
 */
public class NetworkException extends ConnectionException {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
