/*
 * Connects Vungle SDK placements to the mediation ad lifecycle for the interstitial and rewarded
 * subclasses. Preload reports success at once if the SDK already has a playable ad for the
 * placement; otherwise it starts a load, and LoadListener reports the result. Show plays the
 * placement muted, and PlayListener turns SDK play events into open, start, click, reward, close
 * and failure calls. Both listeners ignore any placement id other than this ad's id, and they post
 * lifecycle calls through runInUi.
 */
package com.xi.mediation.advertisement.vungle

import android.os.Handler
import android.os.Looper
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.exceptions.AdvertisementException
import timber.log.Timber

abstract class VungleCommonAdvertisement(settings: AdvertisementSettings, adapter: AdapterBase, ingaAnalytics: IngaAnalytics):
	AdvertisementImpl(settings, adapter, ingaAnalytics) {

	/**
	 * One load listener and one play listener per ad, created on first use and reused for every
	 * preload and show.
	 */
	private val loadListener by lazy { LoadListener() }
	private val playListener by lazy { PlayListener() }

	/**
	 * Handler bound to the main looper, so UI-side work runs on the main thread whatever thread
	 * the SDK calls back on.
	 */
	override fun provideUIHandler(): Handler {
		return Handler(Looper.getMainLooper())
	}

	override fun doPreload() {
		super.doPreload()

		Timber.d("preload placement id $id format $format")

		// подстраховка
		if (Vungle.isInitialized()) {
			// When the SDK can already play this placement, loading is skipped and success is
			// reported directly.
			if (Vungle.canPlayAd(id)) {
				runInUi {
					doLoaded()
				}
			} else {
				Vungle.loadAd(id, loadListener)
			}
		} else {
			// If the SDK is not initialized, no load is attempted and the failure is posted to the
			// UI thread.
			runInUi {
				doFailed(AdvertisementException("SDK doesn't initialized"))
			}
		}

	}

	override fun doShow() {
		Timber.d("show adapter id $id format $format")

		// подстраховка
		if (Vungle.isInitialized()) {
			// Every ad plays muted; the outcome arrives only through PlayListener callbacks.
			Vungle.playAd(id, AdConfig().apply {
				setMuted(true)
				setTransitionAnimationEnabled(true)
			}, playListener)

		} else {
			runInUi {
				doFailed(AdvertisementException("SDK doesn't initialized"))
			}
		}
	}

	override fun doReleaseResources() {
	}

	private inner class LoadListener: LoadAdCallback {
		override fun onAdLoad(placementReferenceId: String) {
			// Events for other placement ids are ignored.
			if (placementReferenceId == id) {
				runInUi {
					doLoaded()
				}
			}
		}

		override fun onError(placementReferenceId: String, cause: VungleException?) {
			if (placementReferenceId != id) {
				return
			}

			// With a cause, the failure text carries its exception code and its message, or its
			// string form when the message is null.
			if (cause != null) {
				runInUi {
					doFailed(AdvertisementException("exception code ${cause.exceptionCode}, message ${cause.message ?: cause.toString()}"))
				}
			} else {
				// With no cause, the failure text falls back to "unknown error".
				runInUi {
					doFailed(AdvertisementException("${cause?.message ?: "unknown error"}"))
				}
			}
		}
	}

	private inner class PlayListener: PlayAdCallback {
		override fun onAdStart(placementReferenceId: String) {
			if (placementReferenceId == id) {
				// The show event goes to analytics on the callback thread, before the UI-side
				// calls below.
				pushIngaEvent(IngaEventType.SHOW)

				Thread.currentThread().let {
					Timber.d("VungleCommonInterstiialAdvertisement thread ${it.name}")
				}

				runInUi {
					doOpen()

					// Only rewarded ads also get doStart once playback opens.
					if (format == AdFormat.REWARDED) {
						doStart()
					}
				}
			}
		}

		/**
		 * This single-argument end callback closes the ad; the three-argument variant below does
		 * nothing.
		 */
		override fun onAdEnd(placementId: String) {
			if (placementId == id) {
				runInUi {
					doClose()
				}
			}
		}

		override fun onAdEnd(placementReferenceId: String, completed: Boolean, isCTAClicked: Boolean) {
		}

		override fun onAdClick(placementId: String) {
			if (placementId == id) {
				runInUi {
					doClicked()
				}
			}
		}

		override fun onAdRewarded(placementId: String) {
			if (placementId == id) {
				runInUi {
					doRewarded()
				}
			}
		}

		override fun onAdLeftApplication(placementId: String) {
		}

		/**
		 * Play errors are filtered and reported the same way as load errors.
		 */
		override fun onError(placementReferenceId: String, cause: VungleException?) {
			if (placementReferenceId != id) {
				return
			}

			if (cause != null) {
				runInUi {
					doFailed(AdvertisementException("exception code ${cause.exceptionCode}, message ${cause.message ?: cause.toString()}"))
				}
			} else {
				runInUi {
					doFailed(AdvertisementException("${cause?.message ?: "unknown error"}"))
				}
			}
		}

	}
}
