/*
 * A function type that must expose its number of parameters as arity.
 */
package alverel

import kotlin.jvm.internal.FunctionBase

abstract interface ArityFunction<out R> : FunctionBase<R> {
    public abstract override val arity: Int
}
