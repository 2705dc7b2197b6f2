package com.xi.mediation.logger

import timber.log.Timber

/**
 * Console (Logcat) output of the module's logs.
 */
class TimberConsoleTree : Timber.DebugTree()
