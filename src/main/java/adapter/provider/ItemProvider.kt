/*
 * Abstract item provider. A subclass builds an item's View for a parent ViewGroup, then fills a
 * BaseViewHolder for a position using a LoadMoreStatus.
 */
package adapter.provider

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class ItemProvider {
    abstract fun createView(parent: ViewGroup): View
    abstract fun convert(holder: BaseViewHolder, position: Int, binder: LoadMoreStatus)
}
