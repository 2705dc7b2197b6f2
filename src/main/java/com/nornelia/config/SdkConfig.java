package com.nornelia.config;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * SDK configuration, affects behavior of the SDK.
 */
public final class SdkConfig {
    /**
     * Whether AdM caching is enabled, true by default
     */
    private final boolean cachingEnabled;
    /**
     * Whether reporting AdM load fails is enabled, true by default
     */
    private final boolean admFailReportingEnabled;
    /**
     * Set of containers to be excluded from reporting,
     * empty set by default.
     */
    private final Set<String> excluded;


    /**
     * Process-wide and held outside any instance. It is false until GDPRconsentflag is called, and
     * is left out of equals and toString.
     */
    private static boolean gdprConsentFlag = false;

    private SdkConfig(boolean cachingEnabled, boolean admFailReportingEnabled, Set<String> excluded) {
        this.cachingEnabled = cachingEnabled;
        this.admFailReportingEnabled = admFailReportingEnabled;
        this.excluded = excluded;
    }

    public static void GDPRconsentflag(boolean value) {
        gdprConsentFlag = value;
    }

    public static boolean getGdprConsentFlag() {
        return gdprConsentFlag;
    }

    public static SdkConfig getSdkConfig(Context context) {
        // load() must return a Builder, otherwise this cast throws ClassCastException.
        return ((Builder) new SdkConfigLoader(context).load()).build();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other != null && getClass() == other.getClass()) {
            SdkConfig sdkConfig = (SdkConfig) other;
            if (cachingEnabled == sdkConfig.cachingEnabled
                    && admFailReportingEnabled == sdkConfig.admFailReportingEnabled
                    && excluded != null) {
                return excluded.equals(sdkConfig.excluded);
            }
            if (sdkConfig.excluded == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Containers excluded from reporting
     *
     * @return set of excluded containers
     */
    public final Set<String> getExcluded() {
        // Returns the stored set itself, not a copy.
        return excluded;
    }

    /**
     * Does SDK report AdM load fails?
     *
     * @return whether load fails are reported
     */
    public final boolean isAdmFailReportingEnabled() {
        return admFailReportingEnabled;
    }

    /**
     * Whether AdM caching is enabled
     *
     * @return true if caching is enabled
     */
    public final boolean isCachingEnabled() {
        return cachingEnabled;
    }

    @Override
    public final String toString() {
        return "SdkConfig{" +
                "cachingEnabled=" + cachingEnabled +
                ", excludedContainers=" + excluded +
                '}';
    }

    /**
     * Builder class for {@link SdkConfig}s
     */
    public static class Builder {
        /**
         * Defaults: caching and fail reporting enabled, no excluded containers.
         */
        boolean cachingEnabled = true;
        boolean admFailReportingEnabled = true;
        Set<String> excluded = new HashSet<>();

        private SdkConfigLoader loader;

        Builder(SdkConfigLoader loader) {
            this.loader = loader;
        }

        final SdkConfig build() {
            // The builder's set is passed by reference, so later changes to it show in the built
            // config.
            return new SdkConfig(cachingEnabled, admFailReportingEnabled, excluded);
        }

    }
}
