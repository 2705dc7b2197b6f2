package com.xi.mediation.mediator.waterfall.preloader
