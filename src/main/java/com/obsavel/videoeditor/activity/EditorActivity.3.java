package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.RepeatingToast;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.VerticalProgressBar;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.storage.MediaPlayerSources;
import app.util.Stats;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

import app.editor.adapter.ThemeFilterAdapter;
import app.editor.adapter.MaterialBaseAdapter;
import app.editor.adapter.BackgroundAdapter;
import app.prefs2.ClipManager;
import app.util.DeviceUtil;
import app.util.NetworkUtil;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.event.MessageCenter;
import editor.render.MyView;

import app.theme.ThemeEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2, View.OnClickListener
{
    public static String[] materialPaths = { "", "" };
    public static int outputWidth = 0;
    public static int outputHeight = 0;
    public static boolean autoPlayEnabled = true;
    private CustomProgressDialog loadingDialog;
    private TextView durationText;
    private ImageView previewImage;
    private LinearLayout toolbarLayout;
    private RelativeLayout rootLayout;
    private MSeekbarNew progressSeekBar;
    private TextView barLeftText;
    private String mediaType;
    private String editorMode;
    private ExportEventListener eventReceiver;
    private boolean flag1;
    private boolean flag0;
    private Handler uiHandler;
    public Context context;
    private boolean isExportStarted;
    private HorizontalListView clipList;
    private ThemeFilterAdapter clipAdapter;
    private ThemeFilterAdapter effectAdapter;
    private MaterialBaseAdapter materialAdapter;
    int glViewWidth;
    private int extraOffset;
    private ThemeFilterAdapter fxHelper;
    private HorizontalListView effectList;
    private HorizontalListView musicListView;
    private SeekBar volumeSeekBar;
    float currentTime = 0.0f;
    int currentVoicePosition = 0;
    Dialog exportDialog = null;
    boolean isEditorReady = false;
    private int editorState = 0;
    boolean hasPendingPlay = false;
    boolean isDragging = false;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private MyView playerController = null;
    private int defaultVolume = 0;
    private boolean firstThemeSelection = true;
    private ClipManager playerController2 = null;
    private MediaDatabase mediaDatabase = null;
    private float lastPreparedTime = 0.0f;
    private int clipIndex2 = 0;
    private boolean fullscreenTipShown = false;
    private int clickCount = 0;
    private boolean isDragEnabled = false;
    private boolean hasFilterChanged = false;
    private boolean dirty = false;

    /**
     * Built with the looper of the thread that constructs the activity, so download callbacks
     * posted here touch views on that thread. Each case reads its values from the message's data
     * bundle.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 3:
                    // A message without an "item" is dropped before either adapter is refreshed.
                    SiteInfoBean item = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (item == null)
                        return;
                    if (clipAdapter != null)
                    {
                        clipAdapter.notifyDataSetChanged();
                    }
                    if (effectAdapter != null)
                    {
                        effectAdapter.notifyDataSetChanged();
                    }
                    // The space check covers only the bytes still to fetch. For example, a
                    // 10,000,000 byte file with 4,000,000 already downloaded needs 6,000,000 free.
                    // When storage is short this returns early, so the network toast is not shown
                    // on top of it.
                    if (MaterialCache.getFreeSpace() < item.fileSize - item.downloadLength)
                    {
                        RepeatingToast.show(com.dravelor.recorder.editor.R.string.download_sd_full_fail, -1, 0);
                        return;
                    }

                    if (!NetworkUtil.isConnected(context))
                    {
                        RepeatingToast.show(com.dravelor.recorder.editor.R.string.network_bad, -1, 0);
                    }
                    break;
                case 4:
                    int materialID = msg.getData().getInt("materialID");

                    // In easy mode no list rows are updated for a finished download.
                    if ("editor_mode_easy".equalsIgnoreCase(editorMode))
                    {
                        return;
                    }
                    if (clipAdapter != null)
                    {
                        clipAdapter.notifyDataSetChanged();
                    }
                    if (effectAdapter != null)
                    {
                        effectAdapter.notifyDataSetChanged();
                    }

                    if (clipList != null)
                    {
                        // Rows are found by tag strings built from the material id. For example,
                        // id 42 gives "pb42" and "iv_down42". A row that is not currently in the
                        // list yields null and is skipped.
                        VerticalProgressBar pb = (VerticalProgressBar) clipList.findViewWithTag("pb" + materialID);
                        if (pb != null)
                        {
                            if (pb.getVisibility() != View.GONE)
                            {
                                pb.setVisibility(View.GONE);
                            }
                        }
                        ImageView iv_down = (ImageView) clipList.findViewWithTag("iv_down" + materialID);
                        if (iv_down != null)
                        {
                            if (iv_down.getVisibility() != View.GONE)
                            {
                                iv_down.setVisibility(View.GONE);
                            }
                        }

                    }

                    // The same material can appear in both lists, so both are cleared the same
                    // way.
                    if (effectList != null)
                    {
                        VerticalProgressBar pb = (VerticalProgressBar) effectList.findViewWithTag("pb" + materialID);
                        if (pb != null)
                        {
                            if (pb.getVisibility() != View.GONE)
                            {
                                pb.setVisibility(View.GONE);
                            }
                        }
                        ImageView iv_down = (ImageView) effectList.findViewWithTag("iv_down" + materialID);
                        if (iv_down != null)
                        {
                            if (iv_down.getVisibility() != View.GONE)
                            {
                                iv_down.setVisibility(View.GONE);
                            }
                        }

                    }
                    break;
                case 5:
                    int materialID2 = msg.getData().getInt("materialID");
                    int progress = msg.getData().getInt("process");

                    // In easy mode progress updates are ignored, matching the finished-download
                    // case.
                    if ("editor_mode_easy".equalsIgnoreCase(editorMode))
                    {
                        return;
                    }
                    if (clipList != null)
                    {
                        // A progress of 0 leaves the row as it is, so the bar and percentage only
                        // appear after the first non-zero report.
                        if (progress != 0)
                        {
                            VerticalProgressBar pb = (VerticalProgressBar) clipList.findViewWithTag("pb" + materialID2);
                            if (pb != null)
                            {
                                if (pb.getVisibility() != View.VISIBLE)
                                    pb.setVisibility(View.VISIBLE);
                                // The maximum is fixed at 100, so "process" is treated as a
                                // percentage. For example, 37 fills the bar to 37 and shows "37%".
                                pb.setMax(100);
                                pb.setProgress(progress);
                            }
                            ImageView iv_down = (ImageView) clipList.findViewWithTag("iv_down" + materialID2);
                            if (iv_down != null)
                            {
                                if (iv_down.getVisibility() != View.GONE)
                                {
                                    iv_down.setVisibility(View.GONE);
                                }
                            }

                            TextView tv_process = (TextView) clipList.findViewWithTag("tv_process" + materialID2);
                            if (tv_process != null)
                            {
                                if (tv_process.getVisibility() != View.VISIBLE)
                                    tv_process.setVisibility(View.VISIBLE);
                                tv_process.setText(progress + "%");
                            }
                        }
                    }

                    if (effectList != null)
                    {
                        if (progress != 0)
                        {
                            VerticalProgressBar pb = (VerticalProgressBar) effectList.findViewWithTag("pb" + materialID2);
                            if (pb != null)
                            {
                                if (pb.getVisibility() != View.VISIBLE)
                                    pb.setVisibility(View.VISIBLE);
                                pb.setMax(100);
                                pb.setProgress(progress);
                            }
                            ImageView iv_down = (ImageView) effectList.findViewWithTag("iv_down" + materialID2);
                            if (iv_down != null)
                            {
                                if (iv_down.getVisibility() != View.GONE)
                                {
                                    iv_down.setVisibility(View.GONE);
                                }
                            }

                            TextView tv_process = (TextView) effectList.findViewWithTag("tv_process" + materialID2);
                            if (tv_process != null)
                            {
                                if (tv_process.getVisibility() != View.VISIBLE)
                                    tv_process.setVisibility(View.VISIBLE);
                                tv_process.setText(progress + "%");
                            }
                        }
                    }
                    break;
            }
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
        }
    };

    private long touchDownTime = 0L;
    private long touchUpTime = 0L;

    // Treats a press held longer than one second as a click on the touched item
    private View.OnTouchListener itemTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN)
            {
                touchDownTime = System.currentTimeMillis();
            } else if (action == MotionEvent.ACTION_UP)
            {
                touchUpTime = System.currentTimeMillis();
                if (touchUpTime - touchDownTime > 1000L)
                {
                    // The touched view's tag must hold the item position as decimal text; a
                    // missing or non-numeric tag throws here.
                    int position = Integer.parseInt(view.getTag().toString());
                    handleToolItemClick(null, view, position, 0L);
                }
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs.
            return false;
        }
    };

    private BackgroundAdapter backgroundAdapter = null;
    private Dialog materialDialog = null;
    private RadioGroup radioGroup = null;
    private int clipCount = 0;
    private int dragIndex = 0;
    private int pendingIndex = 0;
    private boolean instagramMode = false;
    private boolean isUpdating = false;

    private void handleThemeClick(AdapterView<?> parent, View view, final int position, long id)
    {
        if (playerController == null || playerController2 == null)
        {
            return;
        }
        VideoEditorApplication.getInstance();
        // Clicks arriving too quickly after the previous one are ignored.
        if (VideoEditorApplication.isRapidClick())
        {
            return;
        }
        // While the tip flag is set, clicks are swallowed. Starting from clickCount 0, the fourth
        // swallowed click clears the flag, and the fifth click is handled normally and resets the
        // count.
        if (fullscreenTipShown)
        {
            if (clickCount > 2)
            {
                fullscreenTipShown = false;
            }
            clickCount++;
            return;
        }
        clickCount = 0;

        // Position 0 is the download entry. It opens the theme material category instead of
        // applying a theme.
        if (position == 0)
        {
            if (!AppPrefs.isNewThemeDownload(context))
            {
                AppPrefs.setNewThemeDownload(context, true);
                effectAdapter.notifyDataSetChanged();
            }
            flag0 = true;
            Bundle bundle = new Bundle();
            bundle.putInt("categoryIndex", 0);
            bundle.putString("categoryTitle", getString(com.dravelor.recorder.editor.R.string.material_category_theme));// 主题
            bundle.putBoolean("is_from_edit_page", true);
            bundle.putInt("category_type", 1);
            // Request code 14 must match the result handling for the material category screen.
            ActivityLauncher.openMaterialCategory(this, bundle, 14);
            WindowHelper.trackEvent(context, "CLICK_MATERIAL_THEME_DOWNLOAD_EDITOR");

        } else
        {
            isDragging = true;
            if (firstThemeSelection)
            {
                firstThemeSelection = false;
            }

            // The theme entity travels on the title view's tag, not on the row's own tag.
            Object tag = ((ThemeFilterAdapter.ViewHolder) view.getTag()).titleText.getTag();

            int themeId = -1;
            if (tag != null)
            {
                SimpleInf entity = (SimpleInf) tag;
                themeId = entity.id;
                // Entries of type 1 are not applied, although isDragging has already been set.
                if (entity.type == 1)
                {
                    return;
                }

                if (FxManager.getFxIntValueOrDefault(themeId, 1) != 0)
                {
                    String theme_number = FxManager.getFxResourceStringOrDefault(themeId, 3);
                    WindowHelper.trackEvent(this, theme_number);

                } else
                {

                    WindowHelper.trackEvent(this, "CLICK_EDITOR_SCREEN_3DTHEME_" + entity.id);

                }

                JSONObject json = new JSONObject();
                try
                {
                    json.put("主题", entity.name);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Stats.onEvent("使用主题", json);

                // Reselecting the theme already in use does not reload it. With a pending play it
                // pauses if needed and reapplies the defaults; otherwise it only starts playback
                // if it is stopped.
                if (firstThemeSelection == false && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId)
                {
                    if (hasPendingPlay)
                    {
                        if (playerController.isPlaying())
                        {
                            togglePlayback(playerController.isPlaying(), true);
                        }
                        applyThemeDefaults();
                    } else if (!playerController.isPlaying())
                    {
                        togglePlayback(playerController.isPlaying(), true);
                    }
                    return;
                }
                hasPendingPlay = false;
                // Editing is turned off before the background load starts, and the new selection
                // is marked by both position and id.
                effectAdapter.setEditable(false);

                effectAdapter.selectByPosition(position);
                effectAdapter.selectById(themeId);

                if (loadingDialog == null)
                {
                    loadingDialog = CustomProgressDialog.createProgressDialog(this);
                }
                showLoadingDialog();

                final int themeId_a = themeId;
                final int position_a = position;
                // Loading runs off the UI thread and mutates mediaDatabase directly. Results reach
                // the UI only through playbackHandler messages.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The title entity is cleared before the theme loads, so a new theme never
                        // inherits the previous title.
                        mediaDatabase.titleEntity = null;

                        ThemeEntity item = FxManager.loadFxTheme(themeId_a, position_a, editorMode, mediaDatabase, EditorActivity.this.context);

                        boolean is_image = false;
                        if (mediaType != null && mediaType.equals("image"))
                        {
                            is_image = true;
                        }
                        boolean is_add_effect = true;
                        mediaDatabase.initThemeU3D(item, is_add_effect, is_image, true);

                        // Position 1 applies the theme with no background; every other position
                        // uses the loaded theme's background.
                        if (position_a != 1)
                        {
                            applyThemeBackground(item);
                        } else
                        {
                            applyThemeBackground(null);
                        }

                        mediaDatabase.setThemeU3dEntity(item);
                        // 添加音乐配置
                        ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
                        // Theme music is added only when the sound list is null or empty, or holds
                        // exactly one earlier theme track, and only when the theme has a music
                        // config. Otherwise the existing music is kept and adjusted.
                        if ((musicList != null && musicList.size() != 0 && (musicList.size() != 1 || !musicList.get(0).isTheme))
                                || item == null || TextUtils.isEmpty(item.musicConfig))
                        {
                            if (musicList != null && musicList.size() > 0)
                            {
                                // A lone theme track from the previous theme is dropped. A lone
                                // non-camera track is stretched to the full project duration. Any
                                // other mix is handed to addCameraClipAudio.
                                if (musicList.size() == 1 && musicList.get(0).isTheme)
                                {
                                    // 删除之前的主题背景音乐
                                    mediaDatabase.getSoundList().clear();
                                } else if (musicList.size() == 1 && musicList.get(0).isCamera == false)
                                {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                                } else
                                {
                                    mediaDatabase.addCameraClipAudio();
                                }
                            }
                        } else
                        {
                            String fileName;
                            String musicName;
                            // The video volume defaults to 50. It is carried over from the first
                            // track when that track is not a camera track, and it is forced to 0
                            // when videos are muted outside sound areas.
                            int video_volume = 50;
                            try
                            {
                                if (musicList != null)
                                {
                                    if (musicList.size() >= 1)
                                    {
                                        if (musicList.get(0).isCamera == false)
                                        {
                                            video_volume = musicList.get(0).musicset_video;
                                        }
                                    }
                                    musicList.clear();
                                    mediaDatabase.upCameraClipAudio();
                                }

                                if (mediaDatabase.isVideosMuteExceptSoundArea)
                                {
                                    video_volume = 0;
                                }

                                int videoDuration = mediaDatabase.getTotalDuration();

                                // A config that is not wrapped in braces is treated as a preset
                                // name. A wrapped config is parsed as JSON holding a "path"
                                // relative to the theme folder plus localized names.
                                if (!item.musicConfig.startsWith("{") || !item.musicConfig.endsWith("}"))
                                {
                                    // Preset music is looked up by name
                                    Map<String, String> soundPreset = (Map<String, String>) VideoEditorApplication.getPresetMaps().get(item.musicConfig);
                                    // An unknown preset name, or a preset file missing on disk,
                                    // leaves the theme with no music.
                                    if (soundPreset != null)
                                    {
                                        fileName = FileManager.getMusicPreloadDir() + soundPreset.get("fileName");
                                        File musicFile = new File(fileName);
                                        if (musicFile.exists())
                                        {
                                            int duration = Integer.valueOf(soundPreset.get("duration"));
                                            mediaDatabase.addClipAudio(soundPreset.get("musicName"), fileName, 0, duration, duration, true, 0, videoDuration, false, true);
                                            // The list was cleared above, so the track just added
                                            // is at index 0.
                                            mediaDatabase.getSoundList().get(0).musicset_video = video_volume;
                                            if (audioClipService != null)
                                            {
                                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }

                                } else
                                {
                                    JSONObject jsonObject = new JSONObject(item.musicConfig);
                                    fileName = item.u3dThemePath + jsonObject.getString("path");
                                    if (new File(fileName).exists())
                                    {
                                        String currentLang = DeviceUtil.getCurrentLanguage();
                                        String en = DeviceUtil.getDefaultLanguage();
                                        musicName = "";
                                        // The name is taken from the current language, then the
                                        // default language, then "en". If none is present, the
                                        // name stays empty.
                                        if (!jsonObject.isNull(currentLang))
                                        {
                                            musicName = jsonObject.getString(currentLang);
                                        } else if (!jsonObject.isNull(en))
                                        {
                                            musicName = jsonObject.getString(en);
                                        } else if (!jsonObject.isNull("en"))
                                        {
                                            musicName = jsonObject.getString("en");
                                        }
                                        int duration = 0;
                                        MediaPlayer mediaPlayer = null;
                                        try
                                        {
                                            // MediaPlayer.create returns null when it cannot open
                                            // the file. The resulting exception falls through to a
                                            // second attempt using an explicit data source and
                                            // prepare().
                                            mediaPlayer = MediaPlayer.create(EditorActivity.this.context, Uri.parse(fileName));
                                            duration = mediaPlayer.getDuration();
                                            mediaPlayer.release();
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                            try
                                            {
                                                mediaPlayer = new MediaPlayer();
                                                MediaPlayerSources.setDataSource(mediaPlayer, fileName);
                                                mediaPlayer.prepare();
                                                duration = mediaPlayer.getDuration();
                                                mediaPlayer.release();
                                            } catch (Exception e2)
                                            {
                                                e2.printStackTrace();
                                            }
                                        }
                                        // If neither attempt reports a positive duration, no theme
                                        // track is added.
                                        if (duration > 0)
                                        {
                                            mediaDatabase.addClipAudio(musicName, fileName, 0, duration, duration, true, 0, videoDuration, false, true);
                                            mediaDatabase.getSoundList().get(0).musicset_video = video_volume;
                                            if (audioClipService != null)
                                            {
                                                audioClipService.setSoundList(mediaDatabase.getSoundList());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        int oriVideoWidth = outputWidth;
                        int oriVideoHeight = outputHeight;
                        // Entries 1 and 2 of the returned array are compared with the current
                        // output width and height.
                        int[] videoResArr = computeOutputSize();
                        int newVideoResMode = videoResArr[1];
                        int resMode2 = videoResArr[2];
                        // When the output size is unchanged, playback is stopped and rewound to
                        // the first clip's trim start in place, and message 47 is sent. A changed
                        // size instead enables dragging and sends message 45. The draft is saved
                        // on both paths.
                        if (outputWidth == newVideoResMode && outputHeight == resMode2)
                        {
                            if (playerController.isPlaying())
                            {
                                playerController.pause();
                                playerController.stop();
                                stopAudioServices();
                            }
                            hasFilterChanged = true;
                            playerController.setRenderTime(0.0f);
                            if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0)
                            {
                                playerController.setTrimStartTime(mediaDatabase.getClip(0).getTrimStartTime());
                            }

                            if (playbackHandler != null)
                            {
                                playbackHandler.sendEmptyMessage(47);
                            }

                            VideoEditorApplication.getInstance().getSaDbHelper().saveDraft(mediaDatabase);
                            return;
                        }
                        isDragEnabled = true;
                        if (playbackHandler != null)
                        {
                            playbackHandler.sendEmptyMessage(45);
                        }
                        VideoEditorApplication.getInstance().getSaDbHelper().saveDraft(mediaDatabase);
                    }
                }).start();
            }
        }
    }

    private void handleMusicClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (playerController == null || playerController2 == null)
        {
            return;
        }

        // position must index musicClickEventNames, and for positions other than 0 also
        // materialPaths.
        String theme_number = musicClickEventNames[position];
        WindowHelper.trackEvent(this, theme_number);
        // Position 0 opens the music picker with request code 12. Auto play is turned off and the
        // volume controls are cleared until a result comes back.
        if (position == 0)
        {
            if (!AppPrefs.isNewMultiMusic(context))
            {
                AppPrefs.setNewMultiMusic(context, true);
                fxHelper.notifyDataSetChanged();
            }
            flag1 = true;
            autoPlayEnabled = false;
            updateMusicVolumeUi(null);

            Intent intent = new Intent(context, MusicActivityNew.class);
            intent.putExtra("REQUEST_CODE", 12);
            intent.putExtra("RESULT_CODE", 12);
            intent.putExtra("serializableImgData", mediaDatabase);
            startActivityForResult(intent, 12);

            return;
        } else
        {
            fxHelper.selectByPosition(position);
            String filename = materialPaths[position];
            // Any previous music is removed before the new choice is applied. An empty path
            // therefore means "no music".
            if (mediaDatabase.getSoundList() != null)
            {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }
            if (!"".equals(filename))
            {
                String path = FileManager.musicDir + filename;

                // MediaPlayer.create returns null for a file it cannot open; in that case no track
                // is added.
                MediaPlayer player = MediaPlayer.create(this, Uri.parse(path));
                if (player != null)
                {
                    // A stored volume of 0 is treated as unset and replaced with 50.
                    if (defaultVolume == 0)
                    {
                        defaultVolume = 50;
                    }
                    SoundEntity entity = SoundEntity.createSoundEntity(filename, path, false, false, "", 0, 0, player.getDuration(),
                            player.getDuration(), true, defaultVolume);
                    entity.gVideoStartTime = 0;
                    // The timeline duration is in seconds and the track end time in milliseconds.
                    // For example, 12.5 s gives 12500.
                    entity.gVideoEndTime = (int) (playerController2.getTimeline().getDuration() * 1000.0f);
                    entity.index = position;
                    mediaDatabase.addSoundEntity(entity);
                }
            }
            if (playerController2 != null)
            {
                playerController2.updateMediaDatabase(mediaDatabase);
            }

            if (audioClipService != null)
            {
                audioClipService.setSoundList(mediaDatabase.getSoundList());
            }

            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0)
            {
                updateMusicVolumeUi(mediaDatabase.getSoundList().get(0));
            } else
            {
                updateMusicVolumeUi(null);
            }
            // After a music change playback is stopped and rewound to the first clip's trim start,
            // then restarted from the beginning, and the project is saved in the background.
            if (playerController.isPlaying())
            {
                playerController.pause();
                playerController.stop();
                stopAudioServices();
            }
            playerController.setRenderTime(0.0f);
            MediaClip mediaClip = mediaDatabase.getClip(0);
            if (mediaClip != null)
            {
                playerController.setTrimStartTime(mediaClip.getTrimStartTime());
            }
            hasFilterChanged = true;
            togglePlayback(playerController.isPlaying(), false);
            saveProjectAsync();
        }
    }

    /**
     * Synchronized because it is called both from the UI thread and from the theme loading thread.
     */
    private synchronized void stopAudioServices()
    {
        if (audioClipService != null)
        {
            audioClipService.stopPlayback();
        }
        if (voiceClipService != null)
        {
            voiceClipService.stopPlayback();
        }
        if (fxSoundService != null)
        {
            fxSoundService.stopPlayback();
        }

    }

    /**
     * Refreshes the theme adapters and selects the current theme.
     */
    private void refreshThemeAdapters()
    {
        // Both adapters get their own freshly built list, so they never share one list instance.
        Logger.debug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + clipAdapter);
        if (clipAdapter != null)
        {
            List<SimpleInf> list = buildThemeList(0);
            clipAdapter.setItems(list);
            // Selection precedence: a 3D theme with a positive id, then a title entity with theme
            // id 1, otherwise the item at position 1.
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0)
            {
                clipAdapter.selectById(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1)
            {
                clipAdapter.selectById(1);
            } else
            {
                clipAdapter.selectByPosition(1);
            }
        }
        if (effectAdapter != null)
        {
            List<SimpleInf> list = buildThemeList(0);
            effectAdapter.setItems(list);
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0)
            {
                effectAdapter.selectById(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1)
            {
                effectAdapter.selectById(1);
            } else
            {
                effectAdapter.selectByPosition(1);
            }
        }
    }

    /**
     * The same receiver is registered for events 6 to 9, so it must tell them apart itself.
     */
    private void registerEventListeners()
    {
        MessageCenter.getInstance().register(6, eventReceiver);
        MessageCenter.getInstance().register(7, eventReceiver);
        MessageCenter.getInstance().register(8, eventReceiver);
        MessageCenter.getInstance().register(9, eventReceiver);
    }
}
