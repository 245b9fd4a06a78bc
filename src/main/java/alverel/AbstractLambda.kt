package alverel

import java.io.Serializable

/**
 * arity is fixed at construction; text rendering is left to Reflection.
 */
abstract class AbstractLambda<out R>(private val arity: Int) : ArityFunction<R>, Serializable {
    override fun getArity(): Int = arity

    override fun toString(): String = Reflection.renderLambdaToString(this)
}
