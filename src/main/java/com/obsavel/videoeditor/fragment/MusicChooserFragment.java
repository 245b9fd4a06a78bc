/*
 * A fragment that lists music from one of three sources chosen by musicType: downloaded materials
 * plus bundled presets (0), device MediaStore audio (1), or stored history (2). It hands a chosen
 * track to the hosting activity and to a MusicSettingHelper for playback. Lists are built on a
 * worker thread that posts codes to messageHandler, and the handler dismisses the progress dialog,
 * sets dataLoaded and fills the adapter on the main thread. onResume triggers loading for type 0
 * and setUserVisibleHint for the others; dataLoaded is cleared on attach and on view destruction
 * so that a reload follows. Each track becomes a MusicInfo whose fileState records why it cannot
 * be used, and addedPaths keeps MD5 keys of listed paths so a picked file is appended once.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.CustomProgressDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AudioFormatUtil;
import app.util.DeviceUtil;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.Md5Util;
import app.util.MusicSettingHelper;
import app.util.Stats;
import app.util.TimeUtil;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;

import app.editor.adapter.MusicListAdapter;

import app.audiomix.FileManager;

import app.database.MusicStore;

import app.model.MusicInfo;

import app.storage.MediaPlayerSources;
import android.widget.Toast;

/**
 * Lint's ValidFragment check is silenced because state arrives through a four-argument
 * constructor. The activity given there or in onAttach must implement
 * MusicSettingHelper.OnResultListener, since several places cast it without checking.
 */
@SuppressLint("ValidFragment")
public class MusicChooserFragment extends Fragment {

    /**
     * Created lazily in onCreateView, or on selection when mediaPlayer is non-null. onDestroyView
     * and onDestroy set it back to null, so every use checks for null first.
     */
    public MusicSettingHelper musicPlayer;
    private Activity activity;
    /**
     * Chooses both the data source and the layout variant: 0 downloaded and preset music, 1 device
     * audio, 2 history. The no-argument constructor leaves it at 0.
     */
    private int musicType;
    private ListView listView;

    private MusicListAdapter musicAdapter;
    /**
     * Backs item clicks: the list view position indexes it directly, so it must hold the same
     * entries the adapter was last given.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
    /**
     * Player supplied by the caller and shared with musicPlayer; it is stopped here when the page
     * is hidden after a load.
     */
    private MediaPlayer mediaPlayer;
    // 打开其它音乐app
    private LinearLayout openOtherAppLayout;
    private TextView addMoreMusicText;
    // 本地音乐或下载音乐顶部和底布局
    private LinearLayout topBannerLayout;
    private TextView listTitleText;
    // 历史音乐顶布局
    private LinearLayout noHistoryLayout;
    /**
     * Created in onCreateView and shown before a background load. The handler (codes 1 and 2) or
     * selectMusic dismisses it.
     */
    private CustomProgressDialog loadingDialogHelper;
    private MusicStore musicRepository;
    /**
     * The attached activity cast to the listener; set in onAttach and re-derived from activity
     * whenever it is null before a notification.
     */
    private MusicSettingHelper.OnResultListener playerCallback;
    /**
     * Used as a set: keys are MD5 hashes of paths already listed and the value is always 1.
     * loadLocalMusic fills it and selectMusic checks it, so a picked file is appended only once.
     */
    private HashMap<String, Integer> addedPaths = new HashMap<>();
    /**
     * Sort order passed to both ContentResolver queries, here the MediaStore title column.
     */
    private String sortOrder = "title";
    /**
     * Preset catalogue from VideoEditorApplication.getFxRawFiles. Each key maps to attributes such
     * as isShow, lang, fileName, artist, songId, duration and musicName, which loadConfigMusic
     * reads.
     */
    private Map<String, Map<String, String>> musicInfoMap;
    /**
     * True once the handler has delivered a finished load. It is cleared in onAttach and
     * onDestroyView so that setUserVisibleHint reloads types 1 and 2 the next time the page shows.
     */
    private boolean dataLoaded;
    private LinearLayout cancelMusicLayout;
    /**
     * Compared case-insensitively with editor_mode_easy to filter materials and skip presets. It
     * is also passed to the history query, MusicSettingHelper and the download screen.
     */
    private String editMode;
    /**
     * Must be set through setDarkTheme before onCreateView, because initViews reads it only once.
     */
    private boolean darkTheme;

