/*
 * Joins an adapter's properties, actions and listener handling into one type.
 */
package com.xi.mediation.adapters.core

interface Adapter : AdapterBase, AdapterAction, AdapterListeners
