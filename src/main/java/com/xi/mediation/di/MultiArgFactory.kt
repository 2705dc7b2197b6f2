/*
 * Turns a creator of three separate arguments into a Kodein factory that receives them packed in
 * one Multi3; invoke passes a1, a2, a3 in order, so the packing order must match.
 */
package com.xi.mediation.di

import org.kodein.di.Multi3
import org.kodein.di.bindings.BindingKodein

class MultiArgFactory<out T : Any, Args: Any?, Args2: Any?, Args3: Any?>(
        private val creator: (@ParameterName(name = "kodein") BindingKodein<*>, @ParameterName(name = "arg1") Args, @ParameterName(name = "arg2") Args2, @ParameterName(name = "arg3") Args3) -> T) :
    (BindingKodein<*>, Multi3<Args, Args2, Args3>) -> T {

    override fun invoke(kodein: BindingKodein<*>, multi: Multi3<Args, Args2, Args3>): T {
        return creator(kodein, multi.a1, multi.a2, multi.a3)
    }
}
