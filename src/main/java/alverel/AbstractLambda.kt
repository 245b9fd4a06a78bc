/*
 * Base for serializable functions whose argument count is fixed at construction; toString uses
 * Kotlin's lambda rendering.
 */
package alverel

import java.io.Serializable
import kotlin.jvm.internal.Reflection

abstract class AbstractLambda<out R>(override val arity: Int) : ArityFunction<R>, Serializable {

    override fun toString(): String = Reflection.renderLambdaToString(this)
}
