/*
 * Builds a per-format listing of the ads held by a set of waterfall streams, for logging. Builder
 * walks every stream's advertisements and turns each into an Entity with its guid, id, name and
 * the simple class name of its state. Entities are grouped by the ad's own format, not by the map
 * key the stream sat under. toString renders that grouping as a framed text block.
 */
package com.xi.mediation.mediator.waterfall.snapshot

import com.xi.mediation.advertisement.AdFormat
import com.xi.mediation.mediator.waterfall.stream.Stream

class Snapshot private constructor() {
    class Entity(
        val guid: String,
        val placementId: String,
        val adapterName: String,
        val state: String
    ) {
        override fun toString(): String {
            // The adapter name is upper-cased only in this text; the stored field keeps its
            // original case.
            return "GUID: $guid, [${adapterName.toUpperCase()}]  placementId: $placementId, state: $state"
        }
    }

    /**
     * The map is from mutableMapOf, so formats are listed in the order they were first added.
     */
    private val mutableEntities = mutableMapOf<AdFormat, MutableList<Entity>>()
    /**
     * The getter returns the backing map itself, typed as read-only.
     */
    val entities: Map<AdFormat, List<Entity>> get() = mutableEntities

    /**
     * Appends to the format's list when it exists, otherwise starts a one-element list. Ads within
     * a format therefore keep the order the builder visited them.
     */
    private fun addEntity(format: AdFormat, entity: Entity) {
        mutableEntities[format]?.add(entity) ?: run {
            mutableEntities[format] = mutableListOf(entity)
        }
    }

    override fun toString(): String {
        return buildString {
            append("")
            appendln()
            append("===========================================")
            appendln()
            append("             WATERFALL SNAPSHOT            ")
            appendln()
            // A null map or streams with no advertisements leave the map empty and print EMPTY.
            if (entities.size > 0) {
                for (entity in entities) {
                    append("             FORMAT: ${entity.key}")
                    appendln()
                    for (item in entity.value) {
                        append(item)
                        appendln()
                    }
                }
            } else {
                append("             EMPTY")
                appendln()
            }
            append("===========================================")
            appendln()
        }
    }

    data class Builder(
        val map: Map<AdFormat, Stream>?
    ) {
        fun build(): Snapshot {
            val snapshot = Snapshot()
            // A null map yields an empty snapshot rather than failing.
            map?.entries?.forEach { item ->
                item.value.advertisements.forEach { advertisement ->
                    snapshot.addEntity(
                        advertisement.format,
                        Entity(
                            advertisement.guid,
                            advertisement.id,
                            advertisement.name,
                            advertisement.state::class.java.simpleName
                        )
                    )
                }
            }
            return snapshot
        }
    }
}
