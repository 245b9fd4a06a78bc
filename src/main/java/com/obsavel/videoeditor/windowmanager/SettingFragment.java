/*
 * Shows and edits recording settings (resolution, bit rate, frame rate, orientation, countdown,
 * audio, floating window, shake-to-stop, watermark and save location) and stores each choice
 * through AppPrefs. A row click reaches onClick, which records the open setting in the static
 * settingType and opens an option dialog. The chosen option returns through onSettingItemSelected,
 * which branches on settingType, writes the preference and refreshes the row text. Resolution
 * choices are checked against the first AVC encoder's capabilities. Save locations flow from
 * onViewClicked through volume selection, an optional confirm dialog and onActivityResult into
 * applySavePath. Two event buses, registered in onCreateView and unregistered in onDestroyView,
 * refresh the path, resolution text and watermark switch.
 */
package com.obsavel.videoeditor.windowmanager;

import event.EventBus;
import event.EventListener;
import event.EventMessage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Range;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.FacebookSdk;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import analytics.AnalyticsTracker;

import app.audiomix.FileManager;
import app.prefs2.AppConfig;
import app.prefs2.UserInfoPrefs;
import app.util.DialogUtils;
import app.util.LongPressUtil;
import app.util.NetworkUtil;

import counter.ResolutionChangedEvent;
import counter.VipBuySuccessEvent;
import counter.WatermarkChangedEvent;

import debug.DebugLog;

import vip.ActivityUtils;
import billing.ProMaterialStore;

import storage.StorageHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import util.ForegroundUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the setting rows and as an EventListener for the save-path update
 * code on the app EventBus. It also subscribes to the greenrobot bus for resolution, purchase and
 * watermark events.
 */
