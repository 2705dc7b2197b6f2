package com.elrilor.view.plugplay.loading;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.elrilor.view.plugplay.errors.AdException;
import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.models.CreativeModelsMakerAcj;
import com.elrilor.view.plugplay.networking.modelcontrollers.OxRequesterAcj;
import com.elrilor.view.plugplay.networking.parameters.AdRequestInput;
import com.elrilor.view.plugplay.networking.parameters.UserParameters;
import com.elrilor.view.plugplay.utils.helpers.RefreshTimerTask;
import com.elrilor.view.plugplay.utils.helpers.RefreshTriggered;
import com.elrilor.view.plugplay.utils.helpers.Utils;
import com.elrilor.view.plugplay.utils.logger.OXLog;
import com.elrilor.view.plugplay.views.AdViewManager;

/**
 * Extends {@link AdLoaderBase}. It processes ACJ ad requests and is part of {@link AdLoadManager}. It
 * sends the ad request with {@link OxRequesterAcj}, passes the parsed responses to
 * {@link CreativeModelsMakerAcj} and constructs the required {@link OxTransaction}.
 * It also schedules the auto refresh of the ad.
 *
 * @see AdLoadManager
 * @see AdLoaderBase
 * @see OxRequesterAcj
 * @see OxTransaction
 */

public class AdLoaderAcj extends AdLoaderBase {

    private static final String TAG = AdLoaderAcj.class.getSimpleName();
    /**
     * The refresh fires this many milliseconds before the configured delay so the next ad is
     * fetched ahead of time.
     */
    private static final int PREFETCH_TIME_MILLIS = 5000;
    private RefreshTimerTask mRefreshTimerTask;

    private OxRequesterAcj mOxRequesterAcj;
    private Integer mRefreshTimeMillis;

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
    public AdLoaderAcj(Context context, AdConfiguration configuration, AdLoadManager.Listener loadingManager)
            throws AdException {
        super(context, configuration, loadingManager);
    }

    /**
     * Init a request for an ad. This is called by {@link AdLoadManager}.
     * Results of the ad request are returned using listeners given in constructor
     *
     * @see AdLoadManager
     */
    @Override
    public void load() {
        if (adConfiguration == null) {
            OXLog.warn(TAG, "No ad request configuration to load");
            return;
        }
        // The flag is static and shared by every loader, ACJ and VAST alike. While any load is in
        // flight, calls on all loaders are ignored until a parser callback or destroy() clears it.
        if (!sCurrentlyLoading.compareAndSet(false, true)) {
            OXLog.warn(TAG, "Previous load is in progress. Load() ignored.");
            return;
        }

        try {
            // A fresh models maker is made per load. Its listener points back to this loader, so
            // the results become this loader's transaction.
            mCreativeModelsMaker = new CreativeModelsMakerAcj(new CreativeModelsMakerListener(this));
            sendAcjAdRequest(mContext, adConfiguration);
        } catch (AdException e) {
            mAdLoadManagerListener.onFailedToLoadAd(e, loaderIdentifier);
        }
    }

    /**
     * Creates the OxRequesterAcj and starts the ad request. Does nothing if the configuration
     * is null.
     *
     * @param configuration       - {@link AdConfiguration} configuration
     * @param context             - {@link Context} is needed for this job.
     * @see AdConfiguration
     * @see Context
     */
    @VisibleForTesting
    private void sendAcjAdRequest(Context context, AdConfiguration configuration) {
        if (configuration == null) {
            OXLog.warn(TAG, "Config is null. Can not proceed with AdRequest");
            return;
        }

        AdRequestInput adRequestInput;
        UserParameters userParameters = configuration.userParameters;
        // Without user parameters the request goes out with a default, empty input.
        if (userParameters != null) {
            adRequestInput = userParameters.getAdRequestInput();
        } else {
            adRequestInput = new AdRequestInput();
        }

        mOxRequesterAcj = new OxRequesterAcj(context, configuration, adRequestInput);
        // The parser listener holds the loader weakly, so a pending request does not keep this
        // loader alive.
        mOxRequesterAcj.startAdRequest(new OxAdParserListener(this));
    }

    /**
     * Schedules a TimerTask that will call for an ad load
     */
    public void setupRefreshTimer() {
        if (adConfiguration == null) return;

        mRefreshTimeMillis = adConfiguration.getAutoRefreshDelay();

        // Integer.MAX_VALUE and any value of zero or less both mean auto refresh is off.
        if (mRefreshTimeMillis != Integer.MAX_VALUE && mRefreshTimeMillis > 0) {
            Integer autoRefreshMax = adConfiguration.autoRefreshMax;

            OXLog.debug(TAG, "numRefreshes = " + adConfiguration.numRefreshes);

            // A null autoRefreshMax means no limit. Once the limit is reached the delay is set to
            // 0, so later calls stop at the check above.
            if (null != autoRefreshMax && adConfiguration.numRefreshes >= autoRefreshMax) {

                OXLog.debug(TAG, "End of refresh - no more load");
                adConfiguration.setAutoRefreshDelay(0);
                return;
            }

            //Prefetch 5 seconds
            int prefetchtime = Math.max(mRefreshTimeMillis - PREFETCH_TIME_MILLIS, 1000);
            OXLog.debug(TAG, "scheduling refresh timer to load at " + prefetchtime);

            if (mRefreshTimerTask != null) {
                mRefreshTimerTask.cancelRefreshTimer();
            }

            //Refresh timer is only scheduled if ad is currently
            //on auto display mode.
            mRefreshTimerTask = new RefreshTimerTask(new RefreshTriggered() {
                @Override
                public void handleRefresh() {
                    OXLog.debug(TAG, "refresh triggered: load() being called ");
                    load();
                    // The count is raised after load() returns, even when that load was ignored
                    // because another was in progress.
                    adConfiguration.numRefreshes++;
                }
            });
            // The cast requires the listener to be an AdViewManager; any other Listener type
            // throws ClassCastException here. The task is built either way but only scheduled in
            // auto display mode.
            if (null != mAdLoadManagerListener && ((AdViewManager)mAdLoadManagerListener).autoDisplayOnLoad) {
                mRefreshTimerTask.scheduleRefreshTask(prefetchtime);
            }
        }
    }

    /**
     * Resumes the refresh timer
     */
    public void resumeRefresh() {
        OXLog.debug(TAG, "Resume refresh timer");
        // The timer is rebuilt from the current configuration, so a refresh limit reached while
        // paused is still honoured.
        setupRefreshTimer();
    }

    /**
     * Pauses the refresh timer
     */
    public void pauseRefresh() {
        OXLog.debug(TAG, "Pause refresh timer");
        if (mRefreshTimerTask != null) {
            mRefreshTimerTask.cancelRefreshTimer();
        }
    }

    /**
     * Calls {@link AdLoaderBase}'s destroy method. Also destroys the refresh timer and the requester.
     */
    @Override
    public void destroy() {
        // The base first clears the loading flag and destroys any held transaction.
        super.destroy();
        if (mRefreshTimerTask != null) {
            mRefreshTimerTask.destroy();
        }
        if (mOxRequesterAcj != null) {
            mOxRequesterAcj.destroy();
        }
    }

    /**
     * Handle timer refresh
     *
     * @param visibility - resumes refresh if the screen is visible, pauses it otherwise
     */
    public void handleRefresh(int visibility) {
        OXLog.debug(TAG, "Setup refresh timer");

        // Refresh runs only while the view is visible. Hiding it cancels the pending timer.
        if (Utils.isScreenVisible(visibility)) {
            resumeRefresh();
        } else {
            pauseRefresh();
        }
    }
}
