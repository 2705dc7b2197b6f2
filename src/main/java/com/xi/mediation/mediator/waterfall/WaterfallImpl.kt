/*
 * Keeps one Stream per advertisement format and rebuilds that set on each fillUp. Rebuilding stops
 * all streams, reuses advertisements the old streams hold or asks the owning network to create
 * them, and hands each format's priority-ordered list to the stream factory. Formats that end up
 * with no advertisements, or that mediation no longer lists, lose their stream; unused old
 * advertisements are freed and the remaining streams restart. Queries, show and preload all go
 * through the format-keyed map.
 */
package com.xi.mediation.mediator.waterfall

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.advertisement.Advertisement
import com.xi.mediation.backend.model.MediationSettings
import com.xi.mediation.mediator.waterfall.snapshot.Snapshot
import com.xi.mediation.mediator.waterfall.stream.Stream
import com.xi.mediation.mediator.waterfall.stream.StreamFactory
import com.xi.mediation.networks.Network

import timber.log.Timber

class WaterfallImpl(private val streamFactory: StreamFactory): Waterfall {
    init {
        Timber.d("init")
    }

    /**
     * Backing map for streams; only fillUp, clear and the helpers below change it.
     */
    protected val _streams: MutableMap<AdFormat, Stream> = mutableMapOf()

    override val streams: Map<AdFormat, Stream>
        get() = _streams

    /**
     * Built fresh from the map on each read.
     */
    @Suppress("UNCHECKED_CAST")
    override val snapshot: Snapshot
        get() = Snapshot.Builder(_streams as? Map<AdFormat, Stream>).build()

    override fun fillUp(networks: List<Network>, mediation: List<MediationSettings>, mode: String,
            windowSize: Int, windowReloadTimeout: Long, advertisePreloadTimeout: Long) {
        Timber.d("fillUp waterfall with mode: $mode")

        // Step one. Stop all streams
        Timber.d("stop all previous streams")
        // Every stream stops before rebuilding. Step five restarts all streams left in the map;
        // streams whose format is absent from mediation are removed before then.
        stopStreams()

        // Step two. Flatmap advertisements by network
        val networkByAdvertisement = networks.flatmapAdvertisementsGUIDByNetworks()
        // Old streams' advertisements by guid; entries reused below are removed from this map, and
        // the rest are freed in step four.
        val advertisements = _streams.values.toList().flatmapAdvertisementsGUIDByStreams()

        // Step three. Create streams, filter advertisement into the stream
        mediation.forEach { ad ->
            // filtering settings by mode
            val settings = ad.stream.filter { s -> s.mode.contains(mode) }.sortedBy { s ->
                    s.priority
            }

            // For each setting, an old advertisement is reused before a new one is created;
            // unknown guids and null creations are dropped. Example: priorities 3, 1, 2 give the
            // order 1, 2, 3.
            val data = settings.map { s ->
                advertisements.remove(s.guid) ?: networkByAdvertisement[s.guid]?.createAdvertisement(s.guid,
                        ad.format)
            }.filterNotNull()

            if (data.isNotEmpty()) {
                Timber.d("Create waterfall stream. Format ${ad.format} size: ${data.size}")
                // A null from the factory leaves any existing stream for this format in place.
                val stream = streamFactory.create(data, windowSize, windowReloadTimeout, advertisePreloadTimeout)
                stream?.let { addStreams(ad.format, it) }
            }
            else {
                Timber.d("Remove previous waterfall stream. Format ${ad.format}")
                removeStream(ad.format)
            }
        }

        // filter copies the keys first, so removing inside forEach does not modify the map being
        // iterated.
        _streams.keys.filter { f -> mediation.none { it.format == f } }.forEach { removeStream(it) }

        // Step four. Purge all advertisement that didn't match with mode
        Timber.d("clear all ads that didn't match with current mode. size[${advertisements.size}]")
        advertisements.forEach { ad ->
            Timber.v(ad.value.toString())
            ad.value.free()
        }

        // Step five. Run all generated streams
        Timber.d("run all new streams")
        startStreams()
    }

    /**
     * If two networks list the same guid, toMap keeps the later network.
     */
    private fun List<Network>.flatmapAdvertisementsGUIDByNetworks(): MutableMap<String, Network> {
        return this.flatMap { network ->
            network.advertisementsSettings.map {
                it.guid to network
            }
        }.toMap().toMutableMap()
    }

    private fun List<Stream>.flatmapAdvertisementsGUIDByStreams(): MutableMap<String, Advertisement> {
        return this.flatMap { it ->
            it.advertisements.map {
                it.guid to it
            }
        }.toMap().toMutableMap()
    }

    private fun startStreams() {
        _streams.forEach {
            it.value.start()
        }
    }

    private fun stopStreams() {
        _streams.forEach {
            it.value.stop()
        }
    }

    private fun addStreams(format: AdFormat, stream: Stream) {
        // Freed with resetAdvertisement false because its advertisements may have moved into the
        // new stream.
        _streams[format]?.free(resetAdvertisement = false)
        _streams[format] = stream
    }
    private fun removeStream(format: AdFormat) {
        _streams[format]?.free(resetAdvertisement = false)
        _streams.remove(format)
    }

    override suspend fun showAdvertisement(format: AdFormat, timeout: Long): Boolean {
        // A missing stream returns false without waiting.
        return _streams[format]?.showAdvertisement(timeout) ?: return false
    }

    override fun isPreparedAdvertisement(format: AdFormat): Boolean {
        return _streams[format]?.isPreparedAdvertisement() ?: return false
    }

    override fun isSupportedAdvertisement(format: AdFormat): Boolean {
        // True only when fillUp left a stream for this format.
        return _streams.containsKey(format)
    }

    override fun clear(resetAdvertisement: Boolean) {
        Timber.d("clear waterfall")
        _streams.forEach{
            it.value.free(resetAdvertisement)
        }
        // Afterwards show, prepared and support checks all return false until fillUp runs again.
        _streams.clear()
    }

    override fun forcePreload() {
        _streams.forEach {
            it.value.forceReload()
        }
    }
}
