/*
 * Supplies the shared state and callback chain for ad loaders. A subclass's load() starts a
 * request, OxAdParserListener receives the parsed responses and hands them to the creative models
 * maker, and CreativeModelsMakerListener builds an OxTransaction and starts its creative
 * factories. OxTransactionListener then forwards the ready transaction to the
 * AdLoadManager.Listener, and every failure along the chain goes to onFailedToLoadAd. A static
 * AtomicBoolean shared by all loaders marks a load in flight; it is cleared when a response is
 * parsed or fails, and on destroy. Each callback holds its loader only through a WeakReference and
 * drops the event once the loader is gone.
 */
package com.elrilor.view.plugplay.loading;

import android.content.Context;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.models.CreativeModelsMaker;
import com.elrilor.view.plugplay.parser.OxAdResponseParserBase;
import com.elrilor.view.plugplay.utils.logger.OXLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class that all loaders implement. AdLoader is a part of {@link AdLoadManager}.
 *
 * @see AdLoaderAcj
 */
public abstract class AdLoaderBase {

    private static final String TAG = AdLoaderBase.class.getSimpleName();

    /**
     * Reported with failures so the listener can tell loaders apart; this class never assigns it,
     * so it is null unless a caller sets it.
     */
    public String loaderIdentifier;

    /**
     * A boolean flag to notify that an ad load is in progress
     */
    protected static AtomicBoolean sCurrentlyLoading;

    /**
     * Loader callbacks to final interface implementation. e.g.
     * {@link com.elrilor.view.plugplay.views.AdViewManager}. Check
     * {@link com.elrilor.view.plugplay.loading.AdLoadManager.Listener} for more details.
     */
    protected AdLoadManager.Listener mAdLoadManagerListener;

    /**
     * Makes the creative models from the parsed ad responses
     */
    protected CreativeModelsMaker mCreativeModelsMaker;

    /**
     * Instance of a loaded {@link OxTransaction} that will be returned by
     * the associated/derived loader
     */
    protected OxTransaction mOxTransaction;

    /**
     * Public and may be null; both subclasses' load() return early with a warning when it is.
     */
    public AdConfiguration adConfiguration;

    protected Context mContext;

    public AdLoaderBase(Context context, AdConfiguration configuration, AdLoadManager.Listener loadingManager)
            throws AdException {

        if (context == null) {
            OXLog.error(TAG, "Context is null");
            throw new AdException("SDK internal error", "Context is null");
        }

        if (loadingManager == null) {
            OXLog.error(TAG, "Listener is null");
            throw new AdException("SDK internal error", "Listener is null");
        }
        mContext = context;
        mAdLoadManagerListener = loadingManager;
        this.adConfiguration = configuration;
        // Because the field is static, constructing any loader replaces the flag with a fresh
        // false one shared from then on, so a load still pending on an earlier loader no longer
        // blocks the next load() call.
        sCurrentlyLoading = new AtomicBoolean();
    }

    public abstract void load();

    /**
     * Clean everything used by AdLoadManager
     */
    public void destroy() {

        // Clearing the flag lets a later load() pass its compareAndSet(false, true) check instead
        // of being ignored as already in progress.
        sCurrentlyLoading.set(false);

        if (mOxTransaction != null) {
            mOxTransaction.destroy();
        }
    }
    public class OxAdParserListener implements OxAdResponseParserBase.OxAdResponseParserListener {
        private WeakReference<AdLoaderBase> mWeakAdLoader;

        OxAdParserListener(AdLoaderBase adLoader) {
            // The weak reference keeps a pending network callback from holding a destroyed loader;
            // if it has been collected, the response is dropped.
            mWeakAdLoader = new WeakReference<AdLoaderBase>(adLoader);
        }

