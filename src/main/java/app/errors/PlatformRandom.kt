package app.errors

import random.Random2

/**
 * The platform services of the runtime (suppressed exceptions, the default random source) as one
 * shared instance.
 */
internal class PlatformRandom : SuppressionHelper() {

    internal fun defaultRandom(): Random2 = createReporter()

    companion object {
        val instance: PlatformRandom = PlatformRandom()
    }
}
