/*
 * Runs the recorder's settings screen: it fills each row from AppPrefs, opens a choice dialog for
 * the tapped row, and writes the user's pick back to AppPrefs while logging analytics events.
 * onClick sets the static settingType before showing a dialog, and onOptionSelected uses that
 * value to pick which setting the chosen radio id belongs to. Save-location choices pass through
 * selectedStorage, which onStorageSelected sets and which applySavePath, onSdCardConfirm and
 * onActivityResult all read. Views are bound and both event buses are registered in onCreateView,
 * then released in onDestroyView. Most setting changes are refused while
 * ForegroundUtil.isRecording() reports an active recording.
 */
package com.dravelor.recorder.editor;

import event.EventBus;
import event.EventListener;
import event.EventMessage;

import analytics.AnalyticsTracker;

import billing.PurchaseManager;

import app.billing.PurchaseCallback;

import themekit.ThemeInfo;

import event.PersonalizeWatermarkEvent;
import counter.WatermarkChangedEvent;

import vip.ActivityUtils;
import billing.ProMaterialStore;

import app.watermark.state.ContextState;

import storage.StorageHelper;
import storage.StorageHelper.VolumeInfo;

import vip.AdSwitchUtil;
import util.ForegroundUtil;
import util.PurchaseHelper;

import app.prefs2.AppConfig;
import app.prefs2.UserInfoPrefs;

import app.permission.VipGate;

import app.audiomix.FileManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.milelia.theme.ThemeManager;
import com.milelia.theme.activity.ThemeListActivity;
import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.LanguageActivity;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.RobotoRegularTextView;
import com.obsavel.videoeditor.windowmanager.AboutUsActivity;
import com.obsavel.videoeditor.windowmanager.BaseLazyFragment;
import com.obsavel.videoeditor.windowmanager.FAQActivity;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.ForegroundNotifier;
import com.obsavel.videoeditor.windowmanager.VideoRecordUtils;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import counter.ProStatusChangedEvent;
import counter.ResolutionChangedEvent;
import counter.SavePathChangedEvent;
import counter.ThemeChangedEvent;
import counter.VipBuySuccessEvent;

