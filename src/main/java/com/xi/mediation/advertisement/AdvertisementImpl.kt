/*
 * Base class for one mediated ad: it keeps an ad state, logs every state change and tells
 * registered listeners, and turns the listener callbacks into suspending preload and show calls
 * with a timeout. Subclasses supply doShow and doReleaseResources and report network events
 * through doLoaded, doFailed, doOpen, doClose and the other do methods, each of which sets _state
 * and/or notifies listeners. preload and show each add a one-off listener, start the action and
 * suspend until that listener sees a success or an error, then remove it. A request timestamp, set
 * on each preload and cleared when the ad opens, blocks a new preload until
 * adapter.requestAdsTimeout has passed.
 */
package com.xi.mediation.advertisement

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.xi.mediation.exceptions.AdvertisementShowException
import com.xi.mediation.module.listeners.ListenerHandlerImpl
import com.xi.mediation.utils.currentTime
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

abstract class AdvertisementImpl(
    protected val settings: AdvertisementSettings,
    private val adapter: AdapterBase,
    protected val ingaAnalytics: IngaAnalytics
) : ListenerHandlerImpl<AdvertisementListener>(), Advertisement {
    override val id: String = settings.configuration.id
    /**
     * Assigning a value equal to the current one does nothing: no log line and no onAdStateChange
     * calls; every real change is logged first and then sent to each listener.
     */
    protected var _state: AdState = AdState.IDLE()
        set(value) {
            if (value != field) {
                field = value
                advertiseStateToLog(field)
                for (listener in listeners) {
                    listener.onAdStateChange(this)
                }
            }
        }
    override val state: AdState
        get() = _state
    override val guid: String = settings.guid
    override val name: String = adapter.name
    private var isRewarded = false
    /**
     * Lazy, so provideUIHandler is called at most once, and only when runInUi is first used off
     * the main thread.
     */
    private val uiHandler by lazy { provideUIHandler() }
    /**
     * Zero means no request is pending; isRequestTimerisUp then measures from zero, so it passes
     * whenever currentTime exceeds requestAdsTimeout.
     */
    private var lastRequestTime: Long = 0

    init {
        Timber.d("init ${javaClass.simpleName}")
    }

    // Runs the action at once on the main thread, otherwise posts it to the UI handler if there is one.
    fun runInUi(action: () -> Unit) {
        // Looper.isCurrentThread needs API 23; older devices compare the thread objects instead.
        val isMainThread = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Looper.getMainLooper().isCurrentThread
        } else {
            Thread.currentThread() == Looper.getMainLooper().thread
        }
        if (isMainThread) {
            action()
        } else {
            // The elvis branch runs only when there is no handler, in which case the action runs
            // on the calling background thread.
            uiHandler?.post {
                action()
            } ?: action()
        }
    }

    private fun setupRequestTimer() {
        lastRequestTime = currentTime(Date())
    }

    protected fun resetRequestTimer() {
        lastRequestTime = 0
    }

    private fun isRequestTimerisUp(): Boolean {
        // Strictly greater: with requestAdsTimeout 30000 and a request stamped at T, this is false
        // at T+10000 and at T+30000, true at T+30001.
        return ((currentTime(Date()) - lastRequestTime) > adapter.requestAdsTimeout)
    }

    private fun advertiseStateToLog(state: String, ex: Exception? = null) {
        ex?.run {
            Timber.e("onAdEvent $format [$name] ${format}_AD_$state placement_id:$id Error::$this")
        } ?: Timber.d("onAdEvent $format [$name] ${format}_AD_$state placement_id:$id")
    }

    private fun advertiseStateToLog(state: AdState) {
        // ERROR states pass their exception along, so the overload above logs them at error level
        // with the cause attached.
        advertiseStateToLog(
            when (state) {
                is AdState.PRELOADING -> "REQUEST"
                is AdState.PRELOADED -> "LOADED"
                is AdState.OPENING -> "OPENING"
                is AdState.OPENED -> "OPENED"
                is AdState.CLOSED -> "CLOSED"
                is AdState.STARTED -> "STARTED"
                is AdState.STOPPED -> "STOPPED"
                is AdState.ERROR -> "FAILED"
                is AdState.ATTACHED_BANNER -> "BANNER ATTACHED"
                is AdState.DETACHED_BANNER -> "BANNER DETACHED"
                else -> "IDLE"
            },
            (state as? AdState.ERROR)?.error
        )
    }

    /**
     * Resources from an earlier load are released before the new request is stamped and reported
     * as a REQUEST event.
     */
    protected open fun doPreload() {
        doReleaseResources()
        setupRequestTimer()
        pushIngaEvent(IngaEventType.REQUEST)
    }

    /**
     * True only in IDLE, ERROR, CLOSED or DETACHED_BANNER and only after the request timeout; for
     * example, a load that failed 5 s ago with a 30 s timeout is in ERROR but not ready yet.
     */
    override val isReadyForPreload: Boolean get() {
        var retValue = false
        if (
            (state is AdState.IDLE)
            || (state is AdState.ERROR)
            || (state is AdState.CLOSED)
            || (state is AdState.DETACHED_BANNER)
        ) {
            retValue = isRequestTimerisUp()
            if (!retValue) {
                Timber.w("${javaClass.simpleName} advert ${this@AdvertisementImpl} timeout did not expire. requestAdsTimeout ${adapter.requestAdsTimeout},  time: ${currentTime(Date()) - lastRequestTime}")
            }
        }
        return retValue
    }

    /**
     * Leaves lastRequestTime as it is, so a reset straight after a request still waits out the
     * timeout before the next preload.
     */
    protected fun doReset() {
        advertiseStateToLog("RESET")
        doReleaseResources()
        _state = AdState.IDLE()
    }

    protected fun pushIngaEvent(ingaEventType: IngaEventType, action: String? = null) {
        ingaAnalytics.pushEvent(ingaEventType, adapter.name, format, action)
    }

    /**
     * reset runs before the listeners are removed, so they still receive the change to IDLE.
     */
    override fun free() {
        reset()
        removeAllListeners()
        Timber.d("free advertise sdk name $name guid $guid  format $format")
    }

    override fun reset() {
        Timber.d("reset advertise sdk name $name guid $guid  format $format")
        doReset()
    }

    /**
     * Listeners see two state changes, to IDLE and then to ERROR, followed by onAdError; the
     * cancellation handlers in the await methods use this path.
     */
    override fun reset(exception: AdvertisementException) {
        doReset()
        _state = AdState.ERROR(exception)
        for (listener in listeners) {
            listener.onAdError(this, exception)
        }
    }

    /**
     * A refused preload goes through doFailed, so the waiting listener is resumed with an error
     * and a FAILED analytics event is pushed.
     */
    private fun _preload() {
        if (isReadyForPreload) {
            _state = AdState.PRELOADING()
            doPreload()
        } else {
            doFailed(AdvertisementLoadException("advertisement in no inappropriate state[${state}] for preload"))
        }
    }

    private fun _show() {
        if (_state is AdState.PRELOADED) {
            _state = AdState.OPENING()
            doShow()
        } else {
            doFailed(AdvertisementShowException("advertisement no preloaded"))
        }
    }

    /**
     * withTimeoutOrNull yields null on timeout, which becomes false; the timeout also cancels the
     * inner wait, whose handler removes the listener and resets the ad into ERROR. Only a Success
     * result returns true.
     */
    override suspend fun preload(timeout: Long): Boolean {
        return withTimeoutOrNull(timeout) {
            Timber.d("await to preload... $timeout ms. name $name  format $format  state ${state.javaClass.simpleName}")
            (awaitPreloadAction(actions = this@AdvertisementImpl)
                    .also {
                        removeListener(
                            when (it) {
                                is Result.Success -> it.listener
                                is Result.Error -> it.listener
                            }
                        )
                    }
                    is Result.Success)
        } ?: run {
            Timber.w("preload timeout name $name  format $format  state ${state.javaClass.simpleName}")
            false
        }
    }

    /**
     * Same pattern as preload: false on timeout or error; on timeout the cancellation handler
     * resets the ad into ERROR.
     */
    override suspend fun show(timeout: Long): Boolean {
        return withTimeoutOrNull(timeout) {
            Timber.d("await to show... $timeout ms. name $name  format $format  state $state")
            (awaitShowAction(actions = this@AdvertisementImpl)
                    .also {
                        removeListener(
                            when (it) {
                                is Result.Success -> it.listener
                                is Result.Error -> it.listener
                            }
                        )
                    }
                    is Result.Success)
        } ?: run {
            Timber.w("show timeout name $name  format $format  state ${state.javaClass.simpleName}")
            false
        }
    }

    /**
     * Clears the reward flag so each newly loaded ad starts unrewarded, which doClose relies on.
     */
    fun doLoaded() {
        isRewarded = false
        pushIngaEvent(IngaEventType.LOADED)
        _state = AdState.PRELOADED()
        for (listener in listeners) {
            listener.onAdLoaded(this)
        }
    }

    fun doFailed(ex: AdvertisementException) {
        pushIngaEvent(IngaEventType.FAILED, ex.message)
        _state = AdState.ERROR(ex)
        for (listener in listeners) {
            listener.onAdError(this, ex)
        }
    }

    fun doStart() {
        _state = AdState.STARTED()
        for (listener in listeners) {
            listener.onAdStart(this)
        }
    }

    fun doStop() {
        _state = AdState.STOPPED()
        for (listener in listeners) {
            listener.onAdStop(this)
        }
    }

    /**
     * Clearing the request timer after opening lets the next preload start without waiting out the
     * timeout from the shown ad's request.
     */
    fun doOpen() {
        _state = AdState.OPENED()
        for (listener in listeners) {
            listener.onAdOpen(this)
        }
        resetRequestTimer()
    }

    /**
     * A rewarded ad closed before doRewarded ran reports onAdSkip first, then CLOSED and
     * onAdClose; after doRewarded, isRewarded is true and no skip is sent.
     */
    open fun doClose() {
        if (format == AdFormat.REWARDED && !isRewarded) {
            doSkip()
        }
        _state = AdState.CLOSED()
        for (listener in listeners) {
            listener.onAdClose(this)
        }
    }

    fun doClicked() {
        pushIngaEvent(IngaEventType.CLICK)
        advertiseStateToLog("CLICK")
        for (listener in listeners) {
            listener.onAdClicked(this)
        }
    }

    fun doRewarded() {
        isRewarded = true
        pushIngaEvent(IngaEventType.COMPLETE)
        advertiseStateToLog("REWARDED")
        for (listener in listeners) {
            listener.onAdRewarded(this)
        }
    }

    protected fun doSkip() {
        advertiseStateToLog("SKIP")
        for (listener in listeners) {
            listener.onAdSkip(this)
        }
    }

    /**
     * Equality and hash rest on guid alone, so two instances with the same guid count as the same
     * ad.
     */
    override fun hashCode(): Int {
        return guid.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return (other as? Advertisement)?.let {
            guid == it.guid
        } ?: false
    }

    override fun toString(): String {
        return "[$name] $format  ${state.javaClass.simpleName} placement id: $id"
    }

    /**
     * The isActive checks make the continuation resume at most once, even if both callbacks fire
     * or the wait was already cancelled.
     */
    private suspend fun awaitPreloadAction(actions: AdvertisementActions): Result =
        suspendCancellableCoroutine { continuation ->
            val listener = object : AdvertisementListenerStub() {
                override fun onAdLoaded(advertisement: Advertisement) {
                    if (continuation.isActive) {
                        continuation.resume(Result.Success(this))
                    }
                }

                override fun onAdError(
                    advertisement: Advertisement,
                    error: AdvertisementException
                ) {
                    if (continuation.isActive) {
                        continuation.resume(Result.Error(this, error))
                    }
                }
            }
            // A load already in progress or finished is left untouched; only this wait fails.
            if (state is AdState.PRELOADING || state is AdState.PRELOADED) {
                continuation.resume(
                    Result.Error(
                        listener,
                        AdvertisementLoadException("advertisement in no inappropriate state[${state}] for preload")
                    )
                )
                return@suspendCancellableCoroutine
            }
            // On cancellation, such as the preload timeout, the listener is detached before reset
            // runs, so this wait does not see the resulting onAdError.
            continuation.invokeOnCancellation {
                actions.removeListener(listener)
                actions.reset(
                    AdvertisementLoadException("cancel waiting  preloading finish")
                )
            }
            // The listener is added before _preload because _preload can call doFailed at once,
            // and that error must reach this wait.
            actions.addListener(listener)
            _preload()
        }

    /**
     * Success is an open or a banner attach; a close or an error arriving first resolves the wait
     * as an error.
     */
    private suspend fun awaitShowAction(actions: AdvertisementActions): Result =
        suspendCancellableCoroutine { continuation ->
            val listener = object : AdvertisementListenerStub() {
                override fun onAdAttachedBanner(
                    advertisement: AdvertisementBanner,
                    banner: Banner
                ) {
                    if (continuation.isActive) {
                        continuation.resume(Result.Success(this))
                    }
                }

                override fun onAdOpen(advertisement: Advertisement) {
                    if (continuation.isActive) {
                        continuation.resume(Result.Success(this))
                    }
                }

                // Once the wait has succeeded, isActive is false and a later close is ignored;
                // only a close before open or attach fails the show.
                override fun onAdClose(advertisement: Advertisement) {
                    if (continuation.isActive) {
                        continuation.resume(
                            Result.Error(
                                this,
                                AdvertisementShowException("Unexpected closing of ads during opening")
                            )
                        )
                    }
                }

                override fun onAdError(
                    advertisement: Advertisement,
                    error: AdvertisementException
                ) {
                    if (continuation.isActive) {
                        continuation.resume(Result.Error(this, error))
                    }
                }
            }
            // An ad that is already opening or open is left untouched; only this wait fails.
            if (
                state is AdState.OPENING
                || state is AdState.OPENED
                || state is AdState.STARTED
                || state is AdState.STOPPED
                || state is AdState.ATTACHED_BANNER
            ) {
                continuation.resume(
                    Result.Error(listener, AdvertisementShowException("advertisement no preloaded"))
                )
                return@suspendCancellableCoroutine
            }
            continuation.invokeOnCancellation {
                actions.removeListener(listener)
                actions.reset(
                    AdvertisementShowException("cancel waiting start show advertisement")
                )
            }
            // Added before _show for the same reason as in preload: a refused show notifies
            // listeners at once.
            actions.addListener(listener)
            _show()
        }

    /**
     * The default null makes runInUi run actions on the calling thread when it is not the main
     * one.
     */
    protected open fun provideUIHandler(): Handler? = null

    protected abstract fun doReleaseResources()
    protected abstract fun doShow()

    /**
     * Both outcomes carry the listener so that preload and show can remove it whichever way the
     * wait ends.
     */
    private sealed class Result() {
        data class Success(val listener: AdvertisementListener) : Result()
        data class Error(
            val listener: AdvertisementListener,
            val exception: AdvertisementException
        ) : Result()
    }
}
