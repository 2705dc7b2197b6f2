// Plain stand-in for the Smaato SDK's configuration: not the real SDK.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

/**
 * The setters in this stub ignore their arguments, so the built Config carries no log level, HTTPS
 * flag or content rating, unlike the Smaato builder.
 */
public final class Config {
    private Config() {
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    public static final class ConfigBuilder {
        public ConfigBuilder setLogLevel(LogLevel logLevel) {
            return this;
        }

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            return this;
        }

        public ConfigBuilder setAdContentRating(AdContentRating rating) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
