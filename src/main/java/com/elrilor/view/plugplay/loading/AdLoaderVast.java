package com.elrilor.view.plugplay.loading;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.models.CreativeModelsMaker;
import com.elrilor.view.plugplay.models.CreativeModelsMakerVast;
import com.elrilor.view.plugplay.networking.modelcontrollers.OxRequesterVast;
import com.elrilor.view.plugplay.networking.parameters.AdRequestInput;
import com.elrilor.view.plugplay.networking.parameters.OxQueryArg;
import com.elrilor.view.plugplay.networking.parameters.UserParameters;
import com.elrilor.view.plugplay.sdk.OXSettings;
import com.elrilor.view.plugplay.sdk.TransactionCache;
import com.elrilor.view.plugplay.utils.logger.OXLog;

import java.lang.ref.WeakReference;

/**
 * Extends {@link AdLoaderBase}. It processes VAST ad requests and is part of {@link AdLoadManager}. It
 * returns a cached {@link OxTransaction} if there is one, otherwise it sends the ad request with
 * {@link OxRequesterVast}, passes the parsed responses to {@link CreativeModelsMakerVast} and
 * constructs the required {@link OxTransaction}.
 *
 * @see AdLoadManager
 * @see AdLoaderBase
 * @see OxRequesterVast
 * @see OxTransaction
 */

public class AdLoaderVast extends AdLoaderBase {

    private static final String TAG = AdLoaderVast.class.getSimpleName();

    private OxRequesterVast mOxRequesterVast;

    /**
     * Constructor
     *
     * @param context        - used for the ad request and for the creation of {@link OxTransaction}
     * @param configuration  - ad configuration/info input to be used for the ad request and for the
     *                       creation of {@link OxTransaction}
     * @param loadingManager - for the loader. Usually instance of the AdViewManager
     * @throws AdException if context and/or loadingManager parameter is null
     * @see {@link AdLoadManager}
     * @see {@link AdConfiguration}
     */
    public AdLoaderVast(Context context, AdConfiguration configuration, AdLoadManager.Listener loadingManager)
            throws AdException {
        super(context, configuration, loadingManager);
    }

    /**
     * Init a request for an ad. This is called by {@link AdLoadManager}.
     * Results of the ad request are returned using listeners given in constructor
     *  @see AdLoadManager
     */
    @Override
    public void load() {

        if (adConfiguration == null) {
            OXLog.warn(TAG, "No ad request configuration to load");
            return;
        }
        // Same static flag as the ACJ loader, so VAST and ACJ loads exclude each other.
        if (!sCurrentlyLoading.compareAndSet(false, true)) {
            OXLog.warn(TAG, "Previous load is in progress. Load() ignored.");
            return;
        }

        loadAdForDisplay();
    }

    private void loadAdForDisplay() {

        boolean isProcessPending = false;

        OXLog.debug(TAG, "cache: Before AdLoad: cached ad count: " + TransactionCache.getCachedVastAdCount());

        // A cached transaction for this vastURL, if any, is used in place of a network request.
        OxTransaction tempTransaction = TransactionCache.getInstance().popTransaction(adConfiguration.vastURL);
        if (tempTransaction != null) {
            OXLog.debug(TAG, "cache: Getting the ad from cache for " + adConfiguration.vastURL);
            OXLog.debug(TAG, "cache: Sending  onAdReadyForDisplay for " + adConfiguration.vastURL);
            // No request will complete to clear the flag, so it is cleared here. It is cleared
            // before the callback so the listener can start another load from inside it.
            sCurrentlyLoading.set(false);
            isProcessPending = true;
            mAdLoadManagerListener.onAdReadyForDisplay(tempTransaction);
        }
        // isProcessPending is true only on a cache hit.
        if (!isProcessPending) {
            requestAd();
        }
    }

    private void requestAd() {

        try {
            OXLog.debug(TAG, "cache: Making a fresh load for " + adConfiguration.vastURL);
            // This resolves to the VAST CreativeModelsMakerListener declared below, which shadows
            // the base class one. The transaction it builds therefore gets the VAST
            // OxTransactionListener.
            mCreativeModelsMaker = new CreativeModelsMakerVast(new CreativeModelsMakerListener(this));
            sendVastAdRequest(mContext, adConfiguration);
        } catch (AdException e) {
            mAdLoadManagerListener.onFailedToLoadAd(e, loaderIdentifier);
        }
    }