    /**
     * Main-thread receiver for the worker in loadMusicInBackground. Code 3 swaps in a new list,
     * code 1 finishes a load and code 2 only closes the dialog after a failure. For type 0 the
     * worker sends 3 before 1 to the same handler, so the list is replaced before it is shown.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismiss();
                    dataLoaded = true;
                    // An empty result leaves the adapter untouched. Type 1 shows a toast, type 2
                    // also reveals the no-history layout, and type 0 shows nothing.
                    if (musicList == null || musicList.size() == 0) {
                        switch (musicType) {
                            case 1:
                                ToastUtil.showTextWithGravity(activity.getString(
                                        R.string.nomusic_info), -1, Toast.LENGTH_LONG);
                                break;
                            case 2:
                                noHistoryLayout.setVisibility(View.VISIBLE);
                                ToastUtil.showTextWithGravity(activity.getString(
                                        R.string.no_music_history), -1, Toast.LENGTH_LONG);
                                break;
                        }

                    } else {
                        musicAdapter.updateList(musicList);
                    }
                    break;
                case 2:
                    dismiss();
                    break;
                case 3:
                    // Unchecked cast of the list the worker built for type 0.
                    musicList = (ArrayList<MusicInfo>) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    static {
        new StringBuilder().append(FileUtil.getStorageRootPath()).append("/music/preload/");
    }

    /**
     * The framework uses this constructor when it re-creates the fragment. onAttach then fills in
     * activity, while musicType, mediaPlayer, editMode and musicRepository keep their default
     * values.
     */
    public MusicChooserFragment() {
    }

