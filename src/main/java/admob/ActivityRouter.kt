package admob

import ads4.AdViewManager

/**
 * Leads a screen to the banner that is already loaded (NativeAdHelper type 4 shows it without
 * loading another one).
 */
class ActivityRouter private constructor() {

    fun getInstance(): AdViewManager = AdViewManager.getInstance()

    companion object {
        @JvmField
        val instance = ActivityRouter()
    }
}
