/*
 * Declares a file-private constant of 10,000 milliseconds, ten seconds.
 */
@file:JvmName("FyberMarketplaceAdapterKt")

package com.xi.mediation.adapters

private const val FYBER_SUCCESS_INIT_TIMEOUT = 10_000L
