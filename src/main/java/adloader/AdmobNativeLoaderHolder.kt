/*
 * Singleton interstitial manager that holds at most one pending edit. showEditInterstitial stores
 * a callback and an EditVideoEvent, then tries to show the ad. The event goes to the default
 * EventBus right away when show returns false, or otherwise from the listener's close or dismiss
 * callback.
 */
package adloader

import ads.interstitial2.InterstitialAdManager
import ads3.AdEventAdapter
import ads3.AdEventListener
import android.app.Activity
import android.content.Context
import events.EditVideoEvent
import model.MediaItem
import org.greenrobot.eventbus.EventBus

/**
 * Interstitial of the app launch and tab switch (AppLaunchAdChannel). The recordings list also
 * shows it before opening the editor: the edit goes on once the ad is closed, or at once when it
 * cannot be shown.
 */
class AdmobNativeLoaderHolder private constructor() : InterstitialAdManager() {

    /**
     * Never cleared, so a later close or dismiss still reaches the last callback given.
     */
    private var editCallback: AdEventListener? = null
    private var pendingEdit: EditVideoEvent? = null

    /**
     * Being a getter, this builds a new adapter on each read; it works only through the shared
     * fields.
     */
    override val listener: AdEventListener
        get() = object : AdEventAdapter() {
            override fun onAdClosed(context: Context?, placement: String?) {
                super.onAdClosed(context, placement)
                editCallback?.onAdClosed(context, placement)
                postPendingEdit()
            }

            override fun onAdDismissed(context: Context?, placement: String?) {
                super.onAdDismissed(context, placement)
                editCallback?.onAdDismissed(context, placement)
                postPendingEdit()
            }
        }

    override fun buildAdUnitId(remoteId: String, placementId: String): String {
        // remoteId is ignored; the unit id comes from resolvePlacementId with the placement id and
        // this class's fixed AdMob id.
        return resolvePlacementId(placementId, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
    }

    override fun getAdType(): String = AdmobNativeLoaderHolder::class.java.simpleName

    fun showEditInterstitial(context: Context?, active: Boolean, item: MediaItem, callback: AdEventListener) {
        editCallback = callback
        pendingEdit = EditVideoEvent(active, item)
        // A context that is not an Activity is passed as null. Whenever show returns false, the
        // edit is posted without waiting.
        if (!show(context as? Activity)) {
            postPendingEdit()
        }
    }

    private fun postPendingEdit() {
        // The event is cleared before it is posted, so a close followed by a dismiss posts it only
        // once.
        val event = pendingEdit ?: return
        pendingEdit = null
        EventBus.getDefault().post(event)
    }

    companion object {
        private val instance = AdmobNativeLoaderHolder()

        @JvmStatic
        fun getInstance(): AdmobNativeLoaderHolder = instance
    }
}
