package adapter.delegate

import l3.e_2

interface ItemProviderFactory {
    /**
     * Accepts an e_2 with any type arguments and returns an ItemModule for it.
     */
    fun createProvider(adapter: e_2<*, *>): ItemModule
}