public class SettingFragment extends BaseLazyFragment
        implements View.OnClickListener, EventListener {
    /** 1 resolution, 2 quality, 3 fps, 4 orientation, 5 countdown, 6 orientation (sdk23) */
    private static int settingType = 1;
    /**
     * Set by onSaveLocationSelected. The confirm dialog, applySavePath and onActivityResult read
     * it later, so those paths depend on that earlier assignment.
     */
    StorageHelper.VolumeInfo selectedVolume;
    /**
     * Created by the restore row in onViewClicked. dismissHandler closes it when a message
     * arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first showRestoreDialog call and reused on later calls.
     */
    private Dialog pendingDialog;
    private TextView copyrightTv;
    /**
     * Holds the ButterKnife bindings made in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    private LinearLayout resolutionLayout;
    private TextView resolutionTv;
    private LinearLayout qualityLayout;
    @BindView(R.id.ll_video_terms_restore)
    LinearLayout llVideoTermsRestore;
    private TextView qualityTv;
    /**
     * Shown only on Android Q and above while audio recording is on. The media option is stored as
     * 1 and the microphone as 0, under the key audio_sources.
     */
    @BindView(R.id.audioSourceRG)
    RadioGroup mAudioSourceRG;

    /**
     * Visible for non-VIP users through refreshWatermarkState. Hidden by disableWatermark after a
     * purchase.
     */
    @BindView(R.id.pro_badge_iv)
    View mProBadgeIv;

    @BindView(R.id.savePathTv)
    RobotoRegularTextView mSavePathTv;

    @BindView(R.id.savePathNameTv)
    RobotoRegularTextView mSavePathNameTv;

    /**
     * Reflects the watermark flag. Its listener, onWatermarkChecked, may flip it back when the
     * change is refused.
     */
    @BindView(R.id.watermarkSwitchCompat)
    SwitchCompat mWaterMarkSwitchCompat;

    private LinearLayout fpsLayout;
    private TextView fpsTv;
    private SwitchCompat recordAudioSwitch;
    private SwitchCompat hideWindowSwitch;
    private SwitchCompat shakeStopSwitch;
    private LinearLayout orientationLayout;
    private TextView orientationTv;
    private LinearLayout orientationSdk23Layout;
    private LinearLayout systemUiCrashLayout;
    private LinearLayout aboutUsLayout;
    private LinearLayout faqLayout;
    private LinearLayout countdownLayout;
    private TextView countdownTv;
    /** Dismisses the progress dialog when a message arrives. */
    private Handler dismissHandler =
            new Handler(
                    new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            // The null and isShowing checks let a message arrive when no dialog
                            // was ever opened or it is already closed.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Returning false lets the Handler's own handleMessage run after this
                            // callback.
                            return false;
                        }
                    });

    /**
     * Must run after initViews, because every view used here is looked up there. aboutUsLayout and
     * faqLayout first get this fragment as listener, but the calls below replace that with their
     * own listeners, so onClick never sees them.
     */
    private void setupListeners() {
        countdownLayout.setOnClickListener(this);
        resolutionLayout.setOnClickListener(this);
        qualityLayout.setOnClickListener(this);
        fpsLayout.setOnClickListener(this);
        orientationLayout.setOnClickListener(this);
        orientationSdk23Layout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        // Saves the audio flag and posts it on the app EventBus under code 4354 each time it
        // changes, including changes made by setUserVisibleHint.
        recordAudioSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The source choice exists only on Q and above, so older systems just
                        // record the flag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            mAudioSourceRG.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            if (isChecked) {
                                AnalyticsTracker.forContext(getActivity())
                                        .logAction("AUDIO_SELECTION_SHOW", "SettingFragment");
                            }
                        }
                        if (isChecked) {
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_AUDIO_ON");
                            AnalyticsTracker.forContext(getActivity())
                                    .logAction("SETTINGS_CLICK_AUDIO_ON", "SettingFragment");
                        } else {
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_AUDIO_OFF");
                            AnalyticsTracker.forContext(getActivity())
                                    .logAction("SETTINGS_CLICK_AUDIO_OFF", "SettingFragment");
                        }
                        AppPrefs.setVideoAudio(getActivity(), isChecked);
                        // Posted after AppPrefs is written, with the new checked state as payload.
                        EventBus.getInstance().post(4354, isChecked);
                    }
                });

        aboutUsLayout.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.forContext(FacebookSdk.getApplicationContext())
                                .logAction("SETTING_ABOUTUS", "\u70b9\u51fb\u5173\u4e8e\u6211\u4eec");
                        Intent aboutIntent = new Intent(getActivity(), AboutUsActivity.class);
                        startActivity(aboutIntent);
                    }
                });
        faqLayout.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.forContext(FacebookSdk.getApplicationContext())
                                .logAction("SETTING_FAQ", "\u70b9\u51fbFAQ");
                        startActivity(new Intent(getActivity(), FAQActivity.class));
                    }
                });
        // Both switches get their stored state before their listeners are attached, so restoring
        // them neither logs analytics nor writes preferences.
        hideWindowSwitch.setChecked(AppPrefs.isVideoFloatWindow(getActivity()));
        shakeStopSwitch.setChecked(AppPrefs.isShakeStopRecordOpen(getActivity()));
        hideWindowSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_HIDE_ON");
                            AnalyticsTracker.forContext(getActivity())
                                    .logAction("SETTINGS_CLICK_HIDE_ON", "SettingFragment");
                        } else {
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_HIDE_OFF");
                            AnalyticsTracker.forContext(getActivity())
                                    .logAction("SETTINGS_CLICK_HIDE_OFF", "SettingFragment");
                        }

                        // Unlike the audio switch, this flag is only saved; no bus event is
                        // posted.
                        AppPrefs.setVideoFloatWindow(getActivity(), isChecked);
                        Logger.info("SettingFragment", "b =" + isChecked);
                    }
                });
        shakeStopSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            AnalyticsTracker.forContext(getActivity())
                                    .logAction("SETTING_SHAKE_ON", "\u6253\u5f00shake\u529f\u80fd");
                        } else {
                            AnalyticsTracker.forContext(getActivity())
                                    .logAction("SETTING_SHAKE_OFF", "\u5173\u95edshake\u529f\u80fd");
                        }
                        AppPrefs.setShakeStopRecord(getActivity(), isChecked);

                        Logger.info("SettingFragment", "b =" + isChecked);
                    }
                });
        // The fix row is shown only on M and above, where the overlay-permission settings action
        // exists; on older versions it keeps its layout visibility and gets no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            systemUiCrashLayout.setVisibility(View.VISIBLE);
            systemUiCrashLayout.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FIX");
                            requestOverlayPermission(getActivity());
                        }
                    });
        }

        LongPressUtil.setLongPressListener(
                dismissHandler, copyrightTv, 20000L, view -> showWaitDialog(view));
    }

    /**
     * Looks up the plain views and fills them from AppPrefs. It uses the ButterKnife-bound
     * mAudioSourceRG, so onCreateView binds first. The orientation row is always shown here and
     * the sdk23 row always hidden.
     */
    private void initViews(View v) {
        resolutionLayout = (LinearLayout) v.findViewById(R.id.ll_video_resolution);
        resolutionTv = (TextView) v.findViewById(R.id.tv_video_resolution);

        qualityLayout = (LinearLayout) v.findViewById(R.id.ll_video_quality);
        qualityTv = (TextView) v.findViewById(R.id.tv_video_quality);
        // Quality, fps and countdown rows show the label strings stored with their index, not a
        // label derived from the index.
        qualityTv.setText(AppPrefs.getVideoQualityStr(getActivity()));

        fpsLayout = (LinearLayout) v.findViewById(R.id.ll_video_fps);
        fpsTv = (TextView) v.findViewById(R.id.tv_video_fps);
        fpsTv.setText(AppPrefs.getVideoFpsStr(getActivity()));

        orientationLayout = (LinearLayout) v.findViewById(R.id.ll_video_orientation);
        orientationTv = (TextView) v.findViewById(R.id.tv_video_orientation);

        orientationSdk23Layout = (LinearLayout) v.findViewById(R.id.ll_video_orientation_sdk23);
        TextView orientationSdk23Tv = (TextView) v.findViewById(R.id.tv_video_orientation_skd23);

        recordAudioSwitch = (SwitchCompat) v.findViewById(R.id.sc_record_audio);
        hideWindowSwitch = (SwitchCompat) v.findViewById(R.id.sc_hide_window);
        shakeStopSwitch = (SwitchCompat) v.findViewById(R.id.sc_shake_stop);

        aboutUsLayout = (LinearLayout) v.findViewById(R.id.ll_setting_about_us);
        faqLayout = (LinearLayout) v.findViewById(R.id.ll_setting_faq);
        systemUiCrashLayout = (LinearLayout) v.findViewById(R.id.ll_system_ui_carsh_reason);

        countdownLayout = (LinearLayout) v.findViewById(R.id.ll_video_countdown);
        countdownTv = (TextView) v.findViewById(R.id.tv_video_countdown);
        countdownTv.setText(AppPrefs.getVideoCountdownStr(getActivity()));
        copyrightTv = (TextView) v.findViewById(R.id.tv_show_copyright);

        orientationLayout.setVisibility(View.VISIBLE);
        orientationSdk23Layout.setVisibility(View.GONE);

        // The default 2 means auto orientation when nothing has been stored.
        int videoOrientation = AppPrefs.getVideoOrientation(getContext(), 2);

        // Sets resolutionTv and may rewrite the stored level. Pro levels are skipped for non-VIP
        // users, and sizes the encoder rejects are skipped for this orientation.
        selectSupportedResolution(videoOrientation);

        String videoOrientationName = orientationName(videoOrientation);
        orientationTv.setText(videoOrientationName);
        // The stored option is checked before the listener is attached, so this first check neither
        // saves a source nor shows the media tips dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int storedAudioSource = AppPrefs.getPreferenceIntOrDefault(getContext(), "audio_sources", 0);
            // Any stored value other than 1, including the default 0, checks the microphone
            // option.
            mAudioSourceRG.check(storedAudioSource == 1 ? R.id.mediaSourceRb : R.id.micSourceRb);
            mAudioSourceRG.setOnCheckedChangeListener(
                    (group, checkedId) -> onAudioSourceChanged(group, checkedId));
            boolean videoAudioEnable = AppPrefs.isVideoAudio(getActivity());
            // The group's visibility follows the saved audio flag, matching what the audio switch
            // listener does later.
            mAudioSourceRG.setVisibility(videoAudioEnable ? View.VISIBLE : View.GONE);
        } else {
            mAudioSourceRG.setVisibility(View.GONE);
        }
    }

    /**
     * 判断指定分辨率是否支持
     */
    private boolean isResolutionSupported(int width, int height) {
        // With a stored scale, height is recomputed from width, e.g. width 1280 and scale 1.6 give
        // height 800. A scale of 0 keeps the given height.
        if (UserInfoPrefs.getWidthHeightScale(getActivity()) != 0) {
            height = (int) (width / UserInfoPrefs.getWidthHeightScale(getActivity()));
        }
        // Odd heights are lowered by one, e.g. 721 becomes 720.
        if ((height & 1) == 1) {
            height -= 1;
        }
        // Throws when no AVC encoder is found; see getAvcCapabilities.
        MediaCodecInfo.VideoCapabilities capabilities = getAvcCapabilities();
        Range<Integer> supportH = capabilities.getSupportedHeights();
        Range<Integer> supportW = capabilities.getSupportedWidths();

        // Logging only. getSupportedHeightsFor and getSupportedWidthsFor throw for sizes outside
        // the supported range, and the catch keeps that from ending the check.
        try {
            Logger.error(
                    "SettingFragment", "support H:" + supportH.getLower() + "~" + supportH.getUpper());
            Logger.error(
                    "SettingFragment", "support W:" + supportW.getLower() + "~" + supportW.getUpper());
            Logger.error(
                    "SettingFragment",
                    "the height for supporting W:" + width + " is: " + capabilities
                            .getSupportedHeightsFor(width));
            Logger.error(
                    "SettingFragment",
                    "the width for supporting H:" + height + " is: " + capabilities
                            .getSupportedWidthsFor(height));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Puts the longer side in width, e.g. 1080x1920 becomes 1920x1080, so the checks below
        // compare against the landscape ranges.
        if (width < height) {
            int temp = Math.max(width, height);
            height = Math.min(width, height);
            width = temp;
        }
        // Rounds width down to the encoder alignment, e.g. 1270 with alignment 16 becomes 1264,
        // then raises it to the minimum supported width if needed.
        width = width / capabilities.getWidthAlignment() * capabilities.getWidthAlignment();
        if (width < supportW.getLower()) {
            width = supportW.getLower();
        }
        // When width passes the maximum it is clamped, and height is recomputed by multiplying the
        // clamped width by the stored scale.
        if (width > supportW.getUpper()) {
            width = supportW.getUpper();
            height = (int) (width * UserInfoPrefs.getWidthHeightScale(getActivity()));
        }
        // Rounds height down to its alignment, e.g. 1080 with alignment 16 becomes 1072, then
        // raises it to the minimum supported height.
        height = height / capabilities.getHeightAlignment() * capabilities.getHeightAlignment();
        if (height < supportH.getLower()) {
            height = supportH.getLower();
        }
        // The height passed to the final query is capped at the maximum supported height.
        return capabilities.isSizeSupported(
                width, height > supportH.getUpper() ? supportH.getUpper() : height);
    }

    /**
     * Long-press callback. It returns true whether or not DialogUtils produced a dialog; a null
     * dialog is simply not shown.
     */
    private boolean showWaitDialog(View view) {
        Dialog dialog = DialogUtils.showCopyrightDialog(getContext());
        if (dialog != null) {
            dialog.show();
        }
        return true;
    }

    /**
     * 取消对话框
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Attached in initViews only after the stored option is checked, so it runs only for user
     * changes. The media option maps to 1 and shows a tips dialog. The microphone option or an
     * unknown id maps to 0. The value is saved in every case.
     */
    private void onAudioSourceChanged(RadioGroup group, int checkedId) {
        int audioSource = 0;
        switch (checkedId) {
            case R.id.mediaSourceRb:
                audioSource = 1;
                AnalyticsTracker.forContext(getActivity())
                        .logAction("AUDIO_INTERNAL_SELECT", "SettingFragment");
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.media_sound_tips_title)
                        .setMessage(R.string.media_sound_tips)
                        .setPositiveButton(R.string.got_it, (dialog, which) -> cancelDialog(dialog, which))
                        .show();
                break;
            case R.id.micSourceRb:
                AnalyticsTracker.forContext(getActivity())
                        .logAction("AUDIO_EXTERNAL_SELECT", "SettingFragment");
                break;
            default:
                break;
        }
        AppPrefs.savePreferenceInt(getContext(), "audio_sources", audioSource);
    }

    /**
     * Receives an option chosen in a dialog opened by onClick. radioButtonId (rb_0, rb_1, …) picks
     * the value, and option is the index, used only for the pro check. Nothing is changed while
     * recording; a toast is shown instead.
     */
    private void onSettingItemSelected(
            boolean showMaterialUnlockDialog, RadioGroup group, int radioButtonId, int option) {
        if (ForegroundUtil.isRecording()) {
            Toast.makeText(getActivity(), R.string.recording_change_setting_toast, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        switch (settingType) {
            case 1:
                // If radioButtonId matches no case below, level stays 0 and levelStr stays empty.
                int level = 0;
                String levelStr = "";
                switch (radioButtonId) {
                    case R.id.rb_0:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_1080");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_RESOLUTION_1080", "SettingFragment");
                        levelStr = "1080P";
                        level = 0;
                        break;
                    case R.id.rb_1:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_720");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_RESOLUTION_720", "SettingFragment");
                        levelStr = "720P";
                        level = 1;
                        break;
                    case R.id.rb_2:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_480");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_RESOLUTION_480", "SettingFragment");
                        levelStr = "480P";
                        level = 2;
                        break;
                    case R.id.rb_3:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_360");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_RESOLUTION_360", "SettingFragment");
                        levelStr = "360P";
                        level = 3;
                        break;
                    case R.id.rb_4:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_240");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_RESOLUTION_240", "SettingFragment");
                        levelStr = "240P";
                        level = 4;
                        break;
                    default:
                        break;
                }
                // Uses the stored orientation, so portrait asks about level 0 as 1080x1920 rather
                // than 1920x1080.
                int[] resolutionConfig = getResolutionSize(level, AppPrefs.getVideoOrientation(
                        getContext(), 2));

                // An unsupported size ends here with a toast. The stored level and row text keep
                // their old values.
                if (!isResolutionSupported(resolutionConfig[0], resolutionConfig[1])) {
                    ToastUtil.showText(getString(R.string.string_unsupported_resolution_text));
                    return;
                }
                // showMaterialUnlockDialog is true only for a non-VIP user whose UserInfoPrefs
                // watermark flag is set. For such a user, options 0 and 1 open the purchase flow
                // with the matching product id and save nothing.
                if (showMaterialUnlockDialog) {
                    // 1080P 720P 会标记为Pro
                    if (option == 0 || option == 1) {
                        String unlockProductId = option == 0 ? "record_1080p_setting" : "RECORD_720P";
                        ProMaterialStore.showPurchase(getContext(), unlockProductId);
                        return;
                    }
                    AppPrefs.setVideoResolution(getActivity(), level);
                    AppPrefs.setVideoResolutionStr(
                            getActivity(), levelStr);
                } else {
                    AppPrefs.setVideoResolution(getActivity(), level);
                    AppPrefs.setVideoResolutionStr(getActivity(), levelStr);
                }
                // The row text is read back from AppPrefs rather than taken from levelStr.
                resolutionTv.setText(AppPrefs.getVideoResolutionStr(getActivity()));
                break;
            case 2:
                // rb_0 to rb_7 store quality codes 0 to 7, labelled 12 Mbps down to 1 Mbps. An
                // unknown id changes nothing and the text is only refreshed.
                switch (radioButtonId) {
                    case R.id.rb_0:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY_12");
                        AppPrefs.setVideoQuality(getActivity(), 0);
                        AppPrefs.setVideoQualityStr(getActivity(), "12 Mbps");
                        break;
                    case R.id.rb_1:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY_8");
                        AppPrefs.setVideoQuality(getActivity(), 1);
                        AppPrefs.setVideoQualityStr(getActivity(), "8 Mbps");
                        break;
                    case R.id.rb_2:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY_5");
                        AppPrefs.setVideoQuality(getActivity(), 2);
                        AppPrefs.setVideoQualityStr(getActivity(), "5 Mbps");
                        break;
                    case R.id.rb_3:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY_4");
                        AppPrefs.setVideoQuality(getActivity(), 3);
                        AppPrefs.setVideoQualityStr(getActivity(), "4 Mbps");
                        break;
                    case R.id.rb_4:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY_3");
                        AppPrefs.setVideoQuality(getActivity(), 4);
                        AppPrefs.setVideoQualityStr(getActivity(), "3 Mbps");
                        break;
                    case R.id.rb_5:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY_2");
                        AppPrefs.setVideoQuality(getActivity(), 5);
                        AppPrefs.setVideoQualityStr(getActivity(), "2 Mbps");
                        break;
                    case R.id.rb_6:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY_1_5");
                        AppPrefs.setVideoQuality(getActivity(), 6);
                        AppPrefs.setVideoQualityStr(getActivity(), "1.5 Mbps");
                        break;
                    case R.id.rb_7:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY_1");
                        AppPrefs.setVideoQuality(getActivity(), 7);
                        AppPrefs.setVideoQualityStr(getActivity(), "1 Mbps");
                        break;

                    default:
                        break;
                }
                qualityTv.setText(AppPrefs.getVideoQualityStr(getActivity()));
                break;

            case 3:
                // rb_0 to rb_5 store frame-rate codes 0 to 5, labelled 60 FPS down to 15 FPS.
                switch (radioButtonId) {
                    case R.id.rb_0:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_60");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_FPS_60", "SettingFragment");
                        AppPrefs.setVideoFps(getActivity(), 0);
                        AppPrefs.setVideoFpsStr(getActivity(), "60 FPS");
                        break;
                    case R.id.rb_1:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_50");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_FPS_50", "SettingFragment");
                        AppPrefs.setVideoFps(getActivity(), 1);
                        AppPrefs.setVideoFpsStr(getActivity(), "50 FPS");
                        break;
                    case R.id.rb_2:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_40");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_FPS_40", "SettingFragment");
                        AppPrefs.setVideoFps(getActivity(), 2);
                        AppPrefs.setVideoFpsStr(getActivity(), "40 FPS");
                        break;
                    case R.id.rb_3:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_30");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_FPS_30", "SettingFragment");
                        AppPrefs.setVideoFps(getActivity(), 3);
                        AppPrefs.setVideoFpsStr(getActivity(), "30 FPS");
                        break;
                    case R.id.rb_4:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_25");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_FPS_25", "SettingFragment");
                        AppPrefs.setVideoFps(getActivity(), 4);
                        AppPrefs.setVideoFpsStr(getActivity(), "25 FPS");
                        break;
                    case R.id.rb_5:
                        WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_15");
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_FPS_15", "SettingFragment");
                        AppPrefs.setVideoFps(getActivity(), 5);
                        AppPrefs.setVideoFpsStr(getActivity(), "15 FPS");
                        break;

                    default:
                        break;
                }
                fpsTv.setText(AppPrefs.getVideoFpsStr(getActivity()));
                break;

            case 4:
                // The dialog lists auto, portrait, landscape, but the stored codes are 2, 0 and 1.
                // An unknown id keeps the initial 0, which stores portrait.
                int videoOrientation = 0;
                switch (radioButtonId) {
                    case R.id.rb_0:
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_ORIENTATION_AUTO", "SettingFragment");
                        videoOrientation = 2;
                        break;
                    case R.id.rb_1:
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_ORIENTATION_PORTRAIT", "SettingFragment");
                        videoOrientation = 0;
                        break;
                    case R.id.rb_2:
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_ORIENTATION_LANDSCAPE", "SettingFragment");
                        videoOrientation = 1;
                        break;
                    default:
                        break;
                }
                AppPrefs.setVideoOrientation(
                        getActivity(), videoOrientation);
                String videoOrientationName = orientationName(videoOrientation);
                orientationTv.setText(videoOrientationName);
                // The orientation is stored first, then the resolution is picked again for the new
                // shape, which can lower the stored level.
                selectSupportedResolution(videoOrientation);
                break;

            case 5:
                // rb_0 to rb_3 store countdown codes 0 to 3 with the localized 0, 3, 5 or 10
                // second label.
                switch (radioButtonId) {
                    case R.id.rb_0:
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_COUNTDOWN_0S", "SettingFragment");
                        AppPrefs.setVideoCountdown(getActivity(), 0);
                        AppPrefs.setVideoCountdownStr(getActivity(), getString(R.string
                                .setting_countdow_0s));
                        break;
                    case R.id.rb_1:
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_COUNTDOWN_3S", "SettingFragment");
                        AppPrefs.setVideoCountdown(getActivity(), 1);
                        AppPrefs.setVideoCountdownStr(getActivity(), getString(R.string
                                .setting_countdow_3s));
                        break;
                    case R.id.rb_2:
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_COUNTDOWN_5S", "SettingFragment");
                        AppPrefs.setVideoCountdown(getActivity(), 2);
                        AppPrefs.setVideoCountdownStr(getActivity(), getString(R.string
                                .setting_countdow_5s));
                        break;
                    case R.id.rb_3:
                        AnalyticsTracker.forContext(getActivity())
                                .logAction("SETTINGS_CLICK_COUNTDOWN_10S", "SettingFragment");
                        AppPrefs.setVideoCountdown(getActivity(), 3);
                        AppPrefs.setVideoCountdownStr(getActivity(), getString(R.string
                                .setting_countdow_10s));
                        break;
                    default:
                        break;
                }
                countdownTv.setText(AppPrefs.getVideoCountdownStr(getActivity()));
                break;
            default:
                break;
        }
    }

    /**
     * Request code for the document-tree picker. onActivityResult acts only on this code.
     */
    private static final int REQUEST_CODE_SAF_PICK = 1;

    /**
     * option indexes mountedVolumes, which onViewClicked filled in the same order as the dialog's
     * choices. A primary volume is applied at once; any other volume first shows the hint dialog.
     */
    private void onSaveLocationSelected(
            ArrayList<StorageHelper.VolumeInfo> volumes, RadioGroup group, int radioButtonId, int option) {
        if (ForegroundUtil.isRecording()) {
            Toast.makeText(getContext(), R.string.cant_change_path_when_recording, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Kept in a field because the hint dialog's confirm callback and onActivityResult read it
        // later.
        selectedVolume = volumes.get(option);
        String volumePath = selectedVolume.getPath();
        if (!selectedVolume.isPrimary()) {
            showSdCardUninstallHint();
        } else {
            applySavePath(volumePath, selectedVolume.getDescription());
            AnalyticsTracker.forContext(getContext())
                    .logAction("SETTING_LOC_INTERNAL", "SettingFragment");
        }
    }

    /**
     * Dialog callback adapter. It ignores its arguments and opens the tree picker.
     */
    private void requestSdPermission(DialogInterface dialog, int which) {
        openDocumentTree();
    }

    /**
     * Shown when the picked tree is not the root of the selected volume. OK reopens the picker so
     * the user can retry; Cancel leaves the save path unchanged.
     */
    private void showSdPermissionDialog(String volumeDescription) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.sd_permission)
                .setMessage(getString(R.string.sd_permission_msg, volumeDescription))
                .setPositiveButton(R.string.ok, (dialog, which) -> requestSdPermission(dialog, which))
                .setNegativeButton(
                        R.string.cancel,
                        (dialog, which) -> {
                            // do nothing
                        })
                .show();
    }

    /**
     * Confirm applies the selected non-primary volume through onSaveLocationConfirmed. Cancel only
     * dismisses, so the old path stays.
     */
    private void showSdCardUninstallHint() {
        new AlertDialog.Builder(getContext())
                .setView(R.layout.save_path_sd_card_uninsatll_app_hint_layout)
                .setPositiveButton(R.string.ok, (dialog, which) -> onSaveLocationConfirmed(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDialog(dialog, which))
                .show();
    }

    private void onSaveLocationConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        applySavePath(selectedVolume.getPath(), selectedVolume.getDescription());
        AnalyticsTracker.forContext(getContext())
                .logAction("SETTING_LOC_SD", "SettingFragment");
    }

    /**
     * The connection-failure dialog is created once and cached in pendingDialog, so repeated taps
     * reuse it.
     */
    private void showRestoreDialog() {
        if (pendingDialog == null) {
            pendingDialog = DialogUtils.showGoogleConnFailDialog(getActivity(), true, null, null, null);
        }
        pendingDialog.show();
    }

    /**
     * Asks for persistable read and write grants. The chosen tree returns to onActivityResult
     * under REQUEST_CODE_SAF_PICK.
     */
    private void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_SAF_PICK);
    }

    /**
     * Normalizes the stored save path and name, writes corrections back to AppPrefs, shows them,
     * then syncs the watermark switch. Runs from onViewCreated and again on each
     * EVENT_SAVE_PATH_UPDATE.
     */
    private void initSavePath() {
        String savePath = AppPrefs.getSavePath(getContext());
        String pathName = AppPrefs.getPathName(getContext());
        // On Q and above, a path is kept only if it contains the package name or the Movies
        // directory name; an empty or other path is replaced by AppPrefs.moviesSavePath and saved.
        boolean isPrimaryOwned = !TextUtils.isEmpty(savePath) && savePath.contains(getContext().getPackageName());
        boolean isPrimaryShared = !TextUtils.isEmpty(savePath) && savePath.contains(Environment.DIRECTORY_MOVIES);
        if ((!isPrimaryOwned && !isPrimaryShared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            savePath = AppPrefs.moviesSavePath;
            AppPrefs.setSavePath(getContext(), savePath);
        }

        // Without mounted external storage, both the name and the path fall back to defaults.
        // Before Q the path is a resource string with one folder name replaced by another.
        if (!VideoRecordUtils.isExternalStorageMounted(getContext())) {
            pathName = getString(R.string.default_save_path_name);
            AppPrefs.setPathName(getContext(), pathName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savePath = AppPrefs.moviesSavePath;
            } else {
                savePath = getString(R.string.record_video_save_path).replace("1VRecorder",
                        "MasterRecorder");
            }
            AppPrefs.setSavePath(getContext(), savePath);
        }

        // An empty name, e.g. one never saved, gets the default label and is stored.
        if (TextUtils.isEmpty(pathName)) {
            pathName = getString(R.string.default_save_path_name);
            AppPrefs.setPathName(getContext(), pathName);
        }
        mSavePathTv.setText(savePath);
        mSavePathNameTv.setText(pathName);
        // On the first run the switch listener is not yet attached when this sets the switch. On
        // later runs it is, so a changed state reaches onWatermarkChecked.
        refreshWatermarkState();
        mWaterMarkSwitchCompat.setOnCheckedChangeListener(
                (button, checked) -> onWatermarkChecked(button, checked));
    }

    /**
     * While recording, the change is reverted with toggle() and a toast. Turning the watermark on
     * is always accepted.
     */
    private void onWatermarkChecked(CompoundButton buttonView, boolean isChecked) {
        if (ForegroundUtil.isRecording()) {
            Toast.makeText(
                            getContext(), R.string.cant_config_watermark_when_recording, Toast.LENGTH_SHORT)
                    .show();
            mWaterMarkSwitchCompat.toggle();
            return;
        }
        // Turning it off needs VIP status or a stored watermark preference of 1. Otherwise the
        // purchase flow opens and the switch is flipped back on without saving.
        if (isChecked
                || ActivityUtils.isVip(getContext())
                || AppPrefs.getPreferenceIntOrDefault(getContext(), "watermark", 0) == 1) {
            AppPrefs.setWaterFlag(getContext(), isChecked);
            AnalyticsTracker.forContext(getContext())
                    .logAction(
                            isChecked ? "SETTING_CLICK_WATERMARK_ON" : "SETTING_CLICK_WATERMARK_OFF",
                            "setting");
        } else {
            ProMaterialStore.showPurchase(getContext(), "watermark");
            mWaterMarkSwitchCompat.toggle();
        }
    }

    /**
     * Builds the video and image folders for selectedVolume, then saves the path, name, primary
     * flag and image path to AppPrefs. The name text shows the volume description, and the
     * pathName argument is only stored.
     */
    private void applySavePath(String volumePath, String pathName) {
        String savePath;
        String imagePath;
        // A primary volume on Q and above uses Movies/appFolderName for video and
        // Pictures/appFolderName for images. Before Q, it uses the resource path and
        // FileManager.getCameraDir(3).
        if (selectedVolume.isPrimary()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savePath =
                        volumePath
                                + File.separator
                                + Environment.DIRECTORY_MOVIES
                                + File.separator
                                + FileManager.appFolderName;
                imagePath =
                        volumePath
                                + File.separator
                                + Environment.DIRECTORY_PICTURES
                                + File.separator
                                + FileManager.appFolderName;
                DebugLog.log("imagePath:" + imagePath);
            } else {
                savePath = getString(R.string.record_video_save_path).replace("1VRecorder",
                        "MasterRecorder");
                imagePath = FileManager.getCameraDir(3);
            }
        } else {
            // For a non-primary volume, video goes to <volume>/Android/data/<package>/APP_DIR_NAME
            // and images to its Pictures subfolder. The video folder is created when missing, and
            // the mkdirs result is only logged.
            savePath =
                    volumePath
                            + File.separator
                            + "Android"
                            + File.separator
                            + "data"
                            + File.separator
                            + getContext().getPackageName()
                            + File.separator
                            + AppConfig.APP_DIR_NAME;
            imagePath =
                    savePath + File.separator + Environment.DIRECTORY_PICTURES;
            File videoFile = new File(savePath);
            if (!videoFile.exists()) {
                Logger.error("SettingFragment", "mkdirs:" + videoFile.mkdirs());
            }
        }
        AppPrefs.setSavePath(getContext(), savePath);
        AppPrefs.setPathName(getContext(), pathName);
        AppPrefs.setIsPrimary(getContext(), selectedVolume.isPrimary());
        AppPrefs.setSaveImgPath(getContext(), imagePath);
        mSavePathNameTv.setText(selectedVolume.getDescription());
        mSavePathTv.setText(savePath);
    }

    /**
     * Runs after a VIP purchase event: hides the pro badge, clears the watermark flag and unchecks
     * the switch. The null checks guard the ButterKnife views, which unbind sets to null.
     */
    private void disableWatermark() {
        if (mProBadgeIv != null) {
            mProBadgeIv.setVisibility(View.GONE);
        }
        AppPrefs.setWaterFlag(getContext(), false);
        if (mWaterMarkSwitchCompat != null) {
            mWaterMarkSwitchCompat.setChecked(false);
        }
    }

    /**
     * Non-VIP users always see the badge and a checked switch. VIP users see the stored flag.
     */
    private void refreshWatermarkState() {
        UserInfoPrefs.getWatermarks(getContext());
        boolean scCheck = false;
        boolean isShowNoPro = !ActivityUtils.isVip(getContext());
        if (mProBadgeIv != null) {
            mProBadgeIv.setVisibility(isShowNoPro ? View.VISIBLE : View.GONE);
        }
        // The default passed is !isVip, so with nothing stored a VIP user reads false.
        boolean flag = AppPrefs.getWaterFlag(getContext(), isShowNoPro);
        if (isShowNoPro || flag) {
            scCheck = true;
        }
        if (mWaterMarkSwitchCompat != null) {
            mWaterMarkSwitchCompat.setChecked(scCheck);
        }
    }

    /**
     * 选择支持的分辨率
     */
    private void selectSupportedResolution(int orientation) {
        MediaCodecInfo.VideoCapabilities capabilities = getAvcCapabilities();
        // Default 1 (720P) when no level is stored.
        int level = AppPrefs.getVideoResolution(getContext(), 1);

        // 1080P and 720P are skipped for non-pro users
        if (level == 0
                && !ActivityUtils.isVip(getContext())) {
            // For a non-VIP user a stored 0 becomes 1 here and then 2 below, so both pro levels
            // are skipped in one pass.
            level++;
        }
        if (level == 1
                && !ActivityUtils.isVip(getContext())) {
            level++;
        }
        // Walks from the start level toward 240P and stores the first size the encoder accepts.
        // E.g. a device rejecting portrait 720x1280 at level 1 stores 2 (480P). If no level fits,
        // nothing is saved and the text is unchanged.
        for (; level <= 4; level++) {
            int[] size = getResolutionSize(level, orientation);
            if (!capabilities.isSizeSupported(size[0], size[1])) continue;

            AppPrefs.setVideoResolution(getActivity(), level);
            String resolutionStr = resolutionName(level);

            AppPrefs.setVideoResolutionStr(
                    getActivity(), resolutionStr);
            resolutionTv.setText(AppPrefs.getVideoResolutionStr(getActivity()));
            break;
        }
    }

    /**
     * 获取视频方向的字符串表示
     *
     * @param orientaion 视频方向代码
     */
    private String orientationName(int orientaion) {
        // Any code other than 0, 1 or 2 returns an empty string.
        String videoOrientationName = "";
        switch (orientaion) {
            case 2:
                videoOrientationName = getString(R.string.orientation_auto);
                break;
            case 0:
                videoOrientationName = getString(R.string.string_portrait);
                break;
            case 1:
                videoOrientationName = getString(R.string.string_landscape);
                break;
        }

        return videoOrientationName;
    }

    /** 获取普通AVC硬编解码器属性 */
    private MediaCodecInfo.VideoCapabilities getAvcCapabilities() {
        // This needs at least one AVC codec from VideoRecordUtils.getEncodersForType. With an empty
        // array, index 0 throws. The first codec's name is then looked up again in the same list.
        MediaCodecInfo codecInfo = VideoRecordUtils.getEncodersForType("video/avc")[0];
        String videoCodec = codecInfo.getName();
        codecInfo = findCodecByName(videoCodec);
        // Only the video/avc capabilities are used, so every resolution check in this class is
        // against that one encoder.
        return codecInfo.getCapabilitiesForType("video/avc").getVideoCapabilities();
    }

    /**
     * Linear search by exact name over the AVC encoder list, fetching the list again on each check
     * and access. Returns null for a null name or when nothing matches.
     */
    private MediaCodecInfo findCodecByName(String codecName) {
        if (codecName == null) {
            return null;
        }
        MediaCodecInfo selectCodecInfo = null;
        for (int i = 0; i < VideoRecordUtils.getEncodersForType("video/avc").length; i++) {
            MediaCodecInfo codecInfo = VideoRecordUtils.getEncodersForType("video/avc")[i];
            if (codecInfo.getName().equals(codecName)) {
                selectCodecInfo = codecInfo;
                break;
            }
        }

        if (selectCodecInfo == null) {
            return null;
        }

        return selectCodecInfo;
    }

    /**
     * 判断Intent是否可用
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        // True when at least one resolved activity is exported. A null list, null entries or
        // entries without activityInfo count as no handler. Flags 0 asks for no extra match
        // filtering.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean canHandle = false;
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo != null) {
                    if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.exported) {
                        canHandle = true;
                    }
                }
            }
        }
        return canHandle;
    }

    /**
     * Opens the overlay-permission settings screen with a package URI for com.android.systemui,
     * only when an exported activity can handle it. Returns whether it started. It uses request
     * code 0, which onActivityResult ignores.
     */
    public boolean requestOverlayPermission(Context context) {
        if (context == null) {
            return false;
        } else {

            Intent intent =
                    new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + "com.android.systemui"));
            if (canHandleIntent(context.getApplicationContext(), intent)) {
                startActivityForResult(intent, 0);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful document-tree pick with data is handled. The rest of the method uses
        // selectedVolume, set earlier by the save-location flow.
        if (requestCode == REQUEST_CODE_SAF_PICK && resultCode == Activity.RESULT_OK && data != null) {
            // The result data contains a URI for the directory that the user selected.
            Uri permissionUri = data.getData();
            if (getContext() == null || permissionUri == null) {
                Logger.error("SettingFragment", "permissionUri:null");
            } else {
                Logger.error("SettingFragment", "permissionUri:" + permissionUri);

                String uuid = selectedVolume.getUuid();
                try {
                    // Tree URIs encode the colon after the UUID, so decoding makes them comparable
                    // to the expected root, e.g. …/tree/<uuid>: matches. A decoded
                    // …/tree/<uuid>:Movies differs, so the permission dialog reopens and nothing
                    // is granted or saved.
                    String u2s = URLDecoder.decode(permissionUri.toString(), "utf-8");
                    // A URI that does not contain the UUID, such as a tree on another volume,
                    // skips this check and is accepted below.
                    if (u2s.contains(uuid)) {
                        String equalString =
                                "content://com.android.externalstorage.documents/tree/" + uuid + ":";
                        if (!equalString.equals(u2s)) {
                            // a sub folder was picked instead of the volume root
                            showSdPermissionDialog(selectedVolume.getDescription());
                            return;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Persisting the grant keeps access to the tree after the app restarts. The URI
                // string is then stored in AppPrefs.
                getContext()
                        .getContentResolver()
                        .takePersistableUriPermission(
                                permissionUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                AppPrefs.saveVolumeUri(getContext(), permissionUri.toString());
                if (selectedVolume != null) {
                    androidx.documentfile.provider.DocumentFile file = androidx.documentfile.provider.DocumentFile.fromTreeUri(getContext(), permissionUri);
                    String sourceFolder = AppConfig.APP_DIR_NAME;
                    // Creates the APP_DIR_NAME folder at the tree root when absent. A failure is
                    // only logged, and the path is still applied.
                    if (file.findFile(sourceFolder) == null) {
                        if (file.createDirectory(sourceFolder) != null) {
                            Logger.error("SettingFragment", "create " + sourceFolder + "success");
                        } else {
                            Logger.error("SettingFragment", "create " + sourceFolder + " failed");
                        }
                    }
                }
                applySavePath(selectedVolume.getPath(), selectedVolume.getDescription());
            }
        }
    }

    /**
     * Fills the option list and preselected index for the clicked row, and sets settingType so
     * onSettingItemSelected knows which setting the answer belongs to. Resolution opens its own
     * dialog, which carries showMaterialUnlockDialog, and returns early; the other rows share
     * showOptionDialogSimple.
     */
    @Override
    public void onClick(View v) {
        boolean watermarks = UserInfoPrefs.getWatermarks(getContext());
        Boolean proMember = ActivityUtils.isVip(getContext());
        int selectedOption = 0;

        // True only for a non-VIP user whose UserInfoPrefs watermark flag is set.
        final boolean showMaterialUnlockDialog = watermarks && !proMember ? true : false;
        DialogUtils.OnOptionSelectedListener optionListener =
                (group, radioButtonId, option) ->
                        onSettingItemSelected(showMaterialUnlockDialog, group, radioButtonId, option);
        String[] options = {};
        String dialogTitle;
        switch (v.getId()) {
            case R.id.ll_video_countdown:
                settingType = 5;
                dialogTitle = getString(R.string.setting_countdown);
                options =
                        new String[] {
                                getString(R.string.setting_countdow_0s),
                                getString(R.string.setting_countdow_3s),
                                getString(R.string.setting_countdow_5s),
                                getString(R.string.setting_countdow_10s),
                        };
                // Stored indexes match the option order, so they preselect directly. Countdown
                // defaults to 1 (3 s), fps to 3 (30 FPS) and quality to 2 (5 Mbps).
                selectedOption = AppPrefs.getVideoCountdown(getActivity(), 1);
                break;

            case R.id.ll_video_fps:
                WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS");
                settingType = 3;
                options =
                        new String[] {"60 FPS", "50 FPS", "40 FPS", "30 FPS", "25 FPS", "15 FPS"};
                selectedOption = AppPrefs.getVideoFps(getActivity(), 3);
                dialogTitle = "FPS";
                break;

            case R.id.ll_video_orientation:
                settingType = 4;
                dialogTitle = getString(R.string.string_video_orientation_text);
                options =
                        new String[] {
                                getString(R.string.orientation_auto),
                                getString(R.string.string_portrait),
                                getString(R.string.string_landscape)
                        };
                // Maps the stored code to the dialog index: portrait 0 becomes 1, landscape 1
                // becomes 2, and auto or any other code stays 0.
                int videoOrientation = AppPrefs.getVideoOrientation(getActivity(), 2);
                if (videoOrientation == 0) {
                    selectedOption = 1;
                } else if (videoOrientation == 1) {
                    selectedOption = 2;
                }
                break;
            case R.id.ll_video_orientation_sdk23:
                settingType = 6;
                dialogTitle = getString(R.string.string_video_orientation_text);
                options =
                        new String[] {
                                getString(R.string.orientation_auto),
                                getString(R.string.string_portrait),
                                getString(R.string.string_landscape)
                        };
                selectedOption = 0;
                break;
            case R.id.ll_video_quality:
                WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY");
                settingType = 2;
                dialogTitle = getString(R.string.string_video_quality);
                options =
                        new String[] {
                                "12 Mbps", "8 Mbps", "5 Mbps", "4 Mbps", "3 Mbps", "2 Mbps", "1.5 Mbps", "1 Mbps"
                        };

                selectedOption = AppPrefs.getVideoQuality(getActivity(), 2);
                break;
            case R.id.ll_video_resolution:
                WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION");
                settingType = 1;
                dialogTitle = getString(R.string.string_video_resolution);
                String[] resolutionOptions = {"1080p", "720p", "480p", "360p", "240p"};
                // The default level is 2 for non-VIP users and 0 for VIP users. A stored 0 or 1 is
                // shown as 2 for non-VIP users, e.g. stored 1 preselects 480p.
                int videoResolution = AppPrefs.getVideoResolution(getActivity(), !proMember ? 2 : selectedOption);
                if (videoResolution <= 1 && !proMember) {
                    videoResolution = 2;
                }
                DialogUtils.showOptionDialog(
                        getContext(),
                        dialogTitle,
                        null,
                        resolutionOptions,
                        videoResolution,
                        showMaterialUnlockDialog,
                        false,
                        optionListener,
                        null);
                return;

            default:
                // An unlisted view still opens the simple dialog, with an empty title and empty
                // options.
                dialogTitle = "";
                selectedOption = 0;
                break;
        }

        DialogUtils.showOptionDialogSimple(
                getActivity(), dialogTitle, null, options, selectedOption, optionListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters. Binding comes before initViews, which uses bound views, and initViews comes
     * before setupListeners, which uses the views it found. Both bus registrations are undone in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_setting, container, false);
        unbinder = ButterKnife.bind(this, layout);
        initViews(layout);
        setupListeners();
        EventBus.getInstance().register(AppConfig.EVENT_SAVE_PATH_UPDATE, this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the ButterKnife fields, so later event handlers check those views for
        // null.
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getInstance().unregister(AppConfig.EVENT_SAVE_PATH_UPDATE, this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. It refreshes the row text from AppPrefs, where the resolution
     * label is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResolutionChangedEvent event) {
        if (resolutionTv != null) {
            resolutionTv.setText(AppPrefs.getVideoResolutionStr(getActivity()));
        }
    }

    /**
     * Handles the restore, rate and save-location rows that ButterKnife binds directly, separate
     * from onClick.
     */
    @OnClick({R.id.ll_video_terms_restore, R.id.rateUsLl, R.id.savePathLayout})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ll_video_terms_restore) {
            // A progress dialog appears only when both the network check and the
            // VideoEditorApplication installed check pass. Otherwise the cached failure dialog is
            // shown.
            if (NetworkUtil.isNetworkConnected(getActivity()) && VideoEditorApplication.isGooglePlayInstalled()) {
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.remove_ads_checking));
            } else {
                showRestoreDialog();
            }
        } else if (id == R.id.rateUsLl) {
            new AtomicInteger(0);
            AnalyticsTracker.forContext(getContext())
                    .logAction("SETTING_RATEUS", "\u70b9\u51fbRateUs");
        } else if (id == R.id.savePathLayout) {
            AnalyticsTracker.forContext(getActivity())
                    .logAction("SETTING_LOCATION", "SettingFragment");
            ArrayList<StorageHelper.VolumeInfo> volumes = StorageHelper.getVolumes(getContext());
            String savePath = AppPrefs.getSavePath(getContext());
            ArrayList<SpannableStringBuilder> choices = new ArrayList<>();
            ArrayList<StorageHelper.VolumeInfo> mountedVolumes = new ArrayList<>();
            int current = -1;
            for (int i = 0; i < volumes.size(); i++) {
                StorageHelper.VolumeInfo info = volumes.get(i);
                // Volumes in any listed state are left out. Any state not listed, such as mounted,
                // is offered.
                if ("removed".equals(info.getState())
                        || "bad_removal".equals(info.getState())
                        || "mounted_ro".equals(info.getState())
                        || "checking".equals(info.getState())
                        || "ejecting".equals(info.getState())
                        || "nofs".equals(info.getState())
                        || "unknown".equals(info.getState())
                        || "unmounted".equals(info.getState())
                        || "unmountable".equals(info.getState())
                        || "shared".equals(info.getState())) {
                    continue;
                }
                String path = info.getPath();
                // The preselected entry is the volume whose path prefixes the saved path, or the
                // primary volume when no path is saved. If several match, the last wins. If none
                // match, current stays -1.
                if (!TextUtils.isEmpty(savePath) ? savePath.startsWith(path) : info.isPrimary()) {
                    current = choices.size();
                }
                File f = new File(path);
                // All three sizes are logged, but only the usable space is shown to the user.
                long usableSpace = f.getUsableSpace();
                long freeSpace = f.getFreeSpace();
                long totalSpace = f.getTotalSpace();
                String sUsable = StorageHelper.formatSize(usableSpace);
                Logger.error(
                        "SettingFragment",
                        "usableSpace:" + sUsable + "  freeSpace\uff1a" + StorageHelper.formatSize(freeSpace)
                                + " totalSpace:" + StorageHelper.formatSize(totalSpace));
                String s = sUsable + " " + getString(R.string.available);
                String title = info.getDescription();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(title).append("\n");
                builder.append(s);

                // 12 sp for the space line and 15 sp for the volume name, converted to pixels
                // because AbsoluteSizeSpan takes pixels here.
                int sizeA =
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP, 12.0F, getResources().getDisplayMetrics());
                int sizeB =
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP, 15.0F, getResources().getDisplayMetrics());

                // indexA skips the title and its newline. A 7-character title gives 8, so the
                // large span covers 0–8 and the small grey spans cover the space text.
                int indexA = title.length() + 1;
                builder.setSpan(
                        new AbsoluteSizeSpan(sizeA), indexA, s.length() + indexA,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(
                        new AbsoluteSizeSpan(sizeB), 0, indexA, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#8c8c8c")),
                        indexA,
                        s.length() + indexA,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                choices.add(builder);
                mountedVolumes.add(info);
            }
            // choices and mountedVolumes grow together, so dialog option i maps to
            // mountedVolumes.get(i).
            SpannableStringBuilder[] optionItems = new SpannableStringBuilder[choices.size()];
            choices.toArray(optionItems);
            DialogUtils.showOptionDialogSimple(
                    getActivity(),
                    getString(R.string.setting_video_location),
                    null,
                    optionItems,
                    current,
                    (group, radioButtonId, option)
                            -> onSaveLocationSelected(mountedVolumes, group, radioButtonId, option));
        }
    }

    /**
     * initSavePath runs here, after onCreateView has bound the views it uses.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSavePath();
    }

    @Override
    public void onEvent(EventMessage event) {
        // A missing or finishing activity skips the update. The runOnUiThread hop lets the views
        // change whatever thread delivers the event.
        if (event.getCode() == AppConfig.EVENT_SAVE_PATH_UPDATE && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> initSavePath());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-syncs the audio switch from AppPrefs when visibility changes. Its listener is
        // attached, so a differing stored value runs it, which logs, saves the same value and
        // posts code 4354.
        if (recordAudioSwitch != null) {
            recordAudioSwitch.setChecked(AppPrefs.isVideoAudio(getActivity()));
        }
    }

    /**
     * A purchase clears the watermark through disableWatermark.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VipBuySuccessEvent vipBuySuccessEvent) {
        disableWatermark();
    }

    /**
     * Re-reads VIP status and the stored flag to redraw the badge and switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WatermarkChangedEvent event) {
        refreshWatermarkState();
    }

    /** Returns {width, height}; portrait (0) puts the short side first. */
    public static int[] getResolutionSize(int level, int orientation) {
        // Levels 0, 2, 3 and 4 give 1920x1080, 720x480, 480x360 and 360x240; level 1 or any other
        // value gives 1280x720. E.g. level 3 in portrait returns {360, 480}.
        int width;
        int height;
        switch (level) {
            case 0:
                width = 1920;
                height = 1080;
                break;
            case 2:
                width = 720;
                height = 480;
                break;
            case 3:
                width = 480;
                height = 360;
                break;
            case 4:
                width = 360;
                height = 240;
                break;
            default:
                width = 1280;
                height = 720;
                break;
        }
        if (orientation == 0) {
            return new int[] {height, width};
        }
        return new int[] {width, height};
    }

    /**
     * Uses the same level mapping as getResolutionSize, so 1 and any unknown level give 720P.
     */
    public static String resolutionName(int level) {
        String result;
        switch (level) {
            case 0:
                result = "1080P";
                break;
            case 2:
                result = "480P";
                break;
            case 3:
                result = "360P";
                break;
            case 4:
                result = "240P";
                break;
            default:
                result = "720P";
                break;
        }
        return result;
    }
}
