/*
 * Declares a file-private 10,000 ms constant, the value doInit's timeout writes literally.
 */
@file:JvmName("InMobiAdapterKt")

package com.xi.mediation.adapters

private const val INMOBI_SUCCESS_INIT_TIMEOUT = 10_000L
