/*
 * Pairs an advertisement with its priority; equality and hash use only the advertisement, so
 * entries for one ad match whatever their priority.
 */
package com.xi.mediation.mediator.waterfall.preloader

import com.xi.mediation.advertisement.Advertisement

internal class QueueEntity(val priority: Int, val advertisement: Advertisement) {
    override fun hashCode(): Int {
        return advertisement.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return (other as? QueueEntity)?.let { advertisement == it.advertisement } ?: false
    }
}
