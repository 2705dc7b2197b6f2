package com.xi.mediation.di

import org.kodein.di.Kodein

/**
 * Kodein module holding the advertisement bindings.
 */
val advertisementModule = Kodein.Module("advertisement") {
}
