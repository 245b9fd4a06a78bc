/*
 * Walks an ordered list of AdConfig entries one load at a time for the subclasses, which do the
 * real loading in loadAd. setAdChannel stores a reordered copy, getAdChannel pads a short list
 * with the subclass's keys, and loadNext moves adListIndex forward and calls loadAd on the main
 * thread. defaultListener forwards events to listener and calls loadNext after a dismissal, or
 * after a load failure when a load-fail message is set. init() runs inside the base constructor,
 * before subclass properties are initialized.
 */
package ads.channel

import io.reactivex.Observable
import ads3.AdConfig
import ads3.AdEventListener
import android.content.Context
import android.text.TextUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import logging.Logger

abstract class BaseAdChannel {

    /**
     * Null until setAdChannel or the first getAdChannel call; getAdChannel adds to this list in
     * place.
     */
    private var adChannels: MutableList<AdConfig>? = null

    private var disposable: Disposable? = null

    var enabled = false

    /**
     * Receives every defaultListener event before it is logged; when null, events are only logged.
     */
    var listener: AdEventListener? = null

    private var clickMsg: String = ""

    /**
     * Forwards each event to listener first, then logs. onAdDismissed always tries the next channel.
     * onAdLoadFailed does so only when a load-fail message is set.
     */
    val defaultListener: AdEventListener = object : AdEventListener {
        override fun onAdShown(context: Context, channelTAG: String) {
            listener?.onAdShown(context, channelTAG)
            // The message text is never logged; a non-empty value only switches this log line on.
            if (!TextUtils.isEmpty(getShowSuccessMsg())) {
                Logger.log("$channelTAG ${getName()}")
            }
        }

        override fun onAdLoadFailed(context: Context, channelTAG: String, eMsg: String) {
            listener?.onAdLoadFailed(context, channelTAG, eMsg)
            Logger.log("$channelTAG ${getName()} e:$eMsg")
            if (!TextUtils.isEmpty(getLoadFailMsg())) {
                loadNext(context)
            }
        }

        override fun onAdLoaded(context: Context, channelTAG: String) {
            listener?.onAdLoaded(context, channelTAG)
            Logger.log("$channelTAG ${getName()}")
        }

        override fun onAdClosed(context: Context, channelTAG: String) {
            listener?.onAdClosed(context, channelTAG)
            if (!TextUtils.isEmpty(getClickMsg())) {
                Logger.log("$channelTAG ${getName()}")
            }
        }

        override fun onAdShowFailed(context: Context?, channelTAG: String?) {
            listener?.onAdShowFailed(context, channelTAG)
            Logger.log("$channelTAG ${getName()}")
        }

        override fun onAdDismissed(context: Context, channelTAG: String) {
            listener?.onAdDismissed(context, channelTAG)
            Logger.log("$channelTAG ${getName()}")
            loadNext(context)
        }
    }

    /**
     * Position of the entry last sent to loadAd; -1 means none yet, so the first loadNext lands on
     * 0.
     */
    var adListIndex = -1
    private var loadFailMsg = ""
    private var showSuccessMsg = ""

    // Runs after the message defaults above, so the values set in init() are kept.
    init {
        init()
    }

    abstract fun init()

    private var loadSuccessMsg = ""
    private var unusedMsg = ""

    fun resetIndex() {
        // Makes the next loadNext start again from the first entry.
        adListIndex = -1
    }

    fun setAdChannel(adChannels: MutableList<AdConfig>?) {
        // The stored list is a copy, but the caller's list is still reordered in place first.
        this.adChannels = reorderChannels(adChannels)
    }


    // When the second channel has the same name as the first, the second is dropped and the first is appended at the end.
    private fun reorderChannels(adChannels: MutableList<AdConfig>?): MutableList<AdConfig>? {
        if (adChannels != null) {
            val size = adChannels.size
            var firstAdapterPosition: AdConfig? = null
            for (i in 0..<size) {
                if (i == 0) {
                    firstAdapterPosition = adChannels[0]
                    continue
                }
                // Only index 1 is checked. Example: placements [A, A, B] become [A, B, A]; [A, B,
                // A] is left unchanged.
                if (i == 1) {
                    val placement = adChannels[1].placement
                    if (placement == firstAdapterPosition!!.placement) {
                        adChannels.removeAt(1)
                        adChannels.add(firstAdapterPosition)
                    }
                }
            }
        }
        var list: ArrayList<AdConfig>? = null
        if (adChannels != null) {
            list = ArrayList(adChannels)
        }

        return list
    }

