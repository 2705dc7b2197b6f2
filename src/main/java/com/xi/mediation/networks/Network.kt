/*
 * Joins the adapter base, action and listener contracts into one type that callers handle as a
 * network.
 */
package com.xi.mediation.networks

import com.xi.mediation.adapters.core.AdapterAction
import com.xi.mediation.adapters.core.AdapterBase
import com.xi.mediation.adapters.core.AdapterListeners

interface Network:
    AdapterBase,
    AdapterAction,
    AdapterListeners
