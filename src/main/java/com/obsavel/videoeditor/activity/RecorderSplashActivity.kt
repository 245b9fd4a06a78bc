/*
 * A launch screen that picks where the app goes next and holds that step until the app may draw
 * over other apps. onCreate applies the saved theme and stores a destination in layoutState, based
 * on first-install, window and recording state. It then calls checkOverlayPermission. With the
 * permission present, that method runs a consent request whose callback calls handleNavigation,
 * which starts the chosen screen or service and finishes. Without it, a dialog opens a settings
 * screen, and onActivityResult either checks again or finishes. Separately, onResume may copy old
 * external-storage folders on a coroutine, showing a loading dialog that the main-thread handler
 * dismisses.
 */
package com.obsavel.videoeditor.activity

import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import app.ui.binding.RecorderSplashBinding
import com.milelia.theme.ThemeManager
import com.dravelor.recorder.editor.R
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.bean.systemui.QueryDeviceSystemUIRequest
import com.obsavel.videoeditor.tool.AppPrefs
import com.obsavel.videoeditor.tool.Logger
import com.obsavel.videoeditor.windowmanager.FloatWindowManager
import com.obsavel.videoeditor.windowmanager.FloatWindowService
import com.obsavel.videoeditor.windowmanager.ForegroundNotifier
import com.obsavel.videoeditor.windowmanager.MainPagerActivity
import com.obsavel.videoeditor.windowmanager.WindowHelper
import util.ForegroundUtil
import logging.Logger as CrashLogger
import app.audiomix.FileManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.prefs2.UserInfoPrefs
import app.storage.ScopedFiles
import app.util.ConsentManager
import app.util.DateAccessTracker
import app.util.DialogUtils
import app.util.PermissionUtils
import app.util.Target30UpgradeHelper
import vip.ActivityUtils

import java.io.File
import java.io.IOException
import java.util.Locale

class RecorderSplashActivity : AppCompatActivity() {

    private lateinit var binding: RecorderSplashBinding
    /**
     * Set once in onCreate from Build.MANUFACTURER, matched case-insensitively against three
     * names, with anything else left as "other". checkOverlayPermission uses it to choose the
     * content-provider path and the dialog variant.
     */
    private var manufacturerType = "other"
    /**
     * Assigned in onCreate only after the non-root early return, so it is lateinit and must not be
     * read before then. The dialog lambdas and handlePushIntent rely on it being set.
     */
    private lateinit var activity: RecorderSplashActivity

    /**
     * Set after the system UI overlay screen is launched, so onActivityResult opens that screen at
     * most once for each activity instance.
     */
    private var overlayIntentShown = false
    /**
     * Non-null while a migration is running. moveDataToNewPath checks it so that repeated onResume
     * calls never start a second copy.
     */
    private var loadingDialog: Dialog? = null

    // 0:select language, 1:MainPagerActivity, 2:FloatWindowService
    private var layoutState: Int = -1

    /**
     * The REQUEST_CODE values tell onActivityResult and onRequestPermissionsResult which screen or
     * request returned. The MSG values go only to the handler, so the shared value 6 does not
     * collide.
     */
    companion object PermissionHelper {
        private const val REQUEST_CODE_READ_MEDIA = 0
        private const val REQUEST_CODE_STORAGE = 1
        private const val REQUEST_CODE_WRITE = 4
        private const val REQUEST_CODE_SYSTEM_UI_OVERLAY = 6
        private const val REQUEST_CODE_OVERLAY = 7
        private const val REQUEST_CODE_APP_SETTINGS = 9
        private const val MSG_MOVE_SUCCESS = 5
        private const val MSG_MOVE_FAILED = 6
        private const val TAG = "RecorderSplashActivity"

        /**
         * Looks up this package's row in a vendor content provider and returns its currentmode
         * column. It returns 1 when the cursor is null or has no rows, and checkOverlayPermission
         * treats 1 as needing the permission dialog. A missing column throws from
         * getColumnIndexOrThrow, and the caller catches that.
         */
        private fun queryVivoFloatWindowMode(context: Context): Int {
            val packageName = context.packageName
            var currentMode = 1
            val float_window_apps_uri = "content://com.vivo.permissionmanager.provider.permission/float_window_apps"
            val cursor = context.contentResolver.query(
                Uri.parse(float_window_apps_uri),
                null,
                "pkgname = ?",
                arrayOf(packageName),
                null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    currentMode = cursor.getInt(cursor.getColumnIndexOrThrow("currentmode"))
                    cursor.getString(cursor.getColumnIndexOrThrow("setbyuser"))
                    cursor.getString(cursor.getColumnIndexOrThrow("hasshowed"))
                }
                cursor.close()
            }
            return currentMode
        }

