package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravelor.recorder.editor.R;
import com.google.android.material.tabs.TabLayout;
import com.obsavel.videoeditor.fragment.MusicChooserFragment;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;

import app.model.MusicInfo;
import app.storage.MediaPlayerSources;
import app.util.MusicSettingHelper;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Picks the music of a project or a camera shot: three pages of MusicChooserFragment (downloaded,
 * local, history) sharing one preview player; a tapped song opens MusicSettingHelper for its
 * range, and the confirmed choice goes back as "item" (a SoundEntity) with the project as
 * "serializableImgData". The pages can also take the music away or mute the videos' own sound.
 * The static fields hand the choice and the caller's state over when the result carries no data.
 */
public class MusicActivityNew extends BaseActivity implements MusicSettingHelper.OnResultListener {

    /** The sound chosen last (cleared by the screen that applies it). */
    public static SoundEntity selectedSound;
    /** The picker was opened from the camera. */
    public static boolean fromCamera = false;
    /** The caller's sound list, clip index and render time, kept for the result. */
    public static ArrayList<SoundEntity> editorSoundList;
    public static int editorClipIndex;
    public static float editorRenderTime;
    /** A song picked through another app, waiting to be shown when this screen is back. */
    public static MusicInfo pendingItem;
    /** The last pick came from another app's audio picker. */
    public static boolean isSelectFileAudio = false;

    private static MusicActivityNew currentInstance;

    private MediaDatabase mediaDatabase;
    private String editorMode;
    private MediaPlayer mediaPlayer;
    private ViewPager viewPager;
    private final MusicChooserFragment[] pages = new MusicChooserFragment[3];

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        editorMode = intent.getStringExtra("editor_mode");
        editorSoundList = (ArrayList<SoundEntity>) intent.getSerializableExtra("soundList");
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0f);
        ComponentName caller = getCallingActivity();
        fromCamera = caller != null && CameraActivity.class.getName().equals(caller.getClassName());
        selectedSound = null;
        pendingItem = null;
        isSelectFileAudio = false;

        setContentView(R.layout.music_activity_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.toolbox_music);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mediaPlayer = new MediaPlayer();
        final String[] titles = {getString(R.string.downloaded), getString(R.string.music_local),
                getString(R.string.music_history)};
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                pages[position] = new MusicChooserFragment(MusicActivityNew.this, mediaPlayer, position, editorMode);
                return pages[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        if (fromCamera) {
            WindowHelper.reportEvent(this, "SHOOT_MUSIC_PAGE_SHOW");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A song picked in another app's audio picker is offered on the local page.
        if (isSelectFileAudio && pendingItem != null && pages[1] != null) {
            MusicInfo item = pendingItem;
            pendingItem = null;
            isSelectFileAudio = false;
            viewPager.setCurrentItem(1);
            pages[1].selectMusic(item);
        }
    }

    /** Whether the project's videos play without their own sound. */
    public static boolean isVideosMuted() {
        return currentInstance != null && currentInstance.mediaDatabase != null
                && currentInstance.mediaDatabase.isVideosMute;
    }

    /** "No music": the project goes back without background music. */
    public static void cancelMusicAndExit() {
        MusicActivityNew activity = currentInstance;
        if (activity == null) {
            return;
        }
        selectedSound = null;
        Intent data = new Intent();
        if (activity.mediaDatabase != null) {
            if (activity.mediaDatabase.getSoundList() != null) {
                activity.mediaDatabase.getSoundList().clear();
                activity.mediaDatabase.upCameraClipAudio();
            }
            data.putExtra("serializableImgData", activity.mediaDatabase);
        }
        activity.setResult(2, data);
        activity.finish();
    }

    /** Mutes the videos' own sound, or gives it back, and returns the project. */
    public static void toggleOriginalVoice() {
        MusicActivityNew activity = currentInstance;
        if (activity == null || activity.mediaDatabase == null) {
            return;
        }
        boolean mute = !activity.mediaDatabase.isVideosMute;
        activity.mediaDatabase.isVideosMute = mute;
        Intent data = new Intent();
        data.putExtra("isVideosMuteFlag", true);
        data.putExtra("isVideosMute", mute);
        data.putExtra("serializableImgData", activity.mediaDatabase);
        WindowHelper.reportEvent(activity, mute ? "MUSIC_REMOVE_VIDEOS_VOICE" : "MUSIC_RESTORE_VIDEOS_VOICE");
        activity.setResult(2, data);
        activity.finish();
    }

    /**
     * MusicSettingHelper's answers: 1 a song was tapped (it plays), 2 its range was confirmed ("item" is the
     * SoundEntity), 3 the range moved, 0 the range dialog closed.
     */
    @Override
    public void onResult(int resultCode, int responseCode, Intent data) {
        if (responseCode == 1 && data != null && data.getSerializableExtra("item") instanceof MusicInfo) {
            playTapped((MusicInfo) data.getSerializableExtra("item"));
            return;
        }
        if (responseCode != 2 || data == null) {
            return;
        }
        SoundEntity sound = (SoundEntity) data.getSerializableExtra("item");
        if (sound == null) {
            return;
        }
        selectedSound = sound;
        Intent result = new Intent();
        result.putExtra("item", sound);
        if (mediaDatabase != null) {
            result.putExtra("serializableImgData", mediaDatabase);
        }
        setResult(2, result);
        finish();
    }

    /** The tapped song goes into the shared player, which the range dialog then reads and plays. */
    private void playTapped(MusicInfo info) {
        if (mediaPlayer == null || info.path == null) {
            return;
        }
        try {
            mediaPlayer.reset();
            MediaPlayerSources.setPlayerDataSource(mediaPlayer, info.path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }
}