        @Override
        public void onParsed(OxAdResponseParserBase... parsers) {
            //Once the response is parsed another "load" call can be started.
            AdLoaderBase adLoader = mWeakAdLoader.get();
            if (adLoader == null) {
                OXLog.warn(TAG, "onResponse: AdLoadManager is null");
                return;
            }
            // Cleared before models are made, so another load() may start while models for this
            // response are still being built.
            sCurrentlyLoading.set(false);

            // Relies on the subclass having created mCreativeModelsMaker in load() before the
            // request was sent.
            adLoader.mCreativeModelsMaker.makeModels(adLoader.adConfiguration, parsers);
        }

        @Override
        public void onError(String error, long responseTimeout) {
            failedToLoadAd(error);
        }

        @Override
        public void onErrorWithException(Exception exception, long responseTimeout) {
            // A null exception message is concatenated as the text "null" in the logged and
            // reported error.
            failedToLoadAd(exception.getMessage());
        }

        private void failedToLoadAd(String errorMessage) {
            AdLoaderBase adLoader = mWeakAdLoader.get();
            if (adLoader == null) {
                return;
            }
            OXLog.error(TAG, "Invalid ad response: " + errorMessage);
            // Failures clear the flag too; otherwise every later load() would be ignored.
            sCurrentlyLoading.set(false);
            adLoader.mAdLoadManagerListener.onFailedToLoadAd(new AdException("SDK internal error", "Invalid ad response: " + errorMessage),
                    loaderIdentifier);
        }
    }

    class OxTransactionListener implements OxTransaction.Listener {
        private WeakReference<AdLoaderBase> mWeakAdLoadManager;

        OxTransactionListener(AdLoaderBase adLoadManager) {
            mWeakAdLoadManager = new WeakReference<AdLoaderBase>(adLoadManager);
        }

        public void onSuccess(OxTransaction oxTransaction) {
            AdLoaderBase adLoadManager = mWeakAdLoadManager.get();
            if (adLoadManager == null) {
                OXLog.warn(TAG, "onSuccess: AdLoadManager is null");
                return;
            }

            // Forwards the transaction given by the callback; mOxTransaction keeps its own
            // reference so destroy() can release it.
            adLoadManager.mAdLoadManagerListener.onAdReadyForDisplay(oxTransaction);
        }

        public void onFailure(AdException adException) {
            OXLog.error(TAG, adException.getMessage());
            AdLoaderBase adLoadManager = mWeakAdLoadManager.get();
            if (adLoadManager == null) {
                OXLog.warn(TAG, "onFailure: AdLoadManager is null");
                return;
            }
            adLoadManager.mAdLoadManagerListener.onFailedToLoadAd(adException, loaderIdentifier);
        }
    }

    public class CreativeModelsMakerListener extends
            CreativeModelsMaker.Listener<CreativeModelsMaker.Result> {
        private WeakReference<AdLoaderBase> mWeakAdLoadManager;

        CreativeModelsMakerListener(AdLoaderBase adLoader) {
            mWeakAdLoadManager = new WeakReference<AdLoaderBase>(adLoader);
        }

        public void onResult(CreativeModelsMaker.Result result) {
            AdLoaderBase adLoader = mWeakAdLoadManager.get();
            if (adLoader == null) {
                OXLog.warn(TAG, "onResult: AdLoadManager is null");
                return;
            }
            try {
                // Stored on the loader before the factories start, so destroy() can reach the
                // transaction while it is still being built.
                adLoader.mOxTransaction = new OxTransaction(
                    adLoader.mContext, result.creativeModels, result.transactionState,
                    new OxTransactionListener(adLoader));
            } catch (AdException exp) {
                adLoader.mAdLoadManagerListener.onFailedToLoadAd(exp, loaderIdentifier);
                return;
            }

            // Reached only when construction succeeded; a failed construction has already been
            // reported above and returned.
            adLoader.mOxTransaction.startCreativeFactories();
}

        public void onFailure(AdException adException) {
            AdLoaderBase adLoader = mWeakAdLoadManager.get();
            if (adLoader == null) {
                OXLog.warn(TAG, "onFailure: AdLoadManager is null");
                return;
            }
            adLoader.mAdLoadManagerListener.onFailedToLoadAd(adException, loaderIdentifier);
        }
    }
}
