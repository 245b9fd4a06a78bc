package adapter.delegate

import com.chad.library.adapter.base.BaseQuickAdapter

interface ItemBinderFactory {
    /**
     * Accepts an e_2 with any type arguments and returns an ItemDelegate for it.
     */
    fun createBinder(adapter: BaseQuickAdapter<*, *>): ItemDelegate
}
