package com.pelvatix.ads.nativeopenrtbnativeadapter;

import android.content.Context;

import com.pelvatix.ads.AdContent;
import com.pelvatix.ads.ContentFilter;
import com.pelvatix.ads.Logger;
import com.pelvatix.ads.Plugin;
import com.pelvatix.ads.nativeplacement.NativeAd;
import com.pelvatix.ads.openrtbnativecontroller.OpenRTBNativeController;

import java.net.URI;
import java.net.URL;

/**
 * NativeOpenRTBNativeAdapterPlugin is a utility class used to
 * register the  {@link NativeOpenRTBNativeAdapter} with the
 * {@link com.pelvatix.ads.nativeplacement.NativeAd}
 * plugin registry.
 *
 */
public class NativeOpenRTBNativeAdapterPlugin extends Plugin {

    private final static String PLUGIN_ID = "com.pelvatix.ads.nativeopenrtbnativeadapter";
    private static final String PLUGIN_NAME = "Native OpenRTB Native Adapter";
    private static final String PLUGIN_VERSION = "1.0.0-34d88cd";
    private static final String PLUGIN_AUTHOR = "Example Ads";
    /**
     * No contact email or website is supplied; both are passed to Plugin as null.
     */
    private static final URI PLUGIN_EMAIL = null;
    private static final URL PLUGIN_WEBSITE = null;
    /**
     * A minimum of 1 places no practical API level restriction on the plugin.
     */
    private static final int PLUGIN_MIN_API_LEVEL = 1;

    private static final Logger logger =
            Logger.getInstance(NativeOpenRTBNativeAdapterPlugin.class);


    /**
     * Constructor for the plugin.
     *
     * @param context {@link android.content.Context}
     */
    public NativeOpenRTBNativeAdapterPlugin(final Context context) {
        super(context, PLUGIN_ID, PLUGIN_NAME, PLUGIN_VERSION, PLUGIN_AUTHOR,
            PLUGIN_EMAIL, PLUGIN_WEBSITE, PLUGIN_MIN_API_LEVEL);
    }

    /**
     * Prepares the plugin to be enabled (create plugin factories, etc).
     */
    @Override
    protected boolean prepare() {
        logger.d("Preparing NativeOpenRTBNativeAdapterPlugin");
        // The filter decides, for each ad content, whether this adapter class is used for a
        // NativeAd. It delegates to the controller so the adapter is chosen only for content the
        // controller itself accepts.
        registerAdAdapter(NativeAd.class, NativeOpenRTBNativeAdapter.class, new ContentFilter() {
            @Override
            public boolean accepts(AdContent adContent) {
                return OpenRTBNativeController.accepts(adContent);
            }
        });

        // Registration has no failure path here, so prepare always reports success.
        return true;
    }

    /**
     * Does any plugin clean up here upon disable.
     */
    @Override
    protected void onPluginDisabled() {
        // Nothing to do
    }

    /**
     * Does any plugin initialization necessary only upon enabling a plugin
     * (or re-enabling it).
     */
    @Override
    protected void onPluginEnabled() {
        // Nothing to do
    }
}
