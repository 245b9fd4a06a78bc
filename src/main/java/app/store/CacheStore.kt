/*
 * Declares a cache that maps string keys to pairs of strings in a concurrent map.
 */
package app.store

import java.util.concurrent.ConcurrentHashMap

import kotlin.Pair as ValuePair

interface CacheStore {

    fun hasEntry(key: String): Boolean

    val entries: ConcurrentHashMap<String, ValuePair<String, String>>

    fun evict(key: String): Boolean
}
