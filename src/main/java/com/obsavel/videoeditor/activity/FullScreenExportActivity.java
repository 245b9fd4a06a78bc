/*
 * Runs a foreground export of an edited project to a video or GIF, then hands the result to a
 * share screen or to another app. onCreate derives an on-screen GL size and an encode size from
 * intent extras and the display, and builds a transparent render view plus progress and ad views.
 * The first window focus calls startExport. ClipManager and MyView then post numbered messages to
 * one Handler, which starts output on a worker thread, turns stage progress into one percentage,
 * retries after encoder errors, and on the end message cleans up and dispatches by shareChannel.
 * Many settings travel through static fields of FxConfig, MyView and VideoCreator.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.FullScreenAdHandle;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.BezierImageView;
import com.obsavel.videoeditor.view.WaveLoadingView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import com.obsavel.videoeditor.windowmanager.CrashHandler;

import ads4.AdMobExportOutput;
import app.ads.NativeAdHelper;
import app.audiomix.ExportNotifier;
import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.prefs2.ClipManager;
import app.prefs2.UserInfoPrefs;
import app.util.DeviceUtil;
import app.util.ExportCrashUtil;
import util.FileUtil;
import app.util.ScreenStateReceiver;
import app.util.Stats;
import callback.ExportCallback;
import editor.render.MyView;
import adview.AdViewHandler;
import vip.AdSwitchUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Passed to AdViewHandler as both its first and third argument, the second being handler. The
 * lifecycle has a fixed order: onCreate builds the views, the first focused window starts the
 * export, a screen wake lock is held between onResume and onPause, and onDestroy resets the shared
 * static export flags.
 */
public class FullScreenExportActivity extends BaseActivity implements ExportCallback {
    /**
     * Assigned in onCreate and read by the channel 14 share branch as the activity passed to
     * MessengerUtils.shareToMessenger. Each new instance of this screen replaces it.
     */
    public static FullScreenExportActivity instance;
    private String logTag = "FullScreenExportActivity";

    /**
     * Parent of the transparent render view while that view is attached. It is attached in
     * initViews or the encoder-error case, and message 24 removes it.
     */
    private RelativeLayout glContainer;
    /**
     * GL对象
     */
    private MyView previewView = null;
    /**
     * Position in fullContextTexts for message 1000. It is reset to 0 when it reaches the array
     * length, so with three texts the order shown is 0, 1, 2, 0 and so on.
     */
    private int textIndex = 0;
    /**
     * Clip写入引擎
     */
    private ClipManager exportEngine = null;
    /**
     * 编辑草稿箱对象
     */
    private MediaDatabase mediaDatabase = null;
    /**
     * 当前ACt对象
     */
    private Context activityContext = null;
    /**
     * 是否需要设置布局文件
     */
    private boolean needsLayoutSetup = false;
    /**
     * 导出通知提示栏
     */
    private ExportNotifier exportNotification = null;
    /**
     * 是否取消当前导出操作,主要用来开关Handler的显示
     */
    private boolean cancelRequested = false;
    /**
     * 是否处于导出状态
     */
    private boolean exportRunning = false;
    /**
     * 导出处理状态
     */
    private int exportState = 0;
    /**
     * Stays -1 unless the launching intent carries an "exporttype" string. onCreate parses that
     * string with Integer.valueOf, so a non-numeric value throws NumberFormatException there. The
     * value is only forwarded, as an int, to ShareResultActivity.
     */
    private int exportType = -1;
    /**
     * Not null after onCreate, because a missing extra becomes an empty string before it is
     * forwarded to ShareResultActivity.
     */
    private String editorType = "";
    /**
     * 导出的视频质量
     */
    private int exportQuality = 1;

    /**
     * 当前屏幕的宽
     */
    private int screenWidth;
    /**
     * 当前屏幕的高
     */
    private int screenHeight;
    /**
     * openGL的宽
     */
    private int glWidth;
    /**
     * openGL的高
     */
    private int glHeight;

    /**
     * 导出的宽
     */
    private int glExportWidth;
    /**
     * 导出的高
     */
    private int glExportHeight;

    /**
     * Double-press window for the reduced 480x320 layout. A background thread in
     * confirmCancelExport holds it true for 2000 ms after the first stop press, and a second press
     * while it is true aborts the export.
     */
    private boolean stopPressedRecently = false;
    /**
     * Chooses what happens after a successful export in message 24. 0 opens ShareActivity, 1 opens
     * ShareResultActivity, 15 launches nothing, and the other handled values send the file to
     * another app with ACTION_SEND. A missing extra gives 0.
     */
    private int shareChannel = 0;
    /**
     * Set from the "name" extra. MyView receives it as the encode file path, while saveVideoRecord
     * gets only whether it is non-empty; TextUtils.isEmpty treats null as empty.
     */
    private String exportName = "";
    /**
     * Copied from the "ordinal" extra, default 0, and passed unchanged to saveVideoRecord.
     */
    private int ordinal = 0;
    /**
     * 导出完成的视频路径
     */
    private String exportPath;

    /**
     * Created only on the full layout when the subscription flag is false, so it can be null. Each
     * use checks for null first, and it is released and disabled both on cancel and in onDestroy.
     */
    private AdViewHandler adHandler;
    /**
     * Tells the slide animations which slot is arriving. True means nextAdLayout slides in while
     * stayInPageLayout slides out and is emptied when its animation ends; false means the reverse.
     * onScrollAdView sets it before starting both animations.
     */
    private boolean firstAdVisible = true;
    /**
     * Read from the "editor_mode" extra and only forwarded to ShareResultActivity.
     */
    private String editorMode;
    /**
     * 监听屏幕变化接口
     */
    private ScreenStateReceiver screenReceiver;
    /**
     * 屏幕是否处于亮屏或处于亮屏但是未解锁状态(true:亮屏且解锁或者亮屏未解锁，false：灭屏)
     */
    private boolean screenOn;
    /**
     * 是否需要分享标记(true:分享，false:不分享)
     */
    private boolean pendingShare = false;

    /**
     * Screen-bright wake lock, acquired in onResume and released and cleared in onPause, so it is
     * held only while this screen is in the foreground. The null check in onResume keeps a second
     * lock from being acquired.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * The two ad slots that onScrollAdView alternates between. Both are looked up only on the full
     * layout.
     */
    private RelativeLayout stayInPageLayout;
    private RelativeLayout nextAdLayout;
    /**
     * Receives the native or banner ad chosen by showExportAd.
     */
    private RelativeLayout adContainer;

    /**
     * The five images that fly along bezier paths toward waveProgress after the export starts.
     * They are looked up only on the full layout, and onWindowFocusChanged touches them only
     * behind the same screen test.
     */
    private BezierImageView leftFirstImage;
    private BezierImageView rightFirstImage;
    private BezierImageView leftSecondImage;
    private BezierImageView rightSecondImage;
    private BezierImageView middleImage;

    /**
     * Looked up only on the full layout, which is why updateProgress repeats the 480x320 test
     * before setting it.
     */
    private WaveLoadingView waveProgress;
    private ProgressBar circularProgress;
    private TextView progressText;
    private TextView fullContextText;
    /**
     * Strings cycled through fullContextText by message 1000, with textIndex as the position.
     */
    private String[] fullContextTexts;
    private TextView exportTips;
    private Button cancelButton;
    private Button backstageButton;
    private RelativeLayout exportLayout;
    /**
     * Both slide animations are built in initAdAnimations only when ads are enabled;
     * onScrollAdView starts them on the two ad slots.
     */
    private Animation adSlideOutAnimation;
    private Animation adSlideInAnimation;

    /**
     * Marker extras. GIF export is chosen when gifPhotoSource or gifVideoSource equals its own key
     * text, ignoring case. singleVideoToGif equal to "single_video_to_gif" selects the output path
     * that skips muxing, and it also makes the back key do nothing.
     */
    private String gifPhotoSource;
    private String gifVideoSource;
    private String singleVideoToGif;

