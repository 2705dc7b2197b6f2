/*
 * Makes a NetworkListener registry usable as a NetworkListener itself.
 */
package com.xi.mediation.module.listeners

import com.xi.mediation.networks.NetworkListener

abstract class NetworkListenersHandler : ListenerHandlerImpl<NetworkListener>(), NetworkListener
