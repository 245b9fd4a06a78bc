/*
 * Builds the floating tools panel: switches for the watermark, the floating camera preview and the
 * floating screenshot button, plus rows that open the theme list and the custom watermark editor.
 * Switch states come from AppPrefs, VIP status and FloatWindowManager.isFloating, and each is set
 * before its listener is attached, so those first setChecked calls run no handlers. Most handlers
 * first dismiss the dim window through FloatWindowManager. While attached, the view listens on
 * EventBus: a VIP purchase hides the VIP badge and turns the watermark off, and a
 * personalized-watermark event from this window opens the purchase page.
 */
package com.obsavel.videoeditor.windowmanager;

import com.obsavel.videoeditor.tool.DensityUtil;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import analytics.AnalyticsTracker;

import com.milelia.theme.activity.ThemeListActivity;
import com.dravelor.recorder.editor.R;
import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.videoeditor.tool.AppPrefs;

import counter.VipBuySuccessEvent;
import counter.WatermarkChangedEvent;

import billing.ProMaterialStore;

import vip.AdSwitchUtil;
import util.ForegroundUtil;

import app.util.DeviceUtil;

import event.PersonalizeWatermarkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatToolsView extends RelativeLayout implements View.OnClickListener {
    private final Context context;
    SwitchCompat watermarkSwitch;
    SwitchCompat cameraSwitch;
    SwitchCompat captureSwitch;
    ImageView vipIcon;
    View rootView;
    LinearLayout dialogLayout;
    /**
     * Screen sides are read once at construction as min and max of the display size, so they do
     * not depend on the orientation at that moment and stay valid for onConfigurationChanged.
     */
    int screenShortSide;
    int screenLongSide;
    /**
     * Dialog width for landscape, in pixels: the short screen side less 50dp.
     */
    int dialogWidth;

    public FloatToolsView(final Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.dialog_vertical_button_tips_float_tools, this);
        ImageView imageView = rootView.findViewById(R.id.iv_tools_close);
        cameraSwitch = rootView.findViewById(R.id.sc_tools_camera);
        watermarkSwitch = rootView.findViewById(R.id.sc_tools_watermark);
        captureSwitch = rootView.findViewById(R.id.sc_tools_capture);
        vipIcon = rootView.findViewById(R.id.iv_tools_vip);
        RelativeLayout personalWatermarkLayout = rootView.findViewById(R.id.rl_personal_watermark);
        RelativeLayout themeLayout = rootView.findViewById(R.id.rl_tools_theme);
        dialogLayout = rootView.findViewById(R.id.ll_dialog_float_tools);

        int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
        int windowHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenShortSide = Math.min(windowWidth, windowHeight);
        screenLongSide = Math.max(windowWidth, windowHeight);

        // Example at density 3 on a 1080 by 2340 screen: 50dp is 150px, so dialogWidth is 1080 -
        // 150 = 930.
        dialogWidth = screenShortSide - DensityUtil.dip2px(context, 50);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏设置
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centers the dialog by splitting the leftover long side between both margins, e.g.
            // (2340 - 930) / 2 = 705 on each side, which leaves it 930px wide.
            int margins = (screenLongSide - dialogWidth) / 2;
            layoutParams.setMargins(margins, 0, margins, 0);
            dialogLayout.setLayoutParams(layoutParams);
        }
        // Initial states are pushed before the change listeners below are set, so these setChecked
        // calls do not trigger onWatermarkChecked or onCameraChecked.
        updateWatermarkState();
        updateCameraSwitch();
        imageView.setOnClickListener(this);
        personalWatermarkLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);

        // Registered here at once; onAttachedToWindow registers again only after a detach has
        // unregistered it.
        EventBus.getDefault().register(this);

        watermarkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onWatermarkChecked(context, buttonView, isChecked));

        cameraSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCameraChecked(context, buttonView, isChecked));

        //悬浮截屏开关初始化
        captureSwitch.setChecked(AppPrefs.isFloatScreenShotOpen(context));
        // Attached after the saved state is applied, so restoring it does not open or close the
        // screenshot window.
        captureSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCaptureChecked(context, buttonView, isChecked));
    }

    /**
     * Handles a user flip of the watermark switch. While recording, the change is refused and the
     * switch is flipped back. Turning the watermark on is always allowed; turning it off is
     * allowed only for VIP users, otherwise the purchase page opens and the switch is flipped
     * back. An accepted change is saved with AppPrefs.setWaterFlag, announced with
     * WatermarkChangedEvent and logged for analytics.
     */
    private void onWatermarkChecked(final Context context, final CompoundButton buttonView, final boolean isChecked) {
        FloatWindowManager.removeDimWindow(context);
        if (ForegroundUtil.isRecording()) {
            Toast.makeText(getContext(), R.string.cant_config_watermark_when_recording, Toast.LENGTH_SHORT)
                    .show();
            // toggle() reverts the flip the user just made, so the switch again matches the saved
            // setting.
            watermarkSwitch.toggle();
            return;
        }
        // isChecked true means the watermark is being switched on, which needs no VIP check.
        if (isChecked || AdSwitchUtil.isVip(context)) {
            AppPrefs.setWaterFlag(context, isChecked);
            EventBus.getDefault()
                    .post(new WatermarkChangedEvent());
            if (isChecked) {
                //统计：工具页点击水印(开启)
                AnalyticsTracker.forContext(getContext())
                        .logAction("MORE_TOOL_CLICK_WATERMARK_ON", "工具页点击水印打开");
            } else {
                //统计：工具页点击水印(关闭)
                AnalyticsTracker.forContext(getContext())
                        .logAction("MORE_TOOL_CLICK_WATERMARK_OFF", "工具页点击水印关闭");
            }
        } else {
            //水印开关点击
            ProMaterialStore.showPurchase(context, "tools_click_watermark");
            // Reverts the switch to on after the purchase page is shown, because a non-VIP user
            // cannot turn the watermark off.
            watermarkSwitch.toggle();
        }
    }

    /**
     * Shows or hides the floating camera preview. The isChecked value is not used:
     * FloatWindowManager.isFloating decides which way to go, so the preview state follows the
     * window manager rather than the switch.
     */
    private void onCameraChecked(final Context context, final CompoundButton buttonView, final boolean isChecked) {
        FloatWindowManager.removeDimWindow(context);
        if (!FloatWindowManager.isFloating) {
            // 显示摄像头悬浮窗口
            FloatWindowManager.isFloating = FloatWindowManager.showCameraPreview(getContext());
            if (FloatWindowManager.isFloating) {
                // The recording state is told that the camera is shown only when a recording is in
                // progress.
                if (ForegroundUtil.isRecording()) {
                    ForegroundUtil.setCameraShown(true);
                }
                //统计：工具页点击摄像头(开启)
                AnalyticsTracker.forContext(getContext())
                        .logAction("MORE_TOOL_CLICK_CAMERA_ON", "工具页点击摄像头打开");
            }
        } else {
            // 隐藏摄像头悬浮窗口
            FloatWindowManager.removeCameraPreview(getContext());
            FloatWindowManager.isFloating = false;
            //统计：工具页点击摄像头(关闭)
            AnalyticsTracker.forContext(getContext())
                    .logAction("MORE_TOOL_CLICK_CAMERA_OFF", "工具页点击摄像头关闭");
        }
    }

    /**
     * Opens or closes the floating screenshot button based on the saved preference rather than
     * isChecked, then stores the new state; the dim window is dismissed only on the opening
     * branch, after the window is shown.
     */
    private void onCaptureChecked(final Context context, final CompoundButton buttonView, final boolean isChecked) {
        if (!AppPrefs.isFloatScreenShotOpen(context)) {
            FloatWindowManager.showSmallScreenShotWindow(context, false);
            AppPrefs.setFloatScreenShotOpen(context, true);
            FloatWindowManager.removeDimWindow(context);
        } else {
            FloatWindowManager.removeScreenShotWindow(getContext(), false);
            AppPrefs.setFloatScreenShotOpen(context, false);
        }
    }

    private void updateCameraSwitch() {
        cameraSwitch.setChecked(FloatWindowManager.isFloating);
    }

    /**
     * Used after a VIP purchase: the badge is hidden, the watermark flag is saved as off, and
     * setChecked(false) runs the watermark listener if the switch was on.
     */
    private void hideVipAndWatermark() {
        if (vipIcon != null) {
            vipIcon.setVisibility(View.GONE);
        }
        AppPrefs.setWaterFlag(getContext(), false);
        if (watermarkSwitch != null) {
            watermarkSwitch.setChecked(false);
        }
    }

    /**
     * 更新去水印状态
     */
    private void updateWatermarkState() {
        // Non-VIP users always see the watermark switch on and the VIP badge shown. For VIP users
        // the saved flag decides, read with the default false: a stored false leaves the switch
        // off with the badge hidden, and a stored true turns it on.
        boolean adExist = AdSwitchUtil.isVip(getContext());
        boolean checked = !adExist;
        if (vipIcon != null) {
            vipIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
        boolean removeWatermarkState = AppPrefs.getWaterFlag(getContext(), checked);
        if (checked || removeWatermarkState) {
            checked = true;
        }
        if (watermarkSwitch != null) {
            watermarkSwitch.setChecked(checked);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and settings keys dismiss the dim window on key down only, so one press does not do
        // it twice; the event is still passed on to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SETTINGS) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                FloatWindowManager.removeDimWindow(context);
            }
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public void onClick(View v) {
        // The dim window is dismissed before any row action, even for clicks that match no case.
        FloatWindowManager.removeDimWindow(context);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.rl_tools_theme:
                ThemeListActivity.start(context, true);
                //统计：工具页点击主题皮肤
                AnalyticsTracker.forContext(getContext())
                        .logAction("MORE_TOOL_CLICK_THEME", "工具页点击主题皮肤");
                break;
            case R.id.rl_personal_watermark:
                Intent intent = new Intent();
                intent.setClass(context, CustomWatermarkActivity.class);
                // NEW_TASK is set because the context here may not be an Activity, and starting an
                // activity from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tells the custom watermark editor it was opened from this tools window.
                intent.putExtra("isFromToolsWindowView", true);
                context.startActivity(intent);
                //统计：工具页点击自定义水印
                AnalyticsTracker.forContext(getContext())
                        .logAction("MORE_TOOL_CLICK_PERSONALIZED_WATERMARK", "工具页点击自定义水印");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops EventBus from delivering to a view that is no longer
        // shown; onAttachedToWindow registers it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape reuses the stored screen sides to center a dialog of dialogWidth; portrait
        // uses fixed 45dp side margins; any other orientation leaves the layout params unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margins = (screenLongSide - dialogWidth) / 2;
            layoutParams.setMargins(margins, 0, margins, 0);
            dialogLayout.setLayoutParams(layoutParams);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DeviceUtil.dp2px(context, 45.0F), 0,
                    DeviceUtil.dp2px(context, 45.0F), 0);
            dialogLayout.setLayoutParams(layoutParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VipBuySuccessEvent event) {
        // Runs on the main thread, since it changes views.
        hideVipAndWatermark();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PersonalizeWatermarkEvent event) {
        // Only editors opened from this tools window open the purchase page from here.
        if (event.isFromToolsWindow()) {//自定义水印页，水印的开关点击
            ProMaterialStore.showPurchase(getContext(), "tools_click_personalized_watermark");
        }
    }
}
