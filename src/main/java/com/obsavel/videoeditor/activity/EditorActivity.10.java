package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.editor.adapter.EditAdvanceAdapter;
import app.prefs2.ClipManager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PreferenceUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.download.DownloadListener2;
import entity.FxFilterEntity;
import app.audiomix.FxManager;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import editor.render.MyView;
import util.SoundDialogs;
import util.StatisticsReporter;

/**
 * Video editor page with preview and access to the editing tools
 *
 */
public class EditorActivity extends BaseActivity implements
        View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2, android.view.View.OnClickListener {
    public static int[] musicLabelResIds = {
            R.string.music_preload_loacal, R.string.effectnone};
    /**
     * This flag is static and shared by all instances; the tool launches below clear it.
     */
    public static boolean autoPlayEnabled = true;

    private Handler uiHandler;
    private int extraOffset;
    private TextView clipCountText;
    private RelativeLayout toolboxRoot;
    private LinearLayout toolbarLayout;
    private LinearLayout toolboxLayout;
    int currentClipIndex = -1;
    private TextView titleText;
    private ImageView previewImage;
    private EditAdvanceAdapter fxSoundAdapter;
    private EditAdvanceAdapter sortHelper;
    /** Load type passed on to the editing screens */
    private String mediaType;
    private boolean isExportStarted;
    Dialog exportDialog = null;
    TextView exportProgressText = null;
    boolean isExportCanceled = false;
    /**
     * Parent context
     */
    public Context context;
    private boolean stateFlag;
    int glViewWidth;
    int glHeight;
    private int editorState = 0;
    private MediaClip currentClip = null;
    private int selectedIndex = 0;
    private Dialog promptDialog = null;

    private void handleToolboxItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
        // Resource is null, cannot perform action
        if (playerController == null || playerController2 == null) {
            return;
        }
        // While the tip is shown, swallow the first clicks on the toolbox
        if (fullscreenTipShown) {
            // While the tip is shown, clicks are swallowed and counted. The flag clears on the
            // fourth click (count 3 > 2), and that click is also swallowed, so the fifth click is
            // the first to reach a tool. The next click that gets through resets the count to 0.
            if (clickCount > 2) {
                fullscreenTipShown = false;
            }
            clickCount++;
            return;
        } else {
            // Reset click count
            clickCount = 0;
        }
        // The action key always comes from sortHelper, while the highlight below picks the adapter
        // by editorState. State 2 highlights sortHelper; any other state highlights
        // fxSoundAdapter.
        String key = sortHelper.getItem(position).getActionKey();
        WindowHelper.reportEvent(this, key);
        // Highlight the clicked item
        if (editorState == 2) {
            if (sortHelper != null) {
                sortHelper.setSelectedPosition(position);
            }
        } else {
            if (fxSoundAdapter != null) {
                fxSoundAdapter.setSelectedPosition(position);
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // A key with no matching case leaves jsonObject empty. The statistics event is still
            // sent, with no function field.
            switch (key) {
                case "CLICK_ADVACNE_SORTING":
                    jsonObject.put("功能", "排序");
                    Intent intent8 = new Intent(context, ConfigSortItemActivity.class);
                    intent8.putParcelableArrayListExtra("ConfigSortList", (ArrayList) sortHelper.getItems());
                    startActivityForResult(intent8, 20);
                    break;
                case "CLICK_ADVACNE_MUSIC":
                    jsonObject.put("功能", "配乐");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_BG_MUSIC");
                    isExportStarted = true;
                    // Every tool that opens a child screen sets these two flags first.
                    // autoPlayEnabled is static, so the change is visible to every instance of
                    // this activity.
                    autoPlayEnabled = false;
                    Logger.info("cxs", "toolbox_music");
                    Intent intentMusic = new Intent(context,
                            ConfigMusicActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("serializableImgData",
                            mediaDatabase);
                    intentMusic
                            .putExtra("load_type", mediaType);
                    // The music, mosaic, FX, voice and sound screens all receive the same fixed
                    // volume pair of 50 and 50.
                    intentMusic.putExtra("musicset_video", 50);
                    intentMusic.putExtra("musicset_voice", 50);
                    // The render time is read once and reused for the clip index, so the time and
                    // the index sent to the tool always describe the same moment of playback.
                    float tempoTime = playerController.getRenderTime();
                    intentMusic.putExtra("editorRenderTime", tempoTime);
                    intentMusic.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime));
                    // The preview surface size is passed so that the tool screen can size its own
                    // preview to match.
                    intentMusic.putExtra("glWidthEditor", glViewWidth);
                    intentMusic.putExtra("glHeightEditor", glHeight);
                    intentMusic.putExtras(bundle1);
                    // Request code 2 is shared by the music, mosaic, FX, voice, sound, text, GIF,
                    // sticker and draw screens. Filter, transition and clip edit use 10, sorting
                    // uses 20, adding clips uses 4 and a blank clip uses 5.
                    startActivityForResult(intentMusic, 2);

                    break;

                case "CLICK_ADVANCE_MOSAICS":
                    jsonObject.put("功能", "马赛克");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("EditorActivity", "entry FX activity");
                    Intent intentFX = new Intent(context, ConfigMosaicActivity.class);
                    Bundle bundleFX = new Bundle();
                    bundleFX.putSerializable("serializableImgData",
                            mediaDatabase);
                    intentFX.putExtra("musicset_video", 50);
                    intentFX.putExtra("musicset_voice", 50);
                    tempoTime = playerController.getRenderTime();
                    intentFX.putExtra("editorRenderTime", tempoTime);
                    intentFX.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime));
                    intentFX.putExtra("glWidthEditor", glViewWidth);
                    intentFX.putExtra("glHeightEditor", glHeight);
                    intentFX.putExtras(bundleFX);
                    startActivityForResult(intentFX, 2);
                    if (playerController != null) {
                        // Only the mosaic, FX, voice and sound tools switch the player to track
                        // layer 1 before leaving.
                        playerController.setTrackLayer(1);
                    }
                    break;

                case "CLICK_ADVACNE_FX_SOUND":
                    jsonObject.put("功能", "特效");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_FX_SOUND");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("EditorActivity", "entry FX activity");
                    Intent intentFX2 = new Intent(context, ConfigFxActivity.class);
                    Bundle bundleFX2 = new Bundle();
                    bundleFX2.putSerializable("serializableImgData",
                            mediaDatabase);
                    intentFX2.putExtra("musicset_video", 50);
                    intentFX2.putExtra("musicset_voice", 50);
                    tempoTime = playerController.getRenderTime();
                    intentFX2.putExtra("editorRenderTime", tempoTime);
                    intentFX2.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime));
                    intentFX2.putExtra("glWidthEditor", glViewWidth);
                    intentFX2.putExtra("glHeightEditor", glHeight);
                    intentFX2.putExtras(bundleFX2);
                    startActivityForResult(intentFX2, 2);
                    if (playerController != null) {
                        playerController.setTrackLayer(1);
                    }
                    break;
                case "CLICK_ADVACNE_VOICE":
                    jsonObject.put("功能", "配音");
                    if (PreferenceUtil.isVoiceToolNew(context)) {
                        PreferenceUtil.setVoiceToolNew(context, false);
                    }
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("EditorActivity", "entry record activity");
                    Intent intent = new Intent(context, ConfigVoiceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData",
                            mediaDatabase);
                    intent.putExtra("musicset_video", 50);
                    intent.putExtra("musicset_voice", 50);

                    float tepTime = playerController.getRenderTime();
                    intent.putExtra("editorRenderTime", tepTime);
                    intent.putExtra("editorClipIndex", playerController2.getClipIndexAt(tepTime));
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    if (playerController != null) {
                        playerController.setTrackLayer(1);
                    }
                    break;
                case "CLICK_ADVACNE_SOUND":
                    jsonObject.put("功能", "音效");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("EditorActivity", "entry record activity");
                    Intent intent5 = new Intent(context, ConfigSoundEffectActivity.class);
                    Bundle bundle5 = new Bundle();
                    bundle5.putSerializable("serializableImgData",
                            mediaDatabase);
                    intent5.putExtra("musicset_video", 50);
                    intent5.putExtra("musicset_voice", 50);
                    float tempoTime2 = playerController.getRenderTime();
                    intent5.putExtra("editorRenderTime", tempoTime2);
                    intent5.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime2));
                    intent5.putExtra("glWidthEditor", glViewWidth);
                    intent5.putExtra("glHeightEditor", glHeight);
                    intent5.putExtras(bundle5);
                    startActivityForResult(intent5, 2);
                    if (playerController != null) {
                        playerController.setTrackLayer(1);
                    }
                    break;

                case "CLICK_ADVACNE_TEXT":
                    jsonObject.put("功能", "字幕");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_TEXT");
                    Logger.info("cxs", "toolbox_text");
                    if (PreferenceUtil.isTextToolNew(context)) {
                        PreferenceUtil.setTextToolNew(context, false);
                    }
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Intent intentText = new Intent(context, ConfigTextActivity.class);
                    Bundle bundleText = new Bundle();
                    bundleText.putSerializable("serializableImgData",
                            mediaDatabase);
                    tempoTime = playerController.getRenderTime();
                    intentText.putExtra("editorRenderTime", tempoTime);
                    intentText.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime));
                    intentText.putExtra("glWidthEditor", glViewWidth);
                    intentText.putExtra("glHeightEditor", glHeight);
                    // The text screen is told which editor opened it through this type string.
                    intentText.putExtra("editor_type", "editor_video_activity");
                    intentText.putExtras(bundleText);
                    startActivityForResult(intentText, 2);
                    break;

                case "CLICK_ADVACNE_FX_FILTER":
                    jsonObject.put("功能", "滤镜");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Intent intent4 = new Intent(context, ConfigFilterActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putSerializable("serializableImgData",
                            mediaDatabase);
                    float tempoTime1 = playerController.getRenderTime();
                    intent4.putExtra("editorRenderTime", tempoTime1);
                    intent4.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime1));
                    intent4.putExtra("glWidthEditor", glViewWidth);
                    intent4.putExtra("glHeightEditor", glHeight);
                    intent4.putExtras(bundle4);
                    startActivityForResult(intent4, 10);
                    break;

                case "CLICK_ADVACNE_TRANS":
                    jsonObject.put("功能", "转场");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Intent intentTrans = new Intent(context, ConfigTransActivity.class);
                    Bundle bundleTrans = new Bundle();
                    bundleTrans.putSerializable("serializableImgData",
                            mediaDatabase);
                    float tempoTime3 = playerController.getRenderTime();
                    intentTrans.putExtra("editorRenderTime", tempoTime3);
                    intentTrans.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime3));
                    intentTrans.putExtra("glWidthEditor", glViewWidth);
                    intentTrans.putExtra("glHeightEditor", glHeight);
                    intentTrans.putExtras(bundleTrans);
                    startActivityForResult(intentTrans, 10);
                    break;

                case "CLICK_ADVACNE_GIF":
                    jsonObject.put("功能", "GIF");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_GIF");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("cxs", "toolbox_gif");

                    Intent intent3 = new Intent(context, ConfigGifActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("serializableImgData",
                            mediaDatabase);
                    float tempoTime5 = playerController.getRenderTime();
                    intent3.putExtra("editorRenderTime", tempoTime5);
                    intent3.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime5));
                    intent3.putExtra("glWidthEditor", glViewWidth);
                    intent3.putExtra("glHeightEditor", glHeight);
                    intent3.putExtras(bundle3);
                    startActivityForResult(intent3, 2);

                    break;
                case "CLICK_ADVACNE_STICKER":
                    jsonObject.put("功能", "表情");
                    WindowHelper.reportEvent(this,
                            "CLICK_EDITOR_SCREEN_STICKER");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("cxs", "toolbox_sticker");
                    Intent intentStickerImg = new Intent(context, ConfigStickerActivity.class);
                    Bundle bundleStickerImg = new Bundle();
                    bundleStickerImg.putSerializable("serializableImgData",
                            mediaDatabase);
                    float tempoTime6 = playerController.getRenderTime();
                    intentStickerImg.putExtra("editorRenderTime", tempoTime6);
                    intentStickerImg.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime6));
                    intentStickerImg.putExtra("glWidthEditor", glViewWidth);
                    intentStickerImg.putExtra("glHeightEditor", glHeight);
                    intentStickerImg.putExtras(bundleStickerImg);
                    startActivityForResult(intentStickerImg, 2);
                    break;
                case "CLICK_ADVACNE_DRAW":
                    jsonObject.put("功能", "涂鸦");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Logger.info("cxs", "toolbox_draw");
                    Intent intentDraw = new Intent(context, ConfigDrawActivity.class);
                    Bundle bundleDraw = new Bundle();
                    bundleDraw.putSerializable("serializableImgData",
                            mediaDatabase);
                    intentDraw.putExtras(bundleDraw);
                    float tempoTime4 = playerController.getRenderTime();
                    intentDraw.putExtra("editorRenderTime", tempoTime4);
                    intentDraw.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime4));
                    intentDraw.putExtra("glWidthEditor", glViewWidth);
                    intentDraw.putExtra("glHeightEditor", glHeight);
                    startActivityForResult(intentDraw, 2);
                    break;
                case "CLICK_ADVACNE_ADDCLIP":  //添加
                    jsonObject.put("功能", "添加片段");
                    View viewAdd = LayoutInflater.from(this).inflate(R.layout.dialog_add_clip_select, null);
                    final Dialog dialog = new Dialog(context, R.style.fade_dialog_style);
                    dialog.setContentView(viewAdd);

                    Window window = dialog.getWindow();
                    // set width to the whole screen
                    WindowManager.LayoutParams wl = window.getAttributes();
                    // Full width and bottom gravity make the dialog a bottom sheet spanning the
                    // screen.
                    wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    wl.gravity = Gravity.BOTTOM;
                    window.setAttributes(wl);

                    LinearLayout rv_select_clips_editor = (LinearLayout) viewAdd.findViewById(R.id.rv_select_clips_editor);
                    LinearLayout rv_add_blank_clips_editor = (LinearLayout) viewAdd.findViewById(R.id.rv_add_blank_clips_editor);

                    rv_select_clips_editor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The premium flag is raised only when a previous load type exists and
                            // differs from "image/video", which is the type this picker is opened
                            // with.
                            if (MainActivity.lastValue != null && !MainActivity.lastValue.equals("image/video")) {
                                MainActivity.isPremiumFlag = true;
                            }
                            Intent newIntent = new Intent();
                            newIntent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                            Bundle newBundle = new Bundle();
                            newBundle.putSerializable("serializableImgData", mediaDatabase);
                            newIntent.putExtra("type", "output");
                            newIntent.putExtra("load_type", "image/video");
                            newIntent.putExtra("bottom_show", "true");
                            newIntent.putExtra("isEditorAddClip", true);
                            // The picker runs in moment mode when square mode is on or videoMode
                            // is 1.
                            newIntent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
                            newIntent.putExtra("editortype", "editor_video");
                            newIntent.putExtras(newBundle);
                            startActivityForResult(newIntent, 4);
                        }
                    });

                    rv_add_blank_clips_editor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            WindowHelper.reportEvent(context,
                                    "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                            Intent newIntent2 = new Intent();
                            newIntent2.setClass(context, PaintNewClipActivity.class);
                            newIntent2.putExtra("type", "isFromEditorActivity");
                            newIntent2.putExtra("glWidthEditor",
                                    glViewWidth);
                            newIntent2.putExtra("glHeightEditor",
                                    glHeight);
                            newIntent2
                                    .putExtra(
                                            "clips_number",
                                            mediaDatabase.getClipArray().size());
                            startActivityForResult(newIntent2, 5);
                        }
                    });
                    // The sheet is shown only while this activity is visible and not finishing, so
                    // no window is added for a screen that is going away.
                    if (!isFinishing()) {
                        if (isActivityVisible) {
                            dialog.show();
                        }
                    }
                    break;
                case "CLICK_ADVACNE_EDIT":  //片段编辑
                    jsonObject.put("功能", "片段编辑");
                    isExportStarted = true;
                    autoPlayEnabled = false;
                    Intent intent2 = new Intent(context, EditorClipActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("serializableImgData",
                            mediaDatabase);
                    float tempoTime7 = playerController.getRenderTime();
                    intent2.putExtra("editorRenderTime", tempoTime7);
                    intent2.putExtra("editorClipIndex", playerController2.getClipIndexAt(tempoTime7));
                    intent2.putExtra("glWidthEditor", glViewWidth);
                    intent2.putExtra("glHeightEditor", glHeight);
                    intent2.putExtra("load_type", mediaType);
                    intent2.putExtra("startType", "tab_pro_edit");
                    intent2.putExtras(bundle2);
                    startActivityForResult(intent2, 10);
                    break;
            }
            //上传浏览页面统计
            StatisticsReporter.onEvent("点击高级编辑", jsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private FxSoundService fxSoundService = null;
    private MyView playerController = null;
    private ClipManager playerController2 = null;
    private MediaDatabase mediaDatabase = null;

    /**
     * clickCount is meaningful only while fullscreenTipShown is true; it counts the swallowed
     * toolbox clicks.
     */
    private boolean isActivityVisible = false; private boolean fullscreenTipShown = false; private int clickCount = 0; private boolean hasFilterChanged = false;

    /**
     * Saves the project on a background thread
     */
    public void saveProjectAsync() {
        // The draft is written on a new thread each call, so the UI thread is not blocked by the
        // database write.
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getSaDbHelper().saveDraft(mediaDatabase);
            }
        }.start();
    }

    private boolean dirty = false;

    /**
     * Apply filter effect mode
     *
     * @param decardtype Filter type Filter identifier id
     * @param fxSetName  Filter application mode
     */
    public void applyFilterMode(int decardtype,
                                FxManager.FxSetMode fxSetName, boolean autoNotApply, boolean autoApply) {
        int[] autoValues = null;

        if (fxSetName == FxManager.FxSetMode.SET_ONE_SELECT_VALUES) {
            FxFilterEntity fxf = new FxFilterEntity();
            fxf.index = decardtype;
            fxf.startTime = 0.0f;
            // The end time is far past any start time used here, so the filter range is open-ended
            // in practice.
            fxf.endTime = 10000000000.0f;
            fxf.filterId = FxManager.mapFxTypeToId(decardtype);
            fxf.isTheme = autoNotApply;

            // The current clip is fetched lazily. If there is still none, the method returns
            // before setmFilterMode, the rewind and the save, so nothing about the project
            // changes.
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (null == currentClip) {
                    return;
                }
            }
            currentClip.setFxFilter(fxf);
            autoPlayEnabled = false;

            mediaDatabase.setFX_CURRENT_VALUES(fxf.filterId);

        } else if (fxSetName == FxManager.FxSetMode.SET_ALL_AUTO_VALUES) {

            // One value is produced per clip, so the array index matches the clip index in the
            // loop below.
            autoValues = FxManager.createRandomFxOrder(
                    mediaDatabase.getClipArray().size(),
                    FxManager.FxAutoType.FX_AUTO, autoNotApply);
            for (int iElement = 0; iElement < mediaDatabase.getClipArray()
                    .size(); iElement++) {
                MediaClip mClip = mediaDatabase.getClipArray().get(iElement);
                // Each clip gets a new filter if this is not a theme change, or if autoApply
                // forces it, or if the clip has no filter yet (null, or index -1 or below). On a
                // theme change without autoApply, filters the user already chose are kept.
                if (!autoNotApply || autoApply || null == mClip.fxFilterEntity || mClip.fxFilterEntity.index <= -1) {
                    Logger.debug(
                            "autoValues by FX", "" + autoValues[iElement]);
                    FxFilterEntity fxf = new FxFilterEntity();
                    fxf.index = autoValues[iElement];
                    // The start is this clip's start time divided by 1000. The end adds the
                    // current clip's duration, also divided by 1000.
                    fxf.startTime = getClipStartTime(iElement) / 1000;
                    fxf.endTime = fxf.startTime
                            + mediaDatabase.getCurrentClip().duration
                            / 1000;
                    fxf.filterId = FxManager.mapFxTypeToId(autoValues[iElement]);
                    fxf.isTheme = autoNotApply;
                    mClip.setFxFilter(fxf);
                }
            }
        } else if (fxSetName == FxManager.FxSetMode.SET_ALL_SELECT_VALUES) {
            // A single entity instance is shared by every clip that passes the check below, so a
            // later change to one clip's filter object is seen by all of them.
            FxFilterEntity fxf = new FxFilterEntity();
            fxf.index = decardtype;
            fxf.startTime = 0.0f;
            fxf.endTime = 10000000000.0f;
            fxf.isTheme = autoNotApply;
            // On a theme change the index is already a filter id and is stored as is; otherwise it
            // is a type and must be mapped.
            if (autoNotApply) {
                fxf.filterId = fxf.index;
            } else {
                fxf.filterId = FxManager.mapFxTypeToId(fxf.index);
            }
            ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();
            if (mediaList != null) {
                for (int iElement = 0; iElement < mediaDatabase.getClipArray()
                        .size(); iElement++) {
                    MediaClip mClip = mediaDatabase.getClipArray().get(
                            iElement);
                    if (!autoNotApply || autoApply || null == mClip.fxFilterEntity || mClip.fxFilterEntity.index <= -1) {
                        mClip.setFxFilter(fxf);
                    }
                }
            }
        }  else if (fxSetName == FxManager.FxSetMode.SET_ALL_NULL) {
            // Clearing applies index 0 to every clip unconditionally, ignoring autoApply and
            // existing filters. The current value is then marked -1.
            FxFilterEntity fxf = new FxFilterEntity();
            fxf.index = 0;
            fxf.filterId = FxManager.mapFxTypeToId(0);
            fxf.startTime = 0.0f;
            fxf.endTime = 10000000000.0f;
            fxf.isTheme = autoNotApply;

            for (int iElement = 0; iElement < mediaDatabase.getClipArray()
                    .size(); iElement++) {
                mediaDatabase.getClipArray().get(iElement).setFxFilter(fxf);
            }
            // The current value -1 marks that no filter is selected after clearing.
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        // The filter mode is recorded for every mode, including theme changes, which return just
        // below.
        mediaDatabase.setmFilterMode(decardtype);
        if (autoNotApply) {
            //如果是主题更换，则不保存，不需要重新设置播放开始时间，片段信息记录即可
            return;
        }
        // Rewind playback to the start of the first clip
        if (playerController.isRendering()) {
            playerController.pauseRender();
            playerController.stopVideoClips();
            stopAudioServices();
        }
        playerController.seekToTime(0.0f);
        MediaClip mClip = mediaDatabase.getClip(0);
        if (mClip != null) {
            // The seek to time 0 is followed by a video seek to the first clip's trim start,
            // because the first clip may not begin at its source's start.
            playerController.seekVideo(mClip.getTrimStartTime());
        }
        // This flag is set before message 10 is posted, so the handler already sees it when it
        // runs.
        hasFilterChanged = true;
        if (null != playbackHandler) {
            Message message = playbackHandler.obtainMessage(10);
            playbackHandler.sendMessage(message);
        }
        saveProjectAsync();
    }

    /**
     * Makes the clip at the given index current, falling back to the first clip
     *
     * @param index Index of the clip to select
     * @param autoNotSave When true, the player state is not synced
     */
    public void setCurrentClipIndex(int index, boolean autoNotSave) {
        // An index at or past the clip count is ignored entirely, and isExecution stays untouched.
        // If the database returns no current clip for the index, selection falls back to clip 0.
        if (null != mediaDatabase && index < mediaDatabase.getClipArray().size()) {
            mediaDatabase.setCurrentClip(index);

            currentClip = mediaDatabase.getCurrentClip();
            if (null == currentClip) {
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }

            // With autoNotSave true, only the database selection changes and the player is not
            // resynced.
            if (!autoNotSave) {
                // syncPlayerState is passed -1 here.
                syncPlayerState(-1);
            }
            mediaDatabase.isExecution = true;
        }

    }


    /**
     * Shows the prompt to purchase Pro for 4K
     */
    public void show4kProDialog() {
        WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_SHOW");
        String strEdit = getString(R.string.setting_purchase);
        // The app name in the content string is swapped for another name before display. The
        // leading space in the replacement is kept as is.
        Dialog dialog4kHelp = SoundDialogs.showTipsDialogFull(this, getString(R.string.choose_4k_buypro_title), getResources().getString(R.string.choose_4k_buypro_content).replace("V Recorder", " Master Recorder"), true, false, new View.OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                WindowHelper.reportEvent(context, "EDITOR_ACTIVITY_ACTION_4KVIDEO_PRO_BUY");

                VideoEditorApplication.openPlayStore(context,
                        "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button leaves the editor for the main pager.
                VideoEditorApplication.startMainPager(EditorActivity.this);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key on the dialog also opens the main pager. Returning false leaves the key
                // unconsumed, so the dialog still handles it, for example back still dismisses it.
                VideoEditorApplication.startMainPager(EditorActivity.this);
                return false;
            }
        }, false);
        ((Button) dialog4kHelp
                .findViewById(R.id.bt_dialog_ok)).setText(strEdit);
        ((Button) dialog4kHelp
                .findViewById(R.id.bt_dialog_cancel))
                .setTextColor(
                        getResources().getColor(
                                R.color.bt_dialog_cancel_color));
    }

}
