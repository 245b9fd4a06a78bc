/*
 * Takes a flag in its constructor. Because it is a plain parameter, the flag is not kept as a
 * property.
 */
package counter

class FlagHolder(
    flag: Boolean
)
