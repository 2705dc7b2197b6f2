package com.elrilor.view.plugplay.loading;

import android.content.Context;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.utils.logger.OXLog;

/**
 * Creates {@link AdLoaderAcj} for  the
 * {@link com.elrilor.view.plugplay.models.AdConfiguration.AdUnitIdentifierType#BANNER} or
 * {@link com.elrilor.view.plugplay.models.AdConfiguration.AdUnitIdentifierType#INTERSTITIAL} AdUnit.
 * It also creates {@link AdLoaderVast} for the
 * {@link AdConfiguration.AdUnitIdentifierType#VAST} ad unit.
 *
 *
 * @see AdLoadManager
 * @see AdLoaderAcj
 * @see AdLoaderVast
 * @see AdConfiguration.AdUnitIdentifierType
 */

public class AdLoaderFactory {
    private static final String TAG = AdLoaderFactory.class.getSimpleName();

    public static AdLoaderBase createLoader(Context context, AdConfiguration configuration,
                                            AdLoadManager.Listener listener) throws AdException {

        AdLoaderBase loader;

        // A null configuration or a null adUnitIdentifierType throws NullPointerException here
        // rather than AdException.
        switch(configuration.adUnitIdentifierType) {
            // Banner and interstitial units share the ACJ loader.
            case BANNER:
            case INTERSTITIAL:
                loader = new AdLoaderAcj(context, configuration, listener);
                break;
            case VAST:
                loader = new AdLoaderVast(context, configuration, listener);
                break;
            // Any other type fails with AdException, which AdLoadManager.load() reports to its
            // listener.
            default:
                OXLog.error(TAG, "Unable to create a loader for an unknown adtype");
                throw new AdException("SDK internal error", "Unable to create a loader for an unknown adtype");
        }

        return loader;
    }
}
