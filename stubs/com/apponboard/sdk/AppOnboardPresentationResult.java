// Plain stand-in for the AppOnboard SDK: not the real SDK.
package com.apponboard.sdk;

public final class AppOnboardPresentationResult {
    private final boolean success;
    private final boolean visitedStore;

    AppOnboardPresentationResult(boolean success, boolean visitedStore) {
        this.success = success;
        this.visitedStore = visitedStore;
    }

    public boolean success() {
        return success;
    }

    public boolean visitedStore() {
        return visitedStore;
    }

    @Override
    public String toString() {
        return "AppOnboardPresentationResult{success=" + success + ", visitedStore=" + visitedStore + "}";
    }
}
