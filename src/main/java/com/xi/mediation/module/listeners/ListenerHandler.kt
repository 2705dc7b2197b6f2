/*
 * Contract for registering and unregistering listeners of one type.
 */
package com.xi.mediation.module.listeners

interface ListenerHandler<LISTENER> {

    fun addListener(listener: LISTENER)

    fun removeListener(listener: LISTENER)

}
