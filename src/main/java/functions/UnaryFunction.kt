package functions

import callables.ResultFunction

/**
 * A function that takes one argument.
 *
 * Specialization of [ResultFunction] for functions that take one argument.
 *
 * @param P1 type of the argument to the function.
 * @param R type of the result.
 */
interface UnaryFunction<P1, R> : ResultFunction<R> {
    /**
     * Computes a result of type R from the single argument arg.
     */
    fun apply(arg: P1): R
}
