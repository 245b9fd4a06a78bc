/*
 * Shows a full-screen overlay that previews one music material and lets the user pick a play
 * range, loop flag and voice/music mix before saving it. Construction registers the dialog as the
 * shared MusicPlayer's playback listener; show() opens the file, then showDialog() attaches the
 * view and bindViews() wires the controls, which read the player's duration, so the file must be
 * opened first. Range, volume and loop choices live in fields shared by the listeners. On OK they
 * become a SoundEntity, a MusicInfo row is added to MusicStore and the entity is handed to
 * ResultListener inside an Intent.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.Date;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.SoundEntity;

import app.database.MusicStore;
import app.model.MusicInfo;
import android.widget.Toast;

public class MusicSettingDialog implements MusicPlayer.PlaybackListener{
    private Context context;
    private MusicRangeSeekBar rangeSeekBar;
    private SeekBar voiceSeekBar;
    private float musicVolume;
    private float voiceVolume;
    private int startTime;
    private int endTime;
    private Button durationButton;
    private TextView nameText;
    private TextView playTimeText;
    private TextView voiceText1;
    private TextView voiceText2;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView touchTipText;
    private Material material;
    private int voicePercent;
    private Button okButton;
    private LinearLayout cancelButton;
    private Button playButton;
    private ImageView loopImage;
    private MusicStore DB;
    private int musicPercent;
    private String editorMode;
    /**
     * voicePercent starts at 50, an even voice/music split, and looping starts on; passing this to
     * getInstance makes onProgress receive this player's updates.
     */
    public MusicSettingDialog(Context context, Material material, ResultListener resultListener, String editorMode) {
        this.voicePercent = 50;
        this.loopEnabled = true;
        this.context = context;
        this.material = material;
        this.resultListener = resultListener;
        musicPlayer = MusicPlayer.getInstance(this);
        DB = new MusicStore(this.context);
        this.editorMode = editorMode;
    }

    /**
     * Copies name, duration, path and timestamp from the entity, fills the artist and album fields
     * with fixed placeholder values and stamps last_time with the current epoch milliseconds.
     */
    private MusicInfo toMusicInfo(SoundEntity soundEntity) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.name = soundEntity.name;
        musicInfo.artist = "artist";
        musicInfo.time = SystemUtility.getTimeMinSecFormt(soundEntity.duration);
        musicInfo.duration = soundEntity.duration;
        musicInfo.albumArtist = "artist";
        musicInfo.express = "";
        musicInfo.musicName = soundEntity.name;
        musicInfo.musicUser = "artist";
        musicInfo.songId = 0L;
        musicInfo.albumId = 0L;
        musicInfo.path = soundEntity.path;
        musicInfo.last_time = new Date().getTime();
        musicInfo.type = false;
        musicInfo.isplay = false;
        musicInfo.musicTimeStamp = soundEntity.musicTimeStamp;
        return musicInfo;
    }


    /**
     * 绑定view
     */
    private void bindViews(View view) {
        // Runs on every showDialog() call after the view is attached, so the listeners are set
        // again and the range and volume controls go back to their defaults each time.
        nameText = (TextView) view.findViewById(R.id.tv_musicsetting_name);
        playTimeText = (TextView) view.findViewById(R.id.tv_music_playtime);
        startTimeText = (TextView) view.findViewById(R.id.tx_music_starttime);
        endTimeText = (TextView) view.findViewById(R.id.tx_music_endtime);
        touchTipText = (TextView) view.findViewById(R.id.tv_touch_tip);
        voiceText1 = (TextView) view.findViewById(R.id.tx_voice_musicset1);
        voiceText2 = (TextView) view.findViewById(R.id.tx_voice_musicset2);
        playButton = (Button) view.findViewById(R.id.bt_musicsetting_item_play);
        loopImage = (ImageView) view.findViewById(R.id.bt_musicopen_loop);
        okButton = (Button) view.findViewById(R.id.bt_dialog_ok);
        cancelButton = (LinearLayout) view.findViewById(R.id.bt_dialog_cancel);
        rangeSeekBar = (MusicRangeSeekBar) view.findViewById(R.id.music_rangeseekbar);
        voiceSeekBar = (SeekBar) view.findViewById(R.id.voice_seekbar);

        ButtonClickListener buttonClickListener = new ButtonClickListener();
        cancelButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        playButton.setOnClickListener(buttonClickListener);
        loopImage.setOnClickListener(buttonClickListener);

        // Play starts out selected; the play/pause handler toggles this state.
        playButton.setSelected(true);
        if (material != null) {
            nameText.setText(material.getMaterial_name());
            playTimeText.setText("--/--");
            endTime = musicPlayer.getDuration();
            voicePercent = 50;
        }

        if(loopEnabled) {
            loopImage.setBackgroundResource(R.drawable.music_setting_loop_open);
        } else {
            loopImage.setBackgroundResource(R.drawable.music_setting_loop_close);
        }

        rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
            @Override
            public void onRangeChanged(MusicRangeSeekBar<Number> musicRangeSeekBar, int index, Number minValue,
                                       Number maxValue, int action) {
                // An index of -1 is ignored outright, so no range or label changes.
                if(index == -1) {
                    return;
                }
                // On action 0 the current play state is saved in wasPlaying, playback pauses and
                // the progress mark resets; a later action 1 or 3 reads wasPlaying to resume.
                if(action == 0) {
                    wasPlaying = musicPlayer.isPlaying();
                    musicPlayer.pause();
                    rangeSeekBar.setProgress(0);
                    return;
                }
                final int duration = musicPlayer.getDuration();
                // The thumbs report percentages from 0 to 100, so duration 200000 with min 10 and
                // max 10.4 gives startTime 20000 and endTime 20800.
                startTime = (int) ((minValue.floatValue()/100) * duration);
                endTime = (int) ((maxValue.floatValue()/100) * duration);
                // Keeps the range at least 1000 ms by pushing the thumb not being dragged: in the
                // example above, with index 0, endTime becomes 21800; with any other index,
                // startTime becomes 19800.
                if(endTime - startTime < 1000) {
                    if(index == 0) {
                        endTime+=1000;
                        // Clamps at the track end: duration 60000, min 99.5, max 100 gives 59700
                        // to 60000, and pushing the end to 61000 overflows, so the range becomes
                        // 59000 to 60000 and the min thumb moves as well.
                        if(endTime > duration) {
                            endTime = duration;
                            startTime = duration-1000;
                            rangeSeekBar.setNormalizedMinValue((startTime * 1.0f) / duration);
                        }
                        rangeSeekBar.setNormalizedMaxValue((endTime * 1.0f) / duration);
                    } else {
                        startTime-=1000;
                        // Mirrors the end clamp: a start pushed below zero pins the range to
                        // 0–1000 and moves the max thumb.
                        if(startTime < 0) {
                            startTime = 0;
                            endTime = 1000;
                            rangeSeekBar.setNormalizedMaxValue((endTime * 1.0f) / duration);
                        }
                        rangeSeekBar.setNormalizedMinValue((startTime * 1.0f) / duration);
                    }
                }
                startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                touchTipText.setText(SystemUtility.getTimeMinSecFormt(endTime-startTime));
                // On action 1 or 3 playback seeks to the new start and resumes only if it was
                // playing when action 0 came in; none of this runs when resultListener is null.
                if (action == 3 || action == 1) {
                    if(resultListener != null) {
                        musicPlayer.seekTo(startTime);
                        if(wasPlaying) {
                            touchTipText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                            musicPlayer.play();
                        }
                    }
                }
            }
        });
        // Resets the range to the whole track, from 0 to the full duration, overwriting what the
        // block above set.
        rangeSeekBar.setNormalizedMinValue(0);
        rangeSeekBar.setNormalizedMaxValue(1);
        startTime = 0;
        endTime = musicPlayer.getDuration();
        startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
        endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));

        voiceText1.setText(String.valueOf(voicePercent) + "%");
        voiceText2.setText(String.valueOf(100 - voicePercent) + "%");

        voiceSeekBar.setMax(100);
        voiceSeekBar.setProgress(voicePercent);
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if(musicPlayer!=null) {
                    // The slider holds the voice share, so the music volume is its complement; at
                    // progress 100 the music would be silent, so a toast is shown and both the
                    // slider and its labels reset to 50.
                    float valueMusic = 100 - seekBar.getProgress();
                    if (valueMusic <= 0) {
                        ToastUtil.showTextWithGravity(context.getResources().getString(R.string.invalid_volume_setting1), -1, Toast.LENGTH_LONG);
                        valueMusic = 50;
                        seekBar.setProgress(50);
                        voiceText1.setText(String.valueOf(50) + "%");
                        voiceText2.setText(String.valueOf(50) + "%");
                    }
                    musicVolume = valueMusic;
                    // Scales to the 0..1 range that setVolume takes, so progress 30 gives a music
                    // volume of 0.7 on both channels.
                    musicVolume = musicVolume / 100;
                    musicPlayer.setVolume(musicVolume, musicVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Labels follow only user drags; the progress set in code above relies on the
                // labels written just before it.
                if (fromUser) {
                    voiceText1.setText(String.valueOf(progress) + "%");
                    voiceText2.setText(String.valueOf(100 - progress) + "%");
                }
                // Runs for every change, including changes set in code, so the percent and volume
                // fields always match the slider; voicePercent is what gets saved.
                voicePercent = seekBar.getProgress();
                musicPercent= 100-seekBar.getProgress();
                musicVolume = 100 - seekBar.getProgress();
                musicVolume = musicVolume / 100;
                voiceVolume = seekBar.getProgress();
                voiceVolume = voiceVolume / 100;
            }
        });
        durationButton = (Button) view.findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });
    }

    /**
     * 显示时间选择框
     */
    private void showDurationDialog() {
        // Without a player there is no duration to bound the input dialog.
        if(musicPlayer == null) {
            return;
        }
        android.view.View.OnClickListener cancelOnClick;
        cancelOnClick = new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tag holds the chosen range as int[]{start, end}; only the values that differ
                // are copied into the fields, labels and seek bar.
                final int[] result = (int[]) v.getTag();
                boolean isChanged = false;//startTime,endTime change result
                if (result[0] != startTime) {
                    startTime = result[0];
                    startTimeText.setText(SystemUtility.getTimeMinSecFormt(startTime));
                    rangeSeekBar.setNormalizedMinValue(startTime * 1.0f / musicPlayer.getDuration());
                    isChanged = true;
                }
                if (result[1] != endTime) {
                    endTime = result[1];
                    rangeSeekBar.setNormalizedMaxValue(endTime * 1.0f / musicPlayer.getDuration());
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(endTime));
                    isChanged = true;
                }
                // On any change playback seeks to the new start; the length label is updated only
                // while the player is paused, since onProgress writes that label during playback.
                if (isChanged) {
                    Stats.onEvent("使用FastSetting", new JSONObject());
                    musicPlayer.seekTo(startTime);
                    rangeSeekBar.setProgress(0);
                    if (!musicPlayer.isPlaying()) {
                        touchTipText.setText(SystemUtility.getTimeMinSecFormt(endTime-startTime));
                    }
                }
            }
        };
        float progress = rangeSeekBar.getProgress();
        // Starts the picker at the current position within the range: start 10000, end 30000 and
        // progress 0.25 give 15000.
        int selectTime = startTime + (int) ((endTime-startTime)*progress);
        DialogUtils.showDurationInputDialogFull(context, cancelOnClick, null, selectTime, 0, musicPlayer.getDuration(), startTime, endTime, false, 0, 12);
    }

    /**
     * Reads the duration before stop() is called and stops playback whether or not the file passes
     * the checks; an unsupported path shows a toast and returns null.
     */
    private SoundEntity saveSoundEntity(Material info, boolean reset) {
        SoundEntity entity = null;
        final int duration = musicPlayer.getDuration();
        musicPlayer.stop();
        if (!AudioFormatUtil.isAudioFile(info.getMusicPath()) || !AudioFormatUtil.isSupportedFormat(info.getMusicPath())) {
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.unsupport_audio_format), -1, Toast.LENGTH_LONG);
            return null;
        } else {
            entity = new SoundEntity();
            entity.gVideoStartTime = 0;
            entity.name = info.getMaterial_name();
            entity.path = info.getMusicPath();
            entity.local_path = info.getMusicPath();
            entity.start_time = startTime;
            // An end at or before the start falls back to the whole track, so the saved range is
            // never empty.
            if (endTime <= entity.start_time) {
                entity.end_time = duration;
            } else {
                entity.end_time = endTime;
            }
            entity.duration = duration;
            entity.isLoop = loopEnabled;
            entity.musicset_video = voicePercent;
            entity.musicTimeStamp = info.getMusic_timeStamp();
            return entity;
        }
    }

    /**
     * A null entity means the format check failed; in that case nothing is stored and the listener
     * is not called. resultListener is used without a null check here.
     */
    private void saveMusic(Material info, boolean reset) {
        SoundEntity entity = saveSoundEntity(info, reset);
        if (entity != null) {
            MusicInfo musicInfo = toMusicInfo(entity);
            DB.addMusic(musicInfo);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("item", entity);
            resultListener.onMusicSelected(resultIntent);
        }
    }

    private void showDialog() {
        // The context is cast to Activity, so callers must pass an Activity; a finishing or
        // destroyed one, or a missing player, shows "Open Error!" instead.
        if (context == null || musicPlayer==null || ((Activity) context).isFinishing()|| VideoEditorApplication.isActivityDestroyed((Activity)this.context)) {
            ToastUtil.showTextWithDuration("Open Error!", Toast.LENGTH_SHORT);
            return;
        }
        // The layout is inflated only once, and that same view is reused when the dialog is shown
        // again.
        if(inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(R.layout.dialog_music_setting, null);
        }
        if(windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // A full-screen, non-focusable application window that fills the parent and is centred.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Adds the view only if it is not already attached; if adding fails, the method returns
        // before bindViews, so the controls stay unwired.
        if(dialogView.getParent() == null)
            try {
                windowManager.addView(dialogView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showTextWithDuration("Open Error!", Toast.LENGTH_SHORT);
                return;
            }
        bindViews(dialogView);
    }

    /**
     * Opens the file before showDialog() because bindViews reads the player's duration.
     */
    public void show() {
        String localPath = material.getMusicPath();
        Logger.info("MusicDialogHelper", "本地路径--->" + localPath);
        musicPlayer.open(localPath, false);
        showDialog();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onLoading(MediaPlayer mp) {

    }

    @Override
    public void onProgress(MediaPlayer mp, float progress) {
        // Moves the progress mark only when the position is strictly after the start and within
        // the end: start 10000, end 30000, position 15000 gives progress 0.25 and shows
        // 00:15-style time of the position.
        int curPos = mp.getCurrentPosition();
        if(curPos - startTime > 0 && endTime - startTime > 0 && curPos <= endTime) {
            touchTipText.setText(SystemUtility.getTimeMinSecFormt(curPos));
            rangeSeekBar.setProgress((curPos - startTime) * 1.0f / (endTime - startTime));
        }
        // Reaching the end, or any callback while not playing, seeks back to startTime, so
        // playback repeats within the range whatever loopEnabled holds.
        if(curPos >= endTime || !mp.isPlaying()) {
            musicPlayer.seekTo(startTime);
        }
    }

    /**
     * Receives an Intent whose "item" extra is the saved SoundEntity.
     */
    public interface ResultListener {
        public void onMusicSelected(Intent data);
    }

    /**
     * One instance handles loop, play, cancel and OK, dispatching on the clicked view's id.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.bt_musicopen_loop:
                    loopEnabled = !loopEnabled;
                    if(loopEnabled) {
                        loopImage.setBackgroundResource(R.drawable.music_setting_loop_open);
                    } else {
                        loopImage.setBackgroundResource(R.drawable.music_setting_loop_close);
                    }
                    break;
                case R.id.bt_musicsetting_item_play:
                    if(musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                        playButton.setSelected(false);
                    } else {
                        // Play always restarts from startTime rather than from the point where it
                        // was paused.
                        musicPlayer.seekTo(startTime);
                        musicPlayer.play();
                        playButton.setSelected(true);
                    }
                    break;
                case R.id.bt_dialog_cancel:
                    // Cancel stops playback, detaches the overlay and clears dialogShown without
                    // saving anything.
                    if (musicPlayer!=null) {
                        if (musicPlayer.isPlaying()) {
                            musicPlayer.stop();
                        }
                    }
                    if(windowManager!=null && dialogView!=null) {
                        windowManager.removeViewImmediate(dialogView);
                    }
                    dialogShown = false;
                    break;
                case R.id.bt_dialog_ok:
                	if ("editor_mode_easy".equalsIgnoreCase(editorMode)){
                		WindowHelper.logEvent(context, "DUMMY_MUSIC_CHOOSE", material.getMaterial_name());
                	}

                    // The event names depend on the editor mode and on the static fromCamera flag,
                    // checked separately so both can be logged.
                    if (MusicActivityNew.fromCamera) {
                        WindowHelper.logEvent(context, "SHOOT_MUSIC_CHOOSE", material.getMaterial_name());
                    }

                    saveMusic(material, false);
                    // The overlay is removed even when saveMusic saved nothing.
                    windowManager.removeViewImmediate(dialogView);
                	break;
                default:
                    break;
            }
        }
    }

    /**
     * Set on range action 0 and read on actions 1 and 3 to decide whether to resume.
     */
    private boolean wasPlaying;
    private ResultListener resultListener;
    private boolean loopEnabled;

    private MusicPlayer musicPlayer;

    /**
     * Created once and filled in again on every showDialog() call.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private WindowManager windowManager;
    private LayoutInflater inflater;
    private View dialogView;
    private boolean dialogShown;
}
