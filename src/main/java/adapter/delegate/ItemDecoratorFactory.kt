package adapter.delegate

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule

interface ItemDecoratorFactory{
    /**
     * Accepts an e_2 with any type arguments and returns an ItemDecorator for it.
     */
    fun createDecorator(adapter: BaseQuickAdapter<*, *>): BaseDraggableModule
}
