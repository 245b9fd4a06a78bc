package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.tool.PreferenceUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.prefs2.ClipManager;
import app.download.DownloadListener2;
import entity.BackgroundColorItem;
import entity.ThemeEntity;
import hl.productor.fxlib.FxConfig;
import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.storage.MediaPlayerSources;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import editor.render.MyView;
import app.util.DeviceUtil;
import app.util.MathUtil;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2, View.OnClickListener {
    public Context context;
    boolean isBackgroundChanged = false;

    private SeekBar volumeSeekBar;

    int fixedHeight = 0;

    int currentSoundPosition = 0;

    int currentClipIndex = -1;
    private String editorMode;
    private boolean clipTypeFlag;
    private String mediaType = null;

    private AudioClipService audioClipService = null;

    private VoiceClipService voiceClipService = null;

    private FxSoundService fxSoundService = null;

    private MyView playerController = null;
    private ClipManager playerController2 = null;
    private MediaDatabase mediaDatabase = null;


    private float lastPreparedTime = 0;

    private int clipIndex2 = 0;

    private int pendingMusicIndex = 0;
    private int extraOffset;
    private int batchType;
    private int batchClipDuration;
    private int batchProgress;
    private boolean isDragEnabled = false;
    private boolean hasFilterChanged = false;
    private boolean dirty = false;
    private boolean isAdRewarded = false;

    public static int screenWidth;
    public static int screenHeight;
    private RelativeLayout rootLayout;
    public static int outputWidth = 0;
    public static int outputHeight = 0;

    /**
     * Opens the batch-duration dialog, which sets one duration for every ordinary clip, either
     * from the slider (type 0) or by spreading a fixed 15000 ms total (type 1). It does nothing
     * unless the player, clip manager and database are all present.
     */
    private void showDurationBatchDialog() {
        if (playerController == null) {
            return;
        }
        if (playerController2 == null) {
            return;
        }
        if (mediaDatabase == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_duration_batch_editor, null);
        Dialog dialog = new WidthFitDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(layout);

        batchType = mediaDatabase.durationBatchType;
        extraOffset = mediaDatabase.getTotalTransDuration();
        int clipCount = mediaDatabase.getClipArray().size();
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        int appendClipIn = 0;
        int appendClipOut = 0;
        // A leading or trailing append clip keeps its own length. Its duration is held out of the
        // split and it is not counted as a clip.
        MediaClip clip1 = clips.get(0);
        if (clip1.isAppendClip == true) {
            appendClipIn = clip1.duration;
            clipCount -= 1;
        }
        MediaClip clip2 = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (clip2.isAppendClip == true) {
            appendClipOut = clip2.duration;
            clipCount -= 1;
        }
        final int batchClipCount = clipCount;
        int appendClipDuration = appendClipIn + appendClipOut;
        String dialogTitle = getString(R.string.duration_batch_video_char) + ": ";
        String dialogMsg = "s " + getString(R.string.duration_batch_clip_char);
        int totalDuration = mediaDatabase.getTotalDuration();
        // Per-clip share of the time left after transitions and append clips. For example, total
        // 20000, transitions 2000, append 3000 and 5 clips give round(15000 / 5) = 3000 ms.
        batchClipDuration = Math.round(1f * (totalDuration - extraOffset - appendClipDuration) / batchClipCount);
        //title
        TextView titleTextView = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
        titleTextView.setText(dialogTitle + SystemUtility.getTimeMinSecFormt(totalDuration) + " / " + MathUtil.formatOneDecimal(batchClipDuration / 1000f) + dialogMsg);
        //seekbar
        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);
        // The radio button is checked before the listener is attached at the end of setup, so this
        // initial check does not recompute the title or the slider.
        switch (mediaDatabase.durationBatchType) {
            case 0:
                group.check(R.id.rb_0);
                break;
            case 1:
                group.check(R.id.rb_1);
                break;
        }
        // The slider counts tenths of a second, so 100 is 10 s and 3000 ms shows as progress 30.
        seekBar.setMax(100);
        seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
        final RadioGroup.OnCheckedChangeListener checkedChangeListener;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so a clip is never set below 100 ms.
                if (progress == 0) {
                    progress = 1;
                }
                batchProgress = progress;
                // Progress 25 gives 25 * 1000 / 10 = 2500 ms per clip.
                batchClipDuration = batchProgress * 1000 / 10;
                // The total is rebuilt from the per-clip value. With 5 clips at 2500, transitions
                // 2000 and append 3000, it is 17500 ms.
                int totalDuration2 = batchClipCount * batchClipDuration + extraOffset + appendClipDuration;
                titleTextView.setText(dialogTitle + SystemUtility.getTimeMinSecFormt(totalDuration2) + " / " + MathUtil.formatOneDecimal(batchClipDuration / 1000f) + dialogMsg);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging the slider switches to the custom type. Checking rb_0 fires the radio
                // listener, which redraws the title and sets the progress again from
                // batchClipDuration.
                group.check(R.id.rb_0);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                switch(id){
                    case R.id.rb_0:
                        batchType = 0;
                        int totalDuration = batchClipCount * batchClipDuration + extraOffset + appendClipDuration;
                        titleTextView.setText(dialogTitle + SystemUtility.getTimeMinSecFormt(totalDuration) + " / " + MathUtil.formatOneDecimal(batchClipDuration / 1000f) + dialogMsg);
                        seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
                        break;
                    case R.id.rb_1:
                        batchType = 1;
                        int tempTotalDuration = 15000;
                        // The fixed total is shared after transitions and append clips. For
                        // example, (15000 - 2000 - 0) / 5 = 2600 ms.
                        batchClipDuration = (tempTotalDuration - extraOffset - appendClipDuration) / batchClipCount;
                        // With transitions present and less than 1 s per clip, transitions and
                        // append clips are ignored in the split. For example, 20 clips give 15000
                        // / 20 = 750 ms.
                        if (extraOffset > 0 && batchClipDuration < 1000) {
                            batchClipDuration = tempTotalDuration / batchClipCount;
                        }
                        titleTextView.setText(dialogTitle + SystemUtility.getTimeMinSecFormt(tempTotalDuration) + " / " + MathUtil.formatOneDecimal(batchClipDuration / 1000f) + dialogMsg);
                        seekBar.setProgress((int) (batchClipDuration / 1000f * 10));
                        break;
                }
            }
        };
        group.setOnCheckedChangeListener(checkedChangeListener);
        //confirm button
        Button btnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int totalDuration3;
                boolean isInsufficientDuration = false;
                // Type 1 ignores the slider and recomputes from the fixed total.
                // isInsufficientDuration is true only when the fallback split in the check below
                // was used.
                if (batchType == 0) {
                    totalDuration3 = batchClipCount * batchClipDuration + extraOffset + appendClipDuration;
                    WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                } else {
                    totalDuration3 = 15000;
                    batchClipDuration = (totalDuration3 - extraOffset - appendClipDuration) / batchClipCount;
                    if (extraOffset > 0 && batchClipDuration < 1000) {
                        batchClipDuration = totalDuration3 / batchClipCount;
                        isInsufficientDuration = true;
                    }
                    WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
                applyBatchDuration(batchClipDuration, totalDuration3, batchType, isInsufficientDuration);
                // The chosen type is stored only on confirm. Cancel leaves the database type
                // unchanged, although the fields in this activity may already hold slider values.
                mediaDatabase.durationBatchType = batchType;
                dialog.dismiss();
            }
        });
        // cancel button
        Button btnCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Applies a theme and its music. The title entity is dropped first. The background is set
     * before the theme is stored in the database.
     */
    private void applyThemeMusic(int themeId) {
        if (mediaDatabase == null) return;
        mediaDatabase.titleEntity = null;
        pendingMusicIndex = themeId;
        ThemeEntity themeEntity = FxManager.loadFxTheme(themeId, 0, editorMode, mediaDatabase, context);
        boolean isImageClip = mediaType != null && mediaType.equals("image");
        mediaDatabase.initThemeU3D(themeEntity, true, isImageClip, false);
        applyThemeBackground(themeEntity);

        mediaDatabase.setThemeU3dEntity(themeEntity);
        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
        // Theme music replaces the sound list only when the list is empty or holds a single
        // earlier theme track. Any other user track is kept and handled in the else branch.
        if ((soundList == null || soundList.size() == 0 || (soundList.size() == 1 && soundList.get(0).isTheme == true))
                && themeEntity != null && !TextUtils.isEmpty(themeEntity.musicConfig)) {
            try {
                // Volume defaults to 50. It is carried over from an existing track that is not a
                // camera track, and forced to 0 when videos are muted outside sound areas.
                int selectedMusicVolume = 50;
                if (soundList != null) {
                    if (soundList.size() >= 1) {
                        if (soundList.get(0).isCamera == false) {
                            selectedMusicVolume = soundList.get(0).musicset_video;
                        }
                    }
                    soundList.clear();
                    mediaDatabase.upCameraClipAudio();
                }
                if (mediaDatabase.isVideosMuteExceptSoundArea) {
                    selectedMusicVolume = 0;
                }
                int selectedMusicVideoDuration = mediaDatabase.getTotalDuration();
                String selectedMusicJsonStr = themeEntity.musicConfig;
                // musicConfig is either a JSON object held inline or a key into the preset map in
                // the else branch.
                if (selectedMusicJsonStr.startsWith("{") && selectedMusicJsonStr.endsWith("}")) {
                    JSONObject prevMusicObj = new JSONObject(selectedMusicJsonStr);
                    int selectedMusicDuration = 0;
                    String selectedMusicPath = themeEntity.u3dThemePath + prevMusicObj.getString("path");
                    File pathExist = new File(selectedMusicPath);
                    if (pathExist.exists() == true) {
                        String selectedMusicName = "";
                        // Name lookup order: the full locale tag, then the language, then "en",
                        // then an empty name.
                        String myLang = DeviceUtil.getDefaultLocaleTag();
                        String lang = DeviceUtil.getLanguage();
                        if (!prevMusicObj.isNull(myLang)) {
                            selectedMusicName = prevMusicObj.getString(myLang);
                        } else if (!prevMusicObj.isNull(lang)) {
                            selectedMusicName = prevMusicObj.getString(lang);
                        } else if (!prevMusicObj.isNull("en")) {
                            selectedMusicName = prevMusicObj.getString("en");
                        } else {
                            selectedMusicName = "";
                        }
                        try {
                            // MediaPlayer.create returns null when it cannot open the file. The
                            // resulting exception sends control to the fallback, which sets the
                            // source by hand and prepares a second player.
                            MediaPlayer mp = MediaPlayer.create(context, Uri.parse(selectedMusicPath));
                            selectedMusicDuration = mp.getDuration();
                            mp.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                MediaPlayer mp = new MediaPlayer();
                                MediaPlayerSources.setPlayerDataSource(mp, selectedMusicPath);
                                mp.prepare();
                                selectedMusicDuration = mp.getDuration();
                                mp.release();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // A track is added only when a length was read. If both players fail, the
                        // duration stays 0 and no music is added.
                        if (selectedMusicDuration > 0) {
                            mediaDatabase.addClipAudio(selectedMusicName, selectedMusicPath, 0, selectedMusicDuration, selectedMusicDuration, true, 0, selectedMusicVideoDuration, false, true);
                            // The list was cleared above, so the theme track just added is at
                            // index 0.
                            mediaDatabase.getSoundList().get(0).musicset_video = selectedMusicVolume;
                            if (audioClipService != null) {
                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                            }
                        }
                    }
                } else {
                    Map<String, String> selectedMusicResMap = (Map<String, String>) VideoEditorApplication.getPresetMaps().get(themeEntity.musicConfig);
                    if (null != selectedMusicResMap) {
                        String selectedMusicPath = FileManager.getMusicPreloadDir() + selectedMusicResMap.get("fileName");
                        File pathExist = new File(selectedMusicPath);
                        if (pathExist.exists() == true) {
                            // A "duration" value that is not numeric throws here. The outer catch
                            // swallows it, and no music is added.
                            int selectedMusicDuration = Integer.valueOf(selectedMusicResMap.get("duration"));
                            mediaDatabase.addClipAudio(selectedMusicResMap.get("musicName"), selectedMusicPath, 0, selectedMusicDuration, selectedMusicDuration, true, 0, selectedMusicVideoDuration, false, true);
                            mediaDatabase.getSoundList().get(0).musicset_video = selectedMusicVolume;
                            if (audioClipService != null) {
                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (soundList != null && soundList.size() > 0) {
            // The new theme has no usable music. A lone earlier theme track is removed, and a lone
            // user track is stretched to the new total duration.
            if (soundList.size() == 1 && soundList.get(0).isTheme) {
                mediaDatabase.getSoundList().clear();
            } else if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
            } else {
                mediaDatabase.addCameraClipAudio();
            }
        }
    }

    /**
     * If the service is already bound, playback stops and the service is pointed at the current
     * player. Otherwise binding is asynchronous, and the service arrives later through
     * audioServiceConnection.
     */
    private synchronized void bindAudioClipService() {
        if (audioClipService != null) {
            audioClipService.stopPlay();
            audioClipService.setPlayer(playerController);
        } else {
            Intent intent = new Intent(this, AudioClipService.class);
            bindService(
                    intent,
                    audioServiceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * Clears the shared static output size so the next layout pass computes it again. The current
     * clip is reset to 0.
     */
    private void resetEditorState() {
        outputWidth = 0;
        outputHeight = 0;
        isBackgroundChanged = true;
        isDragEnabled = true;
        mediaDatabase.setCurrentClip(0);
        FxConfig.forceSoftwareDecode = true;
    }

    private synchronized void startClipServices() {
        bindAudioClipService();
        bindVoiceClipService();
        bindFxSoundService();
    }

    /**
     * FxConfig.maxLayers is used here as the background code: 1 white, 2 black, 3 only while
     * FxConfig.stabilize is set, and 4 and above a home filter list entry.
     */
    private void applyThemeBackground(ThemeEntity themeEntity) {
        // With no theme, the background falls back to code 2, black, which is also saved to
        // preferences.
        if (null == themeEntity) {
            if (!FxConfig.cacheOnDisk) {
                mediaDatabase.background_color = 2;
                FxConfig.maxLayers = 2;
                FxConfig.backgroundColorValue = Color.BLACK;
                PreferenceUtil.setVideoBackground(context, FxConfig.maxLayers);
            }
        } else if (!FxConfig.cacheOnDisk) {
            // If cacheOnDisk is already true on entry, the theme's code is not applied. Only the
            // reset at the bottom can run.
            FxConfig.maxLayers = themeEntity.backgroundColor;
            mediaDatabase.background_color = themeEntity.backgroundColor;
            FxConfig.cacheOnDisk = false;
            if (FxConfig.maxLayers == 1) {
                FxConfig.backgroundColorValue = Color.WHITE;
            } else if (FxConfig.maxLayers == 2) {
                FxConfig.backgroundColorValue = Color.BLACK;
            } else if (FxConfig.maxLayers == 3) {
                // Code 3 is kept, with cacheOnDisk set, only when stabilize is on. Otherwise it
                // drops to code 2, black.
                FxConfig.cacheOnDisk = true;
                FxConfig.backgroundColorValue = Color.BLACK;
                if (!FxConfig.stabilize) {
                    FxConfig.maxLayers = 2;
                    FxConfig.backgroundColorValue = Color.BLACK;
                    FxConfig.cacheOnDisk = false;
                }
            } else {
                FxConfig.cacheOnDisk = false;
                // Codes 4 and above index the filter list from 0. For example, code 5 reads entry
                // 1.
                FxConfig.backgroundColorValue = getResources().getColor(((BackgroundColorItem) VideoEditorApplication.getInstance().getHomeFilterList().get(FxConfig.maxLayers - 4)).colorId);
            }
            PreferenceUtil.setVideoBackground(context, FxConfig.maxLayers);
        } else if (!FxConfig.stabilize) {
            FxConfig.maxLayers = 2;
            FxConfig.backgroundColorValue = Color.BLACK;
            FxConfig.cacheOnDisk = false;
        }
    }

    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.stopPlay();
            fxSoundService.setPlayer(playerController);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(
                    intent,
                    fxServiceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    /**
     * Returns {clip type, width, height}. Without a database or clip list it returns type 0 with
     * the stored static size.
     */
    private int[] computeOutputSize() {
        int videoResultWidth;
        int videoResultHeight;
        if (mediaDatabase == null) {
            return new int[]{0, outputWidth, outputHeight};
        }
        ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
        if (null == mediaClipList) {
            return new int[]{0, outputWidth, outputHeight};
        }
        videoResultWidth = outputWidth;
        videoResultHeight = outputHeight;

        Object[] res = mediaDatabase.getClipType();
        int type = (Integer) res[0];
        ArrayList<MediaClipBean> dataArrayList = (ArrayList<MediaClipBean>) res[1];
        clipTypeFlag = (Boolean) res[2];
        int videoMode = mediaDatabase.videoMode;
        // videoMode -1 means the mode is chosen from the clip type. It is also chosen again when a
        // theme above id 1 cannot take size 3.
        if (videoMode == -1 || (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3))) {
            switch (type) {
                case 0:
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        // The derived mode is written back only when no real theme is applied.
        if (null == mediaDatabase.getFxThemeU3DEntity() || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        mediaClipList.size();
        float curRatio = 0;
        int maxIndex0 = 0;
        switch (videoMode) {
            case 0:
                if (type == 2) {
                    videoResultWidth = screenWidth;
                    videoResultHeight = videoResultWidth * 9 / 16;
                    break;
                }
                FxConfig.autoSave = true;
                // In mode 0 the width starts from currentSoundPosition. The height follows the
                // widest landscape clip (orientationType 0). For example, a 1920x1080 clip with
                // width 720 gives height 405.
                videoResultWidth = currentSoundPosition;
                if (dataArrayList.size() != 0) {
                    maxIndex0 = 0;
                    for (int i = 0; i < dataArrayList.size(); i++) {
                        MediaClipBean mediaClipBean = dataArrayList.get(i);
                        if (mediaClipBean.width != 0 && mediaClipBean.orientationType == 0) {
                            if (curRatio < (1f * mediaClipBean.width / mediaClipBean.height)) {
                                curRatio = (1f * mediaClipBean.width / mediaClipBean.height);
                                maxIndex0 = i;
                            }
                        }
                    }
                    MediaClipBean mediaClipBean = dataArrayList.get(maxIndex0);
                    int max_data_width = mediaClipBean.width;
                    int max_data_height = mediaClipBean.height;
                    currentClipIndex = -1;
                    if (max_data_width != 0) {
                        videoResultHeight = max_data_height * videoResultWidth / max_data_width;
                    }
                    // Results flatter than 9:16 get the height screenWidth * 9 / 16.
                    if (1f * videoResultHeight / videoResultWidth < 9f / 16) {
                        videoResultHeight = screenWidth * 9 / 16;
                    }
                }
                break;
            case 1:
                FxConfig.autoSave = false;
                FxConfig.forceSoftwareDecode = true;
                videoResultWidth = screenWidth;
                videoResultHeight = videoResultWidth;
                break;
            case 2:
                // In mode 2 the height is fixed and the width follows the widest clip. For
                // example, height 600 and a 1280x720 clip give 1066.
                videoResultHeight = fixedHeight;
                FxConfig.autoSave = true;
                if (dataArrayList.size() != 0) {
                    maxIndex0 = 0;
                    for (int i = 0; i < dataArrayList.size(); i++) {
                        MediaClipBean mediaClipBean = dataArrayList.get(i);
                        if (mediaClipBean.height != 0) {
                            if (curRatio < (1f * mediaClipBean.width / mediaClipBean.height)) {
                                curRatio = (1f * mediaClipBean.width / mediaClipBean.height);
                                maxIndex0 = i;
                            }
                        }
                    }
                    MediaClipBean mediaClipBean = dataArrayList.get(maxIndex0);
                    int max_data_width = mediaClipBean.width;
                    int max_data_height = mediaClipBean.height;
                    currentClipIndex = -1;
                    if (max_data_width != 0) {
                        videoResultWidth = max_data_width * videoResultHeight / max_data_height;
                    }
                }
                break;
            default:
                break;
        }
        // Both sides are clamped to the screen before the aspect snapping below.
        if (videoResultWidth > screenWidth) {
            videoResultWidth = screenWidth;
        }
        if (videoResultHeight > screenHeight) {
            videoResultHeight = screenHeight;
        }
        // Aspect ratio thresholds: up to 10/9 square, up to 14/9 4:3, else 16:9
        if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            curRatio = (1f * videoResultWidth / videoResultHeight);
            videoResultWidth = screenWidth;
            // With a 1080 screen width, a 1280x720 result has ratio 1.78, above 14/9, so it snaps
            // to 1080 x 607.
            if (curRatio <= 1.1111111111111112) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    videoResultHeight = videoResultWidth;
                    FxConfig.forceSoftwareDecode = true;
                } else {
                    videoResultHeight = (int) (videoResultWidth * 3d / 4);
                    FxConfig.forceSoftwareDecode = true;
                }
            } else if (curRatio <= 1.5555555555555556) {
                videoResultHeight = (int) (videoResultWidth * 3d / 4);
                FxConfig.forceSoftwareDecode = true;
            } else {
                videoResultHeight = (int) (videoResultWidth * 9d / 16);
                FxConfig.forceSoftwareDecode = true;
            }
        } else if (mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1 || mediaDatabase.titleEntity == null || mediaDatabase.titleEntity.foldSize <= 0) {
            if (mediaDatabase.getFxU3DEntityList().size() > 0) {
                curRatio = (1f * videoResultWidth / videoResultHeight);
                videoResultWidth = screenWidth;
                if (curRatio <= 1.1111111111111112) {
                    videoResultHeight = videoResultWidth;
                    FxConfig.forceSoftwareDecode = true;
                }else if (curRatio <= 1.5555555555555556) {
                    videoResultHeight = (int) (videoResultWidth * 3d / 4);
                    FxConfig.forceSoftwareDecode = true;
                } else {
                    videoResultHeight = (int) (videoResultWidth * 9d / 16);
                    FxConfig.forceSoftwareDecode = true;
                }
            }
        } else {
            curRatio = (1f * videoResultWidth / videoResultHeight);
            videoResultWidth = screenWidth;
            // foldSize 1 always forces a square.
            if (mediaDatabase.titleEntity.foldSize == 1 && videoResultWidth != videoResultHeight) {
                videoResultHeight = videoResultWidth;
                FxConfig.forceSoftwareDecode = true;
            } else if (curRatio <= 1.1111111111111112) {
                videoResultHeight = videoResultWidth;
                FxConfig.forceSoftwareDecode = true;
            } else if (curRatio <= 1.5555555555555556) {
                videoResultHeight = (int) (videoResultWidth * 3d / 4);
                FxConfig.forceSoftwareDecode = true;
                // 4:3 is kept only when the title theme has a "4" directory. Otherwise it falls
                // back to a square, and 16:9 likewise needs a "16" directory.
                String path0 = mediaDatabase.titleEntity.themeFilePath + "4";
                if (!new File(path0).isDirectory()) {
                    videoResultHeight = videoResultWidth;
                }
            } else {
                videoResultHeight = (int) (videoResultWidth * 9d / 16);
                FxConfig.forceSoftwareDecode = true;
                String path0 = mediaDatabase.titleEntity.themeFilePath + "16";
                if (!new File(path0).isDirectory()) {
                    videoResultHeight = videoResultWidth;
                }
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{type, videoResultWidth, videoResultHeight};
    }

    /**
     * Same bind-or-reuse rule as bindAudioClipService, here for the voice service.
     */
    private synchronized void bindVoiceClipService() {
        if (voiceClipService != null) {
            voiceClipService.stopPlay();
            voiceClipService.setPlayer(playerController);
        } else {
            Intent intent = new Intent(this, VoiceClipService.class);
            bindService(
                    intent,
                    voiceServiceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    private void refreshVideoLayout() {
        resizeGlView(false);
    }

}
