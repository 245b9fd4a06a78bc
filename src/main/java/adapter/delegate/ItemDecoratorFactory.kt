package adapter.delegate

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule

interface ItemDecoratorFactory{
    /**
     * Accepts a BaseQuickAdapter with any type arguments and returns a BaseDraggableModule for it.
     */
    fun createDecorator(adapter: BaseQuickAdapter<*, *>): BaseDraggableModule
}
