/*
 * Registers, in a Kodein module named "advertisement", one factory per ad network adapter that
 * turns an adapter, its advertisement settings and an ad format into an optional advertisement.
 * Callers resolve a factory by the adapter's tag, then pass the three arguments. Thirteen networks
 * go through prebuilt MultiArgFactory wrappers. The MyTarget binding instead builds its objects
 * inline and pulls an analytics dependency from the same container.
 */
package com.xi.mediation.di

import com.xi.mediation.adapters.AdColonyAdapter
import com.xi.mediation.adapters.AdMobAdapter
import com.xi.mediation.adapters.AdTrueAdapter
import com.xi.mediation.adapters.ApplovinAdapter
import com.xi.mediation.adapters.ChartboostAdapter
import com.xi.mediation.adapters.FacebookAdapter
import com.xi.mediation.adapters.FyberMarketplaceAdapter
import com.xi.mediation.adapters.InMobiAdapter
import com.xi.mediation.adapters.IronsourceAdapter
import com.xi.mediation.adapters.MyTargetAdapter
import com.xi.mediation.adapters.SmaatoAdapter
import com.xi.mediation.adapters.UnityAdapter
import com.xi.mediation.adapters.VungleAdapter
import com.xi.mediation.adapters.YandexAdapter
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.mytarget.MyTargetBannerAdvertisement
import com.xi.mediation.advertisement.mytarget.MyTargetInterstitialAdvertisement
import com.xi.mediation.advertisement.mytarget.MyTargetReardedAdvertisement
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.utils.Optional
import org.kodein.di.Kodein
import org.kodein.di.erased.bind
import org.kodein.di.erased.factory
import org.kodein.di.erased.instance

/**
 * These wrappers are built once, when the file's top-level properties initialise, and each is
 * reused by every resolution of its matching binding rather than recreated per call.
 */
private val adMobFactory = MultiArgFactory(AdMobAdvertisementCreator)
private val unityFactory = MultiArgFactory(UnityAdvertisementFactory)
private val facebookFactory = MultiArgFactory(FacebookAdvertisementFactory)
private val adColonyFactory = MultiArgFactory(AdColonyAdvertisementFactory)
private val ironsourceFactory = MultiArgFactory(IronsourceAdvertisementFactory)
private val vungleFactory = MultiArgFactory(VungleAdvertisementFactory)
private val adTrueFactory = MultiArgFactory(AdTrueAdvertisementFactory)
private val applovinFactory = MultiArgFactory(ApplovinAdvertisementFactory)
private val yandexFactory = MultiArgFactory(YandexAdvertisementCreator)
private val inMobiFactory = MultiArgFactory(InMobiAdvertisementCreator)
private val smaatoFactory = MultiArgFactory(SmaatoAdvertisementCreator)
private val fyberMarketplaceFactory = MultiArgFactory(FyberAdvertisementCreator)
private val chartboostFactory = MultiArgFactory(ChartboostAdvertisementCreator)

// Each adapter's advertisement factory is bound under the adapter's simple class name.
val advertisementModule = Kodein.Module("advertisement") {
    // Tags are simple class names, not fully qualified ones, so two adapter classes with the same
    // simple name in different packages would map to the same tag.
    bind<Optional<Advertisement>>(AdMobAdapter::class.java.simpleName) with factory(adMobFactory)
    bind<Optional<Advertisement>>(UnityAdapter::class.java.simpleName) with factory(unityFactory)
    bind<Optional<Advertisement>>(FacebookAdapter::class.java.simpleName) with factory(facebookFactory)
    bind<Optional<Advertisement>>(AdColonyAdapter::class.java.simpleName) with factory(adColonyFactory)
    bind<Optional<Advertisement>>(IronsourceAdapter::class.java.simpleName) with factory(ironsourceFactory)
    bind<Optional<Advertisement>>(VungleAdapter::class.java.simpleName) with factory(vungleFactory)
    bind<Optional<Advertisement>>(AdTrueAdapter::class.java.simpleName) with factory(adTrueFactory)
    bind<Optional<Advertisement>>(ApplovinAdapter::class.java.simpleName) with factory(applovinFactory)
    bind<Optional<Advertisement>>(MyTargetAdapter::class.java.simpleName) with factory {
        // The parameter types and their order (adapter, settings, format) must match what callers
        // supply, because Kodein picks a factory binding by its argument type as well as its tag.
        adapter: AdapterBase,
        settings: AdvertisementSettings,
        _: AdFormat ->
        when (settings.format) {
            // The branch is chosen from settings.format and the third argument is ignored. For
            // example, settings whose format is BANNER yield a banner advertisement even if
            // INTERSTITIAL is passed in.
            AdFormat.BANNER -> Optional.of(
                    MyTargetBannerAdvertisement(
                            settings = settings,
                            adapter = adapter,
                            ingaAnalytics = instance()
                    )
            )
            // instance() resolves the analytics dependency from the container on each call, so a
            // new advertisement object is built per resolution, while the analytics binding
            // decides its own scope.
            AdFormat.INTERSTITIAL -> Optional.of(
                    MyTargetInterstitialAdvertisement(
                            settings = settings,
                            adapter = adapter,
                            ingaAnalytics = instance()
                    )
            )
            // Any format other than these three falls to the else branch and yields
            // Optional.empty() instead of throwing.
            AdFormat.REWARDED -> Optional.of(
                    MyTargetReardedAdvertisement(
                            settings = settings,
                            adapter = adapter,
                            ingaAnalytics = instance()
                    )
            )
            else -> Optional.empty()
        }
    }
    bind<Optional<Advertisement>>(YandexAdapter::class.java.simpleName) with factory(yandexFactory)
    bind<Optional<Advertisement>>(InMobiAdapter::class.java.simpleName) with factory(inMobiFactory)
    bind<Optional<Advertisement>>(SmaatoAdapter::class.java.simpleName) with factory(smaatoFactory)
    bind<Optional<Advertisement>>(FyberMarketplaceAdapter::class.java.simpleName) with factory(fyberMarketplaceFactory)
    // Adding a network needs both a wrapper above and a binding here. Without the binding,
    // resolving that adapter's tag fails with Kodein's not-found error.
    bind<Optional<Advertisement>>(ChartboostAdapter::class.java.simpleName) with factory(chartboostFactory)
}
