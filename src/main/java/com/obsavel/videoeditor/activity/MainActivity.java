/*
 * Runs the app's home screen and its start-up sequence. onCreate inflates the layout behind a
 * splash mask and reads the REQUEST_CODE extra into requestCode. initLanguageFlags then picks the
 * first fragment, listeners are registered and initHandler is queued. That delayed pass checks
 * storage, native libraries and channel meta-data and finishes the activity on any failure, then
 * reports crashes, wires sharing, checks for updates and starts services. The static
 * reportExportCrash turns a saved unfinished-export state into analytics events, a crashInfo.txt
 * report and an optional zipped log upload. Login rewards, home adverts and camera permission
 * flows share activityContext and preference state.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.bean.ThemeRequestParam;
import com.obsavel.videoeditor.control.ApiClient;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.fragment.BackHandledFragment;
import com.obsavel.videoeditor.fragment.DiscoverFragment;
import com.obsavel.videoeditor.fragment.HomeItemFragment;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;
import com.obsavel.videoeditor.gsonentity.OperationDialogResult;
import com.obsavel.videoeditor.service.BadgesService;
import com.obsavel.videoeditor.tool.AdvertDialog;
import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.CustomToast;
import com.obsavel.videoeditor.tool.GifSourcePopup;
import locale.LocaleWrapper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.NumberProgressBar;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType2;

import database.DatabaseManager;
import event.EventBus;
import event.EventListener;
import event.EventMessage;
import exportdata.ExportData;
import fxdata.MusicClip;
import fxdata.RecordEntity;
import entity.ThemeEntity;
import fxdata.VoiceClip;
import app.logcat.LogcatManager;
import editor.render.MyView;
import app.prefs2.ActivityNavigator;
import app.prefs2.UserInfoPrefs;
import app.audiomix.FileManager;
import app.util.CameraUtil;
import app.util.DeviceUtil;
import app.util.DialogUtils;
import app.util.ExportCrashUtil;
import util.FileUtil;
import app.util.FileWriterUtil;
import app.util.MemoryCleaner;
import app.util.MemoryInfoUtil;
import app.util.NetworkUtil;
import app.util.PermissionUtil;
import app.util.PermissionUtils;
import app.util.SdCardUtil;
import app.util.Stats;
import app.util.TimeUtil;
import app.util.UrlEncoder;
import app.util.UuidUtil;
import app.util.ZipUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import android.widget.Toast;

public class MainActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener,
        BackHandledFragment.BackHandledInterface,
        VSApiInterFace {

    public static boolean isPremiumFlag = false;
    /**
     * Computed once, when the class is initialised, from whatever appPackageName holds at that
     * moment; later changes to appPackageName are not reflected here or in libName.
     */
    private static String AUTHORITY = VideoEditorApplication.appPackageName + ".RequestAuth";
    private static String libName = VideoEditorApplication.appPackageName + ".RequestAuth.param";
    public static List<Album> itemsPrimary = new ArrayList<>();
    public static List<Album> itemsSecondary = new ArrayList<>();
    public static List<Album> itemsTertiary = new ArrayList<>();
    public static String lastValue = "";
    public static boolean mediaChanged = false;
    public static boolean outsideShoot = false;
    /**
     * Static, so it survives within the process, and it is also written to the saved-state bundle
     * in onSaveInstanceState and read back in onCreate, so it also survives the process being
     * recreated from saved state.
     */
    private static boolean admobShown = false;
    public static Uri recordUri = null;
    public static boolean sharedFlag = false;
    /**
     * Static because reportExportCrash is static: the handler is created there on the calling
     * thread, read by the zip worker thread, and handed to LogcatManager.uploadZip. The worker
     * checks it for null before each send.
     */
    private static Handler exportLogHandler = null;
    public Context activityContext;
    /**
     * Stays null until createFinishHandler runs inside the delayed init. checkAppUpdate posts the
     * update dialog through it, which works because initHandler calls createFinishHandler before
     * checkAppUpdate. Message what 0 finishes the activity.
     */
    public Handler finishHandler;
    Activity activity = null;
    /**
     * Consulted only by onBackPressed, and only when backMode is 1; with backMode 0 the back key
     * goes straight to exitOnBack.
     */
    BackHandledFragment currentFragment;
    int lastStatus;
    NumberProgressBar downloadProgress;
    private View rootView; //根布局
    private RelativeLayout screenLayout;// 启动遮罩页
    private CallbackManager callbackManager;      //facebook分享回调
    private ShareDialog shareDialog;              //facebook分享弹窗
    /**
     * The same instance must be passed to both register and unregister for codes 11, 12 and 13,
     * which is why it is held in a field rather than created in registerReceivers.
     */
    private HomeEventListener eventListener = new HomeEventListener();
    private MediaScannerConnection mediaScanner = null;
    /**
     * On scan completion the client disconnects mediaScanner itself, so that field must already
     * hold the connection that started the scan when onScanCompleted fires.
     */
    private MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            Logger.debug("tag", "onMediaScannerConnected");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
            Logger.debug("tag", "onScanCompleted");
        }
    };
    /**
     * Routes start-up and onNewIntent: 0 shows HomeItemFragment, 1 shows DiscoverFragment, 3 only
     * logs a premium-page event, 4 opens the GIF source popup, and 5 requests camera, audio and
     * media permissions.
     */
    private int requestCode = 0; // 代表本地启动
    private int backMode = 0; // 0:exit app;1:back to last fragment
    /**
     * Registered for action_premium_fragment in registerReceivers and removed in
     * unregisterReceivers, where the unregister call sits in a try so that a receiver that was
     * never registered does not stop onDestroy.
     */
    private BroadcastReceiver premiumReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                switch (action) {
                    case "action_premium_fragment":
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * checkAppUpdate posts the update dialog only while this is false.
     */
    private boolean updateDialogShown = false;
    /**
     * False on the first onResume, so INTO_MAINPAGE is not logged for the initial start; every
     * later resume, for example after returning from another screen, logs it.
     */
    private boolean firstResume = false;
    /**
     * Set in onCreate and cleared by the first onWindowFocusChanged that has focus, so the
     * mask-hiding runnable is posted only once per activity instance.
     */
    private boolean pendingSplashHide = false; // 首次获得焦点时隐藏启动遮罩
    private String langCountry; // 语言地区
    private String langCode; // 语言代码
    /**
     * Set in onCreate whenever savedInstanceState is non-null, and cleared by the next
     * onActivityResult, which then skips its normal forwarding that one time.
     */
    private boolean skipActivityResult; // 恢复状态时,取消回调
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }

    };

    /**
     * Reads the export status map that ExportCrashUtil keeps. Any state other than "idle" means
     * the previous export never finished: the saved ExportData is loaded, a text report and an
     * analytics map are built, the report is written to the debug log directory, and the status is
     * reset. When logging is enabled, log files are then uploaded or deleted on background
     * threads. It is static and reads only the application context, so it needs no live activity;
     * initHandler calls it once per start.
     */
    public static void reportExportCrash(Context context) {
        //检测CrashData
        HashMap<String, String> exportStatus = ExportCrashUtil.getInstance().getExportStatus();
        String exportFlag = exportStatus.get("export_state");
        String logPath = exportStatus.get("debug_log_path");
        String crash_data_path = exportStatus.get("crash_data_path");
        String current_exporting_clip_path = exportStatus.get("current_exporting_clip_path");
        String current_exporting_clip_type = exportStatus.get("current_exporting_clip_type");
        String crash_progress = exportStatus.get("exporting_progress");
        String crash_runnnig_on_bg = exportStatus.get("exporting_running_on_background");
        String isHWEncoding = exportStatus.get("exporting_with_hwencoding");
        Logger.info("ExportCrashUtil", "export_flag:" + exportFlag);
        boolean isReportUM = false;
        ExportData exportData = null;
        // Only a non-idle state sets isReportUM, which later resets the stored status; with "idle"
        // nothing is loaded and exportData stays null.
        if (!exportFlag.equalsIgnoreCase("idle")) {
            isReportUM = true;
            Logger.info("ExportCrashUtil", "debug_log_path:" + logPath);
            Logger.info("ExportCrashUtil", "crash_data_path:" + crash_data_path);
            Logger.info("ExportCrashUtil", "current_exporting_clip_type:" + current_exporting_clip_type);
            Logger.info("ExportCrashUtil", "current_exporting_clip_path:" + current_exporting_clip_path);
            {
                Logger.info("ExportCrashUtil", "crash_progress:" + crash_progress);
            }
            {
                Logger.info("ExportCrashUtil", "crash_runnnig_on_bg:" + crash_runnnig_on_bg);
            }
            {
                Logger.info("ExportCrashUtil", "isHWEncoding:" + isHWEncoding);
            }
            exportData = ExportCrashUtil.getInstance().loadExportData(crash_data_path);
        }
        // exportData is also null when the state was non-idle but loading crash_data_path yields
        // null; the detailed report is then skipped, yet the status is still reset below because
        // isReportUM is already true.
        if (exportData != null) {
            String umId = null;
            HashMap<String, String> umHash = new HashMap<>();
            // Maps export types 1 to 7 to an event id; for example exportType 3 gives
            // EXPORT_VIDEO_ERROR_OPENGL_COPY, and later the event
            // EXPORT_VIDEO_ERROR_OPENGL_COPY_NEW is sent. Any other type leaves umId null, so
            // everything inside the umId check, including the crashInfo.txt write, is skipped.
            switch (exportData.exportType) {
                case 1:
                    umId = "EXPORT_VIDEO_ERROR_OPENGL";
                    break;
                case 2:
                    umId = "EXPORT_VIDEO_ERROR_OPENGL_FAST";
                    break;
                case 3:
                    umId = "EXPORT_VIDEO_ERROR_OPENGL_COPY";
                    break;
                case 4:
                    umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM";
                    break;
                case 5:
                    umId = "EXPORT_VIDEO_ERROR_TOOLS_TRIM_MULTI";
                    break;
                case 6:
                    umId = "EXPORT_VIDEO_ERROR_TOOLS_COMPRESS";
                    break;
                case 7:
                    umId = "EXPORT_VIDEO_ERROR_TOOLS_MP3";
                    break;
            }
            // The report starts with device info and the crash type and grows by string
            // concatenation in each block below, one line per item separated by newline
            // characters.
            String crashInfo = LogcatManager.getDeviceInfo(VideoEditorApplication.getInstance()) + "\n\nexportCrashInfo:" + "\ncrashType:" + umId;
            if (umId != null) {
                Logger.info("ExportCrashUtil", "umId:" + umId);
                String osVer = DeviceUtil.getOsVersion() + "(" + DeviceUtil.getSdkInt() + ")";
                String appVer = DeviceUtil.getVersionName(VideoEditorApplication.getInstance()) + "(" + DeviceUtil.getVersionCode(VideoEditorApplication.getInstance()) + ")";
                String model = DeviceUtil.getModel() + "(" + DeviceUtil.getManufacturer() + ")";
                String totalDuration = "" + exportData.mediaTotalTime;
                umHash.put("osVer", osVer);
                umHash.put("appVer", appVer);
                umHash.put("model", model);
                umHash.put("totalDuration", totalDuration);
                umHash.put("crashProgress", crash_progress);
                umHash.put("crash_runnnig_on_bg", crash_runnnig_on_bg);
                umHash.put("isHWEncoding", isHWEncoding);
                crashInfo += "\ncrash_runnnig_on_bg:" + crash_runnnig_on_bg +
                        "\nisHWEncoding:" + isHWEncoding +
                        "\ncrashProgress:" + crash_progress +
                        "\ntotalDuration:" + totalDuration;
                {
                    ThemeEntity mThemeEntity = exportData.fxThemeU3DEntity;
                    if (mThemeEntity != null) {
                        int fxThemeId = mThemeEntity.fxThemeId;
                        String u3dThemePath = mThemeEntity.u3dThemePath;
                        // Theme id 1 and non-positive ids are written as fixed labels instead of
                        // their path; for example id 0 becomes "u3dThemeInfo{0,none}" and id 1
                        // becomes "u3dThemeInfo{1,fade}".
                        if (fxThemeId == 1) {
                            u3dThemePath = "fade";
                        } else if (fxThemeId <= 0) {
                            u3dThemePath = "none";
                        }
                        crashInfo += "\nu3dThemeInfo{" + fxThemeId + "," + u3dThemePath + "}";
                    } else {
                        crashInfo += "\nu3dThemeInfo{null}";
                    }
                }
                {
                    // Every music clip is appended to the report with its index, trim and timeline
                    // ranges and file size, but only the last clip is put into umHash under
                    // "music", since each index overwrites the same key. A non-null empty list
                    // writes "music = null"; a null list writes no music line at all.
                    ArrayList<MusicClip> mMusicList = exportData.musicList;
                    int musicCnt = 0;
                    String musicInfo = "";
                    if (mMusicList != null) {
                        musicCnt = mMusicList.size();
                        for (int i = 0; i < musicCnt; i++) {
                            MusicClip mMusicClip = exportData.musicList.get(i);
                            String musicItemInfo = "path:" + mMusicClip.srcPath +
                                    ",duration:" + mMusicClip.musicDuration +
                                    ",trimTime[" + mMusicClip.trimStartTime + "," + mMusicClip.trimEndTime + "]," +
                                    "gVideoTime[" + mMusicClip.gVideoStartTime + "," + mMusicClip.gVideoEndTime + "]";
                            if (i == musicCnt - 1) {
                                umHash.put("music", i + ":" + musicItemInfo);

                            }
                            musicInfo += "\n" + i + " : " + musicItemInfo + " fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(mMusicClip.srcPath), 1073741824L);
                        }
                        if (musicInfo.length() == 0) {
                            crashInfo += "\nmusic = null";
                        } else {
                            crashInfo += "\nmusic = " + musicInfo;
                        }
                    }
                }
                {
                    // Same pattern as the music block, under the key "fx_sound"; when at least one
                    // sound clip is listed it also fires EXPORT_ERROR_WTTH_FX_SOUND, so exports
                    // that carried sound effects can be counted separately.
                    ArrayList<RecordEntity> mRecordList = exportData.fxSoundList;
                    int soundCnt = 0;
                    String soundInfo = "";
                    if (mRecordList != null) {
                        soundCnt = mRecordList.size();
                        for (int i = 0; i < soundCnt; i++) {
                            RecordEntity mSoundClip = exportData.fxSoundList.get(i);
                            String soundItemInfo = "path:" + mSoundClip.srcPath +
                                    ",duration:" + mSoundClip.soundDuration +
                                    ",trimTime[" + mSoundClip.trimStartTime + "," + mSoundClip.trimEndTime + "]," +
                                    "gVideoTime[" + mSoundClip.gVideoStartTime + "," + mSoundClip.gVideoEndTime + "]";
                            if (i == soundCnt - 1) {
                                umHash.put("fx_sound", i + ":" + soundItemInfo);
                            }
                            soundInfo += "\n" + i + " : " + soundItemInfo + " fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(mSoundClip.srcPath), 1073741824L);
                        }
                        if (soundInfo.length() == 0) {
                            crashInfo += "\nfx_sound = null";
                        } else {
                            crashInfo += "\nfx_sound = " + soundInfo;
                            WindowHelper.onEvent(context, "EXPORT_ERROR_WTTH_FX_SOUND");
                        }
                    }
                }
                {
                    // Same pattern again for voice clips, except that each line uses "i:" with no
                    // spaces around the colon, unlike the music and sound lines.
                    ArrayList<VoiceClip> mVoiceList = exportData.voiceList;
                    int voiceCnt = 0;
                    String voiceInfo = "";
                    if (mVoiceList != null) {
                        voiceCnt = mVoiceList.size();
                        for (int i = 0; i < voiceCnt; i++) {
                            VoiceClip mVoiceClip = exportData.voiceList.get(i);
                            String voiceItemInfo = "path:" + mVoiceClip.srcPath +
                                    ",duration:" + mVoiceClip.voiceDuration +
                                    ",trimTime[" + mVoiceClip.trimStartTime + "," + mVoiceClip.trimEndTime + "]," +
                                    "gVideoTime[" + mVoiceClip.gVideoStartTime + "," + mVoiceClip.gVideoEndTime + "]";
                            if (i == voiceCnt - 1) {
                                umHash.put("voice", i + ":" + voiceItemInfo);
                            }
                            voiceInfo += "\n" + i + ":" + voiceItemInfo + " fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(mVoiceClip.srcPath), 1073741824L);
                        }
                        if (voiceInfo.length() == 0) {
                            crashInfo += "\nvoice = null";
                        } else {
                            crashInfo += "\nvoice = " + voiceInfo;
                        }
                    }
                }
                String clipsCnt = null;
                {
                    // Counts clips as images when their type is MediaType2.Image and as videos
                    // otherwise. A clip with a cacheImagePath is reported by that cached path and
                    // its size instead of its source path. With a null list, clipsCnt stays null
                    // and the report line reads "clipsCnt:null".
                    ArrayList<MediaClipEntity> mClipList = exportData.mediaClipsList;
                    int clipCnt = 0;
                    int imageCnt = 0;
                    int videoCnt = 0;
                    if (mClipList != null) {
                        clipCnt = mClipList.size();
                        crashInfo += "\nclipsInfo:";
                        for (int i = 0; i < clipCnt; i++) {
                            MediaClipEntity mClip = exportData.mediaClipsList.get(i);
                            if (mClip.type == MediaType2.Image) {
                                imageCnt++;
                            } else {
                                videoCnt++;
                            }
                            String clipItemInfo = "duration:" + mClip.duration +
                                    ",trimTime[" + mClip.trimStartTime + "," + mClip.trimEndTime + "]," +
                                    "gVideoTime[" + mClip.gVideoClipStartTime + "," + mClip.gVideoClipEndTime + "]";
                            if (mClip.cacheImagePath == null) {
                                crashInfo += "\n" + i + ":path:" + mClip.path + "," + clipItemInfo + ",fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(mClip.path), 1073741824L);
                            } else {
                                crashInfo += "\n" + i + ":cacheImgPath:" + mClip.cacheImagePath + "," + clipItemInfo + ",fileSize:" + FileUtil.formatSize(FileUtil.getFileSize(mClip.cacheImagePath), 1073741824L);
                            }
                        }
                        clipsCnt = "imageCnt:" + imageCnt + ",videoCnt:" + videoCnt;
                        umHash.put("clipsCnt", clipsCnt);
                    }
                }
                crashInfo += "\nclipsCnt:" + clipsCnt;
                // A missing or non-numeric progress string leaves curProgress at 0, so that export
                // is counted in the zero-progress bucket below.
                int curProgress = 0;
                try {
                    curProgress = Integer.parseInt(crash_progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The order of checks matters for OpenGL exports. 80 gives the _80_NEW event; 92
                // or 93 gives _93_NEW, because that test precedes the broader one; 95 gives
                // _8099_NEW; 0 gives _0_NEW. A value such as 45 gets no bucket event, and instead
                // the current clip path is added to umHash and the report. Other export types only
                // split into 0 and above 0.
                if (exportData.exportType == 1) {
                    //if opengl
                    if (curProgress == 80) {
                        WindowHelper.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_80_NEW");
                    } else if (curProgress >= 92 && curProgress <= 93) {
                        WindowHelper.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_93_NEW");
                    } else if (curProgress > 80) {
                        WindowHelper.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_8099_NEW");
                    } else if (curProgress == 0) {
                        WindowHelper.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_OPENGL_0_NEW");
                    } else {
                        umHash.put("curClip", current_exporting_clip_path);
                        crashInfo += "\ncurExportingClip:" + current_exporting_clip_path;
                    }
                } else {
                    if (curProgress == 0) {
                        WindowHelper.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_NOT_OPENGL_0_NEW");
                    } else {
                        WindowHelper.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_NOT_OPENGL_ABOVE_0_NEW");
                    }
                }
                Logger.info("ExportCrashUtil", "umHash:" + umHash);
                // The type-specific event and the catch-all EXPORT_VIDEO_ERROR_ALL_NEW are sent
                // for every known export type, in addition to any progress-bucket event above.
                WindowHelper.onEvent(VideoEditorApplication.getInstance(), umId + "_NEW");
                Logger.info("ExportCrashUtil", "crashInfo:" + crashInfo);
                WindowHelper.onEvent(VideoEditorApplication.getInstance(), "EXPORT_VIDEO_ERROR_ALL_NEW");
                /**
                 *  将导出错误信息写入错误日志文件
                 */
                if (logPath != null) {
                    // The file name is appended directly to logPath, so logPath must end with a
                    // path separator for crashInfo.txt to land inside that directory; the zip step
                    // below packs the same directory.
                    FileUtil.writeText(logPath + "crashInfo.txt", crashInfo, false);
                }
            }
        }
        // Resetting whenever the state was non-idle, even if loading ExportData failed, means each
        // interrupted export is reported on one start only.
        if (isReportUM) {
            ExportCrashUtil.getInstance().reset();
        }
        // With logging enabled there are three outcomes. After a crash with promotion allowed,
        // clips are copied next to the logs, zipped and uploaded. After a crash with promotion not
        // allowed, the log is closed and everything is uploaded. With no crash, the log directory
        // is deleted and the rest is uploaded.
        if (LogcatManager.isLogEnabled(VideoEditorApplication.getInstance())) {
            if (isReportUM) {
                if (VideoEditorApplication.canShowPromotion(VideoEditorApplication.getInstance())) {
                    final String progressValue = crash_progress;
                    // new Handler() binds to the looper of the calling thread, which is the main
                    // thread when initHandler calls this method. Only what 4, logged as zip end,
                    // and what 8, logged as upload end, are acted on. Case 4 passes the zip path
                    // to uploadZip together with this handler; the values 1 and 3 sent by the
                    // worker below match no case.
                    exportLogHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 4:
                                    Logger.info("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_ZIP_END");
                                    if (msg.obj != null) {
                                        String path = (String) msg.obj;
                                        LogcatManager.uploadZip(exportLogHandler, path, progressValue);
                                    }
                                    break;
                                case 8: {
                                    Logger.info("LogcatHelper", "LogcatHelper.LOGCAT_PROGRESS_UPLOAD_END");
                                    try {
                                        if (msg.obj != null) {
                                            // This logPath is the path carried in the message and
                                            // shadows the outer one; that file is deleted first,
                                            // and the log directory goes next on a background
                                            // thread.
                                            String logPath = (String) msg.obj;
                                            FileUtil.deleteFile(logPath);
                                        }
                                        // Deleting the log directory, closing the log and
                                        // uploading the rest run on a new thread, keeping this
                                        // file work off the thread that handles the message.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                FileUtil.deleteFile(LogcatManager.getLogDir());
                                                LogcatManager.closeLog();
                                                LogcatManager.getInstance(VideoEditorApplication.getInstance()).uploadAll();
                                            }
                                        }).start();
                                        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                                            showDebugModeTip();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            }
                        }
                    };
                    LogcatManager.getInstance(VideoEditorApplication.getInstance());
                    // exportData is reassigned above, so it cannot be captured by the anonymous
                    // Runnable directly; these final copies are what the worker thread reads.
                    final String temlogPath = logPath;
                    final ExportData exportDataCopy = exportData;
                    final String currentExportingClipType = current_exporting_clip_type;
                    final String currentExportingClipPath = current_exporting_clip_path;
                    if (temlogPath != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Message 1 is sent before any copying starts.
                                if (exportLogHandler != null) {
                                    exportLogHandler.sendEmptyMessage(1);
                                }
                                // 附带的素材文件总大小不超过10M
                                long allSize = 0;
                                {
                                    // One byte budget, 10485760 = 10 × 1024 × 1024, is shared by
                                    // the music files, the voice files and the current image, in
                                    // that order. A file is copied only if it still fits. For
                                    // example, music files of 6, 6 and 3 MB copy the first (6),
                                    // skip the second (12 would exceed the budget) and copy the
                                    // third (9); a 2 MB voice file after that is skipped (11).
                                    if (exportDataCopy != null) {
                                        ArrayList<MusicClip> mMusicList = exportDataCopy.musicList;
                                        if (mMusicList != null) {
                                            int musicCnt = mMusicList.size();
                                            HashMap<String, String> hasCopyPath = new HashMap<>();
                                            for (int i = 0; i < musicCnt; i++) {
                                                MusicClip mMusicClip = exportDataCopy.musicList.get(i);
                                                // Paths already copied are skipped so a track used
                                                // twice is attached and counted once; the map is
                                                // local to each list, so the same path in both music
                                                // and voice lists is checked separately.
                                                if (hasCopyPath.containsKey(mMusicClip.srcPath)) {
                                                    continue;
                                                }
                                                long fileSize = FileUtil.getFileSize(mMusicClip.srcPath);
                                                Logger.info("ExportCrashUtil", "music copyFileSize:" + FileUtil.formatSize(allSize, 1073741824L) + " fileSize:" + FileUtil.formatSize(fileSize, 1073741824L) + " allSize:" + FileUtil.formatSize(allSize + fileSize, 1073741824L));
                                                if (allSize + fileSize <= 10485760L) {
                                                    allSize += fileSize;
                                                    hasCopyPath.put(mMusicClip.srcPath, "" + i);
                                                    // The kind prefix and the index keep files with the
                                                    // same name from different clips from overwriting
                                                    // each other in the log directory.
                                                    FileUtil.copyFile(mMusicClip.srcPath, temlogPath + "music_" + i + "_" + FileUtil.getFileName(mMusicClip.srcPath));
                                                }
                                            }
                                        }
                                    }
                                }
                                {
                                    if (exportDataCopy != null) {
                                        ArrayList<VoiceClip> mVoiceList = exportDataCopy.voiceList;
                                        if (mVoiceList != null) {
                                            int voiceCnt = mVoiceList.size();
                                            HashMap<String, String> hasCopyPath = new HashMap<>();
                                            for (int i = 0; i < voiceCnt; i++) {
                                                VoiceClip mVoiceClip = exportDataCopy.voiceList.get(i);
                                                if (hasCopyPath.containsKey(mVoiceClip.srcPath)) {
                                                    continue;
                                                }
                                                long fileSize = FileUtil.getFileSize(mVoiceClip.srcPath);
                                                Logger.info("ExportCrashUtil", "voice copyFileSize:" + FileUtil.formatSize(allSize, 1073741824L) + " fileSize:" + FileUtil.formatSize(fileSize, 1073741824L) + " allSize:" + FileUtil.formatSize(allSize + fileSize, 1073741824L));
                                                if (allSize + fileSize <= 10485760L) {
                                                    allSize += fileSize;
                                                    hasCopyPath.put(mVoiceClip.srcPath, "" + i);
                                                    FileUtil.copyFile(mVoiceClip.srcPath, temlogPath + "voice_" + i + "_" + FileUtil.getFileName(mVoiceClip.srcPath));
                                                }
                                            }
                                        }
                                    }
                                }
                                // Only the clip that was being exported when the crash happened is
                                // attached, and only when its type is clip_image.
                                if (currentExportingClipType != null && currentExportingClipType.equalsIgnoreCase("clip_image")) {
                                    if (currentExportingClipPath != null) {
                                        long fileSize = FileUtil.getFileSize(currentExportingClipPath);
                                        Logger.info("ExportCrashUtil", "image copyFileSize:" + FileUtil.formatSize(allSize, 1073741824L) + " fileSize:" + FileUtil.formatSize(fileSize, 1073741824L) + " allSize:" + FileUtil.formatSize(allSize + fileSize, 1073741824L));
                                        if (allSize + fileSize <= 10485760L) {
                                            allSize += fileSize;
                                            FileUtil.copyFile(currentExportingClipPath, temlogPath + "pre_" + FileUtil.getFileName(currentExportingClipPath));
                                        }
                                    }
                                }
                                String path = LogcatManager.getZipPath(VideoEditorApplication.getInstance());
                                try {
                                    // The zip is made only when the directory holds log files;
                                    // otherwise no message follows, so no upload starts. A zip
                                    // failure sends message 3.
                                    if (LogcatManager.hasLogFiles(temlogPath)) {
                                        ZipUtil.zip(temlogPath, path);
                                        if (exportLogHandler != null) {
                                            Message msg = new Message();
                                            msg.what = 4;
                                            msg.obj = path;
                                            exportLogHandler.sendMessage(msg);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (exportLogHandler != null) {
                                        exportLogHandler.sendEmptyMessage(3);
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    // Crash reported but promotion not allowed: the log is closed and all pending
                    // logs are uploaded on a background thread, and no crash files are collected.
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (LogcatManager.isLogEnabled(VideoEditorApplication.getInstance())) {
                                    LogcatManager.closeLog();
                                    LogcatManager.getInstance(VideoEditorApplication.getInstance()).uploadAll();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // No unfinished export: the log directory is deleted before uploadAll runs, on a
                // background thread.
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.deleteFile(LogcatManager.getLogDir());
                            if (LogcatManager.isLogEnabled(VideoEditorApplication.getInstance())) {
                                LogcatManager.getInstance(VideoEditorApplication.getInstance()).uploadAll();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上报设备信息
     */
    private void reportDevice() {
        // The device-info JSON is built and sent on a new thread; both callbacks only log, so a
        // failed report has no effect on start-up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.sendDeviceInfo(MainActivity
                            .buildDeviceInfoJson(activityContext), new AppStartConfigFetcher.RequestCallback() {
                        @Override
                        public void onFailed(String msg) {
                            Logger.info("dev", "resReportDevice=" + msg);
                        }

                        @Override
                        public void onSuccess(Object str) {
                            Logger.info("dev", "initReportDevice=" + str);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 检查存储是否可写
     */
    private boolean checkStorageWritable() {
        // Tries the current export storage first. On failure it flips the export-to-second-storage
        // setting and tries once more, and that flip stays in place whatever the second result is.
        // errorList is cleared between tries, so the EACCES test sees only the second attempt's
        // errors and chooses the permission toast over the general storage toast.
        ArrayList<String> errorList = new ArrayList<String>();
        boolean isSDWritable = SdCardUtil.checkWritable(errorList);
        if (!isSDWritable) {
            VideoEditorApplication.setExportToSd2(!VideoEditorApplication.isExportToSd2());
            errorList.clear();
            isSDWritable = SdCardUtil.checkWritable(errorList);
        }
        if (!isSDWritable) {
            if (errorList.size() > 0 && errorList.get(0).contains("EACCES")) {
                ToastUtil.showResTextWithGravity(R.string.sd_permission_invalid,
                        -1, 6000);
            } else {
                ToastUtil.showResTextWithGravity(R.string.error_sd, -1, 6000);
            }
            return false;
        }
        return true;
    }

    /**
     * 检测磁盘空间是否不少于20M，不足时尝试切换到另一个存储器
     */
    private boolean checkFreeSpace() {
        // Storage type 2 is used when exporting to the second storage, otherwise 1, and the
        // threshold is 20 × 1024 = 20480 KB. For example, 15000 KB free on type 1 with a writable
        // second storage holding 50000 KB shows the switch dialog and still returns true. If the
        // other storage holds only 10000 KB, an event is logged and false is returned.
        boolean ret = true;
        int type = (VideoEditorApplication.isExportToSd2()) ? 2
                : 1;
        long freeSize = Tools.getFreeSpaceKb(type); // KB
        if (freeSize < 20 * 1024) {
            if (!VideoEditorApplication.sd2Writable) {
                // 仅一个外部存储器 20M
                String msg = "Only one sd card"
                        + "~"
                        + getResources().getString(
                        R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(
                        R.string.noenough_space_ex_need)
                        + " 20480 " + "KB"
                        + ", "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur)
                        + " " + freeSize + " KB" + " ";
                WindowHelper.onEventValue(activityContext, "NOT_ENOUGHSPACE_BELOW_20M", " model:"
                        + Build.MODEL + ":" + msg);
                ret = false;
            } else {
                long anotherFreeSize = Tools
                        .getFreeSpaceKb(type == 1 ? 2
                                : 1);
                int toastMsg;
                int changeType;
                if (type == 1) {
                    toastMsg = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    changeType = 1;
                } else {
                    toastMsg = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    changeType = 0;
                }
                // The other storage must have strictly more than 20480 KB; exactly 20480 KB counts
                // as not enough.
                if (20 * 1024 < anotherFreeSize) {
                    EditorActivity.showStorageChangeDialog(this, toastMsg, changeType);
                } else {
                    // 两个外部存储器 20M
                    String msg = "Have two sd card"
                            + "~"
                            + getResources().getString(
                            R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(
                            R.string.noenough_space_ex_need)
                            + " 20480 " + "KB"
                            + ", "
                            + getResources().getString(
                            R.string.noenough_space_ex_cur)
                            + " "
                            + anotherFreeSize + " KB" + " ";
                    WindowHelper.onEventValue(activityContext, "NOT_ENOUGHSPACE_BELOW_20M", " model:"
                            + Build.MODEL + ":" + msg);
                    ret = false;
                }
            }

        }
        return ret;
    }

    /**
     * 首次运行时统计设备兼容性。
     */
    private void checkDeviceCompatibility() {
        // Runs its checks only on the first call per install, gated by the "armcheck" preference.
        // Below SDK 14 only arch 6 counts as compatible; from 14 up, only arches other than 6 do.
        // For example, SDK 21 with arch 7 logs DEVICE_COMPATIBLE_14_7 and is compatible. Any
        // incompatible result sends a detailed device-info event.
        boolean isCompatFlag = false;
        SharedPreferences armPreference = getSharedPreferences("armcheck", MODE_PRIVATE);
        String checkflag = armPreference.getString("checkflag", "false");
        if ("false".equalsIgnoreCase(checkflag)) {
            SharedPreferences.Editor armEditor = armPreference.edit();
            armEditor.putString("checkflag", "true");
            // The flag is committed synchronously before any checks, so even if the work below
            // fails, the check is not repeated on later starts.
            armEditor.commit();

            int osVersion = DeviceUtil.getSdkInt();
            int armArch = DeviceUtil.getArmArch();

            if (osVersion < 14) {
                if (armArch != 6) {

                    WindowHelper.onEvent(this, "DEVICE_COMPATIBLE_13_7");
                } else {
                    WindowHelper.onEvent(this, "DEVICE_COMPATIBLE_13_6");
                    isCompatFlag = true;
                }
            } else {
                if (armArch == 6) {
                    WindowHelper.onEvent(this, "DEVICE_COMPATIBLE_14_6");
                } else {
                    WindowHelper.onEvent(this, "DEVICE_COMPATIBLE_14_7");
                    isCompatFlag = true;
                }
            }
            if (isCompatFlag == false) {
                WindowHelper.onEventValue(this, "DEVICE_NOT_COMPATIBLE_INFO", "osVersion:" + osVersion + " armArch:"
                        + armArch + " model:" + DeviceUtil.getModel()
                        + " cpuName:" + DeviceUtil.getCpuName()
                        + " cpuCommand:" + DeviceUtil.getCpuCommand()
                        + " phoneProductor:" + DeviceUtil.getManufacturer());
            }
        }
    }

    /**
     * 检查应用程序更新。
     */
    private void checkAppUpdate() {
        // Fetches the start configuration. A failure records need_update false. On success,
        // version_name is optional, but app_down_url, version_info and version_code are required:
        // a missing key throws JSONException, which is caught before commit, so none of the edits
        // are saved. A higher server version code marks an update and schedules the dialog.
        AppStartConfigFetcher.fetchAppStartConfig(this, new AppStartConfigFetcher.RequestCallback() {

            @Override
            public void onFailed(String msg) {
                SharedPreferences preferences = getSharedPreferences("update_info", MODE_PRIVATE);
                SharedPreferences.Editor update_edit = preferences.edit();
                update_edit.putBoolean("need_update", false);
                update_edit.commit();
            }

            @Override
            public void onSuccess(Object str) {
                String json_str = (String) str;
                Logger.info("MainActivity", "initUpdateInfo:" + json_str);
                try {
                    JSONObject json = new JSONObject(json_str);
                    String cur_version_name = "";
                    if (json.has("version_name")) {
                        cur_version_name = json.getString("version_name");
                    }
                    String app_down_url = json.getString("app_down_url");
                    final String version_info = json.getString("version_info");
                    int cur_version_code = json.getInt("version_code");

                    PackageManager pm = getApplicationContext().getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 16384);

                    SharedPreferences preferences = getSharedPreferences("update_info", MODE_PRIVATE);
                    SharedPreferences.Editor update_edit = preferences.edit();
                    update_edit.putString("version_name", cur_version_name);
                    update_edit.putString("app_down_url", app_down_url);
                    update_edit.putInt("version_code", cur_version_code);


                    // Example: installed versionCode 120 and server 125 stores need_update true
                    // and queues the dialog; server 120 stores false. Event 23 is posted only when
                    // the AppPrefs check for this version code returns true.
                    if (packageInfo.versionCode < cur_version_code) {
                        update_edit.putBoolean("need_update", true);
                        if (AppPrefs.getSettingUpdateVerMain(activityContext, cur_version_code)) {
                            EventBus.getInstance().post(23, null);
                        }
                        if (!updateDialogShown) {
                            // The callback may arrive off the main thread, so the event and dialog
                            // are posted through finishHandler, which createFinishHandler builds
                            // on the main thread before checkAppUpdate is called.
                            finishHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WindowHelper.onEvent(activityContext, "UPDATE_WINDOW_SHOW");
                                    showUpdateDialog(version_info);
                                }
                            });
                        }
                    } else {
                        update_edit.putBoolean("need_update", false);
                    }
                    update_edit.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置语言并显示首页
     */
    private void initLanguageFlags() {
        // langCode is the first two characters of the language-country string, for example "zh-CN"
        // gives "zh"; both values are stored in application statics that loadHomeAdvert and other
        // screens read.
        getResources().getStringArray(R.array.home_tab_title_new);
        langCountry = DeviceUtil.getLanguageCountry(activityContext);
        langCode = langCountry.substring(0, 2);
        Logger.info("langCountry", langCountry);
        VideoEditorApplication.languageTag = langCountry;
        VideoEditorApplication.locale = langCode;
        ContextCompat.getColor(this, R.color.white);
        ContextCompat.getColor(this, R.color.white);
        ContextCompat.getColor(this, R.color.white);
        // requestCode must already hold the intent extra here, which is why onCreate reads
        // REQUEST_CODE before calling this method; code 3 only logs, and codes 4 and 5 are handled
        // later in initHandler.
        if (requestCode == 0) {// 第一个Tab
            WindowHelper.onEvent(activityContext, "HOMEPAGE_EDIT_SHOW");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_layout, new HomeItemFragment()).commit();
        } else if (requestCode == 1) {// 第二个Tab
            WindowHelper.onEvent(activityContext, "HOMEPAGE_DISCOVER_SHOW");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_layout, new DiscoverFragment()).commit();
        } else if (requestCode == 3) {
            WindowHelper.onEvent(activityContext, "HOMEPAGE_PREMIUM_SHOW");
        }
    }

    /**
     * 注册相关广播
     */
    private void registerReceivers() {
        // Every registration here is undone in unregisterReceivers from onDestroy; the event codes
        // and the receiver instance must match in both places.
        EventBus.getInstance().register(11, eventListener);
        EventBus.getInstance().register(12, eventListener);
        EventBus.getInstance().register(13, eventListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_premium_fragment");
        registerReceiver(premiumReceiver, filter);
    }

    /**
     * 设置背景透明度
     *
     * @param dialog
     * @param amount
     */
    public static void setDialogDimAmount(Dialog dialog, float amount) {
        // Reads the window's current attributes, changes only dimAmount and writes them back.
        // dimAmount is the platform's 0-to-1 dim level, and downloadSoLibrary passes 0.7. The
        // dialog must already have a window.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = amount;
        dialog.getWindow().setAttributes(lp);
    }

    private void showAdvertDialog(HomePosterAndMaterial advertBean) {
        // The event name is built from the upper-cased advert name, so an advert named "banner"
        // logs CLICK_HOME_ADV_BANNER; a null name would throw before the dialog opens.
        WindowHelper.onEvent(activityContext, "CLICK_HOME_ADV_" + advertBean.getName().toUpperCase());
        AdvertDialog advertDialog = new AdvertDialog(activityContext, advertBean);
        advertDialog.show();
    }

    /**
     * 调试模式提示弹窗
     */
    public static void showDebugModeTip() {
        // Static and built on the application context rather than an activity, so the
        // reportExportCrash upload handler can call it without an activity reference.
        View view = ((LayoutInflater) VideoEditorApplication.getInstance().getSystemService("layout_inflater"))
                .inflate(R.layout.layout_debug_mode_tip, null);
        final Dialog dialog = new Dialog(VideoEditorApplication.getInstance(), R.style.Transparent);
        dialog.setContentView(view);
        ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * update提示弹窗
     *
     * @param version_info
     */
    public void showUpdateDialog(String version_info) {
        // The OK button opens the download URL stored by checkAppUpdate and falls back to the
        // details URL when none is saved. The cancel button only logs. After the dialog is built,
        // both button texts are replaced, and the cancel label is wrapped in underline HTML.
        String info = getString(R.string.tip_app_upgrad_dialog_ok);
        String cancel = getString(R.string.tip_app_upgrad_dialog_cancel);
        Dialog dialog = DialogUtils.showUpgradeDialog(this, getString(R.string.tip_app_upgrad_dialog_title), version_info, true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.onEvent(activityContext, "UPDATE_WINDOW_CLICK_UPDATE");
                SharedPreferences preferences = activityContext.getSharedPreferences("update_info", MODE_PRIVATE);
                String app_down_url = preferences.getString("app_down_url", VideoEditorApplication.getDetailsUrl());
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The store app's browser activity is targeted only when it is installed and the
                // URL starts with the store host prefix; otherwise the VIEW intent resolves
                // normally.
                if (VideoEditorApplication.isGooglePlayInstalled() && app_down_url.startsWith(VideoEditorApplication.playHostPrefix)) {
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                }
                intent.setData(Uri.parse(app_down_url));
                activityContext.startActivity(intent);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.onEvent(activityContext, "UPDATE_WINDOW_CLICK_REMINDER_LATER");
            }
        }, null, true);
        // These views are looked up in the dialog returned by DialogUtils, so the upgrade layout
        // must contain bt_dialog_ok and bt_dialog_cancel.
        TextView bt_dialog_ok = (TextView) dialog.findViewById(R.id.bt_dialog_ok);
        TextView bt_dialog_cancel = (TextView) dialog.findViewById(R.id.bt_dialog_cancel);
        bt_dialog_ok.setText(info);
        bt_dialog_cancel.setText(Html.fromHtml("<u>" + cancel + "</ul>"));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three paths, in priority order. isFinishOnResult passes the result up and closes every
        // activity through ActivityNavigator. skipActivityResult drops the one callback that
        // arrives after a restore. Otherwise the result goes to the sharing callbackManager, which
        // the delayed init creates, and, on RESULT_OK only, to the fragment currently in
        // main_layout.
        if (isFinishOnResult) {
            // 结束整个Activity栈。
            setResult(Activity.RESULT_OK, data);
            finish();
            ActivityNavigator.getInstance().finishAll(this);
        } else if (skipActivityResult) {
            // activity 恢复，跳过 Activity#onActivityResult回调
            skipActivityResult = false;
        } else {
            // 默认处理 Activity#onActivityResult回调
            callbackManager.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && getSupportFragmentManager().findFragmentById(R.id.main_layout) != null) {
                getSupportFragmentManager().findFragmentById(R.id.main_layout)
                        .onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // With backMode 1 the current fragment may consume the back press; in every other case the
        // press ends the whole process through exitOnBack.
        if (backMode == 1) {
            if (currentFragment != null && currentFragment.handleBackPressed()) {
                return;
            }
        }
        exitOnBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, so the next onActivityResult is
        // skipped.
        if (savedInstanceState != null) {
            skipActivityResult = true;
        }
        activityContext = this;
        UserInfoPrefs.setCommunityRefreshFlag(this, 1);
        pendingSplashHide = true;
        DialogUtils.shownCount = 0;
        activity = this;
        AppPrefs.setAppRunningFlag(activityContext, "true");
        // The memory cleaner starts only when KILL_BACKGROUND_PROCESSES is held; otherwise an
        // event records whether the device runs SDK 23 or newer.
        if (PermissionUtil.hasPermission(this, "android.permission.KILL_BACKGROUND_PROCESSES")) {
            WindowHelper.onEvent(this, "MEMORY_CLEAR_TASK_CAN_INIT");
            MemoryCleaner.getInstance().init(this);

        } else {
            if (DeviceUtil.getSdkInt() >= 23) {
                WindowHelper.onEvent(this, "MEMORY_CLEAR_TASK_CANNOT_INIT_ABOVE23");
            } else {
                WindowHelper.onEvent(this, "MEMORY_CLEAR_TASK_CANNOT_INIT_BELOW23");
            }
        }

        // Non-recorder builds check login rewards, marking the call as from a push when the
        // launching action is continuous_login_rewards_push. Recorder builds only record the
        // first-run date, and only while the stored value is still the "0" default.
        if (!VideoEditorApplication.isScreenRecorderVersion()) {
            if (getIntent() != null && getIntent().getAction() != null && "continuous_login_rewards_push".equalsIgnoreCase(getIntent().getAction())) {
                checkLoginRewards(true);
            } else {
                checkLoginRewards(false);
            }
        } else {
            if ("0".equals(AppPrefs.getFirstRunAppLoginDate(activityContext, "0"))) {
                String current_date = TimeUtil.getCurrentDate("yyyy-MM-dd");
                AppPrefs.setFirstRunAppLoginDate(activityContext, current_date);
            }
        }


        // Marks this activity as alive in the application's shared state map before any further
        // work.
        VideoEditorApplication.activityStates.put("MainActivity", true);
        Logger.info("MainActivity", "onCreate Load OpenGLES2 lib");
        // The native library is loaded before any view or fragment is set up, so everything
        // created later in this activity can rely on it.
        System.loadLibrary("MobileFXV2");

        MemoryInfoUtil.printMemory("MainActivity onCreate before:");
        if (savedInstanceState != null) {
            admobShown = savedInstanceState.getBoolean("admobFlag");
            Logger.info("MainActivity", "admobFlag=====>" + admobShown);
        }

        //启动布局初始化
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            rootView = inflater.inflate(R.layout.activity_main, null);
            setContentView(rootView);
            //启动遮罩layout
            screenLayout = (RelativeLayout) findViewById(R.id.layout_screen);
            getResources().getDimensionPixelSize(R.dimen.nav_ndicator_margin);
        }

        // Keeps the current field value, 0 on a fresh instance, when the extra is absent, and must
        // run before initLanguageFlags, which branches on it.
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);

        {
            Logger.info("onCreate BeginTime", System.currentTimeMillis() + "");
        }
        {
            initLanguageFlags();
        }
        {
            registerReceivers();
        }

        // The stats event carries VideoEditorApplication.locale, which initLanguageFlags has just
        // set; moving this above that call would send an older value.
        JSONObject obj = new JSONObject();
        try {
            obj.put("语言", VideoEditorApplication.locale);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Stats.onCustomEvent(UuidUtil.getUuid(activityContext), obj);
        // 延迟执行初始化
        initHandler.sendEmptyMessageDelayed(0, 500);
        // The delayed init queued just above runs 500 ms later on the main thread, after onCreate
        // has returned. Its storage, native library and channel checks can still finish the
        // activity.
        MemoryInfoUtil.printMemory("MainActivity onCreate after:");
        if (!AppPrefs.isSoCheckSkipped(getApplicationContext())) {
            String cpuName = DeviceUtil.getCpuAbiName();
            if (cpuName != null && !cpuName.toUpperCase().contains("ARM")) {
                cpuName.toUpperCase().contains("X86");
            }
            SharedPreferences preferences = getSharedPreferences("so_info", MODE_PRIVATE);
            Boolean is_download_so = preferences.getBoolean("is_download", false);
            if (cpuName != null && !cpuName.toUpperCase().contains("ARM") && cpuName.toUpperCase().contains("X86")) {
                File x86file = new File(FileManager.getSoPath(2));
                if (is_download_so && x86file.exists()) {
                    String md5 = UrlEncoder.fileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                    UserInfoPrefs.getSoMd5(this).equalsIgnoreCase(md5);
                }
            }
        }

        // The virtual-editor mode creates the data directory when needed, reuses mediaDatabase
        // when it is already set, adds the default theme, and opens EditorActivity straight away
        // with the database in the extras.
        if (VideoEditorApplication.isVirtualEditor) {
            String dataPath = FileManager.getDataDirectory(3);
            String sdPath = VideoEditorApplication.getWorkDir();

            File dataDir = new File(dataPath);
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
            if (mediaDatabase == null) {
                mediaDatabase = new MediaDatabase(dataPath, sdPath);
            }

            List<String> pathList = new ArrayList<String>();
            mediaDatabase.addThemeDefault(false, 0, "image");
            Intent editorIntent = new Intent(activityContext, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializableImgData",
                    mediaDatabase);

            editorIntent.putExtras(bundle);
            // get(0) requires the database to hold at least one clip at this point; that clip's
            // path becomes the only playlist entry, and selected index 0 points at it.
            pathList.add(((MediaClip) mediaDatabase.getClipArray().get(0)).path);
            editorIntent.putExtra("selected", 0);
            editorIntent.putExtra("playlist", (ArrayList<String>) pathList);
            startActivity(editorIntent);


        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations, stops the logcat capture when logging is on, and closes the
        // database that the delayed init opened. It also clears the running flag that onCreate
        // set, so other code reading it sees the app as stopped.
        Stats.onResume();
        unregisterReceivers();
        if (LogcatManager.isLogEnabled(this)) {
            LogcatManager.getInstance(this).stop();
        }
        // The database is opened by DatabaseManager.init in the delayed init and closed only here.
        DatabaseManager.close();
        if (languageReceiver != null) {
            unregisterReceiver(languageReceiver);
        }
        AppPrefs.setAppRunningFlag(activityContext, "false");
        Logger.info("MainActivity", "onDestroy()");
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("MainActivity", "dbg onNewIntent()");
        if (intent != null) {
            // A new intent without REQUEST_CODE keeps the previous value, so a second plain launch
            // repeats the last route. Fragment swaps are skipped while the activity is finishing.
            requestCode = intent.getIntExtra("REQUEST_CODE", requestCode);

            Logger.info("MainActivity", "dbg mRequestCode:" + requestCode);
            if (requestCode == 4) {
                // 启动GIF popwindow
                Rect rectangle = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
                //获取屏幕的高
                int heightPixels = getWindow().getDecorView().getHeight();
                int xoff = 0;
                // The popup offset is the decor height minus the visible frame's bottom. For
                // example, a height of 2400 with a visible bottom of 2280 gives yoff 120, lifting
                // the popup above the part of the decor outside the visible frame.
                int yoff = heightPixels - rectangle.bottom;
                GifSourcePopup miniPop = new GifSourcePopup(activityContext);
                miniPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, xoff, yoff);
            } else if (requestCode == 0) {
                if (!isFinishing()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_layout, new HomeItemFragment()).commit();
                }
            } else if (requestCode == 1) {
                if (!isFinishing()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_layout, new DiscoverFragment()).commit();
                }
            } else if (requestCode == 3) {
                isFinishing();
            } else if (requestCode == 5) {
                // 启动相机
                List<String> requests = new ArrayList<String>();
                // Request code 1 ties this request to the camera branch of
                // onRequestPermissionsResult, which opens the camera once the first permission is
                // granted.
                requests.add(Manifest.permission.CAMERA);
                requests.add(Manifest.permission.RECORD_AUDIO);
                requests.addAll(PermissionUtils.INSTANCE.getMediaPermissions());
                PermissionUtils.INSTANCE.requestPermissions(MainActivity.this, 1, requests, null, null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("MainActivity", "=====>onPause");
        WindowHelper.onPause(this);
        MemoryInfoUtil.printMemory("MainActivity onPause after:");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + Logger.joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));
        // Only grantResults[0] is checked, which for code 1 is the CAMERA entry placed first in
        // each request list. Code 4 starts the memory cleaner, and code 1 opens the camera or
        // explains the refusal.
        switch (requestCode) {
            case 4:// 启动清理垃圾权限
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    MemoryCleaner.getInstance().init(this);
                }
                break;
            case 1:// 启动相机
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // The system video-capture intent is the default. When the in-app camera is
                    // chosen instead, the EXTRA_OUTPUT string from the launching intent is
                    // forwarded so the recording goes where the caller asked. Request code 0
                    // brings the result back through onActivityResult.
                    if (!CameraUtil.useSystemCamera()) {
                        intent = new Intent(this, CameraActivity.class);
                        if (getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT) != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
                        }
                        intent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");

                    }
                    if (CameraUtil.hasCamera(this)) {
                        startActivityForResult(intent, 0);
                    } else {
                        ToastUtil.showResText(R.string.camera_util_no_camera_tip);
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    WindowHelper.onEvent(activityContext, "AUTH_CAMERA_SHOW");
                    new AlertDialog.Builder(MainActivity.this).setMessage(R.string.refuse_allow_camera_permission).setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WindowHelper.onEvent(activityContext, "AUTH_CAMERA_ALLOW");
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    1);
                        }
                    }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WindowHelper.onEvent(activityContext, "AUTH_CAMERA_REFUSE");
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    // Without a rationale the request can no longer be shown, so accepting opens
                    // this app's settings page with request code 5 instead of asking again.
                    WindowHelper.onEvent(activityContext, "AUTH_CAMERA_SHOW");
                    new AlertDialog.Builder(MainActivity.this).setMessage(R.string.refuse_allow_camera_permission).setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WindowHelper.onEvent(activityContext, "AUTH_CAMERA_ALLOW");
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 5);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WindowHelper.onEvent(activityContext, "AUTH_CAMERA_REFUSE");
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.info("MainActivity", "====>onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("MainActivity", "====>onResume");
        // The static flag is set before initialisation, so ad setup runs once per process even
        // though onResume runs on every return to this screen.
        if (!AdsInitUtil.is_ads_init) {
            AdsInitUtil.is_ads_init = true;
            AdsInitUtil.initAllAds(activityContext, initHandler);
        }
        MemoryInfoUtil.printMemory("MainActivity onResume before:");
        WindowHelper.onResume(this);
        // The first onResume skips this event because firstResume is still false; it is set true
        // just below.
        if (firstResume) {
            Logger.info("MainActivity", "isFirstInMainPage");
            WindowHelper.onEvent(this, "INTO_MAINPAGE");
        }
        firstResume = true;

        // Registered on the first resume rather than in onCreate, and guarded by the flag so later
        // resumes do not register the receiver twice; onDestroy unregisters it.
        if (!languageReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("SETTING_LANGUAGE_BROADER");
            registerReceiver(languageReceiver, filter);
            languageReceiverRegistered = true;
        }
        MemoryInfoUtil.printMemory("MainActivity onResume after:");
        Logger.info("onresume endTime", System.currentTimeMillis() + "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info("MainActivity", "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);

        // Paired with the read in onCreate, which restores admobShown when the activity is
        // recreated.
        outState.putBoolean("admobFlag", admobShown);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("MainActivity", "=====>onStart");
        MemoryInfoUtil.printMemory("MainActivity onStart after:");

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("MainActivity", "=====>onStop");

        MemoryInfoUtil.printMemory("MainActivity onStop after:");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 首次获得焦点后隐藏启动遮罩并显示主界面
        if (pendingSplashHide && hasFocus) {
            // Cleared before posting so later focus changes post nothing. One second after the
            // first focus, the splash mask is hidden and main_layout is shown, on the main thread.
            pendingSplashHide = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenLayout.setVisibility(View.GONE);
                    findViewById(R.id.main_layout).setVisibility(View.VISIBLE); // 主界面设置可见
                }
            }, 1000);
        }
    }

    // 检查连续登录奖励
    public void checkLoginRewards(boolean flag) {
        // Tracks consecutive daily launches in preferences: the counter is -1 before the first
        // run, then 1, 2 or 3, with the last counted date stored alongside it. Example: first
        // launch on day D sets 1, launch on D+1 sets 2, launch on D+2 sets 3 and can grant the pro
        // effects. A gap of more than one day, or a negative gap, resets the counter to 1.
        Logger.info(null, "checkLoginRewards fromPush:" + flag);
        int counter = AppPrefs.getContinuousLoginRewardsDays(activityContext, -1);
        String current_date = TimeUtil.getCurrentDate("yyyy-MM-dd");

        Logger.info(null, "checkLoginRewards " + TimeUtil.daysBetween("2016-01-25", current_date, "yyyy-MM-dd") + "," + TimeUtil.daysBetween("2016-01-26", current_date, "yyyy-MM-dd") + "," + TimeUtil.daysBetween("2016-01-27", current_date, "yyyy-MM-dd"));
        Logger.info(null, "checkLoginRewards counter:" + counter);
        // Reset on every call so the pro effects are enabled only by the day-3 and active-window
        // branches below.
        FxConfig.debugEnabled = false;
        if (flag) {
            WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH");
        }
        // The first-run branch sets the close-give-pro state to true, and showLoginRewardDialog
        // returns early while that state is true; in the code shown, that state is only ever set
        // to true.
        if (counter == -1) {
            // 首次登录
            AppPrefs.setContinuousLoginRewardsCloseGiveProFuncState(this, true);
            WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME_CLOSE_GET_PRO");
            Logger.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_CLOSE_GET_PRO");
            showLoginRewardDialog(this, 1, flag);
            AppPrefs.setContinuousLoginRewardsDays(this, 1);
            AppPrefs.setContinuousLoginRewardsBeginDate(this, current_date);
            WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_FIRST_TIME");
            if (flag) {
                WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_1");
            }
            AppPrefs.setFirstRunAppLoginDate(activityContext, current_date);
        } else if (counter == 1) {
            String last_date_str = AppPrefs.getContinuousLoginRewardsBeginDate(this, "");
            if (last_date_str == null || last_date_str.length() == 0) {
                showLoginRewardDialog(this, 1, flag);
                AppPrefs.setContinuousLoginRewardsDays(this, 1);
                AppPrefs.setContinuousLoginRewardsBeginDate(this, current_date);
            } else {
                // A difference of 0 is a repeat launch on the same day and changes nothing; 1
                // advances the counter; anything else, including a clock moved backwards, restarts
                // at day 1 from today.
                long date_diff = TimeUtil.daysBetween(last_date_str, current_date, "yyyy-MM-dd");
                if (date_diff == 0) //当天第2次
                {
                    WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_FIRST_DAY_NOT_FIRST_TIME");
                } else if (date_diff == 1) {

                    showLoginRewardDialog(this, 2, flag);


                    AppPrefs.setContinuousLoginRewardsDays(this, 2);
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, current_date);
                    WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_FIRST_TIME");
                    if (flag) {
                        WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_CONTINUOUS");
                    }
                } else if (date_diff > 1 || date_diff < 0) {
                    showLoginRewardDialog(this, 1, flag);


                    AppPrefs.setContinuousLoginRewardsDays(this, 1);
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, current_date);
                    WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                    if (flag) {
                        WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_2_NOT_CONTINUOUS");
                    }
                }
            }
        } else if (counter == 2) {
            String last_date_str = AppPrefs.getContinuousLoginRewardsBeginDate(this, "");
            if (last_date_str == null || last_date_str.length() == 0) {
                showLoginRewardDialog(this, 1, flag);
                AppPrefs.setContinuousLoginRewardsDays(this, 1);
                AppPrefs.setContinuousLoginRewardsBeginDate(this, current_date);
            } else {
                long date_diff = TimeUtil.daysBetween(last_date_str, current_date, "yyyy-MM-dd");
                if (date_diff == 0) //当天第2次
                {
                    WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_SECOND_DAY_NOT_FIRST_TIME");
                } else if (date_diff == 1) {
                    // Day three enables the pro effects only while the close-give-pro state is
                    // false; either way the counter moves to 3 and today becomes the new begin
                    // date.
                    if (AppPrefs.getContinuousLoginRewardsCloseGiveProFuncState(this, false)) {
                        WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                        Logger.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_CANNOT_GET_PRO");
                    } else {
                        FxConfig.debugEnabled = true;
                        WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                        Logger.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME_GET_PRO");
                    }
                    showLoginRewardDialog(this, 3, flag);
                    AppPrefs.setContinuousLoginRewardsDays(this, 3);
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, current_date);
                    WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_FIRST_TIME");
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, current_date);
                    if (flag) {
                        WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_CONTINUOUS");
                    }
                } else if (date_diff > 1 || date_diff < 0) {
                    showLoginRewardDialog(this, 1, flag);
                    AppPrefs.setContinuousLoginRewardsDays(this, 1);
                    AppPrefs.setContinuousLoginRewardsBeginDate(this, current_date);
                    WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_THIRD_DAY_NOT_CONTINUOUS_AND_RESET_FIRST_DAY");
                    if (flag) {
                        WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_3_NOT_CONTINUOUS");
                    }
                }
            }
        } else if (counter == 3) {
            String last_date_str = AppPrefs.getContinuousLoginRewardsBeginDate(this, "");
            if (last_date_str == null || last_date_str.length() == 0) {

                AppPrefs.setContinuousLoginRewardsBeginDate(this, current_date);
            } else {
                long date_diff = TimeUtil.daysBetween(last_date_str, current_date, "yyyy-MM-dd");
                // Pro stays active for 30 days counted from the day-3 date. Begun on D, a launch
                // on D+29 is still active; D+30, or any negative difference, sets the close state
                // and passes code 255 to the dialog.
                if (date_diff >= 0 && date_diff < 30) {
                    if (AppPrefs.getContinuousLoginRewardsCloseGiveProFuncState(this, false)) {
                        Logger.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
                        WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE_CLOSE");
                    } else {
                        FxConfig.debugEnabled = true;
                        WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
                        Logger.info(null, "MainActivity.checkLoginRewards CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_ACTIVE");
                    }
                } else {
                    AppPrefs.setContinuousLoginRewardsCloseGiveProFuncState(this, true);
                    WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE_CLOSE_GET_PRO");
                    showLoginRewardDialog(this, 255, flag);
                    WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_HAS_GETTEN_PROFUNC_DEACTIVE");
                    if (flag) {
                        WindowHelper.onEvent(this, "CONTINUOUS_LOGIN_REWARDS_LOGIN_FROM_PUSH_HAS_GETTEN_PROFUNC_DEACTIVE");
                    }
                }
            }
        }
    }

    /**
     * open PRO PAGE
     */
    public void openProPage() {
    }

    public void showLoginRewardDialog(Context context, int counter, boolean flag) {
        // Returns immediately while the close-give-pro state is set. Otherwise code 2 from a push
        // clears the close-push preference, while codes 3 and 255 only fetch their message
        // strings.
        if (AppPrefs.getContinuousLoginRewardsCloseGiveProFuncState(this, false)) {
            Logger.info(null, "MainActivity.showDialogLoginRewards return");
            return;
        }
        switch (counter) {
            case 2:
                if (flag) {
                    AppPrefs.setContinuousLoginRewardsClosePush(context, false);
                }
                break;
            case 3:
                context.getString(R.string.login_rewards_congratulations_tip);
                getString(R.string.login_rewards_unlock_successful_tip);
                break;
            case 255:
                context.getString(R.string.login_rewards_expired_tip);
                break;
        }
    }

    public void createDesktopShortcut() {
        WindowHelper.onEvent(this, "CREATE_DESK_SHORT_CUT");
        Logger.info("coder", "------createShortCut--------");
        // Asks the launcher to add a shortcut, with duplicates disallowed, that opens
        // SplashActivity as a launcher entry. removeDesktopShortcut must send the same name and
        // target intent for the launcher to match it.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);    // 设置是否重复创建
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        Intent shortcutIntent = new Intent(getApplicationContext(), SplashActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendBroadcast(shortcut);
    }

    public void removeDesktopShortcut() {
        try {
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // The delayed init calls this first and then recreates the shortcut a second later, so
            // the name and target here must match createDesktopShortcut.
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name)); // 快捷方式名称
            Intent shortcutIntent = new Intent();
            shortcutIntent.setClass(getApplicationContext(), SplashActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            sendBroadcast(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开相机，无权限时先申请
    public void openCamera() {


        // Uses the same permission list as the code 5 route. When everything is already granted,
        // the camera starts directly, not for a result; otherwise request code 1 lets
        // onRequestPermissionsResult open it after the grant.
        List<String> requests = new ArrayList<String>();
        requests.add(Manifest.permission.CAMERA);
        requests.add(Manifest.permission.RECORD_AUDIO);
        requests.addAll(PermissionUtils.INSTANCE.getMediaPermissions());
        if (PermissionUtils.INSTANCE.hasPermissions(requests.toArray(new String[0]))) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (!CameraUtil.useSystemCamera()) {
                intent = new Intent(activityContext, CameraActivity.class);
                intent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
            }
            if (CameraUtil.hasCamera(activityContext)) {
                activityContext.startActivity(intent);
            } else {
                ToastUtil.showResText(R.string.camera_util_no_camera_tip);
            }
        } else {
            PermissionUtils.INSTANCE.requestPermissions(MainActivity.this, 1, requests, null, null);
        }

    }

    private void downloadSoLibrary(final int type) {
        // Shows a non-cancellable-looking progress dialog and starts SoDownloadTask on a new
        // thread; the task gets this activity, the library type and the dialog, and reports
        // progress through the downloadProgress field set below.
        View inflate = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_download_so, null);
        final Dialog dialog = new Dialog(MainActivity.this, R.style.Transparent);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //设置背景透明
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dialog.setContentView(inflate);

        setDialogDimAmount(dialog, 0.7f);
        // Assigned before the download thread starts, so SoDownloadTask can update this bar
        // through the activity.
        downloadProgress = (NumberProgressBar) dialog.findViewById(R.id.npb_download_so);
        dialog.show();
        new Thread(new SoDownloadTask(this, type, dialog)).start();
    }

    final void showSoMissingDialog(final int type) {

        HashMap<String, String> map = new HashMap<>();
        map.put("device", DeviceUtil.getModel());
        // Type 1 is the v6 library and any other value the x86 one; the same type goes to
        // downloadSoLibrary when the user confirms.
        map.put("type", type == 1 ? "v6" : "x86");
        if (type == 1) {
            WindowHelper.onEventValue(activityContext, "SO_NOT_FOUND_CAN_NOT_INTO_APP_V6", map.toString());
        } else {
            WindowHelper.onEventValue(activityContext, "SO_NOT_FOUND_CAN_NOT_INTO_APP", map.toString());
        }
        // Confirming starts the download only with a network connection and otherwise shows a
        // toast; the cancel button finishes the activity, because start-up cannot continue without
        // the library.
        DialogUtils.showConfirmDialog(activityContext, getString(R.string.editor_text_dialog_title), getString(R.string.download_so_tips), false, true, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (NetworkUtil.isNetworkConnected(activityContext)) {
                    downloadSoLibrary(type);
                } else {
                    ToastUtil.showTextWithGravity(getResources().getString(R.string.network_bad), -1, Toast.LENGTH_SHORT);

                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainActivity.this.finish();
            }
        });
    }

    @Override
    public void VideoShowActionApiCallBake(String nMethodId, int response, String responsemsg) {
        Logger.error("AppStoreFragment", String.format("actionID = %d and msg = %s", response, responsemsg));

        // Only the home-advert action with response 1 is handled. The JSON is stored in advertJson
        // and processed on advertHandler, which runs on the main looper, so the dialog work
        // happens there whatever thread delivers this callback.
        if (nMethodId.equals("/materialOperationClient/getHomeTopAdvert.htm") && response == 1) {
            try {
                advertJson = responsemsg;
                advertHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    private String advertJson = "";
    private Handler advertHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Saves the raw JSON as the cache that loadHomeAdvert reuses, parses it into
            // operationResult, and shows the operation dialog unless the user has turned it off.
            if (msg.what == 1) {
                if (advertJson != null && !"".equals(advertJson)) {
                    // 广告数据 封装
                    UserInfoPrefs.saveAdvertJson(activityContext, advertJson);
                    Gson gson = new Gson();
                    operationResult = gson.fromJson(advertJson, OperationDialogResult.class);
                    if (!UserInfoPrefs.isOperationDialogDisabled(activityContext)) {
                        showOperationDialog();
                    }
                }
            }
        }
    };

    public void onCacheCodeLoaded() {

        // Adverts load only when the launching intent has no action, so launches carrying an
        // action, such as the login-reward push, skip the home advert.
        Intent intent = getIntent();
        if (null != intent) {
            String action = intent.getAction();
            if (action == null || "".equals(action)) {
                loadHomeAdvert();
            }
        }
    }

    private OperationDialogResult operationResult;

    public OperationDialogResult getOperationResult() {
        return operationResult;
    }

    private void showOperationDialog() {
        if (operationResult != null && operationResult.getAdvertlist() != null && operationResult.getAdvertlist().size() > 0) {
            final HomePosterAndMaterial advert = (HomePosterAndMaterial) operationResult.getAdvertlist().get(0);
            if (advert == null) {
                return;
            }
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WindowHelper.onEventValue(activityContext, "OPER_START_CLICK", "活动ID:" + advert.getMaterial_operation_id());
                    handleAdvertAction(advert);
                }
            };
            // The key joins the advert's id, operation id, type and target activity. When it
            // differs from the last stored key, the previous key is marked shown and the new one
            // becomes current; canShowOperation then decides, per key, whether this advert is
            // displayed.
            String shownKey = UrlEncoder.encode(advert.getId() + advert.getMaterial_operation_id() + advert.getType() + advert.getAdvert_activity(), null);
            if (!UserInfoPrefs.getLastOperationKey(activityContext).equals(shownKey)) {
                String lastShownKey = UserInfoPrefs.getLastOperationKey(activityContext);
                UserInfoPrefs.setOperationShown(activityContext, lastShownKey, true);

                UserInfoPrefs.setLastOperationKey(activityContext, shownKey);
            }
            // The dialog's click listener logs the operation id and hands the advert to
            // handleAdvertAction.
            if (UserInfoPrefs.canShowOperation(activityContext, shownKey)) {
                DialogUtils.showOperationDialog(activityContext, advert, clickListener);
            }
        }

    }

    /**
     * 根据广告类型执行跳转
     */
    private void handleAdvertAction(HomePosterAndMaterial advertBean) {
        // Type 1 opens an app screen, 2 a dialog, 3 a URL, and 20 the operation page with its id,
        // name, URL and cache code; any other type does nothing.
        int type = advertBean.getType();
        if (type == 1) {
            openAdvertActivity(advertBean);
        } else if (type == 2) {
            showAdvertDialog(advertBean);
        } else if (type == 3) {
            openAdvertUrl(advertBean);
        } else if (type == 20) {
            Intent intent = new Intent(activityContext, OperationManagerActivity.class);
            intent.putExtra("operation_id", advertBean.getMaterial_operation_id());
            intent.putExtra("operation_name", advertBean.getMaterial_operation_name());
            intent.putExtra("operation_url", advertBean.getMaterial_operation_url());
            if (operationResult != null) {
                intent.putExtra("operation_cache_code", operationResult.getMaterialOperationCacheCode());
            }
            startActivity(intent);
        }
    }

    /**
     * 打开广告指定的页面，格式为 页面名@类型@参数...
     */
    private void openAdvertActivity(HomePosterAndMaterial advertBean) {
        // advert_activity has the form name@type@params. For example,
        // "SomeActivity@musicType@12@Title" opens com.obsavel.videoeditor.activity.SomeActivity
        // with pushOpen, category_type 12 and categoryTitle "Title". Names starting with "com."
        // are used as full class names. The catch logs any failure, including an unknown class.
        try {
            WindowHelper.onEvent(activityContext, "CLICK_HOME_ADV_" + advertBean.getName().toUpperCase());
            Intent intent = new Intent();
            if (TextUtils.isEmpty(advertBean.getAdvert_activity())) {
                return;
            }
            String[] parts;
            if (advertBean.getAdvert_activity().contains("@")) {
                parts = advertBean.getAdvert_activity().split("@");
            } else {
                parts = new String[]{advertBean.getAdvert_activity()};
            }
            // MainActivity@gifTrim opens the GIF source popup in place instead of starting an
            // activity, using the same offset rule as onNewIntent.
            if (parts.length > 1 && "gifTrim".equals(parts[1]) && "MainActivity".equals(parts[0])) {
                // 启动GIF popwindow
                Rect rectangle = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
                int heightPixels = getWindow().getDecorView().getHeight();
                new GifSourcePopup(activityContext).showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, heightPixels - rectangle.bottom);
                return;
            }
            // Class names are resolved against this package; a name that begins with "com." is
            // taken as already fully qualified.
            if (parts[0].startsWith("com.")) {
                intent.setClassName(activityContext, parts[0]);
            } else {
                intent.setClassName(activityContext, "com.obsavel.videoeditor.activity." + parts[0]);
            }
            if (parts.length > 1) {
                Bundle bundle = new Bundle();
                String type = parts[1];
                String empty = "";
                // For languages other than zh-CN or Arabic, contest and feature post event 11 or
                // 12, which HomeEventListener turns into a switch to DiscoverFragment, and no
                // activity is started.
                if ("contest".equals(type)) {
                    if (!"zh-CN".equals(DeviceUtil.getLanguageCountry(activityContext)) && !"ar".equals(DeviceUtil.getLanguageCountry(activityContext).substring(0, 2))) {
                        EventBus.getInstance().post(11, null);
                        return;
                    }
                } else if ("feature".equals(type)) {
                    if (!"zh-CN".equals(DeviceUtil.getLanguageCountry(activityContext)) && !"ar".equals(DeviceUtil.getLanguageCountry(activityContext).substring(0, 2))) {
                        EventBus.getInstance().post(12, null);
                        return;
                    }
                } else if ("theme".equalsIgnoreCase(type)) {
                    bundle.putInt("categoryIndex", 0);
                    bundle.putString("categoryTitle", getString(R.string.material_category_theme));
                    intent.putExtras(bundle);
                } else if ("audio".equalsIgnoreCase(type) || "sound".equalsIgnoreCase(type)) {
                    bundle.putInt("categoryIndex", 6);
                    bundle.putString("categoryTitle", getString(R.string.material_category_audio));
                    intent.putExtras(bundle);
                } else if ("audioType".equalsIgnoreCase(type) || "soundType".equalsIgnoreCase(type)) {
                    bundle.putBoolean("pushOpen", true);
                    // parts[2] must be an integer category id; if it is missing or not numeric,
                    // the exception goes to the outer catch and nothing opens. The title is
                    // optional and defaults to an empty string.
                    bundle.putInt("category_type", Integer.parseInt(parts[2]));
                    bundle.putString("categoryTitle", parts.length > 3 ? parts[3] : empty);
                    intent.putExtras(bundle);
                } else if ("font".equalsIgnoreCase(type)) {
                    bundle.putInt("categoryIndex", 7);
                    bundle.putString("categoryTitle", getString(R.string.material_category_font));
                    intent.putExtras(bundle);
                } else if ("textStyle".equalsIgnoreCase(type) || "text".equalsIgnoreCase(type)) {
                    bundle.putInt("categoryIndex", 3);
                    bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
                    intent.putExtras(bundle);
                } else if ("music".equalsIgnoreCase(type)) {
                    bundle.putInt("categoryIndex", 1);
                    bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                    intent.putExtras(bundle);
                } else if ("musicType".equalsIgnoreCase(type)) {
                    bundle.putBoolean("pushOpen", true);
                    bundle.putInt("category_type", Integer.parseInt(parts[2]));
                    bundle.putString("categoryTitle", parts.length > 3 ? parts[3] : empty);
                    intent.putExtras(bundle);
                } else if ("fx".equalsIgnoreCase(type)) {
                    bundle.putInt("categoryIndex", 2);
                    bundle.putString("categoryTitle", getString(R.string.editor_fx));
                    intent.putExtras(bundle);
                } else if ("fxType".equalsIgnoreCase(type)) {
                    bundle.putBoolean("pushOpen", true);
                    bundle.putInt("category_type", Integer.parseInt(parts[2]));
                    bundle.putString("categoryTitle", parts.length > 3 ? parts[3] : empty);
                    intent.putExtras(bundle);
                } else if ("sticker".equalsIgnoreCase(type)) {
                    bundle.putInt("categoryIndex", 5);
                    bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
                    intent.putExtras(bundle);
                } else if ("gif".equalsIgnoreCase(type)) {
                    bundle.putInt("categoryIndex", 4);
                    bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
                    intent.putExtras(bundle);
                } else if ("url".equalsIgnoreCase(type)) {
                    bundle.putString("url", parts.length > 2 ? parts[2] : empty);
                    intent.putExtras(bundle);
                } else if ("dummy".equalsIgnoreCase(type)) {
                    bundle.putString("type", "input");
                    bundle.putString("load_type", "image");
                    bundle.putString("bottom_show", "true");
                    bundle.putString("editortype", "editor_photo");
                    bundle.putString("editor_mode", "editor_mode_easy");
                    intent.putExtras(bundle);
                } else if ("topro".equalsIgnoreCase(type)) {
                    openProPage();
                } else if ("shoot".equalsIgnoreCase(type)) {
                    openCamera();
                }
            }
            // A MainActivity target only runs the per-type action above, such as topro or shoot,
            // and is never started as a new activity.
            if ("MainActivity".equals(parts[0])) {
                return;
            }
            startActivity(intent);
        } catch (Exception e) {
            Logger.warn("dbg3", "com.obsavel.videoeditor.activity." + advertBean.getAdvert_activity() + " There is no(路径不存在)");
            e.printStackTrace();
        }
    }

    /**
     * 打开广告链接
     */
    private void openAdvertUrl(HomePosterAndMaterial advertBean) {
        try {
            WindowHelper.onEvent(activityContext, "CLICK_HOME_ADV_" + advertBean.getName().toUpperCase());
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // A URL ending in #@googleplay is opened through openMarketUrl with only the part
            // before the marker. Any other #@ suffix is left in the URL that the VIEW intent
            // opens.
            String url = advertBean.getAdvert_url().trim();
            // A store web URL is routed to the store app's browser activity when it is installed;
            // other URLs resolve through the normal VIEW chooser.
            if (url.indexOf("#@") > -1) {
                String[] parts = url.split("#@");
                if ("googleplay".equalsIgnoreCase(parts[1])) {
                    VideoEditorApplication.getInstance().openMarketUrl(activityContext, parts[0]);
                    return;
                }
            } else if (url.indexOf("https://play.google.com") > -1 && VideoEditorApplication.isGooglePlayInstalled()) {
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            }
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitOnBack() {
        // Back is handled by logging an event and ending the process, not by finishing the
        // activity.
        WindowHelper.onEvent(activityContext, "ADS_PAGE_EXIT_AD_SHOW_FAILED");
        exitApp();
    }

    private void exitApp() {
        VideoEditorApplication.getTypefaces().clear();
        AppPrefs.setAppRunningFlag(activityContext, "false");
        MyView.exitRender();
        Logger.info("MainActivity", "exitRender");
        // System.exit ends the process at once, so the onDestroy clean-up, including receivers,
        // the database and logcat, does not run through the normal lifecycle; the running flag is
        // cleared just above for that reason.
        System.exit(0);
    }

    private void unregisterReceivers() {
        // The event listener instance must be the same one registered in registerReceivers;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the try.
        EventBus.getInstance().unregister(11, eventListener);
        EventBus.getInstance().unregister(12, eventListener);
        EventBus.getInstance().unregister(13, eventListener);
        try {
            unregisterReceiver(premiumReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }


    @Override
    public void onFragmentSelected(BackHandledFragment fragment) {
    }

    private MediaDatabase mediaDatabase = null;

    private class HomeEventListener implements EventListener {

        @Override
        public void onEvent(EventMessage event) {
            // Codes 11 and 12, posted for contest and feature adverts, both replace main_layout
            // with DiscoverFragment; code 13 is registered but matches no branch here.
            if (event.getCode() == 11 || event.getCode() == 12) {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, new DiscoverFragment()).commit();
            }
        }

    }

    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("MainActivity", "SETTING_LANGUAGE_BROADER=====<<>>");

            // Finishes and restarts this activity with FLAG_ACTIVITY_CLEAR_TOP so the home screen
            // is rebuilt after a language change; the intent is started from the receiving
            // context.
            finish();
            Intent restartIntent = new Intent();
            restartIntent.setClass(context, MainActivity.class);
            restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(restartIntent);
        }
    };


    private boolean isFinishOnResult = false;

    private boolean languageReceiverRegistered = false;


    /**
     * 延迟执行的启动初始化
     */
    @SuppressLint("HandlerLeak")
    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Each check finishes the activity and stops the rest of the start-up on failure, in
            // this order: writable storage, native libraries, then channel meta-data.
            if (!checkStorageWritable()) {
                finish();
                return;
            }

            // 加载本地库
            if (!initNativeEnvironment()) {
                finish();
                return;
            }
            if (!checkUmengChannel()) {
                // 渠道配置错误
                finish();
                return;
            }

            // 主要设置当前语言
            LocaleWrapper.wrap(activityContext);
            // Must come before checkAppUpdate below, whose success callback posts through
            // finishHandler.
            createFinishHandler();
            FileManager.initDirectories();
            // Runs after the directories are created; without mounted external storage, a toast is
            // shown and the activity finishes.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                ToastUtil.showTextWithGravity(getResources().getString(R.string.error_sd),
                        -1, Toast.LENGTH_LONG);
                finish();
                return;
            }

            // The free-space check runs on a background thread, and its warning toast is posted
            // back to initHandler on the main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (!checkFreeSpace()) {
                        initHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showTextWithGravity(getResources().getString(R.string.noenough_space_20m_tip), -1, 6000);
                            }
                        });
                    }
                }
            }).start();

            // A pending shortcut is removed and recreated one second later, and the flag is
            // cleared at once so the swap happens only once.
            if (UserInfoPrefs.isShortcutPending(activityContext)) {
                try {
                    removeDesktopShortcut();
                    initHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createDesktopShortcut();
                        }
                    }, 1000);
                    UserInfoPrefs.setShortcutPending(activityContext, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The crash report runs before the database is opened, so it does not depend on
            // DatabaseManager.
            reportExportCrash(MainActivity.this);    //检查是否存在导出的错误信息
            DatabaseManager.init(MainActivity.this);
            // onActivityResult forwards results to this manager, so sharing results work only once
            // this delayed pass has run.
            callbackManager = CallbackManager.Factory.create();

            shareDialog = new ShareDialog(MainActivity.this);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    WindowHelper.onEvent(activityContext, "SHARE_SUCCESS_MAIN_FACEBOOK_SHARE");
                    CustomToast.showSuccessToast(17, 1);
                    UserInfoPrefs.setFacebookShared(activityContext, true);
                }

                @Override
                public void onCancel() {
                    ToastUtil.showResText(R.string.share_facebook_unlock_fail);
                }

                @Override
                public void onError(FacebookException e) {
                    ToastUtil.showResText(R.string.share_facebook_unlock_fail);
                }

            });

            // Codes 4 and 5 are served here for the first launch; onNewIntent handles the same
            // codes for later intents to the running activity.
            if (requestCode == 4) {
                // 启动GIF popwindow
                Rect rectangle = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
                //获取屏幕的高
                int heightPixels = getWindow().getDecorView().getHeight();
                int xoff = 0;
                int yoff = heightPixels - rectangle.bottom;
                GifSourcePopup miniPop = new GifSourcePopup(activityContext);
                miniPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, xoff, yoff);
            } else if (requestCode == 5) {
                // 启动相机
                List<String> requests = new ArrayList<String>();
                requests.add(Manifest.permission.CAMERA);
                requests.add(Manifest.permission.RECORD_AUDIO);
                requests.addAll(PermissionUtils.INSTANCE.getMediaPermissions());
                PermissionUtils.INSTANCE.requestPermissions(MainActivity.this, 1, requests, null, null);
            }

            checkAppUpdate();
            // Only this build variant reports device info and runs the one-time compatibility
            // check.
            if (VideoEditorApplication.isProFreeVersion()) {
                // 上报设备信息
                reportDevice();
                checkDeviceCompatibility();
            }
            VideoEditorApplication.detectProVersion(MainActivity.this, "MainActivity_V4_VideoShow");

            // After 10 ms, drafts are converted to JSON once, and the flag is then cleared so
            // later starts skip the conversion.
            initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (AppPrefs.isDraftBoxJsonUp(activityContext)) {
                        VideoEditorApplication.getInstance().getDraftBoxHandler().draftSerialToJson(); //草稿箱 save json
                        AppPrefs.setDraftBoxJsonUpFlag(activityContext, false);
                    }

                }
            }, 10);
            String manufacturer = Build.MANUFACTURER;
            Logger.info("MainActivity", "---manufacturer---:" + manufacturer + "=======time==" + UserInfoPrefs.getInstallTime(activityContext));
            // 启动 BadgesService
            if (!VideoEditorApplication.isServiceRunning(activityContext, BadgesService.class.getName())) {
                Intent badgeServiceIntent = new Intent(activityContext, BadgesService.class);
                badgeServiceIntent.setAction("com.obsavel.videoeditor.activity.MainActivity");
                startService(badgeServiceIntent);
                Logger.info("MainActivity", "MainActivity ---> BadgesService is starting...");
                FileWriterUtil.getInstance().write("bgDaemon.txt", "MainActivity ---> BadgesService is starting...");
                WindowHelper.onEvent(activityContext, "BGS_MAINACTIVITY_CALL_BGS_YES");
            } else {
                Logger.info("MainActivity", "MainActivity ---> BadgesService has started！");
                FileWriterUtil.getInstance().write("bgDaemon.txt", "MainActivity ---> BadgesService has started！");
                WindowHelper.onEvent(activityContext, "BGS_MAINACTIVITY_CALL_BGS_NO");
            }
        }
    };

    /**
     * 检查渠道配置是否正确
     */
    private boolean checkUmengChannel() {
        // Each build variant expects a specific channel label in the manifest meta-data. In the
        // first two branches the default equals the expected label, so missing meta-data passes;
        // the third branch rejects both labels and its default, so it needs an explicit, different
        // value.
        if (VideoEditorApplication.isProFreeVersion()) {
            String umeng_channel = FileUtil.getMetaDataValue(activityContext, "UMENG_CHANNEL", "VIDEOSHOWLABS");
            if (umeng_channel == null || !umeng_channel.equalsIgnoreCase("VIDEOSHOWLABS")) {
                ToastUtil.showText("Umeng_channel is wrong,please check it!");
                return false;
            }
        } else if (VideoEditorApplication.isLiteVersion()) {
            String umeng_channel = FileUtil.getMetaDataValue(activityContext, "UMENG_CHANNEL", "VIDEOSHOWLITE");
            if (umeng_channel == null || !umeng_channel.equalsIgnoreCase("VIDEOSHOWLITE")) {
                ToastUtil.showText("Umeng_channel is wrong,please check it!");
                return false;
            }
        } else {
            String umeng_channel = FileUtil.getMetaDataValue(activityContext, "UMENG_CHANNEL", "VIDEOSHOWLABS");
            // The third variant fails on null or on either of the two reserved labels, including
            // the default returned when the meta-data is absent.
            if (umeng_channel == null || umeng_channel.equalsIgnoreCase("VIDEOSHOWLABS") || umeng_channel.equalsIgnoreCase("VIDEOSHOWLITE")) {
                ToastUtil.showText("Umeng_channel is wrong,please check it!");
                return false;
            }
        }
        return true;
    }


    /**
     * 检查手机CPU类型并加载对应的ffmpeg库
     */
    private boolean initNativeEnvironment() {
        // Chooses and loads the ffmpeg library for the CPU. ARM arch 6 and x86 need a downloaded
        // library whose bundled libffmpeg.so MD5 matches the saved one; other ARM devices load the
        // bundled library. A missing or mismatched download stores the new MD5, shows the download
        // dialog and still returns true. Unsupported ABIs return false.
        if (VideoEditorApplication.isVirtualEditor) {
            return true;   //说明是虚拟编辑器 直接跳过检测环节
        }
        boolean res = true;
        try {
            String cpuName = DeviceUtil.getCpuAbiName();
            Logger.info("MainActivity", "MainActivity.initEnvironment cpuName:" + cpuName);
            // The ABI name is compared in upper case, so "armeabi-v7a" and "x86_64" both match.
            if (cpuName != null &&
                    (cpuName.toUpperCase().contains("ARM") ||
                            cpuName.toUpperCase().contains("X86"))) {

                SharedPreferences preferences = getSharedPreferences("so_info", MODE_PRIVATE);
                Boolean is_download_so = preferences.getBoolean("is_download", false);
                if (cpuName.toUpperCase().contains("ARM")) {
                    // A saved MD5 that differs from the bundled library's MD5 means the download
                    // is treated as out of date; the new MD5 is stored and the download dialog is
                    // shown again.
                    if (6 == Tools.getCpuArchVersion()) {
                        Logger.info("MainActivity", "loadLibrary ffmpegv6");
                        File file = new File(FileManager.getSoPath(1));
                        if (is_download_so && file.exists()) {
                            //防止仅仅下载了so,没有点安装
                            String md5 = UrlEncoder.fileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                            String savemd5 = UserInfoPrefs.getSoMd5(this);

                            // The saved MD5 is written whenever the download is missing or out of
                            // date, so a later start with a present download loads it only when
                            // the MD5 still matches.
                            if (savemd5.equalsIgnoreCase(md5)) {
                                try {
                                    WindowHelper.onEvent(VideoEditorApplication.getInstance(), "LOAD_LIB_CHECK_V6SO_OK_ARMV6");
                                    System.load(FileManager.getSoPath(1));
                                } catch (Exception | UnsatisfiedLinkError e) {
                                    e.printStackTrace();
                                    WindowHelper.onEvent(VideoEditorApplication.getInstance(), "LOAD_LIB_CHECK_V6SO_OK_ARMV7");
                                    System.loadLibrary("ffmpeg");
                                }
                            } else {
                                UserInfoPrefs.setSoMd5(this, md5);
                                WindowHelper.onEvent(VideoEditorApplication.getInstance(), "LOAD_LIB_CHECK_V6SO_UPDATE");
                                showSoMissingDialog(1);
                            }

                        } else {
                            // No downloaded library yet: the current MD5 is stored so that after a
                            // download the check above can match it, and the user is asked to
                            // download.
                            String md5 = UrlEncoder.fileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                            UserInfoPrefs.setSoMd5(this, md5);
                            WindowHelper.onEvent(VideoEditorApplication.getInstance(), "LOAD_LIB_CHECK_V6SO_MISS");
                            showSoMissingDialog(1);
                        }
                    } else {
                        Logger.info("MainActivity", "loadLibrary ffmpeg");
                        WindowHelper.onEvent(VideoEditorApplication.getInstance(), "LOAD_LIB_CHECK_V6SO_NOTOK_ARMV7");
                        System.loadLibrary("ffmpeg");
                    }
                } else {
                    File x86file = new File(FileManager.getSoPath(2));
                    if (is_download_so && x86file.exists()) {
                        String md5 = UrlEncoder.fileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                        String savemd5 = UserInfoPrefs.getSoMd5(this);
                        if (savemd5.equalsIgnoreCase(md5)) {
                            WindowHelper.onEvent(VideoEditorApplication.getInstance(), "LOAD_LIB_CHECK_X86SO_OK");
                            System.load(FileManager.getSoPath(2));
                            Logger.info("MainActivity", "is_download为" + is_download_so);
                        } else {
                            UserInfoPrefs.setSoMd5(this, md5);
                            WindowHelper.onEvent(VideoEditorApplication.getInstance(), "LOAD_LIB_CHECK_X86SO_UPDATE");
                            showSoMissingDialog(2);
                        }
                    } else {

                        String md5 = UrlEncoder.fileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                        UserInfoPrefs.setSoMd5(this, md5);
                        WindowHelper.onEvent(VideoEditorApplication.getInstance(), "LOAD_LIB_CHECK_X86SO_MISS");
                        showSoMissingDialog(2);
                    }
                }

            } else {
                // Neither an ARM nor an x86 ABI: a toast and an event are shown, and false makes
                // initHandler finish the activity.
                ToastUtil.showResTextWithGravity(R.string.cpunotcompatible, -1, 6000);
                HashMap<String, String> map = new HashMap<>();
                map.put("device", DeviceUtil.getModel());
                WindowHelper.onEventValue(activityContext, "SO_NOT_MATCH_EXIT_APP", map.toString());
                res = false;
            }
        } catch (Exception e) {
            // Any Exception from the checks above leads to one more try through
            // Tools.loadFfmpegLibrary; only a failure there returns false.
            Logger.info("initEnviroment", "The load problem");
            try {
                WindowHelper.onEvent(this, "LOAD_LIB_CHECK_TRY_RELOAD");
                Tools.loadFfmpegLibrary();
            } catch (Exception ex) {
                WindowHelper.onEvent(this, "LOAD_LIB_CHECK_DEVICE_NOT_COMPATIBLE");

                ToastUtil.showResTextWithGravity(R.string.cpunotcompatible2, -1, 6000);
                res = false;
            }
        }
        return res;
    }

    /**
     * 加载主页广告
     */
    private void loadHomeAdvert() {
        // The cached JSON is reused when the operation cache code equals the saved advert version
        // and the saved JSON is non-empty; otherwise a request is sent, and its reply arrives in
        // VideoShowActionApiCallBake.
        if (MaterialUpdateControl.materialOperationCacheCode == UserInfoPrefs.getAdvertVersion(activityContext) && !(UserInfoPrefs.getAdvertJson(activityContext).isEmpty())) {
            advertJson = UserInfoPrefs.getAdvertJson(activityContext);
            Message msg = new Message();
            msg.what = 1;
            advertHandler.sendMessage(msg);
        } else {
            try {
                ThemeRequestParam param = new ThemeRequestParam();
                param.setActionId("/materialOperationClient/getHomeTopAdvert.htm"); // 加载主页广告
                param.setLang(VideoEditorApplication.locale);
                param.setPkgName(VideoEditorApplication.appPackageName);
                param.setVersionCode(VideoEditorApplication.versionCode + "");
                param.setVersionName(VideoEditorApplication.versionName);
                // The request uses the locale set by initLanguageFlags and this activity as the
                // callback, so the reply comes back through VideoShowActionApiCallBake.
                new VSCommunityRequest.Builder().putParam(param, activityContext, this).sendRequest();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 默认创建的退出操作
     */
    public void createFinishHandler() {
        // Built on the thread that calls this method, the main thread in the delayed init, so
        // checkAppUpdate can post UI work through it; message what 0 finishes the activity.
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    finish();
                }
            }
        };
    }

    /**
     * 设备信息
     * @param context
     * @return
     */
    public static String buildDeviceInfoJson(Context context) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Every field is written with JSONObject.put; osType is always 1, and the device,
            // version and id values come from DeviceUtil and UuidUtil.
            jsonObject.put("osVersion", DeviceUtil.getOsRelease()); // 系统版本号
            jsonObject.put("phoneModel", DeviceUtil.getModel());
            jsonObject.put("appVersion", DeviceUtil.getVersionName(context)); // 软件版本名称
            jsonObject.put("appVerCode", DeviceUtil.getVersionCode(context));
            jsonObject.put("osId", DeviceUtil.getOsId(context));
            jsonObject.put("uuId", UuidUtil.getUuid(context));
            jsonObject.put("osLang", DeviceUtil.getLanguageCountry(context));
            jsonObject.put("osType", 1);
            //时间格式 yyyyMMddHHmmssSSS
            String clientTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            // clientTime is 17 digits: year, month, day, hour, minute, second and milliseconds, in
            // the device's default time zone.
            jsonObject.put("clientTime", clientTime);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when building the JSON threw; reportDevice passes whatever comes back
        // straight to sendDeviceInfo.
        return null;
    }
}
