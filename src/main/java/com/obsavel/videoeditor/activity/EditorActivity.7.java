package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.RepeatingToast;
import com.obsavel.videoeditor.tool.SizeConstants;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.util.DeviceUtil;
import app.util.ExportCrashUtil;
import app.util.FileUtil;
import app.util.ProChecks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import app.event.EventBus;
import app.event.EventListener;
import app.event.EventMessage;
import app.audiomix.ExportNotifier;
import app.audiomix.FxManager;
import app.audiomix.ToolboxItems;
import app.download.DownloadListener2;
import app.download.MaterialDownloader;
import app.prefs2.ClipManager;
import app.prefs2.UserInfoPrefs;
import editor.render.MyView;

/**
 * Editor screen that hosts the GL preview, effect/music/theme lists,
 * and export flow.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2, View.OnClickListener {
    public static int glContainerSize;
    /**
     * Parallel arrays: entry i of the icons pairs with entry i of the names on the music tab.
     */
    public static int[] musicItemIcons = {com.dravelor.recorder.editor.R.drawable.icon_music_local,
            com.dravelor.recorder.editor.R.drawable.icon_effect_none};
    public static int[] musicItemNames = {com.dravelor.recorder.editor.R.string.music_preload_loacal,
            com.dravelor.recorder.editor.R.string.effectnone};
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    /**
     * Static, so every instance shares it; onPlayStateChanged sets it back to true.
     */
    public static boolean autoPlayOnReady = true;
    private CustomProgressDialog loadingDialog;
    private RelativeLayout topBarLayout;
    private TextView durationTextView;
    private LinearLayout controlBarLayout;
    private RelativeLayout editorContainer;
    private boolean stopExportPressed;
    private RelativeLayout previewLayout;
    private MSeekbarNew progressSeekBar;
    private TextView currentTimeTextView;
    private LinearLayout playButtonLayout;
    private Button proButton;
    private Button fullScreenButton;
    private MaterialEventListener eventListener;
    private boolean isEditorInitialized;
    public Context context;
    private boolean hasResumed;
    int renderViewWidth;
    int renderViewHeight;
    private int currentTab;
    private HorizontalListView itemListView;
    private LinearLayout musicVolumeLayout;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private SeekBar musicVolumeSeekBar;
    int exportType = 0;
    int previewMode = 0;
    int lastGlViewHeight = 0;
    int lastGlViewWidth = 0;
    int currentAspectMode = -1;
    Dialog exportDialog = null;
    boolean exportStopped = false;
    boolean isExporting = false;
    private int editMode = 0;
    boolean needRefresh = false;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private MyView editorPlayer = null;
    private ClipManager clipManager = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int exportSizeType = 0;
    private int seekPosition = 0;
    private boolean isSeeking = false;
    private ExportNotifier exportNotifier = null;
    private float renderTime = 0.0F;
    private boolean forceResizeGlView = false;
    private boolean userPaused = false;
    private boolean hasExported = false;
    private boolean isForeground = false;
    private boolean needSave = false;

    private class MaterialEventListener implements EventListener {
        @Override
        public void onEvent(EventMessage message) {
            // Must stay in step with the codes registered in registerEventListeners.
            switch (message.getCode()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshMaterialList();
                    break;
                default:
                    break;
            }
        }
    }

    // Rebuilds the GL preview when the output size changes, then resets playback.
    private void changeGlViewSizeDynamic(boolean resetPlay) {
        // computeGlViewSize returns {aspect mode, width, height}; width and height are published
        // to the static fields and SizeConstants.
        int[] size = computeGlViewSize();
        int aspectMode = size[0];
        int width = glViewWidth = size[1];
        glViewHeight = size[2];
        SizeConstants.glWidth = width;
        SizeConstants.glHeight = glViewHeight;
        // Compared before currentAspectMode is updated below, so this matches the previous build.
        if (currentAspectMode == aspectMode) {
            MediaPin.reset();
        }
        boolean forceResize = this.forceResizeGlView;
        int resetMessage = 9;
        // With the same aspect mode, a live player and no forced resize, the player is reused and
        // only the clip manager is rebuilt below.
        if (!forceResize && currentAspectMode == aspectMode && editorPlayer != null) {
            clipManager = null;
        } else {
            // The force flag is one-shot: it is consumed here, so the next call can reuse the
            // player again.
            this.forceResizeGlView = false;
            if (editorPlayer != null) {
                // The old player is stopped, detached and released before the replacement is
                // created.
                stopPlayer();
                editorContainer.removeView(editorPlayer.getRenderView());
                editorPlayer.release();
                editorPlayer = null;
            }
            Logger.info("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.clearVideoPath();
            clipManager = null;
            editorPlayer = new MyView(this, this.handler);
            Logger.info("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + glViewWidth + " myViewHeight2:" + glViewHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
            editorPlayer.getRenderView().setLayoutParams(params);
            FxManager.setGlViewSize(glViewWidth, glViewHeight);
            editorPlayer.getRenderView().setVisibility(0);
            // The full-screen button is repositioned only when screen width times height is at
            // least 384000; 480x800 qualifies exactly.
            if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight >= 384000) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context,
                        28.0F), DensityUtil.dip2px(context, 28.0F));
                // 12 and 9 are ALIGN_PARENT_BOTTOM and ALIGN_PARENT_LEFT.
                params1.addRule(12);
                params1.addRule(9);
                // The margins move the button from the container corner into the corner of the
                // centred preview. With a 1080 container and a 608-wide view, the left inset is
                // (1080-608)/2 = 236 px plus 7 dp.
                params1.setMargins((glContainerSize - glViewWidth) / 2 + DensityUtil.dip2px(context, 7.0F), 0, 0,
                        (glContainerSize - glViewHeight) / 2 + DensityUtil.dip2px(context, 6.0F));
                fullScreenButton.setLayoutParams(params1);
            }
            if (ProChecks.isFeatureEnabled(context)) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context,
                        92.0F), DensityUtil.dip2px(context, 38.0F));
                // A screen area of exactly 153600, such as 320x480, puts the button top-right
                // (rules 10 and 11); any other area puts it bottom-right (rules 12 and 11).
                if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 153600) {
                    params1.addRule(10);
                    params1.addRule(11);
                    params1.setMargins(0, (glContainerSize - glViewHeight) / 2 + DensityUtil.dip2px(context, 6.0F),
                            (glContainerSize - glViewWidth) / 2 + DensityUtil.dip2px(context, 7.0F), 0);
                } else {
                    params1.addRule(12);
                    params1.addRule(11);
                    params1.setMargins(0, 0, (glContainerSize - glViewWidth) / 2 + DensityUtil.dip2px(context, 7.0F),
                            (glContainerSize - glViewHeight) / 2 + DensityUtil.dip2px(context, 6.0F));
                }
                proButton.setLayoutParams(params1);
                proButton.setVisibility(0);
            }
            // Zoom is reconsidered only once a previous size exists (last width non-zero) and a
            // project is loaded, so the first build never clears it.
            int lastWidth = lastGlViewWidth;
            if (lastWidth != 0 && mediaDatabase != null) {
                int newWidth = glViewWidth;
                if (lastWidth != newWidth || lastGlViewHeight != glViewHeight) {
                    // Widths are compared after rounding down to a multiple of 16.
                    if (lastWidth - lastWidth % 16 == newWidth - newWidth % 16) {
                        // Same 16-pixel width bucket: zoom survives unless the height moved by 125
                        // or more, or the old or new size is square. For example, 720x1280 to
                        // 727x1200 keeps zoom, because both widths round to 720 and the height
                        // changes by 80. 720x1280 to 720x1150 clears it.
                        int lastHeight = lastGlViewHeight;
                        int newHeight = glViewHeight;
                        if (lastHeight != newHeight && Math.abs(lastHeight - newHeight) >= 125 || glViewWidth == glViewHeight
                                || lastGlViewWidth == lastGlViewHeight) {
                            mediaDatabase.clearClipZoomValue();
                        }
                    } else {
                        // Widths in different 16-pixel buckets, such as 704 and 720, always clear
                        // the per-clip zoom.
                        mediaDatabase.clearClipZoomValue();
                    }
                }
            }
            // The container is emptied before the new render view is added, and the bars are
            // raised so they stay above it.
            editorContainer.removeAllViews();
            editorContainer.addView(editorPlayer.getRenderView());
            topBarLayout.bringToFront();
            controlBarLayout.bringToFront();
            // Recorded only when the player is rebuilt; the reuse path already matched it.
            currentAspectMode = aspectMode;
        }
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);
        lastGlViewWidth = glViewWidth;
        lastGlViewHeight = glViewHeight;
        // The render view reports 0 before its first layout pass, so the requested GL size is used
        // until it is measured.
        renderViewWidth = editorPlayer.getRenderView().getWidth() == 0 ? glViewWidth : editorPlayer.getRenderView().getWidth();
        renderViewHeight = editorPlayer.getRenderView().getHeight() == 0 ? glViewHeight : editorPlayer.getRenderView().getHeight();
        // clipManager is set to null on both paths above, so this block always runs and binds a
        // fresh ClipManager to the current player.
        if (clipManager == null) {
            // The range is inclusive, 0 to size-1: three clips give 0..2, and an empty array
            // passes 0..-1.
            editorPlayer.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
            clipManager = new ClipManager(this, editorPlayer, this.handler);
            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message message = new Message();
            // Sends 9 when resetPlay is true and 8 otherwise; nothing is sent if the handler is
            // already null.
            message.what = !resetPlay ? 8 : resetMessage;
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Synchronized with the other unbind methods on this activity, so two callers cannot both pass
     * the null check for the same service.
     */
    private synchronized void unbindAudioService() {
        AudioClipService service = audioClipService;
        if (service == null) {
            return;
        }
        try {
            service.s();
            // The field is cleared before unbinding, so a later call returns early. If s() throws,
            // the field keeps its value and the next call tries again.
            audioClipService = null;
            unbindService(audioServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null entity hides the volume row; each view is null-checked on its own.
     */
    private void updateVolumeViews(SoundEntity entity) {
        if (entity != null) {
            LinearLayout volumeLayout = this.musicVolumeLayout;
            if (volumeLayout != null) {
                volumeLayout.setVisibility(0);
            }
            SeekBar volumeSeekBar = this.musicVolumeSeekBar;
            if (volumeSeekBar != null) {
                volumeSeekBar.setProgress(entity.musicset_video);
            }
            TextView videoText = this.videoVolumeText;
            if (videoText != null) {
                videoText.setText(entity.musicset_video + "%");
            }
            TextView musicText = this.musicVolumeText;
            if (musicText != null) {
                // Subtraction runs before string concatenation: musicset_video 30 shows video 30%
                // and music 70%.
                musicText.setText(100 - entity.musicset_video + "%");
            }
        } else {
            LinearLayout volumeLayout = this.musicVolumeLayout;
            if (volumeLayout != null) {
                volumeLayout.setVisibility(8);
            }
        }
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    // Builds the item list for a tab: 0 themes, 1 filters, 2 music, 3 advanced tools.
    private List<SimpleInf> getItemList(int type) {
        List<SimpleInf> list = new ArrayList<>();
        int index = 0;
        if (type != 0) {
            int[] icons = null;
            int[] names;
            if (type != 1) {
                if (type != 2) {
                    if (type == 3) {
                        List<Integer> sortIds = UserInfoPrefs.getAdvanceEditSortList(context);
                        List<Integer> missingIds = new ArrayList<>();
                        int size = sortIds.size();
                        // A saved order is discarded and rebuilt from the defaults when it is
                        // absent, empty or holds 20 or more ids.
                        if (!UserInfoPrefs.hasAdvanceEditSortList(this) || size <= 0 || size >= 20) {
                            sortIds.clear();
                            while (true) {
                                int[] defaultIds = ToolboxItems.defaultIds;
                                if (index >= defaultIds.length) {
                                    break;
                                }
                                SimpleInf inf = ToolboxItems.getItem(context, defaultIds[index]);
                                if (inf != null) {
                                    list.add(inf);
                                    int[] ids = ToolboxItems.defaultIds;
                                    // Id 13 is left out of the loop and appended after it, so it
                                    // is always last in the saved order, while the returned list
                                    // keeps it at its default position.
                                    if (ids[index] != 13) {
                                        sortIds.add(Integer.valueOf(ids[index]));
                                    }
                                }
                                index++;
                            }
                            sortIds.add(Integer.valueOf(13));
                        } else {
                            // Saved ids with no matching tool are collected here and removed from
                            // the saved order afterwards, not while iterating.
                            for (int i = 0; i < size; i++) {
                                Integer id = sortIds.get(i);
                                SimpleInf inf = ToolboxItems.getItem(context, id);
                                if (inf != null) {
                                    list.add(inf);
                                } else {
                                    missingIds.add(id);
                                }
                            }
                            for (int i = 0; i < missingIds.size(); i++) {
                                sortIds.remove(missingIds.get(i));
                            }
                            // Tools added since the order was saved go to the front.
                            int savedCount = sortIds.size();
                            // Ids in allIds past the saved count are treated as new, and each is
                            // inserted at index 0, so they end up reversed. With 10 saved and 12
                            // known, allIds[11] comes first, then allIds[10]. This relies on new
                            // tools being appended at the end of allIds.
                            if (savedCount < ToolboxItems.allIds.length) {
                                while (true) {
                                    int[] allIds = ToolboxItems.allIds;
                                    if (savedCount >= allIds.length) {
                                        break;
                                    }
                                    SimpleInf inf = ToolboxItems.getItem(context, allIds[savedCount]);
                                    if (inf != null) {
                                        list.add(0, inf);
                                        sortIds.add(0, Integer.valueOf(ToolboxItems.allIds[savedCount]));
                                    }
                                    savedCount++;
                                }
                            }
                        }
                        // The corrected order is written back on every call, including a freshly
                        // rebuilt default.
                        UserInfoPrefs.setAdvanceEditSortList(context, sortIds);
                        return list;
                    }
                    names = null;
                } else {
                    icons = musicItemIcons;
                    names = musicItemNames;
                }
            } else {
                // Each of the 32 filter slots maps to a filter id, then to its icon (key 1) and
                // name (key 2).
                icons = new int[32];
                names = new int[32];
                for (int i = 0; i < 32; i++) {
                    int filterId = FxManager.getFilterId(i);
                    icons[i] = FxManager.getFilterValue(filterId, 1);
                    names[i] = FxManager.getFilterValue(filterId, 2);
                }
            }
            // clickEventNames is indexed in step with icons, so it must hold at least as many
            // entries as the longest icon array (32 for filters).
            for (; index < icons.length; index++) {
                SimpleInf inf = new SimpleInf();
                inf.drawable = icons[index];
                inf.text = getResources().getString(names[index]);
                inf.setEventName(clickEventNames[index]);
                list.add(inf);
            }
            return list;
        }
        // Theme tab order: the "more" entry (id -2), the fx 0 entry, recommended themes, the
        // default theme id 1, downloaded themes not already recommended, then three built-in
        // themes.
        SimpleInf inf = new SimpleInf();
        inf.drawable = com.dravelor.recorder.editor.R.drawable.ic_theme_download;
        inf.text = getResources().getString(com.dravelor.recorder.editor.R.string.editor_theme_more);
        inf.id = -2;
        list.add(inf);
        SimpleInf inf1 = new SimpleInf();
        inf1.drawable = FxManager.getFxIntValueOrDefault(0, 1);
        inf1.text = getResources().getString(FxManager.getFxIntValueOrDefault(0, 2).intValue());
        list.add(inf1);
        List<SimpleInf> materialItems = new ArrayList<>();
        // Downloaded materials of types 5 and 14 are shown together, with the type-14 list
        // appended to the type-5 list.
        List<Material> list2 = VideoEditorApplication.getInstance().getProjectManager().databaseHelper.getMaterialsByType(5);
        List<Material> list3 = VideoEditorApplication.getInstance().getProjectManager().databaseHelper.getMaterialsByType(14);
        if (list2 == null) {
            list2 = list3;
        } else {
            list2.addAll(list3);
        }
        Map<Integer, SimpleInf> downloadedMap = new HashMap<>();
        ArrayList<Material> pendingMaterials = new ArrayList<>();
        int size = list2.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Material material = list2.get(i);
                SimpleInf item = new SimpleInf();
                item.id = material.getId();
                item.musicId = material.getMusic_id();
                item.drawable = 0;
                String savePath = item.path = material.getSave_path();
                String separator = File.separator;
                // Save paths get a trailing separator, so "/a/theme" becomes "/a/theme/" and the
                // icon file names can be appended.
                if (!savePath.endsWith(separator)) {
                    item.path = item.path + separator;
                }
                File file = new File(item.path + "icon.png");
                if (!file.exists()) {
                    file = new File(item.path + "_icon.png");
                }
                // With neither icon.png nor _icon.png on disk, the path falls back to the
                // material's icon field.
                if (!file.exists()) {
                    item.path = material.getMaterial_icon();
                }
                item.text = material.getMaterial_name();
                item.verCode = material.getVer_code();
                materialItems.add(item);
                // Downloaded items are indexed by id, so a recommended theme that is already
                // downloaded reuses this entry instead of being queued.
                downloadedMap.put(item.id, item);
                Logger.debug("DownMaterial", "material: " + material.getMaterial_name() + " | inf.verCode: " + item.verCode);
            }
        }
        String jsonString = AppPrefs.getThemeRecommendMaterialList(context);
        Map<Integer, Integer> recommendedIds = new HashMap<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int id = jsonObject.getInt("id");
                    SimpleInf item;
                    if (downloadedMap.containsKey(id)) {
                        item = downloadedMap.get(id);
                    } else {
                        item = new SimpleInf();
                        item.id = id;
                        item.musicId = jsonObject.getInt("music_id");
                        item.drawable = 0;
                        item.path = jsonObject.getString("material_icon");
                        item.text = jsonObject.getString("material_name");
                        item.verCode = jsonObject.getInt("ver_code");
                        item.isPro = jsonObject.getInt("is_pro");
                        item.setDownZipUrl(jsonObject.getString("down_zip_url"));
                        item.setDownZipMusicUrl(jsonObject.getString("down_zip_music_url"));
                        item.needDownload = 1;
                    }
                    if (item.needDownload == 1) {
                        Material material = new Material();
                        material.setId(item.id);
                        material.setMaterial_name(item.text);
                        material.setMaterial_icon(item.path);
                        material.setMaterial_type(5);
                        material.setMusic_id(item.musicId);
                        material.setIs_pro(item.isPro);
                        material.setDown_zip_url(item.getDownZipUrl());
                        material.setDown_zip_music_url(item.getDownZipMusicUrl());
                        pendingMaterials.add(material);
                        item.setMaterial(material);
                    }
                    list.add(item);
                    recommendedIds.put(item.id, item.id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleInf defaultTheme = new SimpleInf();
        defaultTheme.id = 1;
        defaultTheme.drawable = FxManager.getFxIntValueOrDefault(1, 1);
        defaultTheme.text = getResources().getString(FxManager.getFxIntValueOrDefault(1, 2).intValue());
        defaultTheme.needDownload = 0;
        list.add(defaultTheme);
        // Downloaded themes that are also recommended were added above and are skipped here.
        if (size > 0) {
            for (SimpleInf item : materialItems) {
                if (!recommendedIds.containsKey(item.id)) {
                    list.add(item);
                }
            }
            materialItems.clear();
        }
        // themeIndex is incremented before use, so theme ids come from getThemeId(1) to
        // getThemeId(3).
        int themeIndex = 0;
        while (themeIndex < 3) {
            SimpleInf item = new SimpleInf();
            themeIndex++;
            int themeId = FxManager.getThemeId(themeIndex);
            item.id = themeId;
            item.musicId = FxManager.getFxIntValueOrDefault(themeId, 7);
            item.drawable = FxManager.getFxIntValueOrDefault(themeId, 1);
            item.text = getResources().getString(FxManager.getFxIntValueOrDefault(themeId, 2).intValue());
            String themePath = FxManager.getFxStringValue(themeId, 6);
            int needDownload = FxManager.getFxIntValueOrDefault(themeId, 5);
            // A built-in theme flagged for download counts as present once config.json exists
            // under its path.
            if (needDownload == 1 && FileUtil.isFileExist(themePath + "config.json")) {
                needDownload = 0;
            }
            if (needDownload == 1) {
                Material material = new Material();
                material.setId(item.id);
                material.setMaterial_name(item.text);
                // Built-in themes are queued as type 6, recommended ones as type 5.
                material.setMaterial_type(6);
                material.setMusic_id(item.musicId);
                pendingMaterials.add(material);
                item.setMaterial(material);
            }
            item.downloadProgress = 0;
            item.needDownload = needDownload;
            item.path = themePath;
            list.add(item);
        }
        // All queued materials, recommended and built-in, go to the downloader in one call.
        MaterialDownloader.prepareDownloads(context, pendingMaterials);
        return list;
    }

    // The first press only shows a hint; a second press within two seconds stops the export.
    private void stopExport() {
        if (stopExportPressed) {
            int type = exportType;
            // Type 1 aborts the transcoder. Type 0 aborts the software encoder, or, with hardware
            // encoding, ends the frame loop and also aborts the muxer when muxing in hardware.
            // Other types abort nothing but still mark the export as stopped.
            if (1 == type) {
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (type == 0) {
                if (!FxConfig.useHwEncode) {
                    Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    MyView.encodeFrameIsNotEnded = false;
                    Logger.info("EditorActivity", "Set encodeFrameIsNotEnded----1 = " + MyView.encodeFrameIsNotEnded);
                    if (FxConfig.hwEncodeMux) {
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                    }
                }
            }
            exportStopped = true;
            WindowHelper.reportEvent(context, "OUTPUT_STOP_EXPORTING");
            if (true == FxConfig.renderThreadEnabled) {
                HLRenderThread.stopAll();
                HLRenderThread.release();
            }
            ExportCrashUtil.getInstance().reset();
            // Only export mode 2 resets the output flags and dismisses the export dialog here.
            if (VideoCreator.getExportMode() == 2) {
                MyView.outPutMode = false;
                MyView.exportRunning = false;
                FxConfig.isOutputting = false;
                Logger.info("EditorActivity", "Set MyView.outPutMode----2 = " + MyView.outPutMode);
                isExporting = false;
                Dialog dialog = exportDialog;
                if (dialog != null && dialog.isShowing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
            }
        } else {
            RepeatingToast.showTextWithGravity(getResources().getString(com.dravelor.recorder.editor.R.string.stop_exporting_video_tip), -1, 1);
            // The flag stays true for 2000 ms and is then cleared, so the next press shows the
            // hint again.
            new Thread() {
                @Override
                public void run() {
                    EditorActivity.this.stopExportPressed = true;
                    try {
                        Thread.sleep(2000L);
                        EditorActivity.this.stopExportPressed = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void dismissLoadingDialog() {
        try {
            // Skipped while finishing; dismiss can throw once the dialog's window is gone, so
            // errors are only logged.
            if (!isFinishing()) {
                Dialog dialog = loadingDialog;
                if (dialog != null && dialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindFxSoundService() {
        FxSoundService service = fxSoundService;
        if (service == null) {
            return;
        }
        try {
            service.t();
            fxSoundService = null;
            unbindService(fxServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPlayStateChanged(int state) {
        ClipManager manager = clipManager;
        if (manager != null) {
            manager.setState(state);
        }
        MyView player = editorPlayer;
        if (player != null) {
            player.setState(state);
        }
        // The state has already reached both the clip manager and the player at this point, even
        // when no clip is current.
        if (currentClip == null) {
            return;
        }
        // On state 4 the preview is shown, and playback starts from 0 only when auto-play is on,
        // the user has not paused, the screen is in the foreground and nothing is already playing.
        if (editorPlayer != null && clipManager != null && state == 4) {
            previewLayout.setVisibility(0);
            if (autoPlayOnReady && !userPaused && isForeground && !editorPlayer.isPlaying()) {
                editorPlayer.play();
                editorPlayer.setRenderTime(0.0F);
                updateProgress(0, false);
                updatePlayButton(editorPlayer.isPlaying(), false);
            }
            // This is reset on every state 4, so clearing autoPlayOnReady suppresses only a single
            // automatic start.
            autoPlayOnReady = true;
        }
    }

    /**
     * Requires a non-null editorPlayer; the play button is shown again after stopping.
     */
    private void stopPlayer() {
        editorPlayer.pause();
        editorPlayer.stop();
        onPlayStopped();
        playButtonLayout.setVisibility(0);
    }

    private void exportVideo() {
        Logger.info("showExportDialog", "showExportDialog---44444");
        Tools.loadFfmpegLibrary();
        if (mediaDatabase.isVideosMute) {
            WindowHelper.reportEvent(context, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            WindowHelper.reportEvent(context, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }
        ShareActivity activity = ShareActivity.currentInstance;
        if (activity != null && !activity.finished) {
            activity.finish();
        }
        // The export mode is set to 4 before the size check, so it stays 4 even when the export is
        // refused.
        VideoCreator.setExportMode(4);
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        int size = clipArray.size();
        int tooBig = 0;
        int i = 0;
        while (i < size) {
            MediaClip clip = clipArray.get(i);
            // Only video clips are checked. A clip whose real pixel count exceeds
            // maxWidth*maxHeight refuses the export: with limits of 1920x1080 (2073600), a
            // 3840x2160 clip (8294400) is refused. Because the product is compared, rotation does
            // not matter.
            if (clip.mediaType != VideoEditData.VIDEO_TYPE
                    || clip.getHeightReal() * clip.getWidthReal() <= FxConfig.maxHeight * FxConfig.maxWidth) {
                i++;
                continue;
            }
            HashMap map = new HashMap<>();
            map.put("videowh", clip.getWidthReal() + "*" + clip.getHeightReal());
            map.put("rotation", "" + clip.getVideoRotation());
            map.put("maxwh", FxConfig.maxWidth + "*" + FxConfig.maxHeight);
            map.put("appver", DeviceUtil.getAppVersionName(context));
            map.put("os:", DeviceUtil.getOsVersion());
            map.put("cpuname", DeviceUtil.getCpuName());
            map.put("model", DeviceUtil.getModel());
            map.put("androidid", DeviceUtil.getAndroidId(context));
            // Only the first oversized clip is reported, then the loop stops.
            WindowHelper.reportEventWithParams(context, "TOO_BIG_VIDEO_EXPORT", map);
            tooBig = 1;
            break;
        }
        if (tooBig != 0) {
            RepeatingToast.showTextWithGravity(getResources().getString(com.dravelor.recorder.editor.R.string.too_big_video), -1, 1);
            return;
        }
        MyView.setExportSizeType(exportSizeType);
        Logger.info("EditorActivity", "showExportDialog---33333");
        // Message 20 hands the export to the handler; nothing happens if the handler is null.
        Message message = new Message();
        message.what = 20;
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    private synchronized void unbindVoiceService() {
        VoiceClipService service = voiceClipService;
        if (service == null) {
            return;
        }
        try {
            service.s();
            voiceClipService = null;
            unbindService(voiceServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns false after finishing.
     */
    private boolean exitEditor() {
        finish();
        return false;
    }

    private void registerEventListeners() {
        if (eventListener == null) {
            eventListener = new MaterialEventListener();
        }
        // Codes 6 to 9 must match the cases handled in MaterialEventListener. The listener
        // instance is reused across calls.
        EventBus.getInstance().register(6, eventListener);
        EventBus.getInstance().register(7, eventListener);
        EventBus.getInstance().register(8, eventListener);
        EventBus.getInstance().register(9, eventListener);
    }
}
