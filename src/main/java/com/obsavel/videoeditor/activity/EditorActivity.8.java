package com.obsavel.videoeditor.activity;

import app.editor.adapter.ThemeFilterAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.download.DownloadListener2;
import app.prefs2.ClipManager;
import app.prefs2.UserInfoPrefs;
import app.audiomix.FxManager;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import editor.render.MyView;
import app.util.MathUtil;
import app.util.Stats;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2, View.OnClickListener {

    public static int screenWidth;
    public static Bitmap foreTransBitmap;
    public static boolean autoPlayEnabled = true;

    public Context context;
    private EditorCallback editorCallback;
    private RelativeLayout rootLayout;
    private MyView playerController = null;
    private ClipManager playerController2 = null;
    int glViewWidth;
    int glHeight;
    private AudioClipService audioClipService = null;

    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;

    private LinearLayout bottomBar;
    private RelativeLayout toolbarContainer;
    private Button shortcutButton;
    private RadioGroup modeGroup;
    private RadioButton textRadioButton;
    private RadioButton transRadioButton;
    private RadioButton musicRadioButton;
    private RadioButton voiceRadioButton;
    private RadioButton clipRadioButton;
    private ImageView previewImage;
    private TextView barRightText;

    private RelativeLayout.LayoutParams timelineLayoutParams;

    float currentTime = 0.0F;
    private float startTime = 0.0F;
    boolean isExportPending;
    TextView exportProgressText = null;
    private String mediaType;
    private boolean isExportStarted;
    private boolean clipTypeFlag;
    private boolean isPrev = false;
    private boolean fullscreenTipShown = false;
    private boolean dirty = false;
    private int lastMusicIndex = -1;
    private int backgroundMode = 0;

    private SeekBar durationSeekBar;
    private int extraOffset;
    private int batchType;
    private TextView durationText;
    private int batchClipDuration;
    private int batchProgress;
    private int dragIndex = 0;
    private int clipCount = 0;
    private RelativeLayout bottomPanelLayout;
    private HorizontalListView backgroundListView;
    private MSeekbarNew progressSeekBar;
    private SeekBar volumeSeekBar;
    private TextView durationValueText;

    private HorizontalListView effectList;
    private HorizontalListView effectHorizontalList;
    private HorizontalListView gifHorizontalList;
    private HorizontalListView fxHorizontalList;
    private ThemeFilterAdapter musicAdapter;

    /**
     * Decodes the transparency bitmap lazily, and only while FxConfig.cacheOnDisk is set.
     * Otherwise this returns whatever the static field already holds, which may be null.
     */
    public static Bitmap getTransparencyBitmap() {
        if (FxConfig.cacheOnDisk && foreTransBitmap == null) {
            foreTransBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
        }
        return foreTransBitmap;
    }

    /**
     * Selects the current clip's filter in the filter list.
     */
    private void refreshFilterSelection(int index) {
        // Falls back to the database's current clip and does nothing when there is none.
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null)
                return;
        }
        // The selection is only synced while the filter list is on screen.
        if (fxHorizontalList != null && fxHorizontalList.getVisibility() == View.VISIBLE) {
            System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
            musicAdapter.selectByPosition(currentClip.fxFilterEntity.index);
        }
    }

    /**
     * Sum of the durations of all clips before the given index.
     */
    private int getClipStartTime(int clipIndex) {
        // Expects clipIndex to be no larger than the clip count, since every earlier clip is read.
        // Index 0 returns 0 without a lookup.
        if (clipIndex == 0) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < clipIndex; i++) {
            total += mediaDatabase.getClip(i).duration;
        }
        return total;
    }

    /**
     * Gives every non-append image clip the same duration in ms. When resetTransition is set, one
     * FxTransEntityNew instance is shared by all of those clips and becomes the database's current
     * transition.
     */
    private void applyBatchDuration(int duration, int videoEndTime, int batchType, boolean resetTransition) {
        if (playerController2 == null || playerController == null) {
            return;
        }
        // The timeline reports seconds, so this converts to ms. For example, 12.5 s becomes 12500.
        int totalDuration = (int) (playerController2.getTimeline().getDuration() * 1000.0F);
        if (totalDuration == 0) {
            mediaDatabase.getTotalDuration();
        }
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        if (clipArray != null) {
            FxTransEntityNew transEntity = null;
            if (resetTransition) {
                transEntity = new FxTransEntityNew();
                int transId = FxManager.getTransId(0);
                transEntity.index = 0;
                transEntity.transId = transId;
                mediaDatabase.setTR_CURRENT_VALUES(transId);
            }
            for (MediaClip clip : clipArray) {
                if (!clip.isAppendClip && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    clip.duration = duration;
                    // durationTmp is cleared so that the new duration is the one in effect.
                    clip.durationTmp = 0;
                    mediaDatabase.isUpDurtion = true;
                    if (resetTransition) {
                        clip.fxTransEntityNew = transEntity;
                    }
                }
            }
        }
        // A single theme music track that reached the old end follows the new end time
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                && !((SoundEntity) mediaDatabase.getSoundList().get(0)).isCamera
                && ((SoundEntity) mediaDatabase.getSoundList().get(0)).isTheme) {
            int soundEndTime = ((SoundEntity) mediaDatabase.getSoundList().get(0)).gVideoEndTime;
            // A 150 ms tolerance, so a theme track ending just short of the old end still counts
            // as reaching it. For example, with an old total of 12000 and a track ending at 11900,
            // the threshold is 11850, so the track end moves to videoEndTime.
            totalDuration -= 150;
            if (soundEndTime >= totalDuration) {
                ((SoundEntity) mediaDatabase.getSoundList().get(0)).gVideoEndTime = videoEndTime;
            }
        }
        // After the durations change, playback restarts from time 0 at the first clip's trim
        // start. Message 8 is posted only if the handler exists.
        autoPlayEnabled = false;
        playerController.setRenderTime(0.0F);
        MediaClip firstClip = mediaDatabase.getClip(0);
        if (firstClip != null) {
            playerController.setSeekStartTime(firstClip.getTrimStartTime());
        }
        Logger.d("FX_STATE_PLAY_RESET_MEDIABASE", "updateBathDuration");
        Message message = new Message();
        message.what = 8;
        Handler handler = this.playbackHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
        refreshEditorViews();
    }

    private void updateShortcutButton() {
        // The button is hidden on every call while the condition holds. The preference is only
        // written the first time.
        if (UserInfoPrefs.isAdInstallValid(context))
        {
            shortcutButton.setVisibility(View.GONE);
            if(!UserInfoPrefs.getMarkRemove(context))
            {
                UserInfoPrefs.setMarkRemove(context,true);
            }
        }
    }

    private void openClipEditor() {
        if(playerController==null||playerController2==null){
            return;
        }
        // Both flags are set before the clip editor starts. Its result comes back under request
        // code 10.
        isExportStarted = true;
        autoPlayEnabled = false;


        Intent intent = new Intent(context, EditorClipActivity.class);

        Bundle ImgData = new Bundle();
        ImgData.putSerializable("serializableImgData", mediaDatabase);
        float editorRenderTime = playerController.getRenderTime();
        intent.putExtra("editorRenderTime", editorRenderTime);
        // The clip index is derived from the current render time, so the clip editor opens on the
        // clip under the playhead.
        intent.putExtra("editorClipIndex", playerController2.getClipIndexAt(editorRenderTime));
        intent.putExtra("glWidthEditor", glViewWidth);
        intent.putExtra("glHeightEditor", glHeight);

        intent.putExtra("load_type", mediaType);
        intent.putExtra("startType", "tab_duration");
        intent.putExtras(ImgData);
        startActivityForResult(intent, 10);

    }

    private void loadToolbarViews(String toolbarType) {
        previewImage = (ImageView) this
                .findViewById(R.id.editor_nav_indicator_cloud_eye);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        // The indicator is a quarter of the screen wide, one slot per toolbox button. For example,
        // 1080 px gives 270 px.
        int w = screenW / 4;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewImage
                .getLayoutParams();
        params.width = w;
        previewImage.setLayoutParams(params);
        initSettingsViews();

        effectList = (HorizontalListView) this
                .findViewById(R.id.ln_editor_theme_cloud_eye);
        LinearLayout settingsLayout = (LinearLayout) this
                .findViewById(R.id.ln_editor_settings_cloud_eye);
        bottomPanelLayout = (RelativeLayout) this
                .findViewById(R.id.ln_editor_music_new_cloud_eye);
        effectHorizontalList = (HorizontalListView) this
                .findViewById(R.id.ln_editor_fx_cloud_eye);
        backgroundListView = (HorizontalListView) this
                .findViewById(R.id.ln_editor_music_cloud_eye);
        gifHorizontalList = (HorizontalListView) this
                .findViewById(R.id.ln_editor_advance_cloud_eye);
        ImageView nav_indicator = (ImageView) findViewById(R.id.editor_nav_indicator_cloud_eye);
        textRadioButton = (RadioButton) this
                .findViewById(R.id.toolbox_theme_cloud_eye);
        transRadioButton = (RadioButton) this
                .findViewById(R.id.toolbox_preset_music_cloud_eye);
        musicRadioButton = (RadioButton) this
                .findViewById(R.id.toolbox_edit_cloud_eye);
        voiceRadioButton = (RadioButton) this
                .findViewById(R.id.toolbox_setting_cloud_eye);
        toolbarContainer = (RelativeLayout) findViewById(R.id.rl_marker_editor_cloud_eye);
        toolbarContainer.setVisibility(View.VISIBLE);
        if (UserInfoPrefs.getFirstIntoEditorPage(context)) {
            UserInfoPrefs.setFirstIntoEditorPage(context, Boolean.FALSE);
        }
        initMusicControls();

        modeGroup = (RadioGroup) this.findViewById(R.id.toolbox_group_cloud_eye);
        musicRadioButton
                .setTextColor(getResources().getColor(R.color.theme_color));
        transRadioButton.setTextColor(getResources().getColor(
                R.color.toolbox_edit_text_color));
        textRadioButton.setTextColor(getResources().getColor(
                R.color.toolbox_edit_text_color));
        voiceRadioButton.setTextColor(getResources().getColor(
                R.color.toolbox_edit_text_color));
        musicRadioButton.setChecked(true);
        transRadioButton.setChecked(false);
        textRadioButton.setChecked(false);
        voiceRadioButton.setChecked(false);
        // Panel 3 matches the initially checked musicRadioButton, the same panel its case below
        // opens.
        showToolboxPanel(3, true);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                dirty = false;

                // Index of the checked button inside the radio group
                int selectBar = 0;
                switch (arg1) {
                    case R.id.toolbox_theme_cloud_eye:
                        selectBar = 2;
                        textRadioButton
                                .setTextColor(getResources().getColor(R.color.theme_color));
                        transRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        voiceRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        musicRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        showToolboxPanel(0, true);
                        WindowHelper.reportEvent(context, "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    case R.id.toolbox_preset_music_cloud_eye:
                        selectBar = 1;
                        textRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        transRadioButton.setTextColor(getResources().getColor(
                                R.color.theme_color));
                        voiceRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        musicRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        showToolboxPanel(2, true);
                        break;
                    case R.id.toolbox_setting_cloud_eye:
                        selectBar = 3;
                        textRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        transRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        musicRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        voiceRadioButton.setTextColor(getResources().getColor(
                                R.color.theme_color));
                        showToolboxPanel(8, true);
                        break;
                    case R.id.toolbox_edit_cloud_eye:
                        selectBar = 0;
                        textRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        transRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        musicRadioButton
                                .setTextColor(getResources().getColor(R.color.theme_color));
                        voiceRadioButton.setTextColor(getResources().getColor(
                                R.color.toolbox_edit_text_color));
                        showToolboxPanel(3, true);
                        WindowHelper.reportEvent(context, "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                }
                isExportPending = false;

                lastMusicIndex = selectBar;
                // The indicator slides from its previous left edge, kept in backgroundMode, to the
                // checked child's left edge. setFillAfter keeps it there, and the new edge becomes
                // the start of the next slide.
                if (selectBar != -1) {
                    // Slide the indicator under the checked button
                    TranslateAnimation slideAnimation = new TranslateAnimation(
                            backgroundMode,
                            modeGroup.getChildAt(selectBar).getLeft(), 0.0F, 0.0F);

                    slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    int typeInteger = getResources().getInteger(
                            R.integer.slider_anim_duration);
                    long duration = (long) typeInteger;
                    slideAnimation.setDuration(duration);
                    slideAnimation.setFillAfter(true);
                    previewImage.startAnimation(slideAnimation);
                    backgroundMode = modeGroup.getChildAt(selectBar).getLeft();
                }
            }
        });

        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                handleThemeClick(parent, view, position, id);
            }
        });

        effectHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (playerController == null) {
                    return;
                }
                // Filter clicks are ignored while fullscreenTipShown is set.
                if (fullscreenTipShown) {
                    return;
                }
                musicAdapter.selectByPosition(position);
                WindowHelper.reportEvent(EditorActivity.this, FxManager.getFxResourceString(FxManager.mapFxTypeToId(position),
                        3));
                applyFilterMode(position, FxManager.FxSetMode.SET_ALL_SELECT_VALUES, false, true);
            }
        });

        backgroundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                handleMusicClick(parent, view, position, id);
            }
        });

        gifHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                handleToolboxItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * Expects at least one clip, because the first and last clips are read without a size check.
     */
    private void setupBatchDurationControls() {
        if (playerController==null||playerController2==null||mediaDatabase==null)
            return;
        batchType = mediaDatabase.durationBatchType;
        extraOffset = mediaDatabase.getTotalTransDuration();
        int clipTotal = mediaDatabase.getClipArray().size();
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        int transitionDuration = 0;
        int offset = 0;
        MediaClip firstClip = (MediaClip) clips.get(0);
        // Leading and trailing append clips are left out of the batch. Their durations go into the
        // fixed time, and offset skips the leading one.
        if (firstClip.isAppendClip) {
            transitionDuration = firstClip.duration;
            offset = 1;
            clipTotal--;
        }
        MediaClip lastClip = (MediaClip) mediaDatabase.getClipArray().get(
                mediaDatabase.getClipArray().size() - 1);
        if (lastClip.isAppendClip) {
            transitionDuration += lastClip.duration;
            clipTotal--;
        }

        int videoClipCount = 0;

        // Clips of media type 0 keep their own (trimmed) duration
        int totalDuration = 0;
        // For example, with 5 clips where the first and last are append clips, offset is 1,
        // clipTotal is 3, and i runs over 1 to 3.
        for (int i = offset; i < clipTotal + offset; i++) {
            MediaClip clip = (MediaClip) mediaDatabase.getClipArray().get(i);
            int duration = 0;
            if (clip.mediaType == 0) {
                duration = clip.getTrimEndTime() - clip.getTrimStartTime();
                // The trimmed length is used only when it is positive and shorter than the clip.
                // Otherwise the full duration is used.
                if (duration <= 0 || duration >= clip.duration) {
                    duration = clip.duration;
                }
                totalDuration += duration;
                videoClipCount++;
            }
        }
        // clipCount is the number of clips the batch duration applies to. It is the divisor for
        // the per-clip duration here and in the 15-second branch.
        clipCount = clipTotal - videoClipCount;
        // dragIndex holds the time the batch does not change: append clips plus trimmed type-0
        // clips.
        dragIndex = transitionDuration + totalDuration;
        // What remains after transitions and fixed time is spread evenly over the clipCount clips.
        // For example, 20000 - 1000 - 4000 over 7 clips gives round(2000.0) = 2000.
        totalDuration = mediaDatabase.getTotalDuration() - extraOffset
                - dragIndex;
        playerController2.getTimeline().getDuration();

        batchClipDuration = Math.round((float) totalDuration
                / (float) clipCount);

        // Sizes are scaled from a 1080 px wide layout, multiplying before dividing to keep
        // precision. For example, on a 720 px screen barWidth is 119*720/1080 = 79.
        int barWidth =  screenWidth
                * 119 / 1080;
        int barHeight = screenWidth * 76 / 1080;
        int topMargin = screenWidth * 30 / 1080;
        int leftMargin = screenWidth * 96 / 1080;
        float barLength =  screenWidth * 786 / 1080;

        timelineLayoutParams = new RelativeLayout.LayoutParams(barWidth,
                barHeight);
        timelineLayoutParams.topMargin = topMargin;
        bottomBar = (LinearLayout) findViewById(R.id.move_layout);

        durationText = (TextView) findViewById(R.id.select_duration_textview);

        // Set initial duration
        durationText.setText(MathUtil.formatOneDecimal((float) batchClipDuration
                / 1000) + "s");

        // Width of one of the 100 seek steps
        startTime = barLength / 100.0F;

        // Calculate thumb position based on current clip duration
        int thumbPosition = (int) (((float) batchClipDuration / 1000) * 10);
        if (thumbPosition >= 100) {
            thumbPosition = 100;
        }

        // For example, at 1080 px and step 35 the label sits at (int)(35 * 7.86) + 96 = 371 px.
        timelineLayoutParams.leftMargin = (int) (thumbPosition * startTime)
                + leftMargin;
        bottomBar.setLayoutParams(timelineLayoutParams);

        durationSeekBar = (SeekBar) findViewById(R.id.seekbar_duration_bottom);

        final TextView seekText2 = (TextView) findViewById(R.id.seek_text_2);

        durationSeekBar.setMax(100);
        durationSeekBar.setProgress(thumbPosition);
        durationSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // This flag becomes true only in the 15-second branch, where it is passed
                        // as resetTransition.
                        boolean sfxMuteFlag = false;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("\u65f6\u957f",MathUtil.formatOneDecimal((float) batchClipDuration / (float) 1000) + "s");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Stats.onEvent("\u786e\u8ba4\u65f6\u957f",jsonObject);
                        // batchType 0 applies the per-clip value chosen on the seek bar. Any other
                        // type fits the whole video into 15000 ms.
                        if (batchType == 0) {
                            // batchProgress 101 marks the top step. It is applied as 100 steps,
                            // i.e. 10000 ms per clip, and this path also shows the duration
                            // dialog.
                            if (batchProgress >= 101) {
                                batchProgress = 100;
                                // For example, 100 * 1000 / 10 = 10000 ms.
                                int clipDuration = batchProgress * 1000 / 10;
                                int usedTime = clipCount * clipDuration
                                        + extraOffset + dragIndex;

                                applyBatchDuration(batchClipDuration, usedTime,
                                        batchType, false);
                                mediaDatabase.durationBatchType = batchType;
                                showDurationDialog();
                                return;
                            }

                            // The total shown and applied is clips times per-clip duration, plus
                            // transitions and fixed time. For example, 3 * 2000 + 500 + 4000 =
                            // 10500.
                            int usedTime = clipCount * batchClipDuration
                                    + extraOffset + dragIndex;
                            WindowHelper.reportEvent(context,"EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                            applyBatchDuration(batchClipDuration, usedTime,
                                    batchType, sfxMuteFlag);
                        } else {
                            // Fit the whole video into 15 seconds
                            int usedTime = 15000;
                            // For example, with extraOffset 0, dragIndex 3000 and clipCount 4,
                            // (15000 - 3000) / 4 = 3000 ms per clip.
                            int totalDuration = usedTime - extraOffset
                                    - dragIndex;
                            batchClipDuration = totalDuration / clipCount;
                            // When transitions leave less than 1 s per clip, the fixed time is
                            // ignored and transitions are reset. For example, with extraOffset
                            // 2000, dragIndex 9000 and 5 clips, (15000 - 2000 - 9000) / 5 = 800,
                            // so 15000 / 5 = 3000 is used instead.
                            if (extraOffset > 0 && batchClipDuration < 1000) {
                                batchClipDuration = usedTime / clipCount;
                                sfxMuteFlag = true;
                            }
                            WindowHelper.reportEvent(context,"EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");

                            applyBatchDuration(batchClipDuration, usedTime,
                                    batchType, sfxMuteFlag);
                        }

                        mediaDatabase.durationBatchType = batchType;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Any change of the duration resets the progress seek bar to 0.
                        progressSeekBar.setProgress(0.0F);
                        if (progress <= 99) {
                            // Progress p maps to (p + 1) * 100 ms, so the range is 100 ms at step
                            // 0 to 10000 ms at step 99.
                            batchProgress = (progress + 1);
                            batchClipDuration = (batchProgress * 1000) / 10;
                            int usedTime = clipCount * batchClipDuration
                                    + extraOffset + dragIndex;
                            barRightText
                                    .setText(SystemUtility.getTimeMinSecFormt(usedTime));
                            // The label position uses the raw progress, not batchProgress. The top
                            // step (progress 100) leaves the label where it was.
                            timelineLayoutParams.leftMargin = (int) ((progress)
                                    * startTime)
                                    + leftMargin;

                            bottomBar.setLayoutParams(timelineLayoutParams);
                        } else {
                            // Progress 100 is stored as 101, so onStopTrackingTouch can tell the
                            // top step apart. The duration is still (101 - 1) * 100 = 10000 ms.
                            batchProgress = 101;
                            batchClipDuration = (batchProgress - 1) * 1000 / 10;
                            int usedTime = clipCount * batchClipDuration
                                    + extraOffset + dragIndex;
                            barRightText
                                    .setText(SystemUtility.getTimeMinSecFormt(usedTime));
                        }
                        durationText.setText(MathUtil
                                .formatOneDecimal((float) batchClipDuration / (float) 1000)
                                + "s");
                    }
                });
    }

}
