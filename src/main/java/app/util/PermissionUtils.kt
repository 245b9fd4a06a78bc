/*
 * Checks and requests shared media permissions against the application context, mapping between
 * the Android 13 media permissions and the older external storage permissions by running SDK.
 * hasPermissions and requestPermissions apply the same mapping before calling checkSelfPermission
 * on each entry. The check fails on the first denied entry, while the request splits entries into
 * granted and missing and asks the system only for the missing ones. The get methods return the
 * image and video pair, and shouldShowRationale applies a narrower form of the mapping.
 */
package app.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.obsavel.videoeditor.VideoEditorApplication

object PermissionUtils {

    /**
     * Holds only image and video; READ_MEDIA_AUDIO is removed or passed through separately
     * wherever the mapping runs.
     */
    private val MEDIA_PERMISSIONS = listOf(
        android.Manifest.permission.READ_MEDIA_IMAGES,
        android.Manifest.permission.READ_MEDIA_VIDEO,
    )

    /** Whether shared storage may be read (the media permissions on Android 13+, storage before). */
    fun hasStoragePermission(): Boolean = hasMediaPermissions()

    fun hasMediaPermissions(): Boolean {
        return hasPermissions(*MEDIA_PERMISSIONS.toTypedArray())
    }

    fun hasPermissions(vararg reqPermissions: String): Boolean {
        // An empty request reports false rather than true.
        if (reqPermissions.isEmpty()) return false

        val permissions = mutableListOf<String>()
        permissions.addAll(reqPermissions)

        // Below API 33, any media permission switches the request to storage. For example,
        // [READ_MEDIA_VIDEO, CAMERA] becomes [CAMERA, WRITE_EXTERNAL_STORAGE,
        // READ_EXTERNAL_STORAGE], and notification permission is dropped as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (reqPermissions.contains(android.Manifest.permission.READ_MEDIA_IMAGES) ||
                reqPermissions.contains(android.Manifest.permission.READ_MEDIA_VIDEO) ||
                reqPermissions.contains(android.Manifest.permission.READ_MEDIA_AUDIO)
            ) {
                permissions.removeAll(MEDIA_PERMISSIONS)
                permissions.remove(android.Manifest.permission.POST_NOTIFICATIONS) // 通知权限
                permissions.remove(android.Manifest.permission.READ_MEDIA_AUDIO) //音频

                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        } else {
            // android 13 or higher use media permissions
            if (permissions.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                permissions.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            ) {
                // Either storage permission is replaced by both image and video; audio is not
                // added.
                permissions.remove(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissions.remove(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                permissions.addAll(MEDIA_PERMISSIONS)
            }
        }

        // Returns on the first denied entry, so every mapped permission must be granted for true.
        for (permission in permissions) {
            val hasPerm = ContextCompat.checkSelfPermission(
                VideoEditorApplication.getInstance(), permission
            )
            if (hasPerm == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }

        return true
    }

    /** Same as getMediaPermissions (the storage permissions adapt to the Android version). */
    fun getStoragePermissions(): List<String> = getMediaPermissions()

    fun getPermissions(): List<String> = getMediaPermissions()

    fun getMediaPermissions(): List<String> {
        return MEDIA_PERMISSIONS
    }

    /**
     * This list includes audio, unlike MEDIA_PERMISSIONS, so on API 33 and above audio is
     * requested too; below 33 all three collapse to the two storage permissions.
     */
    fun requestMediaPermissions(
        activity: Activity?,
        requestCode: Int?,
        onGranted: ((List<String>) -> Unit)?,
        onDenied: ((List<String>) -> Unit)?
    ) {
        requestPermissions(
            activity,
            requestCode,
            listOf(
                android.Manifest.permission.READ_MEDIA_AUDIO,
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO,
            ),
            onGranted = { onGranted?.invoke(it) },
            onDenied = { onDenied?.invoke(it) }
        )
    }

    fun requestPermissions(
        activity: Activity?,
        requestCode: Int?,
        reqPermissions: List<String>,
        onGranted: ((List<String>) -> Unit)?,
        onDenied: ((List<String>) -> Unit)?
    ) {
        // Empty input returns without invoking either callback.
        if (reqPermissions.isEmpty()) return

        val permissions = mutableListOf<String>()
        permissions.addAll(reqPermissions)

        // Same SDK mapping as hasPermissions, so a check and a request for one list look at the
        // same permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (reqPermissions.contains(android.Manifest.permission.READ_MEDIA_IMAGES) ||
                reqPermissions.contains(android.Manifest.permission.READ_MEDIA_VIDEO) ||
                reqPermissions.contains(android.Manifest.permission.READ_MEDIA_AUDIO)
            ) {
                permissions.removeAll(MEDIA_PERMISSIONS)
                permissions.remove(android.Manifest.permission.READ_MEDIA_AUDIO) //音频
                permissions.remove(android.Manifest.permission.POST_NOTIFICATIONS)
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        } else {
            // android 13 or higher use media permissions
            if (permissions.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                permissions.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            ) {
                permissions.remove(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissions.remove(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                permissions.addAll(MEDIA_PERMISSIONS)
            }
        }

        val requestList = mutableListOf<String>()
        val grantedList = mutableListOf<String>()
        for (permission in permissions) {
            val hasPerm = ContextCompat.checkSelfPermission(
                VideoEditorApplication.getInstance(), permission
            )
            if (hasPerm == PackageManager.PERMISSION_DENIED) {
                requestList.add(permission)
            } else {
                grantedList.add(permission)
            }
        }
        // When the system request is made, only onGranted fires here for entries already granted.
        // The request's result arrives through the activity's permission callback, and onDenied is
        // not called. Without an activity or request code, or with nothing missing, both lists are
        // reported straight away.
        if (requestCode != null && activity != null && requestList.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                activity,
                requestList.toTypedArray(),
                requestCode
            )

            if (grantedList.isNotEmpty()) {
                onGranted?.invoke(grantedList)
            }
        } else {

            if (grantedList.isNotEmpty()) {
                onGranted?.invoke(grantedList)
            }

            if (requestList.isNotEmpty()) {
                onDenied?.invoke(requestList)
            }
        }

    }

    fun shouldShowRationale(activity: Activity, rePermission: String): Boolean {
        val permission: String
        // Below API 33 only image and video map to WRITE_EXTERNAL_STORAGE; READ_MEDIA_AUDIO is
        // passed through unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && MEDIA_PERMISSIONS.contains(rePermission)) {
            permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        } else {
            permission = rePermission
        }
        val showRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

        return showRationale
    }
}
