package functions

import callables.ResultFunction

/**
 * A function that takes two arguments.
 *
 * Specialization of [ResultFunction] for functions that take two arguments.
 *
 * @param P1 type of the first argument to the function.
 * @param P2 type of the second argument to the function.
 * @param R type of the result.
 */
interface BinaryFunction<P1, P2, R> : ResultFunction<R> {
    /**
     * Computes a result of type R from arg1 and arg2, in that order.
     */
    fun apply(arg1: P1, arg2: P2): R
}
