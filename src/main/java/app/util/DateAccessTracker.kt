/*
 * Stores today's date, formatted yyyy-MM-dd in the default locale, in the date_prefs preferences
 * so callers can tell whether the app was already opened today.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import com.obsavel.videoeditor.VideoEditorApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateAccessTracker {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val prefs: SharedPreferences = VideoEditorApplication.getInstance().getSharedPreferences("date_prefs", Context.MODE_PRIVATE)

    @JvmStatic
    fun checkAndUpdateAccessDate(): Boolean {
        val currentDate = dateFormat.format(Date())
        val lastAccessDate = prefs.getString("last_access_date", null)

        with(prefs.edit()) {
            putString("last_access_date", currentDate)
            apply()
        }

        // The stored date is overwritten before returning, so a second call on the same day
        // returns false; with no stored date the first call returns true.
        return lastAccessDate == null || lastAccessDate != currentDate
    }

    @JvmStatic
    fun recordAccessDate() {
        val currentDate = dateFormat.format(Date())
        with(prefs.edit()) {
            putString("last_access_date", currentDate)
            apply()
        }
    }
}
