package random

import java.util.Random

/**
 * A [Random2] that draws its numbers from a [java.util.Random] given by the subclass.
 */
internal abstract class RandomBase : Random2() {
    abstract val impl: Random

    override fun nextInt(): Int = impl.nextInt()
}
