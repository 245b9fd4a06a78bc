package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.prefs2.ClipManager;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PreferenceUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.download.DownloadListener2;
import app.audiomix.FxManager;
import hl.productor.fxlib.FxConfig;
import editor.render.MyView;
import app.util.DeviceUtil;
import app.util.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * Text-editing screen. It hosts the preview (MyView), the text timeline and the draggable text
 * overlay (FreePuzzleView), and listens to timeline and download events.
 */
public class ConfigTextActivity extends BaseActivity implements
        TextTimelineView.TextTimelineListener, DownloadListener2 {
    private int dragCount = 0;

    private ConfigTextActivity context;

    private TextView timeText;
    private ImageButton timelineButton;
    private SeekBar alphaSeekBar;

    private Button btnLeftAction;
    private Button doneButton;


    private ImageView sliderIndicator;
    private TextTimelineView timelineView;
    private Handler timelineHandler;

    private ImageButton btnPlay;
    private int currentTimeMs;
    private String currentFontName;
    private TextView currentTimeView;
    private MyView mVideoView;
    private FrameLayout flLayoutPlay;
    private RelativeLayout rlPlayViewNew;

    private static int screenWidth;
    private static int screenHeight;
    public static int glViewWidth;
    public static int glViewHeight;
    Handler handler;
    List<String> fontList;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip2;
    float duration = 0f;
    private boolean initialized2;
    FreePuzzleView mFreePuzzleView;

    List<String> subtitlePaths = new ArrayList<String>();
    int baseHeight = 0;
    int baseWidth = 0;
    boolean autoPlay = true;
    private ClipManager clipTimeHelper ;

    RadioGroup gifQualityGroup;

    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;


    float curTime = 0f;

    float textStartTime = 0;
    float textEndTime = 0;
    private float editorRenderTime = 0;

    private int clipIndex = 0;

    private boolean isSizeChanged = false;
    private boolean isDragOutTimeline = false;

    private void addText(String message) {
        if (mVideoView == null || mediaDatabase == null) {
            return;
        }

        //在当前位置添加文字
        textStartTime = mVideoView.getRenderTime();
        if (duration == 0) {
            duration = mediaDatabase.getTotalDuration();
        }
        if (duration <= 2) {
            textEndTime = duration;
        } else {
            textEndTime = textStartTime + 2;
            if (textEndTime > duration) {
                textEndTime = duration;
            }
        }

        Logger.info("FreeCell", " textStartTime=" + textStartTime + " | textEndTime=" + textEndTime);

        // Spans under 0.5 s are refused. Example: total 10, start 9.7 gives end 10 and a span of
        // 0.3, so it is reported and the text is not added.
        if ((textEndTime - textStartTime) < 0.5f) {

            WindowHelper.reportEventWithValue(ConfigTextActivity.this,"CONFIG_TEXT_NO_SPACE_NEW_1",
                    "textStartTime:"+textStartTime +
                            " textEndTime:"+ textEndTime +
                            " totalDuration:"+ duration +
                            " listSize:"+mediaDatabase.getTextList().size() +
                            " editorRenderTime:"+editorRenderTime);
            ToastUtil.showResText(com.dravelor.recorder.editor.R.string.timeline_not_space);
            return;
        }

        //先设置初始化位置
        if ((mediaDatabase.getTextList().size() == 0)) {
            mFreePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        }
        // A center of (0,0) means the overlay has not been placed yet, so it takes the shared
        // temporary center.
        if (mFreePuzzleView.centerX == 0 && mFreePuzzleView.centerY == 0) {
            Logger.debug("xxw2", "addTextMethod centerX:" + mFreePuzzleView.centerX + "  | centerY:" + mFreePuzzleView.centerY);
            Logger.debug("xxw2", "addtextMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            mFreePuzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            initialized2 = true;
        }
        applyTextEntity(true, 0, "", message);
    }


    synchronized private void bindFxSoundService() {
        // 打开音效Service
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setMyView(mVideoView);
        } else {
            // bind fx sound service
            Intent fxSoundServiceIntent = new Intent(this, FxSoundService.class);
            bindService(fxSoundServiceIntent, fxConnection, BIND_AUTO_CREATE);
        }
    }


    /**
     * Returns {editMode, width, height}. Without a database or clip list it returns editMode 0 and
     * the current preview size. It also sets static FxConfig flags, so calling it has side effects
     * beyond the result.
     */
    private int[] computeExportSize() {

        MediaDatabase mediaData = mediaDatabase;
        if (mediaData == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        ArrayList<MediaClip> list = mediaData.getClipArray();
        if (list == null) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        int width = glViewWidth;
        int height = glViewHeight;

        //获取剪辑类型
        Object[] objects = mediaDatabase.getClipType();
        int editMode = (Integer) objects[0];
        ArrayList<MediaClipBean> mediaClipList = (ArrayList<MediaClipBean>) objects[1];
        int videoMode = mediaDatabase.videoMode;
        // When videoMode is unset (-1), or a 3D theme above id 1 lacks size 3, the mode comes from
        // the clip type: 0 and 1 give 0, 2 gives 2, and 3 gives 1. Any other editMode leaves
        // videoMode unchanged, and no case below then changes the size.
        if (videoMode == -1
                || (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
                && !mediaDatabase.getIsThemeSupportSize(3))) {
            switch (editMode) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
            }
        }
        // The derived mode is written back only when there is no theme or the theme id is 0 or
        // less.
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        float max = 0f;
        int index = 0;


        switch (videoMode) {
            case 0: {
                if (editMode == 2) {
                    width = screenWidth;
                    height = width * 9 / 16;
                } else {
                    FxConfig.autoSave = true;
                    width = baseWidth;

                    int length = mediaClipList.size();
                    if (length != 0) {
                        for (int i = 0; i < length; i++) {
                            MediaClipBean clip2 = mediaClipList.get(i);
                            if (clip2.width != 0 && clip2.orientationType == 0) {
                                float ts = clip2.width * 1f / clip2.height;
                                if (max < ts) {
                                    max = ts;
                                    index = i;
                                }
                            }
                        }
                        MediaClipBean clip = mediaClipList.get(index);
                        if (clip.width != 0) {
                            height = clip.height * width / clip.width;
                        }
                        float sHeight = (float) height / width;
                        // Heights shorter than 9:16 are raised to screen width * 9 / 16. Example:
                        // baseWidth 1080 and a 1920x1080 clip give a height of 607. The ratio
                        // 0.562 is under 0.5625, so the height is reset to 607 on a 1080 screen.
                        if (sHeight < 0.5625) {
                            //调整画布高度为9:16
                            height = screenWidth * 9 / 16;
                        }
                    }
                }

                break;
            }
            case 1: {
                width = screenWidth;
                FxConfig.autoSave = false;
                FxConfig.forceSoftwareDecode = true;
                height = width;
                break;
            }
            case 2: {
                // Portrait-style mode: the height is fixed to baseHeight and the width follows the
                // widest clip's aspect.
                FxConfig.autoSave = true;
                height = baseHeight;

                int length = mediaClipList.size();
                if (length != 0) {
                    for (int i = 0; i < length; i++) {
                        MediaClipBean clip2 = mediaClipList.get(i);
                        if (clip2.height != 0) {
                            float ts = clip2.width * 1f / clip2.height;
                            if (max < ts) {
                                index = i;
                                max = ts;
                            }
                        }
                    }
                    MediaClipBean clip = mediaClipList.get(index);
                    if (clip.width != 0) {
                        width = clip.width * height / clip.height;
                    }
                }
                break;
            }
        }

        // Clamping runs after the mode sizing and before theme bucketing, so the ratio below comes
        // from the clamped size.
        if (width > screenWidth) {
            width = screenWidth;
        }
        if (height > screenHeight) {
            height = screenHeight;
        }

        // Thresholds for snapping width/height into three buckets: up to about 1.11 becomes
        // square, up to about 1.56 becomes 4:3, and anything wider becomes 16:9. Example: 1080x607
        // has ratio 1.78 and becomes 1080x607 (16:9). 1080x810 has ratio 1.33 and becomes 1080x810
        // (4:3).
        double sizeScale_1_1 = 1.1111111111111112;
        double sizeScale_3_4 = 1.5555555555555556;
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 1) {
            FxTitleEntity titleEntity = mediaDatabase.titleEntity;
            if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1
                    && titleEntity != null
                    && titleEntity.foldSize > 0) {
                float sizeScale = (float) width / height;
                width = screenWidth;
                int foldSize = titleEntity.foldSize;
                // foldSize 1 forces a square canvas regardless of ratio.
                if (foldSize == 1 && width != height) {
                    FxConfig.forceSoftwareDecode = true;
                    height = width;
                } else {
                    if (sizeScale <= sizeScale_1_1) {
                        FxConfig.forceSoftwareDecode = true;
                        height = width;
                    } else if (sizeScale <= sizeScale_3_4) {
                        height = (int) (width * 3.0 / 4.0);
                        FxConfig.forceSoftwareDecode = true;
                        // The 4:3 and 16:9 buckets need a matching "4" or "16" directory beside
                        // the title theme path. Without it, the canvas falls back to square.
                        if (!new File(mediaDatabase.titleEntity.themeFilePath + "4").isDirectory()) {
                            height = width;
                        }
                    } else {
                        height = (int) (width * 9.0 / 16.0);
                        FxConfig.forceSoftwareDecode = true;
                        if (!new File(mediaDatabase.titleEntity.themeFilePath + "16").isDirectory()) {
                            height = width;
                        }
                    }
                }
            } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
                float sizeScale = (float) width / height;
                width = screenWidth;
                if (sizeScale <= sizeScale_1_1) {
                    FxConfig.forceSoftwareDecode = true;
                    height = width;
                } else if (sizeScale <= sizeScale_3_4) {
                    height = (int) (width * 3.0 / 4.0);
                    FxConfig.forceSoftwareDecode = true;
                } else {
                    height = (int) (width * 9.0 / 16.0);
                    FxConfig.forceSoftwareDecode = true;
                }
            }
        } else {
            float sizeScale = (float) width / height;
            width = screenWidth;
            if (sizeScale <= sizeScale_1_1) {
                if (mediaDatabase.getIsThemeSupportSize(3)) {
                    FxConfig.forceSoftwareDecode = true;
                    height = width;
                } else {
                    height = (int) (width * 3.0 / 4.0);
                    FxConfig.forceSoftwareDecode = true;
                }
            } else if (sizeScale <= sizeScale_3_4) {
                height = (int) (width * 3.0 / 4.0);
                FxConfig.forceSoftwareDecode = true;
            } else {
                height = (int) (width * 9.0 / 16.0);
                FxConfig.forceSoftwareDecode = true;
            }
        }
        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{editMode, width, height};
    }


    /**
     * dragCount holds the indicator's last left edge, so each animation starts where the previous
     * one stopped. setFillAfter keeps the indicator at the target, and dragCount is updated only
     * after start so the next move begins from there.
     */
    private void animateSliderTo(int to) {
        TranslateAnimation anim = new TranslateAnimation(dragCount, gifQualityGroup.getChildAt(to).getLeft(),
                0.0f, 0.0f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(getResources().getInteger(com.dravelor.recorder.editor.R.integer.slider_anim_duration));
        anim.setFillAfter(true);
        sliderIndicator.startAnimation(anim);
        dragCount = gifQualityGroup.getChildAt(to).getLeft();

    }

    private void rebuildPreview() {

        // The export size is recomputed only for the two GIF entry types. Otherwise the existing
        // static preview size is reused.
        if (currentFontName != null && (currentFontName.equalsIgnoreCase("gif_photo_activity") || currentFontName.equalsIgnoreCase("gif_video_activity"))) {
            int[] wh = computeExportSize();
            int editMode = 0;
            editMode = wh[0];
            glViewWidth = wh[1];
            glViewHeight = wh[2];
        }


        // The old render view is detached and released before the new one is created, so only one
        // is held at a time.
        if (mVideoView != null) {
            rlPlayViewNew.removeView(mVideoView.getRenderView());
            mVideoView.releaseBackgroundView();
            mVideoView = null;
        }

        FxManager.initFxManager();
        // Cleared here so the block below always rebuilds the helper for the new view.
        clipTimeHelper = null;

        mVideoView = new MyView(this, handler);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        mVideoView.getRenderView().setLayoutParams(layoutParams);
        FxManager.setScreenSize(glViewWidth, glViewHeight);
        mVideoView.getRenderView().setVisibility(View.VISIBLE);
        rlPlayViewNew.removeAllViews();
        rlPlayViewNew.addView(mVideoView.getRenderView());
        rlPlayViewNew.setVisibility(View.VISIBLE);
        mFreePuzzleView.setVisibility(View.VISIBLE);

        flLayoutPlay.setLayoutParams(new FrameLayout.LayoutParams(glViewWidth, glViewHeight, android.view.Gravity.CENTER));

        // 重建预览状态
        if (clipTimeHelper == null) {

            mVideoView.seekToTime(editorRenderTime);
            // Seeking is limited to the range from clipIndex to the next clip.
            mVideoView.setSeekRange(clipIndex,clipIndex+1);
            clipTimeHelper = new ClipManager(this, mVideoView, handler);
            Message message = new Message();
            message.what = 8;
            if(handler != null) {
                handler.sendMessage(message);
                // Posted after message 8 on the same handler, so it runs after that message is
                // handled. The play button is enabled only here, and only when a handler exists.
                // Example: a 12.5 s timeline sets currentTimeMs to 12500.
                handler.post(() -> {
                    if(clipTimeHelper.getTimeline()!=null){
                        duration = clipTimeHelper.getTimeline().getTotalDuration();
                        currentTimeMs = (int) (duration * 1000);
                        timelineView.loadTimeline(mediaDatabase,currentTimeMs);
                        timelineView.setMEventHandler(timelineHandler);
                        currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt((int) (duration* 1000)));
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE","changeGlViewSizeDynamic--->"+duration);

                    }
                    btnPlay.setEnabled(true);
                });
            }
        }
    }


    // 绑定配音 service
    synchronized private void bindVoiceClipService() {

        // 打开配音Service
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setMyView(mVideoView);
        } else {
            // bind voice clip service
            Intent voiceClipServiceIntent = new Intent(context,
                    VoiceClipService.class);
            bindService(voiceClipServiceIntent, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * 检测是否显示floatView
     */
    private void startExportChecks(final int item, ResolveInfo info) {
        Logger.info("ConfigTextActivity", "checkFloatPermission is called~");

        //检测导出数据准备有效性
        if (!isExportMediaDataValid(true)) {
            finish();
            return;
        }

        // 导出软解软编设置
        FxConfig.testMode = FxConfig.proEdition;
        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:" + FxConfig.proEdition);
        FxConfig.recordAudio = FxConfig.hdrEnabled;
        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:" + FxConfig.hdrEnabled);

        if (!isEnoughSpace2()) {
            Logger.info("ConfigTextActivity", "Export Video Space Is Not Enough~");
            return;
        } else {
            Logger.info("ConfigTextActivity", "Export Video Space Is Enough~");
        }

        // A value of -1 is moved to 0. At 0, the first pass switches rate control to mode 2. If it
        // is already 2, both software decode and software encode are turned on.
        MediaDatabase mediaData = mediaDatabase;
        if (mediaData.isDraftExportSuccessful == -1) {
            mediaData.isDraftExportSuccessful = 0;
        } else if (mediaData.isDraftExportSuccessful == 0) {

            if (FxConfig.getVideoRateControlId() != 2) {
                Logger.info("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaData.isSWDecodeMode = true;
                mediaData.isSWEncodeMode = true;
            }
        }
        if (mediaData.isSWDecodeMode) {
            FxConfig.hdrEnabled = false;
        }
        if (mediaData.isSWEncodeMode) {
            FxConfig.proEdition = false;
        } else {
            // Hardware encoding stays on only if some clip's long side is at least 176 and its
            // short side at least 144. Cached image sizes are used when a cache path exists.
            // Example: 160x120 fails, 1280x720 passes.
            ArrayList<MediaClip> mediaClipList = mediaData.getClipArray();
            boolean minHWSupport = false;
            if (mediaClipList != null) {
                int mediaClipListLen = mediaClipList.size();
                for (int k = 0; k < mediaClipListLen; k++) {
                    MediaClip mFxMediaClip = mediaClipList.get(k);
                    Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity cacheImagePath:" + mFxMediaClip.cacheImagePath);
                    if (mFxMediaClip.cacheImagePath != null) {
                        int width = Math.max(mFxMediaClip.getCachePictrueRealWidth(), mFxMediaClip.getCachePictrueRealHeight());
                        int height = Math.min(mFxMediaClip.getCachePictrueRealWidth(), mFxMediaClip.getCachePictrueRealHeight());
                        int supWidth = Math.max(176, 144);
                        int supHeight = Math.min(176, 144);
                        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity mediaWH[" + width + "," + height + "], supportWH[" + supWidth + "," + supHeight + "]");
                        if (width >= supWidth && height >= supHeight) {
                            minHWSupport = true;
                            break;
                        }
                    } else {
                        int width = Math.max(mFxMediaClip.getWidthReal(), mFxMediaClip.getHeightReal());
                        int height = Math.min(mFxMediaClip.getWidthReal(), mFxMediaClip.getHeightReal());
                        int supWidth = Math.max(176, 144);
                        int supHeight = Math.min(176, 144);
                        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity mediaWH[" + width + "," + height + "], supportWH[" + supWidth + "," + supHeight + "]");
                        if (width >= supWidth && height >= supHeight) {
                            minHWSupport = true;
                            break;
                        }
                    }
                }
            }
            Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
            if (!minHWSupport) {
                FxConfig.proEdition = false;
                FxConfig.hdrEnabled = false;
            }
        }

        // From SDK 23 the memory cache is turned off, so export starts directly below.
        if (DeviceUtil.getSdkVersion() >= 23 ) {
            FxConfig.useMemoryCache = false;
        }

        if (!FxConfig.useMemoryCache) {
            startExport(item, info);
            return;
        } else {

            FxConfig.exportEnabled = true;
            int video_export_background = PreferenceUtil.getOutputBackgroundType(context, 0);
            Logger.info("ConfigTextActivity", "checkFloatPermission video_export_background:" + video_export_background + " video_hw_encode_enable:" + FxConfig.proEdition);

            // With the memory cache on, export starts when the background type is 1, hardware
            // encoding is on, or overlay drawing is permitted.
            if (video_export_background == 1) {
                startExport(item, info);
            } else if (FxConfig.proEdition) {
                startExport(item, info);
            } else {
                // 无悬浮窗权限时仅在6.0及以上导出
                if (PermissionUtil.canDrawOverlays(this)) {
                    startExport(item, info);
                } else {
                    if (DeviceUtil.getSdkVersion() >= 23) {
                        startExport(item, info);
                    }
                }

            }
        }
    }

    // 解除音乐service
    synchronized private void unbindAudioClipService() {
        // Failures are swallowed so releaseServices still goes on to the voice and sound services.
        // The reference is nulled only after a successful unbind.
        try {
            if (audioClipService != null) {
                audioClipService.stopPlay();
                unbindService(audioConnection);
                audioClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized private void releaseServices() {
        //释放音乐
        unbindAudioClipService();
        unbindVoiceClipService();
        //释放音效
        unbindFxSoundService();
    }


    private void updateTextControls(TextEntity entity) {

        // A selected entity gets fade shown, and its action buttons appear unless it is being
        // dragged off the timeline or the timeline is locked. The refresh is skipped while a size
        // change is in progress.
        if (entity != null) {
            entity.subtitleIsFadeShow = 1;
            if(!isDragOutTimeline && !timelineView.isLocked()){
                btnLeftAction.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            }
            if (!isSizeChanged) {
                refreshSelectedText();
            }

        } else {
            btnLeftAction.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        }

        // The timeline button is re-enabled on every call, selected or not.
        if (!timelineButton.isEnabled()){
            timelineButton.setEnabled(true);
        }
    }

}
