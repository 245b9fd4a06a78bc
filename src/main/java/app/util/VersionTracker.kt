/*
 * Persists the app's version code in version_prefs so startup code can detect an upgrade since the
 * last recorded run.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import com.obsavel.videoeditor.VideoEditorApplication

object VersionTracker {

    private val prefs: SharedPreferences = VideoEditorApplication.getInstance().getSharedPreferences("version_prefs", Context.MODE_PRIVATE)

    @JvmStatic
    fun checkVersionUpgraded(): Boolean {
        val currentVersionCode = VideoEditorApplication.versionCode
        val lastVersionCode = prefs.getInt("last_version_code", 0)

        with(prefs.edit()) {
            putInt("last_version_code", currentVersionCode)
            apply()
        }

        // The stored code is replaced before returning, so only the first call after an upgrade
        // returns true; with nothing stored, the default 0 makes any positive versionCode count as
        // upgraded.
        return currentVersionCode > lastVersionCode
    }

    @JvmStatic
    fun recordVersionCode() {
        val currentVersionCode = VideoEditorApplication.versionCode
        with(prefs.edit()) {
            putInt("last_version_code", currentVersionCode)
            apply()
        }
    }
}