    // With fewer than two configured channels, the default keys (without Facebook) are appended.
    fun getAdChannel(): MutableList<AdConfig> {
        // Example: one configured entry gets one entry per non-Facebook key appended, each with an
        // empty adType; once the list holds two or more entries, later calls return it untouched.
        return if (adChannels == null || adChannels!!.size == 0 || adChannels!!.size == 1) {
            if (adChannels == null) {
                adChannels = ArrayList()
            }
            for (itemIDs in getAdIds()) {
                if (itemIDs != "FACEBOOK" && itemIDs != "FACEBOOK_DEF") {
                    val adConfig = AdConfig()
                    adConfig.placement = itemIDs
                    adConfig.adType = ""
                    adChannels!!.add(adConfig)
                }
            }
            adChannels!!
        } else {
            adChannels!!
        }
    }

    private val currentAdId: String
        get() {
            // Returns the entry's adType, which loadNext passes to loadAd as adId; an index at or
            // past the size is stepped back by one.
            return getAdChannel()[if (adListIndex >= getAdChannel().size) adListIndex - 1 else adListIndex].adType
        }

    private val currentAdName: String
        get() {
            return getAdChannel()[if (adListIndex >= getAdChannel().size) adListIndex - 1 else adListIndex].placement
        }

    protected fun getClickMsg(): String {
        return clickMsg
    }

    protected fun getLoadFailMsg(): String {
        return loadFailMsg
    }

    protected fun getShowSuccessMsg(): String {
        return showSuccessMsg
    }

    protected fun setClickMsg(clickMsg: String) {
        this.clickMsg = clickMsg
    }

    protected fun setLoadSuccessMsg(loadSuccessMsg: String) {
        this.loadSuccessMsg = loadSuccessMsg
    }

    protected fun setUnusedMsg(unusedMsg: String) {
        this.unusedMsg = unusedMsg
    }

    protected fun setLoadFailMsg(loadFailMsg: String) {
        this.loadFailMsg = loadFailMsg
    }

    protected fun setShowSuccessMsg(showSuccessMsg: String) {
        this.showSuccessMsg = showSuccessMsg
    }

    abstract fun getAdIds(): Array<String>

    abstract fun getName(): String

    /**
     * Example with two entries: calls from index -1 load entry 0, then entry 1; a third call
     * raises the index to 2, steps it back to 1 and returns without loading.
     */
    fun loadNext(context: Context?) {
        Logger.log("init:${getName()}")
        val adChannels: MutableList<AdConfig> = getAdChannel()
        adListIndex++
        if (adListIndex >= adChannels.size) {
            adListIndex--
            Logger.log("return i:$adListIndex ${adChannels.size}")
            return
        }
        // A new chain is built only when none exists or disposable.isDisposed() returns true. Otherwise the
        // index has still advanced.
        if (disposable == null || disposable!!.isDisposed()) {
            // The map step runs on the Android main thread and reads adListIndex only then, so it
            // loads the entry the index points to at that moment.
            disposable = Observable.just(1)
                .map { integer: Int? ->
                    Logger.log(currentAdName)
                    loadAd(currentAdName, currentAdId, context)
                    integer
                }.subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ integer: Int? ->
                Logger.log(
                    "dispose:" + disposable!!
                        .isDisposed() + " " + getName()
                )
            }, { e: Throwable? ->
                if (null != e) {
                    // Errors from loadAd are printed here and neither reach listener nor start
                    // another load.
                    e.printStackTrace()
                }
            }) {
                Logger.log(
                    "dispose:" + disposable!!
                        .isDisposed() + " " + getName()
                )
            }


        }
    }

    /**
     * Receives the entry's placement as channelAdName and its adType as adId; each subclass here
     * starts its own loader and passes itself to it.
     */
    protected abstract fun loadAd(channelAdName: String?, adId: String, context: Context?)

}
