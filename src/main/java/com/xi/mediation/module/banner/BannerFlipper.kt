/*
 * Joins network and mediator callbacks with a settable banner container.
 */
package com.xi.mediation.module.banner

import com.xi.mediation.mediator.MediatorListener
import com.xi.mediation.networks.NetworkListener

interface BannerFlipper : NetworkListener, MediatorListener, Container