    /**
     * Closes the loading dialog only while the activity is alive, since touching the window of a
     * finishing or destroyed activity can throw.
     */
    private void dismiss() {
        if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            if (loadingDialogHelper != null && loadingDialogHelper.isShowing()) {
                loadingDialogHelper.dismiss();
            }
        }
    }

    /**
     * 初始化
     *
     * @param activity
     * @param mediaPlayer
     * @param musicType
     */
    public MusicChooserFragment(Activity activity,
                                MediaPlayer mediaPlayer, int musicType, String editMode) {
        Logger.error("MusicConfigFragment", musicType + "===> xxw initFragment");
        // musicRepository is created only here. It backs the history list (type 2) and is passed
        // to each MusicSettingHelper.
        MusicChooserFragment.this.musicRepository = new MusicStore(activity);
        MusicChooserFragment.this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.musicType = musicType;
        this.editMode = editMode;
    }

    /**
     * Builds entries for bundled preset tracks from musicInfoMap. It keeps only entries whose
     * isShow is "1" and, outside a zh language tag, drops those marked lang zh. Paths resolve
     * under FileManager.getMusicPreloadDir(). A missing or non-numeric duration or songId throws
     * out of this method, and the worker then reports failure (code 2).
     */
    private ArrayList<MusicInfo> loadConfigMusic() {
        ArrayList<MusicInfo> mList = new ArrayList<MusicInfo>();

        if (musicInfoMap == null) {
            musicInfoMap = VideoEditorApplication.getFxRawFiles();
        }

        mList.clear();

        MusicInfo info;
        // Limits the re-copy below to at most once per call, however many preset files are
        // missing.
        boolean isc = false;
        Map<String, String> map;

        for (String key : musicInfoMap.keySet()) {
            map = musicInfoMap.get(key);
            if (map == null || map.size() == 0) continue;

            if (!"1".equals(map.get("isShow"))) continue;
            if (!VideoEditorApplication.languageTag.startsWith("zh")) { //非中文环境
                if ("zh".equals(map.get("lang"))) continue; //上架过滤掉中文歌曲
            }
            String fileName = map.get("fileName");
            String artist = map.get("artist");
            String songId = map.get("songId");
            int duration = Integer.valueOf(map.get("duration"));
            String musicName = map.get("musicName");
            String fullPath = FileManager.getMusicPreloadDir() + fileName;

            if (!isc && !new File(fullPath).exists()) {
                // a preset file is missing: reset the saved flag and copy the presets again
                isc = true;
                AppPrefs.setSaveMusicThemeRaw(activity, false, DeviceUtil.getVersionCode(activity));
                ((VideoEditorApplication) getActivity().getApplicationContext()).copyMaterials(true, false, false, false, false);
            }

            // The entry is listed with its expected path whether or not the file exists yet.
            info = new MusicInfo();
            info.name = musicName;
            info.artist = artist;
            // Formatted with the same helper used for durations read from MediaPlayer.
            info.time = SystemUtility.getTimeMinSecFormt(duration);
            info.albumArtist = "";
            info.express = musicName;
            info.musicName = fileName;
            info.musicUser = artist;
            info.songId = Long.parseLong(songId);
            info.albumId = 0;
            info.path = fullPath;
            info.type = false;
            info.isplay = false;
            info.musicTimeStamp="";
            mList.add(info);
        }

        return mList;
    }

    /**
     * Reads every row of MediaStore's external audio table and keeps only rows that
     * buildMusicFromCursor marks usable (fileState 0), recording each kept path's MD5 in
     * addedPaths. Any exception, including one from a null cursor, ends the scan and returns what
     * was collected so far. The cursor is closed in every case.
     */
    private ArrayList<MusicInfo> loadLocalMusic() {
        ArrayList<MusicInfo> mList = new ArrayList<MusicInfo>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            // Walks by count with moveToNext, which starts from the position before the first row.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                MusicInfo info = buildMusicFromCursor(cursor, true);
                if (info.fileState == 0) {
                    String id = Md5Util.md5(info.path);
                    if (!addedPaths.containsKey(id)) {
                        addedPaths.put(id, Integer.parseInt("1"));
                    }
                    mList.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return mList;
    }


    /**
     * Builds the list off the main thread for musicType 0 (downloaded materials plus presets), 1
     * (device MediaStore) or 2 (history from MusicStore), and reports through messageHandler. The
     * worker thread replaces musicList, or for type 0 hands the new list to messageHandler.
     */
    private void loadMusicInBackground() {

        // The dialog is shown only while the activity is alive; the worker starts either way.
        if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            if (loadingDialogHelper != null)
                loadingDialogHelper.show();
        }

        // Any exception inside the switch ends the thread with code 2, which closes the dialog but
        // leaves dataLoaded false and the adapter unchanged. Otherwise code 1 follows.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    switch (musicType) {
                        case 0:
                            final ArrayList<MusicInfo> downloaded = new ArrayList<>();
                            // Material type 7 rows come from the project's material database. Each
                            // one needs a non-empty path that AudioFormatUtil accepts as audio.
                            List<Material> materials = VideoEditorApplication.getInstance().getProjectManager()
                                    .materialDb.getMaterialsByType(7);
                            String title = "";
                            String musicPath = "";
                            for (int i = 0; i < materials.size(); i++) {
                                Material material = materials.get(i);
                                title = material.getMaterial_name();
                                musicPath = material.getMusicPath();
                                if (TextUtils.isEmpty(musicPath) ||
                                        !AudioFormatUtil.isAudioFile(musicPath))
                                    continue;
                                MediaPlayer mp = null;
                                int duration = 0;

                                // Duration is probed by creating a player. A null player or an
                                // exception skips this material instead of failing the whole load.
                                try {
                                    mp = MediaPlayer.create(activity, Uri.parse(musicPath));
                                    if (mp == null) continue;
                                    duration = mp.getDuration();
                                    mp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                // In easy editor mode only materials that carry a music timestamp
                                // are offered, and the presets are left out below.
                                if ("editor_mode_easy".equalsIgnoreCase(editMode)) {
                                    if (material.getMusic_timeStamp() == null
                                            || "".equals(material.getMusic_timeStamp())) {
                                        continue;
                                    }
                                }
                                MusicInfo info = new MusicInfo();
                                info.name = title;
                                info.artist = "artist";
                                info.time = SystemUtility.getTimeMinSecFormt(duration);
                                info.albumArtist = "artist";
                                info.express = "";
                                info.musicName = title;
                                info.musicUser = "artist";
                                // Downloaded entries carry songId and albumId 0 and placeholder
                                // artist text.
                                info.songId = Long.parseLong("0");
                                info.albumId = 0;
                                info.path = musicPath;
                                info.type = false;
                                info.isplay = false;
                                info.musicTimeStamp=material.getMusic_timeStamp();
                                downloaded.add(info);
                            }
                            // Outside easy mode the preset catalogue is re-read and appended after
                            // the downloads, so downloaded items come first.
                            if (!"editor_mode_easy".equalsIgnoreCase(editMode)) {
                                musicInfoMap = VideoEditorApplication.getFxRawFiles();
                                downloaded.addAll(loadConfigMusic());
                            }
                            // Type 0 hands its list to the main thread via code 3 instead of
                            // assigning musicList from this thread.
                            messageHandler.obtainMessage(3, downloaded).sendToTarget();
                            break;
                        case 1:
                            // Types 1 and 2 assign musicList from the worker thread. The adapter
                            // is updated only when code 1 arrives.
                            musicList = loadLocalMusic();
                            break;

                        case 2:
                            // History for the current editMode comes from MusicStore; the loop
                            // below only logs each entry's last_time.
                            musicList = musicRepository.getMusicList(0, 50, editMode);
                            for (int i = 0; i < musicList.size(); i++) {
                                Logger.error("MusicConfigFragment", "--->" + musicList.get(i).last_time);
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(2);
                    return;
                }
                messageHandler.sendEmptyMessage(1);
            }

        }).start();
    }

    /**
     * Turns the current cursor row into a MusicInfo and marks unusable rows through fileState.
     * State 1 means a missing data column, a path under 5 characters, an empty file or a
     * videoShowBgMusic file. State 2 means a duration under one second, and state 4 means the file
     * is not accepted as audio or its duration cannot be probed. localFlag true, passed for
     * MediaStore rows, skips the isSupportedMedia check; picked files pass false.
     */
    private MusicInfo buildMusicFromCursor(Cursor cursor, boolean localFlag) {
        MusicInfo info = new MusicInfo();
        try {
            if (cursor.getColumnCount() <= 0 || cursor.getColumnIndex(Media.DATA) == -1) {
                info.fileState = 1;
                return info;
            }
            String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
            if (path == null || path.length() < 5) {
                info.fileState = 1;
                return info;
            }
            // The file name taken from the path is the title when the TITLE column is absent; the
            // artist defaults to the no_artist string.
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            String author = activity.getString(R.string.no_artist);
            if (cursor.getColumnIndex(Media.TITLE) != -1) {
                name = cursor.getString(cursor.getColumnIndex(Media.TITLE));
            }
            if (cursor.getColumnIndex(Media.ARTIST) != -1) {
                author = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
            }
            int duration = 0;
            if (cursor.getColumnIndex(Media.DURATION) != -1) {
                duration = cursor.getInt(cursor.getColumnIndex(Media.DURATION));
            }
            long id = 0;
            if (cursor.getColumnIndex(Media._ID) != -1) {
                id = cursor.getLong(cursor.getColumnIndex(Media._ID));
            }
            long aid = 0;
            if (cursor.getColumnIndex(Media.ALBUM_ID) != -1) {
                aid = cursor.getLong(cursor.getColumnIndex(Media.ALBUM_ID));
            }

            Logger.error(null, "song_id=" + id + "   album_id=" + aid);

            // MediaStore reports a missing artist as "<unknown>", which is replaced by the
            // localized no-artist text.
            if (author == null || "<unknown>".equals(author)) {
                author = activity.getString(R.string.no_artist);
            }

            // Example: /music/videoShowBgMusic.mp3 ends with videoShowBgMusic.mp3 and is rejected
            // with state 1, as is any zero-byte file. No name is stored for these.
            if (path.endsWith("videoShowBgMusic." +
                    FileUtil.getFileExtension(path)) ||
                    FileUtil.getFileSize(path) == 0) {
                info.fileState = 1;
                return info;
            }
            info.name = name;
            if (AudioFormatUtil.isAudioFile(path) &&
                    (localFlag || AudioFormatUtil.isSupportedMedia(path))) {
                int d = duration;

                // A zero DURATION column triggers probing. MediaPlayer.create is tried first; if
                // that throws, including the null-pointer case when create returns null, a
                // manually prepared player via MediaPlayerSources is tried. If both fail the state
                // is 4.
                if (d == 0) {
                    MediaPlayer mp = null;
                    try {
                        mp = MediaPlayer.create(activity, Uri.parse(path));
                        d = mp.getDuration();
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mp != null) mp.release();
                        try {
                            mp = new MediaPlayer();
                            MediaPlayerSources.setPlayerDataSource(mp, path);
                            mp.prepare();
                            d = mp.getDuration();
                            mp.release();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            if (mp != null) mp.release();
                            info.fileState = 4;
                            return info;
                        }
                    }
                }
                // Example: a row reporting 800 ms gets state 2, which selectMusic turns into the
                // music_time_short toast; 1000 ms or more is accepted.
                if (d < 1000) {
                    info.fileState = 2;
                    return info;
                }
                info.artist = author;
                info.time = SystemUtility.getTimeMinSecFormt(d);
                info.duration = d;
                info.albumArtist = author;
                info.express = "";
                info.musicName = name;
                info.musicUser = author;
                info.songId = id;
                info.albumId = aid;
                info.path = path;
                info.type = false;
                info.isplay = false;
            } else {
                info.fileState = 4;
            }
        } catch (Exception e) {
            // Any exception while reading the row yields state 4, after whatever fields were
            // already set.
            e.printStackTrace();
            info.fileState = 4;
        }
        return info;
    }

    /**
     * Binds the layout for the current musicType and wires its listeners. For type 2 it only hides
     * the top banner, so the open-other-app, cancel and original-voice controls and their fields
     * stay null on history pages. The adapter is created only when activity is known, and it has
     * no data until the handler supplies a list.
     */
    public void initViews(View resultView) {
        topBannerLayout = (LinearLayout) resultView.findViewById(R.id.ll_music_top_banner);
        noHistoryLayout = (LinearLayout) resultView.findViewById(R.id.ll_no_music_history);

        if (musicType == 2) {
            topBannerLayout.setVisibility(View.GONE);
        } else {
            openOtherAppLayout = (LinearLayout) resultView.findViewById(R.id.ll_OpenOtherApp_music);
            cancelMusicLayout = (LinearLayout) resultView
                    .findViewById(R.id.ll_cancel_music);
            LinearLayout llRemoveVideosOriginalVoice = (LinearLayout) resultView
                    .findViewById(R.id.ll_remove_videos_original_voice);
            TextView tvRemoveVideosOriginalVoice = (TextView) resultView
                    .findViewById(R.id.tv_remove_videos_original_voice);
            ImageView ivRemoveVideosOriginalVoice = (ImageView) resultView.
                    findViewById(R.id.iv_remove_videos_original_voice);
            // Icon and label reflect MusicActivityNew's mute state as read once when the view is
            // built.
            if (MusicActivityNew.isVideosMuted()) {
                ivRemoveVideosOriginalVoice.
                        setImageResource(R.drawable.bg_mulitmusic_recover);
                tvRemoveVideosOriginalVoice.
                        setText(R.string.restore_videos_original_voice);
            } else {
                tvRemoveVideosOriginalVoice.
                        setText(R.string.remove_videos_original_voice);
            }
            // Dark theme swaps the no-music icon and turns the clear-music text white.
            if (darkTheme) {
                ImageView iv_mulitmusic_none = (ImageView) resultView
                        .findViewById(R.id.iv_mulitmusic_none);
                iv_mulitmusic_none.setImageResource(R.drawable.bg_mulitmusic_none);
                TextView tv_clear_music = (TextView) resultView
                        .findViewById(R.id.tv_clear_music);
                tv_clear_music.setTextColor(getResources().getColor(R.color.white));

            }
            addMoreMusicText = (TextView) resultView.findViewById(R.id.tv_add_more_music);
            listTitleText = (TextView) resultView.findViewById(R.id.tv_music_list_title);
            openOtherAppLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // For device music the system audio picker starts with request code 1002,
                        // which onActivityResult handles. pendingItem is cleared first, and
                        // onActivityResult sets it again only when the picker returns data.
                        if (musicType == 1) {
                            MusicActivityNew.pendingItem = null;
                            Intent intent = new Intent();
                            intent.setType("audio/*"); // 选择音频
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent, 1002);

                        } else if (musicType == 0) {
                            // For downloads, analytics events are sent and the download screen
                            // opens through ActivityLauncher with request code 1003. The bundle
                            // names the music category, the tag and editMode.
                            if ("editor_mode_easy".equalsIgnoreCase(editMode)) {
                                WindowHelper.reportEvent(MusicChooserFragment.this.activity, "DUMMY_MUSIC_DOWNLOAD_CLICK");
                            }
                            if (MusicActivityNew.fromCamera) {
                                WindowHelper.reportEvent(MusicChooserFragment.this.activity, "SHOOT_MUSIC_MORE_CLICK");
                            }
                            Stats.onEvent("点击下载更多音乐", new JSONObject());
                            WindowHelper.reportEvent(getActivity(), "CLICK_DOWNLOAD_MORE_MUSIC");
                            Bundle bundle = new Bundle();
                            bundle.putInt("categoryIndex", 1);
                            bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                            bundle.putInt("category_type", 1);
                            bundle.putString("category_tag", "MusicConfigFragment");

                            bundle.putString("editor_mode", editMode);
                            ActivityLauncher.launchWithResult(getActivity(),
                                    bundle, 1003);
                        }
                    } catch (Exception e) {
                        // Failures to open either screen are only logged.
                        e.printStackTrace();
                    }
                }
            });
            cancelMusicLayout.
                    setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            // Both banner actions are static calls on MusicActivityNew rather than
                            // callbacks to the attached activity.
                            MusicActivityNew.cancelMusicAndExit();

                        }
                    });

            llRemoveVideosOriginalVoice.
                    setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            MusicActivityNew.toggleOriginalVoice();

                        }
                    });
            // Banner text differs by type: device music shows the pick-with-another-app prompt and
            // the local title, while downloads show the downloaded title.
            if (musicType == 1) {
                topBannerLayout.setVisibility(View.VISIBLE);
                addMoreMusicText.setText(getResources().getString(R.string.use_localapp_select_musicfile));
                listTitleText.setText(getResources().getString(R.string.music_local));
                openOtherAppLayout.setBackgroundResource(R.drawable.bg_bt_select_music_selector);
            } else if (musicType == 0) {
                topBannerLayout.setVisibility(View.VISIBLE);
                listTitleText.setText(getResources().getString(R.string.downloaded));
            }
        }

        listView = (ListView) resultView.findViewById(R.id.choosevideo_listview);

        if (activity != null) {
            musicAdapter = new MusicListAdapter(activity, null, musicType);
            listView.setAdapter(musicAdapter);
        }
        // A click passes the item to the activity listener and then to musicPlayer for playback,
        // without the fileState and format checks that selectMusic performs.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Logger.error("cxs", "listView - press position " + position);

                // Indexes musicList directly, relying on it matching the list the adapter last
                // received.
                MusicInfo info = musicList.get(position);

                Intent result = new Intent();
                result.putExtra("item", info);

                if (playerCallback == null && activity != null) {
                    playerCallback = (MusicSettingHelper.OnResultListener) activity;
                }
                if (playerCallback != null) {
                    playerCallback.onResult(0, 1, result);
                }

                // The helper is rebuilt lazily after onDestroyView cleared it, provided a player
                // exists.
                if (musicPlayer == null && activity != null && mediaPlayer != null) {
                    musicPlayer = new MusicSettingHelper(activity, mediaPlayer, (MusicSettingHelper.OnResultListener) activity, musicRepository);
                }
                if (musicPlayer != null) {
                    musicPlayer.setMusic(info,editMode);
                    // The helper is rebound to mediaPlayer before open on this path.
                    musicPlayer.setPlayer(mediaPlayer);
                    musicPlayer.open();
                }
            }
        });
    }

    /**
     * Affects only views that initViews builds afterwards.
     */
    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    /**
     * Checks and applies a track picked outside the list, such as one from buildMusicFromUri.
     * States 1 to 4 each show a toast and stop. A state-0 track with a path goes through
     * Tools.checkAudioValid, and a result of 0 shows an unsupported-music dialog instead. A valid
     * track is appended to the list once per path, sent to the activity listener and opened in
     * musicPlayer.
     */
    public void selectMusic(MusicInfo info) {
        if (info == null)
            return;

        switch (info.fileState) {
            case 1:
                ToastUtil.showResTextWithGravity(R.string.unsupport_audio_format, -1, Toast.LENGTH_LONG);
                return;
            case 2:
                ToastUtil.showResTextWithGravity(R.string.music_time_short, -1, Toast.LENGTH_LONG);
                return;
            case 3:
                ToastUtil.showResTextWithDuration(R.string.unsupport_audio_format, Toast.LENGTH_SHORT);
                return;
            case 4:
                ToastUtil.showResTextWithGravity(R.string.unsupport_audio_format, -1, Toast.LENGTH_LONG);
                return;
            default:
                if (info.path != null) {
                    Logger.error("MusicConfigFragment",
                            "setOtherAppMusicPlay() duration:" + info.duration + " musicPath:" + info.path);
                    TimeUtil.markStart();
                    // The check is given the temp directory; the time it takes is only logged.
                    int musicValid = Tools.checkAudioValid(info.path, FileManager.getTempDir());
                    Logger.error("MusicConfigFragment",
                            "setOtherAppMusicPlay() musicValid:" + (musicValid == 1) + " checkedTime:" + TimeUtil.elapsedSinceStart());
                    if (musicValid == 0) {
                        DialogUtils.showCancelableMessage(activity,
                                activity.getString(R.string.select_music_cannot_support_tip), true);
                        WindowHelper.reportEvent(activity, "SELECT_MUSIC_CANNOT_SUPPORT_TIP");
                        return;
                    }
                }
                // A path already present (same MD5 key) is not appended again but is still passed
                // on for playback.
                String id = Md5Util.md5(info.path);
                if (!addedPaths.containsKey(id)) {
                    addedPaths.put(id, Integer.parseInt("1"));
                    musicList.add(info);
                    musicAdapter.updateList(musicList);
                }

                if (playerCallback == null && activity != null) {
                    playerCallback = (MusicSettingHelper.OnResultListener) activity;
                }
                if (playerCallback != null) {
                    Intent result = new Intent();
                    result.putExtra("item", info);
                    playerCallback.onResult(0, 1, result);
                }

                if (musicPlayer == null && activity != null && mediaPlayer != null) {
                    musicPlayer = new MusicSettingHelper(activity, mediaPlayer, (MusicSettingHelper.OnResultListener) activity, musicRepository);
                }

                if (musicPlayer != null) {
                    // The loading dialog is closed before opening, under the same activity-alive
                    // guard as dismiss().
                    if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                        if (loadingDialogHelper != null && loadingDialogHelper.isShowing()) {
                            loadingDialogHelper.dismiss();
                        }
                    }

                    musicPlayer.setMusic(info,editMode);
                    musicPlayer.open();
                }
                return;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.error("MusicConfigFragment", musicType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the picker result (1002). The flag is set whenever that code arrives, but
        // pendingItem is replaced only when data is present. The stored item may carry a non-zero
        // fileState and is not selected here.
        Logger.error("MusicConfigFragment", "xxw onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode+" type:"+ musicType);
        if (requestCode == 1002) {
            MusicActivityNew.isSelectFileAudio=true;
            if (data != null) {
                MusicInfo selectMusic = buildMusicFromUri(data.getData());
                MusicActivityNew.pendingItem =selectMusic;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Resets dataLoaded so the page reloads after reattaching. The activity is cast to the
        // listener, which throws ClassCastException if it does not implement it.
        Logger.error("MusicConfigFragment", musicType + "===> xxw onAttach");
        this.activity = activity;
        dataLoaded = false;
        playerCallback = (MusicSettingHelper.OnResultListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.error("MusicConfigFragment", musicType + " ===> xxw onCreateView");
        if (this.activity == null) this.activity = getActivity();
        // The dialog must exist before loading starts. The helper below is created even when
        // mediaPlayer is null, unlike the lazy paths that require a player.
        loadingDialogHelper = CustomProgressDialog.createProgressDialog(activity);
        View resultView = inflater.inflate(R.layout.fragment_music_local, container, false);
        initViews(resultView);

        if (musicPlayer == null) {
            musicPlayer = new MusicSettingHelper(activity, mediaPlayer, (MusicSettingHelper.OnResultListener) activity, musicRepository);
        }
        return resultView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        musicPlayer = null;
    }

    @Override
    public void onDestroyView() {
        // Clearing dataLoaded makes the next visible hint reload types 1 and 2; musicPlayer is
        // rebuilt lazily.
        super.onDestroyView();
        musicPlayer = null;
        dataLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.clearCache(activity);
    }

    @Override
    public void onResume() {

        super.onResume();

        WindowHelper.resetState(activity);

        Logger.error("MusicConfigFragment", musicType + "===>onResume");
        // Downloaded music reloads on every resume regardless of dataLoaded, so the list reflects
        // the material database each time the page resumes.
        if (musicType == 0)
            loadMusicInBackground();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility drives loading for types 1 and 2. The first time the page becomes visible
        // without data it loads, taking activity from getActivity() when needed and returning
        // early if none is attached yet. Hiding a page after its data loaded stops the shared
        // mediaPlayer.
        Logger.error("MusicConfigFragment", musicType + "===>setUserVisibleHint=" + isVisibleToUser);

        if (isVisibleToUser) {
            if (!dataLoaded) {
                if (activity == null) {
                    if (getActivity() != null) {
                        activity = getActivity();
                    } else {
                        return;
                    }
                }

                if (musicType != 0) {
                    loadMusicInBackground();
                }
            }
        } else {

            if (dataLoaded) {
                if (mediaPlayer != null)
                    mediaPlayer.stop();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    public MusicInfo buildMusicFromUri(Uri uri) {
        MusicInfo info = new MusicInfo();

        if (uri == null) {
            info.fileState = 3;
            return info;
        }

        if (uri.toString().contains("file://")) {
            String path = URLDecoder.decode(uri.toString().split("file://")[1]);
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            String author = activity.getString(R.string.no_artist);
            info.name = name;
            info.artist = author;
            // Duration stays 0; this path never probes the file.
            info.time = SystemUtility.getTimeMinSecFormt(0);
            info.duration = 0;
            info.albumArtist = "";
            info.express = "";
            info.musicName = name;
            info.musicUser = author;
            info.songId = 0;
            info.albumId = 0;
            info.path = path;
            info.type = false;
            info.isplay = false;
            if (AudioFormatUtil.isAudioFile(path) && AudioFormatUtil.isSupportedMedia(path)) {
                info.fileState = 0;
            } else {
                info.fileState = 1;
            }
        } else {
            Cursor fileCursor = null;
            try {
                fileCursor = activity.getContentResolver().query(uri, null, null, null, sortOrder);
                if (fileCursor.getCount() > 0) {
                    fileCursor.moveToFirst();
                    info = buildMusicFromCursor(fileCursor, false);
                } else {
                    info.fileState = 3;
                }
            } catch (Exception e) {
                info.fileState = 3;
                e.printStackTrace();
            } finally {
                if (fileCursor != null && !fileCursor.isClosed()) {
                    fileCursor.close();
                }
            }
        }

        if (info.fileState != 0) {
            if (TextUtils.isEmpty(info.name)) {
                String path = FileUtil.getFilePathFromUri(activity, uri);
                if (FileUtil.isExistingFile(path)) {
                    // The fallback sets state 0 only for an existing file that passes both audio
                    // checks; otherwise the earlier state is returned.
                    if (AudioFormatUtil.isAudioFile(path) && AudioFormatUtil.isSupportedMedia(path)) {
                        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                        String author = activity.getString(R.string.no_artist);
                        info.name = name;
                        info.artist = author;
                        info.time = SystemUtility.getTimeMinSecFormt(0);
                        info.duration = 0;
                        info.albumArtist = "";
                        info.express = "";
                        info.musicName = name;
                        info.musicUser = author;
                        info.songId = 0;
                        info.albumId = 0;
                        info.path = path;
                        info.type = false;
                        info.isplay = false;
                        info.fileState = 0;
                    }
                }
            }
        }

        return info;
    }
}
