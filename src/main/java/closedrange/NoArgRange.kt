/*
 * Joins a closed range and a no-argument function over the same comparable type V.
 */
package closedrange

import functions.NoArgFunction
import kotlin.ranges.ClosedRange as Range

interface NoArgRange<V : Comparable<V>> : Range<V>, NoArgFunction<V>
