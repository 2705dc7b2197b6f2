/*
 * Coordinates ad networks and a waterfall. warmup starts one main-dispatcher coroutine that
 * resolves waterfall settings, creates and initializes networks once, fills the waterfall and
 * reports onWarmedUp with its snapshot. Settings come from remote, from polling until a timeout,
 * or from local defaults. cooldown cancels that job and every child of the shared scope, frees the
 * networks and clears the waterfall. Show requests are checked against the waterfall, then run in
 * a scope coroutine. Network ad events arrive through the AdvertisementListener callbacks and are
 * relayed to networkListener. The networks list and isNetworksInit are shared by warmup and
 * cleanup, so networks are rebuilt only after a cleanup resets the flag.
 */
package com.xi.mediation.mediator

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementBanner
import com.xi.mediation.advertisement.AdvertisementBannerBase
import com.xi.mediation.advertisement.AdvertisementBase
import com.xi.mediation.advertisement.AdvertisementListener
import com.xi.mediation.advertisement.Banner
import com.xi.mediation.backend.model.NetworkSettings
import com.xi.mediation.backend.model.WaterfallSettings
import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.exceptions.MediatorException
import com.xi.mediation.exceptions.MediatorWarmupCancelledByUser
import com.xi.mediation.exceptions.NoAdvertisementShownException
import com.xi.mediation.exceptions.NoPreparedAdvertisementException
import com.xi.mediation.exceptions.NoSupportedAdvertisementFormatException
import com.xi.mediation.mediator.waterfall.Waterfall
import com.xi.mediation.networks.Network
import com.xi.mediation.networks.NetworkListener
import com.xi.mediation.networks.NetworksFactory
import com.xi.mediation.settings.MediationSettings

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import timber.log.Timber

