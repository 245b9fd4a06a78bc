/*
 * Holds the process-wide state and startup work of the editor. onCreate stores the context and
 * instance in statics, then sets up database paths, theme, storage lists, SDKs and store URLs,
 * leaving heavier work for later. startHwEncoderCheck runs on its own thread: it builds the
 * folders and sends message 0, so messageHandler loads materials on another thread, then it sets
 * FxConfig's encoder, export size and render flags from stored preferences and device probes.
 * messageHandler turns messages 0 to 3 from other methods into material copies and toasts. Many
 * static fields (screen sides, fonts, typefaces, background colours, package name) are filled
 * lazily and shared by the screens.
 */
package com.obsavel.videoeditor;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import themekit.ThemeInfo;
import model.BackgroundColorItem;
import draftname.DraftNameHelper;
import draftname.DraftNameResult;
import ads3.AdConfig;
import ads.channel.NativeAdChannel;
import app.audiomix.BadgeManager;
import app.audiomix.ExportNotifier;
import app.audiomix.FileManager;
import app.audiomix.MaterialPath;
import app.database.DatabaseHelper;
import app.download.DownloadListener2;
import app.download.ProjectManager;
import app.draft.DraftBoxManager;
import app.init.StorageInitializer;
import debug.DebugLog;
import app.prefs2.AppConfig;
import app.prefs2.UserInfoPrefs;
import app.storage.FileUriHelper;
import app.storage.ScopedOutputStreams;
import app.util.BadgeHelper;
import app.util.DeviceUtil;
import util.FileUtil;
import app.util.ImageLoaderUtil;
import app.util.LiteModeHelper;
import app.util.MathUtil;
import app.util.Md5Util;
import app.util.MemoryInfoUtil;
import app.util.PathUtils;
import app.util.PermissionUtils;
import app.util.RemoteConfigUtil;
import app.util.TimeUtil;
import app.util.UuidUtil;
import app.util.ZipUtil;
import util.PurchaseHelper;
import util.ForegroundUtil;
import model.MediaItem;
import vip.ActivityUtils;
import com.milelia.theme.ThemeManager;
import com.dravelor.recorder.editor.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.ads.finish.AppOpenAdFinish;
import com.obsavel.ads.handle.AppOpenAdManager;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.videoeditor.activity.BaseHomeActivity;
import com.obsavel.videoeditor.activity.MarketUrlRedirectActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.ExecutorFactory;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.CustomImageView;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.windowmanager.CrashHandler;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.ForegroundNotifier;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.ffmpeg.ScopedStorageURI;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.GlInfo;
import hl.productor.fxlib.HLRenderThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaClipTrim;
import org.dradelor.videoeditor.database.MyFontEntity;

import counter.ThemeChangedEvent;
import android.widget.Toast;

/**
 * onCreate registers the instance on EventBus, so updateTheme receives each ThemeChangedEvent on
 * the main thread.
 */
public class VideoEditorApplication extends MultiDexApplication {
    /**
     * 屏幕宽高最大值
     */
    public static int screenHeight;
    public static Boolean isVipUser;
    public static Boolean purchaseChecked;
    /** 第二张sd卡是否可写 */
    public static boolean sd2Writable;
    /**
     * Built once by initStoreUrls from playHostPrefix; detailsUrl then gets the package name
     * appended.
     */
    public static String storeUrl;
    public static String detailsUrl;
    public static String labsPromoUrl;
    /**
     * Keyed by the MD5 of each font's local path and filled from the font scan callbacks of
     * loadLocalFonts, so it holds only fonts whose callbacks have already run.
     */
    public static Map<String, MyFontEntity> fontMap;
    /** lite版解锁pro成功 */
    public static boolean liteUnlockedPro;
    public static Boolean shareEnabled;
    public static int currentMode;
    public static String lastExportPath;
    /**
     * Set first in onCreate; the static helpers here read it, so they need onCreate to have run.
     */
    public static Context appContext;
    private static String workDir;
    private static String sd2WorkDir;
    /**
     * Keys are the numeric strings "0" to "9"; getTypefaces fills it.
     */
    private static Map<String, Typeface> typefaceMap;
    public static PackageInfo packageInfo;
    public static ArrayList<MediaItem> mediaItems;
    /**
     * Created in onMobileAdsInitialized only when open-app ads are allowed; null otherwise.
     */
    public static AppOpenAdManager appOpenAdManager;
    public static VideoEditorApplication instance;
    /**
     * 屏幕宽高最小值
     */
    public static int screenWidth;
    public static String launchSource = "";
    public static String launchExtra = "";
    /**
     * These defaults are non-zero and non-empty, so checkVersionInfo returns at once unless they
     * are cleared; initSdks overwrites both from the package info.
     */
    public static int versionCode = 1496;
    public static String versionName = "7.0.0";
    public static boolean proVersion = false;
    public static boolean testMode = false;
    /** Set by loadAutoTestFlag; the share screen then saves to My Studio by itself. */
    public static boolean isAutoTest = false;
    public static boolean agreementAccepted = true;
    /**
     * Only the start of the host; initStoreUrls appends the domain suffix and the store path.
     */
    public static String playHostPrefix = "https://play.google";
    public static int payMode = 2;
    public static long lastActionTime = 0L;
    /**
     * Replaced by DeviceUtil.getLocaleTag in initSdks.
     */
    public static String locale = "en-US";
    /**
     * Compared case-insensitively by isPackage, which rereads the real name when a check misses;
     * initSdks sets it from the package info, with this value as fallback for an empty name.
     */
    public static String appPackageName = "screenrecorder.recorder.editor";
    /**
     * Drawable name to resource id, filled by initNameIdMap from the fields of R.drawable; the
     * capacity 100 only sizes the table.
     */
    public static HashMap<String, Integer> nameIdMap = new HashMap<String, Integer>(100);
    /**
     * Filled in configureExportSize: entries 0 and 1 are used as two sides whose product is
     * compared with output areas, and entry 2 equal to 1 takes the limited camera branch.
     */
    public static int[] cameraMaxSize = null;
    public static ExportNotifier exportNotifier = null;
    public static ArrayList<MediaClipTrim> clipTrims = null;
    /**
     * activity状态管理器
     */
    public static Map<String, Boolean> activityStates = new HashMap<String, Boolean>();
    public static int exportType = 1;
    public static List<MySelfAdResponse.HomeAppListBean> homeAppList =
            new ArrayList<>();
    public static List<MySelfAdResponse.ShareAppListBean> shareAppList =
            new ArrayList<>();
    public static boolean selfAdLoaded = false;
    /**
     * 当前手机语言码，默认值：zh-CN
     */
    public static String languageTag = "zh-CN";
    public static boolean homeShown = false;
    /**
     * -1 not yet known, 0 not hidden, 1 hidden; initStorage resolves -1 from the folder on disk
     * and stores the result.
     */
    public static int hiddenDirState = -1;
    /**
     * 背景颜色集合
     */
    private static List<BackgroundColorItem> backgroundColors = null;
    /**
     * Effect key to a map holding "rawId" and "fileName"; copyMaterials queues one copy for each
     * non-empty entry.
     */
    private static Map<String, Map<String, String>> fxRawFiles = null;
    /**
     * One-shot guards for initStoreUrls and checkLiteUnlockState.
     */
    private static boolean urlsInitialized = false;
    private static boolean liteStateChecked = false;
    /**
     * Shared by isFastClick and isQuickClick, so a click accepted by either restarts the window of
     * both.
     */
    private static long lastFastClickTime = 0L;
    /** "interface_url" of the last material list answer, and whether it was non-empty. */
    public static String interfaceUrl;
    public static boolean hasInterfaceUrl = false;
    /** The drag hint of the sticker, GIF and draw editors is shown once per process. */
    public static boolean isFirstShowDargFunction = false;
    /** app_featured_status of the ad config: 1 featured apps, 0 Facebook ad, -1 none. */
    public static int appFeaturedStatus = 1;
    /** Home wall ad source: 1 default, 2 MOBPOWER. */
    public static int homeWallAdType = 1;
    public static int maxThreads = 0;
    /** Reset to 0 each time an export opens its share screen. */
    public static int shareState = 0;
    public static String deviceParam;
    public static String deviceInfo;
    public static Boolean debugFlag = Boolean.FALSE;
    /** A virtual-editor build skips the native environment check. */
    public static boolean isVirtualEditor = false;
    public static int exitFlag = 0;
    public static boolean skipFirstEntry = false;
    public static boolean randomExportQuality = false;

    /**
     * The request Bundle of a third-party edit (keys "com.obsavel.videoeditor.param.*"); null when
     * the app was not started by another app.
     */
    public Bundle thirdPartExtras;
    public int configId;
    /** Status text of the last power-screen ad load, shown by PowerToast. */
    public String adStatusMessage;
    /** Duration in ms of the last power-screen ad load, shown by PowerToast. */
    public String adLoadDuration;
    /** Set by the home ad list when interstitials must not be shown. */
    public boolean adBlocked;
    /** The editor screen in front, set from its onResume. */
    public Activity currentActivity;
    /**
     * Created and registered in onMobileAdsInitialized only when finish-time open ads are allowed.
     */
    public AppOpenAdFinish appOpenAdFinish;
    public ProjectManager projectManager = null;
    /**
     * siteInfoTable and downloadProgressMap are Hashtables, so single puts and gets on them are
     * synchronized; all of these are created lazily by their getters.
     */
    public Hashtable<String, SiteInfoBean> siteInfoTable = null;
    public List<String> downloadList = null;
    public DownloadListener2 downloadListener = null;
    Map<String, Integer> downloadProgressMap = null;
    private DraftBoxManager draftBoxManager = null;
    private DraftNameHelper draftNameHelper = null;
    /**
     * Universal Image Loader singleton, fetched by initImageLoader on the first display or load
     * call.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;
    private boolean firstLaunch = false;
    /**
     * Once set, later calls to startHwEncoderCheck return at once.
     */
    private boolean hwCheckStarted = false;
    /**
     * Once set, later calls to initSdks return at once.
     */
    private boolean sdkInitialized = false;

