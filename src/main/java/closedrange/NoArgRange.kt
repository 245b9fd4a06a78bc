package closedrange

import functions.NoArgFunction

/**
 * Joins Range and NoArgFunction without declaring members of its own.
 */
interface NoArgRange<out V> : Range<V>, NoArgFunction<V>
