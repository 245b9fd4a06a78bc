/*
 * Holds the app's floating overlays in static fields and adds or removes them through one cached
 * WindowManager. The overlays are a record panel, a small dot with its bubble group, a screenshot
 * dot, a centred count view, a dim tools view, a rating window and a camera preview. Most show
 * methods first check the overlay permission and build their LayoutParams, using
 * TYPE_APPLICATION_OVERLAY on Android O and later and TYPE_PHONE before. They add a view only
 * while its field is null, so repeated calls don't stack windows. Single remove methods detach one
 * view and null its field but mostly keep its params, so the next show reuses the last position;
 * removeAllWindows clears all of it and unregisters the context from EventBus.
 */
package com.obsavel.videoeditor.windowmanager;

import com.obsavel.videoeditor.tool.DensityUtil;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import ads.AdConfig;
import analytics.AnalyticsTracker;
import app.util.CameraUtil;
import app.util.DialogUtils;
import app.util.OrientationDetector;

public class FloatWindowManager {
    public static final String TAG = "r0";
    //标记是否是悬浮窗显示的状态
    public static boolean isFloating = false;
    /**
     * Cached by getWindowManager from the first context passed in, and reset to null only by
     * removeAllWindows.
     */
    private static WindowManager windowManager;
    //悬浮窗View(大暂停录屏悬浮窗)
    public static FloatBigWindowView floatRecordView;
    /**
     * Set when showBubbleWindow adds the bubble group and nulled by removeBubbleWindow;
     * isAnyWindowShowing reads it.
     */
    public static FloatGroupView bubbleView;
    //小圆点View
    private static FloatWindowSmallView smallWindowView;
    //悬浮窗参数(大暂停录屏悬浮窗)
    private static WindowManager.LayoutParams floatRecordParams;
    /**
     * The same object is handed to the small dot view through setParams, and showBubbleWindow
     * reads its y to line the bubble group up with the dot.
     */
    private static WindowManager.LayoutParams smallWindowParams;
    private static FloatScreenShotView screenShotWindowView;
    private static WindowManager.LayoutParams screenShotParams;
    private static WindowManager.LayoutParams centerParams;
    public static CountTimerView centerView;
    /**
     * Last side and y passed to showBubbleWindow, returned by isLeftSide and getYPosition;
     * removeAllWindows leaves them as they are.
     */
    private static float yPosition;
    private static boolean isLeftSide;
    private static FloatToolsView dimOverlayView;
    private static RateUsWindowView ratingView;
    private static WindowManager.LayoutParams ratingParams;
    private static WindowManager.LayoutParams dimOverlayParams;
    public static FloatCameraPreviewView cameraPreviewView;
    /**
     * Rebuilt on every new camera preview and nulled together with the view.
     */
    static WindowManager.LayoutParams cameraParams;

    /**
     * Created at class initialisation, so it posts to the looper of the thread that first loads
     * this class; showCameraPreview uses it to defer adding the preview window.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Written by ForegroundNotifier whenever the notification is updated for a recording state.
     */
    public static boolean isRecording;

