package adapter.delegate

import l3.e_2

interface ItemBinderFactory {
    /**
     * Accepts an e_2 with any type arguments and returns an ItemDelegate for it.
     */
    fun createBinder(adapter: e_2<*, *>): ItemDelegate
}
