package alverel

/**
 * Function type that can report how many parameters it takes.
 */
abstract interface ArityFunction<out R> : Function<R> {
    /**
     * Number of parameters the function accepts.
     */
    public abstract fun getArity(): Int
}
