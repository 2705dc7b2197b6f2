// Plain stand-in for the OpenX-style ad SDK API under com.elrilor.view.plugplay: not the real SDK.
package com.elrilor.view.plugplay.errors;

public class AdException extends Exception {
    public AdException(String message) {
        super(message);
    }
}
