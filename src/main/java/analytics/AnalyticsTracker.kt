/*
 * Sends cleaned-up analytics events to Firebase Analytics through one shared tracker. get(context)
 * has to be called with a non-null context before any event goes out, because it creates the
 * shared FirebaseAnalytics handle and the tracker and keeps a weak reference to a context. The
 * logging methods clean the event name, cut values to 100 characters, put them in a Bundle and
 * post the event. Until a handle exists they drop the event silently. Each posted event is also
 * echoed through Logger.
 */
package analytics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.ref.WeakReference
import logging.Logger

/**
 * This class provide basic usage interface for FireBase
 */
class AnalyticsTracker {
    /**
     * Held weakly so the tracker does not keep a context alive; get() fills it again only when it
     * is empty or cleared.
     */
    var contextRef: WeakReference<Context>? = null


    /**
     * Truncates values longer than 100 characters.
     */
    private fun truncateValue(value: String): String {
        // Example: a 150-character value keeps its first 100 characters; empty and shorter values
        // pass through unchanged.
        if (!TextUtils.isEmpty(value) && value.length > 100) {
            return value.substring(0, 100)
        }
        return value
    }


    /**
     * Writes the message to the log.
     */
    private fun logToConsole(msg: String) {
        Logger.log(msg)
    }

    /**
     * Makes a valid event name: it starts with a letter, has at most 40 characters,
     * and every character other than a letter, digit or '_' becomes '_'.
     */
    private fun sanitizeEventName(event: String): String {
        var event = event
        // Empty names come back unchanged. Example: "9 ad-load" gets the prefix and becomes "K9
        // ad-load", then the space and '-' become '_', giving "K9_ad_load".
        if (!TextUtils.isEmpty(event)) {
            if (!event[0].isLetter()) {
                event = "K"+event
            }
            if (event.length > 40) {
                event = event.substring(0, 40)
            }
            val length = event.length
            for (i in 0 until length) {
                // replace swaps every copy of that character at once, and the length stays the
                // same, so the fixed loop bound stays valid.
                if (!event[i].isLetterOrDigit() && event[i] != '_') {
                    event = event.replace(event[i], '_')
                }
            }
        }
        return event
    }

    fun logEvent(category: String, values: Bundle) {
        val analytics = firebaseAnalytics
        val newCategory = sanitizeEventName(category)
        if (analytics != null) {
            analytics.logEvent(newCategory, values)
            logToConsole("$newCategory $values")
        }
    }

    /**
     * Log action only events
     */
    fun logAction(category: String, actionItemId: String) {
        val analytics = firebaseAnalytics
        val params = Bundle()
        val actionValue = truncateValue(actionItemId)
        params.putString("action", actionValue)
        val newCategory = sanitizeEventName(category)
        if (analytics != null) {
            analytics.logEvent(newCategory, params)
            logToConsole("$newCategory $actionValue")
        }
    }

    /** Same as logAction: the event category with the source as its "action" value. */
    fun trackEvent(category: String, actionItemId: String) {
        logAction(category, actionItemId)
    }

    /**
     * Log event with parameter
     */
    fun logActionLabel(category: String, action: String, label: String) {
        val analytics = firebaseAnalytics
        val params = Bundle()
        val actionValue = sanitizeEventName(action)
        val labelValue = truncateValue(label)
        // The cleaned action becomes the parameter key and the cut label becomes its value; the
        // console line shows the full label.
        params.putString(actionValue, labelValue)
        val newCategory = sanitizeEventName(category)
        if (analytics != null) {
            analytics.logEvent(newCategory, params)
            logToConsole("$newCategory $actionValue $label")
        }
    }

    companion object {
        /**
         * Shared across calls and set once, from the first non-null context passed to get().
         */
        private var firebaseAnalytics: FirebaseAnalytics? = null


        private var instance: AnalyticsTracker? = null

        @JvmStatic
        fun get(context: Context?): AnalyticsTracker {
            // Any exception while creating the handle is logged and swallowed, so get() still
            // returns a tracker.
            try {
                if (context != null) {
                    if (firebaseAnalytics == null) {
                        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                    }
                } else {
                    Logger.log("context is null , firebaseAnalytics" + firebaseAnalytics + " \n" + buildStackTrace())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log(e)
            }
            if (instance == null) {
                instance = AnalyticsTracker()
            }
            // A live stored context is kept, so a later call with a different context does not
            // replace it.
            if (instance!!.contextRef == null || instance!!.contextRef!!.get() == null) {
                if (context != null) {
                    Logger.log("reassign context")
                    instance!!.contextRef = WeakReference(context)
                } else {
                    Logger.log("assign context failed because null")
                }
            }
            return instance!!
        }

        /** Same tracker as get(); callers reach it under these names too. */
        @JvmStatic
        fun forContext(context: Context?): AnalyticsTracker = get(context)

        @JvmStatic
        fun getInstance(context: Context?): AnalyticsTracker = get(context)

        fun buildStackTrace(): StringBuilder {
            val elements = Thread.currentThread().stackTrace
            val builder = StringBuilder()
            builder.append("\n")
            for (element in elements) {
                builder.append(element.toString()).append("\n")
            }
            return builder
        }

        fun trackAction(context: Context?, category: String, actionItemId: String) {
            get(context).logAction(category, actionItemId)
        }

    }
}
