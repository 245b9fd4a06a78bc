package alverel

public class ClassReference(public override val jClass: Class<*>, moduleName: String) : ClassContainer {

    /**
     * Returns `true` if [other] is a [ClassReference] to the same Java class.
     */
    override fun equals(other: Any?): Boolean {
        // Equality and hashCode both depend only on jClass, so they stay consistent.
        return other is ClassReference && jClass == other.jClass
    }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        // The text notes that only the Java class is known.
        return "$jClass (Kotlin reflection is not available)"
    }
}
