/*
 * Models a closed Int range as a step-1 IntProgression whose start and endInclusive are first and
 * last. Every empty range equals every other empty range and hashes to -1, so 5..3 equals 1..0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    
    override val start: Int get() = first

    override val endInclusive: Int get() = last

    override operator fun contains(value: Int): Boolean = first <= value && value <= last

    override fun isEmpty(): Boolean = first > last    

    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    
    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * first + last
    
    override fun toString(): String = "$first..$last"

    companion object {
        /**
         * Because first 1 exceeds last 0, this range is empty.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
