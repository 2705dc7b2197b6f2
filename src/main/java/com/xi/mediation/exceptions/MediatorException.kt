package com.xi.mediation.exceptions

import java.util.concurrent.CancellationException

/**
 * Base of the module's errors. Mediator, backend, adapter and advertisement failures all reach the
 * listeners as a MediatorException.
 */
open class MediatorException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

class NoSupportedAdvertisementFormatException : MediatorException("no stream for this advertisement format")

class NoPreparedAdvertisementException : MediatorException("no prepared advertisement")

class NoAdvertisementShownException : MediatorException("no advertisement was shown")

class AdvertisementShowTimeoutException : MediatorException("advertisement show timeout")

/**
 * code is the HTTP status of a failed response, null for other failures.
 */
class BackendException(message: String?, cause: Throwable? = null, val code: Int? = null) : MediatorException(message, cause) {
    constructor(cause: Throwable) : this(cause.toString(), cause)
    constructor(code: Int, message: String) : this("$code $message", null, code)
}

open class AdapterException(message: String? = null) : MediatorException(message)

class AdapterInitException(message: String? = null) : AdapterException(message)

class SdkNoLoadedException : AdapterException("SDK classes are not loaded")

open class AdvertisementException(message: String? = null) : MediatorException(message)

class AdvertisementLoadException(message: String? = null) : AdvertisementException(message)

class AdvertisementShowException(message: String? = null) : AdvertisementException(message)

/**
 * Cause of the warm-up job's cancellation when the client cools the mediator down.
 */
class MediatorWarmupCancelledByUser : CancellationException("warm up cancelled by user")
