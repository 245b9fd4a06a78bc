package random2

import random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Implementation of [RandomSource] utilizing [ThreadLocalRandom.current]
 * and safe across multiple threads.
 */
class ThreadLocalRandomSource : RandomSource() {
    /**
     * A getter rather than a stored field, so each access returns the calling thread's own
     * generator.
     */
    override val random: Random
        get() = ThreadLocalRandom.current()
}
