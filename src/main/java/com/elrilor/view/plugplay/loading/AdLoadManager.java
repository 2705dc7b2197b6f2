package com.elrilor.view.plugplay.loading;

import android.content.Context;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.utils.logger.OXLog;

/**
 * Holds an {@link AdLoaderBase} created by {@link AdLoaderFactory}. The loader depends on the
 * {@link AdConfiguration#adUnitIdentifierType} in the {@link AdConfiguration}. One is
 * {@link AdLoaderAcj} for ACJ ad requests. The other one is {@link AdLoaderVast} for VAST ad
 * requests. AdLoaderBase is the parent of all loaders and creates the {@link OxTransaction}
 * from the creative models sent by {@link com.elrilor.view.plugplay.models.CreativeModelsMaker}.
 *
 * @see AdConfiguration#adUnitIdentifierType
 * @see AdConfiguration
 * @see AdLoaderAcj
 * @see AdLoaderVast
 */
public class AdLoadManager {
    private static final String TAG = AdLoadManager.class.getSimpleName();

    /**
     * The loader keeps a reference to this same object, so edits to its fields reach an existing
     * loader. Assigning a new AdConfiguration here after the first load() does not.
     */
    public AdConfiguration adConfiguration = new AdConfiguration();

    /**
     * Interface used to pass result of the Ad Loading process
     */
    public static interface Listener {

        /**
         * Called when the ad is loaded and ready to be displayed
         * @param oxTransaction - Ad object with parsed creative models
         */
        void onAdReadyForDisplay(OxTransaction oxTransaction);

        /**
         * Called when loading the ad failed, e.g. the loader could not be created, the ad
         * response was invalid or the {@link OxTransaction} could not be created.
         *
         * @param adException containing the reason and useful information
         * @param loaderIdentifier loader identifier, may be null
         */
        void onFailedToLoadAd(AdException adException, String loaderIdentifier);
    }

    private Context mContext;
    private Listener mAdLoadManagerListener;

    private AdLoaderBase mAdLoader;

    /**
     * Constructor
     *
     * @param context  - passed on to the created loader
     * @param listener - for the loader. Usually instance of the AdViewManager
     * @throws AdException if context and/or Listener is null
     * @see {@link Listener}
     */
    public AdLoadManager(Context context, Listener listener) throws AdException {

        // Both arguments are checked here so load() and the failure path never have to deal with a
        // null context or listener.
        if (context == null) {
            OXLog.error(TAG, "Context is null");
            throw new AdException("SDK internal error", "Context is null");
        }

        if (listener == null) {
            OXLog.error(TAG, "Listener is null");
            throw new AdException("SDK internal error", "Listener is null");
        }

        mContext = context;
        mAdLoadManagerListener = listener;
    }

    /**
     * Creates the loader on first use and starts loading an OXTransaction. If the loader can not
     * be created, the listener is notified of the failure.
     */
    public void load() {
        // The loader type is chosen once, from adUnitIdentifierType at the first load(). Later
        // calls reuse that loader even if the type changes.
        if (mAdLoader == null) {
            try {
                mAdLoader = AdLoaderFactory.createLoader(mContext, adConfiguration, mAdLoadManagerListener);
            } catch (AdException e) {
                // No loader exists yet, so the identifier is null. mAdLoader stays null, so the
                // next load() tries to create the loader again.
                mAdLoadManagerListener.onFailedToLoadAd(e, null);
                return;
            }
        }

        mAdLoader.load();
    }

    public AdLoaderBase getAdLoader() {
        return mAdLoader;
    }

    /**
     * Makes sure internal objects used by this class are cleared/destroyed
     */
    public void destroy() {
        // mAdLoader is null when load() never ran or the loader could not be created.
        if (null != mAdLoader) {
            mAdLoader.destroy();
        }
    }
}
