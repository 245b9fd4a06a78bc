/*
 * Runs the screen where timed effects with attached sounds are placed on a video timeline,
 * positioned over the preview and written back into a MediaDatabase. onCreate reads the database
 * and the editor's render time and clip index from the intent and deep-copies the effect list. The
 * first window focus builds the render view (MyView) and a ClipManager, then loads the timeline
 * and the draggable tokens. Timeline, puzzle-view and popup callbacks change curFx and send
 * numbered messages to playHandler, which pushes changes into ClipManager and reacts to play-time
 * updates. A bound FxSoundService plays effect sounds alongside the render, and saveAndExit
 * returns the database to EditorActivity with result code 6.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.FxTimelineView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.SizeConstants;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.adapter.HorizontalMaterialAdapter;
import app.audiomix.FxManager;
import app.audiomix.FxValues;
import app.prefs2.ClipManager;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import entity.FxSoundEntity;
import entity.FxU3DEntity;
import editor.render.MyView;
import app.util.DialogUtils;
import app.util.NetworkUtil;
import app.util.ObjectCopier;
import app.util.Stats;

import org.json.JSONArray;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class ConfigFxActivity extends BaseActivity implements
        FxTimelineView.TimelineListener,
        SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {
    /**
     * Screen width in pixels, read in onCreate. It sets the square height of the preview
     * container, the effect popup's height and the target width when the first effect triggers an
     * aspect recalculation in addFx.
     */
    public static int screenWidth;
    /**
     * Current render view size. Taken from the intent, possibly replaced in addFx, and used as the
     * reference size that all token offsets and scales are converted against.
     */
    public static int glViewWidth;
    public static int glViewHeight;
    /**
     * Size the render view was built with, set in rebuildGlView, falling back to
     * glViewWidth/Height when the view is not laid out yet. It is the intent default on the next
     * launch and is returned to EditorActivity.
     */
    private static int glWidthConfig;
    private static int glHeightConfig;
    /**
     * Static id of the selected effect, set on first focus for a fxType 2 effect. Most user
     * actions reset it to 0, and so does onDestroy.
     */
    public static int curFxId;
    /**
     * Static flag set true wherever the puzzle view is shown for the selected effect. It is set
     * false when preview playback starts, the timeline scrolls or a new type 2 effect starts
     * previewing, and it is cleared in onDestroy.
     */
    public static boolean subtitleMove;

    private TextView tvVolumeVideo;
    private TextView tvVolumeMusic;
    private SeekBar seekVolume;
    // video duration in milliseconds
    private int totalDurationMsec;
    /**
     * Deep copy of the effect list taken in onCreate before any edit. saveAndExit(false) puts it
     * back into the database, so leaving without saving undoes every change made here.
     */
    private ArrayList<FxU3DEntity> backupFxList;
    private RelativeLayout glViewContainer;
    private FrameLayout previewContainerCommon;
    // the render view
    private MyView myView;
    private ClipManager clipManager;
    Handler playHandler;
    /**
     * Token found under the cursor when a timeline seek finishes, or null while a seek is in
     * progress. Trim and release callbacks use it to move a type 3 token's visible time window.
     */
    private FreeCellToken curToken;
    FreePuzzleView freePuzzleView;
    /**
     * fxScale captured when a gesture starts or the cell goes idle. onCellChanged multiplies it by
     * the gesture's scale_sx, so scale does not compound on every move event.
     */
    private float startScale;
    /**
     * Set when the puzzle view had no center and a fallback was used. The first matrix change of a
     * newly created token then moves it once to the stored offset and clears the flag.
     */
    private boolean needResetCenter;
    private Button btnDurationSelection;
    private Handler uiHandler;
    private Context context;
    private Toolbar toolbar;
    private ImageButton btnEditorMusic;
    /**
     * Start of the current move-drag recording in render seconds. onCellDragStart may advance it
     * to the end of the last kept segment.
     */
    private float dragStartTime;
    /**
     * Effect end time before a move-drag extends it to the clip end. onCellPressed restores it
     * when the recording finishes.
     */
    private float dragEndTime;
    /**
     * True while playback runs to record a move-drag path. It ends either by a press in
     * onCellPressed or by play state 0 when the video ends.
     */
    private boolean isMoveDragging;
    /**
     * Becomes true after the first token touch. Before that, a touch with a stale view size first
     * calls refreshTokenPosition(false) to rescale before selecting.
     */
    private boolean tokenTouched;
    private CustomProgressDialog progressDialog;
    // MediaObject
    MediaDatabase mediaDatabase;
    /**
     * The selected effect, or null when nothing is under the cursor. Almost every callback
     * reassigns it, often through mediaDatabase.findFxCell or the timeline, so read it fresh
     * rather than caching it.
     */
    FxU3DEntity curFx;
    private FrameLayout previewContainer;
    private PopupWindow effectPopupWindow;
    private Button btnPreview;
    private Button btnConfigOk;
    private Button btnVideoSoundMute;
    private LinearLayout layoutEffect;
    private TextView tvLength;
    private RecyclerView rvEffect;
    private TextView tvSeek;
    private HorizontalMaterialAdapter effectAdapter;
    // video timeline
    private FxTimelineView timelineView;
    private ImageButton btnAddMusic;
    /**
     * Re-entrancy guard for material picks and the store result. Every early return in the item
     * click handler resets it to false.
     */
    private boolean isBusy;
    private ImageButton btnDelMusic;
    private ImageButton btnCancelMusic;
    private LinearLayout lnSeekVolume;

    /**
     * Set while the compose config is being updated
     */
    public boolean isUpdating = false;

    /**
     * Keep track of current clip index so we know when to switch video views
     */
    int lastClipIndex = -1;

    // check if the activity was paused when the preview is playing
    boolean isPlayingOnPause = false;
    /**
     * Makes onWindowFocusChanged build the render view and load the timeline only once.
     */
    boolean isFirstFocus = true;
    /**
     * Paths kept index-for-index with the adapter's items. getFxMaterialList replaces this list,
     * so indices are only valid against the latest list it returned.
     */
    ArrayList<String> materialPaths = new ArrayList<>();
    private FxSoundService fxSoundService = null;
    private boolean isServiceBound = false;
    /**
     * Last known token position, reused as the starting position for the next new type 2 effect
     * that has no gravity preset. Both zero means "use the view center".
     */
    private float lastOffsetX = 0;
    private float lastOffsetY = 0;
    /**
     * Render time in seconds and clip index to restore after a render view rebuild. They come from
     * the intent and are updated by addFx before a resize rebuild.
     */
    private float editorRenderTime = 0;
    private int editorClipIndex = 0;
    private boolean isWindowFocused = false;
    /**
     * When true, the back button asks whether to save instead of leaving directly. It is set by
     * most edits: picks, deletes, token changes and trims.
     */
    private Boolean hasModified = false;
    private boolean tipShown = false;
    /**
     * Once a material has been picked, updateMusicControls no longer triggers the precise-time
     * tip. The popup's dismiss still does.
     */
    private boolean fxClicked = false;
    /**
     * Controls the tick menu item. It is hidden 400 ms after the effect popup opens and shown
     * again on dismiss.
     */
    private boolean showNextMenu = true;
    /**
     * Set by onTimelineScrolled when the cursor leaves the selected effect or lands on empty time.
     * onSeekRequested then locks the timeline and shows the edit button instead of delete and
     * volume.
     */
    private boolean isDragOutTimeline = false;
    /**
     * Alternates on each edit-button tap, between showing the delete button and showing the edit
     * button again.
     */
    private boolean editorToggle = false;
    /**
     * Segment being recorded during a move-drag. It is appended to curFx.moveDragList when
     * recording ends.
     */
    private FxMoveDragEntity curMoveDragEntity = null;
    private List<FxMoveDragEntity> moveDragEntityList = null;
    /**
     * Total render duration in seconds, refreshed in onTouchStarted. Trim and release callbacks
     * clamp end times against it, so it stays 0 until the timeline is first touched.
     */
    private float totalDuration = 0;
    /**
     * True while a single effect's range plays as a preview. Most buttons ignore taps then, and
     * play update 3 stops playback once the time passes curFx.endTime.
     */
    private boolean isPreviewingFx = false;

    /**
     * On connect, the service receives the current sound entity list, starts playing and takes
     * myView as its clock source. On disconnect only the reference is dropped; isServiceBound is
     * left for unbindFxService to clear.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Log message text is kept as written.
            Logger.info("ConfigFxActivity", "onServiceConnected =============绑定成功============");
            fxSoundService = ((FxSoundService.FxBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundEntityList(mediaDatabase.getFxSoundEntityList());
                Logger.info("ConfigFxActivity", "onServiceConnected====>" + timelineView.getMsecForTimeline());
                fxSoundService.startPlay();
                fxSoundService.setPlayer(myView);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
            Logger.info("ConfigFxActivity", "onServiceDisconnected=============断开绑定============");
        }
    };

    /**
     * Message 8 is ignored until this is set. onWindowFocusChanged sets it right after
     * rebuildGlView queues message 8 on the same thread, so it is already true when that first
     * message is handled.
     */
    private boolean isGlViewReady = false;
    /**
     * True after position 0 opened the material store. refreshFxListAsync reloads the list on
     * resume only in that case.
     */
    private boolean fromMaterialStore = false;

    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                SiteInfoBean siteInfoBean = (SiteInfoBean) msg.getData().getSerializable("item");
                if (siteInfoBean == null)
                    return;
                if (effectAdapter != null) {
                    effectAdapter.notifyDataSetChanged();
                }
                // A failed download first checks free space against the bytes still missing. For
                // example, fileSize 5000000 with 1000000 downloaded needs 4000000 free; below that
                // the storage toast shows, otherwise the network toast shows only when offline.
                if (MaterialCache.getSdFreeSize() < siteInfoBean.fileSize
                        - siteInfoBean.downloadLength) {
                    ToastUtil.showResTextWithGravity(R.string.download_sd_full_fail,
                            -1, Toast.LENGTH_SHORT);
                } else {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showResTextWithGravity(R.string.network_bad,
                                -1, Toast.LENGTH_SHORT);
                    }
                }
            } else if (msg.what == 4) {
                // The grid rows tag their views as "pb", "iv_down" and "tv_process" followed by
                // the material id. That lets a message reach the row without knowing its position.
                int materialID = msg.getData().getInt("materialID");
                if (rvEffect != null) {
                    ProgressBar pb = (ProgressBar) rvEffect.findViewWithTag("pb" + materialID);
                    if (pb != null) {
                        if (pb.getVisibility() != View.GONE) {
                            pb.setVisibility(View.GONE);
                        }
                    }
                    ImageView froeground = (ImageView) rvEffect.findViewWithTag("iv_down" + materialID);
                    if (froeground != null) {
                        if (froeground.getVisibility() != View.GONE) {
                            froeground.setVisibility(View.GONE);
                        }
                    }
                }
                if (effectAdapter != null) {
                    if (curFx != null) {
                        effectAdapter.selectMaterialId(curFx.fxId);
                    }

                    // Rebuilding the list turns the finished material from a recommended entry
                    // into a downloaded one with a real path.
                    effectAdapter.setItems(getFxMaterialList());
                }
            } else if (msg.what == 5) {
                int materialID = msg.getData().getInt("materialID");
                int process = msg.getData().getInt("process");
                // A progress of 0 is ignored, so the bar and percentage appear only once there is
                // something to show.
                if (rvEffect != null && process != 0) {
                    ProgressBar pb = (ProgressBar) rvEffect.findViewWithTag("pb" + materialID);
                    if (pb != null) {
                        if (pb.getVisibility() != View.VISIBLE) {
                            pb.setVisibility(View.VISIBLE);
                        }
                        pb.setMax(100);
                        pb.setProgress(process);
                    }
                    ImageView froeground = (ImageView) rvEffect.findViewWithTag("iv_down" + materialID);
                    if (froeground != null) {
                        if (froeground.getVisibility() != View.GONE) {
                            froeground.setVisibility(View.GONE);
                        }
                    }
                    TextView tvProcess = (TextView) rvEffect.findViewWithTag("tv_process" + materialID);
                    if (tvProcess != null) {
                        if (tvProcess.getVisibility() != View.VISIBLE) {
                            tvProcess.setVisibility(View.VISIBLE);
                        }
                        tvProcess.setText(process + "%");
                    }
                }
            }
        }

    };

    /**
     * Shared click handler for the preview area and the add, delete, edit, preview and mute
     * buttons. Most branches return early while an effect preview plays or before the render view
     * exists.
     */
    private class ButtonClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_video_sound_mute:
                    if (myView == null) {
                        return;
                    }
                    // The button is disabled for one second to absorb repeated taps. It then only
                    // pauses playback if it is running.
                    btnVideoSoundMute.setEnabled(false);
                    btnVideoSoundMute.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnVideoSoundMute.setEnabled(true);
                        }
                    }, 1000);
                    if (myView.isRunning()) {
                        togglePlayback(true);
                    }
                    break;
                case R.id.conf_add_music:
                    if (isPreviewingFx) {
                        return;
                    }
                    if (myView == null || clipManager == null) {
                        return;
                    }
                    WindowHelper.reportEvent(ConfigFxActivity.this, "CLICK_FX_ADD_FX_U3D");
                    //限制最大数量
                    List<FxU3DEntity> listTemp = mediaDatabase.getFxU3DEntityList();
                    // At most 20 effects in the pro package and 10 otherwise. The same limit is
                    // checked again for effects applied from the store in onActivityResult.
                    int maxSize = VideoEditorApplication.isProPackage() ? 20 : 10;
                    if (listTemp != null && listTemp.size() >= maxSize) {
                        if (VideoEditorApplication.isProPackage()) {
                            WindowHelper.reportEvent(context, "FX_NUM_LIMIT_20");
                            ToastUtil.showResTextWithGravity(R.string.fx_num_limit_pro, -1, Toast.LENGTH_LONG);
                        } else {
                            WindowHelper.reportEvent(context, "FX_NUM_LIMIT_10_RC");
                            ToastUtil.showResTextWithGravity(R.string.fx_num_limit, -1, Toast.LENGTH_LONG);
                        }
                        return;
                    }
                    // Asks the database whether an effect can start at the cursor within the total
                    // duration. If not, the popup is not opened.
                    if (!mediaDatabase.requestFxU3DSpace(timelineView.getMsecForTimeline(),
                            timelineView.getDurationMsec())) {
                        ToastUtil.showResText(R.string.timeline_not_space);
                        WindowHelper.reportEvent(ConfigFxActivity.this, "CLICK_FX_ADD_FX_U3D_NO_SPACE");
                        return;
                    }
                    // Rendering is paused before the popup opens because showEffectPopupWindow
                    // refuses to open while the view is running.
                    myView.pauseRender();
                    showEffectPopupWindow(view);
                    curFxId = 0;
                    break;
                case R.id.conf_btn_preview:
                    if (isPreviewingFx) {
                        return;
                    }
                    if (myView == null) {
                        return;
                    }
                    subtitleMove = false;
                    curFxId = 0;
                    if (!myView.isRunning()) {
                        freePuzzleView.setVisibility(View.GONE);
                        freePuzzleView.setIsDrawShowAll(false);

                        // If the timeline is still fast-scrolling, the scroll is stopped and
                        // playback starts 500 ms later. Otherwise it starts at once.
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    togglePlayback(false);
                                }
                            }, 500);
                        } else {
                            togglePlayback(false);
                        }

                        Logger.info("togglePlay", "     11 togglePlay");
                    }
                    break;
                case R.id.conf_del_music:
                    if (isPreviewingFx) {
                        return;
                    }
                    if (myView == null) {
                        return;
                    }
                    // Deleting is refused while playing. Otherwise applyCurrentFx removes curFx
                    // from the timeline and renderer and selects whatever lies under the cursor.
                    if (myView.isRunning()) {
                        ToastUtil.showResText(R.string.voice_info1);
                        return;
                    }
                    hasModified = true;
                    curFxId = 0;
                    applyCurrentFx();
                    break;
                case R.id.conf_editor_music:
                    // Re-enables the selected token's controls that onSeekRequested hid when the
                    // cursor was dragged off an effect.
                    if (curFx != null) {
                        freePuzzleView.setTouchDrag(false);
                        FreeCellToken tempToken = freePuzzleView.getTokenList().getCurrentToken();
                        if (tempToken != null) {
                            tempToken.setControlsHidden(false);
                        }
                    }
                    // Alternates between the delete and edit buttons. The timeline is unlocked in
                    // both cases.
                    if (editorToggle && !timelineView.isLocked()) {
                        editorToggle = false;
                        btnAddMusic.setVisibility(View.GONE);
                        btnDelMusic.setVisibility(View.GONE);
                        btnEditorMusic.setVisibility(View.VISIBLE);
                        btnEditorMusic.setClickable(true);
                    } else {
                        editorToggle = true;
                        btnAddMusic.setVisibility(View.GONE);
                        btnDelMusic.setVisibility(View.VISIBLE);
                        btnEditorMusic.setVisibility(View.GONE);
                        btnDelMusic.setClickable(true);
                    }
                    timelineView.setLock(false);
                    timelineView.invalidate();
                    btnDurationSelection.setVisibility(View.VISIBLE);
                    lnSeekVolume.setVisibility(View.VISIBLE);

                    isDragOutTimeline = false;
                    break;
                // Tapping the preview while playing pauses it and selects the effect under the
                // cursor. A type 2 effect also gets its token shown and repositioned, and becomes
                // first in the sort order.
                case R.id.conf_preview_container:
                    if (isPreviewingFx) {
                        return;
                    }
                    if (myView == null) {
                        return;
                    }
                    subtitleMove = true;
                    curFxId = 0;
                    if (myView.isRunning()) {
                        togglePlayback(true);
                        curFx = timelineView.selectEntityAtCursor(true);
                        updateMusicControls(curFx, false);
                        if (curFx != null && curFx.fxType == 2) {
                            freePuzzleView.setVisibility(View.VISIBLE);
                            freePuzzleView.getTokenList().selectToken(3, curFx.id);
                            refreshTokenPosition(true);
                            freePuzzleView.setIsDrawShow(true);
                            mediaDatabase.updateFxSort(curFx);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * a handler for this to receive messages
     */
    private class FxPlayHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // MyView and ClipManager both receive this handler in rebuildGlView, so play-state
            // messages from them and the activity's own update requests (48 to 51) all arrive
            // here. Nothing runs until both exist.
            if (myView == null || clipManager == null) {
                return;
            }
            int state = msg.what;
            switch (state) {
                // State 0 either ends an effect preview, returning to its start, or ends normal
                // playback. In the second case it closes an open move-drag and resets the
                // selection to the effect at time 0.
                case 0:
                    if (isPreviewingFx && curFx != null) {
                        isPreviewingFx = false;
                        pauseFxSound();

                        seekTo(curFx.startTime);
                        // Converts the effect start to timeline milliseconds, for example 3.25 s
                        // to 3250 ms. A second seek runs 250 ms later in case the timeline moved
                        // meanwhile.
                        final int tmp_MsecForTimeline = (int) (curFx.startTime * 1000);
                        timelineView.seekTo(tmp_MsecForTimeline, true);
                        tvSeek.setText(SystemUtility
                                .getTimeMinSecFormt(tmp_MsecForTimeline));
                        isBusy = false;
                        playHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (timelineView.getMsecForTimeline() != tmp_MsecForTimeline) {
                                    timelineView.seekTo(tmp_MsecForTimeline, false);
                                    updateMusicControls(curFx, false);
                                }
                            }
                        }, 250);

                    } else {
                        if (isMoveDragging) {
                            isMoveDragging = false;
                            freePuzzleView.setVisibility(View.GONE);
                            // If the effect already had segments, only the segment being recorded
                            // is appended. Otherwise the whole recorded list becomes its path.
                            if (curFx.moveDragList.size() > 0) {
                                curFx.moveDragList.add(curMoveDragEntity);
                            } else {
                                curFx.moveDragList.addAll(moveDragEntityList);
                            }
                            // Playback ran to the end, so the effect now lasts until 10 ms before
                            // the total duration. For example, 30.0 s gives endTime 29.99 and
                            // gVideoEndTime 29990.
                            curFx.endTime = clipManager.getRenderData().getTotalDuration() - 0.01f;
                            curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                            freePuzzleView.finishDrag();
                            FreeCellToken tempToken = freePuzzleView.getTokenList().getCurrentToken();
                            if (tempToken != null) {
                                tempToken.setOffset(curFx.gVideoStartTime, curFx.gVideoEndTime);
                            }
                            ToastUtil.showResText(R.string.move_drag_video_play_stop);
                            moveDragEntityList = null;
                            curMoveDragEntity = null;
                        }
                        isPreviewingFx = false;
                        myView.resetPlayState();
                        btnPreview.setVisibility(View.VISIBLE);
                        freePuzzleView.setVisibility(View.VISIBLE);

                        curFx = timelineView.getEntityAtTime(0);
                        if (curFx != null && curFx.fxType == 3) {
                            freePuzzleView.getTokenList().selectToken(3, curFx.id);
                            refreshTokenPosition(true);
                            subtitleMove = true;
                            freePuzzleView.setIsDrawShow(true);
                        } else {
                            freePuzzleView.setIsDrawShowAll(false);
                        }
                        timelineView.dragSelect = false;
                        timelineView.setCurFxU3DEntity(curFx);

                        updateMusicControls(curFx, true);
                        if (fxSoundService != null) {
                            fxSoundService.seekTo(0, false);
                        }
                    }
                    break;
                // State 3 carries cur_time and total_time in seconds. It drives the timeline
                // cursor, the time label, the sound service's clock and the end of an effect
                // preview.
                case 3:
                    Bundle bd = msg.getData();
                    float curTm = bd.getFloat("cur_time");
                    float maxTm = bd.getFloat("total_time");
                    int timelineMsec = (int) (curTm * 1000);
                    final int timelineDurationMsec = (int) (maxTm * 1000);
                    // Rounding can leave the last update one millisecond short. For example, 9.999
                    // s against 10.0 s gives 9999 = 10000 - 1, which is moved to 10000 so the
                    // cursor reaches the end.
                    if (timelineMsec == timelineDurationMsec - 1) {
                        timelineMsec = timelineDurationMsec;
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setPlayTime(timelineMsec);
                    }
                    Logger.info("ConfigFxActivity", "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + curTm + "--->" + timelineMsec);
                    tvSeek.setText("" + SystemUtility.getTimeMinSecFormt((timelineMsec)));
                    // Time 0 means playback restarted or was reset. Sound stops if rendering has
                    // stopped, and outside a preview the cursor, label and selection return to the
                    // start and the video is re-seeked.
                    if (curTm == 0) {
                        if (!myView.isRunning() && fxSoundService != null) {
                            fxSoundService.stopPlay();
                        }
                        if (!isPreviewingFx || curFx == null) {
                            timelineView.seekTo(0, false);
                            tvSeek.setText(SystemUtility.getTimeMinSecFormt(0));
                            FxU3DEntity entityAtCursor = timelineView.selectEntityAtCursor(true);
                            updateMusicControls(entityAtCursor, false);
                            seekVideoOnPrepared(curTm);
                        }

                    } else if (myView.isRunning()) {
                        timelineView.seekTo(timelineMsec, false);
                        if (isPreviewingFx && curFx != null) {
                            // A preview stops at the effect's end, or within 0.1 s of the video
                            // end. Rendering and sound pause, the cursor returns to the effect
                            // start and a type 2 token is shown again.
                            if (curTm >= curFx.endTime || curTm >= maxTm - 0.1f) {
                                isPreviewingFx = false;
                                myView.pauseRender();
                                pauseFxSound();
                                seekTo(curFx.startTime);
                                timelineView.seekTo((int) (curFx.startTime * 1000), true);
                                if (curFx.fxType == 2) {
                                    freePuzzleView.setVisibility(View.VISIBLE);
                                    freePuzzleView.setIsDrawShow(true);
                                    subtitleMove = true;
                                    curFx.fxIsFadeShow = 1;
                                }
                                isBusy = false;
                                btnDelMusic.setClickable(true);

                            }
                        } else {
                            // During normal playback the selection follows the cursor so the
                            // buttons and volume bar match the effect under it.
                            FxU3DEntity entityAtCursor = timelineView.selectEntityAtCursor(false);
                            updateMusicControls(entityAtCursor, false);
                        }

                    }
                    if (!isPreviewingFx) {
                        // When playback crosses into another clip, the render view drops video
                        // resources on a change from video to image, and only the video path on a
                        // change from image to image. Both indices are bounds-checked against the
                        // clip list first.
                        int tmp_cur_clip_index = clipManager.getClipIndexByTime(curTm);
                        // update the preview
                        if (lastClipIndex != tmp_cur_clip_index) {
                            ArrayList<MediaClipEntity> listMediaClip =
                                    clipManager.getRenderData().getClipList();
                            if (lastClipIndex >= 0 && listMediaClip
                                    .size() - 1 >= lastClipIndex && tmp_cur_clip_index >= 0 && listMediaClip
                                    .size() - 1 >= tmp_cur_clip_index) {
                                MediaClipEntity clip = listMediaClip.get(lastClipIndex);
                                MediaClipEntity tempClip = listMediaClip.get(tmp_cur_clip_index);
                                if (clip.type == MediaType2.Video && tempClip.type == MediaType2.Image) {

                                    myView.releaseVideoBuffers();
                                    myView.resetVideoFilePath();

                                } else if (clip.type == MediaType2.Image && tempClip.type == MediaType2.Image) {
                                    myView.resetVideoFilePath();
                                }
                            }

                            lastClipIndex = tmp_cur_clip_index;

                        }

                    }
                    break;
                // State 26 re-aligns the video decoder with the current render time once a video
                // is ready.
                case 26:
                    Bundle b = msg.getData();
                    b.getBoolean("state");
                    seekVideoOnPrepared(myView.getRenderTime());
                    break;
                // State 8 is queued by rebuildGlView. It hands the database to the fresh
                // ClipManager and rebuilds from time 0. If a preview was pending, playback and
                // sound resume on the next turn of the loop.
                case 8:
                    if (isGlViewReady) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.rebuild(true, 0);
                        myView.setTrackLayer(1);
                        isBusy = false;
                        if (isPreviewingFx) {

                            playHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    myView.togglePlay();
                                    resumeFxSound();
                                }

                            });
                        }
                    }
                    break;
                // State 50 updates the renderer on a worker thread behind a progress dialog. It
                // updates only curFx by id, or the whole database if nothing is selected, and
                // dismissLoading closes the dialog back on this handler.
                case 50:
                    if (progressDialog == null) {
                        progressDialog = CustomProgressDialog
                                .createProgressDialog(ConfigFxActivity.this);
                    }
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (curFx == null) {
                                clipManager.setMediaDatabase(mediaDatabase);
                            } else {
                                clipManager.updateFx(mediaDatabase, curFx.id, false);
                            }
                            isBusy = false;
                            if (isPreviewingFx) {
                                playHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myView.togglePlay();
                                        resumeFxSound();
                                    }
                                });
                            }
                            dismissLoading();
                        }

                    }).start();
                    break;
                // State 48 pushes the whole database to ClipManager. isUpdating skips the request
                // when another update is already marked as running.
                case 48:
                    if (!isUpdating && clipManager != null) {
                        isUpdating = true;
                        // Save the temporary media base and clip information
                        clipManager.setMediaDatabase(mediaDatabase);
                        isUpdating = false;
                        isBusy = false;
                    }
                    break;
                // State 49 updates just the selected effect, or the whole database when none is
                // selected. It is used after position and timing edits.
                case 49:
                    if (!isUpdating && clipManager != null) {
                        isUpdating = true;
                        if (curFx == null) {
                            clipManager.setMediaDatabase(mediaDatabase);
                        } else {
                            clipManager.updateFx(mediaDatabase, curFx.id, false);
                        }
                        isUpdating = false;
                        isBusy = false;
                    }
                    break;
                // State 51 is sent by applyCurrentFx with the removed effect's id as msg.obj. It
                // calls updateFx with true for that id and clears isUpdating unconditionally.
                case 51:
                    int renderSelectId = (Integer) msg.obj;
                    clipManager.updateFx(mediaDatabase, renderSelectId, true);
                    isUpdating = false;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Reads the database, the render view size and the editor's time and clip from the intent. The
     * render view itself is built later, on first window focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conf_fx);
        Logger.info("ConfigFxActivity", "xxw onCreate===>");
        context = this;

        /* Get all the passed parameters and put in global variables */
        Intent i = getIntent();
        mediaDatabase = (MediaDatabase) i.getSerializableExtra("serializableImgData");
        i.getStringExtra("load_type");
        // The static config size from a previous run is the fallback when the editor did not pass
        // a size; it is 0 on the first run.
        glViewWidth = i.getIntExtra("glWidthEditor", glWidthConfig);
        glViewHeight = i.getIntExtra("glHeightEditor", glHeightConfig);
        editorRenderTime = i.getFloatExtra("editorRenderTime",
                0f);
        editorClipIndex = i.getIntExtra("editorClipIndex",
                0);
        // keep a copy of the fx list to restore when leaving without saving
        new Thread() {
            @Override
            public void run() {
                // Built here, before any edit.
                backupFxList = new ArrayList<>();
                if (mediaDatabase.getFxU3DEntityList() != null) {
                    backupFxList.addAll(ObjectCopier.deepCopyList(mediaDatabase.getFxU3DEntityList()));
                }
            }
        }.run();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // initialize the value of the global variables
        initViews();
        initUiHandler();
        getResources().getInteger(R.integer.popup_delay_time);
        Tools.loadFfmpegLibrary();
    }

    /**
     * Handler for timeline redraw requests. The timeline receives it through setMEventHandler and
     * sends message 10 to ask for an invalidate.
     */
    @SuppressLint("HandlerLeak")
    private void initUiHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) {
                    timelineView.invalidate();
                }
            }
        };
    }

    /**
     * Binds views and listeners. Volume, add and delete stay disabled until the first-focus setup
     * has loaded the timeline and selection.
     */
    private void initViews() {
        // video preview mode
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        btnPreview = (Button) findViewById(R.id.conf_btn_preview);
        btnVideoSoundMute = (Button) findViewById(R.id.bt_video_sound_mute);
        btnVideoSoundMute.setVisibility(View.INVISIBLE);
        tvLength = (TextView) findViewById(R.id.conf_text_length);
        // seekbar video volume
        lnSeekVolume = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        tvVolumeVideo = (TextView) findViewById(R.id.conf_volume_video);
        tvVolumeVideo.setText("0%");
        tvVolumeMusic = (TextView) findViewById(R.id.conf_volume_music);
        seekVolume = (SeekBar) findViewById(R.id.conf_volume_seek);
        tvSeek = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (FxTimelineView) findViewById(R.id.conf_timeline_view);

        // music control
        btnAddMusic = (ImageButton) findViewById(R.id.conf_add_music);
        btnDelMusic = (ImageButton) findViewById(R.id.conf_del_music);
        btnEditorMusic = (ImageButton) findViewById(R.id.conf_editor_music);

        btnCancelMusic = (ImageButton) findViewById(R.id.conf_cancel_music);

        // The preview area is made square, with its height equal to the screen width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(lp);

        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        previewContainerCommon = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ButtonClickHandler bh = new ButtonClickHandler();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_fx));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        previewContainer.setOnClickListener(bh);
        btnPreview.setOnClickListener(bh);

        btnAddMusic.setOnClickListener(bh);
        btnDelMusic.setOnClickListener(bh);
        btnEditorMusic.setOnClickListener(bh);
        btnCancelMusic.setOnClickListener(bh);
        seekVolume.setOnSeekBarChangeListener(this);

        btnVideoSoundMute.setOnClickListener(bh);

        // These are enabled later: volume and delete in the first-focus runnable, and add on the
        // first updateMusicControls call.
        btnAddMusic.setEnabled(false);
        seekVolume.setEnabled(false);
        btnDelMusic.setEnabled(false);

        playHandler = new FxPlayHandler();
        timelineView.setOnTimelineListener(this);
        tvSeek.setText("" + SystemUtility.getTimeMinSecFormt(0));

        btnDurationSelection = (Button) findViewById(R.id.bt_duration_selection);
        btnDurationSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPreviewingFx) {
                    return;
                }
                showFastSettingDialog();
            }
        });
        freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_fx);
        // Puzzle callbacks translate token gestures into effect fields (offsets, matrix, scale,
        // rotation and move-drag segments). Each then asks playHandler to re-render.
        freePuzzleView.setPuzzleListener(new FreePuzzleView.PuzzleListener() {
            @Override
            public void onCellReleased() {
            }

            // Mode 1 moves the token. Mode 3 with a selected effect records scale, rotation and
            // cell size; other modes are ignored.
            @Override
            public void onCellChanged(int puzzleMode, Matrix token_matrix, float touch_scale,
                               float subtitle_scale, float scale_sx, float rotationChange,
                               float rotationDegrees, float[] token_origin, float textPosX,
                               float textPosY, float mPuzzleRotation, double mTRANS_SCALE,
                               float token_rotation, boolean is_use_matrix) {

                if (puzzleMode != 1) {
                    if (puzzleMode == 3 && curFx != null) {
                        if (freePuzzleView.getTokenList() != null) {
                            FreeCellToken ct = freePuzzleView.getTokenList().getCurrentToken();
                            if (ct != null) {
                                curFx.rotate_init = ct.scaleFactor;
                                PointF pointF = ct.getSizeWith(token_matrix);
                                curFx.cellWidth = pointF.x;
                                curFx.cellHeight = pointF.y;
                            }
                        }
                        // Scale is relative to the value captured at gesture start. For example,
                        // startScale 1.2 and scale_sx 1.5 give fxScale 1.8.
                        curFx.fxScale = startScale * scale_sx;
                        Logger.info("", "CENTER_ROTATE scale_sx: " + scale_sx
                                + " | subtitleScale2: " + curFx.fxScale + " | curFx.cellWidth:" + curFx.cellWidth);
                        token_matrix.getValues(curFx.matrix_value);
                        Logger.info("xxw1", "curFx.cellWidth:" + curFx.cellWidth);
                        if (puzzleMode == 3) {
                            Logger.info("Text", "rotationChange:" + mPuzzleRotation);
                            curFx.rotate_rest = mPuzzleRotation;
                        }
                        Message message = new Message();
                        message.what = 48;
                        if (playHandler != null) {
                            playHandler.sendMessage(message);
                        }
                    }
                } else {
                    // Falls back to the effect at the current render time. With none there, the
                    // move is dropped.
                    if (curFx == null) {
                        curFx = timelineView
                                .getEntityAtTime((int) (myView.getRenderTime() * 1000));
                        Logger.info("xxw3", "curFx is null 找不到字幕");
                        if (curFx == null) return;
                    }
                    //多段滑动逻辑
                    if (isMoveDragging) {
                        int dragListSize = moveDragEntityList.size();
                        if (dragListSize == 0) {
                            curMoveDragEntity = new FxMoveDragEntity(dragStartTime, myView.getRenderTime(), textPosX, textPosY);
                            moveDragEntityList.add(curMoveDragEntity);
                        } else {
                            float renderTime = myView.getRenderTime();

                            if (renderTime > 0) {
                                curMoveDragEntity = new FxMoveDragEntity(moveDragEntityList.get(dragListSize - 1).endTime,
                                        renderTime, textPosX, textPosY);
                                moveDragEntityList.add(curMoveDragEntity);
                                if (curFx.moveDragList.size() > 0) {
                                    curFx.moveDragList.add(curMoveDragEntity);
                                }
                            }
                        }
                    } else {
                        // Without recording, a move edits the stored path at the current time.
                        // Before the first segment it edits the first, after the last it edits the
                        // last, otherwise the segment containing the time. The scan stops at the
                        // first segment that starts later.
                        int listSize = curFx.moveDragList.size();
                        if (listSize > 0) {//如果有拖动列表
                            float renderTime = myView.getRenderTime();
                            FxMoveDragEntity dragEntity = curFx.moveDragList.get(0);
                            if (renderTime <= dragEntity.startTime) {
                                dragEntity.posX = textPosX;
                                dragEntity.posY = textPosY;
                            } else {
                                FxMoveDragEntity lastDragEntity = curFx.moveDragList.get(listSize - 1);
                                if (renderTime >= lastDragEntity.endTime) {
                                    lastDragEntity.posX = textPosX;
                                    lastDragEntity.posY = textPosY;
                                } else {
                                    for (FxMoveDragEntity tmpDragEntity : curFx.moveDragList) {
                                        if (renderTime >= tmpDragEntity.startTime
                                                && renderTime < tmpDragEntity.endTime) {
                                            tmpDragEntity.posX = textPosX;
                                            tmpDragEntity.posY = textPosY;
                                        } else if (tmpDragEntity.startTime > renderTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    token_matrix.getValues(curFx.matrix_value);
                    curFx.offset_x = (int) textPosX;
                    curFx.offset_y = (int) textPosY;
                    Message message = new Message();
                    message.what = 49;
                    if (playHandler != null) {
                        playHandler.sendMessage(message);
                    }
                }
            }

            // Lets the timeline know a token is being dragged so it can treat the selection as
            // drag-driven.
            @Override
            public void onDragSelect(boolean isTouched) {
                timelineView.setIsDragSelect(isTouched);
                if (isTouched) {
                    WindowHelper.reportEvent(context, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");

                }
            }

            // Snapshots scale and position when a gesture ends. The next gesture's relative scale
            // and the next new effect's position start from these.
            @Override
            public void onCellIdle() {
                if (curFx != null) {
                    startScale = curFx.fxScale;
                    lastOffsetX = curFx.offset_x;
                    lastOffsetY = curFx.offset_y;
                }
            }

            // A press ends an active move-drag recording. Otherwise it applies the token's
            // position to the stored path at the current time and re-renders unless the press was
            // a rotation.
            @Override
            public void onCellPressed(int puzzleMode, Matrix token_matrix,
                                       float touch_scale, float subtitle_scale, float scale_sx,
                                       float textPosX, float textPosY, boolean use_matrix, boolean isRotate) {
                hasModified = true;
                if (curFx != null && puzzleMode != 3) {

                    if (isMoveDragging) {
                        isMoveDragging = false;
                        freePuzzleView.finishDrag();
                        timelineView.setIsDragSelect(false);

                        if (myView.isRunning()) {
                            myView.pauseRender();
                        }
                        //多段滑动逻辑
                        if (moveDragEntityList != null && moveDragEntityList.size() > 0) {
                            float renderTime = myView.getRenderTime();
                            if (renderTime > 0) {
                                curMoveDragEntity = new FxMoveDragEntity(0, renderTime, textPosX, textPosY);
                                curMoveDragEntity.startTime = moveDragEntityList.get(moveDragEntityList.size() - 1).endTime;
                                // The final segment lasts at least 0.5 s after the effect start.
                                // For example, startTime 4.0 with a release at 4.2 gives an end of
                                // 4.5.
                                if ((curMoveDragEntity.endTime - curFx.startTime) < 0.5f) {
                                    curMoveDragEntity.endTime = curFx.startTime + 0.5f;
                                }
                                moveDragEntityList.add(curMoveDragEntity);
                            } else {
                                curMoveDragEntity = moveDragEntityList.get(moveDragEntityList.size() - 1);
                            }
                            // The effect keeps whichever end is later: the recorded path's end or
                            // its end before the drag began.
                            if (curMoveDragEntity.endTime >= dragEndTime) {
                                curFx.endTime = curMoveDragEntity.endTime;
                            } else {
                                curFx.endTime = dragEndTime;
                            }
                            curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                            if (curFx.moveDragList.size() > 0) {
                                curFx.moveDragList.add(curMoveDragEntity);
                            } else {
                                curFx.moveDragList.addAll(moveDragEntityList);
                            }
                        } else {
                            curFx.endTime = dragEndTime;
                            curFx.gVideoEndTime = (int) (curFx.endTime * 1000);
                        }
                        moveDragEntityList = null;
                        curMoveDragEntity = null;

                        // After 100 ms the cursor is placed 1 ms before the new end, where the
                        // last segment applies, and the token's time window and position are
                        // refreshed.
                        if (playHandler != null) {
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    float previousTime = curFx.endTime - 0.001f;
                                    seekTo(previousTime);
                                    int tmp_MsecForTimeline = (int) (previousTime * 1000);
                                    timelineView.seekTo(tmp_MsecForTimeline, false);
                                    tvSeek.setText(SystemUtility
                                            .getTimeMinSecFormt(tmp_MsecForTimeline));
                                    FreeCellToken tempToken = freePuzzleView.getTokenList().getCurrentToken();
                                    if (tempToken != null) {
                                        tempToken.setOffset(curFx.gVideoStartTime, curFx.gVideoEndTime);
                                    }
                                    refreshTokenPosition(false);
                                }
                            }, 100);
                        }
                    } else {
                        int listSize = curFx.moveDragList.size();
                        if (listSize > 0) {//如果有拖动列表
                            float renderTime = myView.getRenderTime();
                            FxMoveDragEntity dragEntity = curFx.moveDragList.get(0);
                            if (renderTime <= dragEntity.startTime) {
                                dragEntity.posX = textPosX;
                                dragEntity.posY = textPosY;
                            } else {
                                FxMoveDragEntity lastDragEntity = curFx.moveDragList.get(listSize - 1);
                                if (lastDragEntity != null && renderTime >= lastDragEntity.endTime) {
                                    lastDragEntity.posX = textPosX;
                                    lastDragEntity.posY = textPosY;
                                } else {
                                    for (FxMoveDragEntity tmpDragEntity : curFx.moveDragList) {
                                        if (tmpDragEntity == null) continue;
                                        if (renderTime >= tmpDragEntity.startTime
                                                && renderTime < tmpDragEntity.endTime) {
                                            tmpDragEntity.posX = textPosX;
                                            tmpDragEntity.posY = textPosY;
                                        } else if (tmpDragEntity.startTime > renderTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    curFx.offset_x = (int) textPosX;
                    curFx.offset_y = (int) textPosY;
                    token_matrix.getValues(curFx.matrix_value);
                    if (!isRotate) {
                        Message message = new Message();
                        message.what = 49;
                        if (playHandler != null) {
                            playHandler.sendMessage(message);
                        }
                    }
                }
            }

            // Touching a different token switches curFx to the effect tagged on that token at the
            // current time. Touching the token of the already selected effect does nothing.
            @Override
            public void onTokenTouched(float x, float y) {
                if (curFx == null || myView == null || freePuzzleView.getTokenList() == null) {
                    return;
                }
                float time = myView.getRenderTime();
                FreeCellToken token = freePuzzleView.getTokenList().findTokenAt(3, curFx.id, (int) (time * 1000), x, y);
                if (token == null || curFx.id == token.tag) return;
                curFx.fxIsFadeShow = 0;
                curFx = timelineView.getEntityById(token.tag);
                if (curFx != null) {
                    curFx.fxIsFadeShow = 1;
                    timelineView.setCurFxU3DEntity(curFx);
                    freePuzzleView.getTokenList().selectToken(3, curFx.id);
                    // On the first touch, if the effect was positioned at another view size, an
                    // extra unselected refresh converts its stored offsets first.
                    if (!tokenTouched
                            && (curFx.fxModifyViewWidth != glViewWidth || curFx.fxModifyViewHeight != glViewHeight)) {
                        refreshTokenPosition(false);
                    }
                    refreshTokenPosition(true);
                    tokenTouched = true;
                    freePuzzleView.setIsDrawShow(true);
                    mediaDatabase.updateFxSort(curFx);
                }
            }

            // Starts a move-drag recording when the token may be dragged. Segments that start at
            // or before the current time are kept, the effect is stretched to the end of the video
            // and playback begins so moves are timed.
            @Override
            public void onCellDragStart(boolean can_drag_position) {
                if (curFx == null || myView == null || clipManager == null) {
                    return;
                }
                startScale = curFx.fxScale;
                if (can_drag_position) {
                    //多段滑动逻辑
                    moveDragEntityList = new ArrayList<>();
                    dragStartTime = myView.getRenderTime();
                    dragEndTime = curFx.endTime;
                    if (curFx.moveDragList.size() > 0) {
                        ArrayList<FxMoveDragEntity> tmpList = new ArrayList<>();
                        for (FxMoveDragEntity tmpDragEntity : curFx.moveDragList) {
                            // Segments are ordered by time, so the first one starting after the
                            // drag time ends the scan.
                            if (tmpDragEntity.startTime <= dragStartTime) {
                                tmpList.add(tmpDragEntity);
                            } else if (tmpDragEntity.endTime > dragStartTime) {
                                break;
                            }
                        }
                        // Recording continues from the end of the last kept segment. With no
                        // segment kept, the effect's base offset is reset to the token's current
                        // center.
                        if (tmpList.size() > 0) {
                            dragStartTime = tmpList.get(tmpList.size() - 1).endTime;
                        } else if (freePuzzleView.getTokenList() != null
                                && freePuzzleView.getTokenList().getCurrentToken() != null) {
                            PointF pf = freePuzzleView.getTokenList().getCurrentToken().getCenter();
                            curFx.offset_x = pf.x;
                            curFx.offset_y = pf.y;
                        }
                        curFx.moveDragList = tmpList;
                    }
                    curFx.endTime = clipManager.getRenderData().getTotalDuration() - 0.01f;
                    Message message = new Message();
                    message.what = 49;
                    if (playHandler != null) {
                        playHandler.sendMessage(message);
                    }
                    if (!myView.isRunning()) {
                        myView.togglePlay();
                    }
                    isMoveDragging = true;
                }
            }

        });

    }

    /**
     * change the video volume
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 100 is pulled back to 99, so the effect sound never drops to 0%. For example,
        // 100 becomes 99, showing video 99% and music 1%.
        if (progress == 100) {
            seekVolume.setProgress(progress - 1);
            progress = progress - 1;
        }
        // The bar is inverted: progress is the video share and the remainder is effect sound. For
        // example, progress 30 gives music 70% and volume 0.7.
        int volume_value = 100 - progress;
        tvVolumeVideo.setText(progress + "%");
        tvVolumeMusic.setText(volume_value + "%");
        // With FxConfig.showGrid set, only user drags write the volume. Otherwise programmatic
        // setProgress calls from updateMusicControls also write it into every sound of curFx.
        if (FxConfig.showGrid) {
            if (fromUser && curFx != null) {
                for (FxSoundEntity f : curFx.u3dFxSoundArr) {
                    f.volume = volume_value / 100f;
                }
            }
        } else {
            if (curFx != null) {
                for (FxSoundEntity f : curFx.u3dFxSoundArr) {
                    f.volume = volume_value / 100f;
                }
            }
        }
        // The same value goes to both channels of the sound service, so the change is heard during
        // playback.
        if (fxSoundService != null) {
            fxSoundService.setVolume(volume_value / 100f, volume_value / 100f);
        }
        if (fromUser) {
            if (progress == 0) {
                ToastUtil.showResText(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;

        }
        // Every change, including programmatic ones, triggers a full database push through message
        // 48.
        Message message = new Message();
        message.what = 48;
        playHandler.sendMessage(message);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick is hidden while the effect popup is open and shown again when it closes.
        if (showNextMenu) {
            menu.findItem(R.id.action_next_tick).setVisible(true);

        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The navigation icon takes the same path as the back key. The tick always saves.
        if (android.R.id.home == id) {
            onBackPressed();
            return true;
        } else if (R.id.action_next_tick == id) {
            saveAndExit(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Unmodified sessions leave without saving, which still restores the backup list,
        // identical to the current one.
        if (hasModified) {
            confirmExitDialog();

        } else {
            saveAndExit(false);
        }

    }

    /**
     * The positive action saves and the negative one discards, both leaving the screen. A key
     * press on the dialog only dismisses it.
     */
    private void confirmExitDialog() {
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndExit(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndExit(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true
        );
    }

    // save the data and exit from the activity
    private void saveAndExit(final boolean flag) {
        // Discarding puts the backup list back. Saving instead calls upCameraClipAudio on the
        // database before it is returned.
        if (!flag) {
            if (backupFxList != null) {
                mediaDatabase.setFxU3DEntityList(backupFxList);
            }
        } else {
            mediaDatabase.upCameraClipAudio();
        }
        // The render view's buffers and background are released and the container emptied before
        // leaving, and the sound service is unbound.
        if (myView != null) {
            myView.releaseVideoBuffers();
            myView.releaseBackgroundView();
        }
        glViewContainer.removeAllViews();
        unbindFxService();
        Intent i = new Intent(ConfigFxActivity.this, EditorActivity.class);
        i.putExtra("serializableImgData", mediaDatabase);
        i.putExtra("isConfigTextEditor", true);
        i.putExtra("isConfigStickerEditor", true);
        i.putExtra("isConfigDrawEditor", true);
        i.putExtra("glWidthConfig", glWidthConfig);
        i.putExtra("glHeightConfig", glHeightConfig);
        // Result code 6 carries the database and the render size. EditorActivity receives it
        // because this screen finishes right after.
        setResult(6, i);
        finish();
    }

    /**
     * Binding is skipped when a service is already connected. isServiceBound is set at bind time,
     * so unbindFxService works even before the connection callback arrives.
     */
    private void bindFxService() {
        if (fxSoundService != null) {
            return;
        }
        Intent intent = new Intent(this, FxSoundService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        isServiceBound = true;
    }

    /**
     * Stops playback and unbinds at most once, because isServiceBound is cleared first. An
     * exception from unbindService is logged and ignored.
     */
    private void unbindFxService() {
        if (!isServiceBound) {
            return;
        }
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
            }
            fxSoundService = null;
            isServiceBound = false;
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing and resuming are synchronized because onTouchStarted pauses from a worker thread.
     */
    private synchronized void pauseFxSound() {
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * With a connected service, sound restarts and seeks to the render time. Otherwise the service
     * is bound, and its connection callback starts playback.
     */
    private synchronized void resumeFxSound() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(myView);
            fxSoundService.seekTo((int) (myView.getRenderTime() * 1000), myView.isRunning());
        } else {
            bindFxService();
        }
    }

    /**
     * true pauses render and sound and selects the effect under the cursor. false hides preview
     * and duration buttons, clears the timeline selection, plays with track layer -1 and resumes
     * sound.
     */
    private void togglePlayback(boolean enableFullScreen) {
        if (enableFullScreen) {

            pauseFxSound();
            myView.pauseRender();

            btnPreview.setVisibility(View.VISIBLE);
            curFx = timelineView.selectEntityAtCursor(true);
            updateMusicControls(curFx, false);

        } else {
            btnPreview.setVisibility(View.GONE);
            btnDurationSelection.setVisibility(View.GONE);
            timelineView.clearCurEntity();
            myView.togglePlay();
            if (myView.getTrackLayer() != -1) {
                myView.setTrackLayer(-1);
            }
            resumeFxSound();
        }
    }

    /**
     * Recreates the render view, needed on init and when the view size ratio changes
     */
    private void rebuildGlView() {
        // Without a database there is nothing to render.
        if (mediaDatabase == null)
            return;
        // The previous view is detached and its background released before the effect manager is
        // reinitialised for the new size.
        if (myView != null) {
            glViewContainer.removeView(myView.getRenderView());
            myView.releaseBackgroundView();
            myView = null;
        }
        FxManager.initFxManager();
        // clipManager is cleared here, so the block at the end always creates a new one tied to
        // the new view.
        clipManager = null;
        myView = new MyView(this, playHandler);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);

        myView.getRenderView().setLayoutParams(rllp);
        FxManager.setScreenSize(glViewWidth, glViewHeight);
        myView.getRenderView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(myView.getRenderView());
        glViewContainer.setVisibility(View.VISIBLE);

        freePuzzleView.setVisibility(View.GONE);
        previewContainerCommon.setLayoutParams(new FrameLayout.LayoutParams(glViewWidth, glViewHeight, Gravity.CENTER));
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);

        // A freshly created view usually reports width 0 before layout, so the requested size is
        // used instead.
        glWidthConfig = myView.getRenderView().getWidth() == 0 ? glViewWidth : myView.getRenderView().getWidth();
        glHeightConfig = myView.getRenderView().getHeight() == 0 ? glViewHeight : myView.getRenderView().getHeight();
        if (mediaDatabase != null) {
            // With a mosaic in the project, the config size becomes the base size in
            // SizeConstants.
            if (mediaDatabase.hasMosaic) {
                SizeConstants.baseWidth = glWidthConfig;
                SizeConstants.baseHeight = glHeightConfig;
            }
        }

        if (clipManager == null) {
            subtitleMove = true;
            // The new view starts at the editor's time and is limited to the editor's clip and the
            // next. Message 8 then completes the setup on the handler.
            myView.seekToTime(editorRenderTime);
            myView.setSeekRange(editorClipIndex, editorClipIndex + 1);
            clipManager = new ClipManager(this, myView, playHandler);
            Message msg = new Message();
            msg.what = 8;
            playHandler.sendMessage(msg);
        }

    }

    /**
     * Opens the material grid at the bottom. It refuses during playback and hides the time labels
     * while open; dismissing restores them, clears isBusy and shows the tip.
     */
    private void showEffectPopupWindow(View anchorView) {
        if (myView == null || clipManager == null) {
            return;
        }
        if (myView.isRunning()) {
            ToastUtil.showResText(R.string.voice_info1);
            return;
        }
        btnPreview.setVisibility(View.GONE);
        tvLength.setVisibility(View.GONE);
        tvSeek.setVisibility(View.GONE);

        // Dismiss sets the window to null, so a fresh popup and adapter are built on each opening.
        if (effectPopupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                    R.layout.popwindow_config_fx, null);
            btnConfigOk = (RobotoBoldButton) layout.findViewById(R.id.btn_config_text_ok);
            WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
            // The popup height is half the screen width plus the tab height. For example, 1080 px
            // with a 120 px tab gives 660 px.
            int height = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
            effectPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, height);
            setupEffectList(layout);
            effectPopupWindow.setAnimationStyle(R.style.sticker_popup_animation);
            effectPopupWindow.setFocusable(true);
            effectPopupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0);
            effectPopupWindow.setBackgroundDrawable(dw);
            effectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        effectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                effectPopupWindow = null;
                btnPreview.setVisibility(View.VISIBLE);
                tvLength.setVisibility(View.VISIBLE);
                tvSeek.setVisibility(View.VISIBLE);

                isBusy = false;
                showTipOnce();
                showNextMenu = true;
                invalidateOptionsMenu();
                if (curFx != null) {
                    lnSeekVolume.setVisibility(View.VISIBLE);
                }
            }
        });
        effectPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        setupEffectAdapter();
        // After 400 ms the tick and the volume bar are hidden, so they stay out of the popup's
        // way.
        lnSeekVolume.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextMenu = false;
                invalidateOptionsMenu();
                lnSeekVolume.setVisibility(View.GONE);
            }
        }, 400);

    }

    /**
     * Binds the grid with five columns. getFxMaterialList also refreshes materialPaths, keeping it
     * aligned with the adapter.
     */
    private void setupEffectList(LinearLayout layout) {
        layoutEffect = (LinearLayout) layout.findViewById(R.id.layout_config_fx_effect);
        rvEffect = (RecyclerView) layout.findViewById(R.id.rv_effect);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        rvEffect.setLayoutManager(gridLayoutManager);

        List<SimpleInf> materials = getFxMaterialList();
        effectAdapter = new HorizontalMaterialAdapter(context, materials, true, 7);
        rvEffect.setAdapter(effectAdapter);
    }

    /**
     * Selects the item whose path matches curFx, or index 1, the first non-store entry, when
     * nothing is selected. It then wires item and OK clicks.
     */
    private void setupEffectAdapter() {
        layoutEffect.setVisibility(View.VISIBLE);
        // The list is rebuilt when it is empty.
        if (materialPaths == null || effectAdapter.getItemCount() == 0) {
            List<SimpleInf> tempList = getFxMaterialList();
            effectAdapter.replaceItems(tempList);
        }
        if (curFx != null && curFx.u3dFxPath != null) {
            effectAdapter.setSelectedPosition(materialPaths.indexOf(curFx.u3dFxPath));
        } else {
            effectAdapter.setSelectedPosition(1);
        }
        isBusy = false;
        effectAdapter.setOnItemClickListener(new HorizontalMaterialAdapter.MaterialItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Taps that come too quickly after the previous one are ignored.
                if (VideoEditorApplication.getInstance().isQuickClick()) {
                    return;
                }
                // A tap during a preview first stops it and returns the cursor to the effect
                // start, then carries on as a normal tap.
                if (isPreviewingFx) {
                    isPreviewingFx = false;
                    myView.pauseRender();
                    pauseFxSound();
                    if (curFx != null) {
                        seekTo(curFx.startTime);
                        int tempTime = (int) (curFx.startTime * 1000);
                        timelineView.seekTo(tempTime, true);
                    }
                    isBusy = false;

                }
                if (position >= materialPaths.size()) {
                    return;
                }
                if (myView == null) {
                    return;
                }
                if (isBusy) {
                    return;
                }
                fxClicked = true;
                isBusy = true;
                int fxID = 0;
                // Position 0 is the store entry. It opens the material store and marks
                // fromMaterialStore, so onResume refreshes the list and onActivityResult can apply
                // a chosen material.
                if (position == 0) {//获取更多
                    fromMaterialStore = true;
                    Bundle b = new Bundle();
                    WindowHelper.reportEvent(context, "CLICK_DOWNLOAD_MORE_FX_SOUND_IN_CONFIGFX_PAGE");
                    b.putInt("categoryIndex", 2);
                    b.putString("categoryTitle", context.getString(R.string.editor_fx));
                    b.putBoolean("is_from_edit_page", true);
                    b.putInt("category_type", 1);
                    ActivityLauncher.launch(context, b, 0);
                    isBusy = false;
                    return;
                } else {
                    fromMaterialStore = false;
                }

                // The SimpleInf behind the row is stored on the view holder's text view tag.
                Object obj = ((HorizontalMaterialAdapter.MaterialViewHolder) itemView.getTag()).itemText.getTag();
                if (obj == null) {
                    isBusy = false;
                    return;
                }

                SimpleInf inf = (SimpleInf) obj;
                fxID = inf.id;

                // Recommended materials that are not downloaded cannot be applied here; the tap is
                // ignored.
                if (inf.notDownloaded == 1) {//未下载
                    isBusy = false;
                    return;
                }

                if (FxValues.getFxValueAsInteger(fxID, 1) != 0) {
                    WindowHelper.reportEvent(context, FxValues.getFxValueString(fxID, 3));
                } else {
                    WindowHelper.reportEvent(context, "CLICK_3DFXSOUND_" + inf.id);
                }
                // Tapping the already applied material replays its preview from the effect start,
                // seeking only when the render time is more than 0.15 s away.
                if (position == effectAdapter.getSelectedPosition()
                        && curFx != null && curFx.fxId == fxID) {
                    isBusy = false;
                    if (Math.abs(myView.getRenderTime() - curFx.startTime) > 0.15f) {
                        seekTo(curFx.startTime);
                    }
                    isPreviewingFx = true;
                    myView.togglePlay();
                    resumeFxSound();
                    return;
                } else {
                    hasModified = true;
                    effectAdapter.setSelectedPosition(position);
                }
                if (position < materialPaths.size()) {
                    // A new pick replaces whatever effect covers the render time. applyCurrentFx
                    // removes that one, then addFx inserts the chosen material at the same time.
                    curFx = mediaDatabase.findFxCell(myView.getRenderTime());
                    Logger.info("ConfigFxActivity", "curFx1:" + String.valueOf(curFx));
                    applyCurrentFx();
                    Logger.info("ConfigFxActivity", "curFx2:" + String.valueOf(curFx));
                    String materialPath = materialPaths.get(position);
                    addFx(fxID, materialPath);
                    if (freePuzzleView != null)
                        freePuzzleView.setTouchDrag(false);
                    timelineView.setLock(false);

                    isDragOutTimeline = false;
                    Logger.info("ConfigFxActivity", "curFx3:" + String.valueOf(curFx));
                }
                isBusy = false;
            }
        });
        // OK only closes the popup, whose dismiss listener restores the screen.
        btnConfigOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBusy = false;
                if (effectPopupWindow != null && effectPopupWindow.isShowing()) {
                    effectPopupWindow.dismiss();
                }
            }
        });

    }

    /**
     * Moves and scales the fx tokens to the current view size
     */
    final void refreshTokenPosition(boolean selected_this) {
        // Without a current token or selected effect there is nothing to place.
        FreeCellToken item_tk = freePuzzleView.getTokenList().getCurrentToken();
        if (item_tk == null) {
            return;
        }
        if (curFx == null) {
            return;
        }

        // A stored size of 0 means the effect was never positioned, so the current view size is
        // used, which keeps the scale at 1.
        float refreshModifyViewWidth = curFx.fxModifyViewWidth;
        if (refreshModifyViewWidth == 0) {
            refreshModifyViewWidth = glViewWidth;
        }
        float refreshModifyViewHeight = curFx.fxModifyViewHeight;
        if (refreshModifyViewHeight == 0) {
            refreshModifyViewHeight = glViewHeight;
        }
        // Scale from the stored size to the current one, using the tighter axis. For example,
        // stored 720x1280 and now 1080x1920 gives 1.5.
        float minScale = Math.min(glViewWidth / refreshModifyViewWidth, glViewHeight / refreshModifyViewHeight);
        float renderTime = myView.getRenderTime();
        // Other effects visible now and having a drag path are moved to their path position.
        // selectToken changes the current token, so the selected effect's token is reselected
        // after the loop.
        for (FxU3DEntity tmpFxU3DEntity : mediaDatabase.getFxU3DEntityList()) {
            tmpFxU3DEntity.fxIsFadeShow = 0;
            if (tmpFxU3DEntity.id == curFx.id) {
                continue;
            }
            // skip tokens that are not shown at the current time
            if (tmpFxU3DEntity.moveDragList.size() == 0
                    || renderTime < tmpFxU3DEntity.startTime
                    || renderTime >= tmpFxU3DEntity.endTime) {
                continue;
            }
            freePuzzleView.getTokenList().selectToken(3, tmpFxU3DEntity.id);
            float offset_x = tmpFxU3DEntity.offset_x;
            float offset_y = tmpFxU3DEntity.offset_y;
            if (tmpFxU3DEntity.moveDragList.size() > 0) {
                FxMoveDragEntity tempFxMoveDragEntity = findMoveDragEntityAt(tmpFxU3DEntity, renderTime);
                if (tempFxMoveDragEntity != null) {
                    offset_x = tempFxMoveDragEntity.posX;
                    offset_y = tempFxMoveDragEntity.posY;
                }
            }
            // Offsets scale with the view. For example, x 360 at a stored width of 720 becomes 540
            // at width 1080.
            float new_offset_x = glViewWidth * offset_x / refreshModifyViewWidth;
            float new_offset_y = glViewHeight * offset_y / refreshModifyViewHeight;
            FreeCellToken other_tk = freePuzzleView.getTokenList().getCurrentToken();
            if (other_tk == null) {
                continue;
            }
            PointF cpt = other_tk.getCenter();
            // Comparing whole pixels avoids moves for sub-pixel differences.
            if ((int) cpt.x != (int) new_offset_x
                    || (int) cpt.y != (int) new_offset_y) {
                freePuzzleView.moveTo(new_offset_x, new_offset_y);
            }
        }
        curFx.fxIsFadeShow = 1;
        freePuzzleView.getTokenList().selectToken(3, curFx.id);
        float offset_x = curFx.offset_x;
        float offset_y = curFx.offset_y;
        FxMoveDragEntity currentFxMoveDragEntity = null;
        if (curFx.moveDragList.size() > 0) {
            currentFxMoveDragEntity = findMoveDragEntityAt(curFx, renderTime);
            if (currentFxMoveDragEntity != null) {
                offset_x = currentFxMoveDragEntity.posX;
                offset_y = currentFxMoveDragEntity.posY;
            }
        }
        float new_offset_x = glViewWidth * offset_x / refreshModifyViewWidth;
        float new_offset_y = glViewHeight * offset_y / refreshModifyViewHeight;
        PointF cpt3 = item_tk.getCenter();
        boolean isChanged = false;
        if ((int) cpt3.x != (int) new_offset_x
                || (int) cpt3.y != (int) new_offset_y) {
            freePuzzleView.moveTo(new_offset_x, new_offset_y);
            isChanged = true;
        }
        if (minScale != 1f) {
            freePuzzleView.scaleBy(minScale, minScale, 0);
            isChanged = true;
        }
        if (isChanged) {
            // The scale is folded into fxScale and the current size stored, so a later refresh
            // computes a scale of 1 and does not apply it again.
            if (curFx.fxModifyViewWidth != glViewWidth || curFx.fxModifyViewHeight != glViewHeight) {
                curFx.fxScale = curFx.fxScale * minScale;
                curFx.fxModifyViewWidth = glViewWidth;
                curFx.fxModifyViewHeight = glViewHeight;
            }
            // The token matrix is saved only when the position does not come from a drag segment.
            if (currentFxMoveDragEntity == null) {
                item_tk.getMatrix().getValues(curFx.matrix_value);
            }
        }
        // With selected_this, the change is pushed to the renderer through message 48.
        if (selected_this) {
            Logger.info("SubtitleByStyle", "setFreeCellMatrix() curFx.fxIsFadeShow:" + curFx.fxIsFadeShow);
            Message message = new Message();
            message.what = 48;
            playHandler.sendMessage(message);
        }

    }

    /**
     * Moves render time and, inside a video clip, seeks the decoder to the matching source time.
     * For example, 12.5 s in a clip starting at 10 s with a 2000 ms trim gives 2500 + 2000 = 4500
     * ms. Returns the clip index.
     */
    private int seekTo(final float timelineTimeSeconds) {
        if (myView == null) {
            return 0;
        }
        // seek the timeline to the prepared time stamp
        myView.seekToTime(timelineTimeSeconds);

        int tmp_cur_clip_index = clipManager.getClipIndexByTime(timelineTimeSeconds);

        MediaClip mc = mediaDatabase.getClip(tmp_cur_clip_index);
        if (mc != null && mc.mediaType == VideoEditData.VIDEO_TYPE) {
            float tmp_video_cur_time = clipManager
                    .getClipStartTime(tmp_cur_clip_index);
            int videoTime = (int) ((timelineTimeSeconds - tmp_video_cur_time) * 1000);
            videoTime += mc.getTrimStartTime();
            myView.seekVideo(videoTime);
        }
        return tmp_cur_clip_index;
    }

    /**
     * Re-aligns the decoder with render time after a video becomes ready. The source time is
     * render time minus the clip start plus the trim, for example 12.5 - 10 + 2 = 4.5 s, sent as
     * 4510 ms.
     */
    private void seekVideoOnPrepared(final float timelineTimeSeconds) {
        if (myView == null || clipManager == null) return;
        int tmp_cur_clip_index = clipManager.getClipIndexByTime(timelineTimeSeconds);
        ArrayList<MediaClipEntity> listMediaClip = clipManager.getRenderData().getClipList();
        if (listMediaClip == null) {
            return;
        }
        Logger.info("ClearVideoPath", "EditorActivityStatesEntity" +
                ".FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
        MediaClipEntity mcl = listMediaClip.get(tmp_cur_clip_index);
        if (mcl.type == MediaType2.Image) {
            return;
        }
        final float tmp_seek_time = (myView.getRenderTime() - mcl.gVideoClipStartTime) + mcl.trimStartTime;
        Logger.info("ConfigFxActivity", "prepared===" + myView.getRenderTime() + "===" + mcl.gVideoClipStartTime + "===" + mcl.trimStartTime);
        // Offsets of 0.1 s or less are not re-seeked. Clips resume in either case on the next
        // handler pass.
        if (tmp_seek_time > 0.1) {
            if (playHandler != null) {
                playHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("Seek", "seekVideo EditorActivity" +
                                ".EditorActivityStatesEntity" +
                                ".FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        myView.seekVideo((int) (tmp_seek_time * 1000) + 10);
                    }
                }, 0);
            }
        }
        if (playHandler != null) {
            playHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (myView == null) {
                        return;
                    }
                    myView.resumeVideoClips();
                }
            }, 0);
        }
    }

    /**
     * Runs on playHandler because it is called from the worker thread of message 50. The dialog is
     * only dismissed while the activity is not finishing.
     */
    private void dismissLoading() {
        Handler handler = playHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ConfigFxActivity.this != null && !ConfigFxActivity.this.isFinishing()
                            && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 刷新特效素材列表
     */
    public void refreshFxListAsync() {
        // Reloads only after the store was opened. The list is built and applied on playHandler.
        new Thread() {
            @Override
            public void run() {
                if (fromMaterialStore) {
                    playHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final List<SimpleInf> arrInf = getFxMaterialList();
                            if (effectAdapter != null && rvEffect != null) {
                                effectAdapter.replaceItems(arrInf);
                                if (curFx != null && curFx.u3dFxPath != null) {
                                    effectAdapter.setSelectedPosition(materialPaths.indexOf(curFx.u3dFxPath));
                                } else {
                                    effectAdapter.setSelectedPosition(1);
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Builds the grid items: index 0 is the store entry (id -2), index 1 the default effect, then
     * downloaded type 10 materials, then recommended materials not yet downloaded. materialPaths
     * is replaced in the same order, with indices 0 and 1 sharing the default path.
     */
    private List<SimpleInf> getFxMaterialList() {
        List<SimpleInf> materials = new ArrayList<>();
        materialPaths = new ArrayList<>();
        SimpleInf infFirst1 = new SimpleInf();
        infFirst1.drawable = R.drawable.theme_down;
        infFirst1.text = getResources().getString(R.string.download_so_ok);
        infFirst1.id = -2;
        materials.add(infFirst1);
        materialPaths.add(FxValues.getFxValueString(0, 6));
        SimpleInf infFirst = new SimpleInf();
        infFirst.drawable = FxValues.getFxValueAsInteger(0, 1);
        infFirst.text = getResources().getString(FxValues.getFxValueAsInteger(0, 2));
        materials.add(infFirst);
        materialPaths.add(FxValues.getFxValueString(0, 6));

        List<SimpleInf> downloadedInfs = new ArrayList<>();
        List<Material> downloadedMaterials = VideoEditorApplication.getInstance().getProjectManager().materialDb.getMaterialsByType(10);
        Map<Integer, SimpleInf> mapMaterialInfs = new HashMap<>();
        ArrayList<Material> diyMaterials = new ArrayList<>();
        int downLoadingSize = downloadedMaterials.size();
        if (downLoadingSize > 0) {
            for (int i = 0; i < downLoadingSize; i++) {
                Material mt = downloadedMaterials.get(i);
                SimpleInf inf = new SimpleInf();
                inf.id = mt.getId();
                inf.musicId = mt.getMusic_id();
                inf.drawable = 0;
                inf.path = mt.getSave_path();
                // Paths end with a separator, so a folder path such as ".../123" becomes
                // ".../123/".
                if (!inf.path.endsWith(File.separator)) {
                    inf.path = inf.path + File.separator;
                }
                inf.text = mt.getMaterial_name();
                inf.verCode = mt.getVer_code();
                downloadedInfs.add(inf);
                mapMaterialInfs.put(inf.id, inf);
                Logger.debug("DownMaterial", "material: " + mt.getMaterial_name() + " | inf.verCode: " + inf.verCode);
            }
        }
        if (downLoadingSize > 0) {
            for (SimpleInf inf : downloadedInfs) {
                materials.add(inf);
                materialPaths.add(inf.path);
            }
            downloadedInfs.clear();
        }

        // The recommended list is a JSON array in preferences. Entries already downloaded were
        // added above and are skipped, while the others get a Material with notDownloaded 1 so the
        // grid can offer a download.
        String recommendMaterialList = AppPrefs.getFxRecommendMaterialList(context);
        if (!TextUtils.isEmpty(recommendMaterialList)) {
            try {
                SimpleInf inf;
                JSONObject json_material;
                JSONArray materialArray = new JSONArray(recommendMaterialList);
                for (int i = 0; i < materialArray.length(); i++) {
                    json_material = materialArray.getJSONObject(i);
                    int materialId = json_material.getInt("id");
                    if (mapMaterialInfs.containsKey(materialId)) {
                        inf = mapMaterialInfs.get(materialId);
                    } else {
                        inf = new SimpleInf();
                        inf.id = materialId;
                        inf.musicId = json_material.getInt("music_id");
                        inf.drawable = 0;
                        inf.path = json_material.getString("material_icon");
                        inf.text = json_material.getString("material_name");
                        inf.verCode = json_material.getInt("ver_code");
                        inf.isPro = json_material.getInt("is_pro");
                        // 后台数据推荐
                        inf.notDownloaded = 1;
                    }
                    if (inf.notDownloaded == 1) {
                        Material material = new Material();
                        material.setId(inf.id);
                        material.setMaterial_name(inf.text);
                        material.setMaterial_icon(inf.path);
                        material.setMaterial_type(10);
                        material.setMusic_id(inf.musicId);
                        material.setIs_pro(inf.isPro);
                        diyMaterials.add(material);
                        inf.setMaterial(material);
                    }
                    if (!mapMaterialInfs.containsKey(inf.id)) {//未下载才添加
                        materials.add(inf);
                        materialPaths.add(inf.path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return materials;
    }

    /**
     * Sets the buttons and volume bar for the given effect and makes it curFx. With null, only the
     * add button is shown.
     */
    private void updateMusicControls(FxU3DEntity fxSoundEntity, boolean is_able) {
        if (myView == null) {
            return;
        }
        if (fxSoundEntity != null) {
            fxSoundEntity.fxIsFadeShow = 1;

            if (btnAddMusic.getVisibility() != View.GONE) {
                btnAddMusic.setVisibility(View.GONE);
            }

            if (btnDelMusic.getVisibility() != View.VISIBLE) {
                // After the cursor was dragged off an effect, edit is offered instead of delete.
                if (isDragOutTimeline) {
                    btnDelMusic.setVisibility(View.GONE);
                    btnEditorMusic.setVisibility(View.VISIBLE);
                } else {
                    btnDelMusic.setVisibility(View.VISIBLE);

                }
            }
            if (btnEditorMusic.getVisibility() != View.GONE) {
                btnEditorMusic.setVisibility(View.GONE);
            }
            if (btnDurationSelection.getVisibility() != View.VISIBLE) {
                if (isDragOutTimeline) {
                    btnDurationSelection.setVisibility(View.GONE);
                } else {
                    btnDurationSelection.setVisibility(View.VISIBLE);
                }
            }

            if (!fxClicked) {
                showTipOnce();
            }

            // The bar shows the first sound's volume inverted. For example, volume 0.7 gives 70%
            // music and progress 30. It is refreshed when asked, when the bar is hidden or when
            // the effect changed.
            if (fxSoundEntity.u3dFxSoundArr.size() > 0) {
                if (is_able || lnSeekVolume.getVisibility() != View.VISIBLE || !fxSoundEntity.equals(curFx)) {
                    if (effectPopupWindow != null && effectPopupWindow.isShowing()) {
                        lnSeekVolume.setVisibility(View.GONE);
                    }

                    curFx = fxSoundEntity;
                    int volumn = (int) (fxSoundEntity.u3dFxSoundArr.get(0).volume * 100);
                    seekVolume.setProgress(100 - volumn);
                    tvVolumeMusic.setText(volumn + "%");
                    tvVolumeVideo.setText(100 - volumn + "%");
                }
            } else {
                // An effect without sounds gets no volume update. The bar is hidden only after a
                // drag off the timeline and otherwise left visible.
                if (lnSeekVolume.getVisibility() != View.GONE) {
                    if (isDragOutTimeline) {
                        lnSeekVolume.setVisibility(View.GONE);
                    } else {
                        lnSeekVolume.setVisibility(View.VISIBLE);
                    }
                }

            }
        } else {
            btnAddMusic.setVisibility(View.VISIBLE);
            btnAddMusic.setClickable(true);
            btnDelMusic.setVisibility(View.GONE);
            lnSeekVolume.setVisibility(View.GONE);
            btnDurationSelection.setVisibility(View.GONE);
        }
        Logger.info("mConf_editor_music",
                btnEditorMusic.getVisibility() + "====mConf_editor_music.getVisibility()   "
                        + btnAddMusic.getVisibility() + "====btnAddMusic.getVisibility()   "
                        + btnDelMusic.getVisibility() + "===btnDelMusic.getVisibility()  "
                        + lnSeekVolume.getVisibility() + "====ln_seek_volume.getVisibility()");
        curFx = fxSoundEntity;
        // The add button starts disabled in initViews and becomes usable on the first call.
        if (!btnAddMusic.isEnabled()) {
            btnAddMusic.setEnabled(true);
        }
    }

    /**
     * Creates one token for each effect that has a matrix and is not fxType 1, tagged with the
     * effect id and limited to its time range in milliseconds. Then it selects the current type 2
     * effect.
     */
    private void initFreePuzzleFx() {
        // A center of 0,0 means the puzzle view has not measured itself, so its stored fallback
        // center is used and the first matrix change recentres.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            Logger.debug("xxw2", "initTextFreePuzzleView centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            Logger.debug("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needResetCenter = true;
        }

        if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            FxConfig.needsRefresh = true;
            freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            freePuzzleView.setVisibility(View.VISIBLE);
            for (FxU3DEntity tmpFxU3DEntity : mediaDatabase.getFxU3DEntityList()) {
                if (tmpFxU3DEntity.fxType == 1 || tmpFxU3DEntity.matrix_value == null) {
                    continue;
                }
                int[] tokenBounds = new int[]{0, 0, tmpFxU3DEntity.fx_width, tmpFxU3DEntity.fx_height};
                FreeCellToken tempTkt = freePuzzleView.createToken("s", tokenBounds, 3, 1, tmpFxU3DEntity.offset_x, tmpFxU3DEntity.offset_y);
                freePuzzleView.setDeleteListener(new FreePuzzleView.DeleteListener() {
                    @Override
                    public void onDelete(FreeCellToken token) {
                        onFreePuzzleTokenSelected(token);
                    }
                });
                lastOffsetX = tmpFxU3DEntity.offset_x;
                lastOffsetY = tmpFxU3DEntity.offset_y;
                tempTkt.setTag(tmpFxU3DEntity.id);

                tempTkt.setOffset((int) (tmpFxU3DEntity.startTime * 1000), (int) (tmpFxU3DEntity.endTime * 1000));
                tempTkt.setMatrixListener(new FreeCellToken.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] values, Matrix matrix) {
                    }
                });

                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(tokenBounds);
                tempTkt.setHidden(false);
                tempTkt.setOffset((int) (tmpFxU3DEntity.startTime * 1000), (int) (tmpFxU3DEntity.endTime * 1000));
                // A stored rotate_init overrides the token's scale factor, and the token then
                // starts invisible.
                if (tmpFxU3DEntity.rotate_init != 0) {
                    tempTkt.scaleFactor = tmpFxU3DEntity.rotate_init;
                    tempTkt.visible = false;
                }
                Matrix m = new Matrix();
                m.setValues(tmpFxU3DEntity.matrix_value);
                tempTkt.setMatrixAndUpdate(m);
            }
            float renderTime = myView.getRenderTime();
            if (curFx != null && curFx.fxType == 2) {
                curFx.fxIsFadeShow = 1;
                subtitleMove = true;
                freePuzzleView.getTokenList().selectToken(3, curFx.id);
                // A type 2 selection also runs FxCellLoadThread with the current render time 250
                // ms later.
                playHandler.postDelayed(new FxCellLoadThread(this, renderTime), 250);
                lastOffsetX = curFx.offset_x;
                lastOffsetY = curFx.offset_y;
            }
        }
        updateMusicControls(curFx, false);
        Logger.info("111111111111111", "   555");
    }

    public void onFreePuzzleTokenSelected(FreeCellToken token) {
    }

    /**
     * Opens the precise start and end dialog for the selected effect when paused. okClick applies
     * the new times, clamped against neighbouring effects.
     */
    private void showFastSettingDialog() {
        if (myView == null || clipManager == null || curFx == null) {
            return;
        }
        if (myView.isRunning()) {
            ToastUtil.showResText(R.string.voice_info1);
            return;
        }

        View.OnClickListener okClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] startEndTime = (int[]) view.getTag();
                boolean isChanged = false;
                // Both values changed. The end is clamped to the next effect's start and the start
                // to the previous effect's end, using list order. For example, a requested end of
                // 6000 before a neighbour starting at 5000 becomes 5000.
                if (startEndTime[1] != curFx.gVideoEndTime && startEndTime[0] != curFx.gVideoStartTime) {
                    int tempSortIndex = mediaDatabase.getFxU3DEntityList().indexOf(curFx);
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || tempSortIndex == mediaDatabase.getFxU3DEntityList().size() - 1) {
                        curFx.gVideoEndTime = startEndTime[1];
                    } else {
                        curFx.gVideoEndTime = startEndTime[1];
                        FxU3DEntity tempNextFx = mediaDatabase.getFxU3DEntityList().get(tempSortIndex + 1);
                        if (curFx.gVideoEndTime > tempNextFx.gVideoStartTime) {
                            curFx.gVideoEndTime = tempNextFx.gVideoStartTime;
                        }
                    }
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || tempSortIndex == 0) {
                        curFx.gVideoStartTime = startEndTime[0];
                    } else {
                        curFx.gVideoStartTime = startEndTime[0];
                        FxU3DEntity tempPreprevFx = mediaDatabase.getFxU3DEntityList().get(tempSortIndex - 1);
                        if (curFx.gVideoStartTime < tempPreprevFx.gVideoEndTime) {
                            curFx.gVideoStartTime = tempPreprevFx.gVideoEndTime;
                        }
                    }
                    curFx.startTime = curFx.gVideoStartTime / 1000f;
                    curFx.endTime = curFx.gVideoEndTime / 1000f;
                    if (curFx.u3dFxSoundArr.size() > 0) {
                        // Sound times follow the effect. A sound starts at effect start plus its
                        // fxStartTime; looped sounds end with the effect, and others keep their
                        // length capped at the effect end. For example, start 2000, offset 500 and
                        // length 2000 give 2500 to 4500, capped at an effect end of 4000.
                        for (FxSoundEntity fxSoundEntity : curFx.u3dFxSoundArr) {
                            fxSoundEntity.gVideoStartTime = curFx.gVideoStartTime + fxSoundEntity.fxStartTime;
                            if (fxSoundEntity.isLoop) {
                                fxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                            } else {
                                fxSoundEntity.gVideoEndTime = fxSoundEntity.gVideoStartTime + (fxSoundEntity.end_time - fxSoundEntity.start_time);
                                if (fxSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                                    fxSoundEntity.gVideoEndTime = curFx.gVideoEndTime;
                                }
                            }
                        }
                    }
                    timelineView.seekTo(curFx.gVideoStartTime, true);
                    isChanged = true;
                } else if (startEndTime[1] != curFx.gVideoEndTime) {
                    int tempSortIndex = mediaDatabase.getFxU3DEntityList().indexOf(curFx);
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || tempSortIndex == mediaDatabase.getFxU3DEntityList().size() - 1) {
                        curFx.gVideoEndTime = startEndTime[1];
                    } else {
                        curFx.gVideoEndTime = startEndTime[1];
                        FxU3DEntity tempNextFx = mediaDatabase.getFxU3DEntityList().get(tempSortIndex + 1);
                        if (curFx.gVideoEndTime > tempNextFx.gVideoStartTime) {
                            curFx.gVideoEndTime = tempNextFx.gVideoStartTime;
                        }
                    }
                    curFx.endTime = curFx.gVideoEndTime / 1000f;
                    if (curFx.u3dFxSoundArr.size() > 0) {
                        FxSoundEntity f = null;
                        for (int i = 0; i < curFx.u3dFxSoundArr.size(); i++) {
                            f = curFx.u3dFxSoundArr.get(i);
                            if (f.isLoop) {
                                f.gVideoEndTime = curFx.gVideoEndTime;
                            } else {
                                if (f.gVideoEndTime > curFx.gVideoEndTime) f.gVideoEndTime = curFx.gVideoEndTime;
                            }
                        }
                    }
                    timelineView.seekTo(curFx.gVideoEndTime, true);
                    isChanged = true;
                } else if (startEndTime[0] != curFx.gVideoStartTime) {
                    int tempSortIndex = mediaDatabase.getFxU3DEntityList().indexOf(curFx);
                    if (mediaDatabase.getFxU3DEntityList().size() == 1 || tempSortIndex == 0) {
                        curFx.gVideoStartTime = startEndTime[0];
                    } else {
                        curFx.gVideoStartTime = startEndTime[0];
                        FxU3DEntity tempPreprevFx = mediaDatabase.getFxU3DEntityList().get(tempSortIndex - 1);
                        if (curFx.gVideoStartTime < tempPreprevFx.gVideoEndTime) {
                            curFx.gVideoStartTime = tempPreprevFx.gVideoEndTime;
                        }
                    }
                    curFx.startTime = curFx.gVideoStartTime / 1000f;
                    if (curFx.u3dFxSoundArr.size() > 0) {
                        FxSoundEntity f = null;
                        for (int i = 0; i < curFx.u3dFxSoundArr.size(); i++) {
                            f = curFx.u3dFxSoundArr.get(i);
                            f.gVideoStartTime = curFx.gVideoStartTime + f.fxStartTime;
                            if (!f.isLoop) {
                                f.gVideoEndTime = f.gVideoStartTime + (f.end_time - f.start_time);
                                if (f.gVideoEndTime > curFx.gVideoEndTime)
                                    f.gVideoEndTime = curFx.gVideoEndTime;
                            }
                        }
                    }
                    timelineView.seekTo(curFx.gVideoStartTime, true);
                    isChanged = true;
                }

                if (isChanged) {
                    JSONObject event = new JSONObject();
                    Stats.onEvent("使用FastSetting", event);

                    Message message = new Message();
                    message.what = 48;
                    playHandler.sendMessage(message);
                }

            }
        };
        // The dialog receives the cursor time, the total length, and the effect's start and end
        // with the end capped at the total, all in milliseconds.
        int timeline_duration = (int) (myView.getRenderTime() * 1000);
        int duration_value = (int) (clipManager.getRenderData().getTotalDuration() * 1000);
        int start_value = curFx.gVideoStartTime;
        int end_value = curFx.gVideoEndTime > duration_value ? duration_value : curFx.gVideoEndTime;
        DialogUtils.showDurationInputDialog(ConfigFxActivity.this, okClick, null, duration_value, timeline_duration, start_value, end_value, 10);

    }

    /**
     * Shows the precise-time tip at most once per screen, and only when preferences allow it. The
     * delayed check skips it if the activity is finishing or lost focus.
     */
    private void showTipOnce() {
        if (!tipShown) {
            tipShown = true;
            if (AppPrefs.shouldShowFastSettingTip(this)) {
                int showDelay = getResources().getInteger(R.integer.popup_delay_time);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && isWindowFocused) {
                            BubbleTip.show(ConfigFxActivity.this, btnDurationSelection,
                                    R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, showDelay);
            }
        }
    }

    /**
     * Finds the segment for a time. Before the first segment it returns the first, at or after the
     * last end it returns the last, otherwise the first segment whose window runs from the
     * previous end to its own end. For example, with 1–2 and 3–4, time 2.5 returns 3–4.
     */
    private FxMoveDragEntity findMoveDragEntityAt(FxU3DEntity tempFxU3DEntity, float renderTime) {
        if (tempFxU3DEntity != null) {
            int listSize = tempFxU3DEntity.moveDragList.size();
            if (listSize > 0) {//如果有拖动列表
                FxMoveDragEntity dragEntity = tempFxU3DEntity.moveDragList.get(0);
                if (dragEntity != null) {
                    if (renderTime <= dragEntity.startTime) {
                        return dragEntity;
                    } else {
                        FxMoveDragEntity lastDragEntity = tempFxU3DEntity.moveDragList.get(listSize - 1);
                        if (renderTime >= lastDragEntity.endTime) {
                            return lastDragEntity;
                        } else {
                            float tempStartTime = dragEntity.startTime;
                            for (FxMoveDragEntity tmpDragEntity : tempFxU3DEntity.moveDragList) {
                                if (tmpDragEntity == null) continue;
                                if (renderTime >= tempStartTime
                                        && renderTime < tmpDragEntity.endTime) {
                                    return tmpDragEntity;
                                } else {
                                    tempStartTime = tmpDragEntity.endTime;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes the selected effect: its token for type 2, its timeline entity and its renderer
     * entry via message 51. It then selects whatever covers the render time and refreshes sounds
     * and controls.
     */
    private void applyCurrentFx() {
        if (curFx == null) {
            return;
        }
        if (curFx.fxType == 2 && freePuzzleView.getTokenList() != null) {
            FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
            if (freeCellToken != null) {
                freePuzzleView.getTokenList().removeToken(freeCellToken);
                freePuzzleView.setIsDrawShowAll(false);
            }
        }
        timelineView.removeEntity(curFx);

        Message msg = new android.os.Message();
        msg.what = 51;

        msg.obj = curFx.id;
        if (playHandler != null) {
            playHandler.sendMessage(msg);
        }
        boolean is_need_delete_fx = true;
        // The effect's loaded resources are cleared only when no entity left in the database list
        // uses the same fxId.
        if (mediaDatabase.getFxU3DEntityList().size() > 0) {
            for (FxU3DEntity temp : mediaDatabase.getFxU3DEntityList()) {
                if (temp.fxId == curFx.fxId) {
                    is_need_delete_fx = false;
                    break;
                }
            }
        }
        if (is_need_delete_fx) {
            FxManager.clearSubtitleFx(curFx.u3dFxPath);
        }

        curFx = mediaDatabase.findFxCell(myView.getRenderTime());

        if (fxSoundService != null) {
            fxSoundService.setFxSoundEntityList(mediaDatabase.getFxSoundEntityList());
        }
        timelineView.setCurFxU3DEntity(curFx);
        updateMusicControls(curFx, true);
        if (curFx != null && curFx.fxType == 2 && freePuzzleView.getTokenList() != null) {
            freePuzzleView.getTokenList().selectToken(3, curFx.id);
            subtitleMove = true;
            freePuzzleView.setIsDrawShow(true);
            refreshTokenPosition(false);
        }
        FxConfig.needsRefresh = true;
    }

    /**
     * 添加特效
     */
    public void addFx(int fxID, String fxPathTmp) {

        if (myView == null) {
            isBusy = false;
            return;
        }
        // The new effect starts at the current render time. An effect whose loaded info has
        // duration 0 is not added.
        isPreviewingFx = false;
        float renderTime = myView.getRenderTime();
        FxU3DEntity fxU3DEntity = new FxU3DEntity();
        fxU3DEntity.fxId = fxID;
        fxU3DEntity.u3dFxPath = fxPathTmp;
        fxU3DEntity.startTime = renderTime;
        FxManager.loadFxSoundInfo(context, fxU3DEntity);

        if (fxU3DEntity.duration == 0) {
            return;
        }

        // The timeline places the effect at the cursor and reports whether it fit. When it does
        // not, a diagnostic with every effect's range is reported.
        timelineView.setMediaDatabase(mediaDatabase);
        int tmp_MsecForTimeline = (int) (myView.getRenderTime() * 1000);
        timelineView.setTimelineByMsec(tmp_MsecForTimeline);
        if (timelineView.addEntity(fxU3DEntity)) {
            FxConfig.needsRefresh = true;
            boolean isChanged = false;
            // The first effect resizes the view to a width-based frame: square up to ratio 10/9,
            // 4:3 up to 14/9, otherwise 16:9. For example, width 1080 with a 1920x1080 view (ratio
            // 1.78) gives height 607.
            if (mediaDatabase.getFxU3DEntityList().size() == 1) {//第一个特效
                int curScaleGLViewWidth = glViewWidth;
                int curScaleGLViewHeight = glViewHeight;
                int widthConfig = screenWidth;
                int heightConfig = 0;
                double ratio = (float) curScaleGLViewWidth / curScaleGLViewHeight;
                if (ratio <= 10.0 / 9) {
                    heightConfig = widthConfig;
                } else if (ratio <= 14.0 / 9) {
                    heightConfig = (int) (widthConfig * 3.0 / 4);
                } else {
                    heightConfig = (int) (widthConfig * 9.0 / 16);
                }
                if (widthConfig != curScaleGLViewWidth || heightConfig != curScaleGLViewHeight) {
                    // Clip zoom is reset when widths differ after rounding down to a multiple of
                    // 16, when heights differ by 125 or more, or when either frame is square. For
                    // example, 1080x1920 to 1080x1080 differs in height by 840.
                    if (curScaleGLViewWidth - curScaleGLViewWidth % 16 != widthConfig - widthConfig % 16
                            || curScaleGLViewHeight != heightConfig
                            && Math.abs(curScaleGLViewHeight - heightConfig) >= 125
                            || widthConfig == heightConfig
                            || glViewWidth == glViewHeight) {
                        mediaDatabase.clearClipZoomValue();
                    }
                    glViewWidth = widthConfig;
                    glViewHeight = heightConfig;
                    isChanged = true;
                }
            }
            if (fxU3DEntity.fxType == 2) {
                isPreviewingFx = true;
                subtitleMove = false;
                fxU3DEntity.fxIsFadeShow = 0;
                // Gravity 1 to 9 lays out a 3x3 grid: 1 top-left, 5 center, 9 bottom-right. Edge
                // cases keep the whole cell inside the view using half its width or height.
                if (fxU3DEntity.fxInitIsGravity == 1) {
                    switch (fxU3DEntity.fxInitGravity) {
                        case 1:
                            fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2f;
                            fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2f;
                            break;
                        case 2:
                            fxU3DEntity.offset_x = glViewWidth / 2f;
                            fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2f;
                            break;
                        case 3:
                            fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2f;
                            fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2f;
                            break;
                        case 4:
                            fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2f;
                            fxU3DEntity.offset_y = glViewHeight / 2f;
                            break;
                        case 5:
                            fxU3DEntity.offset_x = glViewWidth / 2f;
                            fxU3DEntity.offset_y = glViewHeight / 2f;
                            break;
                        case 6:
                            fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2f;
                            fxU3DEntity.offset_y = glViewHeight / 2f;
                            break;
                        case 7:
                            fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2f;
                            fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2f;
                            break;
                        case 8:
                            fxU3DEntity.offset_x = glViewWidth / 2f;
                            fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2f;
                            break;
                        case 9:
                            fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2f;
                            fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2f;
                            break;
                        default:
                            break;
                    }
                } else {
                    // Without a gravity preset, the last token position is reused, clamped to the
                    // view, or the view center when none is known.
                    if (lastOffsetX == 0 && lastOffsetY == 0) {
                        lastOffsetX = glViewWidth / 2;
                        lastOffsetY = glViewHeight / 2;
                    } else {
                        if (lastOffsetX < 0) {
                            lastOffsetX = 0;
                        }
                        if (lastOffsetY < 0) {
                            lastOffsetY = 0;
                        }
                        if (lastOffsetX > glViewWidth) {
                            lastOffsetX = glViewWidth;
                        }
                        if (lastOffsetY > glViewHeight) {
                            lastOffsetY = glViewHeight;
                        }
                    }
                    fxU3DEntity.offset_x = lastOffsetX;
                    fxU3DEntity.offset_y = lastOffsetY;
                }
            }

            curFx = fxU3DEntity;
            if (fxSoundService != null) {
                fxSoundService.setFxSoundEntityList(mediaDatabase.getFxSoundEntityList());
            }
            if (curFx.fxType == 1) {
                isPreviewingFx = true;
            }
            // A resized view needs a full rebuild and seek back to the effect start. Otherwise
            // message 50 updates the renderer in place.
            if (isChanged) {
                editorRenderTime = fxU3DEntity.startTime;
                editorClipIndex = clipManager.getClipIndexByTime(editorRenderTime);
                rebuildGlView();
                if (!isPreviewingFx) {
                    if (playHandler != null) {
                        playHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MediaClip mc = mediaDatabase.getClip(editorClipIndex);
                                if (mc != null && mc.mediaType == VideoEditData.VIDEO_TYPE) {
                                    float tmp_video_cur_time = clipManager
                                            .getClipStartTime(editorClipIndex);
                                    int videoTime = (int) ((editorRenderTime - tmp_video_cur_time) * 1000);
                                    videoTime += mc.getTrimStartTime();
                                    myView.seekVideo(videoTime);
                                }
                                timelineView.seekTo((int) (editorRenderTime * 1000), false);
                                if (curFx == null) {
                                    curFx = timelineView.selectEntityAtCursor(false);
                                }
                                updateMusicControls(curFx, true);
                            }
                        });
                    }
                }
            } else {
                Message msg = new android.os.Message();
                msg.what = 50;
                if (playHandler != null) {
                    playHandler.sendMessage(msg);
                }
                if (curFx == null) {
                    curFx = timelineView.getCurFxU3DEntity();
                }
                updateMusicControls(curFx, true);
            }
            // A type 2 effect gets a token created hidden with its time window and id tag. The
            // matrix listener writes the token's position and matrix back into curFx and
            // re-renders through message 50.
            if (fxU3DEntity.fxType == 2) {
                isPreviewingFx = true;
                subtitleMove = false;
                fxU3DEntity.fxIsFadeShow = 0;
                freePuzzleView.setVisibility(View.GONE);
                freePuzzleView.setIsDrawShow(false);

                freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
                int[] tokenBounds = new int[]{0, 0, fxU3DEntity.fx_width, fxU3DEntity.fx_height};
                Logger.info("xxw", "fxU3DEntity.startTime : " + fxU3DEntity.startTime + " | " + fxU3DEntity.endTime + " | fxU3DEntity.text_width:" + fxU3DEntity.fx_width + " | fxU3DEntity.text_height:" + fxU3DEntity.fx_height);
                Logger.info("xxw", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);
                final FreeCellToken item_tk = freePuzzleView.createToken("s", tokenBounds, 3, 2, fxU3DEntity.offset_x, fxU3DEntity.offset_y);
                freePuzzleView.setDeleteListener(new FreePuzzleView.DeleteListener() {
                    @Override
                    public void onDelete(FreeCellToken token) {
                        onFreePuzzleTokenSelected(token);
                    }
                });
                freePuzzleView.finishDrag();
                timelineView.dragSelect = false;
                item_tk.setOffset(fxU3DEntity.gVideoStartTime, fxU3DEntity.gVideoEndTime);
                item_tk.setTag(fxU3DEntity.id);
                item_tk.setMatrixListener(new FreeCellToken.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] values, Matrix matrix) {

                        if (curFx == null) {
                            return;
                        }
                        hasModified = true;

                        // Consumed once: a token created while the view had no real center is
                        // moved to the stored offset.
                        if (needResetCenter && (int) item_tk.getCenter().y != curFx.offset_y) {
                            needResetCenter = false;
                            Logger.debug("xxw2", "OnInitCell centerY:" + item_tk.getCenter().y + "  | textPosY:" + curFx.offset_y);
                            freePuzzleView.moveTo((int) curFx.offset_x, (int) curFx.offset_y);
                        }
                        item_tk.getMatrix().getValues(curFx.matrix_value);
                        PointF pointF = item_tk.getCenter();
                        curFx.offset_x = pointF.x;
                        curFx.offset_y = pointF.y;
                        if (mediaDatabase.getFxU3DEntityList().size() <= 1) {
                            FxConfig.needsRefresh = true;
                        }
                        Message message = new Message();
                        message.what = 50;
                        if (playHandler != null) {
                            playHandler.sendMessage(message);
                        }
                        Logger.info("xxw", "cur myView.getRenderTime() : " + myView.getRenderTime());
                    }
                });
            }

            tvSeek.setText(SystemUtility.getTimeMinSecFormt(fxU3DEntity.gVideoStartTime));
            isBusy = false;
            hasModified = true;
        } else {
            ToastUtil.showResText(R.string.timeline_not_space);
            int i;
            int duration = totalDurationMsec;
            int curTime = timelineView.getMsecForTimeline();
            // Collects the total length, cursor and each effect's range in milliseconds for the
            // no-space report.
            String curData = "dura=" + duration + " - cur=" + curTime + "{";
            for (i = 0; i < mediaDatabase.getFxU3DEntityList().size(); i++) {
                FxU3DEntity f = mediaDatabase.getFxU3DEntityList().get(i);
                curData += "g0=" + f.gVideoStartTime + "-g1=" + f.gVideoEndTime + " | ";
            }
            curData += "}";
            System.out.println("====" + curData);
            WindowHelper.reportEventWithValue(context, "CONFIG_FX_NO_SPACE_NEW", curData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("ConfigFxActivity", "xxw onActivityResult>> resultCode:" + resultCode);
        if (resultCode == 10) {

            if (isPreviewingFx) {
                return;
            }
            isBusy = true;
            //限制最大数量
            List<FxU3DEntity> listTemp = mediaDatabase.getFxU3DEntityList();
            int maxSize = VideoEditorApplication.isProPackage() ? 20 : 10;
            if (listTemp != null && listTemp.size() >= maxSize) {
                if (VideoEditorApplication.isProPackage()) {
                    WindowHelper.reportEvent(context, "FX_NUM_LIMIT_20");
                    ToastUtil.showResTextWithGravity(R.string.fx_num_limit_pro, -1, Toast.LENGTH_LONG);
                } else {
                    WindowHelper.reportEvent(context, "FX_NUM_LIMIT_10_RC");
                    ToastUtil.showResTextWithGravity(R.string.fx_num_limit, -1, Toast.LENGTH_LONG);
                }
                isBusy = false;
                return;
            }
            // The unpacked material folder is the site's file path followed by the material id and
            // "material".
            int applyFxId = data.getIntExtra("apply_new_material_id", 0);
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getProjectManager().materialDb.getSiteInfoByMaterialId(applyFxId);
            String themEffect_unzip_fileDirPath = siteInfoBean.sFilePath + File.separator + siteInfoBean.materialID + "material" + File.separator;
            if (myView != null) {
                curFx = mediaDatabase.findFxCell(myView.getRenderTime());
            }
            applyCurrentFx();
            addFx(applyFxId, themEffect_unzip_fileDirPath);
            if (freePuzzleView != null)
                freePuzzleView.setTouchDrag(false);
            timelineView.setLock(false);
            isDragOutTimeline = false;
            isBusy = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
        isWindowFocused = isFocus;
        if (isFirstFocus) {
            isFirstFocus = false;
            curFx = mediaDatabase.findFxCell(editorRenderTime);
            if (curFx != null && curFx.fxType == 2) {
                curFx.fxIsFadeShow = 1;
                curFxId = curFx.id;
            }
            rebuildGlView();
            isGlViewReady = true;
            // Posted after message 8 so ClipManager has the database: it loads the timeline with
            // the total duration, enables controls, seeks to the editor time and creates the
            // tokens.
            playHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipManager != null && clipManager.getRenderData() != null) {
                        float totalDuration = clipManager.getRenderData().getTotalDuration();
                        Logger.info("ConfigFxActivity", "视频片段的总时间：" + totalDuration);
                        totalDurationMsec = (int) (totalDuration * 1000);
                        timelineView.loadTimeline(mediaDatabase, totalDurationMsec);
                        timelineView.setMEventHandler(uiHandler);
                        tvLength.setText("" + SystemUtility.getTimeMinSecFormt(totalDurationMsec));
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                    seekVolume.setEnabled(true);
                    btnDelMusic.setEnabled(true);
                    // seek the timeline after everything is ready
                    MediaClip mc = mediaDatabase.getClip(editorClipIndex);
                    if (mc != null && mc.mediaType == VideoEditData.VIDEO_TYPE) {
                        float tmp_video_cur_time = clipManager
                                .getClipStartTime(editorClipIndex);
                        int videoTime = (int) ((editorRenderTime - tmp_video_cur_time) * 1000);
                        videoTime += mc.getTrimStartTime();
                        myView.seekVideo(videoTime);
                    }
                    timelineView.seekTo((int) (editorRenderTime * 1000), false);
                    tvSeek.setText(SystemUtility
                            .getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                    initFreePuzzleFx();
                }
            });
        }

    }

    @Override
    public void onSeekRequested(boolean isFinished, float cursor) {

        Logger.info("xxw2", "onTouchTimelineUp:" + isFinished);
        if (isFinished) {
            curFx = mediaDatabase.findFxCell(cursor);
            if (curFx != null && curFx.fxType == 2) {
                curFx.startTime = curFx.gVideoStartTime / 1000f;
                curFx.endTime = curFx.gVideoEndTime / 1000f;
                float touchX = cursor;
                if (touchX >= (curFx.startTime + curFx.endTime) / 2) {
                    seekTo(curFx.endTime - 0.001f);
                    int tmp_MsecForTimeline = (int) ((curFx.endTime - 0.001f) * 1000);
                    timelineView.seekTo(tmp_MsecForTimeline, false);
                    tvSeek.setText(SystemUtility.getTimeMinSecFormt(tmp_MsecForTimeline));
                } else {
                    seekTo(curFx.startTime + 0.001f);
                    int tmp_MsecForTimeline = (int) ((curFx.startTime + 0.001f) * 1000);
                    timelineView.seekTo(tmp_MsecForTimeline, false);
                    tvSeek.setText(SystemUtility.getTimeMinSecFormt(tmp_MsecForTimeline));
                }
                curToken = freePuzzleView.getTokenList().findTokenAtTime(3, (int) (cursor * 1000));
            }
        } else {
            curToken = null;
            if (myView != null) {
                float renderTime = myView.getRenderTime();
                curFx = mediaDatabase.findFxCell(renderTime);
                seekTo(renderTime);
            }
        }
        // A type 2 effect's token is shown and repositioned, re-rendered and moved to the front of
        // the sort order.
        if (curFx != null && curFx.fxType == 2) {
            freePuzzleView.setVisibility(View.VISIBLE);
            freePuzzleView.getTokenList().selectToken(3, curFx.id);
            subtitleMove = true;
            freePuzzleView.setIsDrawShow(true);
            if (curToken != null) {
                curToken = freePuzzleView.getTokenList().getCurrentToken();
                if (curToken != null) {
                    refreshTokenPosition(false);
                }
            }
            Message message = new Message();
            message.what = 49;
            if (playHandler != null) {
                playHandler.sendMessage(message);
            }
            mediaDatabase.updateFxSort(curFx);
        }
        isPreviewingFx = false;
        updateMusicControls(curFx, true);
        Logger.info("111111111111111", "   222");
        curFxId = 0;
        // After a drag off the selected effect, the token's controls are hidden and the timeline
        // locked. Edit is shown if an effect is under the cursor, otherwise add.
        if (isDragOutTimeline) {
            FxU3DEntity fxU3DEntity = timelineView.getEntityAtTime((int) (myView
                    .getRenderTime() * 1000));
            Logger.info("fxU3DEntity", fxU3DEntity + "333333333333  fxU3DEntity");
            if (freePuzzleView != null) {
                FreeCellToken item_tk = freePuzzleView.getTokenList().getCurrentToken();
                if (item_tk != null) {
                    item_tk.setControlsHidden(true);
                }
                freePuzzleView.setTouchDrag(true);
            }
            timelineView.setLock(true);
            lnSeekVolume.setVisibility(View.GONE);
            btnDurationSelection.setVisibility(View.GONE);
            if (fxU3DEntity != null) {
                btnEditorMusic.setVisibility(View.VISIBLE);
                btnEditorMusic.setClickable(true);
                btnAddMusic.setVisibility(View.GONE);
                btnDelMusic.setVisibility(View.GONE);

            } else {
                btnEditorMusic.setVisibility(View.GONE);
                btnAddMusic.setVisibility(View.VISIBLE);
                btnAddMusic.setClickable(true);
                btnDelMusic.setVisibility(View.GONE);
            }
        } else {
            btnDelMusic.setClickable(true);
        }
        // After 200 ms the sound service is re-seeked to render time and the seek-moving flag
        // cleared.
        if (playHandler != null) {
            playHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fxSoundService != null) {
                        fxSoundService.seekTo((int) (myView.getRenderTime() * 1000), myView.isRunning());
                    }
                    myView.setSeekMovingFlag(false);
                }
            }, 200);

        }

    }

    @Override
    public void onEntityTrimmed(int side, FxU3DEntity entity) {
        float seek_time = 0;
        int time = 0;
        if (side == 0) {
            if (entity.fxType == 3 && curToken != null) {
                curToken.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            seek_time = entity.gVideoStartTime / 1000f;
            tvSeek.setText(SystemUtility.getTimeMinSecFormt((int) (1000 * seek_time)));
        } else {
            if (entity.fxType == 3 && curToken != null) {
                curToken.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            time = entity.gVideoEndTime;
            seek_time = time / 1000f;
            entity.endTime = 1f + seek_time;
            tvSeek.setText(SystemUtility.getTimeMinSecFormt(time));
            if (seek_time >= totalDuration) {
                seek_time = totalDuration - 0.001f;
            }
        }
        hasModified = true;
        subtitleMove = true;
        Message message = new Message();
        message.what = 49;
        seekTo(seek_time);
    }

    @Override
    public void onTimelineScrolled(float scrollTime) {
        subtitleMove = false;
        int tmp_MsecForTimeline = timelineView.timelineToMsec(scrollTime);
        Logger.info("ConfigFxActivity", "================>" + tmp_MsecForTimeline);
        tvSeek.setText("" + SystemUtility.getTimeMinSecFormt((tmp_MsecForTimeline)));
        if (myView != null) {
            myView.setSeekMovingFlag(true);
        }
        seekVideoToProgress(tmp_MsecForTimeline);
        btnEditorMusic.setClickable(false);
        btnAddMusic.setClickable(false);
        btnDelMusic.setClickable(false);
        if (timelineView.getEntityAtTime(tmp_MsecForTimeline) == null) {
            isDragOutTimeline = true;
        }
        if (curFx != null) {
            if (tmp_MsecForTimeline > curFx.gVideoEndTime
                    || tmp_MsecForTimeline < curFx.gVideoStartTime) {
                isDragOutTimeline = true;
            }
        }
        Logger.info("isDragOutTimenline", "================>" + isDragOutTimeline);
    }

    /**
     * Ignored while playing or before the duration is known. The very end is moved back 1 ms, for
     * example 30000 to 29999, so the time stays inside the last clip.
     */
    private void seekVideoToProgress(int progress) {
        if (myView == null || clipManager == null || myView.isRunning()) {
            return;
        }
        if (totalDurationMsec == 0) {
            return;
        }
        if (progress == totalDurationMsec) {
            progress = progress - 1;

        }
        float renderTime = (progress) / 1000f;
        myView.seekToTime(renderTime);
        if (myView.getTrackLayer() != -1) {
            myView.setTrackLayer(-1);
        }
        ArrayList<MediaClipEntity> listMediaClip = clipManager.getRenderData().getClipList();
        if (listMediaClip == null) {
            return;
        }
        int tmpIndex = clipManager.getClipIndexByTime(renderTime);
        MediaClipEntity curClip = listMediaClip.get(tmpIndex);
        if (curClip.type == MediaType2.Video) {
            // A negative source time, before the clip's trim start, is not seeked.
            float tmp_seek_time = (renderTime - curClip.gVideoClipStartTime) + curClip.trimStartTime;
            if (tmp_seek_time >= 0)
                myView.seekVideo((int) (tmp_seek_time * 1000));
        }
    }

    @Override
    public void onTouchStarted(FxTimelineView timelineView) {
        if (myView != null && clipManager != null) {
            totalDuration = clipManager.getRenderData().getTotalDuration();
            if (myView.isRunning()) {
                myView.pauseRender();
                isPreviewingFx = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (fxSoundService != null) {
                            fxSoundService.pausePlay();
                        }
                    }

                }).start();
                btnPreview.setVisibility(View.VISIBLE);
            }
            if (btnDurationSelection.getVisibility() != View.GONE) {
                btnDurationSelection.setVisibility(View.GONE);
            }
            if (freePuzzleView != null) {
                subtitleMove = false;
                freePuzzleView.setIsDrawShowAll(false);
            }
        }
    }

    /**
     * invokerId 0 means the start handle was released, anything else the end. The effect's seconds
     * and sound times are updated to match, then the cursor, label and renderer follow.
     */
    @Override
    public void onEntityReleased(int invokerId, FxU3DEntity entity) {
        float seek_time = 0;
        if (myView == null || clipManager == null) {
            return;
        }
        if (invokerId == 0) {
            int clipIndex = seekTo(entity.gVideoStartTime / 1000f);
            MediaClipEntity clip = clipManager.getClipAt(clipIndex);
            // For the first effect over a video clip, the start snaps to the decoder's actual
            // position: position plus clip start minus trim. For example, 4500 + (10 - 2) * 1000 =
            // 12500 ms, kept 500 ms before the end and set to 0 when within 20 ms.
            if (clip != null && clip.type == MediaType2.Video && mediaDatabase.getFxU3DEntityList().indexOf(entity) == 0) {
                int curPlayingTime = MediaPin.getCurrentVideoPosition();

                Logger.info("Music", "ConfigMusicActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + myView.getRenderTime() * 1000);
                int render_time = curPlayingTime + (int) ((clip.gVideoClipStartTime - clip.trimStartTime) * 1000);
                Logger.info("Music", "ConfigMusicActivity onTouchThumbUp render_time:" + render_time);
                int clipDuringAfterAudioMix = entity.gVideoEndTime;
                if (render_time >= clipDuringAfterAudioMix) {
                    render_time = clipDuringAfterAudioMix - 500;
                }
                if (render_time <= 20) {
                    render_time = 0;
                }
                myView.seekToTime(render_time / 1000f);
                entity.gVideoStartTime = render_time;
                seekTo(render_time / 1000f);
            }

            if (entity.fxType == 3 && curToken != null) {
                curToken.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            seek_time = entity.gVideoStartTime / 1000f;
            entity.startTime = seek_time;
            if (entity.u3dFxSoundArr.size() > 0) {
                FxSoundEntity f = null;
                for (int i = 0; i < entity.u3dFxSoundArr.size(); i++) {
                    f = entity.u3dFxSoundArr.get(i);
                    f.gVideoStartTime = entity.gVideoStartTime + f.fxStartTime;
                    if (!f.isLoop) {
                        f.gVideoEndTime = f.gVideoStartTime + (f.end_time - f.start_time);
                        if (f.gVideoEndTime > entity.gVideoEndTime)
                            f.gVideoEndTime = entity.gVideoEndTime;
                    }
                }
            }
        } else {
            // An end within 10 ms of the total is pulled to exactly 10 ms before it.
            if (entity.gVideoEndTime >= totalDuration * 1000 - 10) {
                entity.gVideoEndTime = (int) (clipManager.getRenderData().getTotalDuration() * 1000 - 10);
            }
            seek_time = entity.gVideoEndTime / 1000f;
            entity.endTime = seek_time;

            if (entity.fxType == 3) {
                if (curToken != null) {
                    curToken.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
                }
                freePuzzleView.getTokenList().selectToken(3, entity.id);
            }
            // The cursor goes 1 ms before the end, so the effect still covers it.
            seek_time = entity.endTime - 0.001f;
            seekTo(seek_time);
            if (entity.u3dFxSoundArr.size() > 0) {
                FxSoundEntity f = null;
                for (int i = 0; i < entity.u3dFxSoundArr.size(); i++) {
                    f = entity.u3dFxSoundArr.get(i);
                    if (f.isLoop) {
                        f.gVideoEndTime = entity.gVideoEndTime;
                    } else {
                        if (f.gVideoEndTime > entity.gVideoEndTime)
                            f.gVideoEndTime = entity.gVideoEndTime;
                    }
                }
            }
        }
        if (entity != null) {
            if (entity.fxType == 2) {
                freePuzzleView.setVisibility(View.VISIBLE);
                freePuzzleView.getTokenList().selectToken(3, entity.id);
                subtitleMove = true;
                freePuzzleView.setIsDrawShow(true);
            }
        }
        int tmp_MsecForTimeline = (int) (seek_time * 1000);
        timelineView.seekTo(tmp_MsecForTimeline, false);
        isPreviewingFx = false;
        Message message = new Message();
        message.what = 49;
        if (playHandler != null)
            playHandler.sendMessage(message);
        updateMusicControls(entity, false);
        timelineView.setTimelineByMsec(tmp_MsecForTimeline);
        tvSeek.setText(SystemUtility
                .getTimeMinSecFormt(tmp_MsecForTimeline));
        curFxId = 0;

    }

    @Override
    public void onEntitySelected(FxU3DEntity entity) {
        updateMusicControls(entity, false);
        Logger.info("111111111111111", "   111");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isWindowFocused = false;
        WindowHelper.clearCache(this);
        if (myView != null && myView.isRunning()) {
            isPlayingOnPause = true;
            myView.pauseRender();
            myView.stopVideoClips();
            pauseFxSound();
        } else {
            isPlayingOnPause = false;
        }
    }

    @Override
    public void onDestroy() {

        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (freePuzzleView != null) {
            freePuzzleView.release();
        }

        subtitleMove = false;
        curFxId = 0;
        unbindFxService();
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
        super.onDestroy();

        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
            playHandler = null;
        }

        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
            downloadHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ConfigFxActivity", "ConfigMusicActivity stopped");
        if (myView != null) {
            myView.setBackgroundPaused(false);

            if (true == FxConfig.cropEnabled && myView.getRenderView() != null) {
                HLRenderThread.clearActiveSurface();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(this);
        VideoEditorApplication.getInstance().downloadListener = this;
        if (isPlayingOnPause) {
            isPlayingOnPause = false;
            if (playHandler != null) {
                playHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myView.togglePlay();
                        resumeFxSound();
                        btnPreview.setVisibility(View.GONE);
                    }
                }, 800);
            }
        }
        if (myView != null) {
            myView.setBackgroundPaused(true);
        }

        refreshFxListAsync();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Logger.info("ConfigFxActivity", "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(bundle);
    }

    @Override
    public synchronized void onDownloadFailed(Exception error, String strMsg, Object data) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) data;
        if (siteInfoBean == null)
            return;
        siteInfoBean.state = 6;
        Bundle bundle = new Bundle();
        bundle.putString("msg", strMsg);
        bundle.putSerializable("item", siteInfoBean);
        android.os.Message msg1 = android.os.Message.obtain();
        msg1.setData(bundle);
        msg1.what = 3;
        if (downloadHandler != null) {
            downloadHandler.sendMessage(msg1);
        }
    }

    @Override
    public void onDownloadSuccess(Object data) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) data;
        siteInfoBean.downloadLength = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("materialID",
                Integer.parseInt(siteInfoBean.materialID));
        android.os.Message msg = android.os.Message.obtain();
        msg.setData(bundle);
        msg.what = 4;

        if (downloadHandler != null) {
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDownloadProgress(Object data) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) data;
        if (siteInfoBean == null) {
            return;
        }
        // Progress is divided by 10 before display; for example 735 gives 73.
        int curProgress = siteInfoBean.getProgress() / 10;
        android.os.Message msg = null;
        if (downloadHandler != null) {
            msg = downloadHandler.obtainMessage();
            msg.getData().putInt("materialID",
                    Integer.parseInt(siteInfoBean.materialID));
            msg.getData().putInt("process", curProgress);
            msg.what = 5;
            downloadHandler.sendMessage(msg);
        }
    }

}
