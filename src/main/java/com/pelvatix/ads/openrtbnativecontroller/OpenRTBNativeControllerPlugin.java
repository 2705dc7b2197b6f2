/*
 * Registers the OpenRTB native controller with the plugin framework by passing fixed identity
 * metadata to the Plugin base constructor; preparation always reports success, and enabling or
 * disabling it does nothing.
 */
package com.pelvatix.ads.openrtbnativecontroller;

import android.content.Context;

import com.pelvatix.ads.Plugin;

import java.net.URI;
import java.net.URL;

public class OpenRTBNativeControllerPlugin extends Plugin {
    // Plugin metadata definitions.
    private static final String PLUGIN_ID = "com.pelvatix.ads.openrtbnativecontroller";
    private static final String PLUGIN_NAME = "OpenRTB Native Controller";
    private static final String PLUGIN_VERSION = "1.0.0-1bad721";
    private static final String PLUGIN_AUTHOR = "Verizon";
    /**
     * Email and website are left null, so the base constructor gets no contact details.
     */
    private static final URI PLUGIN_EMAIL = null;
    private static final URL PLUGIN_WEBSITE = null;
    private static final int PLUGIN_MIN_API_LEVEL = 1;

    public OpenRTBNativeControllerPlugin(final Context context) {
        super(context, PLUGIN_ID, PLUGIN_NAME, PLUGIN_VERSION, PLUGIN_AUTHOR,
                PLUGIN_EMAIL, PLUGIN_WEBSITE, PLUGIN_MIN_API_LEVEL);
    }

    @Override
    protected boolean prepare() {
        // Always returns true, because this class holds no state to set up.
        return true;
    }

    @Override
    protected void onPluginEnabled() {
    }

    @Override
    protected void onPluginDisabled() {
    }
}
