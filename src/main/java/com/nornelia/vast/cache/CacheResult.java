package com.nornelia.vast.cache;

/**
 * Outcome of caching a VAST ad: code 0 success, 1 failure with its error.
 */
class CacheResult {
    final int code;
    final String error;

    CacheResult(int code, String error) {
        this.code = code;
        this.error = error;
    }

    CacheResult(Exception e) {
        this(1, e.toString());
    }

    static CacheResult success() {
        return new CacheResult(0, null);
    }
}
