package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.CustomToast;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.PreferenceUtil;
import com.obsavel.videoeditor.tool.ThemeTitleGuidePopup;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.List;

import app.download.DownloadListener;
import app.prefs2.ClipManager;
import app.prefs2.UserInfoPrefs;
import app.store.ProMaterialStore;
import app.util.DialogUtils;
import app.util.MathUtil;
import editor.render.MyView;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements
        OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener,
        OnClickListener {
    public static int screenWidth;
    public static int screenHeight;
    private RadioButton clipRadioButton;
    private MyView playerController = null;
    private Button addButton;
    private ClipManager clipManager = null;
    private Toolbar toolbar;
    private RelativeLayout bottomLayout;
    private LinearLayout dialogLayout;
    private int dragIndex = 0;
    private Button bottomLeftButton;
    private Button playButton;
    private boolean dirty = false;
    private boolean isExportStarted;
    private MediaDatabase mediaDatabase = null;
    private LinearLayout durationSettingsLayout;
    private String mediaType;
    public Context context;
    private boolean fullscreenTipShown = false;
    private RelativeLayout fxGlViewLayout;
    private RadioGroup modeGroup;
    private HorizontalListView backgroundListView;

    int clipIndex = 0;
    float currentTime = 0.0F;
    boolean isBackgroundChanged = false;
    int currentSoundPosition = 0;
    TextView exportProgressText = null;
    int glViewWidth;
    int glHeight;
    private RelativeLayout editorContainer;
    private CallbackManager facebookCallbackManager;
    private ShareDialog facebookShareDialog;
    private int editorState = 0;
    private RelativeLayout floatContainer;
    private LinearLayout bottomBarLayout;

    private LinearLayout toolbarLayout;
    private TextView barLeftText;
    private TextView barRightText;
    private EventReceiver eventReceiver;
    private LinearLayout cloudEyeToolboxContainer;

    private Button muteButton;
    private boolean isMusicMuted;
    private boolean hasFilterChanged = false;
    private MSeekbarNew progressSeekBar;
    private boolean isResultPending;
    private Button clipEditButton;
    private View overlayView;
    private Button shortcutButton;
    private String editorMode;
    private boolean canInvalidateMenu = false;

    private TextView durationText;
    private SeekBar durationSeekBar;
    private TextView auxTextView;
    private TextView infoTextView;
    private boolean extraState;
    private boolean pendingState = false;
    private boolean canShowMuteTip = false;
    private boolean isPlaybackLocked;
    private Handler uiHandler;
    private float durationScale = 0.0F;
    private int clickCount = 0;
    private int defaultVolume = 0;
    private int batchProgress;
    private int batchType;
    private int batchClipDuration;
    private int extraOffset;
    private int clipCount = 0;

    protected void showDurationDialog() {
        final Dialog dialog = DialogUtils.showInputDurationDialog(EditorActivity.this,null, null);
        final EditText durationEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView minusBtn = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView plusBtn = (ImageView) dialog.findViewById(R.id.iv_plus);
        Button positiveBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // batchProgress counts tenths of a second, so 100 matches the 10 s default used for an
        // empty entry. It is reset each time the dialog opens.
        batchProgress = 100;
        positiveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float duration;
                // An empty field or a lone "." counts as 10 s, because Float.parseFloat(".") would
                // throw NumberFormatException.
                if (TextUtils.isEmpty(durationEdit.getText().toString()) || ".".equals(durationEdit.getText
                        ().toString().trim())) {
                    duration = 10f;
                } else {
                    duration = Float.parseFloat(durationEdit
                            .getText().toString());
                }
                Logger.error("EditorActivity", "onClick duration为" + duration);
                // Accepted range is 0.1 s to 3600 s inclusive. Outside it a toast is shown and the
                // dialog stays open so the value can be corrected.
                if (duration > 3600 ||
                        duration < 0.1f) {
                    ToastUtil
                            .showResText(R.string.dialog_duration_more_setting_tip);
                    return;
                }
                // The value is truncated to tenths, then turned into milliseconds. For example,
                // 2.57 s gives batchProgress 25 and batchClipDuration 25 * 1000 / 10 = 2500 ms.
                batchProgress = (int) (duration * 10);
                batchClipDuration = batchProgress * 1000 / 10;
                // Total end time in ms: every clip gets the same duration, plus extraOffset and
                // dragIndex. For example, 4 clips at 2500 ms with both extras 0 gives 10000 ms.
                int endTime = clipCount * batchClipDuration + extraOffset + dragIndex;
                applyBatchDuration(batchClipDuration, endTime,
                        batchType,false);
                // The batch type is stored only after the durations are applied, so the database
                // keeps the type that was last applied.
                mediaDatabase.durationBatchType = batchType;
                barRightText.setText(SystemUtility
                        .getTimeMinSecFormt(endTime));
                durationText.setText(MathUtil
                        .formatOneDecimal(batchClipDuration / 1000f) + "s");
                // The seek bar only covers up to 10.1 s (progress = tenths - 1). For example, 5.0
                // s gives progress 49. Longer durations leave the bar where it was.
                if (batchProgress <= 101) {
                    durationSeekBar.setProgress(batchProgress - 1);
                }
                dialog.dismiss();
            }
        });
        minusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration;
                if (!TextUtils.isEmpty(durationEdit.getText().toString())) {
                    duration = Float.parseFloat(durationEdit
                            .getText().toString());
                } else {
                    duration = 10f;
                }
                // Values below 1.2 are not decreased, so a press never yields less than 0.2, which
                // stays above the 0.1 s minimum. An empty field is treated as 10, giving 9.0.
                if (duration < 1.2f) {
                    return;
                }
                Float decreased = duration - 1.0f;
                durationEdit.setText(String.valueOf(decreased));
            }
        });
        // There is no upper clamp here. The OK button rejects anything above 3600. An empty field
        // is treated as 10, giving 11.0.
        plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Float duration;
                if (!TextUtils.isEmpty(durationEdit.getText().toString())) {
                    duration = Float.parseFloat(durationEdit
                            .getText().toString()) + 1.0f;
                } else {
                    duration = 10f + 1.0f;
                }
                durationEdit.setText(String.valueOf(duration));
            }
        });
    }
    /**
     * 下载失败
     */
    @Override
    public synchronized void onDownloadFailed(Exception e, String strMsg, Object object) {
        SiteInfoBean info = (SiteInfoBean) object;
        if (info == null) {
            return;
        }
        // The state is set before the item is put in the bundle, so the handler receives it
        // already marked with state 6.
        info.state = 6;

        Bundle bundle = new Bundle();
        bundle.putString("msg", strMsg);
        bundle.putSerializable("item", info);
        Message msg = Message.obtain();
        msg.setData(bundle);
        // Message 3 carries the error text under "msg" and the item under "item". It goes through
        // messageHandler so the handling is not done on the download callback thread.
        msg.what = 3;
        messageHandler.sendMessage(msg);
    }

    /**
     * The duration settings are shown only when the project has no video clip. With no database
     * loaded, the visibility is left unchanged.
     */
    public void updateNoVideoTip() {
        if (mediaDatabase == null) {
            return;
        }
        if (mediaDatabase.hasVideo()) {
            durationSettingsLayout.setVisibility(View.GONE);
        } else {
            durationSettingsLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showThemeEditTips() {
        // Playback is paused before the tip appears, so the popup does not cover a running
        // preview.
        if (PreferenceUtil.shouldShowEditorThemeFullscreenTip(context)) {
            if (playerController != null && playerController.isPlaying()) {
                togglePlayback(playerController.isPlaying(),true);
            }
            if (isFinishing()) {
                return;
            }
            // showAtLocation needs a decor view attached to a window token; without one Android
            // throws BadTokenException. The tip is skipped if the window is not attached yet.
            if (getWindow() != null && getWindow().getDecorView() != null
                    && getWindow().getDecorView().getWindowToken() != null) {
                ThemeTitleGuidePopup popupWindow = new ThemeTitleGuidePopup(
                        context, R.drawable.ic_themeedit_tips,
                        R.string.click_the_button_set_theme_prologue_epilogue);
                //此处控制位置参数来设置当前popupWindow显示的位置
                popupWindow.showAtLocation(getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * The object must be a non-null SiteInfoBean whose materialID is a decimal integer string.
     * Otherwise the cast or Integer.parseInt throws.
     */
    @Override
    public void onDownloadComplete(Object object) {
        SiteInfoBean info = (SiteInfoBean) object;
        String fileName = info.sFileName;
        String url = info.sFilePath + File.separator + fileName;
        info.downloadLength = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("materialID",
                Integer.parseInt(info.materialID));
        Message msg = Message.obtain();
        msg.setData(bundle);
        // Message 4 carries only the numeric material id. The downloaded length is cleared first.
        msg.what = 4;
        messageHandler.sendMessage(msg);

    }

    /**
     * start is the current playing state, as callers pass isPlaying(). true shows the controls and
     * resets the view; false hides the controls and plays. Nothing happens while isPlaybackLocked
     * is set or before the player and clip manager exist.
     */
    public void togglePlayback(boolean start , boolean byUser) {
        Logger.info("VIDEOSHOW", "$$$ click play/pause button");
        if (playerController != null && clipManager != null && !isPlaybackLocked) {
            if (start) {
                bottomBarLayout.setVisibility(View.VISIBLE);
                resetGlViewAndShow();
            } else {
                bottomBarLayout.setVisibility(View.GONE);
                playerController.togglePlay();
                // After a filter change the clips are not resumed; the project is marked dirty
                // instead.
                if (hasFilterChanged) {
                    hasFilterChanged = false;
                    dirty = true;
                } else {
                    playerController.resumeVideoClips();
                }
                if (playerController.getTrackLayer() != -1) {
                    playerController.setTrackLayer(-1);
                }
                // The total duration is read from the timeline only once, when durationScale has
                // not been set yet (<= 0).
                if (durationScale <= 0) {
                    durationScale = clipManager.getTimeline().getTotalDuration();
                }
                // Services start only if more than 0.1 s remains. For example, with 12.0 s total,
                // a render time of 11.95 starts nothing.
                if (playerController.getRenderTime() < durationScale - 0.1f) {
                    startClipServices();
                }
            }
        }
    }


    public void init() {
        Logger.info("TimeTag", "EditorActivity.init() begin");
        getFrameBitmap();
        editorState = 2;
        toolbarLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container);
        dialogLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container_synmusic);
        cloudEyeToolboxContainer = (LinearLayout) findViewById(R.id.editor_toolbox_container_cloud_eye);

        toolbarLayout.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
        cloudEyeToolboxContainer.setVisibility(View.VISIBLE);

        clipRadioButton = (RadioButton) findViewById(R.id.toolbox_preset_time);

        floatContainer = (RelativeLayout) findViewById(R.id.fm_float_container);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // The menu is rebuilt at once with canInvalidateMenu false, then again after 2000 ms with
        // it true. Menu code can use the flag to delay items during startup.
        canInvalidateMenu = false;
        invalidateOptionsMenu();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canInvalidateMenu = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        if (toolbar != null ) {
            if(toolbar.getMenu().findItem(R.id.action_settings) != null){
                toolbar.getMenu().findItem(R.id.action_settings).setVisible(false);
            }
        }
        initPage("EDIT1");

        fxGlViewLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        isBackgroundChanged = true;
        editorContainer = (RelativeLayout) findViewById(R.id.fm_editor);
        // The editor area's height is set to the screen width, so the preview is square and spans
        // the full width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth);
        editorContainer.setLayoutParams(params);
        editorContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                // A tap on the preview only acts while playing. The play and clip edit buttons
                // stay disabled for delay_response_time to block a second tap during the switch.
                if (playerController.isPlaying()) {
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    playButton.setEnabled(false);
                    clipEditButton.setEnabled(false);
                    if (playbackHandler != null) {
                        playbackHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setEnabled(true);
                                clipEditButton.setEnabled(true);
                            }
                        }, getResources().getInteger(R.integer.delay_response_time));
                    }
                    togglePlayback(playerController.isPlaying(),true);
                }

            }
        });

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_seekbar);
        barLeftText = (TextView) findViewById(R.id.tx_bar_1);
        barRightText = (TextView) findViewById(R.id.tx_bar_2);
        progressSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        progressSeekBar.setTouchable(true);
        progressSeekBar.setProgress(0.0f);
        progressSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(float value) {
                // Seek message 5 carries the position in obj. state 1 means the thumb is being
                // dragged, and state 2 means it was released.
                Message message = new Message();
                message.what = 5;
                Bundle b = new Bundle();// 存放数据
                b.putInt("state", 1);
                message.setData(b);
                message.obj = value;
                if (playbackHandler != null) {
                    playbackHandler.sendMessage(message);
                }
            }

            @Override
            public void onStartTracking(float value) {
                if (playerController == null) {
                    return;
                }
                // Playback is stopped while dragging so audio and video clips do not keep running
                // during the seek. isMusicMuted records that this happened.
                isResultPending = true;
                if (playerController.isPlaying()) {
                    isMusicMuted = true;
                    playerController.pauseRender();
                    playerController.stopVideoClips();
                    stopAudioServices();
                }

            }

            @Override
            public void onStopTracking(float value) {
                Logger.info("cxs", "OnSeekBarChange value=" + value);
                Message message = new Message();
                message.what = 5;
                Bundle b = new Bundle();// 存放数据
                b.putInt("state", 2);
                message.setData(b);
                message.obj = value;
                if (playbackHandler != null) {
                    playbackHandler.sendMessage(message);
                }
            }
        });

        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        bottomLeftButton = (Button) findViewById(R.id.bt_video_fullscreen);
        bottomLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                // While the tip flag is set, clicks are swallowed. Starting from 0, the fourth
                // click clears the flag and the fifth opens the preview.
                if (fullscreenTipShown) {
                    if (clickCount > 2) {
                        fullscreenTipShown = false;
                    }
                    clickCount++;
                    return;
                }
                clickCount = 0;
                WindowHelper
                        .reportEvent(context, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                isExportStarted = true;
                // The preview gets the current render time, the clip index at that time, the whole
                // media database and the view size. It is started with request code 15.
                Intent intent = new Intent(EditorActivity.this,
                        EditorPreviewActivity.class);
                float currentTime = playerController.getRenderTime();
                intent.putExtra("editorRenderTime", currentTime);
                intent.putExtra("editorClipIndex",
                        clipManager.getClipIndex(currentTime));

                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glWidthEditor", glViewWidth);
                intent.putExtra("glHeightEditor", glHeight);

                if (playerController != null) {
                    intent.putExtra("isPlaying", playerController.isPlaying());
                } else {
                    intent.putExtra("isPlaying", false);
                }
                startActivityForResult(intent, 15);
            }
        });
        addButton = (Button) findViewById(R.id.bt_time_batch_editor);
        if (mediaType != null) {
            if (mediaType.equals("image")) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (playerController == null) {
                            return;
                        }
                        WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");

                        if (playerController.isPlaying()) {
                            togglePlayback(playerController.isPlaying(),true);
                        }
                        showDurationBatchDialog();
                    }
                });
            }
        }
        addButton.setVisibility(View.GONE);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                WindowHelper
                        .reportEvent(context, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                int startTime;
                muteButton.setEnabled(false);
                // The button is disabled for 1000 ms to block repeated toggles while the database
                // is refreshed.
                muteButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        muteButton.setEnabled(true);
                    }
                }, 1000);
                // isSelected() is still the old state here and in the loops below. setMuteState
                // flips it only afterwards, so unselected means "mute now".
                if (!muteButton.isSelected()) {
                    if (PreferenceUtil.shouldShowVideoMuteTip(EditorActivity.this)) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && canShowMuteTip) {
                                    BubbleTip.showTip(EditorActivity.this, muteButton, R.string.click_to_video_mute,
                                            0, 10, 3);
                                }
                            }
                        }, getResources().getInteger(R.integer.popup_delay_time));
                    }
                }

                if (playerController.isPlaying()) {
                    playerController.pauseRender();
                    playerController.stopVideoClips();
                    stopAudioServices();
                }
                // Playback stops and rewinds to 0 before the volumes change.
                startTime = 0;
                playerController.seekToTime(startTime / 1000f);
                playerController.resetVideoFilePath();

                List<SoundEntity> musics = mediaDatabase.getSoundList();
                if (musics != null && musics.size() > 0){
                    // The first entry's non-zero volume is remembered so unmuting can restore it.
                    // If it is 0, the earlier defaultVolume (initially 0) is kept.
                    int volume = musics.get(0).musicset_video;
                    if (volume != 0){
                        defaultVolume = volume;
                    }
                    for (int i = 0; i < musics.size(); i++) {
                        SoundEntity s = musics.get(i);
                        if (!muteButton.isSelected()) {
                            s.musicset_video = 0;
                        } else {
                            s.musicset_video = defaultVolume;
                        }
                    }
                }
                List<SoundEntity> voices = mediaDatabase.getVoiceList();
                if (voices != null && voices.size() > 0) {
                    // Voices share defaultVolume with the music list. A non-zero first voice
                    // volume replaces the value taken from the music.
                    int volume = voices.get(0).musicset_video;
                    if (volume != 0){
                        defaultVolume = volume;
                    }
                    for (int i = 0; i < voices.size(); i++) {
                        SoundEntity s = voices.get(i);
                        if (!muteButton.isSelected()) {
                            s.musicset_video = 0;
                        } else {
                            s.musicset_video = defaultVolume;
                        }
                    }
                }
                setMuteState(!muteButton.isSelected(),true);
                // The refresh runs off the UI thread. Playback is toggled only after the refreshed
                // database is in place.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        clipManager.refreshMediaDatabase(mediaDatabase);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        togglePlayback(playerController.isPlaying(),false);
                    }
                }.execute();
            }
        });

        bottomBarLayout = (LinearLayout) findViewById(R.id.ll_video_control);

        playButton = (Button) findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                // Both flags are cleared first so togglePlayback resumes the video clips instead
                // of marking the project dirty.
                hasFilterChanged = false;
                dirty = false;
                bottomBarLayout.setVisibility(View.GONE);
                playButton.setEnabled(false);
                clipEditButton.setEnabled(false);
                togglePlayback(playerController.isPlaying(),true);
                if (playbackHandler != null) {
                    playbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                            clipEditButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });
        overlayView = (View) findViewById(R.id.view_line);
        clipEditButton = (Button) findViewById(R.id.bt_clip_edit_shortcut);
        clipEditButton.setOnClickListener(this);
        // The clip edit shortcut and its divider appear only in the mode "editor_mode_pro",
        // matched ignoring case.
        if ("editor_mode_pro".equalsIgnoreCase(editorMode)) {
            overlayView.setVisibility(View.VISIBLE);
            clipEditButton.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
            clipEditButton.setVisibility(View.GONE);
        }

        shortcutButton = (Button) findViewById(R.id.bt_watermark);
        shortcutButton.setBackgroundResource(R.drawable.watermark_3d_btn);
        shortcutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    return;
                }
                if (playerController.isPlaying()) {
                    bottomBarLayout.setVerticalGravity(0);
                    resetGlViewAndShow();
                    stopAudioServices();
                }
                WindowHelper.reportEvent(context, "SUB_PAGE_WATERMARK_CLICK");
                ProMaterialStore.show(context, "watermark");
            }
        });
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookShareDialog = new ShareDialog(this);
        // With the Facebook SDK, these callbacks fire only when onActivityResult forwards its data
        // to facebookCallbackManager.
        facebookShareDialog.registerCallback(facebookCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // 分享成功，解锁
                        WindowHelper
                                .reportEvent(EditorActivity.this, "THEME_UNLOCK_SUCCESS");
                        CustomToast.showTextToast(R.drawable.ic_theme_unlock,
                                R.string.share_facebook_unlocked, Gravity.CENTER, 1);
                        // A successful share stores the unlock flag and refreshes the theme lists.
                        // A cancelled or failed share shows the same failure toast and changes
                        // nothing.
                        UserInfoPrefs.setThemeHolidayLock(context, Boolean.TRUE);
                        refreshThemeAdapters();

                    }

                    @Override
                    public void onCancel() {
                        ToastUtil
                                .showResText(R.string.share_facebook_unlock_fail);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        ToastUtil
                                .showResText(R.string.share_facebook_unlock_fail);
                    }
                });

        initVolumeControls();
        Logger.info("TimeTag", "EditorActivity.init() end");
    }
}
