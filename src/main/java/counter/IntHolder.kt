/*
 * Wraps an Int that any caller can read but only this class can reassign.
 */
package counter

class IntHolder(
    value: Int
) {
    var value: Int = value
        private set

    companion object
}