    /**
     * Creates the OxRequesterVast and starts the ad request. Does nothing if the configuration
     * is null.
     *
     * @param configuration       - {@link AdConfiguration} configuration
     * @param context             - {@link Context} is needed for this job.
     * @see AdConfiguration
     * @see Context
     */
    @VisibleForTesting
    private void sendVastAdRequest(Context context, AdConfiguration configuration) {
        if (configuration == null) {
            OXLog.warn(TAG, "Config is null. Can not proceed with AdRequest");
            return;
        }

        AdRequestInput adRequestInput;
        UserParameters userParameters = configuration.userParameters;
        if (userParameters != null) {
            adRequestInput = userParameters.getAdRequestInput();
        } else {
            adRequestInput = new AdRequestInput();
        }

        // These arguments are added to whichever input is used, including the one taken from
        // userParameters.
        adRequestInput.queryArgs.put(OxQueryArg.VIDEO_PREVENT_COOKIE_SYNCING_REDIRECT, "true");
        adRequestInput.queryArgs.put(OxQueryArg.MISC_MIME_TYPE, "video/mp4, video/3gpp, video/webm, video/mkv");

        // The rewarded argument is sent only for rewarded configurations; otherwise it is left out
        // entirely.
        if (configuration.isRewarded) {
            adRequestInput.queryArgs.put(OxQueryArg.VIDEO_REWARDED, "1");
        }

        mOxRequesterVast = new OxRequesterVast(context, configuration, adRequestInput);
        mOxRequesterVast.startAdRequest(new OxAdParserListener(this));
    }

    /**
     * Calls {@link AdLoaderBase}'s destroy method. Also destroys the requester.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (mOxRequesterVast != null) {
            OXLog.debug(TAG, "cache: mOxRequesterVast is getting destroyed");

            mOxRequesterVast.destroy();
        }
    }

    /**
     * The class to get the callback for the loaded {@link OxTransaction}
     */
    class OxTransactionListener implements OxTransaction.Listener {
        /**
         * Shadows the base class listener so precached transactions can be moved into
         * TransactionCache.
         */
        private WeakReference<AdLoaderVast> mWeakAdLoader;

        OxTransactionListener(AdLoaderVast adLoader) {
            mWeakAdLoader = new WeakReference<AdLoaderVast>(adLoader);
        }

        @Override
        public void onSuccess(OxTransaction oxTransaction) {
            AdLoaderVast adLoader = mWeakAdLoader.get();
            if (adLoader == null) {
                OXLog.warn(TAG, "AdLoadManager is null");
                return;
            }

            // While precaching, the transaction is stored under vastURL and the loader drops its
            // reference. Without the drop, destroy() would destroy the cached transaction.
            if (OXSettings.getIsCurrentlyPrecachingAd()) {
                // Cache ad
                TransactionCache.getInstance().putTransaction(adLoader.adConfiguration.vastURL, adLoader.mOxTransaction);
                adLoader.mOxTransaction = null;
            }

            // The listener is notified whether or not the transaction was cached.
            adLoader.mAdLoadManagerListener.onAdReadyForDisplay(oxTransaction);
        }

        @Override
        public void onFailure(AdException adException) {
            OXLog.error(TAG, adException.getMessage());

            AdLoaderVast adLoader = mWeakAdLoader.get();
            if (adLoader == null) {
                OXLog.warn(TAG, "AdLoadManager is null");
                return;
            }

            // Uses the identifier of the loader that made the request.
            adLoader.mAdLoadManagerListener.onFailedToLoadAd(adException, adLoader.loaderIdentifier);
        }
    }

    /**
     * Callback to get the creative models and create the {@link OxTransaction}
     */
    public class CreativeModelsMakerListener extends
            CreativeModelsMaker.Listener<CreativeModelsMaker.Result> {
        private WeakReference<AdLoaderVast> mWeakAdLoader;

        CreativeModelsMakerListener(AdLoaderVast adLoader) {
            mWeakAdLoader = new WeakReference<AdLoaderVast>(adLoader);
        }

        public void onResult(CreativeModelsMaker.Result result) {
            AdLoaderVast adLoader = mWeakAdLoader.get();
            if (adLoader == null) {
                OXLog.warn(TAG, "AdLoadManager is null");
                return;
            }

            try {
                adLoader.mOxTransaction =
                        new OxTransaction(adLoader.mContext, result.creativeModels,
                                result.transactionState,
                                new OxTransactionListener(adLoader));
                // The identifier and the creation time, in milliseconds since the epoch, travel
                // with the transaction so they stay available once it is cached.
                adLoader.mOxTransaction.loaderIdentifier = adLoader.loaderIdentifier;
                adLoader.mOxTransaction.transactionCreateTime = System.currentTimeMillis();

            } catch (AdException exp) {
                adLoader.mAdLoadManagerListener.onFailedToLoadAd(exp, loaderIdentifier);
                return;
            }

            // Started only after the transaction and its fields are set, so a cached copy always
            // carries them.
            adLoader.mOxTransaction.startCreativeFactories();
        }

        @Override
        public void onFailure(AdException e) {
            AdLoaderVast adLoader = mWeakAdLoader.get();
            if (adLoader == null) {
                OXLog.warn(TAG, "AdLoadManager is null");
                return;
            }
            adLoader.mAdLoadManagerListener.onFailedToLoadAd(e, adLoader.loaderIdentifier);
        }
    }
}
