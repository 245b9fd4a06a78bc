package alverel

private val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

/**
 * Writes all collection elements into an array.
 *
 * This function works fine for absolutely any collection.
 */
fun collectionToArray(collection: Collection<*>): Array<Any?> {
    // size is only a hint; the loop follows the iterator, so a collection that changes while being
    // copied still gives a correctly sized array.
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val it = collection.iterator()
    if (!it.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grows by about 1.5x: with i = 10, (31 ushr 1) = 15.
            var newSize = (i * 3 + 1).ushr(1)
            // Near Int.MAX_VALUE the growth overflows or stalls; cap at 2147483645 and fail only
            // when already there.
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = java.util.Arrays.copyOf(result, newSize)
        } else {
            // Fewer elements than size: trim to the i actually written.
            if (!it.hasNext()) return java.util.Arrays.copyOf(result, i)
        }
    }
}

/**
 * Writes all collection elements into an array.
 *
 * This function works fine for absolutely any collection.
 *
 * If array is large enough to contain all the elements it is used for the result.
 * Otherwise a new array is allocated. The type of array is chosen based on [array] parameter.
 */
fun collectionToTypedArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // Empty collection: null in slot 0 marks the end, as toArray(T[]) does.
        if (array.size > 0) array[0] = null
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    // Reflection keeps the given array's component type when that array is too small.
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = java.util.Arrays.copyOf(result, newSize)
        } else {
            if (!it.hasNext()) {
                if (result === array) {
                    // marks the end of the elements in the given array
                    array[i] = null
                    return array
                }
                return java.util.Arrays.copyOf(result, i)
            }
        }
    }
}
