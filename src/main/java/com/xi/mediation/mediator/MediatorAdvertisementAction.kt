/*
 * Groups the show, prepared and support actions into one mediator contract.
 */
package com.xi.mediation.mediator

interface MediatorAdvertisementAction: AdvertisementShowAction, AdvertisementPreparedAction, AdvertisementSupportAction
