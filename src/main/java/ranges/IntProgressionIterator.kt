/*
 * Walks from first toward end by step and yields end as the last value; if first already lies past
 * end in the step's direction, iteration is empty from the start.
 */
package ranges

import app.util2.IntIterator

class IntProgressionIterator(first: Int, private val end: Int, private val step: Int) : IntIterator() {
    private var hasNext: Boolean = if (step > 0) first <= end else first >= end
    private var next = if (hasNext) first else end

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // end must be hit exactly by repeated steps; a call made after end has been yielded
        // throws.
        if (value == end) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