        /**
         * Returns true as soon as one matching activity is exported, and false for an empty
         * result. This lets a caller launch a settings screen only when it can actually be opened.
         */
        fun canResolveExportedActivity(context: Context, intent: Intent): Boolean {
            val packageManager = context.packageManager
            val resolveInfos: List<ResolveInfo?> = packageManager.queryIntentActivities(intent, 0)
            for (resolveInfo in resolveInfos) {
                val activityInfo = resolveInfo?.activityInfo
                if (activityInfo != null && (activityInfo.exported)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Runs on the main looper, so the migration coroutine can post its outcome here and safely
     * dismiss the dialog. Success and failure are handled the same way: clearing loadingDialog
     * re-enables moveDataToNewPath on the next resume.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_MOVE_SUCCESS || msg.what == MSG_MOVE_FAILED) {
                if (loadingDialog != null) {
                    loadingDialog?.dismiss()
                    loadingDialog = null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RecorderSplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs before any branching, so a paid theme is reset even on launches that finish at once
        // below.
        applyThemeFromPrefs(this)

        // A launcher MAIN intent reaching an instance that is not the task root is finished here,
        // which leaves the existing task as it is. It also skips every later step, including
        // setting activity.
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (action != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }

        manufacturerType = when {
            "oppo".equals(Build.MANUFACTURER, ignoreCase = true) -> "oppo"
            "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true) -> "xiaomi"
            "vivo".equals(Build.MANUFACTURER, ignoreCase = true) -> "vivo"
            else -> "other"
        }
        
        activity = this

        // A one-time device query: the flag is set right after the call, so later launches skip
        // it.
        if (!AppPrefs.isFirstQuerySystemUi(activity)) {
            QueryDeviceSystemUIRequest.getInstace().getSystemUIDevice(activity, Build.MODEL, Build.VERSION.RELEASE)
            AppPrefs.setFirstQuerySystemUi(activity, true)
        }

        // While the first-install flag is still false, the language screen is the destination
        // (state 0) and the logo is shown.
        if (!AppPrefs.isFirstInstall(activity)) {
            layoutState = 0
            binding.flLogo.visibility = View.VISIBLE
            DateAccessTracker.recordAccessDate()
        } else {
            // This must run first, because a push open may already have started the main pager.
            // For example, if a window is showing and the intent is a push, layoutState stays -1
            // and handleNavigation starts nothing more.
            val isPushIntent = handlePushIntent()
            if (FloatWindowManager.isAnyWindowShowing() || ForegroundUtil.isRecording()) {
                if (!isPushIntent) {
                    // The language screen comes back only when this flag is set and
                    // checkAndUpdateAccessDate returns true. Otherwise the main pager is the
                    // destination.
                    if (ForegroundUtil.getBoolean(activity, "select_language_ads", false)) {
                        if (DateAccessTracker.checkAndUpdateAccessDate()) {
                            layoutState = 0
                            binding.flLogo.visibility = View.VISIBLE
                        } else {
                            layoutState = 1
                            binding.flLogo.visibility = View.GONE
                        }
                    } else {
                        layoutState = 1
                        binding.flLogo.visibility = View.GONE
                    }
                }
            } else {
                // With no floating window showing and no recording running, the floating window
                // service is started, whatever handlePushIntent returned.
                layoutState = 2
                binding.flLogo.visibility = View.GONE
            }
        }
        // Reached on every path that did not finish early, and navigation happens only through
        // this call's consent callback.
        checkOverlayPermission()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    /**
     * If the saved index names a theme that is not free and the user is not VIP, this saves "0",
     * applies theme 0 and refreshes the bubble and the notification. For example, a saved "3" for
     * a paid theme becomes "0". A non-numeric or out-of-range index throws, the error is printed,
     * and the theme is left unchanged.
     */
    private fun applyThemeFromPrefs(context: Context) {
        val themeIdString = AppPrefs.getPreferenceString(context, "themeIndex")
        try {
            if (!TextUtils.isEmpty(themeIdString)) {
                val id = themeIdString!!.toInt()
                val themeInfo = ThemeManager.getInstance().getThemes()[id]
                if (!themeInfo.isFree && !ActivityUtils.isVip(context)) {
                    val m_themeInfo = ThemeManager.getInstance().getThemes()[0]
                    AppPrefs.savePreferenceString(context, "themeIndex", "0")
                    if (m_themeInfo != null) {
                        ThemeManager.getInstance().applyTheme(m_themeInfo.id)
                    } else {
                        ThemeManager.getInstance().applyTheme(R.style.MyTheme01)
                    }
                    if (FloatWindowManager.bubbleView != null) {
                        // Removing and re-adding the bubble at the same side and Y position
                        // redraws it with the new theme.
                        FloatWindowManager.removeBubbleWindow(applicationContext)
                        FloatWindowManager.showBubbleWindow(applicationContext, FloatWindowManager.isLeftSide(), FloatWindowManager.getYPosition())
                    }
                    if (ForegroundUtil.isRecording()) {
                        ForegroundNotifier.updateNotificationForeground(applicationContext, FloatWindowManager.isRecording)
                    } else {
                        ForegroundNotifier.stopForegroundNotification(applicationContext)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only API 23 and later is checked; older devices go straight to consent. On the provider
     * path, any mode other than 1 also proceeds to consent. If the query throws, canDrawOverlays
     * decides instead. Each dialog branch returns, so navigation waits until onActivityResult
     * calls this again.
     */
    private fun checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ("vivo" == manufacturerType) {
                try {
                    val mode = queryVivoFloatWindowMode(this)
                    if (mode == 1) {
                        DialogUtils.showFloatPermissionDialog(this, manufacturerType) { view ->
                            requestStoryFullScreenPermission(activity)
                        }
                        return
                    }
                } catch (e: Exception) {
                    CrashLogger.logException(e)
                    if (!Settings.canDrawOverlays(this)) {
                        DialogUtils.showFloatPermissionDialog(this, Build.BRAND) { view ->
                            requestStoryFullScreenPermission(activity)
                        }
                        return
                    }
                }
            } else {
                if (!Settings.canDrawOverlays(this)) {
                    if ("other" != manufacturerType) {
                        DialogUtils.showFloatPermissionDialog(this, manufacturerType) { view ->
                            requestStoryFullScreenPermission(activity)
                        }
                    } else {
                        DialogUtils.showSamsungFloatPermissionDialog(this) { view ->
                            requestStoryFullScreenPermission(activity)
                        }
                    }
                    return
                }
            }
        }
        
        // If permission is granted or not required, request consent and navigate
        ConsentManager.requestConsent(this) { initAdmob ->
            if (initAdmob) {
                VideoEditorApplication.getInstance().initAdMob()
            }
            // Navigation runs whether or not the callback's flag caused ad initialisation.
            handleNavigation()
        }
    }
    
    /**
     * Any other value, such as the initial -1, starts nothing and only finishes.
     */
    private fun handleNavigation() {
        when (layoutState) {
            0 -> openLanguageActivity()
            1 -> openMainPagerActivity()
            2 -> startFloatWindowService()
        }
        finish()
    }

    /**
     * For one brand on API 28 and later, this opens a vendor permission editor by explicit
     * component; otherwise it opens the standard overlay settings screen for this package. Both
     * use REQUEST_CODE_OVERLAY, so onActivityResult treats them alike. A missing component throws,
     * and requestStoryFullScreenPermission catches that.
     */
    private fun openOverlayPermissionSettings() {
        if ("xiaomi".equals(Build.BRAND.lowercase(Locale.getDefault())) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val miuiIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            miuiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            miuiIntent.putExtra("extra_pkgname", packageName)
            startActivityForResult(miuiIntent, REQUEST_CODE_OVERLAY)
        } else {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            startActivityForResult(intent, REQUEST_CODE_OVERLAY)
        }
    }

    /**
     * Returns true only after launching a vendor screen. Models matching the first substring rule
     * get the tab screen, and other devices of the matched brand get the detail screen. Any other
     * device, or any Throwable, gives false, so the caller falls back to the standard screen.
     */
    private fun openVivoPermissionSettings(context: Context): Boolean {
        try {
            val model = Build.MODEL
            if ((model.contains("Y85") && !model.contains("Y85A")) || model.contains("vivo Y53L")) {
                val appIntent = Intent()
                appIntent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity")
                appIntent.putExtra("packagename", context.packageName)
                appIntent.putExtra("tabId", "1")
                startActivityForResult(appIntent, REQUEST_CODE_OVERLAY)
                return true
            } else if ("vivo".equals(Build.BRAND, ignoreCase = true)) {
                val appIntent = Intent()
                appIntent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
                appIntent.action = "secure.intent.action.softPermissionDetail"
                appIntent.putExtra("packagename", context.packageName)
                startActivityForResult(appIntent, REQUEST_CODE_OVERLAY)
                return true
            }
        } catch (e: Throwable) {
            Logger.errorWithStackTrace("vivo权限", e)
        }
        return false
    }

    /**
     * On API 26 and later, the app-ops mode must equal MODE_ALLOWED. On API 23 to 25,
     * canDrawOverlays decides. On API 19 to 22, app-ops is called through reflection, and any
     * exception there gives false. Below 19, the initial true is returned.
     */
    private fun hasOverlayPermission(): Boolean {
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appOpsManager = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), packageName)
            return mode == AppOpsManager.MODE_ALLOWED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this)
        } else if (Build.VERSION.SDK_INT >= 19) {
            try {
                var clazz: Class<*> = Class.forName("android.content.Context")
                val field = clazz.getDeclaredField("APP_OPS_SERVICE")
                field.isAccessible = true
                // If the field value is not a String, the method returns false at once.
                val manager: Any = field.get(clazz) as? String ?: return false

                val getSystemServiceMethod = clazz.getMethod("getSystemService", String::class.java)
                val managerInstance = getSystemServiceMethod.invoke(this, manager)
                clazz = Class.forName("android.app.AppOpsManager")

                val modeAllowed = clazz.getDeclaredField("MODE_ALLOWED")
                modeAllowed.isAccessible = true

                val checkMethod = clazz.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String::class.java)
                val opInt = 24
                val uid = Binder.getCallingUid()
                val mode = checkMethod.invoke(managerInstance, opInt, uid, packageName) as Int
                result = mode == modeAllowed.getInt(clazz)
            } catch (ignore: Exception) {
                result = false
            }
        }
        return result
    }

    /**
     * Any extras count as a notification click and are reported. Only extras holding the
     * "google.sent_time" key open the main pager and return true; for example, extras without that
     * key return false after the report.
     */
    private fun handlePushIntent(): Boolean {
        if (intent.extras != null) {
            WindowHelper.reportEventWithValue(activity, "NEWPUSH_FCM_MSG_CLICK", "后台")
            val extras = intent.extras
            if (extras != null && !extras.containsKey("google.sent_time")) {
                return false
            }
            openMainPagerActivity()
            return true
        }
        return false
    }

    /**
     * Runs only above API 29, only while the migration is unmarked and only when no dialog is
     * open. It returns true once the background copy has started and false in every other case.
     * The outcome reaches the handler later.
     */
    private fun moveDataToNewPath(): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (!UserInfoPrefs.getAppUploadDataMoveFinished(this) && loadingDialog == null) {
                val rootDirPath = Environment.getExternalStorageDirectory().absolutePath
                val appFolderPath = rootDirPath + FileManager.appFolderPath
                val hiddenAppFolderPath = rootDirPath + FileManager.hiddenAppFolderPath
                
                val oldFile = File(appFolderPath)
                val oldFileHide = File(hiddenAppFolderPath)
                
                // When neither old folder exists, nothing is marked finished, so this check
                // repeats on every resume.
                if (!oldFile.exists() && !oldFileHide.exists()) return false
                
                // Creating the cache folder and a probe file proves the old folder is writable
                // before the copy begins. If the probe cannot be created, the method gives up for
                // now.
                try {
                    val cacheFolder = File("$appFolderPath" + "cache")
                    if (!cacheFolder.exists()) ScopedFiles.makeDirectory(cacheFolder)
                    val probeFile = File("$appFolderPath" + "cache/aa.txt")
                    if (!probeFile.exists()) {
                        val createFile = ScopedFiles.createFile(probeFile)
                        if (!createFile) return false
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    return false
                }
                
                loadingDialog = DialogUtils.showLoadingDialog(this)
                
                // A GlobalScope launch with no dispatcher runs off the main thread. The finished
                // flag is written only after both copies, the database path update and the draft
                // conversion have all succeeded. Any exception therefore leaves the migration to
                // be retried on a later resume.
                GlobalScope.launch {
                    try {
                        if (oldFile.exists()) {
                            val newFilePath = FileManager.getExternalDirPath()
                            FileManager.copyDirectory(appFolderPath, newFilePath, true)
                        }
                        if (oldFileHide.exists()) {
                            val newHideFilePath = FileManager.getAppRootDir()
                            FileManager.copyDirectory(hiddenAppFolderPath, newHideFilePath, true)
                        }

                        Target30UpgradeHelper.getInstance().upgradeDatabasePaths(this@RecorderSplashActivity)
                        Target30UpgradeHelper.getInstance().convertDraftBox()

                        UserInfoPrefs.markAppUploadDataMoveFinished(this@RecorderSplashActivity)
                        handler.sendEmptyMessage(MSG_MOVE_SUCCESS)
                    } catch (e: Exception) {
                        Logger.error(TAG, e.message)
                        handler.sendEmptyMessage(MSG_MOVE_FAILED)
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * For any of the four codes, a granted first result retries the migration and checks overlay
     * permission again. A denial or empty result shows a dialog that can retry the storage request
     * or finish. Other request codes are ignored here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.i(null, "onRequestPermissionsResult requestCode:$requestCode")
        when (requestCode) {
            REQUEST_CODE_WRITE, REQUEST_CODE_STORAGE, REQUEST_CODE_READ_MEDIA, REQUEST_CODE_OVERLAY -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    moveDataToNewPath()
                    checkOverlayPermission()
                } else {
                    val msg = getString(R.string.string_needs_storage)
                    val app_name = resources.getString(R.string.app_name)
                    // The message has a fixed name replaced with this app's app_name string before
                    // it is shown.
                    DialogUtils.showDeleteConfirmDialog(
                        activity, msg.replace("V Recorder", app_name),
                        { view -> requestStoragePermission() },
                        { view -> finish() },
                        { dialog: DialogInterface, keyCode: Int, event: KeyEvent -> false }
                    )
                    return
                }
            }
        }
    }

    /**
     * Runs on every resume, including a return from a settings screen. The flag and the dialog
     * guard stop it from repeating work already started or done.
     */
    override fun onResume() {
        super.onResume()
        moveDataToNewPath()
    }

    /**
     * A vendor screen is tried first. If it is not launched, the standard screen is used, and a
     * failure there shows a toast instead of crashing.
     */
    private fun requestStoryFullScreenPermission(context: Context) {
        if (openVivoPermissionSettings(context)) return
        try {
            openOverlayPermissionSettings()
        } catch (e: Throwable) {
            Toast.makeText(context, "start OVERLAY_PERMISSION failed", Toast.LENGTH_LONG).show()
            Logger.error(TAG, e.toString())
        }
    }

    private fun openLanguageActivity() {
        LanguageActivity.start(this)
    }

    /**
     * Passes the screen height in pixels under the "sreenHeight" key, spelled as the receiver
     * reads it.
     */
    private fun openMainPagerActivity() {
        val dm = resources.displayMetrics
        val screenHeight = dm.heightPixels
        val toMain = Intent(activity, MainPagerActivity::class.java)
        toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        toMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        toMain.putExtra("sreenHeight", screenHeight)
        startActivity(toMain)
    }

    /**
     * Starts the service as a foreground service with the same height extra, then finishes this
     * activity.
     */
    private fun startFloatWindowService() {
        val dm = resources.displayMetrics
        val screenHeight = dm.heightPixels
        val intent = Intent(this, FloatWindowService::class.java).apply {
            putExtra("sreenHeight", screenHeight)
        }
        ContextCompat.startForegroundService(this, intent)
        finish()
    }

    /**
     * If a rationale should be shown, media permissions are requested again under
     * REQUEST_CODE_READ_MEDIA. Otherwise the app details settings screen opens, and
     * onActivityResult passes that result straight to super.
     */
    private fun requestStoragePermission() {
        if (PermissionUtils.shouldShowRationale(this, "android.permission.READ_MEDIA_IMAGES")) {
            PermissionUtils.requestMediaPermissions(this, REQUEST_CODE_READ_MEDIA, null, null)
        } else {
            val mIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val mUri = Uri.fromParts("package", packageName, null)
            mIntent.data = mUri
            startActivityForResult(mIntent, REQUEST_CODE_APP_SETTINGS)
        }
    }

    /**
     * Targets the system UI package's overlay setting and launches it only if an exported activity
     * resolves. It returns true once the screen has been launched.
     */
    private fun showSystemUiOverlayPermission(context: Context?): Boolean {
        if (context == null) return false

        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${"com.android.systemui"}")
        )
        if (PermissionHelper.canResolveExportedActivity(context.applicationContext, intent)) {
            startActivityForResult(intent, REQUEST_CODE_SYSTEM_UI_OVERLAY)
            return true
        }
        return false
    }

    /**
     * For either overlay code, the activity finishes if the permission is still missing. After an
     * overlay screen on a supported device, the system UI screen is shown once and the method
     * returns early without calling super. Every other granted case calls checkOverlayPermission,
     * which continues to navigation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_OVERLAY) {
            if (!hasOverlayPermission()) {
                finish()
            } else {
                if (AppPrefs.isDeviceSupportSystemUi(activity) && !overlayIntentShown && showSystemUiOverlayPermission(this)) {
                    overlayIntentShown = true
                    return
                } else {
                    checkOverlayPermission()
                }
            }
        } else if (requestCode == REQUEST_CODE_SYSTEM_UI_OVERLAY) {
            if (!hasOverlayPermission()) {
                finish()
            } else {
                checkOverlayPermission()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    protected fun getHandler(): Handler {
        return handler
    }
}