    /**
     * Only logs; all configuration handling stays with the superclass.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Logger.info(logTag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    public FullScreenExportActivity() {
        final String instagramPackageName = VideoEditorApplication.storeUrl + "apps/details?id=com.instagram.android";
        String googleYoutubeMarketPackageName = VideoEditorApplication.storeUrl + "apps/details?id=com.google.android.youtube";
        final String facebookPackageName = VideoEditorApplication.storeUrl + "apps/details?id=com.facebook.katana";
        String whatsAppPackageName = VideoEditorApplication.storeUrl + "apps/details?id=com.whatsapp";
        final String lineAndroid = VideoEditorApplication.storeUrl + "apps/details?id=jp.naver.line.android";
    }

    /**
     * Reads every export parameter from the launching intent, computes the GL view size and the
     * encode size, picks the layout, builds the views and ads, and registers the screen-state
     * listener. Export does not begin here: onWindowFocusChanged starts it once initViews has set
     * needsLayoutSetup and the window has focus.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.info(logTag, "onCreate begin");
        super.onCreate(savedInstanceState);

        // activityContext is this same activity. Handler code and dialogs use it as their Context,
        // and the share branches cast it back to Activity to finish.
        activityContext = this;
        instance = this;

        //让屏幕保持常亮状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // CrashHandler receives this screen's handler, so messages it sends are processed by
        // handleMessage below, together with those from MyView and ClipManager.
        CrashHandler.setMessageHandler(handler);

        PackageManager packageManager;
        packageManager = this.getPackageManager();

        final Intent intent = getIntent();

        // May be null when the extra is missing. The cancel click, the draft-result update and the
        // duration lookup check for null, while ClipManager and the share intents receive it as
        // is.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // Quality levels work as follows. 2 and 3 keep maxVideoSize at FxConfig.previewWidth, and
        // 3 also shows the 1080p tip. For GIF export, 1 gives a 320-pixel long side, 2 gives 480
        // and anything else 640.
        this.exportQuality = getIntent().getIntExtra("exportvideoquality", 1);

        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;

        // Both fall back to the full display size, so with no extras the view is treated as
        // screen-shaped.
        glWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glHeight = intent.getIntExtra("glViewHeight", screenHeight);

        shareChannel = intent.getIntExtra("shareChannel", 0);
        exportName = intent.getStringExtra("name");
        ordinal = intent.getIntExtra("ordinal", 0);

        gifVideoSource = intent.getStringExtra("gif_video_activity");
        gifPhotoSource = intent.getStringExtra("gif_photo_activity");
        singleVideoToGif = intent.getStringExtra("singleVideoToGif");
        editorMode = intent.getStringExtra("editor_mode");

        String exportTypeStr = intent.getStringExtra("exporttype");
        if (exportTypeStr != null) {
            exportType = Integer.valueOf(exportTypeStr);
        }
        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }

        //获取当前的导出视频的宽高
        int viewWidth = glWidth;
        int viewHeight = glHeight;
        // Wider than tall counts as landscape. In the wide branch this is reset to false when the
        // rounded export width fits the screen, so afterwards it is true only when the GL view has
        // to be turned upright.
        boolean landscape = viewWidth > viewHeight;

        int maxVideoSize;
        boolean exportLandscape;
        if (landscape) {
            // Aspect ratio as long side over short side; for a 1920x1080 view it is about 1.78.
            float rateValue = viewWidth * 1.0f / viewHeight;
            maxVideoSize = FxConfig.previewWidth;

            // Except at qualities 2 and 3, the short-side target depends on the ratio. Below 1.3
            // it uses exportSizeLowRatio, below 1.7 exportSizeMidRatio, and anything wider
            // exportSizeHighRatio, so a 16:9 view takes the high value.
            if (exportQuality != 2 && exportQuality != 3) {
                if (rateValue < 1.3f) {
                    maxVideoSize = FxConfig.exportSizeLowRatio;
                } else if (rateValue < 1.7f) {
                    maxVideoSize = FxConfig.exportSizeMidRatio;
                } else {
                    maxVideoSize = FxConfig.exportSizeHighRatio;
                }
            }

            // Long side at that ratio, rounded down to a multiple of 8. A short side of 720 at
            // 16:9 gives 1280; a short side of 1000 at ratio 1.5 gives 1500, which rounds down to
            // 1496.
            int widthDestValue = (int) (maxVideoSize * rateValue) / 8 * 8;
            int heightDestValue = maxVideoSize / 8;

            // screenWidth and screenHeight are read again here because the sideways branch below
            // swaps them.
            int widthPixels = mDisplayMetrics.widthPixels;
            screenWidth = widthPixels;
            int heightPixels = mDisplayMetrics.heightPixels;
            screenHeight = heightPixels;

            // If the export width fits across the screen, the view is scaled to fit inside the
            // screen with its aspect kept. Example on a 1080x2340 screen with a 1920x1080 view:
            // 1920*2340/1080 = 4160 exceeds 1080, so glHeight = 1080*1080/1920 = 607 and glWidth =
            // 1080, with integer division throughout.
            if (widthDestValue <= widthPixels) {
                //按照宽度适配，适配高度
                if (viewWidth * heightPixels / viewHeight > widthPixels) {
                    this.glHeight = viewHeight * widthPixels / viewWidth;
                    this.glWidth = widthPixels;
                } else {
                    this.glWidth = viewWidth * heightPixels / viewHeight;
                    this.glHeight = heightPixels;
                }
                // Marks the export as landscape while leaving the GL view at its on-screen size.
                // Clearing landscape keeps the later block from turning the view upright.
                exportLandscape = true;
                landscape = false;
            } else {
                // 导出宽度超出屏幕时按横屏处理，宽高互换
                screenHeight = widthPixels;
                screenWidth = heightPixels;
                if (viewHeight * heightPixels / viewWidth > widthPixels) {
                    this.glWidth = viewWidth * widthPixels / viewHeight;
                    this.glHeight = widthPixels;
                } else {
                    this.glHeight = viewHeight * heightPixels / viewWidth;
                    this.glWidth = heightPixels;
                }
                exportLandscape = false;
            }
        } else {
            // Portrait or square view. The ratio is height over width and the same quality buckets
            // pick maxVideoSize. The view gets the same screen fit as above, and the export stays
            // portrait.
            float rateValue = viewHeight * 1.0f / viewWidth;
            maxVideoSize = FxConfig.previewWidth;

            if (exportQuality != 2 && exportQuality != 3) {
                if (rateValue < 1.3f) {
                    maxVideoSize = FxConfig.exportSizeLowRatio;
                } else if (rateValue < 1.7f) {
                    maxVideoSize = FxConfig.exportSizeMidRatio;
                } else {
                    maxVideoSize = FxConfig.exportSizeHighRatio;
                }
            }

            int widthDestValue = (int) (maxVideoSize * rateValue) / 8;
            int heightDestValue = maxVideoSize / 8;

            int widthPixels = mDisplayMetrics.widthPixels;
            screenWidth = widthPixels;
            int heightPixels = mDisplayMetrics.heightPixels;
            screenHeight = heightPixels;

            //按照宽度适配，适配高度
            if (viewWidth * heightPixels / viewHeight > widthPixels) {
                // Example with a 1080x1920 view on a 1080x2340 screen: 1080*2340/1920 = 1316
                // exceeds 1080, so glHeight = 1920*1080/1080 = 1920 and glWidth stays 1080.
                this.glHeight = viewHeight * widthPixels / viewWidth;
                this.glWidth = widthPixels;
            } else {
                this.glWidth = viewWidth * heightPixels / viewHeight;
                this.glHeight = heightPixels;
            }
            exportLandscape = false;
        }
        Logger.info(logTag, "onCreate formatExportSize befor glWidth:" + glWidth + " glHeight:" + glHeight);

        //强制根据比例吸附到720p
        if ((Math.abs(glWidth - 720) <= 16) && (Math.abs(glHeight - 1280) <= 16)) {
            // Sizes within 16 pixels of 720x1280 in either orientation snap to it exactly, so
            // 712x1266 becomes 720x1280. The 720 and 1080 tolerance windows don't overlap, so at
            // most one of the two blocks changes the size.
            glWidth = 720;
            glHeight = 1280;
        } else if ((Math.abs(glHeight - 720) <= 16) && (Math.abs(glWidth - 1280) <= 16)) {
            glHeight = 720;
            glWidth = 1280;
        }

        //强制根据比例吸附到1080p
        if ((Math.abs(glWidth - 1080) <= 16) && (Math.abs(glHeight - 1920) <= 16)) {
            glWidth = 1080;
            glHeight = 1920;
        } else if ((Math.abs(glHeight - 1080) <= 16) && (Math.abs(glWidth - 1920) <= 16)) {
            glHeight = 1080;
            glWidth = 1920;
        }

        Logger.info(logTag, "onCreate formatExportSize after glWidth:" + glWidth + " glHeight:" + glHeight);

        // Only the sideways case reaches here with landscape still true. The encode size takes the
        // long side as width, and the on-screen view gets the same pair turned upright so it fits
        // the unrotated screen.
        if (landscape) {
            glExportWidth = Math.max(glWidth, glHeight);
            glExportHeight = Math.min(glWidth, glHeight);
            glWidth = glExportHeight;

            glHeight = glExportWidth;

        } else if (exportLandscape) {
            // Landscape export with an unturned view: the long side becomes the width and the view
            // keeps its computed size.
            glExportWidth = Math.max(glWidth, glHeight);
            glExportHeight = Math.min(glWidth, glHeight);
        } else {
            // Portrait export: the long side becomes the height, and a square view gives equal
            // sides either way.
            glExportHeight = Math.max(glWidth, glHeight);
            glExportWidth = Math.min(glWidth, glHeight);
        }

        // GIF export replaces the encode size with one whose long side is 320, 480 or 640 by
        // quality, keeping the aspect ratio. && binds tighter than ||, so either matching marker
        // selects this. Example: 720x1280 at quality 3 gives height 640 and width (int)(640 *
        // 0.5625) = 360.
        if (gifPhotoSource != null && gifPhotoSource.equalsIgnoreCase("gif_photo_activity")
                || gifVideoSource != null && gifVideoSource.equalsIgnoreCase("gif_video_activity")) {
            int maxWidth;
            if (exportQuality == 1) {
                maxWidth = 320;
            } else if (exportQuality == 2) {
                maxWidth = 480;
            } else {
                maxWidth = 640;
            }

            float glRealProportion = glExportWidth * 1.0f / glExportHeight;
            if (glExportWidth > glExportHeight) {
                glExportWidth = maxWidth;
                glExportHeight = (int) (glExportWidth / glRealProportion);
            } else {
                glExportHeight = maxWidth;
                glExportWidth = (int) (glExportHeight * glRealProportion);
            }
        }
        // The small layout is used when the screen-size product equals 153600, which is 480 times
        // 320 and matches the layout name. initViews, confirmCancelExport, updateProgress and
        // onWindowFocusChanged repeat this test, so views bound only on the full layout are used
        // behind it.
        if (VideoEditorApplication.getScreenSize(activityContext, true) * VideoEditorApplication.screenHeight == 153600) {
            setContentView(R.layout.activity_fullscreen_export_480x320);
        } else {
            setContentView(R.layout.activity_fullscreen_export);
        }

        // Must follow setContentView and the size calculation. It looks up views in the chosen
        // layout, sizes the GL view from glWidth and glHeight, and hands the encode size to
        // FxManager.
        initViews();

        // Runs after initViews because it fills adContainer, which initViews looks up.
        showExportAd();

        // The listener only updates screenOn; onDestroy unregisters the receiver.
        screenReceiver = new ScreenStateReceiver(this);
        screenReceiver.setScreenStateListener(new ScreenStateReceiver.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                Logger.info(logTag, "onScreenOn");
                screenOn = true;
            }

            @Override
            public void onScreenOff() {
                Logger.info(logTag, "onScreenOff");
                screenOn = false;
            }
        });
    }

    /**
     * 初始化布局文件
     */
    private void initViews() {
        // Binds the views of the chosen layout and creates the transparent render view. Setting
        // needsLayoutSetup here is what later lets onWindowFocusChanged start the export on its
        // first focus.
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        adContainer = (RelativeLayout) findViewById(R.id.rl_ad_container);

        needsLayoutSetup = true;
        // FxManager is initialised before MyView is built. MyView receives handler, so its export
        // events arrive in handleMessage.
        FxManager.init();
        previewView = new MyView(this, handler);
        previewView.setEncodeFilePath(exportName);

        // The view gets the computed on-screen size and is then made fully transparent, so it
        // renders for the export while the user sees only the progress screen.
        RelativeLayout.LayoutParams watermarkParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
        previewView.getGlView().setLayoutParams(watermarkParams);
        previewView.getGlView().setVisibility(View.VISIBLE);
        // FxManager gets the encode size, which can differ from the view size; in the sideways
        // case it is 1920x1080 against a 1080x1920 view.
        FxManager.setExportSize(glExportWidth, glExportHeight);
        previewView.getGlView().setAlpha(0.0f);

        // The render view joins the layout only when proEdition is off. The encoder-error case
        // adds it when switching from proEdition to software encoding.
        if (!FxConfig.proEdition) {
            glContainer.addView(previewView.getGlView());
        }

        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        if (!(VideoEditorApplication.getScreenSize(activityContext, true) * VideoEditorApplication.screenHeight == 153600)) {
            stayInPageLayout = findViewById(R.id.re_stay_in_this_page);
            nextAdLayout = findViewById(R.id.re_next_ad);
            leftFirstImage = findViewById(R.id.riv_left_first);
            rightFirstImage = findViewById(R.id.riv_right_first);
            leftSecondImage = findViewById(R.id.riv_left_second);
            rightSecondImage = findViewById(R.id.riv_right_second);
            middleImage = findViewById(R.id.riv_middle);

            waveProgress = findViewById(R.id.waveLoadingView);
            // Ad animations and AdViewHandler are created only when this subscription flag is
            // false, so both stay null for subscribers.
            boolean adNotOnlyUse = UserInfoPrefs.getGooglePlaySub(activityContext);

            if (!adNotOnlyUse) {
                initAdAnimations();
                adHandler = new AdViewHandler(this, handler, this);
            }
        }

        circularProgress = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        circularProgress.setProgress(0);
        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");
        exportTips = (TextView) findViewById(R.id.tv_export_tips);
        // At quality 3, a normal video shows the 1080p tip and hides the generic one, while either
        // GIF marker shows the generic tip instead. At other qualities both tips keep their layout
        // visibility.
        if (exportQuality == 3) {
            if (gifPhotoSource == null || !gifPhotoSource.equalsIgnoreCase("gif_photo_activity")) {
                if (!(gifVideoSource != null && gifVideoSource.equalsIgnoreCase("gif_video_activity"))) {
                    ((TextView) findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.VISIBLE);
                    exportTips.setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.INVISIBLE);
                    exportTips.setVisibility(View.VISIBLE);
                }
            } else {
                ((TextView) findViewById(R.id.tv_export_1080p_tips)).setVisibility(View.INVISIBLE);
                exportTips.setVisibility(View.VISIBLE);
            }
        }
        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);
        // Hidden from the start. Its click shows the home screen without finishing this activity.
        backstageButton.setVisibility(View.GONE);
        // Before asking for confirmation, records a statistics event carrying the number of clips.
        // The event is skipped when there is no media database or clip list, and a JSON error is
        // only printed.
        final View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mediaDatabase != null && mediaDatabase.getClipArray() != null) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("\u7247\u6bb5\u6570", mediaDatabase.getClipArray().size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Stats.onCustomEvent("\u53d6\u6d88\u5bfc\u51fa", params);
                }
                confirmCancelExport();
            }
        };
        cancelButton.setOnClickListener(cancelOnClickListener);
        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent();
                back.setAction(Intent.ACTION_MAIN);
                back.addCategory(Intent.CATEGORY_HOME);
                startActivity(back);
            }
        });

        fullContextText = (TextView) findViewById(R.id.tv_full_context);
        fullContextTexts = getResources().getStringArray(R.array.text_full_context);
    }

    /**
     * 导出广告
     */
    private void showExportAd() {
        // Subscribers see no ad. Otherwise a loaded export ad is shown as a native ad only when
        // its native object exists; when nothing is loaded, a banner goes into the same container
        // instead.
        if (AdSwitchUtil.isVip(this)) {
            return;
        }
        if (AdMobExportOutput.Companion.getInstance().isAdLoaded()) {
            if (AdMobExportOutput.Companion.getInstance().getNativeAd() != null) {
                NativeAdHelper.instance.showNativeAd(this, adContainer, 7, logTag);
            }
        } else {
            NativeAdHelper.instance.showBannerAd(this, adContainer, 9, "ex+portDlg");
        }
    }

    /**
     * Builds the two 3-second horizontal slides used by onScrollAdView: in from screenWidth to 0,
     * and out from 0 to -screenWidth. fillAfter keeps each view at its end position. screenWidth
     * is whatever onCreate left, so in the sideways case it is the display height.
     */
    private void initAdAnimations() {
        adSlideInAnimation = new TranslateAnimation(screenWidth, 0, 0, 0);
        adSlideInAnimation.setDuration(3000);
        adSlideInAnimation.setRepeatCount(0);//动画的重复次数
        adSlideInAnimation.setFillAfter(true);//设置为true，动画转化结束后被应用
        adSlideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The incoming slot, chosen by firstAdVisible, is made visible as soon as its
                // slide starts.
                if (firstAdVisible) {
                    if (nextAdLayout != null) {
                        Logger.debug("ViewAD", "gone-VISIBLE");
                        nextAdLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (stayInPageLayout != null) {
                        Logger.debug("ViewAD", "visible-GONE");
                        stayInPageLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        adSlideOutAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
        adSlideOutAnimation.setDuration(3000);
        adSlideOutAnimation.setRepeatCount(0);
        adSlideOutAnimation.setFillAfter(true);
        adSlideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the outgoing slide ends, that slot is emptied and hidden, so the next swap
                // puts its ad into an empty slot.
                if (firstAdVisible) {
                    if (stayInPageLayout != null) {
                        stayInPageLayout.removeAllViews();
                        stayInPageLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (nextAdLayout != null) {
                        nextAdLayout.removeAllViews();
                        nextAdLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * BeginOutput
     */
    private void startExport() {
        // Builds and starts the export engine; the null check makes any later call do nothing.
        // MyView gets setSeekRange(0, 1), camera mode off and muting before ClipManager is
        // created, and rebuild(true, 0) prepares it from the media database. exportRunning is set
        // before message 21 so progress messages are accepted from then on.
        if (exportEngine == null) {
            previewView.setSeekRange(0, 1);
            previewView.setCameraMode(false);
            previewView.setVideoMuted(true);
            exportEngine = new ClipManager(this, previewView, handler);
            exportEngine.setExportSize(glExportWidth, glExportHeight);
            exportEngine.setMediaDatabase(mediaDatabase);
            exportEngine.rebuild(true, 0);
            exportRunning = true;
            Message msgExport = new Message();
            msgExport.what = 21;
            handler.sendMessage(msgExport);
        }
    }

    private void setupExportInfoTip() {
        // Debug builds only. Shows a toggle whose label names the action the next tap takes, so
        // while export details are shown it offers to close them. Each tap flips the stored
        // FxConfig setting and the label together.
        if (Tools.isDebugMode(activityContext)) {
            final TextView textView;
            RelativeLayout relativeLayout;
            relativeLayout = (RelativeLayout) findViewById(R.id.rl_show_exportinfo_tip);
            textView = (TextView) findViewById(R.id.tv_show_exportinfo_tip);
            boolean isShowLog = FxConfig.isShowExportInfo(activityContext);
            if (isShowLog) {
                textView.setText("关闭导出详情");
            } else {
                textView.setText("打开导出详情");
            }
            relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isShowLogTemp = FxConfig.isShowExportInfo(activityContext);
                    if (!isShowLogTemp) {
                        textView.setText("关闭导出详情");
                    } else {
                        textView.setText("打开导出详情");
                    }
                    FxConfig.setShowExportInfo(activityContext, !isShowLogTemp);
                }
            });
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存草稿箱操作
     */
    public void saveDraftInBackground() {
        // Each call starts its own thread. The draft handler reads mediaDatabase when that thread
        // runs, so it sees changes such as isDraftExportSuccessful made just before the call.
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(mediaDatabase);
            }
        }.start();
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     * Codes: 21 export prepared, 52 engine ready for output, -1 encoder error, 1000 rotate tip
     * text, 22 progress, 23 abort, 24 end.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Working shares of the progress bar, recomputed for each progress message in case 22.
            float rate = 0f;
            float rateGif = 0f;
            switch (msg.what) {
                case 21: // 导出已准备
                    // Shows the progress layout and records the start and media database with
                    // ExportCrashUtil; message 24 clears that record.
                    VideoCreator.setExportMode(4);

                    exportLayout.setVisibility(View.VISIBLE);
                    ExportCrashUtil.getInstance().recordExportStart(previewView.getMediaDatabase(), 1);
                    WindowHelper.trackEvent(activityContext, "FG_EXPORT_PREPARED");
                    break;
                case 52: // FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED
                    Logger.info(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    // Output runs on a new thread so encoding doesn't block the main thread. The
                    // VideoCreator flags set here (gifOutput, skipMux and the GIF size) are read
                    // later by the progress and end cases, so they are set before output begins.
                    // The encoder-error case sends 52 again to restart output.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // previewView is null once message 24 has run, and then nothing
                            // starts.
                            if (null != previewView) {
                                Logger.info(null, "Export BeginOutput start~");

                                if (gifPhotoSource != null && gifPhotoSource.equalsIgnoreCase("gif_photo_activity")
                                        || gifVideoSource != null && gifVideoSource.equalsIgnoreCase("gif_video_activity")) {
                                    VideoCreator.gifOutput = true;
                                    VideoCreator.gifWidth = glExportWidth;
                                    VideoCreator.gifHeight = glExportHeight;
                                } else
                                    VideoCreator.gifOutput = false;

                                if (singleVideoToGif != null && singleVideoToGif.equalsIgnoreCase("single_video_to_gif")) {
                                    VideoCreator.skipMux = true;
                                    VideoCreator.gifWidth = glExportWidth;
                                    VideoCreator.gifHeight = glExportHeight;
                                } else
                                    VideoCreator.skipMux = false;

                                // skipMux exports the GIF directly through
                                // VideoCreator.exportVideo. On Android 10 and later it saves to
                                // the app's save-path preference, otherwise to the GIF export
                                // folder. All other exports go through MyView.beginOutput with the
                                // quality and encode size.
                                if (VideoCreator.skipMux) {
                                    //SDk29(Android10.0)的适配
                                    String gif_exportpath;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        gif_exportpath = AppPrefs.getSavePath(FullScreenExportActivity.this);
                                    } else {
                                        gif_exportpath = FileManager.getGifExportDir();
                                    }
                                    String exporttempfolder_path = FileManager.getExportTempDir();
                                    int frameRate = 0;
                                    String fileNameString = "";
                                    VideoCreator.exportVideo(activityContext, gif_exportpath, exporttempfolder_path, frameRate, fileNameString);
                                } else {
                                    //导出视频
                                    previewView.beginOutput(exportQuality, glExportWidth, glExportHeight);
                                }
                            }
                        }
                    }).start();
                    break;
                case -1: // 编码器异常
                    // Only errors whose text names MediaCodecRecorder or EncodeThread are handled;
                    // anything else, including a null object, is ignored.
                    Object obj = msg.obj;
                    if (obj != null) {
                        String exInfo = (String) obj;
                        Logger.info(null, "FullScreenExportActivity exInfo:" + exInfo);
                        //硬件编码器异常
                        if (exInfo != null && (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread"))) {
                            // A device report is tracked and a user toast shown before the
                            // fallback below.
                            ToastUtil.showResText(R.string.export_hw_encoder_err_auto_change_to_sw);
                            WindowHelper.trackEvent(activityContext, "HW_ENCODER_ERR");
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("osVersion", DeviceUtil.getOsVersion() + " " + DeviceUtil.getOsApiLevel());
                            map.put("device", DeviceUtil.getDeviceModel());
                            map.put("cpuCommand", DeviceUtil.getCpuInstructionSet());
                            map.put("cpuName", DeviceUtil.getCpuName());
                            map.put("cpuCoreNum", "" + DeviceUtil.getCpuCoreCount());
                            map.put("romMemory", "" + FileUtil.formatSize(Tools.getSdCardTotalSize(1), 1024L * 1024 * 1024));
                            map.put("screenWH", DeviceUtil.getScreenWidth(activityContext) + "*" + DeviceUtil.getScreenHeight(activityContext));
                            WindowHelper.trackEventValue(activityContext, "HW_ENCODER_ERR_DEVICE_INFO", map.toString());

                            // Two-step fallback. If the bitrate mode is not 2, it is switched to 2
                            // and the export retried. If it already is 2, hardware encoding is
                            // turned off in preferences, the tip counter goes up, and the draft is
                            // marked for software encoding. Example: a first failure in mode 1
                            // sets mode 2, and a second failure turns hardware encoding off.
                            if (FxConfig.getBitrateMode() != 2) {
                                Logger.info(logTag, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                WindowHelper.trackEvent(activityContext, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                FxConfig.setBitrateMode(2);
                            } else {
                                AppPrefs.setHwEncoderErr(activityContext, true);
                                AppPrefs.setVideoHwEncodeEnable(activityContext, false);
                                int hw_encode_error_count = AppPrefs.getHwEncoderErrTipCounter(activityContext);
                                AppPrefs.setHwEncoderErrTipCounter(activityContext, hw_encode_error_count + 1);
                                // With proEdition the render view was never added to the layout,
                                // so it is added now, before proEdition is cleared and output
                                // restarts in software mode.
                                if (FxConfig.proEdition) {
                                    glContainer.addView(previewView.getGlView());
                                }
                                FxConfig.proEdition = false;
                                FxConfig.testMode = false;
                                if (mediaDatabase != null) {
                                    mediaDatabase.isSWEncodeMode = true;
                                    saveDraftInBackground();
                                }
                            }

                            // Both branches restart output through the engine-ready case.
                            handler.sendEmptyMessage(52);
                        }
                    }
                    break;
                case 1000: // 轮换提示文字
                    // Wraps before reading, so the index stays in range even when textIndex was
                    // left at the array length.
                    if (textIndex >= fullContextTexts.length) {
                        textIndex = 0;
                    }
                    fullContextText.setText(fullContextTexts[textIndex]);
                    textIndex += 1;
                    break;
                case 22: // FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS
                    // Progress that arrives before startExport or after the end case has cleared
                    // exportRunning is dropped.
                    if (!exportRunning) {
                        break;
                    }
                    Bundle b = msg.getData();
                    exportState = b.getInt("state");
                    int progress = b.getInt("progress");
                    Logger.info(logTag, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);
                    // rate is the share of the bar given to video encoding: 0.8 by default, or
                    // with the asymutex flag 0.95 for video and 0.9 for GIF. For GIF output,
                    // rateGif is what remains (0.2 with rate 0.8), and single-video-to-GIF gives
                    // the whole bar to the GIF stage. Non-GIF output has rateGif 0, so muxing
                    // fills from rate up to 100.
                    rate = 0.8f;
                    if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                        if (VideoCreator.gifOutput) {
                            rate = 0.9f;
                        } else {
                            rate = 0.95f;
                        }
                    }
                    if (VideoCreator.gifOutput) {
                        if (VideoCreator.skipMux) {
                            rate = 0.0f;/*导出单个gif*/
                            rateGif = 1.0f;
                        } else {
                            rateGif = 1f - rate;
                        }
                    } else {
                        rate = rate;
                        rateGif = 0.0f;
                    }
                    // Each stage's 0 to 100 is mapped into its slice: encoding fills 0 to rate,
                    // muxing fills from rate up to the GIF slice, and the GIF stage fills the last
                    // slice. Example with rate 0.8: encoding at 50 shows 40, and
                    // single-video-to-GIF encoding at 50 shows 50.
                    Logger.info(logTag, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:" + rate + " rateGif:" + rateGif + " state:" + exportState);
                    // state: 2 为GIF阶段, 1 为混流阶段, 0 为视频编码阶段
                    if (2 == exportState) {
                        progress = (int) (100 * (1.0f - rateGif)) + (int) (progress * rateGif);
                    } else if (1 == exportState) {
                        progress = (int) (100 * rate) + (int) (progress * (1.0f - rate - rateGif));
                    } else if (0 == exportState) {
                        if (!VideoCreator.skipMux) {
                            progress = (int) (progress * rate);
                        } else {
                            progress = (int) (100 * (1.0f - rateGif)) + (int) (progress * rateGif);
                        }
                    }
                    ExportCrashUtil.getInstance().recordProgress("" + progress);
                    updateProgress(progress);
                    Logger.info(null, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);

                    // A notification mirrors progress only in crop or proEdition mode. It is
                    // created on first use and also stored in
                    // VideoEditorApplication.exportNotifier, which onDestroy clears. During the
                    // GIF stage its tip stays unset.
                    if (FxConfig.cropEnabled || FxConfig.proEdition) {
                        ExportNotifyBean mExportNotifyBean = new ExportNotifyBean();
                        String mTitle = getResources().getString(R.string.app_name);
                        mExportNotifyBean.title = mTitle;
                        mExportNotifyBean.progress = progress;
                        mExportNotifyBean.speedStr = "";
                        mExportNotifyBean.exportInfo = "";
                        if (1 == exportState) {
                            mExportNotifyBean.tip = getString(R.string.export_output_muxer_tip);
                        } else if (0 == exportState) {
                            mExportNotifyBean.tip = activityContext.getString(R.string.export_output_title);
                        }
                        if (exportNotification == null) {
                            exportNotification = new ExportNotifier(activityContext);
                            VideoEditorApplication.exportNotifier = exportNotification;
                        }
                        exportNotification.sendExportNotification(mExportNotifyBean, false);
                    }

                    break;
                // Abort path. It removes the notification, marks the export cancelled and reuses
                // the end case, so cleanup and the return to the editor happen in one place.
                case 23: // 导出终止
                    //填写终止状态操作
                    if (exportNotification != null) {
                        exportNotification.sendExportNotification(null, true);
                    }
                    cancelRequested = true;
                    handler.sendEmptyMessage(24);
                    break;
                case 24: // FX_STATE_VIDEO_EXPORT_END
                    if (cancelRequested) {
                        if (mediaDatabase != null) {
                            // The draft result is recorded only while it is still 0: -1 for a
                            // cancelled export, 1 for a finished one. The draft is then saved on a
                            // background thread, and an already recorded result is left unchanged.
                            if (mediaDatabase.isDraftExportSuccessful == 0) {
                                mediaDatabase.isDraftExportSuccessful = -1;
                                saveDraftInBackground();
                            }
                        }
                    } else {
                        if (mediaDatabase != null) {
                            if (mediaDatabase.isDraftExportSuccessful == 0) {
                                mediaDatabase.isDraftExportSuccessful = 1;
                                saveDraftInBackground();
                            }
                        }
                    }
                    // Restoring proEdition from testMode and hdrEnabled from recordAudio is
                    // delayed by one second. The synchronous code below, including the choice
                    // between software and hardware events, therefore still sees the values used
                    // for this export.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(logTag, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:" + FxConfig.proEdition + " FxConfig.video_hw_encode_enable_bak:" + FxConfig.testMode);
                            FxConfig.proEdition = FxConfig.testMode;
                            Logger.info(logTag, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:" + FxConfig.hdrEnabled + " FxConfig.video_hw_decode_enable_bak:" + FxConfig.recordAudio);
                            FxConfig.hdrEnabled = FxConfig.recordAudio;
                        }
                    }, 1000);
                    ExportCrashUtil.getInstance().clear();
                    // Encoder buffers are freed, the GL surface is cleared to black and the
                    // renderer is returned to preview mode before the view is released.
                    VideoEncoder.ReleaseEncodingBuffer();
                    GLES20.glClearColor(0, 0, 0, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxRenderer.setRenderMode(RenderMode.Preview);
                    // Releases the render view and removes it from the container; removeView does
                    // nothing when the view was never added. In crop mode HLRenderThread is
                    // released too. previewView becomes null, so a late engine-ready message
                    // starts nothing.
                    if (previewView != null) {
                        previewView.setInitRunning(false);
                        previewView.release();
                        glContainer.removeView(previewView.getGlView());
                        if (true == FxConfig.cropEnabled) {
                            if (previewView.getGlView() != null) {
                                HLRenderThread.release();
                            }
                        }
                        previewView = null;
                    }
                    // Cancel path. The partial output file is deleted while
                    // VideoCreator.outputPath still holds it. Global export flags are reset,
                    // and the editor reopens with the same media database and current draft.
                    if (cancelRequested) {
                        FileUtil.deleteFile(VideoCreator.outputPath);
                        cancelRequested = false;

                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");

                        // All global export flags are cleared before the editor reopens, so the
                        // next export starts with them reset.
                        FxConfig.cropEnabled = false;
                        MyView.outputMode = false;
                        MyView.outputStarted = false;
                        FxConfig.exportEnabled = false;
                        Logger.info(logTag, "Set MyView.outputMode----7 = " + MyView.outputMode);
                        //退出导出状态
                        exportRunning = false;
                        Intent editorIntent = new Intent(FullScreenExportActivity.this, EditorActivity.class);
                        editorIntent.putExtra("serializableImgData", mediaDatabase);
                        editorIntent.putExtra("draftboxentity", VideoEditorApplication.getInstance().getDraftBoxHandler().getCurrentDraftEntity());
                        startActivity(editorIntent);
                        finish();
                        // proEdition still holds the export-time value here, because its restore
                        // runs a second later.
                        if (!FxConfig.proEdition) {
                            WindowHelper.trackEvent(activityContext, "EXPORT_SW_FG_CANCEL");
                        } else {
                            WindowHelper.trackEvent(activityContext, "EXPORT_HW_BG_CANCEL");
                        }
                    } else {
                        if (!FxConfig.proEdition) {
                            WindowHelper.trackEvent(activityContext, "EXPORT_SW_FG_SUCCESSFUL");
                        } else {
                            WindowHelper.trackEvent(activityContext, "EXPORT_HW_BG_SUCCESSFUL");
                            // The hardware-success preference is written only the first time a
                            // hardware export succeeds.
                            if (!AppPrefs.isHwEncoderSuccessful(activityContext)) {
                                AppPrefs.setHwEncoderSuccessful(activityContext, true);
                            }
                        }
                        // In crop or proEdition mode, an existing notification becomes a 100%
                        // completion notice whose clsName names the studio screen.
                        if (FxConfig.cropEnabled || FxConfig.proEdition) {
                            if (null != exportNotification) {
                                ExportNotifyBean mExportNotifyBean = new ExportNotifyBean();
                                String mTitle = getResources().getString(R.string.app_name);
                                mExportNotifyBean.title = mTitle;
                                mExportNotifyBean.progress = 100;
                                mExportNotifyBean.speedStr = "";
                                mExportNotifyBean.exportInfo = "";
                                mExportNotifyBean.tip = getResources().getString(R.string.export_output_complete);
                                mExportNotifyBean.clsName = "activity.MyStudioActivity";
                                exportNotification.sendExportNotification(mExportNotifyBean, false);
                            }
                        }

                        MyView.outputMode = false;
                        MyView.outputStarted = false;
                        FxConfig.exportEnabled = false;
                        Logger.info(logTag, "Set MyView.outputMode----8 = " + MyView.outputMode);
                        //退出导出状态
                        exportRunning = false;
                        FxConfig.cropEnabled = false;

                        WindowHelper.trackEvent(activityContext, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                        // pendingShare makes the next onResume open ShareResultActivity. Channels
                        // 0 and 1 finish this screen right away. The app-sharing channels and
                        // channel 15, which launches nothing, leave it open, so coming back to it
                        // opens the result screen.
                        pendingShare = true;
                        // The path is copied out before VideoCreator.outputPath is cleared,
                        // because every share branch below reads the local copy.
                        exportPath = VideoCreator.outputPath;

                        String strDuration = "";
                        if (mediaDatabase != null) {
                            strDuration = SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration());
                        }
                        // Saves the record with the formatted duration, whether a name was given,
                        // and the ordinal.
                        VideoEditorApplication.getInstance().saveVideoRecord(exportPath, !TextUtils.isEmpty(exportName), ordinal, strDuration);

                        // A GIF made by encoding and then converting leaves an intermediate MP4
                        // with the same base name. That file is deleted from the export folder and
                        // from a fixed folder under Movies; for /x/clip.gif, /x/clip.mp4 is
                        // removed.
                        if (VideoCreator.gifOutput && !VideoCreator.skipMux) {
                            String gif_outpath = FileUtil.getParentPath(exportPath);
                            FileUtil.deleteFile(gif_outpath + File.separator + FileUtil.removeExtension(FileUtil.getFileName(exportPath)) + ".mp4");
                            FileUtil.deleteFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + "MobiRecorder" + File.separator + "Videoedit" + File.separator + FileUtil.removeExtension(FileUtil.getFileName(exportPath)) + ".mp4");
                        }
                        // outputPath is cleared here; the share branches below read only
                        // exportPath.
                        VideoCreator.outputPath = null;
                        if (shareChannel == 0)//普通导出分享视频
                        {
                            // Channel 0 hands the path and media database to ShareActivity and
                            // finishes this screen, so pendingShare does not fire.
                            Intent iev = new Intent();
                            iev.setClass(activityContext, ShareActivity.class);
                            iev.putExtra("path", exportPath);
                            iev.putExtra("exporttype", "4");
                            iev.putExtra("date", mediaDatabase);
                            iev.putExtra("isDraft", true);
                            iev.putExtra("enableads", true);
                            iev.putExtra("export2share", true);
                            iev.putExtra("shareChannel", shareChannel);
                            VideoEditorApplication.shareState = 0;
                            activityContext.startActivity(iev);
                            ((Activity) activityContext).finish();
                            VideoCreator.outputPath = null;
                        } else if (shareChannel == 1) {
                            // Channel 1 forwards every export parameter to ShareResultActivity and
                            // finishes this screen. The encode size, not the view size, travels as
                            // glViewWidth and glViewHeight.
                            Intent videoIntent = new Intent();
                            videoIntent.setClass(activityContext, ShareResultActivity.class);
                            videoIntent.putExtra("shareChannel", shareChannel);
                            videoIntent.putExtra("export2share", true);
                            videoIntent.putExtra("path", exportPath);
                            videoIntent.putExtra("trimOrCompress", false);
                            videoIntent.putExtra("exporttype", exportType);
                            videoIntent.putExtra("editorType", editorType);
                            videoIntent.putExtra("gif_video_activity", gifVideoSource);
                            videoIntent.putExtra("gif_photo_activity", gifPhotoSource);
                            videoIntent.putExtra("glViewWidth", glExportWidth);
                            videoIntent.putExtra("glViewHeight", glExportHeight);
                            videoIntent.putExtra("date", mediaDatabase);
                            videoIntent.putExtra("exportvideoquality", exportQuality);
                            videoIntent.putExtra("editor_mode", editorMode);
                            VideoEditorApplication.shareState = 0;
                            activityContext.startActivity(videoIntent);
                            ((Activity) activityContext).finish();
                        } else if (shareChannel == 15) {

                        } else if (shareChannel == 2)//WeChat分享
                        {
                            // The fixed target component receives the file only when it exists as
                            // a regular file. From Android 7.0 file URIs may not be passed to
                            // another app, so a FileProvider content URI with a read grant is used
                            // instead. Its authority is the package name plus .fileprovider.
                            if (exportPath != null) {
                                Intent intent = new Intent();
                                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                intent.setComponent(comp);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                File f = new File(exportPath);
                                if (f.exists() && f.isFile()) {
                                    intent.setType("video/*");
                                    Uri uri = Uri.fromFile(f);
                                    //7.0适配
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(activityContext,
                                                activityContext.getPackageName() + ".fileprovider",
                                                f);
                                    }
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(intent);
                                }
                            }
                        } else if (shareChannel == 3) {
                            // Channels 3, 4, 5, 6, 7, 8 and 11 send to the activity described by
                            // the paramResolveInfo extra, which these branches read directly from
                            // the launching intent.
                            ResolveInfo ri = getIntent().getParcelableExtra("paramResolveInfo");
                            if (exportPath != null) {
                                ComponentName comp = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                                Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                                instagramIntent.setType("video/*");
                                instagramIntent.setComponent(comp);
                                File f = new File(exportPath);
                                if (f.exists() && f.isFile()) {
                                    instagramIntent.setType("video/*");
                                    Uri insuri = Uri.fromFile(f);
                                    //7.0适配
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        instagramIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        insuri = FileProvider.getUriForFile(activityContext,
                                                activityContext.getPackageName() + ".fileprovider",
                                                f);
                                    }
                                    instagramIntent.putExtra(Intent.EXTRA_STREAM, insuri);
                                    startActivity(instagramIntent);
                                }
                            }
                        } else if (shareChannel == 4) {
                            ResolveInfo lineRi = getIntent().getParcelableExtra("paramResolveInfo");
                            if (exportPath != null) {
                                Intent lineIntent = new Intent();
                                ComponentName comp = new ComponentName(lineRi.activityInfo.applicationInfo.packageName, lineRi.activityInfo.name);
                                lineIntent.setComponent(comp);
                                lineIntent.setAction(Intent.ACTION_SEND);
                                lineIntent.setType("video/*");
                                File f = new File(exportPath);
                                if (f.exists() && f.isFile()) {
                                    lineIntent.setType("video/*");
                                    Uri uri = Uri.fromFile(f);
                                    //7.0适配
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        lineIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        uri = FileProvider.getUriForFile(activityContext,
                                                activityContext.getPackageName() + ".fileprovider",
                                                f);
                                    }
                                    lineIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(lineIntent);
                                }
                            }
                        } else if (shareChannel == 5) {
                            ResolveInfo twitterRi = getIntent().getParcelableExtra("paramResolveInfo");
                            if (exportPath != null) {
                                // Below Android 7.0 the stream is Uri.parse of the bare path, with
                                // no file scheme; from 7.0 the FileProvider URI replaces it.
                                // Title, subject and hashtag text are added as extras.
                                Uri uri = Uri.parse(exportPath);

                                ComponentName componentName = new ComponentName(twitterRi.activityInfo.applicationInfo.packageName, twitterRi.activityInfo.name);

                                Uri twitterUri = uri;
                                Intent twitterIntent = new Intent(Intent.ACTION_SEND);
                                twitterIntent.setType("video/*");
                                twitterIntent.setComponent(componentName);
                                twitterIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                twitterIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                twitterIntent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");

                                //7.0适配
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    twitterIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    twitterUri = FileProvider.getUriForFile(activityContext,
                                            activityContext.getPackageName() + ".fileprovider",
                                            new File(exportPath));
                                }
                                twitterIntent.putExtra(Intent.EXTRA_STREAM, twitterUri);

                                startActivity(twitterIntent);
                            }
                        } else if (shareChannel == 6)//Youtube分享
                        {
                            Uri uri;

                            // Registers the file in MediaStore to get a content URI. From Android
                            // 7.0 that URI is later replaced by a FileProvider URI anyway.
                            ContentValues values = new ContentValues(4);
                            // DATE_ADDED is stored in seconds, hence the division of the
                            // millisecond clock by 1000.
                            values.put(MediaStore.Video.Media.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            Logger.info("cxs", "share path = " + exportPath);
                            values.put(MediaStore.Video.Media.DATA, exportPath);
                            ContentResolver contentResolver = activityContext.getContentResolver();
                            uri = contentResolver.insert(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            // If the insert returns null, an existing row is looked up by path. If
                            // that also fails, a toast is shown, a failure event is tracked, and
                            // handleMessage returns without sharing.
                            if (uri == null) {
                                String vidoeUri = findVideoUriByPath(activityContext, exportPath);
                                if (vidoeUri != null) {
                                    uri = Uri.parse(vidoeUri);
                                } else {
                                    ToastUtil.showTextWithGravity(activityContext.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                                    WindowHelper.trackEvent(activityContext, "SHARE_VIA_YOUTUBE_FAIL");
                                    return;
                                }
                            }
                            ResolveInfo youtubeRi = getIntent().getParcelableExtra("paramResolveInfo");

                            ComponentName componentName = new ComponentName(youtubeRi.activityInfo.applicationInfo.packageName, youtubeRi.activityInfo.name);

                            Intent youtubeIntent = new Intent(Intent.ACTION_SEND);
                            youtubeIntent.setType("video/*");
                            youtubeIntent.setComponent(componentName);
                            youtubeIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            youtubeIntent.putExtra(Intent.EXTRA_SUBJECT, "Created byMaster Recorder:http://recorderapp.example/free\n#Master Recorder");
                            youtubeIntent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                            //7.0适配
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                youtubeIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(activityContext,
                                        activityContext.getPackageName() + ".fileprovider",
                                        new File(exportPath));
                            }
                            youtubeIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(youtubeIntent);
                        } else if (shareChannel == 7) {
                            Intent loopIntent = getIntent();
                            ResolveInfo loopRi = loopIntent.getParcelableExtra("paramResolveInfo");
                            Uri uri = Uri.fromFile(new File(exportPath));
                            // When the chosen app has the hard-coded video package name, the
                            // MediaStore route of channel 6 is used. Otherwise a plain ACTION_SEND
                            // goes to the resolved package and activity.
                            if (loopRi.activityInfo.packageName.equals("com.google.android.youtube")) {
                                Uri youtubeUri;
                                ContentValues values = new ContentValues(4);
                                values.put(MediaStore.Video.Media.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                Logger.info("cxs", "share path = " + exportPath);
                                values.put(MediaStore.Video.Media.DATA, exportPath);
                                ContentResolver contentResolver = activityContext.getContentResolver();
                                youtubeUri = contentResolver.insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                if (youtubeUri == null) {
                                    String vidoeUri = findVideoUriByPath(activityContext, exportPath);
                                    if (vidoeUri != null) {
                                        youtubeUri = Uri.parse(vidoeUri);
                                    } else {
                                        ToastUtil.showTextWithGravity(activityContext.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
                                        WindowHelper.trackEvent(activityContext, "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    }
                                }

                                ComponentName componentName = new ComponentName(loopRi.activityInfo.applicationInfo.packageName, loopRi.activityInfo.name);

                                Intent youtubeIntent = new Intent(Intent.ACTION_SEND);
                                youtubeIntent.setType("video/*");
                                youtubeIntent.setComponent(componentName);
                                youtubeIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                youtubeIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                youtubeIntent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                                //7.0适配
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    youtubeIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    youtubeUri = FileProvider.getUriForFile(activityContext,
                                            activityContext.getPackageName() + ".fileprovider",
                                            new File(exportPath));
                                }
                                youtubeIntent.putExtra(Intent.EXTRA_STREAM, youtubeUri);
                                startActivity(youtubeIntent);
                            } else {
                                Logger.debug("shareDefault", "packageName" + loopRi.activityInfo.packageName + "name" + loopRi.activityInfo.name);
                                //Make new intent
                                Intent msg1Intent = new Intent(Intent.ACTION_SEND);
                                msg1Intent.setType("video/*");
                                //7.0适配
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    msg1Intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    uri = FileProvider.getUriForFile(activityContext,
                                            activityContext.getPackageName() + ".fileprovider",
                                            new File(exportPath));
                                }
                                msg1Intent.putExtra(Intent.EXTRA_STREAM, uri);
                                msg1Intent.putExtra(Intent.EXTRA_TEXT,"#Master Recorderapp made with @Master Recorderapp");
                                msg1Intent.setComponent(new ComponentName(loopRi.activityInfo.packageName, loopRi.activityInfo.name));
                                startActivity(msg1Intent);
                            }
                        } else if (shareChannel == 8) {
                            Uri uri;

                            uri = Uri.parse(exportPath);
                            Intent fbloop = getIntent();
                            ResolveInfo fbloopRi = fbloop.getParcelableExtra("paramResolveInfo");

                            ComponentName componentName = new ComponentName(fbloopRi.activityInfo.packageName, fbloopRi.activityInfo.name);

                            Uri fbloopUri = uri;
                            Intent fbloopIntent = new Intent(Intent.ACTION_SEND);
                            fbloopIntent.setType("video/*");
                            fbloopIntent.setComponent(componentName);
                            fbloopIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            fbloopIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            fbloopIntent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");

                            //7.0适配
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                fbloopIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                fbloopUri = FileProvider.getUriForFile(activityContext,
                                        activityContext.getPackageName() + ".fileprovider",
                                        new File(exportPath));
                            }
                            fbloopIntent.putExtra(Intent.EXTRA_STREAM, fbloopUri);
                            // Start failures, such as ActivityNotFoundException for a component
                            // that is not installed, are logged and ignored.
                            try {
                                startActivity(fbloopIntent);
                            } catch (Exception ex) {
                                Logger.info(logTag, ex.toString());
                            }
                        } else if (shareChannel == 9)//WhatsApp分享
                        {
                            Uri whatsappUri;
                            whatsappUri = Uri.parse(exportPath);

                            // Channel 9 uses a fixed component instead of the resolve info; a
                            // failure to start is only printed.
                            ComponentName componentName = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");

                            Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                            whatsAppIntent.setType("video/*");
                            whatsAppIntent.setComponent(componentName);
                            whatsAppIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            whatsAppIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            whatsAppIntent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                            //7.0适配
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                whatsAppIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                whatsappUri = FileProvider.getUriForFile(activityContext,
                                        activityContext.getPackageName() + ".fileprovider",
                                        new File(exportPath));
                            }
                            whatsAppIntent.putExtra(Intent.EXTRA_STREAM, whatsappUri);
                            try {
                                startActivity(whatsAppIntent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (shareChannel == 10)//短信分享
                        {
                            File file = new File(exportPath);

                            // Channel 10 builds an ACTION_SEND with an smsto: data URI, the file
                            // name as subject, and a body text from resources with one substring
                            // replaced.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));

                            shareIntent.putExtra("subject", file.getName());
                            shareIntent.setType("video/*");
                            shareIntent.putExtra("body", getResources().getString(R.string.send_to_friend_sms).replace("V Recorder", " Master Recorder"));
                            Uri smsUri = Uri.fromFile(file);
                            //7.0适配
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                smsUri = FileProvider.getUriForFile(activityContext,
                                        activityContext.getPackageName() + ".fileprovider",
                                        new File(exportPath));
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, smsUri);
                            startActivity(shareIntent);
                        } else if (shareChannel == 11) {
                            Uri messengerUri;
                            ResolveInfo messengerRi = getIntent().getParcelableExtra("paramResolveInfo");
                            messengerUri = Uri.fromFile(new File(exportPath));

                            ComponentName componentName = new ComponentName(messengerRi.activityInfo.applicationInfo.packageName, messengerRi.activityInfo.name);
                            Intent messengerIntent = new Intent(Intent.ACTION_SEND);
                            messengerIntent.setType("video/*");
                            messengerIntent.setComponent(componentName);
                            messengerIntent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
                            //7.0适配
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                messengerIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                messengerUri = FileProvider.getUriForFile(activityContext,
                                        activityContext.getPackageName() + ".fileprovider",
                                        new File(exportPath));
                            }
                            // resolveActivity returns null when no installed activity matches the
                            // explicit component, so the share is skipped instead of throwing.
                            messengerIntent.putExtra(Intent.EXTRA_STREAM, messengerUri);
                            //检查是否有应用接收
                            if (messengerIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(messengerIntent);
                            }
                        } else if (shareChannel == 14)//Messenger分享
                        {
                            // Channel 14 goes through MessengerUtils with type video/mp4, request
                            // code 1 and the static instance as the calling activity. Below
                            // Android 7.0 a file URI built from the path is used.
                            Uri messengerUri = Uri.parse("file://" + exportPath);

                            //7.0适配
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                messengerUri = FileProvider.getUriForFile(activityContext,
                                        activityContext.getPackageName() + ".fileprovider",
                                        new File(exportPath));
                            }
                            ShareToMessengerParams shareToMessengerParams =
                                    ShareToMessengerParams.newBuilder(messengerUri, "video/mp4")
                                            .setMetaData("{ \"video\" : \"video\" }")
                                            .build();
                            MessengerUtils.shareToMessenger(
                                    instance,
                                    1,
                                    shareToMessengerParams);
                        } else if (shareChannel == 13) {
                            File file = new File(exportPath);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);

                            shareIntent.putExtra("subject", file.getName());
                            shareIntent.setType("video/*");
                            shareIntent.putExtra("body", getResources().getString(R.string.send_to_friend_sms).replace("V Recorder", " Master Recorder"));
                            Uri smsUri = Uri.fromFile(file);
                            //7.0适配
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                smsUri = FileProvider.getUriForFile(activityContext,
                                        activityContext.getPackageName() + ".fileprovider",
                                        new File(exportPath));
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, smsUri);
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Back is ignored during a single-video-to-GIF export; otherwise it acts like the cancel
     * button.
     */
    @Override
    public void onBackPressed() {
        if (singleVideoToGif == null || !singleVideoToGif.equals("single_video_to_gif")) {
            confirmCancelExport();
        }
    }

    /**
     * Stops a running export. On the full layout a confirm dialog asks first. On the 480x320
     * layout the first press shows a toast, and a second press within two seconds stops. Stopping
     * calls the abort matching exportState and sets cancelRequested, and the end message later
     * takes the cancel path from that flag.
     */
    private void confirmCancelExport() {

        if (VideoEditorApplication.getScreenSize(activityContext, true) * VideoEditorApplication.screenHeight != 153600) {
            new AlertDialog.Builder(activityContext).setMessage(R.string.quit_exporting_your_video).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // State 1, muxing, aborts the native muxer. State 0, encoding, aborts the
                    // software encoder; in proEdition it instead clears
                    // MyView.encodeFrameIsNotEnded and, with the asymutex flag, also aborts the
                    // muxer and sets VideoCreator.muxerAborted. In state 2 no abort is called and
                    // only the flag is set.
                    if (1 == exportState) {
                        Logger.info("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                    } else if (0 == exportState) {
                        if (!FxConfig.proEdition) {
                            Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                            VideoEncoder.AbortEncode();
                        } else {
                            Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                            MyView.encodeFrameIsNotEnded = false;
                            Logger.info(logTag, "Set encodeFrameIsNotEnded----9 = " + MyView.encodeFrameIsNotEnded);
                            Logger.info(logTag, "video_hw_decode_encode_asymutex_enable:" + FxConfig.video_hw_decode_encode_asymutex_enable);
                            if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                                VideoMuxer.nativeAbortTranscodingRunningInfo();
                                VideoCreator.muxerAborted = true;
                            }
                        }
                    }
                    cancelRequested = true;
                    WindowHelper.trackEvent(activityContext, "OUTPUT_STOP_EXPORTING");
                    // Ad rotation goes back to the first entry, and the ad handler, when present,
                    // is released and disabled.
                    FullScreenAdHandle.getInstance().setAdListIndex(0);
                    if (adHandler != null) {
                        adHandler.release();
                        adHandler.setEnabled(false);
                    }
                }
            }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            // Same abort steps as the dialog path, without touching the ad handler.
            if (true == stopPressedRecently) {
                if (1 == exportState) {
                    Logger.info("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                    VideoMuxer.nativeAbortTranscodingRunningInfo();
                } else if (0 == exportState) {
                    if (!FxConfig.proEdition) {
                        Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                        VideoEncoder.AbortEncode();
                    } else {
                        Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                        MyView.encodeFrameIsNotEnded = false;
                        Logger.info(logTag, "Set encodeFrameIsNotEnded----9 = " + MyView.encodeFrameIsNotEnded);
                        Logger.info(logTag, "video_hw_decode_encode_asymutex_enable:" + FxConfig.video_hw_decode_encode_asymutex_enable);
                        if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                            VideoMuxer.nativeAbortTranscodingRunningInfo();
                            VideoCreator.muxerAborted = true;
                        }
                    }
                }
                cancelRequested = true;
                WindowHelper.trackEvent(activityContext, "OUTPUT_STOP_EXPORTING");
            } else {
                ToastUtil.showTextWithGravity(activityContext.getResources().getString(R.string.stop_exporting_video_tip), -1, Toast.LENGTH_LONG);
                // The timer thread sets the flag, sleeps 2000 ms and clears it; if interrupted,
                // the flag stays set.
                new Thread() {
                    @Override
                    public void run() {
                        stopPressedRecently = true;
                        try {
                            Thread.sleep(2000);
                            stopPressedRecently = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Releases ads, resets the static export flags on MyView and FxConfig, and unregisters the
     * screen receiver. This runs on every destroy, whether the export finished, was cancelled or
     * was interrupted.
     */
    @Override
    protected void onDestroy() {
        Logger.info(logTag, "onDestroy begin");
        Logger.debug("WebViewURLAd", "onDestroy");
        FullScreenAdHandle.getInstance().setAdListIndex(0);
        if (adHandler != null) {
            adHandler.release();
            adHandler.setEnabled(false);
        }
        MyView.outputStarted = false;
        MyView.outputMode = false;
        MyView.exportRunning = false;
        FxConfig.exportEnabled = false;
        Logger.info(logTag, "Set MyView.outputMode----6 = " + MyView.outputMode);

        super.onDestroy();
        screenReceiver.unregister();

        // FxConfig.previewWidth and screenWidth are restored from gridSizeA and gridSizeB only
        // when previewWidth is 1080 and both are non-zero. The two are then zeroed so the restore
        // happens once; for example, 720 and 1280 give previewWidth 720 and screenWidth 1280.
        if (FxConfig.previewWidth == 1080 && FxConfig.gridSizeA != 0 && FxConfig.gridSizeB != 0) {
            FxConfig.previewWidth = FxConfig.gridSizeA;
            FxConfig.screenWidth = FxConfig.gridSizeB;
            FxConfig.gridSizeA = 0;
            FxConfig.gridSizeB = 0;
        }
        // The app-wide notification is cleared only when cancelRequested is false. The cancel path
        // in message 24 resets that flag before finishing, so it is cleared then as well.
        if (!cancelRequested) {
            if (null != VideoEditorApplication.exportNotifier) {
                VideoEditorApplication.exportNotifier.sendExportNotification(null, true);
                VideoEditorApplication.exportNotifier = null;
            }
        }
    }

    @Override
    protected void onPause() {
        Logger.info(logTag, "onPause begin");
        // Releasing here pairs with the acquire in onResume, so the screen is not kept bright
        // while another screen is on top.
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.info(logTag, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.info(logTag, "onResume begin");
        super.onResume();
        // A screen-bright wake lock with no timeout, matched by the release in onPause.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, ":XYTEST");
            wakeLock.acquire();
        }

        // Runs once after a share that left this screen open. pendingShare is cleared first so the
        // result screen opens a single time, with the same extras as share channel 1.
        if (pendingShare) {
            pendingShare = false;
            Intent iev = new Intent();
            iev.setClass(activityContext, ShareResultActivity.class);
            iev.putExtra("gif_video_activity", gifVideoSource);
            iev.putExtra("gif_photo_activity", gifPhotoSource);
            iev.putExtra("shareChannel", shareChannel);
            iev.putExtra("export2share", true);
            iev.putExtra("path", exportPath);
            iev.putExtra("trimOrCompress", false);
            iev.putExtra("exporttype", exportType);
            iev.putExtra("editorType", editorType);
            iev.putExtra("glViewWidth", glExportWidth);
            iev.putExtra("glViewHeight", glExportHeight);
            iev.putExtra("date", mediaDatabase);
            iev.putExtra("exportvideoquality", exportQuality);
            iev.putExtra("editor_mode", editorMode);
            activityContext.startActivity(iev);
            ((Activity) activityContext).finish();
            VideoCreator.outputPath = null;
        }
    }

    /**
     * Looks up a MediaStore video whose DATA column matches path and returns its content URI as
     * text; id 42 gives the external video URI plus /42. The path is used as a LIKE pattern, so %
     * and _ in it act as wildcards. With no matching row it returns null. Any exception, including
     * a null cursor, shows a toast, tracks a failure event and returns the value assigned so far.
     */
    public static String findVideoUriByPath(Context context, String path) {
        ContentResolver cr = context.getContentResolver();
        String videoUriStr = null;
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = {MediaStore.Video.Media._ID};
            String[] selectionArgs = new String[]{path};
            Cursor cursor = cr.query(
                    uri, projection,
                    MediaStore.Video.Media.DATA + " LIKE ?", selectionArgs, null);
            // moveToFirst runs before the count check; with an empty result, the count check
            // returns null before any column is read.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            Logger.debug("cxs", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            long videoId = cursor.getLong(columnIndex);
            cursor.close();
            if (videoId != -1) {
                videoUriStr = uri.toString() + "/" + videoId;
            }
            Logger.info("cxs", "videoUriStr=" + videoUriStr);
        } catch (Exception e) {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
            WindowHelper.trackEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
            return videoUriStr;
        }
        return videoUriStr;
    }

    /**
     * Callable from WebView JavaScript when this object is registered as an interface. It shows
     * the name as a short toast, and "" + name turns null into the text null.
     */
    @JavascriptInterface
    public void add(String name) {
        Toast.makeText(activityContext, "" + name, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        Logger.info(logTag, "onStart begin");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.info(logTag, "onStop begin");
        super.onStop();
    }

    /**
     * Losing focus does nothing. The first focus starts the export and the fly-in animation.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info(logTag, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            Logger.info(logTag, "onWindowFocusChanged-wh hasFocus == false");
            return;
        }
        // The flag is cleared first so later focus changes, such as after a dialog closes, don't
        // run this block again; startExport's own null check also guards against a second start.
        if (needsLayoutSetup) {
            needsLayoutSetup = false;

            setupExportInfoTip();
            updateProgress(0);
            startExport();

            if (VideoEditorApplication.getScreenSize(activityContext, true) * VideoEditorApplication.screenHeight != 153600) {
                // On the full layout the five images fly to the wave view in three waves, at 300,
                // 800 and 1300 ms, and each flight lasts 1500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftFirstImage.setVisibility(View.VISIBLE);
                        rightFirstImage.setVisibility(View.VISIBLE);
                        flyImageToWave(leftFirstImage, 1500);
                        flyImageToWave(rightFirstImage, 1500);
                    }
                }, 300);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftSecondImage.setVisibility(View.VISIBLE);
                        rightSecondImage.setVisibility(View.VISIBLE);
                        flyImageToWave(leftSecondImage, 1500);
                        flyImageToWave(rightSecondImage, 1500);
                    }
                }, 800);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        middleImage.setVisibility(View.VISIBLE);
                        flyImageToWave(middleImage, 1500);
                    }
                }, 1300);

                UserInfoPrefs.getGooglePlaySub(activityContext).booleanValue();
            }
            Logger.info(logTag, "onWindowFocusChanged glWidth:" + previewView.getGlView().getWidth() + " glHeight:" + previewView.getGlView().getHeight() + " glExportWidth:" + glExportWidth + " glExportHeight:" + glExportHeight);
        }
    }

    /**
     * Puts a new ad view into whichever slot is hidden and slides the two slots: if nextAdLayout
     * is gone it receives the ad, otherwise stayInPageLayout does. firstAdVisible is set first
     * because the animation listeners read it. A null view is ignored. The slots and animations
     * exist only on the full layout for non-subscribers.
     */
    public void onScrollAdView(View v) {
        Logger.info("FullScreenAD", "切换");
        if (null == v) {
            return;
        }
        if (nextAdLayout.getVisibility() == View.GONE) {
            Logger.debug("ViewAD", "gone");
            firstAdVisible = true;
            nextAdLayout.removeAllViews();
            nextAdLayout.addView(v);
            stayInPageLayout.startAnimation(adSlideOutAnimation);
            nextAdLayout.startAnimation(adSlideInAnimation);
        } else {
            Logger.debug("ViewAD", "visible");
            firstAdVisible = false;
            stayInPageLayout.removeAllViews();
            stayInPageLayout.addView(v);
            nextAdLayout.startAnimation(adSlideOutAnimation);
            stayInPageLayout.startAnimation(adSlideInAnimation);
        }
    }

    /**
     * Sets the circular bar and percentage text on both layouts, and the wave view only on the
     * full layout, where it exists.
     */
    private void updateProgress(int progress) {
        circularProgress.setProgress(progress);
        if (VideoEditorApplication.getScreenSize(activityContext, true) * VideoEditorApplication.screenHeight != 153600) {
            waveProgress.setProgressValue(progress);
        }
        progressText.setText(progress + "%");
    }

    /**
     * 让图片沿曲线飞向波浪进度条
     * @param imageView
     */
    private void flyImageToWave(final BezierImageView imageView, int duration) {

        // Start point: the image's x in window coordinates and the vertical centre of its own
        // bounds.
        int[] locStart = new int[2];
        imageView.getLocationInWindow(locStart);
        imageView.setStartPosition(new Point(locStart[0], (imageView.getTop() + (imageView.getBottom() - imageView.getTop()) / 2)));

        int[] locEnd = new int[2];
        waveProgress.getLocationInWindow(locEnd);
        // End point: centred horizontally over waveProgress, with the image's bottom on the wave
        // view's bottom. A wave view from 100 to 500 and a 60-pixel-wide image give x = 100 + 200
        // - 30 = 270.
        int leftEnd = waveProgress.getLeft() + (waveProgress.getRight() - waveProgress.getLeft()) / 2 - imageView.getWidth() / 2;
        imageView.setEndPosition(new Point(leftEnd, waveProgress.getBottom() - imageView.getHeight()));
        imageView.startBezierAnimation(duration);
    }

    /**
     * Turns the view 270 degrees about its centre in 10 ms and keeps it there because of
     * fillAfter, so the turn looks instant.
     */
    public void showAnimation(View view) {
        RotateAnimation rotateAnimation1 = new RotateAnimation(0, 270,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        //设置动画持续时间
        rotateAnimation1.setDuration(10);
        rotateAnimation1.setFillAfter(true);
        //启动动画
        view.startAnimation(rotateAnimation1);
    }
}
