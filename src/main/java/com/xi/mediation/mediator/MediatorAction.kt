/*
 * Mediator lifecycle: warmup takes a mode string defaulting to MEDIATION_DEFAULT_MODE, and
 * cooldown.
 */
package com.xi.mediation.mediator

interface MediatorAction: MediatorAdvertisementAction {

   fun warmup(mode: String = MEDIATION_DEFAULT_MODE)

   fun cooldown()
}
