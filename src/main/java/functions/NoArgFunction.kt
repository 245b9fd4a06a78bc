package functions

import callables.ResultFunction

/**
 * A function that takes no arguments.
 *
 * Specialization of [ResultFunction] for functions without arguments.
 *
 * @param R type of the result.
 */
interface NoArgFunction<R> : ResultFunction<R>
