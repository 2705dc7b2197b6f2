/*
 * Models an advertisement's lifecycle states as fresh instances that are tested with is checks;
 * only ERROR carries data, namely the exception.
 */
package com.xi.mediation.advertisement

sealed class AdState {

    class IDLE : AdState()

    class PRELOADING : AdState()

    class PRELOADED : AdState()

    class ATTACHED_BANNER : AdState()
    
    class DETACHED_BANNER : AdState()

    class OPENING : AdState()

    class OPENED : AdState()

    class CLOSED : AdState()

    class STARTED: AdState()

    class STOPPED: AdState()

    data class ERROR(val error: Exception) : AdState()

}
