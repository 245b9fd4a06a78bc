package com.obsavel.videoeditor.activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import app.editor.adapter.FontAdapter;
import app.prefs2.ClipManager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.Token;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.download.DownloadListener2;
import editor.render.MyView;
import java.util.ArrayList;
import java.util.List;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TimelineListener, DownloadListener2 {
    float duration = 0;
    private RelativeLayout rootLayout;
    private FrameLayout previewContainer;
    private FrameLayout previewFrame;
    private Toolbar toolbar;
    private MediaDatabase mediaDatabase;
    private boolean isMoveDragging;
    FreePuzzleView puzzleView;
    TextEntity currentTextEntity;

    private TextTimelineView timelineView;

    private ImageButton actionButton;
    private ImageButton addTextButton;
    private MyView myView;
    private int currentTimeMs;
    private ImageView coverImageView;
    private boolean previewStatus = false;
    private boolean isFirstText;
    private boolean isDragOutTimeline = false;
    private boolean hasShownTextPreview;
    private ClipManager clipManager;
    private TextView currentTimeView;
    private TextView timeText;
    Handler handler;
    private ConfigTextActivity hostActivity;
    Messenger serviceMessenger;
    private Button playButton;
    private Button btnLeftAction;
    private Button doneButton;
    private float lastTouchX;
    private float lastTouchY;
    private float baseSubtitleScale;
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> moveDragList = null;
    ViewPager viewPager;
    private List<String> fontNames2;
    private static int screenWidth;
    public static int glViewWidth;
    public static int glViewHeight;
    public static boolean hasTextChange = false;
    int baseHeight = 0;
    private String fontType = "9";

    float currentTime = 0;
    private float defaultTextSize=50.0F;

    ArrayList<String> colorNames = new ArrayList<>();
    List<String> fontList;
    private FontAdapter fontAdapter;
    Boolean fontApplied = Boolean.FALSE;

    private void setupViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        LinearLayout.LayoutParams previewLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(previewLayoutParams);

        playButton = (Button) findViewById(R.id.btn_preview_conf_text);
        currentTimeView = (TextView) findViewById(R.id.tv_length_conf_text);
        timeText = (TextView) findViewById(R.id.tv_seek_conf_text);

        timelineView = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);
        addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);
        actionButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);

        previewFrame = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        PreviewAndAddClickListener clickListener = new PreviewAndAddClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        previewContainer.setOnClickListener(clickListener);

        playButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        addTextButton.setOnClickListener(clickListener);

        // Both buttons start disabled.
        actionButton.setEnabled(false);
        addTextButton.setEnabled(false);

        // The handler must exist before any puzzle callback sends it a message.
        handler = new PlaybackHandler();

        timelineView.setOnTimelineListener(this);
        timeText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
        puzzleView.setPuzzleListener(new FreePuzzleView.PuzzleListener() {

            @Override
            public void onTouchEnd() {
                // While a path is being recorded, ending the touch does nothing here. The
                // recording is closed in onTransformEnd, which clears isMoveDragging.
                if (isMoveDragging) {
                    return;
                }
                // A tap that switched to another token locked the timeline in onPointSelected, so
                // the first touch-end after it only sets isFirstText and skips the edit dialog.
                // The next touch-end finds the timeline unlocked and opens the dialog.
                if (!isFirstText && timelineView.isLocked()) {
                    isFirstText = true;
                } else {
                    isFirstText = false;
                    showEditTextDialog();
                }
                Logger.info("isFirstText", isFirstText + "            isFirstText");
                if (puzzleView != null) {
                    puzzleView.setTouchDrag(false);
                    Token currentToken = puzzleView.getTokenList().getCurrentToken();
                    if (currentToken != null) {
                        currentToken.setControlsHidden(false);
                    }
                }
                // Every touch-end unlocks the timeline and shows the action buttons again.
                timelineView.setLock(false);
                timelineView.invalidate();
                doneButton.setVisibility(View.VISIBLE);
                btnLeftAction.setVisibility(View.VISIBLE);
                isDragOutTimeline = false;
            }

            @Override
            public void onTransformEnd(int mode, Matrix matrix, float scale, float initAngle,
                                       float deltaAngle, float posX, float posY, boolean isRelative, boolean isButtonUp) {
                // This is set on every transform end, even when no text is current.
                fontApplied = Boolean.TRUE;
                if (currentTextEntity != null) {
                    if (mode == 3) {
                        Logger.info("Text", "onUpDateChanged rotate_init: " + currentTextEntity.rotate_init
                                + " | rotationChange:" + currentTextEntity.rotate_rest);
                    } else {

                        if (isMoveDragging) {
                            isMoveDragging = false;
                            puzzleView.clearSelection();
                            timelineView.setIsDragSelect(false);

                            if (myView.isPlaying()) {
                                myView.pauseRender();
                            }

                            if (moveDragList != null && moveDragList.size() > 0) {
                                // Render time above zero appends a closing segment from the
                                // previous segment's end to now, so with segments ending at 2.0 s
                                // and render time 3.4 s this adds 2.0–3.4. Otherwise the last
                                // segment is reused as the closing one.
                                float curTime = myView.getRenderTime();
                                if (curTime > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(0, curTime, posX, posY);
                                    currentMoveDrag.startTime = moveDragList.get(moveDragList.size() - 1).endTime;
                                    // keep a recorded segment at least half a second long
                                    if (currentMoveDrag.endTime - currentTextEntity.startTime < 0.5f) {
                                        currentMoveDrag.endTime = currentTextEntity.startTime + 0.5f;
                                    }
                                    moveDragList.add(currentMoveDrag);
                                } else {
                                    currentMoveDrag = moveDragList.get(moveDragList.size() - 1);
                                }
                                // The text's end becomes the later of the last recorded segment's
                                // end and lastTouchY, which holds the end time from before the
                                // drag, so recording a path never shortens the text. With an old
                                // end of 5.0 s, a drag stopped at 3.4 s keeps 5.0 s, and one
                                // stopped at 6.2 s gives 6.2 s.
                                if (currentMoveDrag.endTime >= lastTouchY) {
                                    currentTextEntity.endTime = currentMoveDrag.endTime;
                                } else {
                                    currentTextEntity.endTime = lastTouchY;
                                }
                                // Seconds are converted to whole milliseconds, truncated, so 6.2
                                // becomes about 6200.
                                currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);
                                // When the text already had segments, onTransform appended the
                                // later segments as they were recorded, so only the closing one is
                                // added here. An empty list receives the whole recording at once.
                                if (currentTextEntity.moveDragList.size() > 0) {
                                    currentTextEntity.moveDragList.add(currentMoveDrag);
                                } else {
                                    currentTextEntity.moveDragList.addAll(moveDragList);
                                }
                            } else {
                                currentTextEntity.endTime = lastTouchY;
                                currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);
                            }
                            // Clearing the recording keeps later onTransform calls from appending
                            // to it.
                            moveDragList = null;
                            currentMoveDrag = null;
                            // After 100 ms the preview seeks 1 ms before the text's end, so the
                            // frame shown still contains the text. An end of 6.2 s seeks to 6.199
                            // s. currentTextEntity is checked again because it can change during
                            // the delay.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentTextEntity == null) {
                                        return;
                                    }
                                    float time = currentTextEntity.endTime - 0.001f;
                                    seekToTime(time);
                                    timelineView.seekTo((int) (time * 1000), false);
                                    timeText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));

                                    Token currentToken = puzzleView.getTokenList().getCurrentToken();
                                    if (currentToken != null) {
                                        // The token's visible span is set from the millisecond
                                        // start and end so it matches the new end time.
                                        currentToken.setOffset(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
                                    }
                                    syncFreeCellMatrix(false);
                                }
                            }, 100);
                        } else {
                            int size = currentTextEntity.moveDragList.size();
                            // A position change outside recording goes to one segment. Before the
                            // first segment it goes to the first one, at or after the last end to
                            // the last one, and otherwise to the segment containing the render
                            // time. The early break relies on the list being ordered by start
                            // time.
                            if (size > 0) {

                                float mDuration = myView.getRenderTime();
                                FxMoveDragEntity moveDragEntity = currentTextEntity.moveDragList.get(0);
                                if (moveDragEntity == null) {
                                    return;
                                }
                                if (mDuration <= moveDragEntity.startTime) {
                                    moveDragEntity.posX = posX;
                                    moveDragEntity.posY = posY;
                                } else {
                                    FxMoveDragEntity entity = currentTextEntity.moveDragList.get(size - 1);
                                    if (entity != null && mDuration >= entity.endTime) {
                                        entity.posX = posX;
                                        entity.posY = posY;
                                    } else {
                                        for (FxMoveDragEntity entity2 : currentTextEntity.moveDragList) {
                                            if (entity2 == null) {
                                                continue;
                                            }
                                            if (mDuration >= entity2.startTime && mDuration < entity2.endTime) {
                                                entity2.posX = posX;
                                                entity2.posY = posY;
                                            } else if (entity2.startTime > mDuration) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The base offset and matrix are stored after any segment update,
                        // whichever branch ran.
                        currentTextEntity.offset_x = (int) posX;
                        currentTextEntity.offset_y = (int) posY;
                        matrix.getValues(currentTextEntity.matrix_value);

                        // Message 25 is sent only for non-relative transforms.
                        if (!isRelative) {
                            Message msg = new Message();
                            msg.obj = currentTextEntity.effectMode;
                            msg.what = 25;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

            @Override
            public void onTransform(int mode, Matrix matrix, float startX, float startY, float scale_sx, float scale_sy, float initAngle, float[] vals, float posX, float posY, float rotate_rest, double initDistance, float initScale, boolean isButtonUp) {
                switch (mode) {
                    case 1:
                        // With no current text, the one at the render time is used. If none exists
                        // there, the move is ignored.
                        if (currentTextEntity == null) {
                            currentTextEntity = findTextEntityForRenderTime(myView.getRenderTime());
                            Logger.info("xxw3", "findText is null 找不到字幕");
                            if (currentTextEntity == null) {
                                return;
                            }
                        }
                        Logger.info("isMoveDrag是否", isMoveDragging + "111111111111111111isMoveDrag");
                        if (isMoveDragging) {
                            int size = moveDragList.size();
                            if (size == 0) {
                                // lastTouchX holds a time, not a coordinate: the drag-start render
                                // time or the end of the last kept segment. The first segment
                                // starts there, and later ones chain from the previous end. With
                                // 1.5 s followed by ticks at 1.8 and 2.1, this gives 1.5–1.8 and
                                // 1.8–2.1.
                                currentMoveDrag = new FxMoveDragEntity(lastTouchX, myView.getRenderTime(), posX, posY);
                                moveDragList.add(currentMoveDrag);
                            } else {
                                float curTime = myView.getRenderTime();
                                // Ticks at render time 0 add no segment, so a zero-length segment
                                // is never opened.
                                if (curTime > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(moveDragList.get(size - 1).endTime, curTime, posX, posY);
                                    moveDragList.add(currentMoveDrag);
                                    if (currentTextEntity.moveDragList.size() > 0) {
                                        currentTextEntity.moveDragList.add(currentMoveDrag);
                                    }

                                }
                            }
                        } else {
                            // This follows the same segment rule as onTransformEnd, but here null
                            // segments are not skipped.
                            int size = currentTextEntity.moveDragList.size();
                            if (size > 0) {
                                float mDuration = myView.getRenderTime();
                                FxMoveDragEntity moveDragEntity = currentTextEntity.moveDragList.get(0);
                                if (mDuration <= moveDragEntity.startTime) {
                                    moveDragEntity.posX = posX;
                                    moveDragEntity.posY = posY;
                                } else {
                                    FxMoveDragEntity entity = currentTextEntity.moveDragList.get(size - 1);
                                    if (mDuration >= entity.endTime) {
                                        entity.posX = posX;
                                        entity.posY = posY;
                                    } else {

                                        for (FxMoveDragEntity entity2 : currentTextEntity.moveDragList) {
                                            if (mDuration >= entity2.startTime && mDuration < entity2.endTime) {
                                                entity2.posX = posX;
                                                entity2.posY = posY;
                                            } else if (entity2.startTime > mDuration) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        matrix.getValues(currentTextEntity.matrix_value);
                        currentTextEntity.offset_x = (int) posX;
                        currentTextEntity.offset_y = (int) posY;

                        previewStatus = false;
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        // While the finger is still down, a playing preview is paused.
                        if (!isButtonUp && myView.isPlaying()) {
                            myView.pauseRender();
                        }

                        break;
                    case 3:
                        if (currentTextEntity != null) {
                            if (puzzleView.getTokenList() != null) {
                                Token mCurTextToken = puzzleView.getTokenList().getCurrentToken();
                                if (mCurTextToken != null) {
                                    currentTextEntity.rotate_init = mCurTextToken.scaleFactor;
                                    PointF sizeWith = mCurTextToken.getSizeWith(matrix);
                                    currentTextEntity.cellWidth = sizeWith.x;
                                    currentTextEntity.cellHeight = sizeWith.y;
                                }
                            }
                            currentTextEntity.scale_sx = scale_sx;
                            currentTextEntity.scale_sy = scale_sy;
                            if (currentTextEntity.effectMode == 1) {
                                // The scale is applied to the base captured at gesture or move
                                // begin, not to the current value, so repeated calls do not
                                // compound. A base of 1.2 with scale_sx 1.5 gives 1.8.
                                currentTextEntity.subtitleScale = baseSubtitleScale * currentTextEntity.scale_sx;
                                Logger.info("", "CENTER_ROTATE scale_sx: " + scale_sx + " | subtitleScale2: "
                                        + currentTextEntity.subtitleScale + " | findText.cellWidth:" + currentTextEntity.cellWidth);
                            }
                            // The font size is recomputed only for a positive horizontal scale.
                            if (currentTextEntity.scale_sx > 0) {
                                currentTextEntity.size = Tools.getScaledFontSize(defaultTextSize, currentTextEntity.scale_sx);
                            }
                            matrix.getValues(currentTextEntity.matrix_value);

                            if (mode == 3) {
                                Logger.info("Text", "rotate_init: " + currentTextEntity.rotate_init
                                        + " | rotationChange:" + rotate_rest);
                                currentTextEntity.rotate_rest = rotate_rest;
                            }

                            previewStatus = false;
                            Message rotateMsg = new Message();
                            rotateMsg.obj = currentTextEntity.effectMode;
                            rotateMsg.what = 13;
                            handler.sendMessage(rotateMsg);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDragSelectChanged(boolean isDragSelect) {
                timelineView.setIsDragSelect(isDragSelect);
                if (isDragSelect) {
                    WindowHelper.reportEvent(hostActivity, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                }
            }

            @Override
            public void onGestureBegin() {
                if (currentTextEntity != null) {
                    // The scale captured here is the base for the scaling in onTransform.
                    baseSubtitleScale = currentTextEntity.subtitleScale;
                    copyTextEntity(currentTextEntity);
                }
            }

            @Override
            public void onPointSelected(float x, float y) {
                if (currentTextEntity != null && myView != null
                        && puzzleView.getTokenList() != null) {
                    float time = myView.getRenderTime();
                    Token token = puzzleView.getTokenList()
                            .findTokenAt(0, currentTextEntity.TextId, (int) (time * 1000), x, y);
                    // Only a tap on a different token switches the current text. The old text
                    // stops fading in and the new one starts, and the timeline is locked so the
                    // next touch-end skips the dialog.
                    if (token != null && currentTextEntity.TextId != token.tag) {
                        if (puzzleView != null) {
                            puzzleView.setTouchDrag(true);
                        }
                        token.setControlsHidden(true);
                        timelineView.setLock(true);
                        timelineView.invalidate();
                        currentTextEntity.subtitleIsFadeShow = 0;
                        currentTextEntity = timelineView.findEntityById(token.tag);
                        if (currentTextEntity != null) {
                            currentTextEntity.subtitleIsFadeShow = 1;
                            timelineView.setCurTextEntity(currentTextEntity);
                            puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
                            // On the first switch, the matrix is resynced if the text was last
                            // edited at a different GL view size.
                            if (!hasShownTextPreview) {
                                if (currentTextEntity.textModifyViewWidth != glViewWidth
                                        || currentTextEntity.textModifyViewHeight != glViewHeight) {
                                    syncFreeCellMatrix(false);
                                }
                            }
                            syncFreeCellMatrix(currentTextEntity.effectMode == 1);
                            hasShownTextPreview = true;
                            puzzleView.setIsDrawShow(true);
                            mediaDatabase.updateTextSort(currentTextEntity);
                            copyTextEntity(currentTextEntity);
                        }
                    }
                }
            }

            @Override
            public void onMoveBegin(boolean isDown) {
                if (currentTextEntity != null && myView != null && clipManager != null) {
                    // For effectMode 0 the current size becomes the base that later scaling works
                    // from.
                    if(currentTextEntity.effectMode == 0){
                        defaultTextSize = currentTextEntity.size;
                    }
                    baseSubtitleScale = currentTextEntity.subtitleScale;
                    if (isDown) {
                        moveDragList = new ArrayList<>();
                        // The render time and the pre-drag end time are saved here, and
                        // onTransformEnd uses both to close the recording.
                        lastTouchX = myView.getRenderTime();
                        lastTouchY = currentTextEntity.endTime;
                        // Only segments starting at or before the drag-start time are kept, and
                        // recording resumes at the end of the last kept one. With segments 0–1,
                        // 1–2 and 2–3 and a drag starting at 1.5 s, the first two stay and
                        // recording begins at 2.0 s.
                        if (currentTextEntity.moveDragList.size() > 0) {
                            List<FxMoveDragEntity> entityList2 = new ArrayList<>();
                            for (FxMoveDragEntity entity : currentTextEntity.moveDragList) {
                                if (entity == null) {
                                    continue;
                                }
                                if (entity.startTime <= lastTouchX) {
                                    entityList2.add(entity);
                                } else if (entity.endTime > lastTouchX) {
                                    break;
                                }
                            }
                            if (entityList2.size() > 0) {
                                lastTouchX = entityList2.get(entityList2.size() - 1).endTime;
                            } else {
                                // With no kept segments, the base offset moves to the current
                                // token's center.
                                if (puzzleView.getTokenList() != null) {
                                    if (puzzleView.getTokenList().getCurrentToken() != null) {
                                        PointF center = puzzleView.getTokenList().getCurrentToken().getCenter();
                                        currentTextEntity.offset_x = center.x;
                                        currentTextEntity.offset_y = center.y;
                                    }
                                }
                            }
                            currentTextEntity.moveDragList = entityList2;
                        }

                        // While recording, the text is stretched to the last clip's duration minus
                        // 0.01 s, for example 12.0 to 11.99, so it stays visible as playback runs.
                        // onTransformEnd brings the end back to at least lastTouchY.
                        currentTextEntity.endTime =
                                clipManager.getLastClip().getDuration() - 0.01f;
                        previewStatus = false;
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        // Playback must run so that render time advances and segments get
                        // recorded.
                        if (!myView.isPlaying()) {
                            myView.togglePlay();
                        }
                        // The flag is set only after the recording state is ready.
                        isMoveDragging = true;
                    }
                }

            }


        });

    }

}
