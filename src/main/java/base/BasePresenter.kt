package base

import java.lang.ref.WeakReference

/**
 * Presenter of a [BaseView]: it keeps the view weakly, so a closed screen is not held, and
 * [getView] returns null once it is gone. [doInBackground] produces the data of type [T].
 */
abstract class BasePresenter<T, V>(view: V) {

    private val viewRef: WeakReference<V> = WeakReference(view)

    fun getView(): V? = viewRef.get()

    abstract fun doInBackground(vararg params: Any?): T?
}
