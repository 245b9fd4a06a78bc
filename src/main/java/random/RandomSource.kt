package random

import java.util.Random

/**
 * A source of random numbers: the [java.util.Random] to draw from, handed out on each access.
 */
abstract class RandomSource {
    abstract val random: Random
}