    /**
     * 全局handler
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        // Replaced by each message 1; earlier copies keep running on their own threads.
        private Disposable copyDisposable;
        // Message 0 starts initMaterials only when no earlier run is still live, so repeated
        // messages do not run it twice at once.
        private Disposable initDisposable;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: {
                if (initDisposable == null || initDisposable.isDisposed()) {
                    initDisposable = Observable.just(1).map(integer -> {
                        initMaterials();
                        return integer;
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe();
                }
            }
                break;
            // Copies one raw resource to rawFilePath on a new thread. A plain file is copied only
            // when missing; a zip is always recopied (an old copy is deleted first), unzipped into
            // its own folder and then deleted, so only the extracted files remain.
            case 1: {
                // 拷贝素材文件，zip包拷贝后解压
                Bundle mBundle = msg.getData();
                copyDisposable = Observable.just(1).map(integer -> {
                    int rawId = mBundle.getInt("rawId");
                    String rawFilePath = mBundle.getString(
                            "rawFilePath");
                    boolean isZip = mBundle.getBoolean("isZip", false);
                    File file = new File(rawFilePath);
                    if (isZip || !file.exists()) {
                        try {
                            if (isZip && file.exists()) {
                                try {
                                    FileUtil.deleteFile(file);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            FileUtil.copyRawResource(appContext, rawFilePath, rawId);
                            if (isZip) {
                                ZipUtil.unzip(rawFilePath, file.getParent(), true);
                                FileUtil.deleteFile(file);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed zip copy or unzip removes the archive, so the next message
                            // starts from a clean copy.
                            if (isZip) {
                                FileUtil.deleteFile(file);
                            }
                        }
                    }
                    return integer;
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe();

            }
                break;
            // Sent by showDraftSaveFailed.
            case 2:
                ToastUtil.showResText(R.string.save_draftbox_fail_tip);
                break;
            // Sent by showToast; the bundle carries the text and the duration.
            case 3: {
                Bundle mBundle = msg.getData();
                int duration = mBundle.getInt("duration");
                ToastUtil.showTextWithGravity(mBundle.getString("text"), 1, duration);

            }
                break;
            default:
                break;
            }

        }
    };
    private StoryBoardView.ClipListener clipListener = null;
    private boolean liteChecked = false;

    /**
     * Returns true for a call within 1000 ms of the last accepted one and leaves the timestamp
     * alone, so the window counts from the last accepted click. Example: accepted at t=0, calls at
     * 600 and 1100 give true and then false, the 1100 call becoming the new start.
     */
    public static synchronized boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastFastClickTime;
        if (timeD < 1000) {
            return true;
        }
        lastFastClickTime = currentTime;
        return false;
    }

    /**
     * Same rule with a 400 ms window and the same timestamp: after isFastClick accepts at t=0,
     * isQuickClick at t=300 returns true and at t=450 returns false.
     */
    public static synchronized boolean isQuickClick() {
        long currentTime = System.currentTimeMillis(); // 获取系统时间
        long timeD = currentTime - lastFastClickTime; // 时间间隔
        if (timeD < 400) {
            return true;
        }
        lastFastClickTime = currentTime;
        return false;
    }

    /**
     * 获取application对象
     */
    public static VideoEditorApplication getInstance() {
        // onCreate sets instance; before that a new object is constructed here, one that Android
        // did not create or attach to a context.
        if (instance == null) {
            instance = new VideoEditorApplication();
        }
        return instance;
    }

    /**
     * 获取指定id背景色
     */
    public BackgroundColorItem getBackgroundColor(int id) {
        for (int i = 0; i < 20; i++) {
            BackgroundColorItem backgroundColorItem = backgroundColors.get(i);
            if (id >= 4) {
                if (id == backgroundColorItem.id) {
                    return backgroundColorItem;
                }
            }
        }
        return null;
    }

    /**
     * Unknown names give 0. The rebuild branch runs only if nameIdMap was set to null, because the
     * field starts non-null and initMaterials fills it.
     */
    public static int getIdByName(String name) {
        if (nameIdMap == null) {
            nameIdMap = new HashMap<String, Integer>(100);
            initNameIdMap();
        }
        if (nameIdMap != null && nameIdMap.containsKey(name)) {
            return nameIdMap.get(name);
        } else {
            return 0;
        }
    }

    /**
     * Linear scan over all drawables returning the first name mapped to id, or null; the Integer
     * value is unboxed, so ids compare by value.
     */
    public static String getNameById(int id) {
        if (nameIdMap == null) {
            nameIdMap = new HashMap<String, Integer>(100);
            initNameIdMap();
        }
        for (Map.Entry<String, Integer> entry : nameIdMap.entrySet()) {
            if (entry.getValue() == id) {
                return entry.getKey().toString();
            }
        }
        return null;
    }

    /**
     * Matches only this app's running services; className must be the fully qualified class name.
     */
    public static boolean isServiceRunning(Context context, String className) {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService("activity"))
                .getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getPackageName().equals(context.getPackageName())
                    && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are MD5 hashes of font paths. A null fontMap starts a scan, and since the map is filled
     * from the scan's callbacks, this call sees only fonts already loaded.
     */
    public static String getFontName(String key) {
        if (fontMap == null) {
            loadLocalFonts(null);
        }
        if (fontMap.containsKey(key)) {
            return fontMap.get(key).fontName;
        }
        return null;
    }

    /**
     * Numeric keys pick a built-in asset font from typefaceMap; other keys are path hashes looked
     * up in fontMap. Unknown keys of either kind fall back to sans serif. Example: "3" gives the
     * font/pointy.ttf asset, while "12" is in neither map's key set and gives sans serif.
     */
    public static Typeface getTypeface(String key) {
        if (MathUtil.isNumeric(key)) {
            if (typefaceMap == null) {
                getTypefaces();
            }
            if (typefaceMap.containsKey(key)) {
                return typefaceMap.get(key);
            } else {
                return Typeface.SANS_SERIF;
            }
        } else {
            if (fontMap == null) {
                loadLocalFonts(null);
            }
            if (fontMap.containsKey(key)) {
                return fontMap.get(key).typeface;
            } else {
                return Typeface.SANS_SERIF;
            }
        }
    }

    /**
     * Rebuilds when the map is null or empty. The loop runs from 8 down to 0, with key "0" always
     * sans serif and a failed asset load falling back to sans serif, so the LinkedHashMap iterates
     * "8" first; "9" is added last from a separate asset without that fallback, so its load error
     * reaches the caller (initMaterials catches it).
     */
    public static Map<String, Typeface> getTypefaces() {
        if (typefaceMap == null || typefaceMap.size() == 0) {
            typefaceMap = new LinkedHashMap<String, Typeface>();
            MemoryInfoUtil.logMemoryInfo("VideoEditorApplication onCreate before new typeFace:");
            String[] typefaceIds = { "", "cyrillic_font_lobster.ttf",
                    "impact.ttf", "pointy.ttf",
                    "helvetica_neue_lt_pro_bd.otf",
                    "un-finished.ttf", "futura_medium_bt.ttf", "didot.ttf",
                    "birth_of_a_hero.ttf", };
            for (int i = typefaceIds.length - 1; i >= 0; i--) {
                if (i == 0) {
                    typefaceMap.put("" + i, Typeface.SANS_SERIF);
                } else {
                    try {
                        typefaceMap.put("" + i,
                                Typeface.createFromAsset(appContext.getAssets(),
                                        "font/" + typefaceIds[i]));
                    } catch (Exception e) {
                        typefaceMap.put("" + i, Typeface.SANS_SERIF);
                        e.printStackTrace();
                    }
                }
            }
            typefaceMap.put("9", Typeface.createFromAsset(appContext.getAssets(),
                    "font/helvetica_inserat_lt.ttf"));
            MemoryInfoUtil.logMemoryInfo("VideoEditorApplication onCreate after typeFace:");
        }
        return typefaceMap;
    }

    /**
     * 实例化Map
     */
    public static Map<String, Map<String, String>> getFxRawFiles() {
        // Always returns a non-null map, replacing it with a fresh one while it is empty.
        if (fxRawFiles == null || fxRawFiles.size() == 0) {
            fxRawFiles = new LinkedHashMap<String, Map<String, String>>();
        }
        return fxRawFiles;
    }

    /**
     * 扫描本地字体，callBack为空时把字体存入fontMap
     */
    public static void loadLocalFonts(FontScanCallBack callBack) {
        if (fontMap == null) {
            fontMap = new LinkedHashMap<String, MyFontEntity>();
        }
        if (callBack != null) {
            FontCenter.getInstance().getLocalFontList(callBack);
        } else {
            FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
                @Override
                public void onFailure(String s) {
                    Logger.error("", s);
                }

                @Override
                public void onSuccess(List<Font> list) {
                    for (int i = 0; i < list.size(); i++) {
                        final String key = Md5Util.md5(list.get(i).getFontLocalPath());
                        if (!fontMap.containsKey(key)) {
                            final String fontName = list.get(i).getFontName();
                            try {
                                list.get(i).getTypeface(new FontTypefaceCallBack() {
                                    @Override
                                    public void onFailure(FailureInfo info) {
                                        fontMap.put(key, new MyFontEntity(Typeface.DEFAULT, fontName));
                                    }

                                    @Override
                                    public void onSuccess(String s, Typeface typeface) {
                                        fontMap.put(key, new MyFontEntity(typeface, fontName));
                                    }
                                });
                            } catch (Exception e) {
                                fontMap.put(key, new MyFontEntity(Typeface.DEFAULT, fontName));
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("NewApi")
    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }
        boolean flag;
        try {
            flag = activity.isDestroyed();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            flag = activity.isFinishing();
        } catch (Exception e) {
            flag = true;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Maps every drawable name (emoji and inner sticker names among them) to its resource id.
     */
    private static void initNameIdMap() {
        // Reads every public field of R.drawable by reflection; getInt(null) works because they
        // are static int fields. Repeat calls overwrite the same entries.
        for (java.lang.reflect.Field field : R.drawable.class.getFields()) {
            try {
                nameIdMap.put(field.getName(), field.getInt(null));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once per process. labsPromoUrl is built from detailsUrl before the package name is
     * appended, so it uses the bare details prefix; detailsUrl itself ends with appPackageName, or
     * with the screen-recorder package when that is null or empty.
     */
    public static void initStoreUrls() {
        if (urlsInitialized) {
            return;
        }
        urlsInitialized = true;
        storeUrl = playHostPrefix + ".com/store/";
        detailsUrl = storeUrl + "apps/details?id=";
        new StringBuilder().append(detailsUrl)
                .append("com.obsavel.videoeditor&referrer=utm_source%3Dvideoshow%2520setting%26utm_medium%3Dbanner%26utm_term%3Dvideoshow%2520pro%26utm_content%3Dvideoshow%2520pro%2520for%2520setting%26utm_campaign%3Dvideoshow%2520pro%2520for%2520setting");
        new StringBuilder().append(detailsUrl).append("com.obsavel.videoeditorpro");
        labsPromoUrl =
                detailsUrl +
                        "com.obsavel.videoeditor&referrer=utm_source%3Dvideoshowlabs%26utm_medium%3Dbanner%26utm_term%3Dlabs%26utm_content%3Dvideoshow%2520for%2520labs%26utm_campaign%3Dvideoshow%2520for%2520labs";
        // initSdks runs before initStoreUrls in onCreate, so appPackageName already holds the real
        // package name here.
        if (appPackageName != null && appPackageName.length() > 0) {
            detailsUrl += appPackageName;
        } else {
            detailsUrl += "screenrecorder.recorder.editor";
        }
    }

    /**
     * Starts MainPagerActivity only when activityStates has no "MainActivity" entry; the caller is
     * finished either way. thirdPart travels as the "thirdPart" extra.
     */
    public static void goHome(Activity activity, boolean thirdPart) {

        if (!activityStates.containsKey("MainActivity")) {
            Intent intent = new Intent();
            intent.setClass(activity, MainPagerActivity.class);
            intent.putExtra("thirdPart", thirdPart);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * Same as goHome(activity, thirdPart) but without the "thirdPart" extra.
     */
    public static void goHome(Activity activity) {
        if (!activityStates.containsKey("MainActivity")) {
            Intent intent = new Intent();
            intent.setClass(activity, MainPagerActivity.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * Records in activityStates that the screen went to the background without finishing (false);
     * a running screen stores true under its simple class name.
     */
    public static void handleActivityStop(Activity activity) {
        activityStates.put(activity.getClass().getSimpleName(), false);
    }

    /**
     * Leaves the app from a screen opened on its own (a notification): the screen and every
     * screen below it in the task are finished.
     */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * Starts the named activity of the activity package when activityStates does not list it as
     * running. The name is the simple class name, e.g. "UADActivity".
     */
    public static void ensureActivityRunning(Context context, String activityName) {
        if (activityStates.containsKey(activityName)) {
            return;
        }
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity, and Android
        // requires that flag to start an activity from a non-activity context.
        intent.setClassName(context, "com.obsavel.videoeditor.activity." + activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records whether the app folder is kept hidden; initSdCardPaths afterwards rebuilds the
     * folders for the new choice. The value is stored under "hasHiddenDir" like initStorage's.
     */
    public static void setHiddenFlag(boolean hidden) {
        hiddenDirState = hidden ? 1 : 0;
        AppPrefs.savePreferenceInt(appContext, "hasHiddenDir", hiddenDirState);
    }

    /**
     * Ads run in every package except the pro one, and not once the lite package has unlocked
     * pro.
     */
    public static boolean isAdsEnabled() {
        return !isProPackage() && !liteUnlockedPro;
    }

    /**
     * Each of these version checks goes through isPackage and compares against one fixed package
     * name.
     */
    public static boolean isLiteVersion() {
        if (isPackage("com.obsavel.videoeditorlite")) {
            return true;
        }
        return false;
    }

    public static boolean isScreenRecorderVersion() {
        if (isPackage("screenrecorder.recorder.editor")) {
            return true;
        }
        return false;
    }

    public static boolean isProFreeVersion() {
        if (isPackage("com.obsavel.videoeditorprofree")) {
            return true;
        }
        return false;
    }

    /**
     * On Android 10 and later (SDK 29+) FileManager.externalFilesDir is set to the app's external
     * files folder before getDatabaseDir is read; a null from getExternalFilesDir, as when storage
     * is unavailable, leaves the field unchanged.
     */
    public static void initDatabasePaths(Context mContext) {
        // 设置指定数据库目录。
        if (Build.VERSION.SDK_INT >= 29) {
            File filesDir = mContext.getExternalFilesDir(null);
            if (filesDir != null) {
                FileManager.externalFilesDir = filesDir.getAbsolutePath();
            }
        }
        DatabaseHelper.versionFilePath =
                FileManager.getDatabaseDir(mContext) + "VideoShowUserDB.dat";
        DatabaseHelper.databasePath =
                FileManager.getDatabaseDir(mContext) + "VideoShowUserDB.db";
    }

    /**
     * Also sets proVersion to true as a side effect; it never sets it back to false.
     */
    public static boolean isProPackage() {
        if (isPackage("com.obsavel.videoeditorpro")) {
            proVersion = true;
            return true;
        }
        return false;
    }

    /**
     * Compares ignoring case; on a miss it rereads the real package name and compares again, so a
     * stale appPackageName cannot cause a false negative. The reread overwrites appPackageName,
     * replacing any fallback value initSdks stored.
     */
    public static boolean isPackage(String packageName) {
        if (appPackageName == null) {
            appPackageName = DeviceUtil.getPackageName(getInstance());
        }
        if (appPackageName.equalsIgnoreCase(packageName)) {
            return true;
        }
        appPackageName = DeviceUtil.getPackageName(getInstance());
        if (appPackageName.equalsIgnoreCase(packageName)) {
            return true;
        }
        return false;

    }

    public ProjectManager getProjectManager() {
        if (projectManager == null) {
            projectManager = new ProjectManager(appContext);
        }
        return projectManager;
    }

    /**
     * Alias of getDraftBoxManager; both return the same lazily built object.
     */
    public DraftBoxManager getDraftBoxHandler() {
        return getDraftBoxManager();
    }

    /**
     * 草稿箱
     */
    public DraftBoxManager getDraftBoxManager() {
        if (draftBoxManager == null) {
            draftBoxManager = new DraftBoxManager(this.getApplicationContext());
        }

        return draftBoxManager;
    }

    /**
     * 草稿箱视频命名帮助类
     */
    public DraftNameHelper getDraftNameHelper() {
        if (draftNameHelper == null) {
            draftNameHelper = new DraftNameHelper(this.getApplicationContext());
        }
        return draftNameHelper;
    }

    public Map<String, Integer> getDownloadProgressMap() {
        if (downloadProgressMap == null) {
            downloadProgressMap = new Hashtable<String, Integer>();
        }
        return downloadProgressMap;
    }

    /**
     * Caches into the static packageInfo, which onCreate already fills; returns null if the lookup
     * fails.
     */
    public PackageInfo getAppPackageInfo() {
        if (packageInfo == null) {
            try {
                packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * 后台请求lite版解锁pro
     */
    public void requestLiteUnlockPro(int openPro) {
        new Thread(new UnlockProRunnable(this, openPro)).start();
    }

    /**
     * Replaces an empty adStatusMessage with "-1000" before returning it, so callers never get
     * null or an empty string.
     */
    public String getPrimaryId() {
        if (TextUtils.isEmpty(adStatusMessage)) {
            adStatusMessage = "-1000";
        }
        return adStatusMessage;
    }

    /**
     * Same rule with "-2000" for adLoadDuration.
     */
    public String getSecondaryId() {
        if (TextUtils.isEmpty(adLoadDuration)) {
            adLoadDuration = "-2000";
        }
        return adLoadDuration;
    }

    public Hashtable<String, SiteInfoBean> getSiteInfoTable() {
        if (siteInfoTable == null) {
            siteInfoTable = new Hashtable<String, SiteInfoBean>();
        }
        return siteInfoTable;
    }

    /**
     * Goes through messageHandler with what 2, so the toast shows on the handler's thread whatever
     * thread calls this.
     */
    public void showDraftSaveFailed() {
        Message message = new Message();
        message.what = 2;
        messageHandler.sendMessage(message);
    }

    public List<String> getDownloadList() {
        if (downloadList == null) {
            downloadList = new ArrayList<String>();
        }
        return downloadList;
    }

    /**
     * 检测sd卡状态
     */
    public void initSdCardPaths() {

        String sd1Path;
        if (Environment.getExternalStorageState().equals("mounted")) {
            sd1Path = Environment.getExternalStorageDirectory().getAbsolutePath();
            Logger.info("cxs", "Sd1 path:" + sd1Path);
        } else {
            sd1Path = "";
        }

        if (Build.VERSION.SDK_INT < 29) {
            String sdPath = FileManager.getSecondSdCardPath();
            if (sdPath != null && !sd1Path.equalsIgnoreCase(sdPath) && !sdPath.startsWith("/storage/emulated/legacy")) {
                Logger.info("cxs", "Sd2 path:" + sdPath);
                sd2WorkDir = sdPath + File.separator + FileManager.mainDirName;
                FileUtil.createDirectory(sd2WorkDir);
                sd2Writable = true;
                try {
                    // 测试是否可用
                    String testFilePath =
                            sd2WorkDir + File.separator + TimeUtil.getCurrentTimeString() + ".test";
                    File logFile = new File(testFilePath);
                    logFile.createNewFile();
                    logFile.delete();
                } catch (Exception e) {
                    sd2Writable = false;
                    e.printStackTrace();
                }
            }
        }

        FileManager.createMainDirs();

        workDir = FileManager.getWorkDir();

        FileManager.createCacheDirs();
        if (!sd2Writable) {
            if (isExportToSd2()) {
                setExportToSd2(false);
            }
        }
    }

    /**
     * Null until initSdCardPaths has run.
     */
    public static String getWorkDir() {
        return workDir;
    }

    /**
     * An automated test run is a debuggable build whose "auto_test" preference (a real boolean
     * entry) is on.
     */
    public static void loadAutoTestFlag() {
        isAutoTest = Tools.isDebuggable(appContext)
                && AppPrefs.getPreferenceBoolean(appContext, "auto_test");
    }

    /**
     * 导出至sd卡
     */
    public static boolean isExportToSd2() {
        if (!sd2Writable) {
            return false;
        }
        return AppPrefs.getExportToSd2(appContext, 0) != 0;
    }

    public static void setExportToSd2(boolean step) {
        AppPrefs.setExportToSd2(appContext,
                step ? 1 : 0);
    }

    /**
     * Reads the first-launch flag and clears it in the preferences, so only the first process
     * after install sees firstLaunch true.
     */
    private void checkFirstLaunch() {
        firstLaunch = UserInfoPrefs.isFirstLaunch(getInstance());
        if (firstLaunch) {
            UserInfoPrefs.setFirstLaunch(this, Boolean.FALSE);
        }

    }

    /**
     * Streams the raw test audio to filePath in 32 KB chunks; try-with-resources closes all three
     * streams even when a write fails, and the IOException reaches the caller.
     */
    private void copyTestAudio(String filePath) throws IOException {
        try (BufferedOutputStream fos =
                new BufferedOutputStream(ScopedOutputStreams.openOutputStream(filePath));
             InputStream ins =
                getResources().openRawResource(R.raw.test_audio);
             BufferedInputStream bis = new BufferedInputStream(ins)) {
            int readLen = 0;
            int length = 32768;
            byte[] buf = new byte[length];
            while ((readLen = bis.read(buf, 0, length)) > 0) {
                fos.write(buf, 0, readLen);
            }
            fos.flush();
        }
    }

    /**
     * Ensures the work folder exists before copying; an IOException from the copy is only printed.
     */
    private void prepareTestAudio() {
        String testfilePath = getWorkDir();
        File newfile = new File(testfilePath);
        if (!newfile.exists()) {
            newfile.mkdirs();
        }
        String avcfilePath = FileManager.getTestAudioPath();
        try {
            copyTestAudio(avcfilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * MobileAds.initialize is called on a new thread and the map step returns right after that
     * call, so onMobileAdsInitialized runs on the main thread once initialize has been called, not
     * when the adapters finish; their states are logged by logAdapterStatus when the SDK reports
     * them.
     */
    @SuppressLint("CheckResult")
    public void initAdMob() {
        DebugLog.log("init admob");
        Observable.just(1)
                .map(integer -> {
                    MobileAds.initialize(this, initializationStatus -> logAdapterStatus(initializationStatus));
                    return integer;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(integer -> onMobileAdsInitialized(integer),
                throwable -> onMobileAdsError(throwable), () -> onMobileAdsComplete());
    }

    /**
     * Preloads the next native ad, then sets up open-app ads: AppOpenAdManager when open ads are
     * allowed, using the ad channel list stored as JSON in the user preferences when present, and
     * AppOpenAdFinish when finish-time open ads are allowed. A malformed stored JSON throws here,
     * and RxJava passes the error to onMobileAdsError.
     */
    private void onMobileAdsInitialized(Integer integer) throws Exception {
        // 加载广告到缓存
        NativeAdChannel channel = NativeAdChannel.Companion.getInstance();
        channel.loadNext(this);

        boolean shOp = PurchaseHelper.isOpenAdAllowed(this);
        DebugLog.log("shOp:"+shOp);

        boolean compOp =
                PurchaseHelper.isFinishOpenAdAllowed(this);

        if (shOp) {
            appOpenAdManager = new AppOpenAdManager(this);
            String openAppAdsChannel = UserInfoPrefs.getOpenAppAdsChannel(appContext);
            if (!TextUtils.isEmpty(openAppAdsChannel)) {
                List<AdConfig> adConfigs = ShuffleAdResponse.parsOpenAppAdsChannel(
                        new JSONObject(openAppAdsChannel));
                appOpenAdManager.setAdChannel(adConfigs);
            }
            appOpenAdManager.register(this);
        }
        if (compOp) {
            appOpenAdFinish = new AppOpenAdFinish(this);
            appOpenAdFinish.register(this);
        }
    }

    private static void onMobileAdsError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        DebugLog.log(throwable.toString());
    }

    private static void onMobileAdsComplete() throws Exception {
        DebugLog.log("compOp");
    }

    /**
     * Logs each adapter name with its initialization state, skipping a null map and null entries.
     */
    private static void logAdapterStatus(InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statusMap =
                initializationStatus.getAdapterStatusMap();
        if (statusMap != null) {
            Set<String> keys = statusMap.keySet();
            for (String key : keys) {
                AdapterStatus adapterStatus = statusMap.get(key);
                if (adapterStatus != null) {
                    DebugLog.log(key + "=" + adapterStatus.getInitializationState());
                }
            }
        }
    }

    /**
     * Copies only when the material-initialized preference is not set for the current version
     * name, and sets it at the end, so each app version copies once; initMaterials clears it when
     * a key folder is missing. The copies are queued as what 1 messages, so the preference is set
     * before they finish and a copy that fails on its thread is not repeated through this flag.
     */
    public void copyMaterials(boolean zip, boolean unzip, boolean trans,
            boolean subtitleStyle, boolean subtitleframe) {

        DebugLog.log(VideoRecordUtils.getStackTraceString());
        try {
            if (!AppPrefs.isMaterialInitialized(appContext,
                    DeviceUtil.getVersionName(appContext))) {

                if (zip && unzip) {
                    prepareTestAudio();
                }

                // 拷贝特效资源文件
                if (zip) {
                    String dstFolder = FileManager.getFxDir();
                    DebugLog.log(FileUtil.createDirectory(dstFolder));
                    // Each non-empty effect entry becomes one copy message; effect files are plain
                    // files (no isZip), so an existing file is kept.
                    for (String mapKey : getFxRawFiles().keySet()) {
                        Map<String, String> item = getFxRawFiles().get(mapKey);
                        if (item != null && item.size() != 0) {
                            Message mMessage1 = new Message();
                            mMessage1.what = 1;
                            Bundle mBundle = new Bundle();
                            // A non-numeric rawId throws here; the outer catch then skips
                            // setMaterialInitialized, so the whole copy is tried again on the next
                            // start.
                            mBundle.putInt("rawId", Integer.valueOf(item.get("rawId")));
                            mBundle.putString("rawFilePath",
                                    dstFolder + item.get("fileName"));
                            mMessage1.setData(mBundle);
                            messageHandler.sendMessage(mMessage1);
                        }
                    }
                }

                if (unzip) {
                    DebugLog.log(FileUtil.createDirectory(FileManager.getMusicDir()));
                }

                // Transition and subtitle style resources are zips, so they are always recopied
                // and extracted into their folders.
                if (trans) {
                    // 拷贝转场资源文件
                    String transRawFolder = FileManager.getTransDir();
                    DebugLog.log(FileUtil.createDirectory(transRawFolder));

                    Message mMessage = new Message();
                    mMessage.what = 1;
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("rawId", R.raw.trans_new_temp);
                    mBundle.putString("rawFilePath",
                            transRawFolder + "trans_new_temp.zip");
                    mBundle.putBoolean("isZip", true);
                    mMessage.setData(mBundle);
                    messageHandler.sendMessage(mMessage);
                }

                if (subtitleStyle) {
                    // 拷贝字幕样式资源
                    String strSetDestPath = FileManager.getSubtitleStyleDir();
                    DebugLog.log(FileUtil.createDirectory(strSetDestPath));

                    Message mMessage2 = new Message();
                    mMessage2.what = 1;
                    Bundle mBundle2 = new Bundle();
                    mBundle2.putInt("rawId", R.raw.subtitle_style_temp);
                    mBundle2.putString("rawFilePath",
                            strSetDestPath + "subtitle_style_temp.zip");
                    mBundle2.putBoolean("isZip", true);
                    mMessage2.setData(mBundle2);
                    messageHandler.sendMessage(mMessage2);
                }

                if (subtitleframe) {
                    DebugLog.log(FileUtil.createDirectory(FileManager.getSubtitleFrameDir()));
                }
                AppPrefs.setMaterialInitialized(appContext, true,
                        DeviceUtil.getVersionName(appContext));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Uses the static instance, so it needs onCreate to have run.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    /**
     * Only the day-of-year numbers are compared, and the stored day is not written here: a stored
     * 45 with today 46 zeroes the video count, a stored 46 leaves it.
     */
    private void checkDailyReset() {
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int onDayOfYear = AppPrefs.getCurrentVideoDate(getApplicationContext());
        if (onDayOfYear != dayOfYear) {
            AppPrefs.setVideoCount(getApplicationContext(), 0);
        }
    }

    /**
     * True unless the channel meta-data value, with the Play channel as default, equals the one
     * channel name in the check, ignoring case.
     */
    public static boolean isNotSamsungChannel() {
        return "SAMSUNG".equalsIgnoreCase(FileUtil.getMetaDataValue(appContext, "UMENG_CHANNEL",
                "GOOGLEPLAY")) ? false : true;
    }

    /**
     * For index 4 to 23 marks only the item with that id as selected and clears the rest. For an
     * index below 4 it clears the first selected item it finds and stops, since at most one item
     * is selected. Example: index 2 while id 9 is selected clears the item at index 5 and breaks.
     */
    public void selectBackgroundColor(int index) {
        for (int i = 0; i < 20; i++) {
            BackgroundColorItem backgroundColorItem = getBackgroundColors().get(i);
            if (index < 4) {
                if (backgroundColorItem.selected) {
                    backgroundColorItem.selected = false;
                    backgroundColors.set(i, backgroundColorItem);
                    break;
                }
            } else {
                if (index == backgroundColorItem.id) {
                    backgroundColorItem.selected = true;
                } else {
                    backgroundColorItem.selected = false;
                }
            }
            backgroundColors.set(i, backgroundColorItem);
        }
    }

    /**
     * 获得背景色集合
     */
    public List<BackgroundColorItem> getBackgroundColors() {
        if (backgroundColors == null) {
            initBackgroundColors(AppPrefs.getVideoBackground(getInstance(), 3));
        }
        return backgroundColors;
    }

    /**
     * 配置背景色
     */
    private void initBackgroundColors(int index) {
        backgroundColors = new ArrayList<BackgroundColorItem>();
        for (int i = 0; i < 20; i++) {
            BackgroundColorItem m_BackgroundColorItem =
                    new BackgroundColorItem();
            m_BackgroundColorItem.color = AppConfig.colors[i];
            m_BackgroundColorItem.colorRes = AppConfig.colorResIds[i];
            m_BackgroundColorItem.selected = false;
            m_BackgroundColorItem.id = i + 4;
            m_BackgroundColorItem.iconRes = AppConfig.iconResIds[i];
            m_BackgroundColorItem.selectedIconRes = AppConfig.selectedIconResIds[i];
            m_BackgroundColorItem.labelRes = AppConfig.labelResIds[i];

            // 设置最近一次编辑的选中颜色
            if (index == m_BackgroundColorItem.id) {
                m_BackgroundColorItem.selected = true;
                FxConfig.useDefaultBackground = false;
                FxConfig.backgroundColorIndex = index;
            }
            backgroundColors.add(m_BackgroundColorItem);
        }

    }

    /**
     * shortSide true returns the shorter screen side, false the longer, whatever the orientation. Both are
     * cached after the first query, so rotation does not change them. Example: metrics of
     * 2340x1080 are stored as screenWidth 1080 and screenHeight 2340.
     */
    public static int getScreenSize(Context context, boolean shortSide) {
        if (shortSide) {
            if (screenWidth > 0) {
                return screenWidth;
            }
        } else {
            if (screenHeight > 0) {
                return screenHeight;
            }

        }
        // Reached when the requested side is not cached yet; both sides are read and stored
        // together.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Logger.info("cxs", "width" + dm.widthPixels);
        Logger.info("cxs", "height" + dm.heightPixels);
        int width = screenWidth;
        int height = screenHeight;
        if (width > height) {
            screenHeight = width;
            screenWidth = height;
        }
        if (shortSide) {
            return screenWidth;
        } else {
            return screenHeight;
        }
    }

    /**
     * The stored value has the form "option,maxSide". When it parses, option 1 turns H.264 on,
     * other non-negative options turn it off, and a positive maxSide becomes
     * FxConfig.outputMaxSide and ends the method. Otherwise it probes: it copies a 720p AVC test
     * file and tries to decode it; on failure H.264 is turned off and an MPEG-4 test follows, and
     * if that fails too the output max side is capped at 720. The result is stored, e.g. "0,720"
     * when both fail, "0,0" when only MPEG-4 decodes and "-1,0" when AVC decodes.
     */
    public void checkExportResolution() {
        String encode_resolution;
        // 获得配置文件编码分辨率
        try {
            encode_resolution =
                    AppPrefs.getEncodeResolution(appContext);
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
        int encode_option = -1;
        int encode_reslution_config = 0;
        if (encode_resolution != null && encode_resolution.indexOf(",") > -1) {
            try {
                encode_option = Integer.valueOf(encode_resolution.split(",")[0]);
                if (encode_option >= 0) {
                    if (encode_option == 1) {
                        FxConfig.h264EncodeEnabled = true;
                    } else {
                        FxConfig.h264EncodeEnabled = false;
                    }
                }
                encode_reslution_config =
                        Integer.valueOf(encode_resolution.split(",")[1]);
                // A stored "-1,0" or "0,0" ends here without probing, so the probe runs only when
                // no parsable value is stored.
                if (encode_reslution_config <= 0) {
                    return;
                }
                FxConfig.outputMaxSide = encode_reslution_config;
                return;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            // 检测AVC HighProfile文件
            String strSetDestPath = FileManager.getExportTestDir();
            String testAVCHighPorfile =
                    strSetDestPath + "export_720p_avc_test.mp4";
            FileUtil.copyRawResource(appContext, testAVCHighPorfile,
                    R.raw.export_720p_avc_test);
            boolean flag_h264_test =
                    DeviceUtil.canDecodeVideo(testAVCHighPorfile);
            if (!flag_h264_test) {
                Logger.info("VideoEditorApplication",
                        "this device can not surport 720P AVC HighProfile export");
                FxConfig.h264EncodeEnabled = false;
                String testMpeg4File =
                        strSetDestPath + "export_720p_mpeg4_test.mp4";
                FileUtil.copyRawResource(appContext, testMpeg4File,
                        R.raw.export_720p_mpeg4_test);
                boolean flag_mpeg4_test =
                        DeviceUtil.canDecodeVideo(testMpeg4File);
                if (!flag_mpeg4_test) {
                    Logger.info("VideoEditorApplication",
                            "this device can not surport 720P export");
                    FxConfig.outputMaxSide = 720;
                    encode_reslution_config = 720;
                }
                encode_option = FxConfig.h264EncodeEnabled ? 1 : 0;
            }
            AppPrefs.setEncodeResolution(appContext,
                    encode_option + "," + encode_reslution_config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns at once when versionCode and versionName are set, which their non-zero defaults
     * already satisfy; otherwise fills both from the cached or freshly read package info.
     */
    public void checkVersionInfo() {
        if (versionCode > 0 && versionName != null && !"".equals(versionName)) {
            return;
        }
        try {
            if (packageInfo == null) {
                packageInfo =
                        getApplicationContext().getPackageManager()
                                .getPackageInfo(getPackageName(), 0);
            }
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按cpu和gpu性能确定渲染模式
     */
    private void detectRenderMode() {
        int cpuFrequency = Integer.valueOf(DeviceUtil.getCpuMaxFreq());
        Logger.info("VideoEditorApplication", "the cpu frequency is " + cpuFrequency + "khz");
        int cpuCoreNums = DeviceUtil.getCpuCoreCount();
        Logger.info("VideoEditorApplication", "cpuCoreNums is " + cpuCoreNums);
        if (cpuCoreNums < 2) {
            FxConfig.gpuRenderEnabled = false;
        } else if (cpuCoreNums == 2 && cpuFrequency <= 1000000) {
            FxConfig.gpuRenderEnabled = false;
        } else {
            FxConfig.gpuRenderEnabled = true;
        }
        if (!FxConfig.gpuRenderEnabled) {
            AppPrefs.setVideoDecRgb24OrRgb565CheckFlag(appContext, 1);
        }
        if (true == FxConfig.gpuRenderEnabled) {
            if (HLRenderThread.detectGraphicsPerformance() == -1) {
                FxConfig.gpuRenderEnabled = false;
                AppPrefs.setVideoDecRgb24OrRgb565CheckFlag(appContext, 1);
            }
            int renderColorFormat = HLRenderThread.queryValue(3) / 8;
            if (renderColorFormat == 2) {
                FrameRenderer.colorFormat = 1;
                Logger.info("VideoEditorApplication", "detectGraphicsPerformance RGB565");
                AppPrefs.setVideoDecRgb24OrRgb565CheckFlag(appContext, 2);
            } else if (renderColorFormat == 4) {
                FrameRenderer.colorFormat = 2;
                Logger.info("VideoEditorApplication", "detectGraphicsPerformance RGBA8888");
                AppPrefs.setVideoDecRgb24OrRgb565CheckFlag(appContext, 3);
            }
        }
    }

    /**
     * Reuses the saved flag so the probe runs only when none is stored (0): 1 CPU rendering, 2 GPU
     * with colorFormat 1, 3 GPU with colorFormat 2; any other value leaves FxConfig unchanged.
     */
    void applyRenderMode() {
        int mode = AppPrefs.getVideoDecRgb24OrRgb565CheckFlag(appContext, 0);
        if (mode == 0) {
            detectRenderMode();
        } else if (mode == 1) {
            FxConfig.gpuRenderEnabled = false;
        } else if (mode == 2) {
            FxConfig.gpuRenderEnabled = true;
            FrameRenderer.colorFormat = 1;
        } else if (mode == 3) {
            FxConfig.gpuRenderEnabled = true;
            FrameRenderer.colorFormat = 2;
        }
    }

    /**
     * On Android 11 and later (SDK above 29), every start marks the hardware encoder as failed,
     * sets export mode 0, raises the error tip counter and forces software encoding;
     * startHwEncoderCheck later reads that error state and may reset it.
     */
    private void resetHwEncoderForNewOs() {
        if (Build.VERSION.SDK_INT > 29) {
            AppPrefs.setHwEncoderErr(appContext, true);
            AppPrefs.setExportMode(appContext, 0);
            AppPrefs.setHwEncoderErrTipCounter(appContext,
                    AppPrefs.getHwEncoderErrTipCounter(appContext) + 1);
            FxConfig.proEdition = false;
            FxConfig.softEncodeForced = true;
        }
    }

    /**
     * A null context returns at once; for packages other than the pro-free and lite ones it
     * updates proVersion through isProPackage.
     */
    public static void detectProVersion(Context mContext, String media_id) {

        if (mContext == null) {
            return;
        }
        if (!isProFreeVersion() && !isLiteVersion()) {
            isProPackage();
        }
    }

    /**
     * AVC硬编码是否可用
     */
    public boolean isAvcHwEncoderSupported() {
        // 得到Codec的数量
        int numCodecs = MediaCodecList.getCodecCount();

        int avcEncoderCount = 0;
        boolean hasOMXSPRDH264Encoder = false;
        for (int codecIterate = 0; codecIterate < numCodecs; codecIterate++) {
            MediaCodecInfo codecinfo =
                    MediaCodecList.getCodecInfoAt(codecIterate);
            if (codecinfo == null) {
                continue;
            }
            if (!codecinfo.isEncoder()) {
                continue;
            }
            Logger.debug("JNIMsg", "Codec: " + codecinfo.getName());
            String[] types = codecinfo.getSupportedTypes();
            if (types == null) {
                continue;
            }
            for (String type : types) {
                Logger.debug("JNIMsg", "mimes: " + type);
                if ("video/avc".equalsIgnoreCase(type)) {
                    String encodename = codecinfo.getName();
                    Logger.info("JNIMsg", "AVC encoder is " + encodename);
                    avcEncoderCount++;
                    if ("OMX.sprd.h264.encoder".equalsIgnoreCase(encodename)) {
                        WindowHelper
                                .onEvent(appContext, "AVC_ENCODER_CHECK_OMX_SPRD_H264");
                        hasOMXSPRDH264Encoder = true;
                    }
                }
            }
        }
        if (avcEncoderCount > 0 && (!hasOMXSPRDH264Encoder)) {
            WindowHelper.onEvent(appContext,
                    "AVC_ENCODER_CHECK_H264_HW_ENCODE_SUPPORT");
            return true;
        } else {
            WindowHelper.onEvent(appContext,
                    "AVC_ENCODER_CHECK_H264_HW_ENCODE_CANNOT_SUPPORT");
            return false;
        }
    }

    private void initImageLoaderConfig() {
        ImageLoaderUtil.init(getApplicationContext(),
                FileManager.getImageCacheDir());
    }

    /**
     * The configuration runs on the calling thread, before imageLoader is assigned.
     */
    private void initImageLoader() {
        initImageLoaderConfig();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    /**
     * A null context gives false; otherwise it needs the China region check plus a debug build,
     * the pro-free package or the lite package.
     */
    public static boolean canShowPromotion(Context context) {
        if (context == null) return false;
        return (
                (Tools.isDebugBuild(context) || isProFreeVersion() || isLiteVersion()) &&
                DeviceUtil.isChinaRegion(context))
        ;
    }

    /**
     * The body runs only while no install time is stored, that is on the first start: it clears
     * the badge, records the time and, for one device maker on the lite package with no badge
     * shown yet, starts BadgeManager's first-launch check. appPackageName is already set because
     * onCreate runs initSdks earlier.
     */
    private void initInstallTime() {
        // 保存首次安装时间
        if (UserInfoPrefs.getInstallTime(appContext) == 0) {

            BadgeHelper.removeBadge(appContext);
            UserInfoPrefs.setBadgeShown(this, Boolean.FALSE);

            UserInfoPrefs.setInstallTime(appContext,
                    System.currentTimeMillis());

            if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) &&
                    appPackageName.equals("com.obsavel.videoeditorlite")) {
                if (UserInfoPrefs.getBadgeShownTime(appContext) == 0) {
                    BadgeManager badgeManager = new BadgeManager();
                    badgeManager.startFirstLaunchCheck(appContext);
                }
            }
        }
    }

    /**
     * Without storage permission checkDatabase is skipped here. With it, checkDatabase runs on an
     * io thread and the refresh broadcasts follow on that same thread, since no observeOn is set.
     */
    @SuppressLint("CheckResult")
    private void initDatabaseAsync() {
        if (PermissionUtils.INSTANCE.hasStoragePermission()) {
            DebugLog.log("GRANTED");
            Observable.just(1)
                    .map(integer->{
                        checkDatabase();
                        return integer;
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(integer -> {
                        // 发送广播刷新本地数据
                        sendDbRefreshBroadcast(integer);
                    });
        } else {
            DebugLog.log("Not GRANTED");
        }
    }

    /**
     * Both broadcasts go out after the database check so the video and image lists reload their
     * data.
     */
    private void sendDbRefreshBroadcast(Integer integer) throws Exception {
        // 发送广播刷新本地数据
        sendBroadcast(new Intent("videoDbRefresh"));
        sendBroadcast(new Intent("imageDbRefresh"));

    }

    /**
     * Reached through messageHandler.post from checkDatabase, so the toast shows on the handler's
     * thread.
     */
    private static void showDbError(Exception e) {
        ToastUtil.showTextWithDuration(e.getMessage(), Toast.LENGTH_LONG);
    }

    private static void setFontFolder() {
        FontCenter.getInstance().setFolder_font(
                FileManager.getFontDir());
    }

    /**
     * Makes sure the user database exists and reaches schema 21. A missing file is copied from
     * assets and marked version 1 in the version file; if the copy fails, all tables are created
     * directly and treated as version 21. From version 15 on, four columns are added when absent,
     * and versions below 21 are then upgraded to 21. Example: a fresh asset copy gives version 1,
     * so the column step is skipped and upgradeDatabase runs from 1 to 21. Any exception is shown
     * as a toast.
     */
    public void checkDatabase() {
        try {
            // 检测数据库是否存在
            String path =
                    DatabaseHelper.databasePath;
            int version;
            if (!new File(path).exists()) {
                boolean flagCopy =
                        FileUtil.copyFile(FileManager.getAssetDatabaseFile(
                                appContext).getAbsolutePath(), path);
                version = 1;
                if (!flagCopy) {
                    DatabaseHelper dbHelp = new DatabaseHelper(appContext);
                    dbHelp.createAllTables(dbHelp.getWritableDatabase());
                    version = 21;
                } else {
                    FileUtil.writeVersion(DatabaseHelper.versionFilePath, 1);
                }
            } else {
                version = FileUtil.readVersion(DatabaseHelper.versionFilePath);
            }

            DatabaseHelper dbh = new DatabaseHelper(appContext);
            // 旧版本数据库补充字段
            if (version >= 15) {
                try {
                    SQLiteDatabase db_dbh = dbh.getWritableDatabase();
                    if (!dbh.columnExists(db_dbh, "filedownlog",
                            "material_giphy")) {
                        dbh.addMaterialGiphyColumn(db_dbh);
                    }
                    if (!dbh.columnExists(db_dbh, "filedownlog", "is_music")) {
                        dbh.addIsMusicColumn(db_dbh);
                    }
                    if (!dbh.columnExists(db_dbh, "filedownlog", "is_pro")) {
                        dbh.addIsProColumn(db_dbh);
                    }
                    if (!dbh.columnExists(db_dbh, "videodetails", "videoIsMp3")) {
                        dbh.addVideoIsMp3Column(db_dbh);
                    }
                    db_dbh.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (version >= 21) {
                return;
            }
            dbh.upgradeDatabase(dbh.getWritableDatabase(), version, 21);

        } catch (final Exception e) {
            messageHandler.post(() -> showDbError(e));
            e.printStackTrace();
        }
    }

    /**
     * Builds the store URLs on first use when detailsUrl is still null.
     */
    public static String getDetailsUrl() {
        if (detailsUrl == null)
            initStoreUrls();
        return detailsUrl;
    }

    /**
     * Runs once per process, and only the screen-recorder package reads the stored flag.
     */
    public static void checkLiteUnlockState() {
        if (liteStateChecked) {
            return;
        }
        liteStateChecked = true;
        if (isScreenRecorderVersion()) {
            AppPrefs.getLiteUnlockerProFlag(appContext);
        }
    }

    /**
     * Opens the pro package's store page with the given referrer, aimed at the Play Store app when
     * it is installed and otherwise at whatever handles the URL; the event records which target
     * was tried and whether startActivity threw. referrer is appended without encoding, so it must
     * already be URL-safe.
     */
    public static void openProInMarket(Context context, String referrer) {
        boolean toGooglePlay = false;
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            if (isGooglePlayInstalled()) {
                toGooglePlay = true;
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            }
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obsavel.videoeditorpro&referrer="
                    + referrer));
            context.startActivity(intent);
            if (toGooglePlay) {
                WindowHelper.onEvent(context, "BUY_PRO_GO_TO_GP_SUCCESSFUL");
            } else {
                WindowHelper.onEvent(context, "BUY_PRO_GO_TO_BROWSER_SUCCESSFUL");
            }
        } catch (Exception e) {
            if (toGooglePlay) {
                WindowHelper.onEvent(context, "BUY_PRO_GO_TO_GP_FAILED");
            } else {
                WindowHelper.onEvent(context, "BUY_PRO_GO_TO_BROWSER_FAILED");
            }
            e.printStackTrace();
        }
    }

    /**
     * Only a NameNotFoundException counts as not installed; other exceptions reach the caller.
     */
    public static boolean isGooglePlayInstalled() {
        boolean installed = false;
        try {
            getInstance().getPackageManager().getPackageInfo("com.android.vending", 16384);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Skips destroyed contexts and empty paths. Glide caches the source data on disk and shows
     * ic_load_bg while loading; any Throwable from the request is caught, so a failed start leaves
     * the view as it was.
     */
    public void displayBitmap(Context context, final String imagePath, ImageView imageView) {
        if (!PathUtils.isActivityDestroyed(context) && !TextUtils.isEmpty(imagePath)) {
            if (imageView instanceof CustomImageView) {
                ((CustomImageView) imageView).setImagePath(imagePath);
            }
            try {
                com.bumptech.glide.Glide.with(context).asBitmap().load(FileUriHelper.toUri(imagePath))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.ic_load_bg)
                        .into(imageView);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Glide is bound to the application, so the request does not follow an activity's lifecycle.
     * RGB_565 uses 2 bytes per pixel instead of 4, and drawableId serves as both placeholder and
     * error image.
     */
    public void displayImage(final String imagePath, ImageView imageView, int drawableId) {
        if (TextUtils.isEmpty(imagePath))
            return;
        if (imageView instanceof CustomImageView) {
            ((CustomImageView) imageView).setImagePath(imagePath);
            ((CustomImageView) imageView).setImageResourceExt(drawableId);
        }
        try {
            com.bumptech.glide.Glide.with(this)
                    .load(FileUriHelper.toUri(imagePath))
                    .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                    .placeholder(drawableId)
                    .error(drawableId)
                    .into(imageView);
        } catch (Throwable e) {
        }
    }

    /** 加载本地图片 */
    public void displayLocalImage(String imageURI, ImageView imageView,
            com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions) {
        if (imageLoader == null) {
            initImageLoader();
        }
        imageLoader.displayImage("file://" + imageURI, imageView, displayOptions);
    }

    /**
     * A null options argument gets defaults from ImageLoaderUtil.buildDisplayOptions; filePath is
     * passed as it is, so it must already carry a scheme.
     */
    public void loadImage(String filePath, com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions,
            com.nostra13.universalimageloader.core.listener.ImageLoadingListener downloadCallback) {
        if (displayOptions == null) {
            displayOptions = ImageLoaderUtil.buildDisplayOptions(0, true, true, true);
        }
        if (imageLoader == null) {
            initImageLoader();
        }
        imageLoader.loadImage(filePath, displayOptions, downloadCallback);
    }

    /**
     * Records a finished file in the draft-name store on a new thread. An mp3 file keeps the given
     * duration, a video has it read from the file. Ordinal 0 names it after the file without
     * extension; otherwise the name is the part before the last "(", e.g. "clip(2).mp4" gives
     * "clip". Any failure, such as a non-zero ordinal with no "(" in the name, is only printed.
     */
    public void saveVideoRecord(final String filePath, final boolean showName, final int ordinal,
            final String duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileSize = FileUtil.formatSize(FileUtil.getFileSize(filePath), 1073741824L);
                    DraftNameResult result = new DraftNameResult();
                    result.filePath = filePath;
                    result.fileSize = fileSize;
                    result.videoName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    result.showTime = System.currentTimeMillis();
                    result.videoDuration = Tools.isMp3File(result.videoName) ? duration
                            : SystemUtility.getTimeMinSecFormt(Tools.getVideoInfo(filePath)[3]);
                    result.isShowName = showName ? 1 : 0;
                    if (ordinal == 0) {
                        result.newName = FileUtil.removeExtension(result.videoName);
                    } else {
                        String videoName = result.videoName;
                        result.newName = videoName.substring(0, videoName.lastIndexOf("("));
                    }
                    result.ordinal = ordinal;
                    getDraftNameHelper().insertVideo(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Hands the URL to MarketUrlRedirectActivity; NEW_TASK is added for non-activity contexts,
     * which Android requires to start an activity from them.
     */
    public void openMarketUrl(Context context, String url) {
        Intent intent = new Intent(context, MarketUrlRedirectActivity.class);
        intent.putExtra("OriginalUrl", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setClipListener(StoryBoardView.ClipListener listener) {
        this.clipListener = listener;
    }

    /**
     * Updates proVersion, then builds the storage folders; startHwEncoderCheck calls it on its own
     * thread.
     */
    public void initPaths() {
        isProPackage();
        initSdCardPaths();
    }

    /**
     * Sends what 3 so the toast is shown on messageHandler's thread whatever thread calls this;
     * duration is forwarded unchanged.
     */
    public void showToast(String text, int duration) {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("duration", duration);
        bundle.putString("text", text);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * State 0 means the clip cannot be used: the -999 rotation and onDeleteClip apply only when a
     * listener is set, but the toast is shown either way. Any other state reports a valid clip.
     */
    public void onClipChecked(final int state, final MediaClip clip) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    if (clipListener != null) {
                        clip.rotation = -999;
                        clipListener.onDeleteClip(clip);
                    }
                    ToastUtil.showTextWithGravity(getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                } else if (clipListener != null) {
                    clipListener.onClipChanged(clip);
                }
            }
        });
    }

    /**
     * Resolves the hidden-folder state on the first start and stores it under "hasHiddenDir". The
     * scan of videos, images, drafts and records runs only with storage permission.
     */
    private void initStorage() {
        hiddenDirState = AppPrefs.getPreferenceIntOrDefault(appContext, "hasHiddenDir", -1);
        if (hiddenDirState == -1) {
            hiddenDirState = FileManager.hasHiddenDir(this) ? 1 : 0;
            AppPrefs.savePreferenceInt(appContext, "hasHiddenDir", hiddenDirState);
        }
        if (PermissionUtils.INSTANCE.hasStoragePermission()) {
            StorageInitializer.init(this);
            BaseHomeActivity.initVideoList(this);
            BaseHomeActivity.initImageList(this);
            BaseHomeActivity.initDraftList(this);
            BaseHomeActivity.initRecordList(this);
        }
    }

    /**
     * Runs on an executor from ExecutorFactory: initialises ThemeManager, then applies the saved
     * theme index. No saved index picks theme 0 and saves "0"; a paid theme for a non-VIP user is
     * replaced by theme 0 the same way. A non-numeric or out-of-range index throws into the catch,
     * info stays null and the default style is applied.
     */
    private void initTheme(final Context context) {
        ExecutorFactory.createExecutor(4).execute(new Runnable() {
            @Override
            public void run() {
                // 主题核心初始化
                ThemeManager.getInstance().init(getInstance());
                String index =
                        AppPrefs.getPreferenceString(context, "themeIndex");
                ThemeInfo info = null;
                try {
                    if (TextUtils.isEmpty(index)) {
                        info = (ThemeInfo) ThemeManager.getInstance().getThemes().get(0);
                        AppPrefs.savePreferenceString(context, "themeIndex",
                                String.valueOf(0));
                    } else {
                        info =
                                (ThemeInfo) ThemeManager.getInstance().getThemes()
                                        .get(Integer.parseInt(index));
                        if (!info.isFree() && !ActivityUtils.isVip(context)) {
                            info = (ThemeInfo) ThemeManager.getInstance().getThemes().get(0);
                            AppPrefs.savePreferenceString(context,
                                    "themeIndex", String.valueOf(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    ThemeManager.getInstance().applyTheme(info.getId());
                } else {
                    ThemeManager.getInstance().applyTheme(R.style.MyTheme01);
                }
            }
        });
    }

    private void initAudienceNetwork() {
        AudienceNetworkAds.initialize(this);
    }

    /**
     * Only a debug build shows anything: one toast when Play services report success (0), another
     * otherwise.
     */
    private void checkPushService() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getInstance()) == 0) {
            if (Tools.isDebugBuild(getInstance())) {
                ToastUtil.showText("FireBase\u63a8\u9001\u53ef\u7528\uff0c\u5c4f\u853d\u53cb\u76df\u63a8\u9001");
            }
        } else if (Tools.isDebugBuild(getInstance())) {
            ToastUtil.showText("FireBase\u63a8\u9001\u4e0d\u53ef\u7528\uff0c\u4f7f\u7528\u53cb\u76df\u63a8\u9001");
        }
    }

    /**
     * Once per process; refreshes appPackageName and turns lite mode on when the real package is
     * the lite one.
     */
    public void initLiteMode() {
        if (liteChecked) {
            return;
        }
        liteChecked = true;
        appPackageName = DeviceUtil.getPackageName(getInstance());
        if (appPackageName.equals("com.obsavel.videoeditorlite")) {
            LiteModeHelper.setLiteMode(appContext, true);
        }
    }

    /**
     * Once per process. Reads the package info to set appPackageName, versionCode and versionName,
     * using the screen-recorder package name when the name is empty; a lookup failure keeps the
     * earlier values. Then sets up the font SDK (its folder on a separate thread), the Facebook
     * SDK, the language tag, the device UUID and Audience Network.
     */
    public void initSdks() {
        if (sdkInitialized) {
            return;
        }
        sdkInitialized = true;
        MemoryInfoUtil.logMemoryInfo("VideoEditorApplication onCreate before:");
        locale = DeviceUtil.getLocaleTag(appContext);
        try {
            if (packageInfo == null) {
                packageInfo = getApplicationContext().getPackageManager()
                        .getPackageInfo(getPackageName(), 0);
            }
            String packageName = packageInfo.packageName;
            appPackageName = packageName;
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            if (packageName == null || packageName.length() == 0) {
                appPackageName = "screenrecorder.recorder.editor";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FontCenter.initFontCenter("YOUR_FONT_CENTER_APP_KEY", getInstance());
        FontCenter.init(getInstance());
        new Thread(() -> setFontFolder()).start();
        FacebookSdk.sdkInitialize(getApplicationContext());
        languageTag = DeviceUtil.getLocaleTag(appContext);
        Logger.info("language", languageTag);
        Logger.info("language", languageTag.substring(0, 2));
        UuidUtil.getUuid(this);
        initAudienceNetwork();
    }

    /**
     * Runs on a new thread from message 0. Clears the material preference when a key folder is
     * missing so copyMaterials copies again, then maps the stored background index: 1 and 2 select
     * those backgrounds, 3 the default one, 4 to 23 a list colour set in initBackgroundColors. In
     * the screen-recorder package a stored unlock flag of 2 starts one more unlock request, with
     * no retry.
     */
    public void initMaterials() {
        initStoreUrls();
        MemoryInfoUtil.logMemoryInfo("VideoEditorApplication onCreate after:");
        initImageLoader();
        initNameIdMap();
        // 素材目录缺失时重新拷贝素材
        if (!FileUtil.pathExists(MaterialPath.getSubDir(MaterialPath.getMaterialDir(1), 6))) {
            AppPrefs.setMaterialInitialized(appContext, false, DeviceUtil.getVersionName(appContext));
        } else if (!new File(FileManager.getSubtitleStyleDir()).isDirectory()) {
            AppPrefs.setMaterialInitialized(appContext, false, DeviceUtil.getVersionName(appContext));
        } else if (!new File(FileManager.getSubtitleFrameDir()).isDirectory()) {
            AppPrefs.setMaterialInitialized(appContext, false, DeviceUtil.getVersionName(appContext));
        }
        copyMaterials(true, true, true, true, true);
        int index = AppPrefs.getVideoBackground(getInstance(), 3);
        if (index == 1) {
            FxConfig.useDefaultBackground = false;
            FxConfig.backgroundColorIndex = 1;
        } else if (index == 2) {
            FxConfig.useDefaultBackground = false;
            FxConfig.backgroundColorIndex = 2;
        } else if (index == 3) {
            FxConfig.useDefaultBackground = true;
            FxConfig.backgroundColorIndex = 3;
        }
        initBackgroundColors(index);
        try {
            getTypefaces();
            // The transparent image is copied only when it does not exist yet.
            String transparentPath = FileManager.getTransparentImageDir() + "1.png";
            if (!FileUtil.pathExists(transparentPath)) {
                FileUtil.copyRawResource(appContext, transparentPath, R.raw.transparent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isScreenRecorderVersion()) {
            int state = AppPrefs.getLiteUnlockerProFlag(appContext);
            if (state != 1 && state == 2) {
                requestLiteUnlockPro(1);
            }
        }
    }

    /**
     * Runs on the main thread for each ThemeChangedEvent. Only when the saved theme is paid and
     * the user is not VIP does it fall back to theme 0, rebuild the floating bubble if one is
     * shown and refresh or stop the foreground notification depending on recording. A free theme,
     * a VIP user or no saved index changes nothing; a bad index is only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTheme(ThemeChangedEvent event) {
        String index = AppPrefs.getPreferenceString(appContext, "themeIndex");
        try {
            if (!TextUtils.isEmpty(index)
                    && !((ThemeInfo) ThemeManager.getInstance().getThemes().get(Integer.parseInt(index))).isFree()
                    && !ActivityUtils.isVip(appContext)) {
                ThemeInfo info = (ThemeInfo) ThemeManager.getInstance().getThemes().get(0);
                AppPrefs.savePreferenceString(appContext, "themeIndex", String.valueOf(0));
                if (info != null) {
                    ThemeManager.getInstance().applyTheme(info.getId());
                } else {
                    ThemeManager.getInstance().applyTheme(R.style.MyTheme01);
                }
                if (FloatWindowManager.bubbleView != null) {
                    FloatWindowManager.removeBubbleWindow(getApplicationContext());
                    FloatWindowManager.showBubbleWindow(getApplicationContext(), FloatWindowManager.isLeftSide(),
                            FloatWindowManager.getYPosition());
                }
                if (ForegroundUtil.isRecording()) {
                    ForegroundNotifier.updateNotification(getApplicationContext(), FloatWindowManager.isRecording);
                } else {
                    ForegroundNotifier.stopForegroundNotification(getApplicationContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first because the helpers called below read appContext and instance.
        appContext = this;
        instance = this;
        try {
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        long startAt = System.currentTimeMillis();
        Logger.info("VideoEditorApplication", "Application start");

        // Runs before any encoder check so the hardware flags start from the new-OS reset.
        resetHwEncoderForNewOs();
        FileManager.init();

        ScopedStorageURI.setContext(getApplicationContext());
        // 设置指定数据库目录。
        initDatabasePaths(this);
        initTheme(this);
        // 注册事件订阅
        EventBus.getDefault().register(this);

        Logger.enableDebug(appContext);
        CrashHandler.install(this);
        DebugLog.enabled = false;

        initStorage();

        // 初始化社区用户登录信息session
        VscUserinfoSession.setmApplicationContext(appContext);

        // 加载屏幕宽和高
        getScreenSize(this, true);
        // the recorder keeps the screen's shape (e.g. 720 wide gives 720 / 0.5625 = 1280 high)
        UserInfoPrefs.setWidthHeightScale(this, (float) getScreenSize(this, true) / getScreenSize(this, false));

        Logger.info("VideoEditorApplication", "Application start");

        checkFirstLaunch();

        // initSdks fills appPackageName before initStoreUrls, initLiteMode and initInstallTime
        // read it.
        initSdks();
        initStoreUrls();

        checkPushService();
        initLiteMode();

        initInstallTime();
        checkDailyReset();
        initDatabaseAsync();
        EnjoyStaInternal.getInstance().setDebug(false);
        EnjoyStaInternal.getInstance().init(this, 2);
        // The Firebase app instance id arrives asynchronously; onAppInstanceId handles it once the
        // task completes.
        FirebaseAnalytics.getInstance(this).getAppInstanceId()
                .addOnCompleteListener(task -> onAppInstanceId(task));
        long endAt = System.currentTimeMillis();
        DebugLog.log("ini time:"+(endAt-startAt));


        try {
            FirebaseApp.initializeApp(this);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            RemoteConfigUtil.getInstance().init(this, null);
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Acts only on a successful task: registers the device with the statistics SDK, passing null
     * as its first argument, sets the Firebase user id to the app's UUID and reports the install
     * referrer with the instance id.
     */
    private void onAppInstanceId(Task<String> task) {
        if (task.isSuccessful()) {
            String enjoyGaid = null;
            EnjoyStaInternal.getInstance().eventRegisterDevice(enjoyGaid, task.getResult());

            String firebaseGaid = UuidUtil.getUuid(this);
            FirebaseAnalytics.getInstance(this).setUserId(firebaseGaid);

            EnjoyStaInternal.getInstance().eventReportGpInstallReferrer(task.getResult());
        }
    }

    /**
     * Once per process, on a new thread: builds paths, then sends message 0 with a 10 ms delay so
     * materials load on another thread while this one decides on hardware AVC encoding, export
     * sizes and render mode.
     */
    public void startHwEncoderCheck() {
        if (hwCheckStarted) {
            return;
        }
        hwCheckStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                initPaths();
                messageHandler.sendEmptyMessageDelayed(0, 10);
                // A stored hardware error on a device where hardware encoding never succeeded is
                // retried only on starts where the tip counter is a multiple of 5, and at most
                // three times. Example: counter 4 becomes 5 on this start; on the next start 5 % 5
                // == 0, so the error is cleared, the counter is zeroed and the reset counter is
                // raised.
                if (AppPrefs.isHwEncoderErr(
                        getInstance())) {
                    WindowHelper
                            .onEvent(getInstance(), "HW_ENCODER_ERR_START_APP");
                    Logger.info("VideoEditorApplication",
                            "HW_ENCODER_ERR HW_ENCODER_ERR_START_APP");
                    // Once hardware encoding has succeeded on this device, the error is cleared at
                    // once.
                    if (!AppPrefs.isHwEncoderSuccessful(appContext)) {
                        // 未成功硬编复位情况
                        Logger.info("VideoEditorApplication",
                                "HW_ENCODER_ERR errTime:"
                                        + AppPrefs.getHwEncoderErrTipCounter(getInstance())
                                        + " errResetTime:"
                                        + AppPrefs.getHwEncoderErrResetCounter(getInstance()));
                        // After three resets without success the error stays and only an event is
                        // sent.
                        if (AppPrefs.getHwEncoderErrResetCounter(
                                getInstance()) < 3) {
                            if (AppPrefs.getHwEncoderErrTipCounter(getInstance()) % 5 == 0) {
                                AppPrefs.setHwEncoderErr(appContext, false);
                                AppPrefs.setHwEncoderErrTipCounter(getInstance(), 0);
                                // Hardware AVC is enabled only on API 18 or later and when
                                // isAvcHwEncoderSupported passes.
                                if (DeviceUtil.getSdkVersion() >= 18) {
                                    if (isAvcHwEncoderSupported()) {
                                        FxConfig.proEdition = true;
                                        FxConfig.hwEncodeSupported = true;
                                    }
                                }

                                AppPrefs.setHwEncoderErrResetCounter(getInstance(),
                                        AppPrefs.getHwEncoderErrResetCounter(getInstance()) + 1);

                                Logger.info("VideoEditorApplication",
                                        "HW_ENCODER_ERR HW_ENCODER_ERR_RESET_NEVER_SUCCESSFUL");
                                WindowHelper.onEvent(
                                        getInstance(),
                                        "HW_ENCODER_ERR_RESET_NEVER_SUCCESSFUL");
                            } else {
                                AppPrefs.setHwEncoderErrTipCounter(getInstance(),
                                        AppPrefs.getHwEncoderErrTipCounter(getInstance()) + 1);
                            }
                        } else {
                            WindowHelper
                                    .onEvent(getInstance(),
                                            "HW_ENCODER_ERR_RESET_CONTINUAL_THREE_TIME");
                            Logger.info("VideoEditorApplication",
                                    "HW_ENCODER_ERR HW_ENCODER_ERR_RESET_CONTINUAL_THREE_TIME");
                        }
                    } else {
                        Logger.info("VideoEditorApplication",
                                "HW_ENCODER_ERR HW_ENCODER_ERR_RESET_EVER_SUCCESSFUL");
                        WindowHelper.onEvent(getInstance(),
                                "HW_ENCODER_ERR_RESET_EVER_SUCCESSFUL");
                        AppPrefs.setHwEncoderErr(appContext, false);
                        AppPrefs.setHwEncoderErrTipCounter(getInstance(), 0);
                        if (DeviceUtil.getSdkVersion() >= 18) {
                            if (isAvcHwEncoderSupported()) {
                                FxConfig.proEdition = true;
                                FxConfig.hwEncodeSupported = true;
                            }
                        }
                    }
                } else {
                    if (DeviceUtil.getSdkVersion() >= 18) {
                        // 仅检测AVC编码器是否可用
                        if (isAvcHwEncoderSupported()) {
                            FxConfig.proEdition = true;
                            FxConfig.hwEncodeSupported = true;
                        }

                        WindowHelper.onEvent(getInstance(), "HW_ENCODER_OS_UPTO_18");
                    } else {
                        WindowHelper.onEvent(getInstance(), "HW_ENCODER_OS_BELOW_18");
                    }
                }
                Logger.info("",
                        "FxConfig.video_hw_encode_enable = "
                                + FxConfig.proEdition);

                // configureExportSize may lower output and camera sizes and turn hardware encoding
                // off, so it runs after the flags above.
                configureExportSize();
                int width = screenWidth;
                int height = screenHeight;
                Logger.info(
                        "",
                        "screenWidth = "
                                + width
                                + "screenHeight = "
                                + height);

                // 921600 equals 1280 × 720; a 720 × 1280 screen gives exactly 921600 and keeps the
                // default render quality, while any smaller pixel count gets quality 0.
                if (width * height < 921600) {

                    GlInfo.renderQuality = 0;
                }

                // checkExportResolution runs only when both output sides are at least 720.
                if (Math.min(FxConfig.outputMaxSide, FxConfig.outputMinSide) >= 720) {
                    checkExportResolution();
                }

                // With GPU rendering the saved render mode is applied; CPU rendering turns export
                // mode off.
                if (FxConfig.gpuRenderEnabled) {
                    // 读取已设置的渲染模式
                    applyRenderMode();
                } else {
                    FxConfig.exportModeEnabled = false;
                }
                // Keeps the stored export mode in line with rendering, mode 0 for GPU and 1 for
                // CPU; e.g. applyRenderMode turning GPU off makes a stored 0 become 1.
                if (FxConfig.exportModeEnabled) {
                    // 读取已设置的 导出模式
                    int export_mode =
                            AppPrefs.getExportMode(appContext,
                                    !FxConfig.gpuRenderEnabled ? 1 : 0);
                    if (export_mode == 0 && !FxConfig.gpuRenderEnabled) {
                        AppPrefs.setExportMode(appContext, 1);
                    } else if (export_mode == 1 && FxConfig.gpuRenderEnabled) {
                        AppPrefs.setExportMode(appContext, 0);
                    }
                }

            }
        }).start();
    }

    /**
     * A null or empty name gives false without a lookup; the name and result are logged.
     */
    public static boolean isApkInstalled(Context context, String name) {
        Logger.info("VideoEditorApplication",
                "checkApkExist packageName:" + name);
        boolean installed = false;
        if ((name != null) && !"".equals(name))
            try {
                context.getPackageManager().getApplicationInfo(name,
                        8192);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        else {
            installed = false;
        }
        Logger.info("VideoEditorApplication", "checkApkExist ret:" + installed);
        return installed;
    }

    /**
     * ARM 32- and 64-bit ABIs get H.264 export (format 1), any other ABI MPEG-4 (format 0). It
     * then caps the output and camera sizes to what the screen and camera allow and sets the
     * hardware and scale flags.
     */
    public void configureExportSize() {
        String cpu_architecture = DeviceUtil.getCpuAbi();
        Logger.info("VideoEditorApplication",
                "cpu Architecture is " + cpu_architecture);
        DeviceUtil.getSdkVersion();
        // 依据CPU架构开启H264导出
        if ("armeabi-v7a".equals(cpu_architecture)
                || "arm64-v8a".equals(cpu_architecture)) {
            Logger.info("VideoEditorApplication", "H264 encoding is enabled");
            FxConfig.h264EncodeEnabled = true;
            FxConfig.exportFormat = 1; // 导出格式 H264
        } else {
            FxConfig.h264EncodeEnabled = false;
            FxConfig.exportFormat = 0; // 导出格式 MPEG4
        }

        int screenMinSide =
                Math.min(DeviceUtil.getScreenWidth(appContext),
                        DeviceUtil.getScreenHeight(appContext));
        Logger.info("VideoEditorApplication", "screenWidth = "
                + screenMinSide);
        // Only a short side above 1446 raises both screen limits to that side.
        if (screenMinSide > 1446) {
            FxConfig.screenLimitWidth = screenMinSide;
            FxConfig.screenLimitHeight = screenMinSide;
        }

        cameraMaxSize = DeviceUtil.getCameraMaxSize();

        Logger.info("VideoEditorApplication", "cameraMaxSize[0] = "
                + cameraMaxSize[0]);
        Logger.info("VideoEditorApplication", "cameraMaxSize[1] = "
                + cameraMaxSize[1]);

        // An output area larger than the screen's becomes the screen size, e.g. a 1920 × 1080
        // output on a 1280 × 720 screen becomes 1280 × 720.
        if (FxConfig.outputMaxSide * FxConfig.outputMinSide >
                DeviceUtil.getScreenWidth(appContext)
                        * DeviceUtil.getScreenHeight(appContext)) {
            FxConfig.outputMinSide =
                    Math.min(
                            DeviceUtil.getScreenWidth(appContext),
                            DeviceUtil.getScreenHeight(appContext));
            FxConfig.outputMaxSide =
                    Math.max(
                            DeviceUtil.getScreenWidth(appContext),
                            DeviceUtil.getScreenHeight(appContext));
            Logger.info(
                    "VideoEditorApplication",
                    "Max output size restricted to "
                            + DeviceUtil.getScreenWidth(appContext)
                            + " x "
                            + DeviceUtil
                                    .getScreenHeight(appContext));
        }
        // The same cap against the camera's area, with min and max taken from its two sides.
        if (FxConfig.outputMaxSide * FxConfig.outputMinSide > cameraMaxSize[0]
                * cameraMaxSize[1]) {
            FxConfig.outputMinSide = Math.min(cameraMaxSize[0],
                    cameraMaxSize[1]);
            FxConfig.outputMaxSide = Math.max(cameraMaxSize[0],
                    cameraMaxSize[1]);
        }

        // Hardware encoding is turned off when the camera area is below 384000, or when the screen
        // area is at most 384000 and equals the camera area; e.g. an 800 × 480 screen with an 800
        // × 480 camera (384000 each) qualifies.
        if ((DeviceUtil.getScreenWidth(appContext)
                * DeviceUtil.getScreenHeight(appContext) <= 384000
                && DeviceUtil.getScreenWidth(appContext)
                        * DeviceUtil.getScreenHeight(appContext) == cameraMaxSize[0]
                        * cameraMaxSize[1])
                || cameraMaxSize[0] * cameraMaxSize[1] < 384000) {
            Logger.info("VideoEditorApplication",
                    "special machine , we need disable video_hw_encode_enable  ");
            FxConfig.proEdition = false;
            FxConfig.hwEncodeSupported = false;
            WindowHelper.onEvent(this,
                    "EXPORT_FORCE_SET_HW_ENCODE_DISABLE");
        }

        // Four or more cores turn the render target scale mode off; fewer keep it on.
        if (DeviceUtil.getCpuCoreCount() >= 4) {
            Logger.info("VideoEditorApplication",
                    "4-core   render_target_scale_mode_enabled can be false");
            FxConfig.renderTargetScaleModeEnabled = false;
        } else {
            FxConfig.renderTargetScaleModeEnabled = true;
        }

        // screenWidth and screenHeight were cached by getScreenSize in onCreate. Camera entry 2
        // equal to 1 caps the camera output on screens of up to 2073600 pixels and marks
        // cameraSizeLimited; otherwise the cap applies only to screens of up to 921600 pixels.
        if (cameraMaxSize[2] == 1) {
            if (screenWidth * screenHeight <= 2073600) {
                if (FxConfig.cameraOutputMinSide * FxConfig.cameraOutputMaxSide > cameraMaxSize[0]
                        * cameraMaxSize[1]) {
                    FxConfig.cameraOutputMinSide = Math.min(
                            cameraMaxSize[0], cameraMaxSize[1]);
                    FxConfig.cameraOutputMaxSide = Math.max(
                            cameraMaxSize[0], cameraMaxSize[1]);
                }
            }
            FxConfig.cameraSizeLimited = true;
        } else {
            if (screenWidth * screenHeight <= 921600) {
                if (FxConfig.cameraOutputMinSide * FxConfig.cameraOutputMaxSide > cameraMaxSize[0]
                        * cameraMaxSize[1]) {
                    FxConfig.cameraOutputMinSide = Math.min(
                            cameraMaxSize[0], cameraMaxSize[1]);
                    FxConfig.cameraOutputMaxSide = Math.max(
                            cameraMaxSize[0], cameraMaxSize[1]);
                }
            }
        }
        FxConfig.sizeConfigVersion = 1;
    }
}
