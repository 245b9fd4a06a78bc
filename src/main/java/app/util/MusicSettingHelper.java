/*
 * Runs a full-screen overlay for trimming a music track and adding it, playing the track through a
 * MediaPlayer the caller owns. setMusic must come first; open then calls show, which attaches the
 * inflated layout to the WindowManager and calls bindViews to wire the controls and reset the
 * range to the whole track. The range bar, the duration picker, the play button and updateProgress
 * all read and write the shared startTime and endTime in milliseconds. Results go to
 * OnResultListener with response code 3 for a new range, 2 for an added track and 0 for a
 * dismissal.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.database.MusicStore;
import app.model.MusicInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.SoundEntity;

public class MusicSettingHelper {
    private Context context;
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    /**
     * One params object is reused by every show call, and each call overwrites all the fields it
     * sets.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private View dialogView;

    private TextView nameView;
    private TextView tipView;
    private TextView startTimeView;
    private TextView endTimeView;
    private ImageView loopView;

    private Button playButton;
    private LinearLayout cancelLayout;
    private Button okButton;
    private Button durationButton;
    private MusicRangeSeekBar rangeSeekBar;

    /**
     * Supplied by the caller and replaced through setPlayer only while null; its getDuration value
     * bounds every range computation here.
     */
    private MediaPlayer player;
    private OnResultListener resultListener;
    private MusicStore musicStore;

    private MusicInfo music; // 当前选中的音乐

    private String editorMode;
    /**
     * Written into each added SoundEntity as musicset_video; bindViews sets it back to 50 whenever
     * music is set.
     */
    private int videoVolume = 50;
    /**
     * Copied into SoundEntity.isLoop; it starts true and flips only in the loop case of
     * ControlClickListener.
     */
    private boolean loop = true;
    /**
     * Start and end of the selected range in milliseconds, kept in step with the seek bar thumbs
     * and the two time labels.
     */
    private int startTime;
    private int endTime;
    /**
     * Captured at action 0 of the range bar, so playback resumes after the new range is reported
     * only if it was running before.
     */
    private boolean wasPlaying;
    /**
     * Set true by open before show, and set false by dismiss, by the OK button and by either
     * failure path in show.
     */
    private boolean showing = false;

    public MusicSettingHelper(Context context, MediaPlayer player, OnResultListener listener, MusicStore musicStore) {
        this.context = context;
        this.player = player;
        this.resultListener = listener;
        this.musicStore = musicStore;
    }

    /**
     * 设置弹窗
     *
     * @param rootView
     */
    private void bindViews(View rootView) {
        // Runs on every show, so the listeners are attached again and the range is reset to the
        // full track each time the overlay opens.
        nameView = (TextView) rootView.findViewById(R.id.tv_musicsetting_name);
        startTimeView = (TextView) rootView.findViewById(R.id.tx_music_starttime);
        endTimeView = (TextView) rootView.findViewById(R.id.tx_music_endtime);
        tipView = (TextView) rootView.findViewById(R.id.tv_touch_tip);
        playButton = (Button) rootView.findViewById(R.id.bt_musicsetting_item_play);
        okButton = (Button) rootView.findViewById(R.id.bt_dialog_ok);
        cancelLayout = (LinearLayout) rootView.findViewById(R.id.bt_dialog_cancel);
        rangeSeekBar = (MusicRangeSeekBar) rootView.findViewById(R.id.music_rangeseekbar);

        ControlClickListener listener = new ControlClickListener();
        cancelLayout.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        playButton.setOnClickListener(listener);

        // 默认播放
        playButton.setSelected(true);

        if (music != null) {
            nameView.setText(music.name);
            try {
                endTime = player.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoVolume = 50;
        }

        rangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
                    @Override
                    public void onRangeChanged(MusicRangeSeekBar<Number> bar, int index, Number minValue, Number maxValue, int action) {
                        // An index of -1 names no thumb, so the event is ignored.
                        if (index == -1) {
                            return;
                        }
                        // Action 0 pauses playback and remembers whether it was running, so the
                        // later report can restart it from the new start.
                        if (action == 0) {
                            wasPlaying = player.isPlaying();
                            player.pause();
                            rangeSeekBar.setProgress(0);
                            return;
                        }

                        int duration = 0;
                        try {
                            // Without a readable duration no percentage can be converted, so the
                            // event is dropped after logging.
                            duration = player.getDuration();
                        } catch (Exception e) {
                            Logger.error("MusicSetHelper", e.toString());
                            return;
                        }

                        // The bar reports percentages: with a 60000 ms track, values 10 and 25
                        // give startTime 6000 and endTime 15000.
                        startTime = (int) (minValue.floatValue() / 100.0F * duration);
                        endTime = (int) (maxValue.floatValue() / 100.0F * duration);

                        // Keeps the range at least 1000 ms long. Index 0 pushes the end out and
                        // any other index pulls the start back, and the opposite edge moves when a
                        // track boundary is hit. With a 5000 ms track, values 90 and 95 give 4500
                        // and 4750; at index 0 the end becomes 5750, is clamped to 5000, and the
                        // start drops to 4000.
                        if ((endTime - startTime) < 1000) {
                            if (index == 0) {
                                endTime += 1000;
                                if (endTime > duration) {
                                    endTime = duration;
                                    startTime = duration - 1000;
                                    rangeSeekBar.setNormalizedMinValue(startTime / (float) duration);
                                }
                                rangeSeekBar.setNormalizedMaxValue(endTime / (float) duration);
                            } else {
                                startTime -= 1000;
                                if (startTime < 0) {
                                    startTime = 0;
                                    endTime = 1000;
                                    rangeSeekBar.setNormalizedMaxValue(endTime / (float) duration);
                                }
                                rangeSeekBar.setNormalizedMinValue(startTime / (float) duration);
                            }
                        }

                        // 更新开始、结束时间
                        startTimeView.setText(SystemUtility.getTimeMinSecFormt(startTime));
                        endTimeView.setText(SystemUtility.getTimeMinSecFormt(endTime));
                        // 提示视图
                        tipView.setText(SystemUtility.getTimeMinSecFormt(endTime - startTime));

                        // Only actions 1 and 3 publish the range, as response code 3 with the
                        // extras music_start and music_end, and then seek to the new start.
                        // Without a listener nothing is published, sought or resumed.
                        if (action == 3 || action == 1) {
                            if (resultListener != null) {
                                Intent data = new Intent();
                                data.putExtra("music_start", startTime);
                                data.putExtra("music_end", endTime);
                                resultListener.onResult(0, 3, data);
                                player.seekTo(startTime);
                                if (wasPlaying) {
                                    tipView.setText(SystemUtility.getTimeMinSecFormt(startTime));
                                    player.start();
                                }
                            }
                        }
                    }
                }
        );

        // 默认值
        rangeSeekBar.setNormalizedMinValue(0);
        rangeSeekBar.setNormalizedMaxValue(1d);
        startTime = 0;
        endTime = player.getDuration();
        startTimeView.setText(SystemUtility.getTimeMinSecFormt(startTime));
        endTimeView.setText(SystemUtility.getTimeMinSecFormt(endTime));


        durationButton = (Button) rootView.findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurationPicker();
            }
        });
    }

    /**
     * Opens a dialog of preset ranges, where each choice arrives as a view whose tag holds the
     * start and end in milliseconds. Only the edges that differ from the current range are
     * applied, and the thumbs are placed as fractions of the track duration.
     */
    private void showDurationPicker() {
        if (player == null) {
            return;
        }
        //选择时间段监听
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检查区间设置并刷新显示
                boolean isChanged = false;
                // The tag must be an int array with at least two entries, start first and then
                // end.
                int[] selectedTimePair = (int[]) view.getTag();

                if (selectedTimePair[0] != startTime) {
                    startTime = selectedTimePair[0];
                    startTimeView.setText(SystemUtility.getTimeMinSecFormt(startTime));
                    rangeSeekBar.setNormalizedMinValue(startTime / (float) player.getDuration());
                    isChanged = true;
                }

                if (selectedTimePair[1] != endTime) {
                    endTime = selectedTimePair[1];
                    rangeSeekBar.setNormalizedMaxValue(endTime / (float) player.getDuration());
                    endTimeView.setText(SystemUtility.getTimeMinSecFormt(endTime));
                    isChanged = true;
                }

                // When either edge changed, playback jumps to the new start, the progress marker
                // returns to the left, and the range is published with response code 3, just as a
                // seek bar release publishes it.
                if (isChanged) {
                    Stats.onEvent("使用FastSetting", new JSONObject());

                    player.seekTo(startTime);
                    rangeSeekBar.setProgress(0);

                    if (resultListener != null) {
                        Intent data = new Intent();
                        data.putExtra("music_start", startTime);
                        data.putExtra("music_end", endTime);
                        resultListener.onResult(0, 3, data);
                    }

                    // While paused the tip shows the range length; during playback updateProgress
                    // keeps it showing the current position.
                    if (!player.isPlaying()) {
                        tipView.setText(SystemUtility.getTimeMinSecFormt(endTime - startTime));
                    }
                }
            }
        };

        // Turns the progress fraction back into a time inside the range to preselect in the
        // dialog: start 2000, end 12000 and progress 0.25 give 4500.
        float pos = rangeSeekBar.getProgress();
        int currentTime = startTime + (int) ((endTime - startTime) * pos);
        DialogUtils.showDurationInputDialogFull(context,
                clickListener,
                null,
                currentTime,
                0,
                player.getDuration(),
                startTime,
                endTime,
                false,
                0,
                7);
    }

    /**
     * 添加音乐
     *
     * @param info 音乐信息类
     */
    private void addMusic(final MusicInfo info, boolean fromMyMusic) {
        // Both checks must pass. A failure stops the player and shows a toast without calling the
        // listener.
        if (!AudioFormatUtil.isAudioFile(info.path) || !AudioFormatUtil.isSupportedMedia(info.path)) {
            player.stop();
            ToastUtil.showTextWithGravity(context.getResources().getString(R.string.unsupport_audio_format), -1, Toast.LENGTH_LONG);
            return;
        }

        SoundEntity item = new SoundEntity();
        item.gVideoStartTime = 0;
        item.name = info.name;
        item.path = info.path;
        item.local_path = info.path;
        item.start_time = startTime;
        // An empty or inverted range falls back to the whole track; for example, start 3000 with
        // end 3000 stores an end_time equal to getDuration.
        if (endTime <= startTime) {
            item.end_time = player.getDuration();
        } else {
            item.end_time = endTime;
        }
        item.duration = player.getDuration();
        item.isLoop = loop;
        item.musicset_video = videoVolume;

        item.musicTimeStamp = info.musicTimeStamp;

        Intent data = new Intent();
        data.putExtra("item", item);

        // The time is stamped before the store call, so the saved record carries it.
        info.last_time = System.currentTimeMillis();
        // Only entries with songId 0 get their duration and its min:sec text filled in from the
        // player; other entries keep their stored values.
        if (info.songId == 0) {
            info.duration = item.duration;
            info.time = SystemUtility.getTimeMinSecFormt(item.duration);
        }
        musicStore.addMusic(info);

        // Response code 2 carries the built entity under the extra "item".
        resultListener.onResult(0, 2, data);

        JSONObject param = new JSONObject();
        try {
            param.put("音乐名称", info.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Stats.onEvent("添加音乐", param);
    }

    /**
     * 弹窗展示
     */
    private void show() {
        // 判断创建必须条件
        if (context == null || player == null || ((Activity) context).isFinishing() ||
                VideoEditorApplication.isActivityDestroyed((Activity) context)) {
            // The context is cast to Activity, so it must be one; a finishing or destroyed
            // activity aborts the open and clears showing.
            ToastUtil.showTextWithDuration("Open Error!", Toast.LENGTH_SHORT);
            showing = false;
            return;
        }

        // 1.block layout creating
        if (layoutInflater == null) {
            // The layout is inflated only once and reused on later opens, so the same bound views
            // and their state carry over.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = layoutInflater.inflate(R.layout.dialog_bottom_music_setting, null);
        }

        // 2.block window manager creating.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE keeps key input focus away from the overlay even though it covers the
        // full screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // A view still attached from an earlier open is not added again; if adding throws, the
        // open is abandoned before any binding.
        if (dialogView.getParent() == null) {
            try {
                windowManager.addView(dialogView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showTextWithDuration("Open Error!", Toast.LENGTH_SHORT);
                showing = false;
                return;
            }
        }

        // 3.view binding
        bindViews(dialogView);
    }

    /**
     * Stops playback only if it is running, detaches the overlay, and always reports response code
     * 0 with null data, so the listener must be non-null.
     */
    public void dismiss() {
        showing = false;
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (windowManager != null && dialogView != null) {
            try {
                windowManager.removeViewImmediate(dialogView);
            } catch (Exception e) {
                Logger.error("MusicSetHelper", e.toString());
            }
        }
        resultListener.onResult(0, 0, null);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Keeps the first non-null player; later calls are ignored while one is set.
     */
    public void setPlayer(MediaPlayer player) {
        if (this.player == null && player != null) {
            this.player = player;
        }
    }

    /**
     * Must be called before open, which does nothing while music or its path is null; editorMode
     * is later compared with "editor_mode_easy" when OK is pressed.
     */
    public void setMusic(MusicInfo info, String editorMode) {
        this.music = info;
        this.editorMode = editorMode;
    }

    // 点击事件集聚
    public class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_dialog_cancel:
                    dismiss();
                    break;

                // OK reports events that depend on the editor mode and the camera origin, adds the
                // track, then hides the overlay directly instead of through dismiss. So no code 0
                // result is sent and playback is not stopped here.
                case R.id.bt_dialog_ok:
                    if ("editor_mode_easy".equalsIgnoreCase(editorMode)) {
                        WindowHelper.reportEventWithValue(context, "DUMMY_MUSIC_CHOOSE", music.name);
                    }
                    if (MusicActivityNew.fromCamera) {
                        WindowHelper.reportEventWithValue(context, "SHOOT_MUSIC_CHOOSE", music.name);
                    }

                    addMusic(music, false);

                    showing = false;
                    windowManager.removeViewImmediate(dialogView);
                    break;

                // Resuming always restarts from startTime, not from the paused position.
                case R.id.bt_musicsetting_item_play:
                    if (player.isPlaying()) {
                        player.pause();
                        playButton.setSelected(false);
                    } else {
                        player.seekTo(startTime);
                        player.start();
                        playButton.setSelected(true);
                    }
                    break;

                case R.id.bt_musicopen_loop:
                    loop = !loop;
                    if (loop) {
                        loopView.setBackgroundResource(R.drawable.music_setting_loop_open);
                    } else {
                        loopView.setBackgroundResource(R.drawable.music_setting_loop_close);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 更新播放进度
     *
     * @param currentTime 当前时长
     */
    public void updateProgress(int currentTime) {
        // Updates only for a time strictly after the start and not past the end of a non-empty
        // range: start 1000, end 5000 and current 2000 set the progress to 0.25.
        if (currentTime - startTime > 0 && endTime - startTime > 0 && currentTime <= endTime) {
            tipView.setText(SystemUtility.getTimeMinSecFormt(currentTime));
            rangeSeekBar.setProgress((currentTime - startTime) / (float) (endTime - startTime));
        }
    }

    /**
     * showing is set before show so that the failure paths there can clear it again.
     */
    public void open() {
        if (music != null && music.path != null) {
            showing = true;
            show();
        }
    }

    /**
     * Receives every outcome; resultCode is always 0 here, and responseCode tells the events
     * apart.
     */
    public interface OnResultListener {
        public void onResult(int resultCode, int responseCode, Intent data);
    }
}
