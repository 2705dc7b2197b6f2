/*
 * Lets an adapter add and remove advertisement listeners through the shared listener handler
 * contract.
 */
package com.xi.mediation.adapters.core

import com.xi.mediation.advertisement.AdvertisementListener
import com.xi.mediation.module.listeners.ListenerHandler

interface AdapterListeners : ListenerHandler<AdvertisementListener>
