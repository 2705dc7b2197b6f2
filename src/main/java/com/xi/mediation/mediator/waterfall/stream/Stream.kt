/*
 * Names the waterfall stream as a PreloadQueue that adds no members of its own.
 */
package com.xi.mediation.mediator.waterfall.stream

import com.xi.mediation.mediator.waterfall.preloader.PreloadQueue

interface Stream: PreloadQueue
