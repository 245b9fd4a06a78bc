package base

/**
 * The screen side of a presenter that loads data of type [T]: loading state, the loaded data or
 * the error, and VIP changes.
 */
interface BaseView<T> {
    fun showLoading()

    fun hideLoading()

    fun onConfigLoaded(response: T & Any, canTrial: Boolean)

    fun onError(e: Throwable, canTrial: Boolean)

    fun onVipChanged()
}
