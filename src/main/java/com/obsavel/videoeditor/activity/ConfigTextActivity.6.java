package com.obsavel.videoeditor.activity;

import app.editor.adapter.HorizontalMaterialAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.prefs2.ClipManager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PreferenceUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.download.DownloadListener2;
import app.audiomix.FxManager;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import java.util.List;
import app.media.BitmapUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import editor.render.MyView;
import app.util.DialogUtils;
import app.util.ObjectCopier;
import app.util.Stats;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TimelineListener,
        DownloadListener2 {
    /**
     * This is the upper bound, in seconds, for a new text's end time.
     */
    float duration = 0;
    private Button btnLeftAction, undoButton;
    private TextView btnMiddleAction;
    private Button doneButton;

    private FrameLayout previewContainer;


    private ArrayList<TextEntity> textEntities;


    private boolean isColorChanged = false;

    private ImageButton addTextButton, backButton;

    private MyView mediaPlayer;
    private FrameLayout previewFrame;
    private SeekBar alphaSeekBar;

    private TextTimelineView timelineView;

    private ConfigTextActivity selfActivity;

    private int currentTimeMs;

    private ClipManager clipTimeHelper;


    List<View> fontViews;

    FreePuzzleView puzzleView;

    Boolean fontApplied = false;


    List<String> fontList;
    private MediaDatabase mediaDatabase;

    Handler handler;

    List<String> subtitlePaths = new ArrayList<String>();

    List<String> fontNames;

    HorizontalMaterialAdapter effectAdapter;


    ViewPager viewPager;
    private ImageView iconColor;
    RadioGroup gifQualityGroup;
    int fontPosition = 0;

    TextEntity currentTextEntity;
    private RelativeLayout rootLayout;


    /**
     * Static, so it is shared by all instances; applyTextEntity resets it to false.
     */
    public static boolean hasTextChange;

    ArrayList<String> colorNamesList = new ArrayList<String>();


    /**
     * Static view size used for placement and clamping of every text.
     */
    public static int glViewWidth;
    public static int glViewHeight;


    private Handler timelineHandler;

    private boolean initialized2;


    private AudioClipService audioClipService = null;

    private FxSoundService fxSoundService = null;

    private int selectedColor = -1;

    private String fontType = "9";
    /**
     * 新文字的位置坐标
     */
    float currentTime = 0;
    float curTime = 0;

    private String currentFontPath = null;

    private int backgroundColorIndex = -1;

    private float defaultTextSize = 50;

    private float textShadow = 50;

    private boolean isLocked = false;

    boolean isEdited = false;

    Messenger serviceMessenger;

    int index_temp = 0;

    private boolean isDragOutTimeline = false;

    private boolean previewStatus = false;


    /**
     * These are defaults for each new text. applyTextEntity may rewrite initialEndTime.
     */
    float initialStartTime = 0;
    float initialEndTime = 0;
    boolean initialBold = false;
    boolean initialShadow = false;
    boolean initialSkew = false;
    int initialAlpha = 255;
    int initialTextAlign = 0;


    /**
     * Any isEncrypt value other than 1 clears the hidden flag. The flag is set before the sd-card
     * paths are initialised.
     */
    public static void setHiddenAndShowToast(Context context, int resId, int isEncrypt) {
        VideoEditorApplication.setHiddenFlag(isEncrypt == 1);
        VideoEditorApplication.getInstance().initSdCardPaths();
        ToastUtil.showResTextWithGravity(resId, -1, 6000);
    }


    /**
     * This returns silently without a player, clip helper or entity. While playing, it shows a
     * toast instead of the dialog.
     */
    private void showFastSettingDialog() {
        if (mediaPlayer == null) {
            return;
        }
        if (clipTimeHelper == null || currentTextEntity == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            ToastUtil.showResText(R.string.voice_info1);
            return;
        }

        // Seconds are converted to ms by truncation; 1.2345 s becomes 1234 ms.
        currentTextEntity.gVideoStartTime = (int) (currentTextEntity.startTime * 1000);
        currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);

        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int[] value = (int[]) v.getTag();

                boolean flag = false;

                // The branches are exclusive. Both fields are written only when start and end both
                // differ. When only the end differs, the stored end is one ms past the dialog
                // value and the seek goes back one ms. For example, value[1] = 5000 stores
                // gVideoEndTime 5001 and endTime 5.001, then seeks to 5000. When the start
                // changes, the seek goes one ms past it so the playhead sits inside the new range.
                if (value[0] != currentTextEntity.gVideoStartTime && value[1] != currentTextEntity.gVideoEndTime) {
                    flag = true;
                    currentTextEntity.gVideoStartTime = value[0];
                    currentTextEntity.startTime = currentTextEntity.gVideoStartTime / 1000.0f;
                    currentTextEntity.gVideoEndTime = value[1];
                    currentTextEntity.endTime = currentTextEntity.gVideoEndTime / 1000.0f;
                    timelineView.seekTo(currentTextEntity.gVideoStartTime + 1, true);
                } else if (value[0] != currentTextEntity.gVideoStartTime) {
                    flag = true;
                    currentTextEntity.gVideoStartTime = value[0];
                    currentTextEntity.startTime = currentTextEntity.gVideoStartTime / 1000.0f;
                    timelineView.seekTo(currentTextEntity.gVideoStartTime + 1, true);
                } else if (value[1] != currentTextEntity.gVideoEndTime) {
                    flag = true;
                    currentTextEntity.gVideoEndTime = value[1] + 1;
                    currentTextEntity.endTime = currentTextEntity.gVideoEndTime / 1000.0f;
                    timelineView.seekTo(currentTextEntity.gVideoEndTime - 1, true);
                }

                // Every change marks the text as applied, updates the selected token's range and
                // posts what=13 carrying effectMode, but only when a handler exists.
                if (flag) {
                    // 使用快速设置
                    Stats.onEvent("使用FastSetting", new JSONObject());

                    fontApplied = true;


                    FreeCellToken text = puzzleView.getTokenList().getSelectedToken();
                    if (text != null) {
                        text.setTimeRange(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
                    }

                    Message message = new Message();
                    message.obj = currentTextEntity.effectMode;
                    message.what = 13;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }
            }
        };

        // The end handed to the dialog is capped at the clip duration in ms, while the stored end
        // may be longer.
        int totalDuration = (int) (mediaPlayer.getRenderTime() * 1000);
        int clipDuration = (int) (clipTimeHelper.getClipData().getTotalDuration() * 1000);

        DialogUtils.showDurationInputDialog(
                selfActivity, l, null, clipDuration,
                totalDuration, currentTextEntity.gVideoStartTime,
                currentTextEntity.gVideoEndTime > clipDuration ? clipDuration
                        : currentTextEntity.gVideoEndTime, 8
        );

    }

    private void showFastSettingTip() {
        // isColorChanged ensures the tip is scheduled at most once per activity instance. When the
        // delay ends, it shows only if the activity is not finishing and isLocked is set.
        if (!isColorChanged) {
            isColorChanged = true;
            if (PreferenceUtil.shouldShowFastSettingTip(this)) {
                /**
                 * 第一次提示
                 */
                int delayTime = getResources().getInteger(R.integer.popup_delay_time);
                timelineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (isLocked) {
                            BubbleTip.show(ConfigTextActivity.this, doneButton,
                                    R.string.set_precise_time,
                                    0, 5, 3, null);
                        }
                    }
                }, delayTime);
            }
        }

    }


    private void showSaveConfirmDialog() {
        DialogUtils.showEditorTipsDialog(ConfigTextActivity.this, "", getString(R.string.save_operation), false, false,

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finishEditing(true);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishEditing(false);
                    }
                }, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // Returning false after dismissing leaves the key event unconsumed, so
                        // normal key handling still runs.
                        dialog.dismiss();
                        return false;
                    }
                }, true);

    }


    /**
     * Adds one text. When isShowTip is set and currentFontPath is non-empty, it deep-copies the
     * entity found by backgroundColorIndex. If there is no such entity, or those conditions fail,
     * it creates a new one through mediaDatabase.addText. It returns false only when addText
     * yields null.
     */
    final boolean applyTextEntity(boolean isShowTip, int subtitleU3dId, String filePath, String subtitleText) {




        copyTextEntity(currentTextEntity);
        // A position of exactly (0, 0) counts as unset and becomes the view centre, using integer
        // division; a 1081 x 1920 view gives (540, 960). Any other position is clamped into [0,
        // glViewWidth] x [0, glViewHeight].
        if (currentTime == 0 && curTime == 0) {
            currentTime = glViewWidth / 2;
            curTime = glViewHeight / 2;
        } else {
            if (currentTime < 0) {
                currentTime = 0;
            }
            if (curTime < 0) {
                curTime = 0;
            }
            if (currentTime > glViewWidth) {
                currentTime = glViewWidth;
            }
            if (curTime > glViewHeight) {
                curTime = glViewHeight;
            }
        }
        currentTextEntity = null;
        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        hasTextChange = false;
        puzzleView.setIsDrawShow(true);


        // The size jumps to 100 only when three things hold: the smaller of screenWidth and extras
        // is at least 1080, defaultTextSize still equals textShadow (both start at 50), and the
        // title is at most 10 bytes. getBytes() counts bytes, not characters, so three CJK
        // characters (9 bytes in UTF-8) qualify and four (12 bytes) do not. After the jump the
        // sizes differ, so this does not fire again unless textShadow changes.
        if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.extras) >= 1080 && (defaultTextSize == textShadow) &&
                subtitleText != null && subtitleText.getBytes().length <= 10) {
            defaultTextSize = 100;
        }
        if (isShowTip && !TextUtils.isEmpty(currentFontPath)) {
            currentTextEntity = timelineView.findEntityById(backgroundColorIndex);

            if (currentTextEntity != null) {
                // The deep copy keeps edits from reaching the source entity. The copy takes its id
                // and sort from the database counters, which are incremented below so the next
                // text gets the next values.
                currentTextEntity = (TextEntity) ObjectCopier.deepCopy(currentTextEntity);
                currentTextEntity.TextId = mediaDatabase.textCount;
                currentTextEntity.sort = mediaDatabase.textSort;
                currentTextEntity.id = String.valueOf(currentTextEntity.TextId);
                currentTextEntity.title = subtitleText;
                currentTextEntity.startTime = initialStartTime;
                currentTextEntity.endTime = initialEndTime;
                // The end is clamped to the project length. If duration <= subtitleDuration, the
                // end becomes duration. Otherwise it is start + subtitleDuration, capped at
                // duration. For example, start 2, subtitleDuration 3 and duration 10 give end 5;
                // duration 4 gives end 4. The field initialEndTime itself is overwritten, so the
                // new value carries into later calls.
                if (currentTextEntity.subtitleDuration != (currentTextEntity.endTime - currentTextEntity.startTime)) {
                    if (duration <= currentTextEntity.subtitleDuration) {
                        initialEndTime = duration;
                    } else {
                        initialEndTime = initialStartTime + currentTextEntity.subtitleDuration;
                        if (initialEndTime > duration) {
                            initialEndTime = duration;
                        }
                    }
                    currentTextEntity.endTime = initialEndTime;
                }

                BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewWidth);
                subtitlePaths.add(currentTextEntity.subtitleTextPath);

                currentTextEntity.subtitleIsFadeShow = 1;
                // Both counters advance only after the new entity has taken their current values.
                mediaDatabase.textCount++;
                mediaDatabase.textSort++;
                mediaDatabase.getTextList().add(currentTextEntity);
                mediaDatabase.updateText(currentTextEntity);

                FreeCellToken text = puzzleView.addToken(currentTextEntity.title, currentTextEntity.border, 0,
                        currentTextEntity.effectMode, currentTextEntity.offset_x, currentTextEntity.offset_y);
                puzzleView.setOnCellDeleteListener(new FreePuzzleView.OnCellDeleteListener(){
                      @Override
                      public void onCellDelete(FreeCellToken token) {
                          showDeleteConfirm(token);
                      }
                });

                puzzleView.setOnCellMirrorListener(new FreePuzzleView.OnCellMirrorListener() {
                    @Override
                    public void onCellMirror(FreeCellToken token) {

                        Log.d("scl","-----------1111111-------3592");
                        onMirrorClick();
                    }
                });

                text.setId(currentTextEntity.TextId);
                text.setTimeRange((int) (currentTextEntity.startTime * 1000),
                        (int) (currentTextEntity.endTime * 1000));
                puzzleView.setBorder(currentTextEntity.border);
                text.setSelected(false);
                text.setTextSize(currentTextEntity.freeTextSize);
                text.setColor(currentTextEntity.color);
                text.setFont(null, currentTextEntity.font_type);
                text.setTimeRange((int) (currentTextEntity.startTime * 1000), (int) (currentTextEntity.endTime * 1000));
                // A non-zero rotate_init is copied into the token's scaleFactor, and the token
                // starts hidden.
                if (currentTextEntity.rotate_init != 0) {
                    text.scaleFactor = currentTextEntity.rotate_init;
                    text.visible = false;
                }


                // The stored matrix values are restored so the copy keeps the source's transform.
                Matrix initMatrix = new Matrix();
                initMatrix.setValues(currentTextEntity.matrix_value);
                text.setMatrix(initMatrix);

                text.addMatrixListener(new FreeCellToken.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
                        previewStatus = true;
                        Message message = new Message();
                        message.obj = currentTextEntity.effectMode;
                        message.what = 13;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                        Logger.info("xxw", "cur myView.getRenderTime() : " + mediaPlayer.getRenderTime());
                        copyTextEntity(currentTextEntity);
                    }
                });
                if (effectAdapter != null) {
                    if (colorNamesList != null && colorNamesList.size() > 0) {
                        // indexOf gives -1 when the path is not in the list, and that -1 is passed
                        // on unchanged.
                        effectAdapter.setSelectedPosition(colorNamesList.indexOf(currentTextEntity.subtitleU3dPath));
                    }
                }
            }
        }

        // 未能复制已有字幕时，新建一个文字对象
        if (currentTextEntity == null) {
            String u3dPath;
            int effectMode;
            // Mode selection. A non-empty filePath gives mode 1 using that path. Without a tip or
            // a font path, the result is mode 0 and u3dPath keeps the empty filePath. Otherwise
            // the result is mode 1 using currentFontPath, and the adapter is moved to that path.
            if (!TextUtils.isEmpty(filePath)) {
                u3dPath = filePath;
                effectMode = 1;
            } else if (!isShowTip || TextUtils.isEmpty(currentFontPath)) {
                u3dPath = filePath;
                effectMode = 0;
            } else {
                u3dPath = currentFontPath;
                if (effectAdapter != null) {
                    if (colorNamesList != null && colorNamesList.size() > 0) {
                        effectAdapter.setSelectedPosition(colorNamesList.indexOf(currentFontPath));
                    }
                }
                effectMode = 1;
            }
            currentTextEntity = mediaDatabase
                    .addText(effectMode, subtitleText, defaultTextSize,
                            selectedColor, currentTime, curTime, 0, initialStartTime, initialEndTime,
                            fontType, mediaPlayer.getSurfaceView().getX(),
                            mediaPlayer.getSurfaceView().getY(), glViewWidth, glViewHeight,
                            initialBold, initialSkew, initialShadow, initialAlpha,
                            initialTextAlign
                    );
            // Returning here leaves currentTextEntity null and the puzzle view visible with
            // hasTextChange cleared. Callers must not assume a selected entity after a false
            // result.
            if(currentTextEntity ==null){
                ToastUtil.showResTextWithGravity(R.string.editor_text_info2, -1, 0);
                return  false;
            }

            if (effectMode == 1) {
                currentTextEntity.subtitleU3dPath = u3dPath;
                currentTextEntity.subtitleU3dId = subtitleU3dId;
                FxManager.loadSubtitleConfig(currentTextEntity, glViewWidth, glViewHeight);
                subtitlePaths.add(currentTextEntity.subtitleTextPath);

                // Same end-time clamp as for copied entities: end = min(initialStartTime +
                // subtitleDuration, duration). This also rewrites the initialEndTime field.
                if (currentTextEntity.subtitleDuration != (initialEndTime - initialStartTime)) {
                    if (duration <= currentTextEntity.subtitleDuration) {
                        initialEndTime = duration;
                    } else {
                        initialEndTime = initialStartTime + currentTextEntity.subtitleDuration;
                        if (initialEndTime > duration) {
                            initialEndTime = duration;
                        }
                    }
                    currentTextEntity.endTime = initialEndTime;
                }
                currentTextEntity.subtitleIsFadeShow = 0;
                // This is a 3x3 grid. Values 1-3 are the top row, 4-6 the middle and 7-9 the
                // bottom, with columns left, centre and right. The half-cell inset keeps the cell
                // inside the view; with width 1080 and cellWidth 200, case 3 gives offset_x 980.
                // Any other value leaves the offsets unchanged.
                if (isShowTip || currentTextEntity.subtitleInitIsGravity == 1) {
                    // 按九宫格位置放置字幕
                    switch (currentTextEntity.subtitleInitGravity) {
                        case 1:
                            currentTextEntity.offset_x = currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 2:
                            currentTextEntity.offset_x = glViewWidth / 2.0f;
                            currentTextEntity.offset_y = currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 3:
                            currentTextEntity.offset_x = glViewWidth - currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 4:
                            currentTextEntity.offset_x = currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight / 2.0f;
                            break;
                        case 5:
                            currentTextEntity.offset_x = glViewWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight / 2.0f;
                            break;
                        case 6:
                            currentTextEntity.offset_x = glViewWidth - currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight / 2.0f;
                            break;
                        case 7:
                            currentTextEntity.offset_x = currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight - currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 8:
                            currentTextEntity.offset_x = glViewWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight - currentTextEntity.cellHeight / 2.0f;
                            break;
                        case 9:
                            currentTextEntity.offset_x = glViewWidth - currentTextEntity.cellWidth / 2.0f;
                            currentTextEntity.offset_y = glViewHeight - currentTextEntity.cellHeight / 2.0f;
                            break;
                    }
                }

            }
            // The border spans the rendered text size, anchored at the origin.
            int[] border = new int[]{0, 0, currentTextEntity.text_width, currentTextEntity.text_height};

            Logger.info("xxw", "findText.startTime : " + currentTextEntity.startTime + " | "
                    + currentTextEntity.endTime + " | findText.text_width:" + currentTextEntity.text_width + " | "
                    + "findText.text_height:" + currentTextEntity.text_height);
            Logger.info("xxw", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);
            final FreeCellToken text = puzzleView
                    .addToken(subtitleText, border, 0, effectMode, currentTextEntity.offset_x,
                            currentTextEntity.offset_y);

            puzzleView.setOnCellDeleteListener(new FreePuzzleView.OnCellDeleteListener() {
                @Override
                public void onCellDelete(FreeCellToken token) {
                    showDeleteConfirm(token);
                }
            });

            puzzleView.setOnCellMirrorListener(new FreePuzzleView.OnCellMirrorListener() {
                @Override
                public void onCellMirror(FreeCellToken token) {
                    Log.d("scl","-----------1111111-------3741");
                    onMirrorClick();
                }
            });

            currentTextEntity.hightLines = text.highLines;
            currentTextEntity.setBorder(border);
            currentTextEntity.freeTextSize = currentTextEntity.size;
            text.setTextSize(currentTextEntity.size);
            text.setColor(currentTextEntity.color);
            text.setFont(null, currentTextEntity.font_type);
            puzzleView.refresh();
            timelineView.isScrolling = false;
            // The ms range comes from initialStartTime and initialEndTime, truncated.
            currentTextEntity.gVideoStartTime = (int) (initialStartTime * 1000);
            currentTextEntity.gVideoEndTime = (int) (initialEndTime * 1000);
            text.setTimeRange(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
            text.setId(currentTextEntity.TextId);

            text.addMatrixListener(new FreeCellToken.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
                    if (currentTextEntity == null) {
                        return;
                    }
                    fontApplied = true;
                    // initialized2 makes this a one-shot correction. On the first matrix change
                    // where the token's centre y, truncated to int, differs from the stored
                    // offset_y, the cell is moved back to the stored offsets and the flag is
                    // cleared. From then on the stored offsets follow the token centre.
                    if (initialized2) {
                        int centerY = (int) text.getCenter().y;
                        if (centerY != currentTextEntity.offset_y) {
                            initialized2 = false;
                            Logger.debug("xxw2", "OnInitCell centerY:" + text.getCenter().y + "  |"
                                    + " textPosY:" + currentTextEntity.offset_y);
                            puzzleView.moveCellTo((int) currentTextEntity.offset_x, (int) currentTextEntity.offset_y);
                        }
                    }
                    text.getMatrix().getValues(currentTextEntity.matrix_value);
                    PointF pointF = text.getCenter();
                    currentTextEntity.offset_x = pointF.x;
                    currentTextEntity.offset_y = pointF.y;
                    // This applies only while the project has at most one text. It enables preview
                    // and, for plain text not added from a tip, seeks to the entity start after
                    // 250 ms if the render time lies outside [startTime, endTime).
                    if (mediaDatabase.getTextList().size() <= 1) {
                        FxConfig.previewEnabled = true;
                        if(!isShowTip && (currentTextEntity.effectMode != 1) && (handler != null)){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaPlayer != null) {
                                        if ((mediaPlayer.getRenderTime() >= currentTextEntity.startTime) &&
                                                (mediaPlayer.getRenderTime() < currentTextEntity.endTime)) {
                                        }else{
                                            seekToTime(currentTextEntity.startTime);
                                        }
                                    }
                                }
                            }, 250);
                        }

                    }
                    previewStatus = true;

                    Message message = new Message();
                    message.obj = currentTextEntity.effectMode;
                    message.what = 13;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                    Logger.info("xxw", "cur myView.getRenderTime() : " + mediaPlayer.getRenderTime());
                    copyTextEntity(currentTextEntity);
                }
            });

        }
        // Plain text not added from a tip gets the playhead moved to its start when the timeline
        // position lies outside [gVideoStartTime, gVideoEndTime). The end bound is exclusive.
        if (!isShowTip && currentTextEntity.effectMode != 1) {
            if ((timelineView.getMsecForTimeline() < currentTextEntity.gVideoStartTime)
                    || (timelineView.getMsecForTimeline() >= currentTextEntity.gVideoEndTime)) {
                seekToTime(initialStartTime);
                timelineView.setTimelineByMsec((int) (initialStartTime * 1000));
            }

        }

        // selectEntity returning false means the timeline had no room. A toast is shown, the event
        // is reported with the requested times, and the popup is skipped.
        if (timelineView.selectEntity(currentTextEntity)) {
            updateTextControls(currentTextEntity);
            if (!(currentTextEntity == null || btnLeftAction == null)) {
                showConfigPopup(btnLeftAction);


            }
        } else {
            ToastUtil.showResText(R.string.timeline_not_space);
            WindowHelper.reportEventWithValue(ConfigTextActivity.this, "CONFIG_TEXT_NO_SPACE_NEW_2",
                    "textStartTime" + initialStartTime + "textEndTime" + initialEndTime);
        }
        // After adding, dragging is turned off and the selected token is deactivated.
        if (puzzleView != null) {
            puzzleView.setTouchDrag(false);
            FreeCellToken text = puzzleView.getTokenList().getSelectedToken();
            if (text != null) {
                text.setActive(false);
            }
        }
        timelineView.setLock(false);
        isDragOutTimeline = false;
        btnLeftAction.setVisibility(View.VISIBLE);
        return  true;
    }


    /**
     * Synchronized so that bind and restart do not interleave. A bound service has its playback
     * restarted against mediaPlayer; otherwise the service is bound with BIND_AUTO_CREATE.
     */
    private synchronized void syncAudioClipService() {
        if (audioClipService != null) {
            audioClipService.stopPlay();
            audioClipService.startPlay(mediaPlayer);
        } else {
            bindService(new Intent(selfActivity, AudioClipService.class), audioConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Audio clip playback is synced first, then the voice and sound-effect services are bound.
     */
    private synchronized void resumeServices() {
        syncAudioClipService();
        bindVoiceClipService();
        bindFxSoundService();
    }

}
