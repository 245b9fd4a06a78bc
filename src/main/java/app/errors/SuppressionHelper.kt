/*
 * Calls Throwable.addSuppressed through reflection. The method is looked up once, when the nested
 * holder's companion is first used. If no match is found, addSuppressedSafely does nothing.
 * createReporter returns a new StoredRandom as a Random2, and both methods can be overridden.
 */
package app.errors

import app.util2.ArrayUtils

import random.Random2
import random.StoredRandom

import java.lang.reflect.Method

internal open class SuppressionHelper {
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        val method = AddSuppressedHolder.addSuppressedMethod
        if (method != null) {
            // If addSuppressed itself throws, reflection wraps the exception in
            // InvocationTargetException, which reaches the caller.
            method.invoke(cause, exception)
        }
    }

    internal open fun createReporter(): Random2 {
        return StoredRandom()
    }

    private class AddSuppressedHolder {
        companion object {
            val addSuppressedMethod: Method?

            init {
                val throwableMethods = Throwable::class.java.methods
                var m: Method? = null
                for (runtimeTarget in throwableMethods) {
                    // Keeps the first public addSuppressed whose first parameter type, as taken by
                    // ArrayUtils.firstElement, is Throwable.
                    if (runtimeTarget.name == "addSuppressed" && ArrayUtils.firstElement(
                            runtimeTarget.parameterTypes
                        ) == Throwable::class.java
                    ) {
                        m = runtimeTarget
                        break
                    }
                }
                addSuppressedMethod = m
                // Looks up getSuppressed; the result is not kept.
                for (runtimeTarget in throwableMethods) {
                    if (runtimeTarget.name == "getSuppressed") {
                        break
                    }
                }
            }
        }
    }
}
