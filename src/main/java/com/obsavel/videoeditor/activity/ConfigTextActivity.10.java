package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.prefs2.ClipManager;
import app.download.DownloadListener2;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import java.util.ArrayList;
import java.util.List;
import app.media.BitmapUtils;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import editor.render.MyView;
import app.util.DeviceUtil;
import app.util.DialogUtils;
import app.util.ObjectCopier;
import app.util.TimeUtil;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TimelineListener,
        DownloadListener2 {

    public static boolean hasTextChange;

    private MediaDatabase mediaDatabase;

    FreePuzzleView puzzleView;
    private String currentFontName;
    List<View> pageViews;
    private RelativeLayout rootLayout;
    int selectedIndex = -1;

    private Button doneButton;

    private ImageButton actionButton;

    private FrameLayout previewFrame;

    private MyView mediaPlayer;
    private TextView timeText;

    private FreeCellToken currentToken;

    List<String> fontNames;

    private Button playButton;

    private ClipManager clipTimeHelper;

    private MediaClip currentClip;
    private MediaClip currentClip2;
    private TextTimelineView timelineView;
    Handler handler;
    float duration = 0.0F;
    List<String> fontList;
    ViewPager viewPager;

    private ConfigTextActivity hostActivity;

    List<String> subtitlePaths = new ArrayList<>();

    boolean isFirstLoad = false;
    public static int glViewWidth;
    public static int glViewHeight;

    int baseHeight = 0;
    int baseWidth = 0;

    boolean autoPlay = true;

    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private int selectedColor = -1;
    private String fontType = "9";

    private String[] fontNameArray = { "AA_NORMAL", "CYILLIC_FONT_LOBSTER",
            "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED",
            "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO",
            "HELVETICA_INSERAT_LT" };
    TextEntity currentTextEntity;
    private float editorRenderTime = 0.0F;
    private int clipIndex = 0;
    private boolean isLocked = false;
    private int dragCount = 0;

    Boolean fontApplied = Boolean.FALSE;

    private int firstClipDuration = 0;

    private boolean isFontUpdated = false;

    private boolean isSizeChanged = false;
    private ArrayList<TextEntity> textEntities;

    private static int screenWidth;
    private static int screenHeight;
    private boolean isPopupAnimating = true;
    private boolean isDragOutTimeline = false;
    private Handler timelineHandler;
    private ImageView alignRightButton;

    Messenger serviceMessenger;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder p2) {
            serviceMessenger = new Messenger(p2);
        }

        @Override
        public void onServiceDisconnected(ComponentName p1) {
            serviceMessenger = null;
        }
    };

    @SuppressWarnings("unused")
    private boolean initialized = false;
    // 阿拉伯语、波斯语环境下为 true
    public static boolean isEditingNew;
    private float baseSubtitleScale;

    public void showTextInputDialog() {
        final Dialog dialog = DialogUtils.showInputDialogCancelOutside(
                hostActivity, null, null);
        final EditText editText = (EditText) dialog
                .findViewById(R.id.dialog_edit);
        final Button okButton = (Button) dialog
                .findViewById(R.id.bt_dialog_ok);
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the input is handled so a double tap cannot add the
                // text twice. It is re-enabled only when the input is empty.
                okButton.setEnabled(false);
                String name = editText.getText().toString();
                if (name == null || "".equals(name)) {
                    ToastUtil.showResTextWithGravity(
                            R.string.editor_text_info2,
                            -1, 0);
                    okButton.setEnabled(true);
                } else {
                    isSizeChanged = true;
                    dialog.dismiss();
                    addText(name);
                    // 如果首次进入文字编辑、弹出锁定、拖动的功能提示框
                    Logger.info("VideoEditorApplication.isFirstShowDargFunction",
                            "VideoEditorApplication.isFirstShowDargFunction"
                                    + VideoEditorApplication.proChecked);
                    // proChecked is set before the hint is posted, so the lock and drag hint
                    // appears only once per process. The 300 ms delay lets the input dialog close
                    // first.
                    if (!VideoEditorApplication.proChecked) {
                        VideoEditorApplication.proChecked = true;
                        // The handler is null after onDestroy, so the hint is skipped if the
                        // screen is already gone.
                        if (handler != null) {
                            handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showBottomDialog();
                                        }
                                    }, 300L);
                        }

                    }
                    if (puzzleView != null) {
                        puzzleView.setTouchDrag(false);
                        FreeCellToken freeCellToken = puzzleView
                                .getTokenList().getCurrent();
                        if (freeCellToken != null) {
                            freeCellToken.setControlsHidden(false);
                        }
                    }
                    // After a text is added, the timeline is unlocked and the done button shown,
                    // so the new entity can be adjusted right away.
                    timelineView.setLock(false);
                    isDragOutTimeline = false;
                    doneButton.setVisibility(View.VISIBLE);
                }
            }
        });

        final Button cancelButton = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    @Override
    public void onDownloadProgress(Object arg0) {
        SiteInfoBean siteInfoBeanBean = (SiteInfoBean) arg0;
        if (siteInfoBeanBean == null) {
            return;
        }
        int totalSize = siteInfoBeanBean.getProgress();
        // The raw progress is divided by ten before it reaches the handler. For example, 550
        // becomes 55.
        int process = totalSize / 10;
        Message msg = messageHandler.obtainMessage();
        // materialID must be a decimal integer string. Anything else makes parseInt throw a
        // NumberFormatException.
        msg.getData().putInt("materialID",
                Integer.parseInt(siteInfoBeanBean.materialID));
        msg.getData().putInt("process", process);
        msg.what = 5;
        messageHandler.sendMessage(msg);
    }

    /**
     * The type selects which edge of the entity was dragged: 0 is the start edge and anything else
     * is the end edge. Times come in as milliseconds and are used as seconds for seeking.
     */
    @Override
    public void onEntityAdjusted(int type, TextEntity entity) {
        float seekTime;
        if (type == 0) {
            if (currentToken != null)
                currentToken.setOffset(entity.gVideoStartTime,
                        entity.gVideoEndTime);
            seekTime = entity.gVideoStartTime / 1000.0f;
            // The stored start is one second earlier than the seek point. For example, a
            // gVideoStartTime of 5000 seeks to 5.0 and stores a startTime of 4.0.
            entity.startTime = seekTime - 1.0f;
            timeText.setText(SystemUtility.getTimeMinSecFormt(
                    entity.gVideoStartTime));
        } else {
            if (currentToken != null)
                currentToken.setOffset(entity.gVideoStartTime,
                        entity.gVideoEndTime);
            seekTime = entity.gVideoEndTime / 1000.0f;
            // The stored end is one second later than the seek point. For example, a gVideoEndTime
            // of 8000 seeks to 8.0 and stores an endTime of 9.0.
            entity.endTime = seekTime + 1.0f;
            timeText.setText(SystemUtility.getTimeMinSecFormt(
                    entity.gVideoEndTime));
            // 不超出总时长
            if (seekTime >= duration) {
                // Keeps the seek one millisecond before the end of the project, so the player
                // never seeks past the total duration.
                seekTime = duration - 0.001f;
            }
        }
        hasTextChange = true;

        Message obtainMessage = new Message();
        // This message is built but never passed to a handler. Only the seek below takes effect.
        obtainMessage.obj = entity.effectMode;
        obtainMessage.what = 13;
        seekToTime(seekTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        Logger.info("ConfigTextActivity", "xxw onActivityResult>> resultCode:" + resultCode);
        // Result code 12 carries the material id as a string for a font, and 11 carries it as an
        // int for a render material. An int missing from the extras becomes 0.
        if (resultCode == 12) {
            if (mediaPlayer == null || data == null) {
                return;
            }
            // Setting the flag here makes the next onResume skip refreshTextList. onActivityResult
            // runs before onResume, so the newly applied material is not overwritten.
            isFontUpdated = true;
            applyFontType(data.getStringExtra("apply_new_material_id"));
        } else if (resultCode == 11) {
            if (mediaPlayer == null || data == null) {
                return;
            }
            isFontUpdated = true;
            startRenderThread(data.getIntExtra("apply_new_material_id", 0));
        }
    }

    @Override
    public void onBackPressed() {
        // In the GIF video flow the editor returns result code 2 with the database and GL sizes.
        // Playback buffers and views are released before finishing.
        if (currentFontName != null && currentFontName.equals("gif_video_activity")) {
            if (mediaPlayer != null) {
                mediaPlayer.releaseVideoBuffers();
                mediaPlayer.releaseBackgroundView();
            }
            rootLayout.removeAllViews();
            releaseServices();
            Intent intent = new Intent(this,
                    GifTrimActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glWidthConfig",
                    ConfigTextActivity.glViewWidth);
            intent.putExtra("glHeightConfig",
                    ConfigTextActivity.glViewHeight);
            intent.putExtra("isConfigTextEditor", false);
            intent.putExtra("isConfigStickerEditor", true);
            intent.putExtra("isConfigDrawEditor", true);
            setResult(2, intent);
            hasTextChange = false;
            finish();
        } else if (currentFontName != null && currentFontName.equals("gif_photo_activity")) {
            showSaveDialog();
        } else {
            // Unsaved font changes ask for confirmation, and otherwise the screen closes without
            // applying.
            if (fontApplied)
                confirmDiscardChanges();
            else
                finishEditing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ConfigTextActivity.screenWidth = displayMetrics.widthPixels;
        ConfigTextActivity.screenHeight = displayMetrics.heightPixels;
        isEditingNew = false;
        VideoEditorApplication.defaultLocale = DeviceUtil.getLocaleTag(hostActivity);
        // The locale tag is matched by prefix, so any Arabic or Persian region variant sets the
        // flag.
        if (VideoEditorApplication.defaultLocale.startsWith("ar-")
                || VideoEditorApplication.defaultLocale.startsWith("fa-")) {
            isEditingNew = true;
        }
        setContentView(R.layout.activity_conf_text);

        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent
                .getSerializableExtra("serializableImgData");
        glViewWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glViewHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        editorRenderTime = intent
                .getFloatExtra("editorRenderTime", 0.0F);
        clipIndex = intent.getIntExtra("editorClipIndex",
                0);
        currentFontName = intent.getStringExtra("editor_type");

        // 去掉首尾的附加片段
        ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
        // The trailing append clip is checked before the leading one. This way the index still
        // matches the original last element, and a single append clip is removed only once.
        int index3 = clipList.size() - 1;
        if (index3 >= 0) {
            currentClip2 = clipList.get(index3);
            if (currentClip2.isAppendClip) {
                clipList.remove(index3);
            } else {
                currentClip2 = null;
            }
        }
        if (clipList.size() > 0) {
            currentClip = clipList.get(0);
            if (currentClip.isAppendClip) {
                clipList.remove(0);
                // Dropping a leading append clip shifts every later time back, so the render
                // position restarts at zero. The removed clip's length is kept in
                // firstClipDuration.
                editorRenderTime = 0.0F;
                firstClipDuration = currentClip.duration;
            } else {
                currentClip = null;
            }
        }
        if (clipList.size() > 0 && clipIndex >= clipList.size()) {
            // An out-of-range clip index is clamped to the original last index, and playback
            // starts 100 ms before the end. For example, a total of 12000 ms gives 11.9 seconds.
            clipIndex = index3;
            editorRenderTime = (mediaDatabase.getTotalDuration()
                    - 100) / 1000.0f;
        }
        // 新开启线程深拷贝字幕列表
        new Thread() {
            @Override
            public void run() {
                textEntities = new ArrayList<>();
                if (mediaDatabase.getTextList() != null)
                    textEntities.addAll(ObjectCopier.deepCopyList(mediaDatabase
                            .getTextList()));
            }
        }.start();
        setupViews();
        bindActionButtons();
        loadFontNames();
        initTimelineHandler();
        getResources().getInteger(
                R.integer.popup_delay_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (puzzleView != null) {
            puzzleView.release();
        }
        hasTextChange = false;
        super.onDestroy();

        // Pending messages and runnables are removed, and the handlers are set to null. Callbacks
        // elsewhere check for null, so nothing runs against a destroyed activity.
        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (timelineHandler != null) {
            timelineHandler.removeCallbacksAndMessages(null);
            timelineHandler = null;
        }
        if (messageHandler != null) {

            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            if ((currentFontName != null && currentFontName.equals("gif_video_activity")) ||
                    (currentFontName != null && currentFontName.equals("gif_photo_activity"))) {
                // In the GIF flows, taps within 1000 ms of each other are ignored, so the quality
                // dialog opens only once.
                if (!TimeUtil.getInstance().isFastDoubleClick(
                        item.getActionView(), 1000L))
                    showGifQualityDialog(true);
            } else {
                finishEditing(true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isLocked = false;
        WindowHelper.clearCache(this);
        // isFirstLoad records whether playback was running when paused. If it was, onResume
        // restarts it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isFirstLoad = true;
            mediaPlayer.pauseRender();
            mediaPlayer.stopVideoClips();
            pauseMediaClips();
        } else {
            isFirstLoad = false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick action is shown only while isPopupAnimating is true. invalidateOptionsMenu must
        // be called for a change to take effect.
        if (isPopupAnimating) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(this);
        VideoEditorApplication.getInstance().currentActivity = this;
        if (mediaPlayer != null) {
            mediaPlayer.setBackgroundPaused(true);
        }
        if (isFirstLoad) {
            isFirstLoad = false;
            // The restart is delayed 800 ms so the render surface can come back before togglePlay
            // is called.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.togglePlay();
                    resumeMediaClips();
                    playButton.setVisibility(View.GONE);
                }

            }, 800L);

        }

        if (!isFontUpdated) {
            refreshTextList();
        }
        // The flag is consumed here, so only the resume that directly follows an activity result
        // skips the refresh.
        isFontUpdated = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ConfigTextActivity", "ConfigTextActivity stopped");
        if (mediaPlayer != null) {
            mediaPlayer.setBackgroundPaused(false);
            // The active render surface is cleared only when cropping is enabled and a render view
            // exists.
            if (true == FxConfig.cropEnabled && mediaPlayer.getRenderView() != null) {
                HLRenderThread.clearActiveSurface();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isLocked = true;
        // autoPlay acts as a one-shot guard, so the preview is built and seeked only on the first
        // focus change, not on every later one.
        if (autoPlay) {
            autoPlay = false;
            baseHeight = ConfigTextActivity.glViewHeight;
            baseWidth = ConfigTextActivity.glViewWidth;
            currentTextEntity = mediaDatabase
                    .findTextByTime(editorRenderTime);
            if (currentTextEntity != null
                    && currentTextEntity.effectMode == 1) {
                // A text entity with effect mode 1 at the start time is marked to fade in. The
                // change flag is set so it is saved.
                currentTextEntity.subtitleIsFadeShow = 1;
                hasTextChange = true;
            }
            rebuildPreview();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaClip currentClip2 = mediaDatabase
                                .getClip(clipIndex);
                        if (currentClip2 != null && currentClip2.mediaType == VideoEditData.VIDEO_TYPE) {
                            float localStartTime = clipTimeHelper
                                    .getClipStartTime(clipIndex);
                            // The video is seeked in source-file time: trim start plus the offset
                            // into the clip. For example, a trim start of 2000 ms, a render time
                            // of 7.5 s and a clip start of 5.0 s give 2000 + 2500 = 4500 ms.
                            mediaPlayer.seekVideo(currentClip2.getTrimStartTime()
                                    + (int) ((editorRenderTime - localStartTime) * 1000.0F));
                        }
                        timelineView.seekTo((int) (editorRenderTime * 1000.0F), false);
                        timeText.setText(SystemUtility
                                .getTimeMinSecFormt((int) (editorRenderTime * 1000.0F)));

                        initTextEntities();
                    }

                });
            }
            initialized = true;
        }
    }

    public void unbindEditorService() {
        if (serviceConnection != null)
            unbindService(serviceConnection);
        // The background export flag is cleared whenever the editor service is unbound.
        FxRenderer.bkExporting = false;
    }

    public void showDeleteConfirm(FreeCellToken token) {
        TextViewClickListener listener = new TextViewClickListener(this, token);
        DialogUtils
                .showTipsDialog(
                        hostActivity,
                        getString(R.string.delete_subtitle_tips),
                        listener,
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
    }

    public void updateTextTitle(String title) {
        if (currentTextEntity != null && mediaPlayer != null) {
            currentTextEntity.title = title;
            // The font size is read before updateText. It is reapplied to the new token, and again
            // to the entity in the matrix listener.
            float textSize = currentTextEntity.size;
            mediaDatabase.updateText(currentTextEntity);
            if (currentTextEntity.effectMode == 1) {
                BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewWidth);
                subtitlePaths.add(currentTextEntity.subtitleTextPath);
                baseSubtitleScale = currentTextEntity.subtitleScale;
                // The size is rounded and then padded by one pixel so the border never clips the
                // rendered bitmap. For example, a width of 199.6 at scale 1.0 becomes 201.
                currentTextEntity.text_width = Math.round(currentTextEntity.subtitleWidth *
                                baseSubtitleScale) + 1;
                currentTextEntity.text_height = Math.round(currentTextEntity.subtitleHeight *
                        currentTextEntity.subtitleScale) + 1;
                currentTextEntity.subtitleIsFadeShow = 1;
            }

            currentTextEntity.setBorder(new int[] {
                    0,
                    0,
                    currentTextEntity.text_width,
                    currentTextEntity.text_height });
            if (puzzleView != null && puzzleView.getTokenList() != null) {
                FreeCellToken token = puzzleView.getTokenList()
                        .getCurrent();
                // The old token's rotation is read before that token is removed, because it can no
                // longer be queried afterwards. It is read only when the entity has a rest
                // rotation.
                float rotate_angle = 0.0F;
                if (currentTextEntity.rotate_rest != 0.0F && token != null) {
                    rotate_angle = puzzleView.getRotateAngle(token);
                }
                if (token != null) {
                    puzzleView.getTokenList().removeToken(token);
                }

                final FreeCellToken added = puzzleView
                        .addToken(
                                currentTextEntity.title,
                                currentTextEntity.border,
                                0,
                                currentTextEntity.effectMode,
                                currentTextEntity.offset_x,
                                currentTextEntity.offset_y);

                puzzleView
                        .setOnDeleteListener(new FreePuzzleView.DeleteListener() {
                            @Override
                            public void onDelete(FreeCellToken token) {
                                showDeleteConfirm(token);
                            }
                        });
                puzzleView
                        .setOnMirrorListener(new FreePuzzleView.MirrorListener() {
                            @Override
                            public void onMirror(FreeCellToken token) {
                                Log.d("scl", "-----------1111111-------4233");

                                onMirrorClick();
                            }
                        });
                // Token offsets are in milliseconds while the entity stores seconds. For example,
                // a start of 2.5 becomes 2500.
                added.setOffset((int) (currentTextEntity.startTime * 1000.0F),
                        (int) (currentTextEntity.endTime * 1000.0F));
                puzzleView.setResetLayout(false);
                puzzleView.setBorder(currentTextEntity.border);
                // The new token stays hidden until its first matrix callback has positioned it.
                // This avoids drawing it at the default position.
                added.setHidden(true);
                added.setFontSize(textSize);
                added.setTextColor(currentTextEntity.color);
                added.setFont(null, currentTextEntity.font_type);
                added.setTag(currentTextEntity.TextId);

                // The angle is copied into a final local because the anonymous listener can only
                // capture effectively final values.
                final float rotation = rotate_angle;
                added.setMatrixListener(new FreeCellToken.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float values[], Matrix matrix) {
                        if (currentTextEntity == null)
                            return;
                        float rotate_angle = puzzleView
                                .getRotationOf(added);
                        currentTextEntity.rotate_init = rotate_angle;
                        float offset_x = currentTextEntity.offset_x;
                        float offset_y = currentTextEntity.offset_y;
                        // 播放处理相应的位置切换
                        float renderTime = mediaPlayer.getRenderTime();

                        // When the entity has move-drag keyframes, the keyframe at the current
                        // render time overrides the static offset.
                        if (currentTextEntity.moveDragList.size() > 0) {
                            FxMoveDragEntity fxMoveDragEntity = getMoveDragAt(
                                    currentTextEntity, renderTime);
                            if (fxMoveDragEntity != null) {
                                offset_x = fxMoveDragEntity.posX;
                                offset_y = fxMoveDragEntity.posY;
                            }
                        }
                        puzzleView.setPosition(offset_x, offset_y);

                        // The scale is reset to 1 and the rotation is taken from the removed
                        // token. Only the text changed here, so the old angle is carried over.
                        puzzleView.setScaleRotate(1.0F, 1.0F,
                                rotation);

                        currentTextEntity.scale_sx = 1.0F;
                        currentTextEntity.scale_sy = 1.0F;
                        added.getMatrix().getValues(
                                currentTextEntity.matrix_value);

                        PointF tmp = added.getScaledSize();
                        Logger.info("FreeCell", "cellW:" + tmp.x + "| cellH:"
                                + tmp.y);
                        currentTextEntity.cellWidth = tmp.x;
                        currentTextEntity.cellHeight = tmp.y;
                        currentTextEntity.size = textSize;
                        added.setHidden(false);
                        Message obtainMessage = new Message();
                        obtainMessage.obj = currentTextEntity.effectMode;
                        obtainMessage.what = 13;
                        if (handler != null)
                            handler.sendMessage(obtainMessage);
                        copyTextEntity(currentTextEntity);
                    }
                });
            }

        }
    }
}
