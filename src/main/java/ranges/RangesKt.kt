/*
 * Int, Float and Long helpers for clamping, descending progressions, half-open ranges and the
 * smaller of two values.
 */
package ranges

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Inverted bounds throw. Otherwise, for example, 12.coerceIn(1, 10) gives 10 and 5.coerceIn(1,
    // 10) gives 5.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

infix fun Int.downTo(to: Int): IntProgression {
    // A step of -1 means 5 downTo 2 yields 5, 4, 3, 2.
    return IntProgression.fromClosedRange(this, to, -1)
}

infix fun Int.until(to: Int): IntRange {
    // to is excluded, so 3 until 6 is 3..5; at Int.MIN_VALUE, to - 1 would overflow, so EMPTY is
    // returned instead.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

inline fun Float.coerceAtLeast(minimumValue: Float): Float {
    return if (this < minimumValue) minimumValue else this
}

inline fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}

inline fun Long.coerceAtLeast(minimumValue: Long): Long {
    return if (this < minimumValue) minimumValue else this
}

fun minOf(a: Float, b: Float): Float {
    return if (a > b) b else a
}

fun minOf(a: Int, b: Int): Int {
    return if (a > b) b else a
}

fun minOf(a: Long, b: Long): Long {
    return if (a > b) b else a
}
