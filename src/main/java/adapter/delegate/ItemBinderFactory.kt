package adapter.delegate

import com.chad.library.adapter.base.BaseQuickAdapter

interface ItemBinderFactory {
    /**
     * Accepts a BaseQuickAdapter with any type arguments and returns an ItemDelegate for it.
     */
    fun createBinder(adapter: BaseQuickAdapter<*, *>): ItemDelegate
}