class MediatorImpl(
    private val networksFactory: NetworksFactory,
    private val mediationSettings: MediationSettings,
    private val _waterfall: Waterfall,
    private val coroutineScope: CoroutineScope
) : Mediator, AdvertisementListener {
    /**
     * Set once initNetworks has filled networks and reset only by cleanNetworks, so a later warmup
     * reuses the existing networks and only refills the waterfall.
     */
    private var isNetworksInit = false

    override var networkListener: NetworkListener? = null

    override var mediatorListener: MediatorListener? = null

    /**
     * Latest warmup coroutine; isWarmingup reads its isActive to reject overlapping warmups.
     */
    private var warmupJob: Job? = null
    /**
     * Networks whose init succeeded and that have this mediator as listener; freed and emptied by
     * cleanNetworks.
     */
    private val networks: MutableList<Network> = mutableListOf()

    init {
        Timber.d("init")
    }

    /**
     * False when no warmup has started or the last one has finished or been cancelled.
     */
    private fun isWarmingup(): Boolean {
        return warmupJob?.isActive ?: false
    }

    /**
     * A call during a running warmup does not restart it; the caller gets onError instead.
     */
    override fun warmup(mode: String) {
        if (!isWarmingup()) {
            setupMediator(mode)
        } else {
            mediatorListener?.onError(MediatorException("mediator currently is warming up"))
        }
    }

    override fun cooldown() {
        Timber.d("------------------COOLING DOWN-------------------")
        warmupJob?.let {
            if (it.isActive) {
                // The user-cancel cause lets the warmup catch block tell a cooldown apart from
                // other cancellations and skip onError.
                it.cancel(MediatorWarmupCancelledByUser())
            }
        }
        // Cancels every child of the shared scope, including pending show coroutines, not only the
        // warmup job.
        coroutineScope.coroutineContext.cancelChildren()
        cleanupMediator()
        mediatorListener?.onCooledDown()
    }

    override val waterfall: Waterfall
        get() = _waterfall

    private fun cleanupMediator() {
        cleanWatefall()
        cleanNetworks()
    }

    private fun setupMediator(mode: String) {
        warmupJob = coroutineScope.launch(Dispatchers.Main) {
            Timber.d("------------------WARMING UP-------------------")
            Timber.d("MODE: $mode")

            try {
                val settings = waterfallSettingsOrDefault()

                // With no settings at all, networks are torn down and onWarmedUp still fires, with
                // the snapshot taken after the clear.
                if (settings == null) {
                    Timber.w("module settings is empty")
                    cleanupMediator()
                } else {
                    if (!isNetworksInit) {
                        cleanupMediator()
                        initNetworks(networksSettings = settings.networks)
                        // Set only after initNetworks returns, so a cancellation or error during
                        // init leaves it false while the catch blocks clean up.
                        isNetworksInit = true
                    }
                    fillupWaterfall(mode, settings.mediation)
                }
                Timber.d(_waterfall.snapshot.toString())
                mediatorListener?.onWarmedUp(_waterfall.snapshot)
            } catch (e: CancellationException) {
                cleanWatefall()
                cleanNetworks()
                // A cooldown only logs a warning here; any other cancellation is reported to the
                // listener as an error.
                if (e !is MediatorWarmupCancelledByUser) {
                    Timber.e("warming up is canceled")
                    mediatorListener?.onError(MediatorException("warming up is canceled"))
                } else {
                    Timber.w("cancel networks initialization by client")
                }
            } catch (e: Exception) {
                Timber.e("error networks initialization $e")
                cleanWatefall()
                cleanNetworks()
                mediatorListener?.onError(MediatorException("error networks initialization $e"))
            }
        }
    }

    private fun cleanNetworks() {
        Timber.d("clear networks list")
        for (networkInst in networks) {
            networkInst.free()
        }
        networks.clear()
        isNetworksInit = false
    }

    private fun cleanWatefall() {
        _waterfall.clear()
    }

    /**
     * Resolution order: remote waterfallSettings if already present; local defaults when the
     * timeout is zero or negative; otherwise poll every 500 ms until remote settings appear or the
     * timeout elapses, then fall back to defaults. Example: a 1200 ms timeout with remote settings
     * that never arrive checks at 0, 500 and 1000 ms and returns the defaults after 1200 ms. The
     * result is null only when the defaults are null too.
     */
    internal suspend fun waterfallSettingsOrDefault(): WaterfallSettings? = withContext(Dispatchers.Default) {
        Timber.d("get module settings. timeout (${mediationSettings.waitMediationSettingsTimeout} ms)")

        var settings = mediationSettings.waterfallSettings
        if (settings != null) return@withContext settings

        if (mediationSettings.waitMediationSettingsTimeout <= 0) {
            Timber.d("default local settings ${mediationSettings.defaultWaterfallSettings}")
            return@withContext mediationSettings.defaultWaterfallSettings
        }

        // withTimeoutOrNull yields null on timeout; delay is the suspension point where the
        // timeout or a cooldown interrupts the loop.
        settings = withTimeoutOrNull(mediationSettings.waitMediationSettingsTimeout) {
            // poll until the remote settings arrive
            while (mediationSettings.waterfallSettings == null) {
                Timber.d("waite module settings")
                delay(500)
            }
            Timber.d("remote settings")
            mediationSettings.waterfallSettings
        }
        if (settings == null) {
            Timber.d("timeout. default local settings ${mediationSettings.defaultWaterfallSettings}")
            settings = mediationSettings.defaultWaterfallSettings
        }

        return@withContext settings
    }

    /**
     * Networks for which the factory returns null are skipped. The rest are initialized in
     * parallel, and each one whose init throws is logged and dropped without failing the others.
     * Only the survivors are subscribed to and added to the field.
     */
    internal suspend fun initNetworks(networksSettings: List<NetworkSettings>) =
        withContext(Dispatchers.Default) {
            // This local list shadows the field, so networks are not visible to the mediator until
            // every init has finished.
            val networks = mutableListOf<Network>()

            networksSettings.forEach {
                Timber.d("create network by name ${it.name}")
                networksFactory.create(
                    networkSettings = it,
                    isGDPRConsent = mediationSettings.isGDPRConsent
                )?.let { netw ->
                    networks.add(netw)
                }
            }

            val deferredAdds =
                networks.map {
                    async {
                        try {
                            Timber.d("network [${it.name}] start init")
                            it.init()
                            Timber.d("network [${it.name}] success init")
                            it
                        } catch (e: Exception) {
                            Timber.e("network [${it.name}] error init ${it.name} $e")
                            null
                        }
                    }
                }
            // On cancellation, every created network is freed before rethrowing, including ones
            // whose init succeeded. None of them has reached the field yet, so cleanNetworks could
            // not free them.
            val initialized = try {
                deferredAdds.awaitAll()
            } catch (e: CancellationException) {
                networks.forEach { it.free() }
                throw e
            }
            // Null entries are the networks whose init failed.
            initialized.forEach {
                it?.let {
                    Timber.d("add network [${it.name}] to waterfall list")
                    it.addListener(this@MediatorImpl)
                    this@MediatorImpl.networks.add(it)
                }
            }
        }

    /**
     * The parameter shadows the mediationSettings field, so window and timeout values are read
     * through this.mediationSettings.
     */
    private fun fillupWaterfall(mode: String, mediationSettings: List<com.xi.mediation.backend.model.MediationSettings>) {
        Timber.d("------------------WATERFALL-------------------")
        _waterfall.fillUp(
            networks = networks,
            mediation = mediationSettings,
            mode = mode,
            windowSize = this.mediationSettings.waterfallWindowSize,
            windowReloadTimeout = this.mediationSettings.waterfallReloadTimeout,
            advertisePreloadTimeout = this.mediationSettings.advertisementPreloadTimeout
        )
    }

    override fun isPreparedAdvertisement(format: AdFormat): Boolean {
        return _waterfall.isPreparedAdvertisement(format)
    }

    override fun isSupportedAdvertisement(format: AdFormat): Boolean {
        return _waterfall.isSupportedAdvertisement(format)
    }

    override fun showAdvertisement(format: AdFormat) {
        awaitShowAdvertisement(format)
    }

    /**
     * Support is checked before preparation, so an unsupported format reports
     * NoSupportedAdvertisementFormatException, never the not-prepared one. When the waterfall
     * returns false within advertisementShowTimeout, the caller gets onShowFail with
     * NoAdvertisementShownException.
     */
    private fun awaitShowAdvertisement(format: AdFormat) {
        if (!_waterfall.isSupportedAdvertisement(format)) {
            mediatorListener?.onShowFail(format, NoSupportedAdvertisementFormatException())
        } else if (!_waterfall.isPreparedAdvertisement(format)) {
            mediatorListener?.onShowFail(format, NoPreparedAdvertisementException())
        } else {
            // Launched in the shared scope, so a cooldown cancels a show still in progress.
            coroutineScope.launch(Dispatchers.Main) {
                if (!_waterfall.showAdvertisement(
                        format,
                        mediationSettings.advertisementShowTimeout
                    )
                )
                    mediatorListener?.onShowFail(
                        format,
                        NoAdvertisementShownException()
                    )
            }
        }
    }

    /**
     * Each relay casts to the base type, so an event carrying any other Advertisement
     * implementation throws ClassCastException here.
     */
    override fun onAdLoaded(advertisement: Advertisement) {
        networkListener?.onAdLoaded(advertisement as AdvertisementBase)
    }

    override fun onAdAttachedBanner(advertisement: AdvertisementBanner, banner: Banner) {
        networkListener?.onAdBanner(advertisement as AdvertisementBannerBase, banner)
    }

    /**
     * Detach events are not forwarded to networkListener.
     */
    override fun onAdDetachedBanner(advertisement: AdvertisementBanner) {
    }

    override fun onAdClicked(advertisement: Advertisement) {
        networkListener?.onAdClicked(advertisement as AdvertisementBase)
    }

    override fun onAdOpen(advertisement: Advertisement) {
        networkListener?.onAdOpen(advertisement as AdvertisementBase)
    }

    override fun onAdClose(advertisement: Advertisement) {
        networkListener?.onAdClose(advertisement as AdvertisementBase)
    }

    override fun onAdStart(advertisement: Advertisement) {
        networkListener?.onAdStart(advertisement as AdvertisementBase)
    }

    override fun onAdStop(advertisement: Advertisement) {
        networkListener?.onAdStop(advertisement as AdvertisementBase)
    }

    override fun onAdError(advertisement: Advertisement, error: AdvertisementException) {
        networkListener?.onAdError(advertisement as AdvertisementBase, error)
    }

    override fun onAdRewarded(advertisement: Advertisement) {
        networkListener?.onAdRewarded(advertisement as AdvertisementBase)
    }

    override fun onAdSkip(advertisement: Advertisement) {
        networkListener?.onAdSkip(advertisement as AdvertisementBase)
    }

    override fun onAdStateChange(advertisement: Advertisement) {
        networkListener?.onAdStateChange(advertisement as AdvertisementBase)
    }

}
