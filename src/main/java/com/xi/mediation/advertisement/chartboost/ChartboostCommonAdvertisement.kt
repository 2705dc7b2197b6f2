/*
 * Shares one Chartboost delegate among all Chartboost interstitial and rewarded-video
 * advertisements. Chartboost.setDelegate takes a single delegate, so the companion object holds
 * one ChartboostDelegateWrapper that installs its own forwarding delegate and relays each callback
 * to every registered listener. Subclasses register and unregister their ChartboostDelegate
 * through the two protected methods. Because the wrapper lives in the companion, one listener set
 * serves every instance of every subclass. Every listener receives events for every location, so
 * filtering by location is left to the listener.
 */
package com.xi.mediation.advertisement.chartboost

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Model.CBError
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.module.listeners.ListenerHandlerImpl
import timber.log.Timber

abstract class ChartboostCommonAdvertisement(
    settings: AdvertisementSettings,
    adapter: AdapterBase,
    ingaAnalytics: IngaAnalytics
) : AdvertisementImpl(settings, adapter, ingaAnalytics) {

    companion object {
        /**
         * Single instance held by the companion, so all subclass instances add to and remove from
         * the same listener set.
         */
        private val chartboostDelegateWrapper = ChartboostDelegateWrapper()
    }

    /**
     * Adding also installs the forwarding delegate on the SDK when no delegate is set yet, so
     * callbacks cannot reach any listener before the first call.
     */
    protected fun addChartboostDelegate(delegate: ChartboostDelegate) {
        chartboostDelegateWrapper.addListener(delegate)
    }

    /**
     * Removing a listener leaves the SDK delegate installed; later callbacks loop over whatever
     * listeners remain, possibly none.
     */
    protected fun removeChartboostDelegate(delegate: ChartboostDelegate) {
        chartboostDelegateWrapper.removeListener(delegate)
    }

    /**
     * Keeps the listeners through ListenerHandlerImpl and owns the one SDK delegate that relays to
     * them.
     */
    private class ChartboostDelegateWrapper : ListenerHandlerImpl<ChartboostDelegate>() {
        /**
         * Lazy, so the forwarding delegate is created only when the first listener is added; each
         * override logs the event and then calls the same method on every current listener.
         */
        private val chartboostDelegate by lazy {
            object : ChartboostDelegate() {
                override fun didCacheInterstitial(location: String) {
                    Timber.d("ChartboostDelegateWrapper didCacheInterstitial $location")
                    for (delegate in listeners) {
                        delegate.didCacheInterstitial(location)
                    }
                }

                /**
                 * The SDK error is forwarded unchanged; listeners tell from the location and the
                 * error which load failed.
                 */
                override fun didFailToLoadInterstitial(location: String, error: CBError.CBImpressionError) {
                    Timber.d("ChartboostDelegateWrapper didFailToLoadInterstitial $location $error")
                    for (delegate in listeners) {
                        delegate.didFailToLoadInterstitial(location, error)
                    }
                }

                override fun willDisplayInterstitial(location: String) {
                    Timber.d("ChartboostDelegateWrapper willDisplayInterstitial $location")
                    for (delegate in listeners) {
                        delegate.willDisplayInterstitial(location)
                    }
                }

                override fun didDismissInterstitial(location: String) {
                    Timber.d("ChartboostDelegateWrapper didDismissInterstitial $location")
                    for (delegate in listeners) {
                        delegate.didDismissInterstitial(location)
                    }
                }

                override fun didCloseInterstitial(location: String) {
                    Timber.d("ChartboostDelegateWrapper didCloseInterstitial $location")
                    for (delegate in listeners) {
                        delegate.didCloseInterstitial(location)
                    }
                }

                override fun didClickInterstitial(location: String) {
                    Timber.d("ChartboostDelegateWrapper didClickInterstitial $location")
                    for (delegate in listeners) {
                        delegate.didClickInterstitial(location)
                    }
                }

                override fun didCompleteInterstitial(location: String) {
                    Timber.d("ChartboostDelegateWrapper didCompleteInterstitial $location")
                    for (delegate in listeners) {
                        delegate.didCompleteInterstitial(location)
                    }
                }

                override fun didDisplayInterstitial(location: String) {
                    Timber.d("ChartboostDelegateWrapper didDisplayInterstitial $location")
                    for (delegate in listeners) {
                        delegate.didDisplayInterstitial(location)
                    }
                }

                override fun didCacheRewardedVideo(location: String) {
                    Timber.d("ChartboostDelegateWrapper didCacheRewardedVideo $location")
                    for (delegate in listeners) {
                        delegate.didCacheRewardedVideo(location)
                    }
                }

                override fun didFailToLoadRewardedVideo(location: String, error: CBError.CBImpressionError) {
                    Timber.d("ChartboostDelegateWrapper didFailToLoadRewardedVideo $location $error")
                    for (delegate in listeners) {
                        delegate.didFailToLoadRewardedVideo(location, error)
                    }
                }

                override fun didDismissRewardedVideo(location: String) {
                    Timber.d("ChartboostDelegateWrapper didDismissRewardedVideo $location")
                    for (delegate in listeners) {
                        delegate.didDismissRewardedVideo(location)
                    }
                }

                override fun didCloseRewardedVideo(location: String) {
                    Timber.d("ChartboostDelegateWrapper didCloseRewardedVideo $location")
                    for (delegate in listeners) {
                        delegate.didCloseRewardedVideo(location)
                    }
                }

                override fun didClickRewardedVideo(location: String) {
                    Timber.d("ChartboostDelegateWrapper didClickRewardedVideo $location")
                    for (delegate in listeners) {
                        delegate.didClickRewardedVideo(location)
                    }
                }

                /**
                 * The reward amount is passed through to listeners but, unlike the errors in the
                 * failure callbacks, not logged.
                 */
                override fun didCompleteRewardedVideo(location: String, reward: Int) {
                    Timber.d("ChartboostDelegateWrapper didCompleteRewardedVideo $location")
                    for (delegate in listeners) {
                        delegate.didCompleteRewardedVideo(location, reward)
                    }
                }

                override fun didDisplayRewardedVideo(location: String) {
                    Timber.d("ChartboostDelegateWrapper didDisplayRewardedVideo $location")
                    for (delegate in listeners) {
                        delegate.didDisplayRewardedVideo(location)
                    }
                }
            }
        }

        override fun addListener(listener: ChartboostDelegate) {
            // Runs on every add, but once the forwarding delegate is set getDelegate is non-null,
            // so setDelegate is called at most once while it stays set; a delegate set elsewhere
            // beforehand is left in place.
            if (Chartboost.getDelegate() == null) {
                Timber.d("setup chartboost delegates")
                Chartboost.setDelegate(chartboostDelegate)
            }

            // The listener is stored even when another delegate kept the slot, in which case it
            // receives nothing through this wrapper.
            super.addListener(listener)
        }
    }
}
