/*
 * Declares a callback that receives a load result's error code, message and path.
 */
package app.store

interface LoadListener {
    fun onResult(errorCode: Int, message: String, path: String)
}
