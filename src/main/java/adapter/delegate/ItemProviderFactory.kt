package adapter.delegate

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseUpFetchModule

interface ItemProviderFactory {
    /**
     * Accepts a BaseQuickAdapter with any type arguments and returns a BaseUpFetchModule for it.
     */
    fun createProvider(adapter: BaseQuickAdapter<*, *>): BaseUpFetchModule
}
