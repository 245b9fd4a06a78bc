package alverel

/**
 * A declaration container backed by one Java class: [ClassReference] is known by its class alone.
 */
interface ClassContainer {
    /**
     * The Java class whose declarations this container holds.
     */
    val jClass: Class<*>
}
