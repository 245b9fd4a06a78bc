package adapter.delegate

import com.chad.library.adapter.base.BaseQuickAdapter

interface ItemProviderFactory {
    /**
     * Accepts an e_2 with any type arguments and returns an ItemModule for it.
     */
    fun createProvider(adapter: BaseQuickAdapter<*, *>): ItemModule
}
