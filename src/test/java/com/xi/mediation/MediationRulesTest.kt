/*
 * Robolectric tests for the mediation core, each built from small fakes. Adapter and Analytics
 * give fixed values, Ad is an interstitial that fills at once unless its id is empty and closes as
 * soon as it opens, and Net is a network whose placements are the guids it is given. The tests
 * check how WaterfallImpl picks and orders a mode's entries, how PreloadQueueImpl keeps its window
 * filled, and how served JSON maps to GlobalSettingsStoreImpl values. They also check how Inga
 * events are signed and how RepositoryImpl sends stored events in batches. Coroutines started on
 * MainScope run only when idle() drains the main looper.
 */
package com.xi.mediation

import android.os.Looper
import androidx.room.Room
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.AdState
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.advertisement.AdvertisementImpl
import com.xi.mediation.advertisement.AdvertisementListener
import com.xi.mediation.analytics.inga.IngaAnalytics
import com.xi.mediation.analytics.inga.model.IngaEvent
import com.xi.mediation.analytics.inga.model.IngaEventType
import com.xi.mediation.analytics.store.RemoteAnalyticsStore
import com.xi.mediation.analytics.store.db.AnalyticsDatabase
import com.xi.mediation.backend.Result
import com.xi.mediation.backend.model.AdvertisementConfiguration
import com.xi.mediation.backend.model.AdvertisementSettings
import com.xi.mediation.backend.model.ChartboostNetworkConfigurationImpl
import com.xi.mediation.backend.model.MediationEntity
import com.xi.mediation.backend.model.MediationSettings
import com.xi.mediation.backend.model.RemoteModuleSettings
import com.xi.mediation.di.createGSONWithConvertAdapters
import com.xi.mediation.exceptions.AdvertisementLoadException
import com.xi.mediation.exceptions.BackendException
import com.xi.mediation.mediator.waterfall.WaterfallImpl
import com.xi.mediation.mediator.waterfall.preloader.LinearPreloaderImpl
import com.xi.mediation.mediator.waterfall.preloader.PreloadQueueImpl
import com.xi.mediation.mediator.waterfall.stream.Stream
import com.xi.mediation.mediator.waterfall.stream.StreamFactory
import com.xi.mediation.networks.Network
import com.xi.mediation.settings.GlobalSettingsStoreImpl
import com.xi.mediation.store.RepositoryImpl
import com.xi.mediation.store.RoomAnalyticStoreImpl
import com.xi.mediation.utils.md5
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules the mediation jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class MediationRulesTest {

    private object Adapter : AdapterBase {
        /**
         * Net delegates to these values and overrides only advertisementsSettings.
         */
        override val name = "net"
        override val sdkVersion = "1"
        override val bannerTtl = 0L
        override val advertisementsSettings = emptyList<AdvertisementSettings>()
        override val requestAdsTimeout = 0L
        override val isGDPRConsent = true
    }

    private object Analytics : IngaAnalytics {
        override var enable = false
        /**
         * Drops every event, so the ads under test report nothing to analytics.
         */
        override fun pushEvent(type: IngaEventType, networkName: String, format: AdFormat, action: String?) {}
    }

    /** An interstitial that fills at once unless its id is empty, and closes right after it opens. */
    private class Ad(guid: String, id: String = guid) :
        AdvertisementImpl(AdvertisementSettings(guid, AdFormat.INTERSTITIAL, AdvertisementConfiguration(id)), Adapter, Analytics) {
        override val format = AdFormat.INTERSTITIAL
        override fun doPreload() {
            // The base preload runs first, then the result is reported within the same call, so
            // one idle() completes a preload.
            super.doPreload()
            if (id.isEmpty()) doFailed(AdvertisementLoadException("no fill")) else doLoaded()
        }
        override fun doShow() {
            // Opening then closing at once lets showAdvertisement finish without any user action.
            doOpen()
            doClose()
        }
        override fun doReleaseResources() {}
    }

    private class Net(val ads: List<String>) : Network, AdapterBase by Adapter {
        /**
         * Each guid is also its placement id.
         */
        override val advertisementsSettings = ads.map { AdvertisementSettings(it, AdFormat.INTERSTITIAL, AdvertisementConfiguration(it)) }
        override suspend fun init() {}
        /**
         * streamFormat is ignored; the id equals the guid, so each ad fills unless its guid is
         * empty.
         */
        override fun createAdvertisement(guid: String, streamFormat: AdFormat): Advertisement = Ad(guid)
        override fun free() {}
        override fun addListener(listener: AdvertisementListener) {}
        override fun removeListener(listener: AdvertisementListener) {}
    }

    /**
     * MainScope dispatches to the main looper, whose queued tasks Robolectric holds until this
     * runs them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // region waterfall fill
    @Test
    fun waterfallStreamsTakeTheModesEntriesByPriority() {
        val made = mutableListOf<List<String>>()
        val waterfall = WaterfallImpl(object : StreamFactory {
            // Records the guids of each stream the waterfall asks for and builds none, since only
            // the input is under test.
            override fun create(advertisement: List<Advertisement>, windowSize: Int, windowReloadTimeout: Long, advertisePreloadTimeout: Long): Stream? {
                made += advertisement.map { it.guid }
                return null
            }
        })
        // For mode "x" the entries are c(0), a(2) and unknown(0). unknown has no placement in Net
        // and is left out, and the rest sort by ascending priority to c, a. For mode "y", b(1) and
        // a(2) give b, a.
        val mediation = listOf(MediationSettings(AdFormat.INTERSTITIAL, listOf(
            MediationEntity("c", 0, setOf("x")), MediationEntity("a", 2, setOf("x", "y")),
            MediationEntity("b", 1, setOf("y")), MediationEntity("unknown", 0, setOf("x")))))
        waterfall.fillUp(listOf(Net(listOf("a", "b", "c"))), mediation, "x", 3, 1000, 1000)
        waterfall.fillUp(listOf(Net(listOf("a", "b", "c"))), mediation, "y", 3, 1000, 1000)
        assertEquals(listOf(listOf("c", "a"), listOf("b", "a")), made)
    }
    // endregion

    // region preload queue
    @Test
    fun preloadQueueFillsItsWindowPastFailuresAndReloadsAfterAShow() {
        // "empty" fails to preload, so the queue skips it and fills its window of 2 with first and
        // second, leaving third waiting.
        val ads = listOf(Ad("empty", ""), Ad("first"), Ad("second"), Ad("third"))
        val queue = PreloadQueueImpl(ads, 2, 60_000, 1_000, LinearPreloaderImpl(MainScope()), MainScope())
        queue.start()
        idle()
        assertEquals(listOf("first", "second"), queue.preloadedAdvertisements.map { it.guid })

        var shown = false
        // showAdvertisement suspends, so it runs in a coroutine that idle() drives to the end.
        MainScope().launch { shown = queue.showAdvertisement(1_000) }
        idle()
        assertTrue(shown)
        // first closed right after opening and was preloaded again, so the window holds the same
        // two ads.
        assertEquals(listOf("first", "second"), queue.preloadedAdvertisements.map { it.guid })
        queue.stop()
        assertTrue(!queue.isPreparedAdvertisement())
    }

    @Test
    fun aSecondPreloadFailsAndKeepsTheLoadedAd() {
        val ad = Ad("first")
        var again = true
        // Both calls run in one coroutine, so the second starts only after the first has loaded
        // the ad.
        MainScope().launch { ad.preload(1_000); again = ad.preload(1_000) }
        idle()
        // A preload on an ad already PRELOADED returns false and leaves its state as it was.
        assertTrue(!again)
        assertTrue(ad.state is AdState.PRELOADED)
    }
    // endregion

    // region settings
    private val served = """{"networks":[
        {"id":1,"name":"chartboost","configuration":{"app_id":"cb","banner_ttl":30,"antispam_delay":2,"app_signature":"sig"},
         "placements":[{"guid":"g1","type":"RewardedVideo","configuration":{"placement_id":"p1"}}]},
        {"id":2,"name":"admob","configuration":{"app_id":"am","banner_ttl":5,"antispam_delay":1},
         "placements":[{"guid":"g2","type":"Native","configuration":{"placement_id":"p2"}}]}],
        "mediation":[{"type":"Banner","stream":[{"guid":"g2","priority":0,"mode":["default"]}]}],
        "settings":{"log_level":4,"log_size":10,"video_timer":7,"load_timer":9,"env":"production","inga_name":null}}"""

    @Test
    fun servedSettingsParseAndAreKeptInTheStore() {
        val gson = createGSONWithConvertAdapters()
        val parsed = gson.fromJson(served, RemoteModuleSettings::class.java)
        val chartboost = parsed.networks[0]
        // Chartboost's app_signature lands in signature, on the Chartboost-specific configuration
        // type.
        assertEquals("sig", (chartboost.configuration as ChartboostNetworkConfigurationImpl).signature)
        // Seconds in the JSON become milliseconds: banner_ttl 30 gives 30_000, and antispam_delay
        // 2 gives a request timeout of 2_000.
        assertEquals(30_000L, chartboost.configuration.bannerTTL)
        assertEquals(2_000L, chartboost.configuration.requestAdsTimeout)
        // Placement types map to AdFormat, "RewardedVideo" to REWARDED and "Native" to NATIVE; the
        // mode array becomes a set.
        assertEquals(AdFormat.REWARDED, chartboost.advertisements[0].format)
        assertEquals(AdFormat.NATIVE, parsed.networks[1].advertisements[0].format)
        assertEquals(setOf("default"), parsed.mediation[0].stream[0].mode)

        val store = GlobalSettingsStoreImpl(RuntimeEnvironment.getApplication(), gson)
        store.remoteModuleSettings = parsed
        assertEquals(listOf("chartboost", "admob"), store.waterfallSettings!!.networks.map { it.name })
        // video_timer 7 and load_timer 9 become 7_000 and 9_000 ms, and log_size 10 is multiplied
        // by 1024.
        assertEquals(7_000L, store.advertisementShowTimeout)
        assertEquals(9_000L, store.advertisementPreloadTimeout)
        assertEquals(10 * 1024, store.logSize)
        // After the reset the served settings are gone. The default JSON, kept as a string, is
        // parsed separately and still gives admob's placement p2.
        store.resetMediationSettings()
        store.defaultRemoteModuleSettings = served
        assertEquals(null, store.waterfallSettings)
        assertEquals("p2", store.defaultWaterfallSettings!!.networks[1].advertisements[0].configuration.id)
    }
    // endregion

    // region inga
    private val settings = GlobalSettingsStoreImpl(RuntimeEnvironment.getApplication(), createGSONWithConvertAdapters()).apply {
        // app, appsflyerId and deviceId all go into each event's signature below.
        app = "game"
        appsflyerId = "af"
        deviceId = "dev"
    }

    @Test
    fun ingaEventsAreSignedOverTheirFieldsAndTheKey() {
        val event = IngaEvent.create(settings, IngaEventType.SHOW, "AdMob", AdFormat.BANNER, "key")
        // SHOW is sent as "ad_impression", and the network name is lowercased.
        assertEquals("ad_impression", event.type)
        assertEquals("admob", event.networkName)
        // The signature is the MD5 of app, "android", version, appsflyer id, device id, event id,
        // type, time and key, joined in this order with no separators.
        val raw = "game" + "android" + settings.version + "af" + "dev" + event.id + "ad_impression" + event.time + "key"
        assertEquals(raw.md5(), event.signature)
    }

    @Test
    fun ingaSyncPushesBatchesAndCountsFailedAttempts() = runBlocking {
        // An in-memory database starts empty on each run and is closed at the end.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AnalyticsDatabase::class.java).build()
        val local = RoomAnalyticStoreImpl(db)
        val pushed = mutableListOf<Int>()
        var fail = false
        val remote = object : RemoteAnalyticsStore {
            // Records each batch size and answers with an error while fail is set.
            override suspend fun pushIngaEventsParcel(events: List<IngaEvent>): Result<Void> {
                pushed += events.size
                return if (fail) Result.Error(BackendException(500, "down")) else Result.Success()
            }
        }
        // Mediation settings play no part here, so this source only returns an error.
        val repository = RepositoryImpl(object : com.xi.mediation.store.RemoteMediatorSettingsStore {
            override suspend fun settings() = Result.Error(BackendException("unused"))
        }, settings, local, remote)
        repeat(120) { repository.persistIngaAnalyticsEvent(IngaEvent.create(settings, IngaEventType.REQUEST, "n", AdFormat.BANNER, "k")) }
        assertTrue(repository.syncIngaAnalyticsEvents() is Result.Success)
        // 120 events go out in batches of at most 50 (50, 50, then the remaining 20), and after
        // success the local store is empty.
        assertEquals(listOf(50, 50, 20), pushed)
        assertEquals(0, local.getIngaEvents().size)

        repository.persistIngaAnalyticsEvent(IngaEvent.create(settings, IngaEventType.REQUEST, "n", AdFormat.BANNER, "k"))
        fail = true
        assertTrue(repository.syncIngaAnalyticsEvents() is Result.Error)
        // A failed push keeps the event and sets its repeatNum to 1.
        assertEquals(1, local.getIngaEvents().single().repeatNum)
        db.close()
    }
    // endregion
}
