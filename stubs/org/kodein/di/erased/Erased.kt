// Small replacement for Kodein's erased module (not served): the functions the code imports, on kodein-di-core 6.5.5's public API.
package org.kodein.di.erased

import org.kodein.di.DKodeinAware
import org.kodein.di.Instance
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinProperty
import org.kodein.di.Multi2
import org.kodein.di.Multi3
import org.kodein.di.Multi4
import org.kodein.di.TypeToken
import org.kodein.di.Typed
import org.kodein.di.bindings.BindingKodein
import org.kodein.di.bindings.Factory
import org.kodein.di.bindings.Multiton
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.bindings.Provider
import org.kodein.di.bindings.SimpleBindingKodein
import org.kodein.di.bindings.Singleton
import org.kodein.di.erased
import org.kodein.di.erasedComp2
import org.kodein.di.erasedComp3
import org.kodein.di.erasedComp4

inline fun <reified T : Any> Kodein.Builder.bind(tag: Any? = null, overrides: Boolean? = null): Kodein.Builder.TypeBinder<T> =
    Bind(erased<T>(), tag, overrides)

fun Kodein.Builder.bind(tag: Any? = null, overrides: Boolean? = null): Kodein.Builder.DirectBinder = Bind(tag, overrides)

inline infix fun <reified T : Any> Kodein.Builder.ConstantBinder.with(value: T) = With(erased<T>(), value)

/**
 * No reference maker or sync flag can be given here: the binding always uses none and synchronized
 * creation, whereas Kodein's own erased singleton takes both as parameters.
 */
inline fun <C, reified T : Any> Kodein.BindBuilder.WithScope<C>.singleton(noinline creator: NoArgSimpleBindingKodein<C>.() -> T) =
    Singleton(scope, contextType, erased<T>(), null, true, creator)

inline fun <C, reified T : Any> Kodein.BindBuilder.WithContext<C>.provider(noinline creator: NoArgBindingKodein<C>.() -> T) =
    Provider(contextType, erased<T>(), creator)

/** A factory written over a Multi3 argument takes the same argument type as a three-argument factory. */
inline fun <C, reified A1, reified A2, reified A3, reified T : Any> Kodein.BindBuilder.WithContext<C>.factory(noinline creator: BindingKodein<C>.(Multi3<A1, A2, A3>) -> T) =
    Factory(contextType, erasedComp3<Multi3<A1, A2, A3>, A1, A2, A3>(), erased<T>(), creator)

inline fun <C, reified A1, reified A2, reified A3, reified T : Any> Kodein.BindBuilder.WithContext<C>.factory(noinline creator: BindingKodein<C>.(A1, A2, A3) -> T) =
    Factory(contextType, erasedComp3<Multi3<A1, A2, A3>, A1, A2, A3>(), erased<T>()) { creator(it.a1, it.a2, it.a3) }

inline fun <C, reified A1, reified A2, reified A3, reified A4, reified T : Any> Kodein.BindBuilder.WithContext<C>.factory(noinline creator: BindingKodein<C>.(A1, A2, A3, A4) -> T) =
    Factory(contextType, erasedComp4<Multi4<A1, A2, A3, A4>, A1, A2, A3, A4>(), erased<T>()) { creator(it.a1, it.a2, it.a3, it.a4) }

/**
 * As with singleton, this multiton is fixed to no reference maker and synchronized creation,
 * whereas Kodein's erased multiton takes both as parameters.
 */
inline fun <C, reified A1, reified A2, reified T : Any> Kodein.BindBuilder.WithScope<C>.multiton(noinline creator: SimpleBindingKodein<C>.(A1, A2) -> T) =
    Multiton(scope, contextType, erasedComp2<Multi2<A1, A2>, A1, A2>(), erased<T>(), null, true) { creator(it.a1, it.a2) }

inline fun <reified A1, reified A2> M(a1: A1, a2: A2) = Multi2<A1, A2>(a1, a2, erasedComp2<Multi2<A1, A2>, A1, A2>())

inline fun <reified A1, reified A2, reified A3> M(a1: A1, a2: A2, a3: A3) =
    Multi3<A1, A2, A3>(a1, a2, a3, erasedComp3<Multi3<A1, A2, A3>, A1, A2, A3>())

inline fun <reified T : Any> KodeinAware.instance(tag: Any? = null): KodeinProperty<T> = Instance(erased<T>(), tag)

inline fun <reified T : Any> DKodeinAware.instance(tag: Any? = null): T = dkodein.Instance(erased<T>(), tag)

inline fun <reified A, reified T : Any> DKodeinAware.instanceOrNull(tag: Any? = null, arg: Typed<A>): T? =
    dkodein.InstanceOrNull(arg.type, erased<T>(), tag, arg.value)

@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> DKodeinAware.InstanceOrNull(tag: Any? = null, arg: Typed<*>): T? =
    dkodein.InstanceOrNull(arg.type as TypeToken<Any?>, erased<T>(), tag, arg.value)
