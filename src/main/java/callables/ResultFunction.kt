package callables

/**
 * A function returning a result of type [R]; the function interfaces of every arity extend it.
 */
interface ResultFunction<out R>
