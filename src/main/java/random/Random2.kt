/*
 * Supplies random ints. The Default companion forwards nextInt to the platform's default
 * generator, and serialization swaps Default for a marker that reads back as the same Default
 * object.
 */
package random

import app.errors.PlatformRandom
import java.io.Serializable

internal abstract class Random2 {
    companion object Default : Random2(), Serializable {
        private val instance: Random2 = PlatformRandom.instance.defaultRandom()

        override fun nextInt(): Int = instance.nextInt()

        // serialized as a marker that resolves back to Default
        private fun writeReplace(): Any = Serialized

        private object Serialized : Serializable {
            private const val serialVersionUID: Long = 0

            private fun readResolve(): Any = Random2
        }
    }

    abstract fun nextInt(): Int
}
