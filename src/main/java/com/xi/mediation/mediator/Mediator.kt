/*
 * A mediator combining actions and a waterfall, with replaceable network and mediator listeners.
 */
package com.xi.mediation.mediator

import com.xi.mediation.networks.NetworkListener

interface Mediator: MediatorAction, MediatorWaterfall {

   var networkListener: NetworkListener?

   var mediatorListener: MediatorListener?
}
