/*
 * Extension properties that convert between Java Class and Kotlin KClass. javaObjectType reads the
 * underlying Java class and swaps a primitive for its boxed wrapper, so int yields
 * java.lang.Integer while String passes through unchanged. kotlin gets a KClass from Kotlin's
 * Reflection factory.
 */
package reflect.jvm

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // The cast throws ClassCastException for a KClass that is not class-based.
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) return jClass as Class<T>
        return boxedClass(jClass) as Class<T>
    }

// Primitive classes map to their boxed counterparts
private fun boxedClass(jClass: Class<*>): Class<*> =
        when (jClass.name) {
            "double" -> java.lang.Double::class.java
            "int" -> java.lang.Integer::class.java
            "byte" -> java.lang.Byte::class.java
            "char" -> java.lang.Character::class.java
            "long" -> java.lang.Long::class.java
            "void" -> java.lang.Void::class.java
            "boolean" -> java.lang.Boolean::class.java
            "float" -> java.lang.Float::class.java
            "short" -> java.lang.Short::class.java
            else -> jClass
        }

val <T : Any> Class<T>.kotlin: KClass<T>
    get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
