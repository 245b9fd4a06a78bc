package random

import java.util.Random

/**
 * Wraps thread local access to [Random] instance.
 */
internal class StoredRandom : RandomBase() {
    private val storage = StorageHolder()
    /**
     * Looks up the Random on every access instead of holding it here.
     */
    override val impl: Random get() = storage.get()
}