import app.util.DialogUtils;
import app.util.LongPressUtil;
import app.util.NetworkUtil;
import app.util.RemoteConfigUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends BaseLazyFragment implements View.OnClickListener, EventListener {
    private static final String TAG = "SettingFragment";
    /**
     * ButterKnife fills these fields in onCreateView; they are usable only between that bind and
     * unbinder.unbind() in onDestroyView.
     */
    @BindView(R.id.mSavePathTv)
    RobotoRegularTextView mSavePathTv;
    @BindView(R.id.customWatermarkCheckStateTv)
    RobotoRegularTextView customWatermarkCheckStateTv;
    @BindView(R.id.customProBadgeIv)
    ImageView customProBadgeIv;
    @BindView(R.id.scScreenOffContinueRecording)
    SwitchCompat scScreenOffContinueRecording;
    @BindView(R.id.mSavePathNameTv)
    RobotoRegularTextView mSavePathNameTv;
    @BindView(R.id.mWaterMarkSwitchCompat)
    SwitchCompat mWaterMarkSwitchCompat;
    @BindView(R.id.mProBadgeIv)
    View mProBadgeIv;
    /**
     * Static, so every instance shares one value, and it outlives the fragment. The codes are 1
     * resolution, 2 quality, 3 FPS, 4 orientation, 5 countdown and 6 the API-23 orientation row.
     * onClick must set it before a dialog opens, because onOptionSelected reads it later to decide
     * what a radio id means.
     */
    private static int settingType = 1;
    /**
     * This field and the plain view fields below are filled by findViewById in initViews, not by
     * ButterKnife.
     */
    private TextView videoResolutionTv;
    private LinearLayout videoResolutionLl;


    private TextView videoCountdownTv;
    private LinearLayout videoCountdownLl;
    private TextView videoQualityTv;
    private LinearLayout videoQualityLl;
    private TextView videoFpsTv;
    private LinearLayout videoFpsLl;
    /**
     * Hidden in initViews, so the type-6 branch can only be reached if something makes this row
     * visible again.
     */
    private LinearLayout videoOrientationSdk23Ll;
    private TextView videoOrientationTv;
    private LinearLayout videoOrientationLl;

    @BindView(R.id.tv_setting_theme)
    RobotoRegularTextView tvSettingTheme;

    /**
     * Hidden in refreshVideoInfo when the VipGate feature check fails; refreshProBadge uses the
     * same check.
     */
    @BindView(R.id.ll_video_terms_restore)
    LinearLayout llVideoTermsRestore;

    private TextView copyrightTv;


    private SwitchCompat recordAudioSwitch;
    private SwitchCompat hideWindowSwitch;
    private SwitchCompat shakeStopSwitch;

    private LinearLayout faqLl;
    private LinearLayout systemUiCrashLl;
    private LinearLayout aboutUsLl;
    private LinearLayout languageLl;
    private LinearLayout membershipLl;
    /**
     * Any message sent to this handler closes the purchase-check progress dialog if it is still
     * showing. The same handler is given to LongPressUtil. Returning false also lets
     * Handler.handleMessage run, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (checkingDialog != null && checkingDialog.isShowing()) {
                checkingDialog.dismiss();
            }
            return false;
        }
    });
    /**
     * Set when the restore-purchase query starts; the purchase callbacks dismiss it and set it
     * back to null.
     */
    private ProgressDialog checkingDialog;
    /**
     * Created on first use by showPermissionDialog and reused after that.
     */
    private Dialog sdPermissionDialog;
    Unbinder unbinder;
    /**
     * Shown only on Android Q and later, and only while audio recording is on; the checked button
     * maps to the "audio_sources" preference, 0 for mic and 1 for media.
     */
    @BindView(R.id.rg_audio_source)
    RadioGroup mAudioSourceRG;


    /**
     * Turns a stored orientation code into its label: 0 portrait, 1 landscape, 2 auto. Any other
     * value gives an empty string. The dialog lists these rows in a different order (auto first),
     * so onOptionSelected remaps them.
     */
    private String orientationName(int orientation) {
        switch (orientation) {
            case 0:
                return getString(R.string.string_portrait);
            case 1:
                return getString(R.string.string_landscape);
            case 2:
                return getString(R.string.orientation_auto);
            default:
                return "";
        }
    }

    /**
     * Must run after initViews, because every field used here is assigned there.
     */
    private void initListeners() {


        // Rows without a later listener reach onClick and open a choice dialog.
        videoCountdownLl.setOnClickListener(SettingFragment.this);
        videoResolutionLl.setOnClickListener(SettingFragment.this);

        videoQualityLl.setOnClickListener(SettingFragment.this);
        videoFpsLl.setOnClickListener(SettingFragment.this);
        videoOrientationLl.setOnClickListener(SettingFragment.this);
        videoOrientationSdk23Ll.setOnClickListener(SettingFragment.this);


        // The anonymous listeners and the method reference set further down replace these four,
        // because a View keeps only one click listener. These rows therefore never reach onClick.
        aboutUsLl.setOnClickListener(SettingFragment.this);
        languageLl.setOnClickListener(SettingFragment.this);
        membershipLl.setOnClickListener(SettingFragment.this);
        faqLl.setOnClickListener(SettingFragment.this);


        // On Q and later, this listener also shows or hides the audio-source group. It then saves
        // the flag and posts code 4354 with the new state on the app bus. setChecked in onResume
        // and setUserVisibleHint fires it again whenever the stored value differs from what the
        // switch shows.
        recordAudioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mAudioSourceRG.setVisibility(b ? View.VISIBLE : View.GONE);
                    if (b)
                        AnalyticsTracker.forContext(getActivity()).logAction("AUDIO_SELECTION_SHOW", "SettingFragment");
                }
                if (b) {
                    WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_AUDIO_ON");
                    AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_AUDIO_ON", "SettingFragment");
                } else {
                    WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_AUDIO_OFF");
                    AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_AUDIO_OFF", "SettingFragment");
                }
                AppPrefs.setVideoAudio(getActivity(), b);
                EventBus.getInstance().post(4354, b);
            }
        });
        aboutUsLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.forContext(FacebookSdk.getApplicationContext()).logAction("SETTING_ABOUTUS", "点击关于我们");
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });
        // openLanguage checks getActivity() for null, because the fragment may be detached when
        // the click arrives.
        languageLl.setOnClickListener(this::openLanguage);
        membershipLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.forContext(getContext()).logAction("VIP_设置页_会员支持", "VIP_设置页_会员支持");
                // When the payment switch is on, this opens the Play Store's subscription
                // management page. It adds the sku and package query parameters only if a product
                // id is stored. Otherwise it opens the in-app purchase screen under the
                // "key_membership_support" key.
                if (RemoteConfigUtil.getInstance().isPaymentSwitchOn()) {
                    String subSku = ActivityUtils.getProductId(getContext());
                    String url = "https://play.google.com/store/account/subscriptions";
                    if (!TextUtils.isEmpty(subSku)) {
                        url = "https://play.google.com/store/account/subscriptions?sku=" + subSku + "&package=" + FacebookSdk.getApplicationContext().getPackageName();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    AnalyticsTracker.forContext(getContext()).logAction("VIP_设置页_会员支持_订阅页", "VIP_设置页_会员支持_订阅页");
                    ProMaterialStore.showPurchase(getContext(), "key_membership_support");
                }

            }
        });
        faqLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.forContext(FacebookSdk.getApplicationContext()).logAction("SETTING_FAQ", "点击FAQ");
                startActivity(new Intent(getActivity(), FAQActivity.class));
            }
        });
        // The saved state is applied before the listener is attached, so restoring it does not log
        // an analytics event or save the value again.
        hideWindowSwitch.setChecked(AppPrefs.isVideoFloatWindow(getActivity()));
        shakeStopSwitch.setChecked(AppPrefs.isShakeStopRecordOpen(getActivity()));
        hideWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_HIDE_ON");
                    AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_HIDE_ON", "SettingFragment");
                } else {
                    WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_HIDE_OFF");
                    AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_HIDE_OFF", "SettingFragment");
                }
                AppPrefs.setVideoFloatWindow(getActivity(), b);
                Logger.info(TAG, "b =" + b);
            }
        });

        shakeStopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    AnalyticsTracker.forContext(getActivity()).logAction("SETTING_SHAKE_ON", "打开shake功能");
                } else {
                    AnalyticsTracker.forContext(getActivity()).logAction("SETTING_SHAKE_OFF", "关闭shake功能");
                }
                AppPrefs.setShakeStopRecord(getActivity(), b);
                Logger.info(TAG, "b =" + b);
            }
        });

        // Same ordering as above: the restored state is set first, so no change event fires for
        // it.
        scScreenOffContinueRecording.setChecked(AppPrefs.isScreenOffContinueRecording(getActivity()));
        scScreenOffContinueRecording.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    WindowHelper.reportEvent(getActivity(), "SETTING_KEEP_RECORDING_ON");
                    AnalyticsTracker.forContext(getActivity()).logAction("SETTING_KEEP_RECORDING_ON", "打开息屏继续录制功能");
                } else {
                    WindowHelper.reportEvent(getActivity(), "SETTING_KEEP_RECORDING_OFF");
                    AnalyticsTracker.forContext(getActivity()).logAction("SETTING_KEEP_RECORDING_OFF", "关闭息屏继续录制功能");
                }
                AppPrefs.setScreenOffContinueRecording(getActivity(), b);
                Logger.info(TAG, "b =" + b);
            }
        });

        // The overlay-permission settings action exists only from API 23, so the fix row is shown
        // and wired only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            systemUiCrashLl.setVisibility(View.VISIBLE);
            systemUiCrashLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FIX");
                    openOverlaySettings(getActivity());
                }
            });
        }

        LongPressUtil.setLongPressListener(
                handler,
                copyrightTv,
                20 * 1000L,
                (View v) -> {
                    Dialog dialog = DialogUtils.showCopyrightDialog(getContext());
                    if (dialog != null) {
                        dialog.show();
                    }
                    return true;
                }
        );
    }


    /**
     * Looks up the plain view fields, fills the quality, FPS and countdown labels from their
     * stored strings, and then schedules refreshVideoInfo for the resolution, orientation, theme
     * and audio-source parts.
     */
    @SuppressLint("CheckResult")
    private void initViews(View rootView) {

        videoResolutionLl = rootView.findViewById(R.id.ll_video_resolution);
        videoResolutionTv = rootView.findViewById(R.id.tv_video_resolution);

        videoQualityLl = rootView.findViewById(R.id.ll_video_quality);
        videoQualityTv = rootView.findViewById(R.id.tv_video_quality);
        videoQualityTv.setText(AppPrefs.getVideoQualityStr(getActivity()));

        videoFpsLl = rootView.findViewById(R.id.ll_video_fps);
        videoFpsTv = rootView.findViewById(R.id.tv_video_fps);
        videoFpsTv.setText(AppPrefs.getVideoFpsStr(getActivity()));

        videoOrientationLl = rootView.findViewById(R.id.ll_video_orientation);
        videoOrientationTv = rootView.findViewById(R.id.tv_video_orientation);

        videoOrientationSdk23Ll = rootView.findViewById(R.id.ll_video_orientation_sdk23);
        TextView videoOrientationSdk23Tv = rootView.findViewById(R.id.tv_video_orientation_skd23);


        recordAudioSwitch = rootView.findViewById(R.id.sc_record_audio);
        hideWindowSwitch = rootView.findViewById(R.id.sc_hide_window);
        shakeStopSwitch = rootView.findViewById(R.id.sc_shake_stop);
        aboutUsLl = rootView.findViewById(R.id.ll_setting_about_us);
        languageLl = rootView.findViewById(R.id.ll_setting_language);
        membershipLl = rootView.findViewById(R.id.ll_membership_support);
        faqLl = rootView.findViewById(R.id.ll_setting_faq);
        systemUiCrashLl = rootView.findViewById(R.id.ll_system_ui_carsh_reason);


        videoCountdownLl = rootView.findViewById(R.id.ll_video_countdown);
        videoCountdownTv = rootView.findViewById(R.id.tv_video_countdown);
        videoCountdownTv.setText(AppPrefs.getVideoCountdownStr(getActivity()));


        copyrightTv = rootView.findViewById(R.id.tv_show_copyright);

        // The orientation row is always shown and the API-23 row always hidden, whatever the SDK
        // level.
        videoOrientationLl.setVisibility(View.VISIBLE);
        videoOrientationSdk23Ll.setVisibility(View.GONE);
        // 2 (auto) is the default when no orientation has been stored.
        final int videoOrientation = AppPrefs.getVideoOrientation(getContext(), 2);
        // The emitted 1 is only a trigger. It is mapped on a new thread and then delivered on the
        // main thread, so refreshVideoInfo runs on a later main-loop turn, after onCreateView and
        // onViewCreated have returned. Any exception it throws goes to logError through RxJava's
        // onError path.
        io.reactivex.Observable.just(1).
                map(integer -> integer).
                subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).
                observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(integer -> refreshVideoInfo(videoOrientation, integer), throwable -> logError(throwable), () -> logComplete());
    }

    private void openLanguage(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LanguageActivity.start(activity);
        }
    }

    /**
     * Picks the recording resolution for the stored orientation, using the best AVC encoder
     * capabilities found, and then refreshes the orientation, watermark, theme, restore-row and
     * audio-source views. Because it runs inside the Rx subscriber, a failure here (for example a
     * theme index that is not a number) is logged, not thrown.
     */
    private void refreshVideoInfo(int videoOrientation, Integer integer) throws Exception {
        // Init record resolution params.
        VideoRecordUtils.selectRecordResolution(getContext(), videoOrientation,
                VideoRecordUtils.getBestAvcCapabilities(VideoRecordUtils.getEncodersForType("video/avc")));
        String orientationName = orientationName(videoOrientation);
        videoOrientationTv.setText(orientationName);
        refreshWatermarkState();
        // The theme is stored as a decimal string and used as a list index into ThemeManager's
        // themes; the same lookup runs again in onEvent(ThemeChangedEvent).
        String themeIndex = AppPrefs.getPreferenceString(getActivity(), "themeIndex");
        if (!TextUtils.isEmpty(themeIndex)) {
            tvSettingTheme.setText(((ThemeInfo) ThemeManager.getInstance().getThemes().get(Integer.parseInt(themeIndex))).getTitle());
        }
        // This hides the restore-purchase row for builds where the feature check fails;
        // refreshProBadge uses the same condition to decide whether to show the pro badge.
        if (!VipGate.hasFeature(VipGate.getVCode(0), 0)) {
            llVideoTermsRestore.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Init audio source setting.
            int audioSource = AppPrefs.getPreferenceIntOrDefault(getContext(), "audio_sources", 0);
            // The group is checked before its listener is attached, so restoring the stored source
            // does not trigger onAudioSourceChanged or its tips dialog.
            mAudioSourceRG.check(audioSource == 0 ? R.id.micSourceRb : R.id.mediaSourceRb);
            mAudioSourceRG.setOnCheckedChangeListener(this::onAudioSourceChanged);
            boolean audioEnable = AppPrefs.isVideoAudio(getActivity());
            mAudioSourceRG.setVisibility(audioEnable ? View.VISIBLE : View.GONE);
        } else {
            mAudioSourceRG.setVisibility(View.GONE);
        }
    }

    /**
     * Error sink for the startup Rx chain: prints the stack trace and sends the throwable's text
     * to the logging module.
     */
    private static void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        logging.Logger.log(throwable.toString());
    }

    /**
     * Completion sink for the same chain; it only logs a marker.
     */
    private static void logComplete() throws Exception {
        logging.Logger.log("compOp");
    }

    /**
     * Receives the choice from the option dialog that onClick opened. It uses the static
     * settingType to tell which setting the radio id belongs to, since the ids rb_0, rb_1, …
     * repeat across dialogs. Every change is refused with a toast while a recording is running.
     * position is read only by the resolution branch.
     */
    private void onOptionSelected(boolean showPrompt, RadioGroup radioGroup, int checkId, int position) {

        if (ForegroundUtil.isRecording()) {
            Toast.makeText(getActivity(), R.string.recording_change_setting_toast,
                    Toast.LENGTH_LONG).show();
        } else {
            switch (settingType) {
                case 1: {
                    int selRes;
                    switch (checkId) {
                        case R.id.rb_0:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_1080");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_RESOLUTION_1080", "SettingFragment");
                            selRes = 0;
                            break;
                        case R.id.rb_1:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_720");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_RESOLUTION_720", "SettingFragment");
                            selRes = 1;
                            break;
                        case R.id.rb_2:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_480");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_RESOLUTION_480", "SettingFragment");
                            selRes = 2;
                            break;
                        case R.id.rb_3:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_360");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_RESOLUTION_360", "SettingFragment");
                            selRes = 3;
                            break;
                        case R.id.rb_4:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION_240");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_RESOLUTION_240", "SettingFragment");
                            selRes = 4;
                            break;
                        default:
                            selRes = 0;
                            break;
                    }
                    // selRes indexes both the label table and the size table. rb_0 gives 0 and
                    // rb_4 gives 4, and an unknown id falls back to 0.
                    String resStr = VideoRecordUtils.resolutionLabels[selRes];
                    int[] resSize = VideoRecordUtils.getResolutionSize(selRes);
                    int finalRecordWidth = resSize[0];
                    int finalRecordHeight = resSize[1];
                    // The chosen size is checked against the best AVC encoder. If the encoder
                    // cannot do it, a toast is shown and nothing is saved.
                    boolean supported = VideoRecordUtils.isResolutionSupported(getContext(), finalRecordWidth, finalRecordHeight,
                            VideoRecordUtils.getBestAvcCapabilities(VideoRecordUtils.getEncodersForType("video/avc")));
                    if (!supported) {
                        String text = getString(R.string.string_unsupported_resolution_text);
                        ToastUtil.showText(text);
                        return;
                    }

                    // A user who is not VIP (showPrompt true) and picks the first row needs
                    // "record_1080p_float" stored as 1. For example, a free user with the flag at
                    // 0 who taps row 0 gets the purchase screen under "record_1080p_setting", and
                    // the resolution stays as it was.
                    if (showPrompt && position == 0) {
                        boolean has1080pFloat = AppPrefs.getPreferenceIntOrDefault(getContext(),
                                "record_1080p_float", 0) == 1;
                        if (!has1080pFloat) {
                            ProMaterialStore.showPurchase(getContext(), "record_1080p_setting");
                            return;
                        }
                    }

                    // Both the index and its label are stored; the text view is then filled from
                    // the stored label, not from resStr.
                    AppPrefs.setVideoResolution(getActivity(), selRes);
                    AppPrefs.setVideoResolutionStr(getActivity(), resStr);
                    videoResolutionTv.setText(AppPrefs.getVideoResolutionStr(getActivity()));
                }
                break;

                case 2:
                    // Bitrate rows map to indexes 0–7 with matching labels. An unmatched id stores
                    // nothing, and the label below just redisplays the old value.
                    switch (checkId) {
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
                    }
                    videoQualityTv.setText(AppPrefs.getVideoQualityStr(getActivity()));

                    break;
                case 3:
                    // FPS rows map to indexes 0–5, from 60 FPS down to 15 FPS; the label is
                    // re-read from prefs afterwards.
                    switch (checkId) {
                        case R.id.rb_0:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_60");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_FPS_60", "SettingFragment");
                            AppPrefs.setVideoFps(getActivity(), 0);
                            AppPrefs.setVideoFpsStr(getActivity(), "60 FPS");
                            break;
                        case R.id.rb_1:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_50");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_FPS_50", "SettingFragment");
                            AppPrefs.setVideoFps(getActivity(), 1);
                            AppPrefs.setVideoFpsStr(getActivity(), "50 FPS");
                            break;
                        case R.id.rb_2:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_40");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_FPS_40", "SettingFragment");
                            AppPrefs.setVideoFps(getActivity(), 2);
                            AppPrefs.setVideoFpsStr(getActivity(), "40 FPS");
                            break;
                        case R.id.rb_3:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_30");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_FPS_30", "SettingFragment");
                            AppPrefs.setVideoFps(getActivity(), 3);
                            AppPrefs.setVideoFpsStr(getActivity(), "30 FPS");
                            break;
                        case R.id.rb_4:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_25");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_FPS_25", "SettingFragment");
                            AppPrefs.setVideoFps(getActivity(), 4);
                            AppPrefs.setVideoFpsStr(getActivity(), "25 FPS");
                            break;
                        case R.id.rb_5:
                            WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS_15");
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_FPS_15", "SettingFragment");
                            AppPrefs.setVideoFps(getActivity(), 5);
                            AppPrefs.setVideoFpsStr(getActivity(), "15 FPS");
                            break;
                    }
                    videoFpsTv.setText(AppPrefs.getVideoFpsStr(getActivity()));

                    break;
                // The API-23 orientation dialog saves nothing.
                case 6:


                    break;
                case 4:
                    // The dialog lists auto, portrait, landscape, so rb_0 stores 2, rb_1 stores 0
                    // and rb_2 stores 1. An id matching none of them stores 0 (portrait).
                    int valorientation = 0;
                    switch (checkId) {
                        case R.id.rb_1:
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_ORIENTATION_PORTRAIT", "SettingFragment");
                            valorientation = 0; // 0->竖屏录制
                            break;
                        case R.id.rb_2:
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_ORIENTATION_LANDSCAPE", "SettingFragment");
                            valorientation = 1; // 1->横屏录制
                            break;
                        case R.id.rb_0:
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_ORIENTATION_AUTO", "SettingFragment");
                            valorientation = 2; // 2->跟随手机方向
                            break;
                    }
                    AppPrefs.setVideoOrientation(getActivity(), valorientation);
                    String orientationName = orientationName(valorientation);
                    videoOrientationTv.setText(orientationName);

                    // The resolution is chosen again for the new orientation, as at startup, so
                    // the record size matches the stored orientation.
                    VideoRecordUtils.selectRecordResolution(getContext(), valorientation,
                            VideoRecordUtils.getBestAvcCapabilities(VideoRecordUtils.getEncodersForType("video/avc")));
                    break;
                case 5:
                    // Countdown rows map to indexes 0–3; each stores its localized label, which
                    // the row then displays.
                    switch (checkId) {
                        case R.id.rb_0:
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_COUNTDOWN_0S", "SettingFragment");
                            AppPrefs.setVideoCountdown(getActivity(), 0);
                            AppPrefs.setVideoCountdownStr(getActivity(), getString(R.string.setting_countdow_0s));
                            break;
                        case R.id.rb_1:
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_COUNTDOWN_3S", "SettingFragment");
                            AppPrefs.setVideoCountdown(getActivity(), 1);
                            AppPrefs.setVideoCountdownStr(getActivity(), getString(R.string.setting_countdow_3s));
                            break;
                        case R.id.rb_2:
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_COUNTDOWN_5S", "SettingFragment");
                            AppPrefs.setVideoCountdown(getActivity(), 2);
                            AppPrefs.setVideoCountdownStr(getActivity(), getString(R.string.setting_countdow_5s));
                            break;
                        case R.id.rb_3:
                            AnalyticsTracker.forContext(getActivity()).logAction("SETTINGS_CLICK_COUNTDOWN_10S", "SettingFragment");
                            AppPrefs.setVideoCountdown(getActivity(), 3);
                            AppPrefs.setVideoCountdownStr(getActivity(), getString(R.string.setting_countdow_10s));
                            break;
                    }
                    videoCountdownTv.setText(AppPrefs.getVideoCountdownStr(getActivity()));
                    break;
            }

        }
    }

    /**
     * Shared button handler that only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows the countdown on the tips dialog's button. Values arrive as -3, -2, -1, 0, so Math.abs
     * gives the seconds left: -3 shows stopStr(3). At 0 the button is enabled again and shows
     * stopStr alone.
     */
    private static void updateCountdownButton(Button button, String stopStr, Long countdown) throws Exception {
        if (countdown == 0) {
            button.setEnabled(true);
            button.setText(stopStr);
        } else
            button.setText(stopStr + "(" + Math.abs(countdown) + ")");
    }

    /**
     * Maps the radio id to a source code (mic 0, media 1; unknown ids count as 0). While
     * recording, a change to a different source is undone by checking the old button. That
     * re-enters this method with resId equal to old, which stores the old value and returns, and
     * the outer call then returns early. When not recording, choosing media shows a tips dialog
     * that cannot be cancelled.
     */
    private void onAudioSourceChanged(RadioGroup radioGroup, int checkedId) {
        int resId;
        switch (checkedId) {
            case R.id.micSourceRb:
                resId = 0;
                AnalyticsTracker.forContext(getActivity()).logAction("AUDIO_EXTERNAL_SELECT", "SettingFragment");
                break;
            case R.id.mediaSourceRb:
                resId = 1;
                AnalyticsTracker.forContext(getActivity()).logAction("AUDIO_INTERNAL_SELECT", "SettingFragment");
                break;
            default:
                resId = 0;
                break;
        }
        int old = AppPrefs.getPreferenceIntOrDefault(getContext(), "audio_sources", 0);
        if (ForegroundUtil.isRecording() && old != resId) {
            mAudioSourceRG.check(old == 0 ? R.id.micSourceRb : R.id.mediaSourceRb);
            Toast.makeText(getContext(), R.string.recording_change_setting_toast, Toast.LENGTH_LONG).show();
            return;
        } else {
            if (!ForegroundUtil.isRecording() && resId == 1) {
                AnalyticsTracker.forContext(getContext()).logAction("AUDIO_INTERNAL_INFORM", "提示框展示");
                androidx.appcompat.app.AlertDialog tipsDialog = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                        .setTitle(R.string.media_sound_tips_title)
                        .setMessage(R.string.media_sound_tips)
                        .setCancelable(false)
                        .setPositiveButton(R.string.got_it, SettingFragment::dismissDialog)
                        .create();
                tipsDialog.show();

                // The first time this happens on a given day, the time is recorded and the
                // dialog's confirm button is locked for the countdown below.
                if (!UserInfoPrefs.isShowInternalVoiceRecordToday(getContext())) {
                    UserInfoPrefs.setShowInternalVoiceRecord(getContext(), System.currentTimeMillis());
                    final Button b = tipsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setEnabled(false);
                    String stopStr = getString(R.string.got_it);
                    // intervalRange(-3, 4, 1, 1, SECONDS) emits -3, -2, -1 and 0 at 1, 2, 3 and 4
                    // seconds, so the button unlocks after four seconds. observeOn moves each
                    // value to the main thread before the button is touched.
                    io.reactivex.Observable.intervalRange(-3L, 4L, 1L, 1L, TimeUnit.SECONDS)
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(countdown -> updateCountdownButton(b, stopStr, countdown));
                }
            }
        }
        // Also reached when the value did not change during a recording, which just writes the
        // same value back.
        AppPrefs.savePreferenceInt(getContext(), "audio_sources", resId);
    }

    /**
     * Builds the choice dialog for the tapped row: it sets settingType, the title, the options and
     * the preselected index. All dialogs share optionListener, which passes on showPrompt (true
     * for users who are not VIP). The resolution row uses the fuller dialog that receives
     * showPrompt and returns early; every other row falls through to the simple dialog at the end.
     */
    @Override
    public void onClick(View view) {
        boolean isProUser = ActivityUtils.isVip(getContext());
        boolean showPrompt = !isProUser;
        DialogUtils.OptionDialogListener optionListener =
                (radioGroup, checkId, position) -> onOptionSelected(showPrompt, radioGroup, checkId, position);
        // An unknown view id keeps this empty array and opens a dialog with an empty title and no
        // options.
        String[] options = new String[0];
        String title;
        int selected;
        switch (view.getId()) {
            case R.id.ll_video_countdown:
                settingType = 5;
                title = getString(R.string.setting_countdown);
                options = new String[]{getString(R.string.setting_countdow_0s), getString(R.string.setting_countdow_3s),
                        getString(R.string.setting_countdow_5s), getString(R.string.setting_countdow_10s)};
                // 1 is the default countdown index when nothing is stored.
                selected = AppPrefs.getVideoCountdown(getActivity(), 1);
                break;
            case R.id.ll_video_fps:
                WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_FPS");
                settingType = 3;
                options = new String[]{"60 FPS", "50 FPS", "40 FPS", "30 FPS", "25 FPS", "15 FPS"};
                // 3 (30 FPS) is the default when nothing is stored.
                selected = AppPrefs.getVideoFps(getActivity(), 3);
                title = "FPS";
                break;
            case R.id.ll_video_orientation: {
                settingType = 4;
                title = getString(R.string.string_video_orientation_text);
                options = new String[]{getString(R.string.orientation_auto), getString(R.string.string_portrait),
                        getString(R.string.string_landscape)};
                int orientation = AppPrefs.getVideoOrientation(getActivity(), 2);
                // Stored 0 (portrait) and 1 (landscape) map to rows 1 and 2; anything else selects auto
                selected = orientation == 0 ? 1 : orientation == 1 ? 2 : 0;
                break;
            }
            case R.id.ll_video_orientation_sdk23:
                settingType = 6;
                title = getString(R.string.string_video_orientation_text);
                options = new String[]{getString(R.string.orientation_auto), getString(R.string.string_portrait),
                        getString(R.string.string_landscape)};
                // The API-23 row always preselects auto, whatever is stored.
                selected = 0;
                break;
            case R.id.ll_video_quality:
                WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_QUALITY");
                settingType = 2;
                title = getString(R.string.string_video_quality);
                options = new String[]{"12 Mbps", "8 Mbps", "5 Mbps", "4 Mbps", "3 Mbps", "2 Mbps", "1.5 Mbps", "1 Mbps"};
                // 2 (5 Mbps) is the default when nothing is stored.
                selected = AppPrefs.getVideoQuality(getActivity(), 2);
                break;
            case R.id.ll_video_resolution: {
                WindowHelper.reportEvent(getActivity(), "SETTINGS_CLICK_RESOLUTION");
                settingType = 1;
                String resolutionTitle = getString(R.string.string_video_resolution);
                String[] resolutionLabels = VideoRecordUtils.resolutionLabels;
                // Index 1 is the default resolution when nothing is stored; it also becomes the
                // preselected row.
                int resolution = AppPrefs.getVideoResolution(getActivity(), 1);
                DialogUtils.showOptionDialog(getContext(), resolutionTitle, null, resolutionLabels, resolution,
                        showPrompt, false, optionListener, null);
                return;
            }
            default:
                title = "";
                selected = 0;
                break;
        }
        DialogUtils.showOptionDialogSimple(getActivity(), title, null, options, selected, optionListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: ButterKnife binding comes first, because initViews and later code use
        // bound views such as mAudioSourceRG and tvSettingTheme; initListeners needs the fields
        // set in initViews.
        View rootView = inflater.inflate(R.layout.fragment_lite_setting, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews(rootView);
        initListeners();
        // Uses two buses. The app bus, keyed by AppConfig.eventCode, feeds onEvent(EventMessage), and
        // greenrobot feeds the @Subscribe methods. Both are unregistered in onDestroyView.
        EventBus.getInstance().register(AppConfig.eventCode, this);
        org.greenrobot.eventbus.EventBus.getDefault().register(SettingFragment.this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Mirrors onCreateView: it releases the ButterKnife bindings and leaves both buses, so no
        // event reaches this fragment once its views are gone.
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getInstance().unregister(AppConfig.eventCode, this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(SettingFragment.this);
    }

    /**
     * The null check covers events that arrive before initViews has looked up the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResolutionChangedEvent event) {
        if (videoResolutionTv != null)
            videoResolutionTv.setText(AppPrefs.getVideoResolutionStr(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the audio switch with prefs each time the fragment resumes; its listener fires
        // only if the state actually changes.
        if (recordAudioSwitch != null)
            recordAudioSwitch.setChecked(AppPrefs.isVideoAudio(getActivity()));
    }

    /**
     * Opens the custom watermark editor and logs the click.
     */
    @OnClick({R.id.customWatermarksRL})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.customWatermarksRL:
                startActivity(new Intent(getContext(), CustomWatermarkActivity.class));
                AnalyticsTracker.forContext(getContext()).logAction("SETTING_CLICK_PERSONALIZED_WATERMARK", "SettingFragment");
                break;
        }
    }

    /**
     * ButterKnife sends clicks on the rate, theme, save-location and restore-purchase rows here.
     */
    @OnClick(
            {R.id.rateUsLl,  R.id.ll_setting_theme, R.id.savePathLayout,
             R.id.ll_video_terms_restore})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rateUsLl:
                AtomicInteger showCount = new AtomicInteger(0);
                AnalyticsTracker.forContext(getContext()).logAction("SETTING_RATEUS", "点击RateUs");
                // Shows the rating prompt or an ad, with the flag set to true.
                FloatWindowManager.showRatingOrAdWithFlag(getContext(), true);
                break;
            case R.id.ll_video_terms_restore:
                // The purchase check runs only with a network connection and Google Play
                // installed; otherwise showPermissionDialog shows the connection-failure dialog.
                if (NetworkUtil.isNetworkConnected(getActivity()) && VideoEditorApplication.isGooglePlayInstalled()) {
                    checkingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.remove_ads_checking));
                    PurchaseManager.getInstance().queryOwnedPurchase(new PurchaseCallback() {
                        @Override
                        public void onPurchase(Purchase purchase) {
                            if (checkingDialog != null) {
                                checkingDialog.dismiss();
                                checkingDialog = null;
                            }
                            view.post(() -> showCheckSucceeded());
                            org.greenrobot.eventbus.EventBus.getDefault().post(new VipBuySuccessEvent());
                            AdSwitchUtil.setVip(getActivity(), true);
                            String sku;
                            if (purchase.getSkus().size() > 0) {
                                sku = (String) purchase.getSkus().get(0);
                            } else {
                                sku = "";
                            }
                            AdSwitchUtil.setVipSku(getActivity(), sku);
                            AppPrefs.setWaterFlag(getContext(), false);
                            refreshProBadge();
                        }

                        @Override
                        public void onDismissed() {
                            if (checkingDialog != null) {
                                checkingDialog.dismiss();
                                checkingDialog = null;
                            }
                            AdSwitchUtil.setVip(getContext(), false);
                            AdSwitchUtil.setVipSku(getActivity(), "");
                            view.post(() -> showCheckFailed());
                        }

                        private void showCheckSucceeded() {
                            ToastUtil.showTextWithDuration(getString(R.string.remove_ads_checking_succeed), Toast.LENGTH_LONG);
                        }

                        private void showCheckFailed() {
                            ToastUtil.showTextWithDuration(getString(R.string.remove_ads_checking_failed), Toast.LENGTH_LONG);
                        }
                    });
                } else {
                    showPermissionDialog();
                }
                break;

            case R.id.ll_setting_theme:
                ThemeListActivity.start(getActivity(), false);
                AnalyticsTracker.forContext(getContext()).logAction("SETTING_CLICK_THEME", "设置点击主题");

                break;


            case R.id.savePathLayout:
                AnalyticsTracker.forContext(getActivity()).logAction("SETTING_LOCATION", "SettingFragment");
                // Lists the storage volumes for the location dialog. Each shown row is the volume
                // description on one line and its usable space on the next; shownInfos keeps the
                // volumes in the same order as the rows.
                final ArrayList<VolumeInfo> storageInfos = StorageHelper.getVolumes(getContext());
                String savePath = AppPrefs.getSavePath(getContext());
                int select = -1;
                ArrayList<SpannableStringBuilder> rbTitleList = new ArrayList<>();
                final ArrayList<VolumeInfo> shownInfos = new ArrayList<>();
                for (int i = 0; i < storageInfos.size(); ++i) {
                    VolumeInfo info = storageInfos.get(i);
                    // These are Android's Environment media-state strings for volumes that cannot
                    // take writes right now. Volumes in any other state, such as "mounted", are
                    // listed.
                    if ("removed".equals(info.getState()) || "bad_removal".equals(info.getState()) ||
                            "mounted_ro".equals(info.getState()) || "checking".equals(info.getState()) ||
                            "ejecting".equals(info.getState()) || "nofs".equals(info.getState()) ||
                            "unknown".equals(info.getState()) || "unmounted".equals(info.getState()) ||
                            "unmountable".equals(info.getState()) || "shared".equals(info.getState())) {
                        continue;
                    }
                    String path = info.getPath();
                    boolean isSelectedItem = false;
                    // The current choice is the volume whose path is a prefix of the stored save
                    // path; with no stored path, it is the primary volume. For example,
                    // "/storage/emulated/0/Movies/x" matches the volume at "/storage/emulated/0".
                    // If several volumes match, the last one wins; if none match, select stays -1.
                    if (!TextUtils.isEmpty(savePath)) {
                        isSelectedItem = savePath.startsWith(path);
                    } else {
                        isSelectedItem = info.isPrimary();
                    }
                    if (isSelectedItem) {
                        // Read before the row is added, so it is this row's index in the shown
                        // list, not its index in storageInfos.
                        select = rbTitleList.size();
                    }

                    File file = new File(path);
                    // Only the usable space is shown; free and total space go to the log.
                    long size = file.getUsableSpace();
                    long freeSpace = file.getFreeSpace();
                    long totalSpace = file.getTotalSpace();
                    String hintTotalSize = StorageHelper.formatSize(size);
                    Logger.error(TAG, "usableSpace:" + hintTotalSize + "  freeSpace：" + StorageHelper.formatSize(freeSpace)
                            + " totalSpace:" + StorageHelper.formatSize(totalSpace));
                    String availableText = hintTotalSize + " " + getString(R.string.available);
                    String fileName = info.getDescription();
                    SpannableStringBuilder text = new SpannableStringBuilder();
                    text.append(fileName).append("\n");
                    text.append(availableText);
                    int sizeSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                            getResources().getDisplayMetrics());
                    int sizeLarge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                            getResources().getDisplayMetrics());
                    // length skips the description and its newline. The first length characters
                    // get the 15sp span; the availability text after them gets 12sp and grey. For
                    // example, a 7-character description gives length 8, so the small grey span
                    // starts at 8.
                    int length = fileName.length() + 1;
                    text.setSpan(new AbsoluteSizeSpan(sizeSmall), length, length + availableText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new AbsoluteSizeSpan(sizeLarge), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#8c8c8c")), length, length + availableText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rbTitleList.add(text);
                    shownInfos.add(info);
                }

                final SpannableStringBuilder[] rbTitles = new SpannableStringBuilder[rbTitleList.size()];
                rbTitleList.toArray(rbTitles);
                int finalSelect = select;

                // The listener captures shownInfos, so the dialog's position indexes the filtered
                // list that the rows were built from.
                DialogUtils.OptionDialogListener storagePathListener = (rg, checkId, position) -> onStorageSelected(shownInfos, rg, checkId, position);
                DialogUtils.showOptionDialogSimple(getActivity(), getString(R.string.setting_video_location), null,
                        rbTitles, finalSelect, storagePathListener);
                break;
        }
    }

    /**
     * Volume picked in the location dialog. applySavePath, onSdCardConfirm and onActivityResult
     * all dereference it, so onStorageSelected must have set it first.
     */
    VolumeInfo selectedStorage;

    /**
     * Refused while recording. The primary volume is applied at once; any other volume first shows
     * the SD-card hint, and the path is applied only if the user confirms.
     */
    private void onStorageSelected(ArrayList<VolumeInfo> storageInfos, RadioGroup rg, int checkId, int position) {
        if (ForegroundUtil.isRecording()) {
            Toast.makeText(getContext(), R.string.cant_change_path_when_recording, Toast.LENGTH_LONG).show();
        } else {
            selectedStorage = storageInfos.get(position);
            String path = selectedStorage.getPath();

            if (!selectedStorage.isPrimary()) {
                showUninstallHint();
            } else {
                applySavePath(path, selectedStorage.getDescription());
                AnalyticsTracker.forContext(getContext()).logAction("SETTING_LOC_INTERNAL", "SettingFragment");
            }
        }
    }

    /**
     * Builds the connection-failure dialog once and shows it again on later calls.
     */
    private void showPermissionDialog() {
        if (sdPermissionDialog == null) {
            sdPermissionDialog = DialogUtils.showGoogleConnFailDialog(getActivity(), true, null, null, null);
        }
        sdPermissionDialog.show();
    }

    /**
     * Puts the volume description into the permission message. OK opens the document-tree picker
     * again; Cancel only closes the dialog.
     */
    private void showSdPermissionDialog(String permissionPath) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.sd_permission)
                .setMessage(getString(R.string.sd_permission_msg, permissionPath))
                .setPositiveButton(R.string.ok, (dialog, i) -> onGrantPermission(dialog, i))
                .setNegativeButton(R.string.cancel, (dialog, i) -> noOp(dialog, i))
                .show();
    }

    /**
     * Called from the OK button of the SD permission dialog; the picker's result comes back in
     * onActivityResult with request code 1.
     */
    private void onGrantPermission(DialogInterface dialog, int i) {
        openDocumentTree();
    }

    /**
     * Inflates the SD-card hint layout and rewrites two spellings of a name in the message text
     * before showing it. OK goes to onSdCardConfirm; Cancel only closes the dialog.
     */
    private void showUninstallHint() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.save_path_sd_card_uninsatll_app_hint_layout,
                null);
        TextView tvMsg = (TextView) v.findViewById(R.id.msg);
        String messageText = getResources().getString(R.string.uninstall_app_hint_for_video);
        messageText = messageText.replace("V Recorder", "Master Recorder")
                .replace("VRecorder", "Master Recorder");
        tvMsg.setText(messageText);
        new AlertDialog.Builder(getContext())
                .setView(v)
                .setPositiveButton(R.string.ok, (dialog, i) -> onSdCardConfirm(dialog, i))
                .setNegativeButton(R.string.cancel, (dialog, i) -> onCancelDialog(dialog, i))
                .show();
    }

    /**
     * Applies the path of the volume that onStorageSelected stored, after the user accepts the
     * SD-card hint.
     */
    private void onSdCardConfirm(DialogInterface dialog, int i) {
        dialog.dismiss();
        applySavePath(selectedStorage.getPath(), selectedStorage.getDescription());
        AnalyticsTracker.forContext(getContext()).logAction("SETTING_LOC_SD", "SettingFragment");
    }

    private static void onCancelDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    /**
     * Opens the system folder picker. Request code 1 is the only code onActivityResult handles;
     * the flags ask for read, write and persistable access to the chosen tree.
     */
    private void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    /**
     * While recording, it shows a toast and flips the switch back. Outside a recording, turning
     * the watermark on is always allowed, and turning it off needs VIP status or the "watermark"
     * preference set to 1; otherwise the purchase screen opens and the switch flips back. The
     * toggle calls from inside this listener do not run it again, because CompoundButton skips
     * listener calls made during its own broadcast.
     */
    private void onWatermarkChecked(CompoundButton compoundButton, boolean checked) {
        if (ForegroundUtil.isRecording()) {
            Toast.makeText(getContext(), R.string.cant_config_watermark_when_recording, Toast.LENGTH_SHORT).show();
            mWaterMarkSwitchCompat.toggle();
        } else {
            if (checked || ActivityUtils.isVip(getContext()) ||
                    AppPrefs.getPreferenceIntOrDefault(getContext(), "watermark", 0) == 1) {
                AppPrefs.setWaterFlag(getContext(), checked);
                AnalyticsTracker.forContext(getContext()).logAction(checked ? "SETTING_CLICK_WATERMARK_ON"
                        : "SETTING_CLICK_WATERMARK_OFF", "setting");
            } else {
                ProMaterialStore.showPurchase(getContext(), "watermark");
                mWaterMarkSwitchCompat.toggle();
            }
        }
    }

    /**
     * Returns true as soon as any activity that resolves the intent is exported; a null or empty
     * result gives false.
     */
    public static boolean hasExportedActivity(Context context, Intent intent) {
        List<ResolveInfo> lists = context.getPackageManager().queryIntentActivities(intent, 0);
        if (lists != null) {
            for (ResolveInfo info : lists) {
                if (info != null) {
                    ActivityInfo activityInfo = info.activityInfo;
                    if (activityInfo != null && activityInfo.exported) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens the overlay permission settings for the system UI package.
     */
    public boolean openOverlaySettings(Context context) {
        // Returns false on a null context or when no exported activity handles the intent. Request
        // code 0 is ignored by onActivityResult.
        if (context == null) {
            return false;
        }

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        Uri uri = Uri.parse("package:" + "com.android.systemui");
        intent.setData(uri);
        if (hasExportedActivity(context.getApplicationContext(), intent)) {
            startActivityForResult(intent, 0);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Handles only folder-picker results (request code 1). The returned tree URI is URL-decoded
     * and compared with the chosen volume's UUID. If it names that volume but is not exactly the
     * volume's root tree (for example, a subfolder was picked), the permission dialog is shown
     * again and nothing is saved. A URI without the UUID, or a decoding failure, goes on to take
     * the permission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            final Uri permissionUri = data.getData();
            if (permissionUri != null && getContext() != null) {
                Logger.error(TAG, "permissionUri:" + permissionUri);
                String volumeUuid = selectedStorage.getUuid();
                boolean grantSystemDirectory = false;
                try {
                    String uriPath = URLDecoder.decode(permissionUri.toString(), "utf-8");
                    // content://com.android.externalstorage.documents/tree/1DED-27F7%3A/document/1DED-27F7%3Atest1
                    if (uriPath.contains(volumeUuid)) {
                        String grantUri = "content://com.android.externalstorage.documents/tree/" + volumeUuid + ":";
                        grantSystemDirectory = grantUri.equals(uriPath);
                        if (!grantSystemDirectory) {
                            showSdPermissionDialog(selectedStorage.getDescription());
                            return;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Keeps read and write access across restarts, stores the URI, makes sure the app
                // folder exists at the tree root, and then applies the volume's path as the new
                // save location.
                ContentResolver contentResolver = getContext().getContentResolver();
                contentResolver.takePersistableUriPermission(permissionUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                AppPrefs.saveVolumeUri(getContext(), permissionUri.toString());
                if (selectedStorage != null) {
                    androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(getContext(), permissionUri);
                    String sdCardDir = AppConfig.folderName;
                    if (documentFile.findFile(sdCardDir) == null) {
                        boolean success = documentFile.createDirectory(sdCardDir) != null;
                        if (success) {
                            Logger.error(TAG, "create " + sdCardDir + "success");
                        } else {
                            Logger.error(TAG, "create " + sdCardDir + " failed");
                        }
                    }
                }
                applySavePath(selectedStorage.getPath(), selectedStorage.getDescription());
            } else {
                Logger.error(TAG, "permissionUri:null");
            }
        }
    }

    /**
     * Works out the video and image folders for selectedStorage. On the primary volume with Q or
     * later they are <path>/Movies/<appFolderName> and <path>/Pictures/<appFolderName>. Before Q
     * it uses a fixed string resource (with one name rewritten) and the camera directory. On any
     * other volume both folders live in the app's own Android/data/<package>/<folderName> tree,
     * which is created if it is missing. The result is saved to four prefs, and
     * SavePathChangedEvent is posted.
     */
    private void applySavePath(String savePath, String name) {
        String absoluteSavePath;
        String imgPath = "";
        if (selectedStorage.isPrimary()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                absoluteSavePath = savePath + File.separator + Environment.DIRECTORY_MOVIES + File.separator
                        + FileManager.appFolderName;
                imgPath = savePath + File.separator +
                        Environment.DIRECTORY_PICTURES + File.separator + FileManager.appFolderName;
                logging.Logger.log("imagePath:" + imgPath);
            } else {
                absoluteSavePath =
                        getString(R.string.record_video_save_path).replace("1VRecorder", "MasterRecorder");
                imgPath = FileManager.getCameraDir(3);
            }
        } else {
            absoluteSavePath = savePath + File.separator + "Android" + File.separator + "data" + File.separator +
                    getContext().getPackageName() + File.separator + AppConfig.folderName;
            imgPath = absoluteSavePath + File.separator + Environment.DIRECTORY_PICTURES;
            File parentFile = new File(absoluteSavePath);
            if (!parentFile.exists()) {
                boolean mkdirs = parentFile.mkdirs();
                Logger.error(TAG, "mkdirs:" + mkdirs);
            }
        }
        AppPrefs.setSavePath(getContext(), absoluteSavePath);
        AppPrefs.setPathName(getContext(), name);
        AppPrefs.setIsPrimary(getContext(), selectedStorage.isPrimary());
        AppPrefs.setSaveImgPath(getContext(), imgPath);
        org.greenrobot.eventbus.EventBus.getDefault().post(new SavePathChangedEvent());
        // The label shows selectedStorage's description; both callers pass that same value as
        // name.
        String pathName = selectedStorage.getDescription();
        mSavePathNameTv.setText(pathName);
        mSavePathTv.setText(absoluteSavePath);
    }

    /**
     * Checks the stored save path before showing it. On Q and later, a path that contains neither
     * the package name nor "Movies" is reset to the default Movies path. When external storage is
     * not mounted, the default name and the SDK-specific default path are stored. An empty name
     * becomes the default name.
     */
    private void refreshSavePath() {
        String savePath = AppPrefs.getSavePath(getContext());
        String pathName = AppPrefs.getPathName(getContext());
        boolean contains = !TextUtils.isEmpty(savePath) && savePath.contains(getContext().getPackageName());
        boolean isUnderMovies = !TextUtils.isEmpty(savePath) && savePath.contains(Environment.DIRECTORY_MOVIES);
        if (!contains && !isUnderMovies && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            savePath = AppPrefs.moviesSavePath;
            AppPrefs.setSavePath(getContext(), savePath);
        }
        if (!VideoRecordUtils.isExternalStorageMounted(getContext())) {
            pathName = getString(R.string.default_save_path_name);
            AppPrefs.setPathName(getContext(), pathName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savePath = AppPrefs.moviesSavePath;
            } else {
                savePath = getString(R.string.record_video_save_path).replace("1VRecorder", "MasterRecorder");
            }
            AppPrefs.setSavePath(getContext(), savePath);
        }
        if (TextUtils.isEmpty(pathName)) {
            pathName = getString(R.string.default_save_path_name);
            AppPrefs.setPathName(getContext(), pathName);
        }
        mSavePathTv.setText(savePath.replace("1VRecorder", "MasterRecorder"));
        mSavePathNameTv.setText(pathName);
        refreshProBadge();
        // The watermark listener is attached only after refreshProBadge has set the switch, so
        // that first setChecked does not run onWatermarkChecked. Calls after it is attached do run
        // it whenever the state changes.
        mWaterMarkSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> onWatermarkChecked(buttonView, isChecked));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the ButterKnife-bound path labels and the watermark switch
        // already exist.
        refreshSavePath();
    }

    @Override
    public void onEvent(EventMessage message) {
        // Acts only on this fragment's event code and while its activity is still running; the
        // refresh is moved to the UI thread because the app bus may deliver on another thread.
        if (message.getCode() == AppConfig.eventCode && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> refreshSavePath());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, so the switch may still be null.
        if (recordAudioSwitch != null)
            recordAudioSwitch.setChecked(AppPrefs.isVideoAudio(getActivity()));
    }

    /**
     * Cancel handler for the SD permission dialog; it leaves closing to the dialog itself.
     */
    private static void noOp(DialogInterface dialog, int i) {

    }


    /**
     * A completed purchase hides the pro badge and turns the watermark off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VipBuySuccessEvent event) {
        resetWatermark();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProStatusChangedEvent event) {
        refreshProBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WatermarkChangedEvent event) {
        refreshWatermarkState();
    }

    /**
     * Opens the purchase screen under "choose_theme", using the Context carried by the event
     * rather than this fragment's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContextState event) {
        ProMaterialStore.showPurchase(event.getContext(), "choose_theme");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PersonalizeWatermarkEvent event) {
        ProMaterialStore.showPurchase(getContext(), "personalize_watermark");
    }

    /**
     * Updates the theme title the same way refreshVideoInfo does. If the floating bubble is
     * showing, it is removed and shown again on the same side and at the same height. The
     * foreground notification is updated during a recording and stopped otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent event) {
        String themeIndex = AppPrefs.getPreferenceString(getActivity(), "themeIndex");
        if (!TextUtils.isEmpty(themeIndex)) {
            tvSettingTheme.setText(((ThemeInfo) ThemeManager.getInstance().getThemes().get(Integer.parseInt(themeIndex))).getTitle());
        }

        if (FloatWindowManager.bubbleView != null) {
            FloatWindowManager.removeBubbleWindow(getContext());
            FloatWindowManager.showBubbleWindow(getContext(), FloatWindowManager.isLeftSide(), FloatWindowManager.getYPosition());
        }

        if (ForegroundUtil.isRecording()) {
            ForegroundNotifier.updateNotificationForeground(getContext(), FloatWindowManager.isRecording);
        } else {
            ForegroundNotifier.stopForegroundNotification(getContext());
        }
    }

    /**
     * The null checks cover events that arrive after the views have been unbound. If the switch
     * was on, setChecked(false) runs onWatermarkChecked, which keeps it off only for VIP users or
     * when the "watermark" preference is 1.
     */
    private void resetWatermark() {
        if (mProBadgeIv != null)
            mProBadgeIv.setVisibility(View.GONE);
        AppPrefs.setWaterFlag(getContext(), false);
        if (mWaterMarkSwitchCompat != null)
            mWaterMarkSwitchCompat.setChecked(false);
    }

    /**
     * Shows the custom-watermark state as on or off, and shows its pro badge to users who are not
     * VIP.
     */
    private void refreshWatermarkState() {
        boolean enable = PurchaseHelper.isWatermarkEnabled(getContext(), false);
        customWatermarkCheckStateTv.setText(enable ? R.string.state_on : R.string.state_off);
        customProBadgeIv.setVisibility(ActivityUtils.isVip(getContext()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The badge shows for users who are not VIP when the VipGate feature check passes. The stored
     * watermark flag defaults to that same value, and the switch is on if either is true. So a
     * user who is not VIP with the gate on always sees the watermark on, even with the flag stored
     * as false. For a VIP user, the switch follows the stored flag, which defaults to off.
     */
    private void refreshProBadge() {
        boolean isProUser = ActivityUtils.isVip(getContext());
        boolean showBadge = !isProUser && VipGate.hasFeature(VipGate.getVCode(0), 0);
        if (mProBadgeIv != null)
            mProBadgeIv.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        boolean watermark = AppPrefs.getWaterFlag(getContext(), showBadge);
        boolean checked = showBadge || watermark;
        if (mWaterMarkSwitchCompat != null)
            mWaterMarkSwitchCompat.setChecked(checked);
    }

}
