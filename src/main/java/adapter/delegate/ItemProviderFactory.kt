package adapter.delegate

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseUpFetchModule

interface ItemProviderFactory {
    /**
     * Accepts an e_2 with any type arguments and returns an ItemModule for it.
     */
    fun createProvider(adapter: BaseQuickAdapter<*, *>): BaseUpFetchModule
}
