// Plain stand-in for the ironSource SDK: not the real SDK.
package com.ironsource.mediationsdk.logger;

public class IronSourceLoggerManager {
    private static final IronSourceLoggerManager logger = new IronSourceLoggerManager();

    private IronSourceLoggerManager() {
    }

    public static IronSourceLoggerManager getLogger(int debugLevel) {
        return logger;
    }
}