    /**
     * With isRecording false the persisted open switch is also turned off, so showSmallWindow
     * won't bring the dot back; true keeps the switch and clears only the showing flag. If
     * removeView throws, the exception is printed and the field stays set.
     */
    public static void removeScreenShotWindow(Context context, boolean isRecording) {
        try {
            if (screenShotWindowView != null) {
                if (!isRecording) {
                    AppPrefs.setFloatScreenShotOpen(context, false);
                }
                AppPrefs.setScreenShotWindowShowing(context, false);
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(screenShotWindowView);
                screenShotWindowView = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 隐藏小悬浮窗
     */
    public static void hideSmallWindow(Context context) {
        try {
            // Only makes the dot INVISIBLE: it stays attached and in smallWindowView, so
            // showSmallWindow can make it VISIBLE again and isAnyWindowShowing still counts it.
            if (smallWindowView != null) {
                smallWindowView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }

    }

    /**
     * Only when AdConfig.styleType is 2 and the stored five_stars_ad_status is 1 is the overlay
     * window used; every other case, including the default 0, goes to DialogUtils. isClicked is
     * fixed to false, so each path's own eligibility checks apply.
     */
    public static void showRatingOrAd(Context context) {
        if (AdConfig.styleType == 2) {
            int fiveStarAdStatus = AppPrefs.getPreferenceIntOrDefault(context, "five_stars_ad_status", 0);
            if (fiveStarAdStatus == 1) {
                // 使用弹窗
                showRatingWindow(context, false);
            } else {
                DialogUtils.showRateUsIfNeeded(context, false);
            }
        } else {
            DialogUtils.showRateUsIfNeeded(context, false);
        }
    }

    /**
     * Same choice as showRatingOrAd, but forwards isClicked, which lets showRatingWindow skip its
     * date and count checks when true.
     */
    public static void showRatingOrAdWithFlag(Context context, boolean isClicked) {
        if (AdConfig.styleType == 2) {
            int fiveStarAdStatus = AppPrefs.getPreferenceIntOrDefault(context, "five_stars_ad_status", 0);
            if (fiveStarAdStatus == 1) {
                // 使用弹窗
                showRatingWindow(context, isClicked);
            } else {
                DialogUtils.showRateUsIfNeeded(context, isClicked);
            }
        } else {
            DialogUtils.showRateUsIfNeeded(context, isClicked);
        }
    }

    /**
     * Returns false, after a short toast, only on Android M and later when the app can't draw
     * overlays and SYSTEM_ALERT_WINDOW isn't granted either; below M it always returns true. Both
     * values are logged at error level.
     */
    private static boolean checkOverlayPermission(Context context) {
        boolean granted = true;
        boolean isCanDrawOverlay = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isCanDrawOverlay = Settings.canDrawOverlays(context);
            if (!isCanDrawOverlay && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, R.string.string_refuse_premission_text, Toast.LENGTH_SHORT).show();
                granted = false;
            }
        }
        Logger.error(TAG,"granted: "+granted);
        Logger.error(TAG,"isCanDrawOverlay: "+isCanDrawOverlay);
        return granted;
    }

    /**
     * 显示大悬浮窗
     */
    public static void showFloatRecordWindow(Context context) {
        if (!checkOverlayPermission(context)) return;
        WindowManager windowManager = getWindowManager(context);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if (floatRecordView == null) {
            floatRecordView = new FloatBigWindowView(context);
            // Params survive removeFloatRecordWindow and are built only once, so a re-shown panel
            // keeps its position until removeAllWindows clears them. FLAG_NOT_TOUCHABLE is OR-ed
            // into the flags, so touches on the panel pass through to what lies below.
            if (floatRecordParams == null) {
                floatRecordParams = new WindowManager.LayoutParams();
                // With BOTTOM gravity y is the distance from the bottom edge, which puts the
                // panel's centre a quarter of the screen up: for a 2000 px screen and a 200 px
                // window, y = 500 - 100 = 400.
                floatRecordParams.y = (screenHeight / 4) - (FloatBigWindowView.windowHeight / 2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //8.0新特性。之前的TYPE_PHONE已经弃用了，如果需要在其他应用之上显示提示信息，需要使用该类型
                    floatRecordParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    floatRecordParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置悬浮窗的Type
                }
                // 设置悬浮窗flag
                floatRecordParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                // 设置悬浮窗的图片透明
                floatRecordParams.format = PixelFormat.RGBA_8888;
                //设置悬浮窗出现或消失时的动画
                floatRecordParams.windowAnimations = R.style.sticker_popup_animation;
                //设置悬浮窗显示的位置和不同屏幕的偏移
                floatRecordParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                //设置悬浮窗宽度
                floatRecordParams.width = FloatBigWindowView.windowWidth;
                //设置悬浮窗高度
                floatRecordParams.height = FloatBigWindowView.windowHeight;

            }
            //添加悬浮窗视图
            windowManager.addView(floatRecordView, floatRecordParams);
        }
    }

    /**
     * 显示摄像头预览悬浮窗
     *
     * @param context 应用的上下文。
     * @return 如果成功显示悬浮窗，返回true，否则false
     */
    @SuppressLint("ClickableViewAccessibility")
    public static boolean showCameraPreview(Context context) {
        // Without camera support or permission it starts PermissionDelegateActivity with action
        // requestCamera and returns false; NEW_TASK is needed because the context may not be an
        // Activity.
        if (!CameraUtil.checkCameraSupport(context) || !CameraUtil.hasCameraPermission(context)) {
            Intent intent = new Intent(context, PermissionDelegateActivity.class);
            intent.putExtra("action", "requestCamera");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
        // An existing preview counts as success and is left untouched.
        if (cameraPreviewView != null)
            return true;
        // The orientation listener starts before the view exists; removeCameraPreview stops it.
        FloatCameraController.getInstance().startOrientationListener(context);
        //获取系统窗口。
        WindowManager windowManager = getWindowManager(context);
        //加载布局
        cameraPreviewView = new FloatCameraPreviewView(context);
        final TextureView textureView =
                cameraPreviewView.findViewById(R.id.textureView);
        final ImageView iv_switch_camera = (ImageView) cameraPreviewView
                .findViewById(R.id.iv_switch_camera);
        cameraParams = new WindowManager.LayoutParams();
        //设置类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0新特性。之前的TYPE_PHONE已经弃用了，如果需要在其他应用之上显示提示信息，需要使用该类型
            cameraParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            cameraParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置悬浮窗的Type
        }
        //设置效果为背景透明
        cameraParams.format = PixelFormat.RGBA_8888;
        //设置flags
        cameraParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        //设置gravity。
        cameraParams.gravity = Gravity.LEFT | Gravity.TOP;
        //获取设备状态
        AppPrefs.getRecordCameraRate(context);
        int dirType = OrientationDetector.getDisplayRotation(context);
        int sizeWh = AppPrefs.getRecordCameraDisplayWhRate(context);
        int maxSize = DensityUtil.dip2px(context, 212);
        // The stored bounds are read as x, y, size and, at index 4, a bottom margin for the
        // TextureView. A stored size of 0 falls back to maxSize, which is 212 dp in pixels.
        int[] translationXY = AppPrefs.getCameraWindowBounds(context, maxSize);
        int saveCameraSize = translationXY[2] == 0 ? maxSize : translationXY[2];
        cameraParams.x = translationXY[0];
        cameraParams.y = translationXY[1];
        int bottomMargin = translationXY[4];
        RelativeLayout.LayoutParams btParms =
                (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        btParms.setMargins(0, 0, 0, bottomMargin);
        textureView.setLayoutParams(btParms);
        cameraPreviewView.setControlSize(saveCameraSize);
        // Rotations other than 90 and 270 make the 16:9 and 4:3 modes taller than wide, and 90 or
        // 270 make them wider. With size 600, mode 1 gives height 1066 (600*16/9 with integer
        // division) upright and 337 (600*9/16) rotated. Width is the saved size in both branches,
        // and a mode other than 0, 1 or 2 keeps the height the LayoutParams constructor set.
        if (dirType != 90 && dirType != 270) {
            cameraParams.width = saveCameraSize;
            if (sizeWh == 0) {
                cameraParams.height = saveCameraSize;
            } else if (sizeWh == 1) {
                cameraParams.height = saveCameraSize * 16 / 9;
            } else if (sizeWh == 2) {
                cameraParams.height = saveCameraSize * 4 / 3;
            }
        } else {
            cameraParams.width = saveCameraSize;
            if (sizeWh == 0) {
                cameraParams.height = saveCameraSize;
            } else if (sizeWh == 1) {
                cameraParams.height = saveCameraSize * 9 / 16;
            } else if (sizeWh == 2) {
                cameraParams.height = saveCameraSize * 3 / 4;
            }
        }
        // Adding the window is posted, so it happens after this method has returned true;
        // attachCameraPreview re-checks the fields in case the preview was removed in between.
        mainHandler.post(() -> attachCameraPreview(context, textureView, iv_switch_camera, windowManager));
        return true;
    }

    /**
     * 显示居中悬浮窗
     */
    public static void showCenterWindow(Context context) {
        if (!checkOverlayPermission(context)) return;
        WindowManager windowManager = getWindowManager(context);
        if (centerView == null) {
            centerView = new CountTimerView(context);
            if (centerParams == null) {
                centerParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //8.0新特性。之前的TYPE_PHONE已经弃用了，如果需要在其他应用之上显示提示信息，需要使用该类型
                    centerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    centerParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置悬浮窗的Type
                }
                centerParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
                // FLAG_NOT_TOUCHABLE with a WRAP_CONTENT size keeps the centred count view from
                // taking any touches.
                centerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                centerParams.gravity = Gravity.CENTER;
                centerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                centerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            windowManager.addView(centerView, centerParams);
        }
    }

    /**
     * 显示气泡悬浮窗
     */
    public static void showBubbleWindow(Context context, boolean isLeft, float yPixels) {
        if (!checkOverlayPermission(context)) return;
        // Side and y are stored before the null check, so the getters reflect the latest call even
        // when the bubble already exists.
        isLeftSide = isLeft;
        yPosition = yPixels;
        WindowManager windowManager = getWindowManager(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 屏幕宽度（像素）
        int width = dm.widthPixels;
        // 屏幕高度（像素）
        int height = dm.heightPixels;
        Logger.info("msg==", "" + height);
        if (bubbleView == null) {
            bubbleView = new FloatGroupView(context, isLeft);
            // These params are local and not kept, unlike those of the other overlays, so every
            // new bubble group is placed from scratch.
            WindowManager.LayoutParams centerBubbleParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //8.0新特性。之前的TYPE_PHONE已经弃用了，如果需要在其他应用之上显示提示信息，需要使用该类型
                centerBubbleParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                centerBubbleParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置悬浮窗的Type
            }
            centerBubbleParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
            centerBubbleParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // The gravity anchors the group to the chosen edge, and x is then set to the screen
            // width.
            if (isLeft) {
                centerBubbleParams.gravity = Gravity.LEFT | Gravity.TOP;
            } else {
                centerBubbleParams.gravity = Gravity.RIGHT | Gravity.TOP;
            }
            centerBubbleParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            centerBubbleParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            centerBubbleParams.x = width;
            // When the small dot has params, the group is centred on the dot: dot y minus half the
            // stored group height plus half the toggle background's intrinsic width, e.g. 800 -
            // 300/2 + 100/2 = 700. Without them, the given yPixels minus half the group height is
            // used.
            if (smallWindowParams != null) {
                centerBubbleParams.y = smallWindowParams.y - AppPrefs.getFloatGroupViewHeight(context) / 2 + bubbleView.toggleText.getBackground().getIntrinsicWidth() / 2;
            } else {
                centerBubbleParams.y = (int) yPixels - AppPrefs.getFloatGroupViewHeight(context) / 2;
            }
            windowManager.addView(bubbleView, centerBubbleParams);
        }
    }

    /**
     * 显示暗色悬浮窗
     */
    public static void showDimWindow(Context context) {
        if (!checkOverlayPermission(context)) return;
        WindowManager windowManager = getWindowManager(context);
        if (dimOverlayView == null) {
            dimOverlayView = new FloatToolsView(context);
            if (dimOverlayParams == null) {
                dimOverlayParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //8.0新特性。之前的TYPE_PHONE已经弃用了，如果需要在其他应用之上显示提示信息，需要使用该类型
                    dimOverlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    dimOverlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置悬浮窗的Type
                }
                dimOverlayParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
                // FLAG_DIM_BEHIND with dimAmount 0.5 darkens what lies behind the window by half;
                // no size is set, so the constructor's default width and height apply.
                dimOverlayParams.windowAnimations = android.R.style.Animation_InputMethod;
                dimOverlayParams.gravity = Gravity.CENTER;
                dimOverlayParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                dimOverlayParams.dimAmount = 0.5f; // 设置透明度
            }
            windowManager.addView(dimOverlayView, dimOverlayParams);
        }
    }

    public static void showRatingWindow(Context context, boolean isClicked) {
        // Unless isClicked is true, a stored isShowRuteus of true ends the call here. Otherwise
        // the window appears only when the stored date equals today's day of year, the video-count
        // flag is set and the count qualifies.
        if (AppPrefs.isShowRuteus(context)&&!isClicked) return;
        boolean isAddView = false;
        int lastAdDate = AppPrefs.getCurrentVideoDate(context);
        Calendar cal = Calendar.getInstance();
        int currentDate = cal.get(Calendar.DAY_OF_YEAR);
        // && binds tighter than ||, so the count qualifies at 1, 4 or 6, or at any multiple of 5
        // from 10 up: 15 qualifies and 12 does not.
        boolean isExportCont = AppPrefs.getVideoCount(context) == 1 || AppPrefs.getVideoCount(context) == 4 ||
                AppPrefs.getVideoCount(context) == 6 || AppPrefs.getVideoCount(context) >= 10 && AppPrefs.getVideoCount(context) % 5 == 0;
        if (lastAdDate == currentDate && AppPrefs.isVideoCountFlag(context) && isExportCont) {
            isAddView = true;
        }
        // The flag is cleared as soon as the window qualifies, so the same count can trigger it
        // only once until the flag is set again.
        if (isAddView) {
            AppPrefs.setVideoCountFlag(context, false);
        }
        if (!isAddView && !isClicked) {
            return;
        }
        // The show event is logged before the permission check, so it is recorded even when the
        // overlay can't be drawn.
        AnalyticsTracker.forContext(context).logAction("FIVE_STAR_SHOW", "\u5f39\u51fa\u4e94\u661f\u597d\u8bc4");
        if (!checkOverlayPermission(context)) return;
        WindowManager windowManager = getWindowManager(context);
        if (ratingView == null) {
            ratingView = new RateUsWindowView(context);
            if (ratingParams == null) {
                ratingParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //8.0新特性。之前的TYPE_PHONE已经弃用了，如果需要在其他应用之上显示提示信息，需要使用该类型
                    ratingParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    ratingParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置悬浮窗的Type
                }
                ratingParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
                ratingParams.windowAnimations = android.R.style.Animation_InputMethod;
                ratingParams.gravity = Gravity.CENTER;
                ratingParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                ratingParams.dimAmount = 0.5f; // 设置透明度
            }
            windowManager.addView(ratingView, ratingParams);
        }
    }

    /**
     * 显示截图小悬浮窗，已存在时重新显示并贴边
     *
     * @param context 必须为应用程序的Context.
     */
    public static void showSmallScreenShotWindow(Context context, boolean isShow) {
        Logger.error(TAG, "createSmallScreenShotWindow");
        if (!checkOverlayPermission(context)) return;
        WindowManager windowManager = getWindowManager(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 屏幕宽度（像素）
        int width = dm.widthPixels;
        // 屏幕高度（像素）
        int height = dm.heightPixels;
        // A new view is built from the application context on the stored side; an existing view is
        // only made visible again.
        if (screenShotWindowView == null) {
            boolean isLeft = AppPrefs.isSmallScreenShotLocationFloatWindow(context);
            screenShotWindowView = new FloatScreenShotView(context.getApplicationContext(), isLeft);
            if (screenShotParams == null) {
                screenShotParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //8.0新特性。之前的TYPE_PHONE已经弃用了，如果需要在其他应用之上显示提示信息，需要使用该类型
                    screenShotParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    screenShotParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置悬浮窗的Type
                }
                screenShotParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
                screenShotParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                screenShotParams.gravity = Gravity.LEFT | Gravity.TOP;
                screenShotParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                screenShotParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // The first position puts x at the screen width and centres y on the stored
                // small-view height, e.g. 2000/2 - 120/2 = 940.
                screenShotParams.x = width;
                screenShotParams.y = ((height / 2) - (AppPrefs.getSmallViewHeight(context) / 2));
            }
            // The view gets the same params object it is added with, so both work on one position.
            screenShotWindowView.setParams(screenShotParams);
            windowManager.addView(screenShotWindowView, screenShotParams);
        } else {
            screenShotWindowView.setVisibility(View.VISIBLE);
        }
        // Whether new or reused, the dot is placed at x = screen width when the view reports
        // isOnRightSide and at 0 otherwise, then the view applies the params.
        if (screenShotParams != null) {
            screenShotParams.x = screenShotWindowView.isOnRightSide ? width : 0;
            screenShotWindowView.updateWindowLayout();
        }
    }

    /**
     * 显示小悬浮窗
     *
     * @param context 必须为应用程序的Context.
     */
    public static void showSmallWindowDefault(Context context) {
        showSmallWindow(context, false);
    }

    /**
     * 显示小悬浮窗，已存在时重新显示并贴边；开启截图时同时显示截图小悬浮窗
     *
     * @param context 必须为应用程序的Context.
     */
    public static void showSmallWindow(Context context, boolean isShow) {
        Logger.error(TAG, "createSmallWindow");
        if (!checkOverlayPermission(context)) return;
        // The screenshot dot is shown first when its persisted switch is on, so both dots come up
        // together.
        boolean enableScreenShot = AppPrefs.isFloatScreenShotOpen(context);
        if (enableScreenShot) {
            showSmallScreenShotWindow(context, false);
        }
        WindowManager windowManager = getWindowManager(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 屏幕宽度（像素）
        int width = dm.widthPixels;
        // 屏幕高度（像素）
        int height = dm.heightPixels;
        if (smallWindowView == null) {
            boolean isLeft = AppPrefs.isSmallLocationFloatWindow(context);
            smallWindowView = new FloatWindowSmallView(context.getApplicationContext(), isLeft);
            // Built once and kept until removeAllWindows, so a re-created dot starts where the
            // last one was left.
            if (smallWindowParams == null) {
                smallWindowParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //8.0新特性。之前的TYPE_PHONE已经弃用了，如果需要在其他应用之上显示提示信息，需要使用该类型
                    smallWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;//设置悬浮窗的Type
                }
                smallWindowParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
                //设置flags
                smallWindowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                smallWindowParams.x = width;
                smallWindowParams.y = ((height / 2) - (AppPrefs.getSmallViewHeight(context) / 2));
            }
            smallWindowView.setParams(smallWindowParams);
            windowManager.addView(smallWindowView, smallWindowParams);
        } else {
            smallWindowView.setVisibility(View.VISIBLE);
        }
        if (smallWindowParams != null) {
            // The dot is placed at x = screen width when the view's isOnLeft is true and at 0
            // otherwise, then updateLayout applies it.
            smallWindowParams.x = smallWindowView.isOnLeft ? width : 0;
            smallWindowView.updateLayout();
        }
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 必须为应用程序的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    public static WindowManager getWindowManager(Context context) {
        // The first caller's context supplies the service for all later calls until
        // removeAllWindows clears the cache.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static float getYPosition() {
        return yPosition;
    }

    /**
     * 是否有任何一个悬浮窗正显示。
     */
    public static boolean isAnyWindowShowing() {
        // Only the small dot, the record panel and the bubble group count, and a dot hidden by
        // hideSmallWindow still counts because its field stays set.
        return smallWindowView != null || floatRecordView != null || bubbleView != null;
    }

    public static boolean isLeftSide() {
        return isLeftSide;
    }

    private static void attachCameraPreview(Context context, TextureView textureView,
                                            ImageView iv_switch_camera, WindowManager windowManager) {
        // Returns without adding when removeCameraPreview or removeAllWindows ran after the post
        // and nulled these fields.
        if (cameraPreviewView == null || cameraParams == null) {
            return;
        }
        // The preview surface and the switch button are bound to the controller before the window
        // is added.
        FloatCameraController.getInstance().bindPreview(context, textureView);
        FloatCameraController.getInstance().bindSwitchButton(cameraPreviewView, iv_switch_camera);
        windowManager.addView(cameraPreviewView, cameraParams);
    }

    /**
     * 在系统允许添加window的情况下，移除所有悬浮窗。
     *
     * @param context 必须为应用程序的Context.
     */
    public static void removeAllWindows(Context context) {
        removeFloatRecordWindow(context);
        hideSmallWindow(context);
        removeBubbleWindow(context);
        removeCenterWindow(context);
        FloatWindowManager.releaseCenterResources(context);
        removeRatingWindow(context);
        removeDimWindow(context);
        removeCameraPreview(context);
        FloatWindowManager.releaseScreenShotResources(context);
        FloatWindowManager.releaseSmallWindowResources(context);
        // The small dot has no remove method of its own, so it is detached and nulled here after
        // being hidden above.
        if (smallWindowView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(smallWindowView);
            smallWindowView = null;
        }
        // The screenshot dot is removed only while its persisted switch is on; passing false also
        // turns that switch off.
        if (AppPrefs.isFloatScreenShotOpen(context)) {
            removeScreenShotWindow(context, false);
            screenShotParams = null;
            screenShotWindowView = null;
        }
        // View and params fields and the cached WindowManager are nulled, so the next show call
        // rebuilds each window and fetches the service again.
        floatRecordView = null;
        smallWindowParams = null;
        floatRecordParams = null;
        windowManager = null;
        centerView = null;
        centerParams = null;
        ratingView = null;
        dimOverlayView = null;
        ratingParams = null;
        dimOverlayParams = null;
        cameraParams = null;
        cameraPreviewView = null;
        isFloating = false;
        // Unregisters the given context from the default EventBus, so callers pass the object that
        // registered.
        EventBus.getDefault().unregister(context);
    }

    public static void releaseSmallWindowResources(Context context) {
    }

    public static void releaseScreenShotResources(Context context) {
    }

    public static void releaseCenterResources(Context context) {
    }

    /**
     * 移除大悬浮窗。
     */
    public static void removeFloatRecordWindow(Context context) {
        try {
            // Params are kept, so showFloatRecordWindow puts the panel back where it was.
            if (floatRecordView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(floatRecordView);
                floatRecordView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeCenterWindow(Context context) {
        try {
            if (centerView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(centerView);
                centerView = null;
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    public static void removeCameraPreview(Context context) {
        try {
            // Camera params go with the view because showCameraPreview rebuilds them each time.
            if (cameraPreviewView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(cameraPreviewView);
                cameraPreviewView = null;
                cameraParams = null;
            }
            // The orientation listener is stopped even when no preview was attached, pairing with
            // the start in showCameraPreview.
            FloatCameraController.getInstance().stopOrientationListener();
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    /**
     * Hides the facecam window without closing the camera, e.g. while a screenshot is taken, and
     * shows it again with false.
     */
    public static void setCameraHidden(Context context, boolean hidden) {
        if (cameraPreviewView != null) {
            cameraPreviewView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static void removeBubbleWindow(Context context) {
        try {
            if (bubbleView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(bubbleView);
                bubbleView = null;
            }
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    /**
     * Params are kept for the next showRatingWindow; removeAllWindows clears them.
     */
    public static void removeRatingWindow(Context context) {
        try {
            if (ratingView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(ratingView);
                ratingView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeDimWindow(Context context) {
        try {
            if (dimOverlayView != null) {
                WindowManager windowManager = getWindowManager(context);
                windowManager.removeView(dimOverlayView);
                dimOverlayView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
