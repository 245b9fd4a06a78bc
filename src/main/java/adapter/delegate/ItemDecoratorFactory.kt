package adapter.delegate

import l3.e_2

interface ItemDecoratorFactory{
    /**
     * Accepts an e_2 with any type arguments and returns an ItemDecorator for it.
     */
    fun createDecorator(adapter: e_2<*, *>): ItemDecorator
}
