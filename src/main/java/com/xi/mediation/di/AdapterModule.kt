/*
 * Registers one factory per ad network in a Kodein module, each bound as AdapterImpl under a
 * string tag so callers can pick an adapter by tag at run time. Every binding is a multiton taking
 * a NetworkSettings and a Boolean, and Kodein keeps a separate cached instance for each equal
 * argument pair. The first two constructor arguments come from instance(), so they are resolved
 * from whatever container imports this module. That container has to bind their types, or creating
 * the adapter fails.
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
import com.xi.mediation.adapters.core.AdapterImpl
import com.xi.mediation.backend.model.NetworkSettings
import org.kodein.di.Kodein
import org.kodein.di.erased.bind
import org.kodein.di.erased.instance
import org.kodein.di.erased.multiton

// Each adapter is bound under its network tag and created once per (settings, flag) pair.
val adapterModule = Kodein.Module("adapters") {
    // Both instance() calls get their types from the parameters of AdMobAdapter's constructor, and
    // every binding below repeats this pattern with its own adapter class.
    bind<AdapterImpl>("admob") with multiton { settings: NetworkSettings, flag: Boolean ->
        AdMobAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("facebook") with multiton { settings: NetworkSettings, flag: Boolean ->
        FacebookAdapter(instance(), instance(), settings, flag)
    }
    // The tag is "unityads", not a shortened class name, so lookups must use this exact string.
    bind<AdapterImpl>("unityads") with multiton { settings: NetworkSettings, flag: Boolean ->
        UnityAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("adcolony") with multiton { settings: NetworkSettings, flag: Boolean ->
        AdColonyAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("ironsource") with multiton { settings: NetworkSettings, flag: Boolean ->
        IronsourceAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("adtrue") with multiton { settings: NetworkSettings, flag: Boolean ->
        AdTrueAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("vungle") with multiton { settings: NetworkSettings, flag: Boolean ->
        VungleAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("applovin") with multiton { settings: NetworkSettings, flag: Boolean ->
        ApplovinAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("mytarget") with multiton { settings: NetworkSettings, flag: Boolean ->
        MyTargetAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("yandex") with multiton { settings: NetworkSettings, flag: Boolean ->
        YandexAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("inmobi") with multiton { settings: NetworkSettings, flag: Boolean ->
        InMobiAdapter(instance(), instance(), settings, flag)
    }
    bind<AdapterImpl>("smaato") with multiton { settings: NetworkSettings, flag: Boolean ->
        SmaatoAdapter(instance(), instance(), settings, flag)
    }
    // Lookups for FyberMarketplaceAdapter use the shorter tag "fyber", which differs from the
    // class name.
    bind<AdapterImpl>("fyber") with multiton { settings: NetworkSettings, flag: Boolean ->
        FyberMarketplaceAdapter(instance(), instance(), settings, flag)
    }
    // A second binding with the same type and an existing tag makes Kodein reject the module
    // unless overriding is allowed, so each tag here must stay unique.
    bind<AdapterImpl>("chartboost") with multiton { settings: NetworkSettings, flag: Boolean ->
        ChartboostAdapter(instance(), instance(), settings, flag)
    }
}
