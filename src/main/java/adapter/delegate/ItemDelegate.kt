/*
 * Holds the delegate type that ItemBinderFactory returns for an adapter. Each of its five methods
 * throws NullPointerException as soon as it is called, whatever arguments it receives.
 */
package adapter.delegate

import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import adapter.provider.ItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class ItemDelegate {

    fun setItemType(viewType: Int) {
        throw NullPointerException()
    }

    fun isEnabled(): Boolean{
        throw NullPointerException()
    }

    fun getItemProvider(): ItemProvider {
        throw NullPointerException()
    }

    fun getItemBinder(): LoadMoreStatus {
        throw NullPointerException()
    }

    fun onBind(holder: BaseViewHolder){
        throw NullPointerException()
    }
}
