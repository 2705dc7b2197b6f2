/*
 * Holds the default mediation mode, reached from Java through the MediatorKt class.
 */
@file:JvmName("MediatorKt")

package com.xi.mediation.mediator

const val MEDIATION_DEFAULT_MODE = "default"
