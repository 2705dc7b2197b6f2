/*
 * Rotates banner ads through a BannerContainer. While the container is visible, it asks the
 * mediator to show a banner and gets the result in onAdBanner. It then puts the banner's view in
 * the container and, after the banner's TTL or 10 seconds, asks for the next one. The container is
 * held weakly, and its visibility changes start or stop the rotation. Delayed flips run on a
 * main-looper handler and are gated by isRun. After a failed banner show, rotation waits for the
 * next banner or native load.
 */
package com.xi.mediation.module.banner

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementBannerBase
import com.xi.mediation.advertisement.AdvertisementBase
import com.xi.mediation.advertisement.Banner
import com.xi.mediation.exceptions.AdvertisementException
import com.xi.mediation.exceptions.MediatorException
import com.xi.mediation.exceptions.NoAdvertisementShownException
import com.xi.mediation.exceptions.NoPreparedAdvertisementException
import com.xi.mediation.mediator.MediatorAdvertisementAction
import com.xi.mediation.mediator.waterfall.snapshot.Snapshot
import java.lang.ref.WeakReference
import timber.log.Timber

class BannerFlipperImpl(
    private val mediator: MediatorAdvertisementAction
) : BannerFlipper, BannerContainerListener {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Weak, so the flipper does not keep the view alive; once it is collected, the next flip finds
     * no container and stops.
     */
    private var refContainer: WeakReference<BannerContainer>? = null
    private var isRun = false
    /**
     * Set after a failed banner show; onAdLoaded uses it to resume once.
     */
    private var isWaitingNextBanner = false
    /**
     * The banner on screen; cleanContainer recycles it before the next one is shown.
     */
    private var currentBanner: Banner? = null

    override var container: BannerContainer?
        get() { return refContainer?.get() }
        set(value) {
            // Assigning the current container again does nothing, so rotation is not restarted.
            if (value != container) {
                Timber.d("set container")
                if (value != null) {
                    // Clears the old container and detaches its listener, so its visibility no
                    // longer drives this flipper.
                    cleanContainer()
                    container?.listener = null
                    value.listener = this
                    refContainer = WeakReference(value)
                    // Starts rotating at once only if the new container is visible; otherwise
                    // onVisibilityChanged starts it later.
                    if (value.visibility == View.VISIBLE) run() else stop()
                } else {
                    stop()
                    refContainer?.clear()
                    refContainer = null
                }
            }
        }

    private fun run() {
        Timber.d("run")
        // A flip still posted from before would start a second chain.
        handler.removeCallbacksAndMessages(null)
        isRun = true
        flipBanner()
    }

    private fun run(banner: Banner, visibleTimeout: Long) {
        isRun = true
        flipBanner(
            banner = banner,
            visibleTimeout = visibleTimeout
        )
    }

    private fun stop() {
        Timber.d("stop")
        isRun = false
        cleanContainer()
    }

    /**
     * Only requests the next banner; the answer arrives later through onAdBanner or onShowFail.
     */
    private fun flipBanner() {
        if (isRun) {
            currentBanner?.flip()
            Timber.d("showAdvertisement")
            mediator.showAdvertisement(AdFormat.BANNER)
        }
    }

    private fun flipBanner(
        banner: Banner,
        visibleTimeout: Long
    ) {
        Timber.d("flipBanner")
        val container = container
        // With no container, whether it was never set or was collected, rotation ends.
        if (container != null) {
            cleanContainer()
            Timber.d("onAdEvent BANNER flipBanner")
            currentBanner = banner
            val view = banner.getView()
            if (view != null) {
                setBanner(view, container)
                Timber.d("next banner after $visibleTimeout")
                // run() drops a flip still posted; a late one does nothing once isRun is false.
                postDelayed(visibleTimeout) { flipBanner() }
            } else {
                // A banner with no view is skipped, and the next one is requested at once with no
                // delay.
                flipBanner()
            }
        } else {
            stop()
        }
    }

    /**
     * Empties the container and recycles the shown banner; the isRecycled check prevents a second
     * recycle.
     */
    private fun cleanContainer() {
        Timber.d("onAdEvent BANNER cleanContainer")
        container?.removeAllViews()
        currentBanner?.let {
            if (!it.isRecycled()) {
                it.recycle()
            }
        }
        currentBanner = null
    }

    private fun setBanner(banner: View, container: ViewGroup) {
        container.addView(
            banner,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * The handler uses the main looper, so each task runs on the main thread.
     */
    private fun postDelayed(delayMillis: Long, task: () -> Unit) {
        handler.postDelayed({ task() }, delayMillis)
    }

    // region BannerContainerListener
    override fun onVisibilityChanged(visibility: Int) {
        Timber.d("onVisibilityChanged $visibility")
        // Hiding stops and clears the container; showing restarts, which also drops any pending
        // flip.
        if (visibility == View.VISIBLE) run() else stop()
    }
    // endregion

    // region MediatorListener
    override fun onWarmedUp(snapshot: Snapshot) {}
    override fun onCooledDown() {}
    override fun onError(ex: MediatorException) {}
    override fun onShowFail(format: AdFormat, ex: MediatorException) {
        // Show failures for other formats are ignored.
        if (format == AdFormat.BANNER) {
            // Every case keeps rotation waiting and resumes on the next onAdLoaded, so a mode
            // switched to later shows banners again.
            if (ex is NoAdvertisementShownException) {
                Timber.w("can't show banner. waiting preload next one")
                cleanContainer()
                isWaitingNextBanner = true
            } else if (ex is NoPreparedAdvertisementException) {
                Timber.w("can't flip banner. waiting preload one")
                cleanContainer()
                isWaitingNextBanner = true
            } else {
                Timber.w("BANNERS doesn't support with current meduator ex: $ex")
                cleanContainer()
                isWaitingNextBanner = true
            }
        }
    }
    // endregion

    // region NetworkListener
    override fun onAdLoaded(advertise: AdvertisementBase) {
        // Only the first banner load (native banners too) after a failure resumes rotation.
        // Clearing the flag stops later loads from adding extra flips.
        if (isWaitingNextBanner && (advertise.format == AdFormat.BANNER || advertise.format == AdFormat.NATIVE)) {
            isWaitingNextBanner = false
            Timber.d("onAdLoaded")
            // The flip runs 50 ms later on the main thread, and flipBanner still checks isRun at
            // that point.
            postDelayed(50) {
                //show from waiting state via mediator
                flipBanner()
            }
        }
    }
    /**
     * Apart from onAdLoaded and onAdBanner, the network callbacks do nothing here.
     */
    override fun onAdStateChange(advertise: AdvertisementBase) {}
    override fun onAdStart(advertise: AdvertisementBase) {}
    override fun onAdSkip(advertise: AdvertisementBase) {}
    override fun onAdStop(advertise: AdvertisementBase) {}
    override fun onAdError(advertise: AdvertisementBase, error: AdvertisementException) {}
    override fun onAdClicked(advertise: AdvertisementBase) {}
    override fun onAdClose(advertise: AdvertisementBase) {}
    override fun onAdOpen(advertise: AdvertisementBase) {}
    override fun onAdRewarded(advertise: AdvertisementBase) {}
    override fun onAdBanner(advertise: AdvertisementBannerBase, banner: Banner) {
        // A bannerTtl of 0 falls back to 10000 ms; for example, a bannerTtl of 30000 keeps the
        // banner up for 30 s before the next request.
        val l = if (advertise.bannerTtl != 0L) {
            advertise.bannerTtl
        } else {
            10000L
        }
        Timber.d("onAdBanner with timeout $l banner $banner")
        // Replaces whatever is shown and schedules the next request after the chosen timeout.
        flipBanner(banner, l)
    }
    // endregion
}
