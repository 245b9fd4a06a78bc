/*
 * Runs the draw-sticker editing screen on top of a MediaDatabase received by intent. Append clips
 * at the head and tail are removed first, and the remaining clips play in a MyView preview driven
 * by a ClipManager. DrawStickerTimelineView handles timing, and FreePuzzleView lets the user
 * place, move, scale, rotate, mirror and path-record stickers. Player progress and state reach the
 * screen as PlaybackHandler messages, and every sticker edit posts message 34 so the manager
 * reloads the database and the preview shows it. Three bound audio services follow the player,
 * offset by the removed head clip. finishWithResult puts the removed clips back, restores the
 * sticker backup when edits are discarded, and returns the database to EditorActivity.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.DrawStickerTimelineView;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.TrackDragGuidePopup;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;

import app.util.DialogUtils;
import app.util.ObjectCopier;
import app.util.Stats;
import app.prefs2.ClipManager;
import editor.render.MyView;
import app.audiomix.FxManager;
import event.EventBus;
import event.EventListener;
import event.EventMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 绘图编辑界面:这个界面在编辑步骤之后调用
 */
public class ConfigDrawActivity extends BaseActivity implements
		DrawStickerTimelineView.OnTimelineListener {

	/**
	 * Clip index seen by the previous progress message. At -1 the first progress message with a
	 * usable clip list only records the index and releases nothing.
	 */
	int lastClipIndex = -1;
	/**
	 * Total render length in seconds, read once the render data exists. addStickerFromPath falls
	 * back to the database total divided by 1000 while this is still 0.
	 */
	float totalDuration = 0;

	private FrameLayout previewContainer;
	private Button previewButton;
	private TextView lengthText;
	private TextView seekText;
	private DrawStickerTimelineView timelineView;

	private ImageButton addStickerButton;

	private ImageButton deleteStickerButton;

	/** toolbar */
	private Toolbar toolbar;

	private MyView videoPlayer;
	private ClipManager playerManager;
	private FreePuzzleView freePuzzleView;
	private Handler mainHandler;
	private Handler timelineHandler;
	/**
	 * Set by onPause when the player was playing. onResume clears it and restarts playback and
	 * services 800 ms later.
	 */
	boolean resumeRenderPending = false;
	/**
	 * Makes onWindowFocusChanged build the preview player on the first focus gain only. Later
	 * focus changes just update isActivityVisible.
	 */
	boolean firstFocusPending = true;

	/**
	 * These four sizes are static, so every instance shares them. glWidth and glHeight come from
	 * the intent and fall back to the screen size.
	 */
	private static int screenWidth;
	private static int screenHeight;
	private static int glWidth;
	private static int glHeight;
	private MediaDatabase mediaDatabase;
	/**
	 * Deep copy of the draw stickers taken in onCreate. finishWithResult(false) puts it back into
	 * the database.
	 */
	private ArrayList<FxStickerEntity> stickerBackup;
	private RelativeLayout openGlContainer;
	private FrameLayout commonPreviewContainer;

	private AudioClipService audioService = null;
	private VoiceClipService voiceService = null;
	private FxSoundService fxSoundService = null;

	private ConfigDrawActivity selfActivity;
	private FxStickerEntity currentSticker;
	private StickerActionListener stickerActionListener = new StickerActionListener();
	/**
	 * Entry position handed over by the editor. onCreate resets the time to 0 when a head append
	 * clip is removed, and clamps the index when it points past the shortened clip list.
	 */
	private float editorRenderTime = 0;
	private int editorClipIndex = 0;
	/**
	 * Lets findStickerForRenderTime use the timeline cursor on its first call only.
	 */
	private boolean firstRenderPending = true;
	/**
	 * Append clips removed from the clip array in onCreate and reinserted at both ends by
	 * finishWithResult.
	 */
	private MediaClip headClip;
	private MediaClip tailClip;

	private boolean isActivityVisible = false;

	private Button durationButton;
	/**
	 * Decides whether the back action asks to save or leaves at once without saving.
	 */
	private Boolean hasEdits = false;
	private int totalDurationMs = 0;
	private boolean tipShown = false;
	/**
	 * Set when the cursor has no sticker, when the cursor leaves the current sticker's range, or
	 * after a deletion. While it is set, onSeek hides token controls, locks the timeline and hides
	 * the duration button. A successful draw result clears it.
	 */
	private boolean isDraggedOutOfTimeline = false;
	/**
	 * Token found at the touched time in onSeek's touch-up. The trim callbacks keep its time
	 * offsets in step with the sticker being trimmed.
	 */
	private FreeCellToken currentTouchToken;
	private float dragStartTime;
	private float dragEndTime;
	/**
	 * moveDragBuffer is non-null from onCellDragStart until the recording is committed.
	 * currentMoveDrag is the segment appended last.
	 */
	private FxMoveDragEntity currentMoveDrag = null;
	private List<FxMoveDragEntity> moveDragBuffer = null;
	/**
	 * True while a move-drag path is being recorded, from onCellDragStart until a press, or
	 * message 0, ends it.
	 */
	private boolean isMoveDragging;
	/**
	 * Lets onTokenTouched rescale a sticker that was saved for a different GL size on the first
	 * touch switch.
	 */
	private boolean hasTouchDragged;
	/**
	 * Set when the puzzle view's centre was 0,0 and replaced by the static temporary centre. The
	 * next matrix change moves the token back to the sticker's stored position once.
	 */
	private boolean needsCenterAdjust;
	/**
	 * Duration of the removed head append clip, added to the player time when the audio services
	 * are positioned. This offsets their position by the clip the preview no longer contains; it
	 * stays 0 when no head clip was removed.
	 */
	private int headClipDurationMs;

	@SuppressLint("HandlerLeak")
	private void createTimelineHandler() {
		// Given to the timeline view in initPreviewPlayer. A message with what 10 redraws the
		// timeline and other codes are ignored. showPreciseTimeTip also posts its delayed tip on
		// this handler.
		timelineHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					timelineView.invalidate();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Handles the play button, taps on the preview area and the add button. Each case returns
	 * early while the player is not built yet.
	 */
	private class PreviewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_preview_conf_draw:
				if (videoPlayer == null) {
					return;
				}

				// Playback starts only from a paused state. If the timeline is still
				// fast-scrolling, the scroll is stopped and playback starts 500 ms later rather
				// than at once.
				if (!videoPlayer.isPlaying()) {
					if (timelineView.getFastScrollMovingState()) {
						timelineView.setFastScrollMoving(false);
						if (mainHandler != null) {
							mainHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									setPreviewMode(false);
								}
							}, 500);
						}
						return;
					}
					setPreviewMode(false);
				}
				break;
			// A tap on the preview area while playing switches back to paused preview mode and
			// selects the sticker under the cursor.
			case R.id.fl_preview_container_conf_draw:
				if (videoPlayer == null) {
					return;
				}
				if (videoPlayer.isPlaying()) {
					setPreviewMode(true);
				}
				break;

			case R.id.ib_del_sticker_conf_draw:
				break;

			case R.id.ib_add_sticker_conf_draw:

				if (videoPlayer == null) {
					return;
				}

				// video is too short
				if (!mediaDatabase.requestMultipleSpace(
						timelineView.getMsecForTimeline(),
						timelineView.getDurationMsec())) {
					ToastUtil.showResText(R.string.timeline_not_space);
					return;
				}
				// The render time in seconds becomes milliseconds, for example 3.25 s → 3250.
				// Adding is refused when 5 or more stickers already cover that moment.
				if (timelineView
						.getStickerCountAtTime((int) (videoPlayer
								.getRenderTime() * 1000)) >= 5) {
					ToastUtil.showResText(R.string.draw_count_limit_info);
					return;
				}
				// Pauses the player and sets MyView's static capture flag, then shows the play
				// button.
				videoPlayer.pauseRender();
				MyView.needCaptureVideo = true;
				previewButton.setVisibility(View.VISIBLE);

				break;
			}
		}
	}

	/**
	 * Main-thread handler given to MyView and ClipManager. Every message is dropped until both the
	 * player and its manager exist.
	 */
	private class PlaybackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (videoPlayer == null || playerManager == null)
				return;
			switch (msg.what) {
			// Resets playback to the start. It commits any running path recording, rewinds the
			// three services, resets the player and selects the sticker covering time 0.
			case 0:
				// A recording in progress is committed here. When the sticker already had
				// segments, only the last new segment is added; otherwise the whole buffer is
				// adopted.
				if (isMoveDragging) {
					isMoveDragging = false;
					freePuzzleView.setVisibility(View.GONE);
					if (currentSticker.moveDragList.size() > 0) {
						if (currentMoveDrag != null
								&& !currentSticker.moveDragList.contains(currentMoveDrag)) {
							currentSticker.moveDragList.add(currentMoveDrag);
						}
					} else {
						currentSticker.moveDragList.addAll(moveDragBuffer);
					}
					// The sticker is stretched to 0.01 s before the end, for example 12.0 s →
					// endTime 11.99 and gVideoEndTime 11990.
					currentSticker.endTime = playerManager.getRenderData()
							.getTotalDuration() - 0.01f;
					currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
					freePuzzleView.refresh();
					freePuzzleView.refresh();
					// The token's visibility window must match the new millisecond range, or the
					// token hides at the old end.
					FreeCellToken token = freePuzzleView.getTokenList()
							.getCurrentToken();
					if (token != null) {
						token.setOffset(currentSticker.gVideoStartTime,
								currentSticker.gVideoEndTime);
					}
					ToastUtil
							.showResText(R.string.move_drag_video_play_stop);
					moveDragBuffer = null;
					currentMoveDrag = null;
				}
				if (audioService != null) {
					audioService.stopPlay();
					audioService.seekTo(0, false);
				}
				if (voiceService != null) {
					voiceService.seekTo(0, false);
				}
				if (fxSoundService != null) {
					fxSoundService.seekTo(0, false);
				}
				// After the rewind, the puzzle view is shown again with the sticker at time 0
				// selected, or with every drawing hidden when none covers 0.
				videoPlayer.resetPlayState();
				freePuzzleView.setVisibility(View.VISIBLE);
				currentSticker = timelineView.getStickerAtTimeInclusive(0);
				if (currentSticker != null) {
					freePuzzleView.getTokenList().selectToken(2,
							currentSticker.id);
					updateStickerView(true);
					freePuzzleView.setIsDrawShow(true);
				} else {
					freePuzzleView.setIsDrawShowAll(false);
				}
				timelineView.dragSelect = false;
				timelineView.setCurStickerEntity(currentSticker);
				updateStickerButtons(currentSticker);
				break;
			// Progress update carrying cur_time and total_time in seconds. It drives the services,
			// the seek text, the cursor and the clip-switch buffer release.
			case 3:
				Bundle bundle = msg.getData();
				float curTime = bundle.getFloat("cur_time");
				float totalTime = bundle.getFloat("total_time");
				int timeMs = (int) (curTime * 1000);
				int totalTimeMs = (int) (totalTime * 1000);
				// The displayed time is the current time, except at exactly one millisecond before
				// the end, where the full length is kept. For example, 4.2 s of 10 s shows 4200,
				// but 9.999 s of 10 s shows 10000.
				if (timeMs != totalTimeMs - 1) {
					totalTimeMs = timeMs;
				}
				// The services are positioned from the timeline's own millisecond value plus the
				// head clip offset, not from curTime.
				int timeLineMs = timelineView.getMsecForTimeline();
				if (audioService != null) {
					audioService.setPlayTime(headClipDurationMs + timeLineMs);
					audioService.syncClips(playerManager, headClipDurationMs
							+ totalTimeMs);
				}

				if (voiceService != null) {
					voiceService.setPlayTime(headClipDurationMs + timeLineMs);
				}
				if (fxSoundService != null) {
					fxSoundService
							.seekTo(timeLineMs + headClipDurationMs);
				}

				seekText.setText("" + SystemUtility.getTimeMinSecFormt(totalTimeMs));
				Logger.info("ConfigDrawActivity", "================>" + curTime
						+ "--->" + totalTimeMs);
				// At time 0 the services stop if the player is paused, the cursor resets and the
				// play button follows the play state. onVideoPrepared then repositions the video
				// decoder.
				if (curTime == 0.0f) {
					if (!videoPlayer.isPlaying()) {
						if (voiceService != null) {
							voiceService.stopPlay();
						}
						if (audioService != null) {
							audioService.stopPlay();
						}
						if (fxSoundService != null) {
							fxSoundService.stopPlay();
						}
					}
					timelineView.setCursorTime(0, false);
					seekText.setText(SystemUtility.getTimeMinSecFormt(0));
					if (videoPlayer.isPlaying()) {
						previewButton.setVisibility(View.GONE);
					} else {
						previewButton.setVisibility(View.VISIBLE);
					}
					onVideoPrepared(curTime);
				} else {
					//播放器播放状态且为移动拖拽状态:结束时间小于进度的时间
					if (videoPlayer.isPlaying()) {
						// While a path is recording, the end time is set to the current time once
						// the playhead plus 250 ms passes it. For example, at 5.0 s with an end of
						// 5200 ms, 5250 > 5200, so the end becomes 5000.
						if (isMoveDragging
								&& null != currentSticker
								&& (curTime + 0.25f) * 1000 > currentSticker.gVideoEndTime) {
							currentSticker.gVideoEndTime = timeMs;
						}
						timelineView.setCursorTime(totalTimeMs, false);
						seekText.setText(""
								+ SystemUtility
										.getTimeMinSecFormt(totalTimeMs));
					}
				}

				// 自动判断切换的时候停止播放当前视频
				int tmp_cur_clip_index = playerManager
						.getClipIndexByTime(curTime);
				// lastClipIndex updates only when the render data returns a non-null clip list, so
				// a null list leaves the old index for the next comparison.
				if (lastClipIndex != tmp_cur_clip_index) {
					// 获取当前时间点的视频的下标与之前播放的视频下标不一致
					// 判断两个视频的类型,如果出现前一个视频为视频,当前视频为图片,停止播放前一个视频
					List<MediaClipEntity> srcClipList = playerManager
							.getRenderData().getClipList();
					if (srcClipList != null) {
						// Both indices must lie inside the list before the two clip types are
						// compared. An out-of-range index skips the release step but is still
						// recorded.
						if (lastClipIndex >= 0
								&& srcClipList.size() - 1 >= lastClipIndex
								&& (tmp_cur_clip_index >= 0 && srcClipList
										.size() - 1 >= tmp_cur_clip_index)) {
							MediaClipEntity lastClip = srcClipList
									.get(lastClipIndex);
							MediaClipEntity nowClip = srcClipList
									.get(tmp_cur_clip_index);
							if (lastClip.type == MediaType2.Video
									&& nowClip.type == MediaType2.Image) {
								videoPlayer.releaseVideoBuffers();
								videoPlayer.resetVideoFilePath();
							} else if (lastClip.type == MediaType2.Image
									&& nowClip.type == MediaType2.Image) {
								videoPlayer.resetVideoFilePath();
							}
						}
						// last clip list
						lastClipIndex = tmp_cur_clip_index;
					}
				}
				break;
			// Repositions the video decoder at the current render time through onVideoPrepared.
			// The bundled state value is read but not used.
			case 26:
				msg.getData().getBoolean("state");
				onVideoPrepared(videoPlayer.getRenderTime());
				break;
			// initPreviewPlayer queues this message before onWindowFocusChanged sets
			// hasStartedRender. It is handled after that method returns, so the flag is already
			// true when the rebuild from the database at time 0 runs.
			case 8:
				if (hasStartedRender) {
					playerManager.setMediaDatabase(mediaDatabase);
					playerManager.rebuild(true, 0);
					videoPlayer.setTrackLayer(1);
				}
				break;
			// Sent after every sticker edit so the renderer reloads the database. isSeeking keeps
			// a nested reload from starting while one is running.
			case 34:
				if (!isSeeking && playerManager != null) {
					isSeeking = true;
					playerManager.reloadDatabase(mediaDatabase);
					isSeeking = false;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 停止所有服务
	 */
	private synchronized void unbindAllServices() {
		// Each unbind stops playback before unbinding, and clears the field so a later bind
		// creates a new connection.
		unbindAudioService();
		unbindVoiceService();
		unbindFxSoundService();
	}

	/**
	 * 开启所有服务
	 */
	private synchronized void bindAllServices() {
		// Reuses any service already connected and binds the missing ones. Setup of a new binding
		// happens in its ServiceConnection callback.
		bindAudioService2();
		bindVoiceService();
		bindFxSoundService();
	}

	/**
	 * On connection, the sound list is loaded from the current database, playback starts and the
	 * player is attached so the service can follow it.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = ((AudioClipService.AudioBinder) service).getService();
			if (audioService != null) {
				audioService.setSoundList(mediaDatabase.getSoundList());
				audioService.startPlay();
				audioService.setPlayer(videoPlayer);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			audioService = null;
		}
	};

	/**
	 * bind the audio clip service
	 */
	private synchronized void bindAudioService2() {
		// A bound service only restarts and is re-attached to the current player; otherwise a bind
		// starts and audioConnection does the setup.
		if (audioService != null) {
			audioService.startPlay();
			audioService.setPlayer(videoPlayer);
		} else {
			bindService(new Intent(selfActivity, AudioClipService.class),
					audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * unbind the audio clip service
	 */
	private synchronized void unbindAudioService() {
		// Exceptions from stopping or unbinding are printed and swallowed, so teardown continues
		// with the other services.
		try {
			if (audioService != null) {
				audioService.stopPlay();
				unbindService(audioConnection);
				audioService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection voiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The voice service receives f_music for both setMusic arguments and the voice list.
			// It is then positioned at the player time plus the head clip offset, resuming only if
			// the player is playing.
			voiceService = ((VoiceClipService.LocalBinder) service)
					.getService();
			if (voiceService != null) {
				voiceService.setMusic(mediaDatabase.f_music,
						mediaDatabase.f_music);
				voiceService.setVoiceList(mediaDatabase.getVoiceList());
				voiceService.seekTo(
						(int) (videoPlayer.getRenderTime() * 1000)
								+ headClipDurationMs, videoPlayer.isPlaying());

				voiceService.startPlay();
				voiceService.setPlayer(videoPlayer);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			voiceService = null;
		}
	};

	/**
	 * bind the voice clip service
	 */
	private synchronized void bindVoiceService() {
		if (voiceService != null) {
			voiceService.startPlay();
			voiceService.setPlayer(videoPlayer);
		} else {
			bindService(new Intent(selfActivity, VoiceClipService.class),
					voiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * unbind the voice clip service
	 */
	private synchronized void unbindVoiceService() {
		try {
			if (voiceService != null) {
				voiceService.stopPlay();
				unbindService(voiceConnection);
				voiceService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isSeeking = false;
	/**
	 * On connection the fx sound list is loaded and, when a player exists, the service seeks to
	 * the player time in milliseconds. No head clip offset is added at this point.
	 */
	private ServiceConnection fxSoundConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			fxSoundService = ((FxSoundService.FxBinder) service).getService();
			if (fxSoundService != null) {
				fxSoundService.setFxSoundList(mediaDatabase
						.getFxSoundEntityList());
				// 单音效的遍历处理时间轴的ms数
				if (videoPlayer != null)
					fxSoundService
							.seekTo((int) (videoPlayer.getRenderTime() * 1000));
				fxSoundService.startPlay();
				fxSoundService.setPlayer(videoPlayer);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			fxSoundService = null;
		}
	};

	/**
	 * bind the fx sound service
	 */
	private synchronized void bindFxSoundService() {
		if (fxSoundService != null) {
			fxSoundService.startPlay();
			fxSoundService.setPlayer(videoPlayer);
		} else {
			bindService(new Intent(this, FxSoundService.class),
					fxSoundConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * unbind the fx sound service
	 */
	private synchronized void unbindFxSoundService() {
		try {
			if (fxSoundService != null) {
				fxSoundService.stopPlay();
				unbindService(fxSoundConnection);
				fxSoundService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_draw);
		// Height is set to the screen width, giving a square preview area, for example 1080×1080
		// on a 1080-pixel-wide screen.
		LinearLayout.LayoutParams previewContainerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
		previewContainer.setLayoutParams(previewContainerLayoutParams);
		previewButton = (Button) findViewById(R.id.btn_preview_conf_draw);
		lengthText = (TextView) findViewById(R.id.tv_length_conf_draw);

		seekText = (TextView) findViewById(R.id.tv_seek_conf_draw);
		timelineView = (DrawStickerTimelineView) findViewById(R.id.timeline_view_conf_draw);

		addStickerButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_draw);

		deleteStickerButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_draw);

		openGlContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_draw);
		commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

		PreviewClickListener listener = new PreviewClickListener();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.editor_draw));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_white);
		previewContainer.setOnClickListener(listener);
		previewButton.setOnClickListener(listener);
		deleteStickerButton.setOnClickListener(listener);
		addStickerButton.setOnClickListener(listener);

		// Both buttons start disabled. updateStickerButtons enables add, and the runnable in
		// initPreviewPlayer enables delete once the render data is loaded.
		addStickerButton.setEnabled(false);
		deleteStickerButton.setEnabled(false);

		// The handler exists before the player, so initPreviewPlayer can hand it to MyView and
		// ClipManager.
		mainHandler = new PlaybackHandler();
		timelineView.setOnTimelineListener(this);

		seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));

		freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_draw);
		freePuzzleView.setPuzzleListener(new FreePuzzleView.PuzzleListener() {

			// Undoes the lock that onTokenTouched and deleteCurrentSticker set: token controls
			// return, the timeline unlocks and the duration button shows again.
			@Override
			public void onCellReleased() {
				if (freePuzzleView != null) {
					FreeCellToken token = freePuzzleView.getTokenList()
							.getCurrentToken();
					if (token != null) {
						token.setControlsHidden(false);
					}
					freePuzzleView.setTouchDrag(false);
				}
				timelineView.setLock(false);
				timelineView.invalidate();
				durationButton.setVisibility(View.VISIBLE);
			}

			// Live transform callback. Branch 1 moves the sticker, or records a path segment, and
			// branch 3 rescales and rotates it. For scaling, size is the initial size times the
			// scale factor, for example 200×100 at 1.5 → 300×150; onCellPressed later makes the
			// current size the new initial size.
			@Override
			public void onCellChanged(int mode, Matrix matrix,
					float translate_dx, float translate_dy, float scale_sx,
					float scale_sy, float rotate_degrees, float[] matrix_value,
					float centerX, float centerY, float rotationChange,
					double cosDegree, float paintStrokeSize, boolean touchUp) {
				Logger.info("Sticker", "freePuzzleView_sticker."
						+ "OnCellDateListener mode:" + mode + " translate_dx:"
						+ translate_dx + " translate_dy:" + translate_dy
						+ " scale_sx:" + scale_sx + " scale_sy:" + scale_sy
						+ " rotate_degrees:" + rotate_degrees + " centerX:"
						+ centerX + " centerY:" + centerY + " rotationChange:"
						+ rotationChange + " cosDegree:" + cosDegree);

				// With nothing selected, the sticker at render time plus 0.01 s is picked. If
				// there is none, the change is dropped.
				if (currentSticker == null) {
					float curTime = videoPlayer.getRenderTime();
					currentSticker = findStickerForRenderTime(curTime + 0.01f);
					if (currentSticker == null) {
						return;
					}
				}

				if (videoPlayer == null) {
					return;
				}

				// MODE_MOVE
				if (mode == 1) {
					/********* 移动拖拽 ********************************/
					if (isMoveDragging) {
						// Each move while recording appends a segment from the previous segment's
						// end to the current render time at the new centre. For example, a drag
						// started at 2.0 s with moves at 2.3 and 2.6 gives [2.0,2.3] and
						// [2.3,2.6]; the first segment starts at dragStartTime.
						int moveDragNum = moveDragBuffer.size();
						if (moveDragNum == 0) {
							// 相对于开始、结束时间，从头开始移动
							currentMoveDrag = new FxMoveDragEntity(dragStartTime,
									videoPlayer.getRenderTime(), centerX, centerY);
							moveDragBuffer.add(currentMoveDrag);
						} else {
							float curTime = videoPlayer.getRenderTime();
							if (curTime > 0) {
								currentMoveDrag = new FxMoveDragEntity(
										moveDragBuffer.get(moveDragNum - 1).endTime,
										curTime, centerX, centerY);
								moveDragBuffer.add(currentMoveDrag);

								// When onCellDragStart kept earlier segments on the sticker, new
								// segments also go straight into its list. Otherwise the buffer is
								// adopted when recording ends.
								if (currentSticker.moveDragList.size() > 0) {
									currentSticker.moveDragList
											.add(currentMoveDrag);
								}
							}
						}
					} else {
						// Without recording, only the segment covering the current time takes the
						// new centre. Times before the first segment edit the first, times at or
						// after the last end edit the last. With [1,2] and [2,3], t = 2.5 edits
						// the second.
						int moveDragListSize = currentSticker.moveDragList
								.size();
						if (moveDragListSize > 0) {
							float curTime = videoPlayer.getRenderTime();
							FxMoveDragEntity entity = currentSticker.moveDragList
									.get(0);
							if (curTime <= entity.startTime) {
								entity.posX = centerX;
								entity.posY = centerY;
							} else {
								entity = currentSticker.moveDragList
										.get(moveDragListSize - 1);
								if (curTime >= entity.endTime) {
									entity.posX = centerX;
									entity.posY = centerY;
								} else {
									for (FxMoveDragEntity moveDragEntity : currentSticker.moveDragList) {
										if (curTime >= moveDragEntity.startTime
												&& curTime < moveDragEntity.endTime) {
											moveDragEntity.posX = centerX;
											moveDragEntity.posY = centerY;
										} else if (moveDragEntity.startTime > curTime) {
											break;
										}
									}
								}
							}
						}
					}

					// The base position and matrix also follow the drag, since stickers without
					// segments are drawn from them.
					currentSticker.stickerPosX = centerX;
					currentSticker.stickerPosY = centerY;

					matrix.getValues(currentSticker.matrix_value);

					Message msg = new Message();
					msg.what = 34;
					if (mainHandler != null) {
						mainHandler.sendMessage(msg);
					}

					// Playback is paused while the finger is still down, so the frame being edited
					// stays put.
					if (!touchUp) {
						if (videoPlayer.isPlaying()) {
							videoPlayer.pauseRender();
						}
					}
				} else if (mode == 3) {
					/********* 缩放、旋转 ********************************/
					currentSticker.stickerWidth = currentSticker.stickerInitWidth
							* scale_sx;
					currentSticker.stickerHeight = currentSticker.stickerInitHeight
							* scale_sy;

					if (freePuzzleView.getTokenList() != null) {
						FreeCellToken token = freePuzzleView.getTokenList()
								.getCurrentToken();
						if (token != null) {
							currentSticker.rotate_init = token.scaleFactor;
						}
					}

					if (mode == 3) {
						Logger.info("Sticker", "rotationChange-1:"
								+ rotationChange);
						// The reported change maps into 0 to 360: negative values lose their sign
						// and positive ones are taken from 360. For example, -30 → 30 and 30 →
						// 330.
						if (rotationChange < 0) {
							rotationChange = -rotationChange;
						} else {
							rotationChange = 360 - rotationChange;
						}
						Logger.info("Sticker", "rotationChange-2:"
								+ rotationChange);
						currentSticker.stickerRotation = rotationChange;
					}

					Logger.info("Sticker", "freePuzzleView_sticker."
							+ "OnCellDateListener oldRotation:"
							+ currentSticker.stickerInitRotation + " curRot:"
							+ currentSticker.stickerRotation + " changeRot:"
							+ rotate_degrees);
					matrix.getValues(currentSticker.matrix_value);

					// The database's sticker record is synced after a scale or rotate before the
					// reload message is sent.
					mediaDatabase.syncStickerTimes(currentSticker);

					Message msg = new Message();
					msg.what = 34;
					if (mainHandler != null) {
						mainHandler.sendMessage(msg);
					}
				}

			}

			/**
			 * 当前选中选择框
			 * 
			 * @param isScaledSelected
			 */
			@Override
			public void onDragSelect(boolean isScaledSelected) {
				timelineView.setIsDragSelect(isScaledSelected);
				if (isScaledSelected) {
					WindowHelper.reportEvent(selfActivity, "CLICK_TOUCH_EVENT_DRAW_DRAG_POINT");
				}
			}

			// Press or release on a token. It marks the screen as edited, ends any path recording,
			// updates the position the same way as onCellChanged, and finally makes the current
			// size and rotation the base for the next scale.
			@Override
			public void onCellPressed(int mode, Matrix matrix,
					float translate_dx, float translate_dy, float scale_sx,
					float centerX, float centerY, boolean isTouchUp,
					boolean isTouchMove) {

				hasEdits = true;

				if (currentSticker == null) {
					float curTime = videoPlayer.getRenderTime();
					currentSticker = findStickerForRenderTime(curTime + 0.01f);
					if (currentSticker == null) {
						return;
					}
				}

				// Every mode except 3 is handled as a move.
				if (mode != 3) {
					/********* 移动拖拽 ********************************/
					if (isMoveDragging) {
						// Recording ends here. The final segment runs from the last buffered end
						// to the current render time, with its end pushed to at least 0.5 s after
						// the sticker start. For example, a start of 4.0 and a time of 4.2 give an
						// end of 4.5.
						isMoveDragging = false;
						timelineView.setIsDragSelect(false);

						if (videoPlayer.isPlaying()) {
							videoPlayer.pauseRender();
						}

						if (moveDragBuffer != null && moveDragBuffer.size() > 0) {
							// 移动拖拽最终结点
							float curTime = videoPlayer.getRenderTime();
							if (curTime > 0) {
								currentMoveDrag = new FxMoveDragEntity(0,
										curTime, centerX, centerY);
								currentMoveDrag.startTime = moveDragBuffer.get(
										moveDragBuffer.size() - 1).endTime;

								if (currentMoveDrag.endTime
										- currentSticker.startTime < 0.5f) {
									currentMoveDrag.endTime = currentSticker.startTime + 0.5f;
								}

								moveDragBuffer.add(currentMoveDrag);
							} else {
								currentMoveDrag = moveDragBuffer.get(moveDragBuffer.size() - 1);
							}

							// 移动拖拽结束时间
							if (currentMoveDrag.endTime >= dragEndTime) {
								currentSticker.endTime = currentMoveDrag.endTime;
							} else {
								currentSticker.endTime = dragEndTime;
							}

							currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

							// The same rule as message 0 applies: the sticker's existing list
							// takes just the final segment, and an empty list adopts the whole
							// buffer.
							if (currentSticker.moveDragList.size() > 0) {
								currentSticker.moveDragList
										.add(currentMoveDrag);
							} else {
								currentSticker.moveDragList
										.addAll(moveDragBuffer);
							}
						} else {
							currentSticker.endTime = dragEndTime;
							currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
						}

						freePuzzleView.refresh();

						// clear reference
						moveDragBuffer = null;
						currentMoveDrag = null;

						// After 100 ms the player seeks 1 ms before the new end, and the cursor,
						// seek text and token window follow, so the user sees the last recorded
						// position.
						if (mainHandler != null) {
							mainHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (currentSticker == null) {
										return;
									}

									float curTime = currentSticker.endTime - 0.001f;
									findStickerForRenderTimeSeek(curTime);
									timelineView
											.setCursorTime(
													(int) (curTime * 1000),
													false);
									seekText.setText(SystemUtility
											.getTimeMinSecFormt((int) (curTime * 1000)));
									FreeCellToken token = freePuzzleView
											.getTokenList().getCurrentToken();
									if (token != null) {
										token.setOffset(
												currentSticker.gVideoStartTime,
												currentSticker.gVideoEndTime);
									}
									updateStickerView(false);
								}
							}, 100);
						}
					} else {
						// Outside recording, the segment covering the current time is edited
						// exactly as in onCellChanged, with null entries skipped.
						int moveDragListSize = currentSticker.moveDragList
								.size();
						if (moveDragListSize > 0) {
							float curTime = videoPlayer.getRenderTime();
							FxMoveDragEntity entity = currentSticker.moveDragList
									.get(0);
							if (curTime <= entity.startTime) {
								entity.posX = centerX;
								entity.posY = centerY;
							} else {
								entity = currentSticker.moveDragList
										.get(moveDragListSize - 1);
								if (entity != null
										&& curTime >= entity.endTime) {
									entity.posX = centerX;
									entity.posY = centerY;
								} else {
									for (FxMoveDragEntity moveDragEntity : currentSticker.moveDragList) {
										if (moveDragEntity == null)
											continue;

										if (curTime >= moveDragEntity.startTime
												&& curTime < moveDragEntity.endTime) {
											moveDragEntity.posX = centerX;
											moveDragEntity.posY = centerY;
										} else if (moveDragEntity.startTime > curTime) {
											break;
										}
									}
								}
							}
						}
					}

					currentSticker.stickerPosX = centerX;
					currentSticker.stickerPosY = centerY;

					matrix.getValues(currentSticker.matrix_value);

					mediaDatabase.syncStickerTimes(currentSticker);
					// A reload is sent while the finger moves but not on touch-up.
					if (!isTouchUp) {
						Message msg = new Message();
						msg.what = 34;
						if (mainHandler != null) {
							mainHandler.sendMessage(msg);
						}
					}
				}

				// The current size and rotation become the initial values the next scale and
				// rotate build on.
				currentSticker.stickerInitWidth = currentSticker.stickerWidth;
				currentSticker.stickerInitHeight = currentSticker.stickerHeight;
				currentSticker.stickerInitRotation = currentSticker.stickerRotation;
			}

			@Override
			public void onCellIdle() {

			}

			// A tap that lands on a different sticker's token at the current time switches the
			// selection to that sticker. The timeline locks, the token controls hide and the
			// sticker moves to the top of the draw order.
			@Override
			public void onTokenTouched(float x, float y) {
				if (currentSticker == null || videoPlayer == null
						|| freePuzzleView.getTokenList() == null) {
					return;
				}

				float curTime = videoPlayer.getRenderTime();

				FreeCellToken token = freePuzzleView
						.getTokenList()
						.findTokenAt(2, currentSticker.id,
								(int) (curTime * 1000), x, y);
				if (token != null && currentSticker.id != token.tag) {
					if (freePuzzleView != null) {
						freePuzzleView.setTouchDrag(true);
					}
					token.setControlsHidden(true);
					timelineView.setLock(true);
					timelineView.invalidate();
					currentSticker = timelineView.getStickerById(token.tag);

					if (currentSticker != null) {

						timelineView.setCurStickerEntity(currentSticker);
						freePuzzleView.getTokenList().selectToken(2,
								currentSticker.id);
						// 第一次触摸拖动贴图
						if (!hasTouchDragged
								&& (currentSticker.stickerModifyViewWidth != glWidth || currentSticker.stickerModifyViewHeight != glHeight)) {
							// A sticker saved for another GL size is rescaled through
							// updateStickerView on the first touch switch.
							updateStickerView(false);
						}
						updateStickerView(false);
						hasTouchDragged = true;
						freePuzzleView.setIsDrawShow(true);

						// 加入到最后渲染并显示最高层
						mediaDatabase.updateDrawStickerSort(currentSticker);
					}
				}
			}

			/**
			 * 每次点击开始移动按钮时触发,可记录每次移动拖拽的轨迹,从而进行回放
			 * 
			 * @param isDragStart
			 *            开始移动拖拽命令
			 */
			@Override
			public void onCellDragStart(boolean isDragStart) {
				// Starts recording a path. Playback begins, so each move in onCellChanged becomes
				// a timed segment that can be replayed.
				if (isDragStart) {
					if (currentSticker == null || videoPlayer == null
							|| playerManager == null) {
						return;
					}
					// 移动拖拽
					moveDragBuffer = new ArrayList<FxMoveDragEntity>();
					// Recording begins at the current render time. The sticker's end time is kept
					// so it can be restored or extended when recording ends.
					dragStartTime = videoPlayer.getRenderTime();
					// 记录显示原始结束时间
					dragEndTime = currentSticker.endTime;

					// Segments starting at or before the drag time are kept, and the loop stops at
					// the first later segment that ends after it. Recording resumes at the last
					// kept end. For [1,2], [2,3], [3,4] and a drag at 2.5, the first two are kept
					// and dragStartTime becomes 3.
					if (currentSticker.moveDragList.size() > 0) {
						List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
						for (FxMoveDragEntity entity : currentSticker.moveDragList) {
							if (entity.startTime <= dragStartTime) {
								moveDragList.add(entity);
							} else if (entity.endTime > dragStartTime) {
								break;
							}
						}

						// If nothing was kept, the sticker's base position takes the token's
						// current centre instead.
						if (moveDragList.size() > 0) {
							dragStartTime = moveDragList.get(moveDragList
									.size() - 1).endTime;
						} else if (freePuzzleView.getTokenList() != null
								&& freePuzzleView.getTokenList()
										.getCurrentToken() != null) {
							PointF pointF = freePuzzleView.getTokenList()
									.getCurrentToken().getCenter();

							currentSticker.stickerPosX = pointF.x;
							currentSticker.stickerPosY = pointF.y;
						}
						currentSticker.moveDragList = moveDragList;
					}

					// 拖拽期间结束时间延至视频末尾
					currentSticker.endTime = playerManager
							.getRenderData().getTotalDuration() - 0.01f;

					// The stretched end must reach the renderer before playback starts.
					Message msg = new Message();
					msg.what = 34;
					if (mainHandler != null) {
						mainHandler.sendMessage(msg);
					}

					// Playback is needed during recording, since each segment's end time is read
					// from the moving playhead.
					if (!videoPlayer.isPlaying()) {
						videoPlayer.togglePlay();
					}
					isMoveDragging = true;
				}
			}

		});
		// Mirror taps from the puzzle view cycle the current sticker's mirror type.
		freePuzzleView.setMirrorListener(new FreePuzzleView.MirrorListener() {
			@Override
			public void onMirror(FreeCellToken presentToken) {
				toggleMirror();
			}
		});

		durationButton = (Button) findViewById(R.id.bt_duration_selection);
		durationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDurationSelection();
			}
		});
	}

	/**
	 * Returns the sticker's path segment for a time. Before the first start it returns the first
	 * segment, and at or after the last end it returns the last. Between them each segment is
	 * treated as starting where the previous one ended, whatever its stored startTime. For
	 * example, with [1,2] and [2,3], 2.5 returns the second. It returns null for an empty list or
	 * a null first entry.
	 */
	private FxMoveDragEntity findMoveDragAt(FxStickerEntity sticker,
			float renderTime) {
		if (null == sticker) {
			return null;
		}
		int moveDragListSize = sticker.moveDragList.size();
		if (moveDragListSize > 0) {
			FxMoveDragEntity entity = sticker.moveDragList.get(0);
			if (null != entity) {
				float startTime = entity.startTime;
				if (renderTime <= startTime) {
					return entity;
				} else {
					entity = sticker.moveDragList.get(moveDragListSize - 1);
					if (renderTime >= entity.endTime) {
						return entity;
					} else {
						// 每段从上一段的结束时间开始
						for (FxMoveDragEntity moveDragEntity : sticker.moveDragList) {
							if (null == moveDragEntity)
								continue;

							if (renderTime >= startTime
									&& renderTime < moveDragEntity.endTime) {
								return moveDragEntity;
							}
							startTime = moveDragEntity.endTime;
						}
					}
				}
			}
		}
		return null;
	}

	private void toggleMirror() {
		WindowHelper.reportEventWithValue(this, "MIRROR_CLICK", "ConfigDrawActivity");
		if (null == currentSticker) {
			return;
		}
		// The mirror type cycles 0→1→2→3→0, other values stay unchanged, and a reload follows.
		switch (currentSticker.mirrorType) {
		case 0:
			currentSticker.mirrorType = 1;
			break;
		case 1:
			currentSticker.mirrorType = 2;
			break;
		case 2:
			currentSticker.mirrorType = 3;
			break;
		case 3:
			currentSticker.mirrorType = 0;
			break;
		}

		Message msg = Message.obtain();
		msg.what = 34;
		if (mainHandler != null) {
			mainHandler.sendMessage(msg);
		}
	}

	/**
	 * 删除当前选择的贴图
	 * 
	 * @param removeToken
	 *            删除方式
	 */
	private void deleteCurrentSticker(boolean removeToken) {
		// Removes the sticker from the database and, when removeToken is false, also removes the
		// current token from the puzzle view. The sticker at the current render time then becomes
		// the new selection.
		if (videoPlayer != null && currentSticker != null) {
			mediaDatabase.deleteDrawSticker(currentSticker);
			currentSticker = null;
			hasEdits = true;

			if (!removeToken) {
				if (freePuzzleView != null) {
					freePuzzleView.touchRotation = 0;
					if (freePuzzleView.getTokenList() != null) {
						FreeCellToken token = freePuzzleView.getTokenList()
								.getCurrentToken();
						if (token != null) {
							freePuzzleView.getTokenList()
									.removeToken(token);
							freePuzzleView.setIsDrawShowAll(false);
						}
					}
				}
			}
			currentSticker = timelineView.getStickerAtSeconds(videoPlayer
					.getRenderTime());
			timelineView.setCurStickerEntity(currentSticker);

			updateStickerButtons(currentSticker);
			if (null != currentSticker) {
				if (freePuzzleView.getTokenList() != null) {
					freePuzzleView.getTokenList().selectToken(2,
							currentSticker.id);
					freePuzzleView.setIsDrawShow(true);
					updateStickerView(false);
				}
			}

			Message msg = new Message();
			msg.what = 34;
			if (mainHandler != null) {
				mainHandler.sendMessage(msg);
			}
		}

		// Whether or not anything was deleted, token controls hide and the timeline locks until a
		// release or a new sticker clears the state.
		if (freePuzzleView != null) {
			freePuzzleView.setTouchDrag(true);
			FreeCellToken token = freePuzzleView.getTokenList()
					.getCurrentToken();
			if (token != null) {
				token.setControlsHidden(true);
			}
		}

		timelineView.setLock(true);
		timelineView.invalidate();
		isDraggedOutOfTimeline = true;
		durationButton.setVisibility(View.GONE);
	}

	/**
	 * Seeks the player to the given time and returns the clip index there.
	 */
	private int findStickerForRenderTimeSeek(float curTime) {
		// Seeks the renderer, then for a video clip seeks the decoder to the trim start plus the
		// offset into the clip. A clip starting at 10 s with a 2000 ms trim and a time of 12.5 s
		// gives 4500 ms. Without a player it returns clip index 0.
		int tempindex = 0;
		if (videoPlayer == null) {
			return tempindex;
		}
		videoPlayer.seekToTime(curTime);
		tempindex = playerManager.getClipIndexByTime(curTime);
		MediaClip sourceClip = mediaDatabase.getClip(tempindex);
		if (sourceClip != null && sourceClip.mediaType == VideoEditData.VIDEO_TYPE) {
			float startTime = playerManager.getClipStartTime(tempindex);
			int tempSeek = sourceClip.getTrimStartTime()
					+ (int) ((curTime - startTime) * 1000);
			videoPlayer.seekVideo(tempSeek);
		}
		return tempindex;
	}

	/**
	 * Finds the sticker at the given time; the first call uses the sticker at
	 * the timeline cursor.
	 */
	private FxStickerEntity findStickerForRenderTime(float curTime) {
		Logger.info("ConfigDrawActivity", "====>findStickerEntityForRenderTime");
		if (firstRenderPending) {
			firstRenderPending = false;
			FxStickerEntity sticker = timelineView
					.selectStickerAtCursor(true);
			// On the first call, when the cursor sticker ends exactly at the entry time, the entry
			// time moves by 1 ms, forward if that stays below the total and backward otherwise,
			// and the player seeks there. The forward case looks up the sticker again,
			// inclusively, at the new time.
			if (sticker != null && editorRenderTime == sticker.endTime) {
				if (editorRenderTime < totalDuration) {
					editorRenderTime += 0.001f;
					videoPlayer.seekToTime(editorRenderTime);
					Logger.info("ConfigDrawActivity", "editorRenderTime="
							+ editorRenderTime);
					sticker = timelineView
							.getStickerAtTimeInclusive((int) (editorRenderTime * 1000));
				} else {
					editorRenderTime -= 0.001f;
					Logger.info("ConfigDrawActivity", "editorRenderTime="
							+ editorRenderTime);
					videoPlayer.seekToTime(editorRenderTime);
				}
			}
			return sticker;
		}
		return timelineView.getStickerAtTime((int) (curTime * 1000));
	}

	private void updateStickerView(boolean refreshView) {
		final FreeCellToken token = freePuzzleView.getTokenList()
				.getCurrentToken();
		if (token == null || currentSticker == null) {
			return;
		}
		// Maps stored coordinates from the GL size the sticker was saved in to the current one. A
		// stored size of 0 counts as the current size.
		float stickerWidth = currentSticker.stickerModifyViewWidth == 0 ? glWidth
				: currentSticker.stickerModifyViewWidth;
		float stickerHeight = currentSticker.stickerModifyViewHeight == 0 ? glHeight
				: currentSticker.stickerModifyViewHeight;
		// The smaller ratio keeps the aspect: saved at 720×1280 and shown at 1080×1920 gives 1.5,
		// and saved at 1080×1920 and shown at 720×1280 gives about 0.667.
		float scale = Math.min(glWidth / stickerWidth, glHeight
				/ stickerHeight);
		float curTime = videoPlayer.getRenderTime();

		/********* 移动拖拽 ********************************/
		for (FxStickerEntity stickerEntity : mediaDatabase
				.getDrawStickerList()) {
			// Other stickers with recorded paths that cover the current time are selected in turn
			// and moved to their segment position. The current sticker is reselected afterwards.
			if (stickerEntity.id != currentSticker.id
					&& stickerEntity.moveDragList.size() != 0) {
				if (curTime >= stickerEntity.startTime
						&& curTime < stickerEntity.endTime) {
					// 初始选中状态
					freePuzzleView.getTokenList().selectToken(2,
							stickerEntity.id);

					float curTokenPosX = stickerEntity.stickerPosX;
					float curTokenPosY = stickerEntity.stickerPosY;
					if (stickerEntity.moveDragList.size() > 0) {
						// 移动拖拽
						FxMoveDragEntity moveDragEntity = findMoveDragAt(stickerEntity, curTime);
						if (null != moveDragEntity) {
							curTokenPosX = moveDragEntity.posX;
							curTokenPosY = moveDragEntity.posY;
						}
					}

					// Position scales per axis, for example x = 300 saved at width 720 and shown
					// at 1080 → 450.
					float posX = (curTokenPosX * glWidth / stickerWidth);
					float posY = (curTokenPosY * glHeight / stickerHeight);

					FreeCellToken otherToken = freePuzzleView.getTokenList().getCurrentToken();
					if (otherToken == null) {
						continue;
					}
					PointF pointF = otherToken.getCenter();
					// 防止重复设置
					if ((int) pointF.x != (int) posX
							|| (int) pointF.y != (int) posY) {
						freePuzzleView.moveTo(posX, posY);
					}
				}
			}
		}

		freePuzzleView.getTokenList().selectToken(2, currentSticker.id);

		float curTokenPosX = currentSticker.stickerPosX;
		float curTokenPosY = currentSticker.stickerPosY;
		FxMoveDragEntity moveDragEntity = null;
		if (currentSticker.moveDragList.size() > 0) {
			// 移动拖拽
			moveDragEntity = findMoveDragAt(currentSticker, curTime);
			if (null != moveDragEntity) {
				curTokenPosX = moveDragEntity.posX;
				curTokenPosY = moveDragEntity.posY;
			}
		}

		float posX = (curTokenPosX * glWidth / stickerWidth);
		float posY = (curTokenPosY * glHeight / stickerHeight);
		boolean isSave = false;

		// Centres are compared as truncated ints, so a sub-pixel difference causes no move.
		PointF pointF = token.getCenter();
		// 防止重复设置
		if ((int) pointF.x != (int) posX || (int) pointF.y != (int) posY) {
			freePuzzleView.moveTo(posX, posY);

			isSave = true;
		}

		// Any ratio other than 1 rescales the token about its centre.
		if (scale != 1) {
			freePuzzleView.scaleBy(scale, scale, 0);
			isSave = true;
		}

		// 重新设置默认的框高度和宽度
		if (isSave) {
			// The new size and the saved GL size are written only when they differ from the
			// current size, so the scale is applied once. The matrix is stored only when no path
			// segment drives the position.
			if (currentSticker.stickerModifyViewWidth != glWidth
					|| currentSticker.stickerModifyViewHeight != glHeight) {
				currentSticker.stickerWidth *= scale;
				currentSticker.stickerHeight *= scale;
				currentSticker.stickerModifyViewWidth = glWidth;
				currentSticker.stickerModifyViewHeight = glHeight;
			}
			// 移动拖拽，取统一的形体拖动
			if (null == moveDragEntity) {
				token.getMatrix().getValues(currentSticker.matrix_value);
			}
		}

		if (refreshView) {
			Message msg = new Message();
			msg.what = 34;
			if (mainHandler != null) {
				mainHandler.sendMessage(msg);
			}
		}
	}

	private boolean addDrawSticker(int stickerInnerId, String stickerInnerName,
			String imagePath, int addWidth, int addHeight) {
		// Needs a positive inner id or an image path, otherwise false. The sticker is created
		// centred, over stickerStartTime to stickerEndTime from addStickerFromPath.
		if (stickerInnerId <= 0 && imagePath == null) {
			return false;
		}

		currentSticker = null;

		freePuzzleView.setVisibility(View.VISIBLE);
		freePuzzleView.setIsDrawShow(true);

		int[] border = new int[4];
		border[0] = 0;
		border[1] = 0;

		if (addWidth > 0) {
			border[2] = addWidth;
		} else {
			// Without a width, the box is 128 units at a 720-wide reference, scaled to glWidth,
			// for example 1080 → 192 px. A missing height copies the width.
			border[2] = (int) ((float) glWidth / (float) 720 * (float) 128);
		}

		if (addHeight > 0) {
			border[3] = addHeight;
		} else {
			border[3] = border[2];
		}
		FreeCellToken token = freePuzzleView.addToken("d", border, 2);

		RectF rect = token.getContentRect();
		// The token's content rectangle gives the sticker's initial size. The render view's
		// position and the GL size are stored with it for later rescaling.
		currentSticker = mediaDatabase.addDrawSticker(imagePath,
				stickerInnerId, stickerInnerName, stickerStartTime,
				stickerEndTime, glWidth / 2, glHeight / 2,
				rect.right - rect.left, rect.bottom - rect.top, 0, border,
				videoPlayer.getRenderView().getX(), videoPlayer
						.getRenderView().getY(), glWidth, glHeight);

		if (currentSticker == null) {
			return false;
		}
		// The token's delete action goes through onTokenChanged, which posts the deletion to the
		// handler.
		freePuzzleView.setDeleteListener(new FreePuzzleView.DeleteListener() {

			@Override
			public void onDelete(FreeCellToken arg0) {
				onTokenChanged(arg0);
			}
		});
		freePuzzleView.refresh();

		timelineView.dragSelect = false;
		currentSticker.gVideoStartTime = (int) (stickerStartTime * 1000);
		currentSticker.gVideoEndTime = (int) (stickerEndTime * 1000);
		token.setOffset(currentSticker.gVideoStartTime,
				currentSticker.gVideoEndTime);
		token.setTag(currentSticker.id);
		token.setMatrixListener(new FreeCellToken.MatrixListener() {
			@Override
			public void onMatrixChanged(float[] matrix_value, Matrix matrix) {
				if (null == currentSticker) {
					return;
				}

				hasEdits = true;

				// After a centre fallback, the first matrix change that finds the token off the
				// stored Y moves it back once and clears the flag.
				if (needsCenterAdjust) {
					int tempCenterY = (int) token.getCenter().y;
					if (tempCenterY != currentSticker.stickerPosY) {
						needsCenterAdjust = false;
						Logger.debug("xxw2","OnInitCell " + "centerY:"
                                + token.getCenter().y + "  " + "| stickerPosY:"
                                + currentSticker.stickerPosY);
						freePuzzleView.moveTo(
								(int) currentSticker.stickerPosX,
								(int) currentSticker.stickerPosY);
					}
				}

				token.getMatrix()
						.getValues(currentSticker.matrix_value);
				PointF point = token.getCenter();
				currentSticker.stickerPosX = point.x;
				currentSticker.stickerPosY = point.y;
				// FxConfig.previewEnabled is set when the list holds at most one sticker.
				if (mediaDatabase.getDrawStickerList().size() <= 1) {
					FxConfig.previewEnabled = true;
				}

				Message msg = new Message();
				msg.what = 34;

				if (mainHandler != null) {
					mainHandler.sendMessage(msg);
				}
			}
		});

		boolean isSaveSuccess = timelineView.selectSticker(currentSticker);

		// If the timeline cannot place the sticker, a toast and an event follow, but the method
		// still returns true and the sticker stays in the database.
		if (!isSaveSuccess) {
			// video is too short
			ToastUtil.showResText(R.string.timeline_not_space);
			WindowHelper.reportEventWithValue(this, "CONFIG_DRAW_NO_SPACE_NEW_2", "stickerStartTime"
					+ stickerStartTime + "stickerEndTime" + stickerEndTime);
		} else {
			updateStickerButtons(currentSticker);
		}
		return true;
	}

	/**
	 * Opens the drawing screen when the add-draw event (type 5) arrives.
	 */
	private class StickerActionListener implements EventListener {

		@Override
		public void onEvent(EventMessage message) {

			switch (message.getCode()) {
			// Opens DrawStickerActivity with the current GL size under request code 10.
			// onActivityResult adds the returned drawing.
			case 5:
				Intent mIntent = new Intent(selfActivity,
						DrawStickerActivity.class);
				mIntent.putExtra("glWidthEditor", glWidth);
				mIntent.putExtra("glHeightEditor", glHeight);
				startActivityForResult(mIntent, 10);

				break;
			default:
				break;
			}

		}
	}

	private void unregisterStickerListener() {
		// Registered in onCreate and unregistered in onDestroy.
		EventBus.getInstance().unregister(5, stickerActionListener);
	}

	private void registerStickerListener() {
		EventBus.getInstance().register(5, stickerActionListener);
	}

	/**
	 * 初始化预览播放器
	 */
	private void initPreviewPlayer() {
		// Any earlier player is detached and its background released, and the fx environment is
		// reset, before a new one is built.
		if (videoPlayer != null) {
			openGlContainer.removeView(videoPlayer.getRenderView());
			videoPlayer.releaseBackgroundView();
			videoPlayer = null;
		}

		FxManager.releaseFxEnvironment();
		playerManager = null;

		// The render view is sized to the GL size and placed alone in the GL container, and the
		// common preview container is resized to match.
		videoPlayer = new MyView(this, mainHandler);
		RelativeLayout.LayoutParams videoContainerLayoutParams = new RelativeLayout.LayoutParams(
				glWidth, glHeight);
		videoPlayer.getRenderView()
				.setLayoutParams(videoContainerLayoutParams);
		FxManager.setScreenSize(glWidth, glHeight);

		videoPlayer.getRenderView().setVisibility(View.VISIBLE);
		openGlContainer.removeAllViews();
		openGlContainer.addView(videoPlayer.getRenderView());
		openGlContainer.setVisibility(View.VISIBLE);
		freePuzzleView.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams previewContainerLayoutParams = new FrameLayout.LayoutParams(
				glWidth, glHeight, Gravity.CENTER);
		commonPreviewContainer.setLayoutParams(previewContainerLayoutParams);

		if (playerManager == null) {
			videoPlayer.seekToTime(editorRenderTime);
			// Before the manager is built, the renderer is put at the entry time and limited to
			// the entry clip and the next index.
			videoPlayer.setSeekRange(editorClipIndex, editorClipIndex + 1);
			playerManager = new ClipManager(this, videoPlayer, mainHandler);

			Message msg = new Message();
			msg.what = 8;
			if (mainHandler != null) {
				mainHandler.sendMessage(msg);
				// Posted after message 8 on the same handler, so it runs after the rebuild. It
				// loads the timeline with the total length in ms and gives it the timeline
				// handler.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (playerManager.getRenderData() != null) {
							totalDuration = playerManager.getRenderData()
									.getTotalDuration();
							totalDurationMs = (int) (totalDuration * 1000);
							timelineView.loadTimeline(mediaDatabase,
									totalDurationMs);
							timelineView.setMEventHandler(timelineHandler);
							lengthText.setText(""
									+ SystemUtility
											.getTimeMinSecFormt((int) (totalDuration * 1000)));
							Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
									"changeGlViewSizeDynamic--->"
											+ totalDuration);
						}
						deleteStickerButton.setEnabled(true);

					}
				});
			}
		}
	}

	private void updateStickerButtons(FxStickerEntity sticker) {
		// The duration button shows only for a selected sticker while the cursor has not left it
		// and the timeline is unlocked. The first selection also schedules the precise-time tip.
		if (sticker != null) {
			if (!isDraggedOutOfTimeline && !timelineView.isLocked()) {
				durationButton.setVisibility(View.VISIBLE);
			}
			showPreciseTimeTip();
		} else {
			durationButton.setVisibility(View.GONE);
		}
		// The add button is enabled on the first call with or without a sticker.
		if (!addStickerButton.isEnabled()) {
			addStickerButton.setEnabled(true);
		}
	}

	/**
	 * 添加数据格式到编辑页面上
	 * 
	 * @param sCategoryId
	 * @param sCategoryName
	 * @param sStickerPath
	 * @param width
	 * @param height
	 */
	private void addStickerFromPath(int sCategoryId, String sCategoryName,
			String sStickerPath, int width, int height) {
		if (null != videoPlayer && null != mediaDatabase) {
			// The new sticker starts at the current render time and lasts 2 s, cut at the total.
			stickerStartTime = videoPlayer.getRenderTime();

			if (totalDuration == 0) {
				totalDuration = mediaDatabase.getTotalDuration() / 1000.0f;
			}

			// 设置缺省时长为2秒
			if (totalDuration <= 2.0f) {
				// A total of 2 s or less sets the end to the total. For example, total 1.8 s and
				// start 1.5 s give 0.3 s, which the next check rejects.
				stickerEndTime = totalDuration;
			} else {
				stickerEndTime = stickerStartTime + 2.0f;
				if (stickerEndTime > totalDuration) {
					stickerEndTime = totalDuration;
				}
			}

			Logger.info("FreeCell", " stickerStartTime=" + stickerStartTime
					+ " | stickerEndTime=" + stickerEndTime);
			// Less than 0.5 s left is refused. For example, total 10 s and start 9.7 s give 0.3 s.
			if (stickerEndTime - stickerStartTime < 0.5f) {
				ToastUtil.showResText(R.string.timeline_not_space);
				WindowHelper.reportEventWithValue(this, "CONFIG_DRAW_NO_SPACE_NEW_1", "stickerStartTime:"
						+ stickerStartTime + " stickerEndTime:"
						+ stickerEndTime + " totalDuration:" + totalDuration
						+ " listSize:"
						+ mediaDatabase.getDrawStickerList().size()
						+ " editorRenderTime:" + editorRenderTime);
				return;
			}

			// 第一次更新
			if (0 == mediaDatabase.getDrawStickerList().size()) {
				// The first sticker sets the puzzle view's token list key.
				freePuzzleView
						.setTokenList("FreePuzzleViewFxDrawStickerEntity");
			}

			// use center
			if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
				Logger.debug("xxw2", "addStickerMethod centerX:"
                        + freePuzzleView.centerX + "  "
                        + "| centerY:" + freePuzzleView.centerY);
				Logger.debug("xxw2", "addStickerMethod centerTmpX:"
                        + FreePuzzleView.centerTmpX + "  "
                        + "| centerTmpY:" + FreePuzzleView.centerTmpY);
				// When the puzzle view has no centre yet, the static temporary centre is used and
				// the next matrix change re-centres the token.
				freePuzzleView.setCenter(FreePuzzleView.centerTmpX,
						FreePuzzleView.centerTmpY);
				needsCenterAdjust = true;
			}

			addDrawSticker(sCategoryId, sCategoryName, sStickerPath, width,
					height);
		}
	}

	private void onVideoPrepared(float curTime) {
		// Seeks the decoder to match the render time inside a video clip and resumes clip
		// playback. Image clips return before both steps.
		if (videoPlayer == null || playerManager == null) {
			return;
		}
		int tmp_cur_clip_index = playerManager
				.getClipIndexByTime(curTime);
		List<MediaClipEntity> srcClipList = playerManager.getRenderData()
				.getClipList();
		if (srcClipList == null)
			return;
		Logger.info("ClearVideoPath",
				"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
						+ tmp_cur_clip_index);
		MediaClipEntity curMediaClipEntity = srcClipList
				.get(tmp_cur_clip_index);

		if (curMediaClipEntity.type == MediaType2.Image) {
			return;
		}
		// Times here are seconds: a render time of 12.5 in a clip starting at 10 with a 2 s trim
		// gives 4.5, sent as 4510 ms. Offsets of 0.1 s or less are not sought.
		float seek_pos = videoPlayer.getRenderTime()
				- curMediaClipEntity.gVideoClipStartTime
				+ curMediaClipEntity.trimStartTime;
		Logger.info("ConfigDrawActivity", "prepared==="+videoPlayer.getRenderTime()+"==="+curMediaClipEntity.gVideoClipStartTime+"==="+curMediaClipEntity.trimStartTime );
		if (seek_pos > 0.1 && mainHandler != null) {
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Logger.info("Seek",
							"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
					videoPlayer.seekVideo((int) (seek_pos * 1000) + 10);
				}
			}, 0);

		}
		if (mainHandler != null) {
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (videoPlayer == null) {
						return;
					}
					videoPlayer.resumeVideoClips();
				}
			}, 0);
		}
	}

	/**
	 * Set on the first window focus. Message 8 rebuilds only after it.
	 */
	private boolean hasStartedRender = false;
	/**
	 * Time range in seconds for the next sticker, computed in addStickerFromPath and read by
	 * addDrawSticker.
	 */
	private float stickerStartTime = 0.f;
	private float stickerEndTime = 0.f;

	private void seekToRenderTime(int timelineTime) {
		// Only a paused player is sought, and nothing happens before the total length is known.
		if (!videoPlayer.isPlaying()) {
			if (totalDurationMs == 0) {
				return;
			}
			// A time at the full length is pulled back 1 ms, for example 10000 → 9999, so it stays
			// inside the last clip.
			if (timelineTime == totalDurationMs) {
				timelineTime = timelineTime - 1;
			}

			float seek_pos = timelineTime / 1000.0f;

			videoPlayer.seekToTime(seek_pos);

			List<MediaClipEntity> srcClipList = playerManager
					.getRenderData().getClipList();
			if (srcClipList == null)
				return;
			int curClipIndex = playerManager.getClipIndexByTime(seek_pos);
			MediaClipEntity curClip = srcClipList.get(curClipIndex);

			// For video clips the decoder also seeks inside the clip. A negative target, before
			// the trim start, is skipped.
			if (curClip.type == MediaType2.Video) {
				float dstVideoTime = seek_pos - curClip.gVideoClipStartTime
						+ curClip.trimStartTime;
				if (dstVideoTime < 0) {
					return;
				}
				videoPlayer.seekVideo((int) (dstVideoTime * 1000));
			}
		}
	}

	@Override
	public void updateTimeline(int timelineTime) {
		// Converts the timeline position to ms, seeks while paused, and flags the cursor as
		// outside when no sticker covers it or it leaves the current sticker's range.
		timelineTime = timelineView.timelineToMsec(timelineTime);
		Logger.info("ConfigDrawActivity", "================>" + timelineTime);
		seekText.setText(SystemUtility.getTimeMinSecFormt(timelineTime));
		videoPlayer.setSeekMovingFlag(true);
		seekToRenderTime(timelineTime);
		if (videoPlayer.getTrackLayer() != -1) {
			videoPlayer.setTrackLayer(-1);
		}
		if (timelineView.getStickerAtTimeInclusive(timelineTime) == null) {
			isDraggedOutOfTimeline = true;
		}
		if (currentSticker != null
				&& (timelineTime > currentSticker.gVideoEndTime || timelineTime < currentSticker.gVideoStartTime)) {
			isDraggedOutOfTimeline = true;
		}
		Logger.info("isDragOutTimenline", "================>"
				+ isDraggedOutOfTimeline);
	}

	/**
	 * Timeline滚动暂停预览
	 */
	@Override
	public void onTimelineTouched(DrawStickerTimelineView view) {
		// Pause preview and allow scrolling and select
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			// A touch pauses playback and all three services and shows the play button. Drawings
			// hide and the duration button goes away until onSeek selects again.
			videoPlayer.pauseRender();
			if (voiceService != null) {
				voiceService.pausePlay();
			}
			if (audioService != null)
				audioService.pausePlay();
			if (fxSoundService != null)
				fxSoundService.pausePlay();

			previewButton.setVisibility(View.VISIBLE);
			freePuzzleView.setVisibility(View.VISIBLE);
		}
		if (null != freePuzzleView) {
			freePuzzleView.setIsDrawShowAll(false);
		}

		// Hide selected item panel
		durationButton.setVisibility(View.GONE);
	}

	@Override
	public void onSeek(final boolean touchUp, float time) {
		Logger.info("xxw2", "onTouchTimelineUp:" + touchUp);
		if (videoPlayer == null) {
			return;
		}
		// On release the sticker at the time is selected, and the cursor snaps just inside its
		// nearer end. For a 2–6 s sticker, 4.5 s is at or past the 4 s middle, so the seek goes to
		// 5.999.
		if (touchUp) {
			// Find the currently selected item
			currentSticker = findStickerForRenderTime(time);
			if (currentSticker != null) {
				currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
				currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
				// Seek to the nearer end of item
				float seekTime = 0;
				if (time >= (currentSticker.startTime + currentSticker.endTime) / 2.0f) {
					seekTime = currentSticker.endTime - 0.001f;
				} else {
					seekTime = currentSticker.startTime + 0.001f;
				}
				findStickerForRenderTimeSeek(seekTime);
				timelineView.setCursorTime((int) (seekTime * 1000), false);
				seekText.setText(SystemUtility
						.getTimeMinSecFormt((int) (seekTime * 1000)));
				// Look for a token that can be touched anywhere on the screen
				currentTouchToken = freePuzzleView.getTokenList()
						.findTokenAtTime(2, (int) (time * 1000));
			}
		} else {
			// While dragging, the touch token is cleared and the selection follows the render
			// time.
			currentTouchToken = null;

			float curTime = videoPlayer.getRenderTime();

			currentSticker = timelineView
					.getStickerAtSeconds(curTime);
		}

		// The selection moves to the top of the draw order and a reload shows it.
		if (currentSticker != null) {
			// Select the item
			freePuzzleView.getTokenList().selectToken(2, currentSticker.id);
			updateStickerView(false);
			freePuzzleView.setIsDrawShow(true);
			Message msg = new Message();
			msg.what = 34;
			if (mainHandler != null) {
				mainHandler.sendMessage(msg);
			}

			// 加入到最后渲染并显示最高层
			mediaDatabase.updateDrawStickerSort(currentSticker);
		}

		updateStickerButtons(currentSticker);

		// When the cursor left the sticker, editing is blocked: controls hide, the timeline locks
		// and the duration button hides.
		if (isDraggedOutOfTimeline) {
			if (freePuzzleView != null) {
				FreeCellToken token = freePuzzleView.getTokenList()
						.getCurrentToken();
				if (token != null) {
					token.setControlsHidden(true);
				}
				freePuzzleView.setTouchDrag(true);
			}
			timelineView.setLock(true);
			durationButton.setVisibility(View.GONE);
		}

		// 开启播放源
		if (mainHandler != null) {

			// The services follow the player 200 ms later, with the head clip offset, and the
			// seek-moving flag clears last.
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (audioService != null) {
						audioService.seekTo(
								(int) (videoPlayer.getRenderTime() * 1000)
										+ headClipDurationMs,
								videoPlayer.isPlaying());
					}

					if (voiceService != null) {
						voiceService.seekTo(
								(int) (videoPlayer.getRenderTime() * 1000)
										+ headClipDurationMs,
								videoPlayer.isPlaying());
					}

					// Unlike its connection callback, this seek adds the head clip offset to the
					// fx sound position.
					if (fxSoundService != null) {
						fxSoundService
								.seekTo((int) (videoPlayer.getRenderTime() * 1000)
										+ headClipDurationMs,
										videoPlayer.isPlaying());
					}
					videoPlayer.setSeekMovingFlag(false);
				}
			}, 200);
		}
	}

	public void onTokenChanged(final FreeCellToken token) {
		// Deletion is posted rather than run inside the delete callback. It runs only for token
		// mode 2 with a puzzle view present.
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (token.mode == 2 && freePuzzleView != null) {
						// Delete the currently selected sticker
						deleteCurrentSticker(false);
					}
				}
			});
		}
	}

	/**
	 * 贴图时长裁剪动作拖动释放
	 */
	@Override
	public void onStickerTrimEnd(int mode, FxStickerEntity sticker) {
		// Called when a trim handle is released. Mode 0 moves the start and other modes move the
		// end; either way the cursor goes just inside the moved edge and the token window and tip
		// follow.
		float seekTime = 0f;
		// Handle seek offset when trimming sticker starting at left
		if (mode == 0) {
			// 查找当前Gvideo时间所在的位置
			int curClipIndex = findStickerForRenderTimeSeek(sticker.gVideoStartTime / 1000f);
			MediaClipEntity curClip = playerManager.getClipAt(curClipIndex);
			if (curClip != null) {
				if (curClip.type == MediaType2.Video) {
					// For a video clip, the decoder's real position is converted to timeline ms
					// and becomes the start.
					int curPlayingTime = MediaPin.getCurrentVideoPosition();
					Logger.info("DrawSticker",
							"ConfigDrawActivity onTouchThumbUp curPlayingTime:"
									+ curPlayingTime + " render_time:"
									+ (videoPlayer.getRenderTime() * 1000));
					// For example, a decoder at 4500 ms in a clip starting at 10 s with a 2 s trim
					// gives 4500 + 8000 = 12500.
					int timeScaledVideoRenderTime = curPlayingTime
							+ (int) ((curClip.gVideoClipStartTime - curClip.trimStartTime)
							* 1000);
					Logger.info("DrawSticker",
							"ConfigDrawActivity onTouchThumbUp render_time:"
									+ timeScaledVideoRenderTime);

					// A start at or past the end is pulled 500 ms before it, and starts of 20 ms
					// or less snap to 0.
					if (timeScaledVideoRenderTime >= sticker.gVideoEndTime) {
						timeScaledVideoRenderTime = sticker.gVideoEndTime - 500;
					}

					if (timeScaledVideoRenderTime <= 20) {
						timeScaledVideoRenderTime = 0;
					}
					// 视频渲染播放时间，重置时间点
					findStickerForRenderTimeSeek(timeScaledVideoRenderTime / 1000f);
					sticker.gVideoStartTime = timeScaledVideoRenderTime;
				}
			}
			if (currentTouchToken != null) {
				currentTouchToken.setOffset(sticker.gVideoStartTime,
						sticker.gVideoEndTime);
			}
			sticker.startTime = sticker.gVideoStartTime / 1000f;

			// Move item to front if necessary by reselecting it
			freePuzzleView.getTokenList().selectToken(2, sticker.id);
			// Seek to beginning of item
			seekTime = sticker.startTime;
		} else {
			// A sticker with a recorded path has its end capped 100 ms before the total, for
			// example a 12 s total → 11900.
			if (sticker.moveDragList.size() > 0) {
				if (null != playerManager
						&& sticker.gVideoEndTime >= (playerManager
								.getRenderData().getTotalDuration() * 1000 - 100)) {
					sticker.gVideoEndTime = (int) (playerManager
							.getRenderData().getTotalDuration() * 1000 - 100);
				}
			}
			if (currentTouchToken != null) {
				currentTouchToken.setOffset(sticker.gVideoStartTime,
						sticker.gVideoEndTime);
			}
			sticker.endTime = sticker.gVideoEndTime / 1000f;

			// Move item to front if necessary by reselecting it
			freePuzzleView.getTokenList().selectToken(2, sticker.id);
			// Seek to end of item
			seekTime = sticker.endTime - 0.001f;
			findStickerForRenderTimeSeek(seekTime);
		}

		timelineView
				.setCursorTime((int) (seekTime * 1000), false);
		seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000)));
		updateStickerButtons(sticker);

		final FreeCellToken token = freePuzzleView.getTokenList()
				.getCurrentToken();
		if (token != null) {
			token.setOffset(sticker.gVideoStartTime, sticker.gVideoEndTime);
		}
		// Path stickers are repositioned to the segment at the new cursor time.
		if (sticker.moveDragList.size() > 0) {
			updateStickerView(false);
		}

		// After 50 ms the drawing is shown only if the render time is inside the token window,
		// from offsetX inclusive to offsetY exclusive.
		if (mainHandler != null) {
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (videoPlayer != null && token != null) {
						int curTime = (int) (videoPlayer.getRenderTime() * 1000);
						if (curTime >= token.offsetX && curTime < token.offsetY) {
							freePuzzleView.setIsDrawShow(true);
						} else {
							freePuzzleView.setIsDrawShow(false);
						}
					}
				}
			}, 50);
		}
		hasEdits = true;
		Message msg = new Message();
		msg.what = 34;
		if (mainHandler != null) {
			mainHandler.sendMessage(msg);
		}

	}

	/**
	 * 贴图时长裁剪拖动中
	 */
	@Override
	public void onStickerTrimming(int mode, FxStickerEntity sticker) {
		// Live trim drag. The moved edge drives the seek text, the touch token and the seek.
		float seekTime;
		if (mode == 0) {
			if (currentTouchToken != null) {
				currentTouchToken.setOffset(sticker.gVideoStartTime,
						sticker.gVideoEndTime);
			}
			seekText.setText(SystemUtility
					.getTimeMinSecFormt(sticker.gVideoStartTime));
			seekTime = sticker.gVideoStartTime / 1000f;
			// While trimming, the time in seconds is kept 1 s beyond the dragged edge, for example
			// start 3000 ms → 2.0 s. onStickerTrimEnd recomputes it from the ms value.
			sticker.startTime = seekTime - 1.0f;
		} else {
			if (currentTouchToken != null) {
				currentTouchToken.setOffset(sticker.gVideoStartTime,
						sticker.gVideoEndTime);
			}
			seekText.setText(SystemUtility
					.getTimeMinSecFormt(sticker.gVideoEndTime));
			seekTime = sticker.gVideoEndTime / 1000f;
			sticker.endTime = 1.0f + seekTime;
		}
		if (mainHandler != null) {
			mainHandler.sendEmptyMessage(34);
		}
		findStickerForRenderTimeSeek(seekTime);
	}

	@Override
	public void onStickerSelected(FxStickerEntity sticker) {
	}

	@Override
	public void onBackPressed() {

		// Unsaved edits open the save dialog; otherwise the screen leaves and the backup stickers
		// are put back.
		if (hasEdits) {
			showSaveConfirm();
		} else {
			finishWithResult(false);
		}
	}

	/**
	 * 保存结果后退出
	 *
	 * @param requestSave
	 */
	private void finishWithResult(boolean requestSave) {
		// Discarding restores the backup taken in onCreate. The removed append clips are put back
		// at both ends either way.
		if (!requestSave) {
			mediaDatabase.setDrawStickerList(stickerBackup);
		}
		if (headClip != null) {
			mediaDatabase.getClipArray().add(0, headClip);
		}
		if (tailClip != null) {
			mediaDatabase.getClipArray().add(
					mediaDatabase.getClipArray().size(), tailClip);
		}

		if (videoPlayer != null) {
			videoPlayer.releaseVideoBuffers();
			videoPlayer.releaseBackgroundView();
		}
		openGlContainer.removeAllViews();
		unbindAllServices();
		Intent intent = new Intent(this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("isConfigTextEditor", true);
		intent.putExtra("isConfigStickerEditor", true);
		intent.putExtra("isConfigDrawEditor", requestSave);
		intent.putExtra("glWidthConfig", glWidth);
		intent.putExtra("glHeightConfig", glHeight);
		// Result code 9 carries the database, the GL size, and isConfigDrawEditor set to whether
		// the user saved.
		setResult(9, intent);
		finish();
	}

	private void showDurationSelection() {
		// The duration dialog needs a selected sticker and a paused player. The ms fields are
		// refreshed from the second values first so the dialog shows current times.
		if (videoPlayer == null || playerManager == null
				|| currentSticker == null)
			return;
		if (videoPlayer.isPlaying()) {
			ToastUtil.showResText(R.string.voice_info1);
			return;
		}

		currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
		currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

		View.OnClickListener okListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean sticker_time_changed = true;
				int[] tag = (int[]) v.getTag();
				// The dialog returns [start, end] in ms in the view tag. When both differ, both
				// are set and the cursor goes 1 ms after the start; a start-only change does the
				// same for the start. An end-only change stores tag + 1 and puts the cursor at
				// tag, for example 5000 → end 5001 and cursor 5000.
				if (tag[0] != currentSticker.gVideoStartTime
						&& tag[1] != currentSticker.gVideoEndTime) {
					// Adjusting both start and end times
					currentSticker.gVideoStartTime = tag[0];
					currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
					currentSticker.gVideoEndTime = tag[1];
					currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
					// Seek to start
					timelineView
							.setCursorTime(currentSticker.gVideoStartTime + 1,
									true);
				} else if (tag[0] != currentSticker.gVideoStartTime) {
					// Adjusting only start time
					currentSticker.gVideoStartTime = tag[0];
					currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
					// Seek to start
					timelineView
							.setCursorTime(currentSticker.gVideoStartTime + 1,
									true);
				} else if (tag[1] != currentSticker.gVideoEndTime) {
					// Adjusting only end time
					currentSticker.gVideoEndTime = tag[1] + 1;
					currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
					// Seek to end
					timelineView.setCursorTime(currentSticker.gVideoEndTime - 1,
							true);
				} else {
					sticker_time_changed = false;
				}
				if (sticker_time_changed) {
					Stats.onEvent("使用FastSetting", new JSONObject());
					hasEdits = true;
					FreeCellToken token = freePuzzleView.getTokenList()
							.getCurrentToken();
					if (token != null) {
						token.setOffset(currentSticker.gVideoStartTime,
								currentSticker.gVideoEndTime);
						updateStickerView(false);
					}
					Message msg = new Message();
					msg.what = 34;
					if (mainHandler != null) {
						mainHandler.sendMessage(msg);
					}
				}
			}
		};

		// The dialog's end is capped at the total length in ms.
		int timeMs = (int) (videoPlayer.getRenderTime() * 1000);
		int totalDurationMs = (int) (playerManager.getRenderData()
				.getTotalDuration() * 1000);
		DialogUtils.showDurationInputDialog(selfActivity, okListener, null,
				totalDurationMs, timeMs, currentSticker.gVideoStartTime,
				currentSticker.gVideoEndTime > totalDurationMs ? totalDurationMs
						: currentSticker.gVideoEndTime, 11);
	}

	/**
	 * Sets preview mode for config draw video preview
	 *
	 * @param isPreviewMode
	 *            true pauses playback and selects the sticker at the cursor,
	 *            false starts playback
	 */
	private void setPreviewMode(boolean isPreviewMode) {

		// Pausing also pauses the services and selects the sticker under the cursor, raising it to
		// the top of the draw order.
		if (isPreviewMode) {
			previewButton.setVisibility(View.VISIBLE);
			freePuzzleView.setVisibility(View.VISIBLE);
			videoPlayer.pauseRender();
			pauseServices();
			currentSticker = timelineView.selectStickerAtCursor(true);
			if (currentSticker != null) {
				freePuzzleView.getTokenList().selectToken(2,
						currentSticker.id);
				updateStickerView(true);
				freePuzzleView.setIsDrawShow(true);
				// 加入到最后渲染并显示最高层
				mediaDatabase.updateDrawStickerSort(currentSticker);
			}
		} else {
			// Playing hides the editing overlay, binds or reuses the services, clears the timeline
			// selection and resets the track layer to -1.
			previewButton.setVisibility(View.GONE);
			freePuzzleView.setVisibility(View.GONE);
			freePuzzleView.setIsDrawShowAll(false);
			durationButton.setVisibility(View.GONE);
			bindAllServices();
			videoPlayer.togglePlay();
			timelineView.clearSelection();
			if (videoPlayer.getTrackLayer() != -1) {
				videoPlayer.setTrackLayer(-1);
			}
		}
	}

	private void showPreciseTimeTip() {
		// At most one tip per screen instance. It is dropped if preferences say no, or if the
		// screen is finishing or hidden when the delay ends.
		if (tipShown) {
			return;
		}
		tipShown = true;
		if (!AppPrefs.shouldShowFastSettingTip(this)) {
			return;
		}

		int delayTime = getResources().getInteger(R.integer.popup_delay_time);
		if (timelineHandler != null) {
			timelineHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing() && isActivityVisible) {
						BubbleTip.show(ConfigDrawActivity.this,
								durationButton,
								R.string.set_precise_time, 0,
								5, 3, null);
					}
				}
			}, delayTime);
		}
	}

	private void showSaveConfirm() {
		// The first listener saves and the second discards. A key press only dismisses the dialog,
		// leaving the user on the screen.
		DialogUtils.showConfirmDialog(ConfigDrawActivity.this, "",
				getString(R.string.save_operation),
				false,
				false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishWithResult(true);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishWithResult(false);
					}
				}, new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						dialog.dismiss();
						return false;
					}
				}, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the intent, strips the append clips, clamps the entry index, backs up the
		// stickers, then builds the views. The player itself waits for the first window focus.
		super.onCreate(savedInstanceState);
		selfActivity = this;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		setContentView(R.layout.activity_conf_draw);

		Intent intent = getIntent();
		mediaDatabase = (MediaDatabase) intent
				.getSerializableExtra("serializableImgData");
		// Without GL sizes in the intent, the screen size is used.
		glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
		glHeight = intent.getIntExtra("glHeightEditor", screenHeight);
		editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
		editorClipIndex = intent.getIntExtra("editorClipIndex", 0);

		ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
		// The tail is checked first, so removing the head at index 0 cannot shift it. A single
		// append clip is taken as the tail, leaving no head.
		int tailClipPosition = clipArray.size() - 1;
		if (tailClipPosition >= 0) {
			tailClip = clipArray.get(tailClipPosition);
			if (tailClip.isAppendClip) {
				clipArray.remove(tailClipPosition);
			} else {
				tailClip = null;
			}
		}

		if (clipArray.size() > 0) {
			headClip = clipArray.get(0);
			if (headClip.isAppendClip) {
				clipArray.remove(0);
				// With a head removed, playback enters at 0, and its duration becomes the offset
				// for the services.
				editorRenderTime = 0;
				headClipDurationMs = headClip.duration;
			} else {
				headClip = null;
			}
		}

		// An entry index past the shortened list now points at nothing. It moves to the last
		// remaining clip, and the entry time moves to 100 ms before the database's total
		// duration.
		if (clipArray.size() > 0
				&& editorClipIndex >= clipArray.size()) {
			// For example, with a 30000 ms total the entry time becomes 29.9 s.
			editorClipIndex = clipArray.size() - 1;
			editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
		}

		// The deep copy of the draw stickers is made here, before any edit. finishWithResult(false)
		// puts this copy back, so a cancel drops every sticker edit made on this screen.
		new Thread() {

			@Override
			public void run() {
				stickerBackup = new ArrayList<FxStickerEntity>();
				if (mediaDatabase != null
						&& mediaDatabase.getDrawStickerList() != null) {
					stickerBackup.addAll(ObjectCopier.deepCopyList(mediaDatabase
							.getDrawStickerList()));
				}

			}
		}.run();

		// initViews runs before createTimelineHandler, which works because the timeline handler is
		// first used in initPreviewPlayer's posted runnable.
		initViews();
		createTimelineHandler();
		registerStickerListener();
		getResources().getInteger(R.integer.popup_delay_time);
	}

	/**
	 * Moves the given sticker path into the recently added sticker list.
	 */
	public void saveUserAddSticker(String stickerPath, int type) {
		// Rebuilds the comma-separated list under user_addsticker_emoji. Entries equal to the path
		// or empty are skipped, the first two kept entries become fixed1, and the path goes in
		// third.
		int count = 0;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"emoji_preferences", Context.MODE_PRIVATE);
		String saved = sharedPreferences.getString("user_addsticker_emoji", "");
		String[] items;
		if (saved == null) {
			items = new String[] { "fixed1", "fixed1", "fixed1" };
		} else {
			items = saved.split(",");
			// An empty stored value splits into one item, so the list starts as three fixed1
			// entries. Adding x then gives fixed1,fixed1,x,fixed1, and stored a,b,c gives
			// fixed1,fixed1,x,c, with a trailing comma either way.
			if (items.length < 2) {
				items = new String[] { "fixed1", "fixed1", "fixed1" };
			}
		}
		List<String> list = Arrays.asList(items);
		StringBuilder builder = new StringBuilder();
		for (String item : list) {
			if (item.equals(stickerPath) || TextUtils.isEmpty(item)) {
				continue;
			}
			if (count < 2) {
				item = "fixed1";
			}
			// The counter also counts the inserted path, so at most 32 entries are kept before the
			// loop stops.
			if (++count >= 34) {
				break;
			}
			builder.append(item);
			builder.append(",");
			if (count == 2) {
				builder.append(stickerPath);
				builder.append(",");
				count++;
			}
		}
		String result = builder.toString();
		sharedPreferences.edit().putString("user_addsticker_emoji", result)
				.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.info("ConfigDrawActivity", "onActivityResult===========");
		// A drawing returned for request 10 is added with its size, defaulting to the screen width
		// for both sides. Its path is recorded, and the screen is unlocked for editing.
		if (resultCode == RESULT_OK && requestCode == 10 && data != null) {
			addStickerFromPath(0, "UserAddSticker",
					data.getStringExtra("draw_sticker_path"),
					data.getIntExtra("draw_sticker_width", screenWidth),
					data.getIntExtra("draw_sticker_height", screenWidth));
			saveUserAddSticker(data.getStringExtra("draw_sticker_path"), 3);
			Logger.info("VideoEditorApplication.isFirstShowDargFunction",
					"VideoEditorApplication.isFirstShowDargFunction"
							+ VideoEditorApplication.isFirstShowDargFunction);
			// The drag guide shows once per process through the static flag, 300 ms later.
			if (!VideoEditorApplication.isFirstShowDargFunction) {
				VideoEditorApplication.isFirstShowDargFunction = true;
				if (mainHandler != null) {
					mainHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							showFirstUseTip();
						}
					}, 300);
				}
			}
			if (freePuzzleView != null) {
				freePuzzleView.setTouchDrag(false);
				FreeCellToken token = freePuzzleView.getTokenList()
						.getCurrentToken();
				if (token != null) {
					token.setControlsHidden(false);
				}
			}
			timelineView.setLock(false);
			isDraggedOutOfTimeline = false;
			durationButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pauses only the services already connected, with no binding.
	 */
	private synchronized void pauseServices() {
		if (audioService != null) {
			audioService.pausePlay();
		}
		if (voiceService != null) {
			voiceService.pausePlay();
		}
		if (fxSoundService != null) {
			fxSoundService.pausePlay();
		}
	}

	/**
	 * Restarts the connected services against the current player and binds any that are missing.
	 */
	private synchronized void resumeServices() {
		if (audioService != null) {
			audioService.startPlay();
			audioService.setPlayer(videoPlayer);
		} else {
			bindAudioService2();
		}

		if (voiceService != null) {
			voiceService.startPlay();
			voiceService.setPlayer(videoPlayer);
		} else {
			bindVoiceService();
		}

		if (fxSoundService != null) {
			fxSoundService.startPlay();
			fxSoundService.setPlayer(videoPlayer);
		} else {
			bindFxSoundService();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Timeline bitmaps and the puzzle view are released before super.onDestroy. The handlers
		// are then emptied and nulled so the many null checks skip later posts.
		if (timelineView != null) {
			timelineView.recycleBitmaps();
		}
		if (freePuzzleView != null) {
			freePuzzleView.release();
		}
		super.onDestroy();
		unregisterStickerListener();
		unbindAllServices();
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		if (timelineHandler != null) {
			timelineHandler.removeCallbacksAndMessages(null);
			timelineHandler = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (id == R.id.action_next_tick) {
			finishWithResult(true);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityVisible = false;
		WindowHelper.clearCache(this);
		// A playing player is paused with its clips and services, and the flag lets onResume
		// restart it.
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			resumeRenderPending = true;
			videoPlayer.pauseRender();
			videoPlayer.stopVideoClips();
			pauseServices();
		} else {
			resumeRenderPending = false;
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

		if (videoPlayer != null) {
			videoPlayer.setBackgroundPaused(true);
		}

		// Restart waits 800 ms after resume before toggling play and resuming the services.
		if (resumeRenderPending) {
			resumeRenderPending = false;
			if (mainHandler != null) {

				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						videoPlayer.togglePlay();
						resumeServices();
						previewButton.setVisibility(View.GONE);
					}
				}, 800);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info("ConfigDrawActivity", "ConfigDrawActivity stopped");
		if (videoPlayer != null) {
			videoPlayer.setBackgroundPaused(false);
			// GL resources are released on stop when FxConfig.cropEnabled is set and a render view
			// exists.
			if (true == FxConfig.cropEnabled
					&& videoPlayer.getRenderView() != null) {
				HLRenderThread.releaseGlResources();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isActivityVisible = hasFocus;
		if (hasFocus) {
			// The first focus builds the player and then, in a posted runnable queued after
			// message 8 and the duration runnable, restores the entry position and the stickers.
			if (firstFocusPending) {
				firstFocusPending = false;
				initPreviewPlayer();
				if (mainHandler != null) {

					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							MediaClip curMediaClip = mediaDatabase
									.getClip(editorClipIndex);
							if (curMediaClip != null
									&& curMediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
								float startTime = playerManager
										.getClipStartTime(editorClipIndex);
								// The decoder goes to the trim start plus the entry offset inside
								// the clip, for example trim 1000 ms and entry 2.5 s into a clip
								// starting at 1.5 s → 2000 ms.
								int tempSeek = curMediaClip.getTrimStartTime()
										+ (int) ((editorRenderTime - startTime) * 1000);
								videoPlayer.seekVideo(tempSeek);
							}
							timelineView
									.setCursorTime(
											(int) (editorRenderTime * 1000),
											false);
							seekText.setText(SystemUtility
									.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
							restoreStickers();
						}
					});
				}
				// Set synchronously after initPreviewPlayer, so message 8, handled later, sees it
				// true.
				hasStartedRender = true;
			}
		}
	}

	public void showFirstUseTip(){
		// Skipped when preferences say no, when the screen is finishing, or when the window has no
		// token to show a popup on.
		if (!AppPrefs.shouldShowGifStrDrawTextPopup(selfActivity)) {
			return;
		}
		if (isFinishing()) {
			return;
		}
		if (getWindow() == null || getWindow().getDecorView() == null || getWindow().getDecorView().getWindowToken() == null) {
			return;
		}

		TrackDragGuidePopup watermarkPopup = new TrackDragGuidePopup(this);
		watermarkPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	// 每次进入贴图
	private void restoreStickers() {
		// use center
		if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
			// Restores the screen's draw stickers on entry. Without a puzzle view centre, the
			// static temporary centre is used and the first matrix change re-centres.
			Logger.debug("xxw2", "initStickerFreePuzzleView centerX:"
                    + freePuzzleView.centerX + "  " + "| centerY:"
                    + freePuzzleView.centerY);
			Logger.debug("xxw2", "initStickerFreePuzzleView centerTmpX:"
                    + FreePuzzleView.centerTmpX + "  "+ "| centerTmpY:"
                    + FreePuzzleView.centerTmpY);
			freePuzzleView.setCenter(FreePuzzleView.centerTmpX,
					FreePuzzleView.centerTmpY);
			needsCenterAdjust = true;
		}

		// Each saved sticker gets a token with its border, time window in ms, id tag and saved
		// matrix. Tokens exist only when the list is non-empty.
		if (mediaDatabase.getDrawStickerList().size() > 0) {
			FxConfig.previewEnabled = true;
			freePuzzleView.setTokenList("FreePuzzleViewFxDrawStickerEntity");
			for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
				FreeCellToken token = freePuzzleView.addToken("d",
						entity.border, 2);
				freePuzzleView.setDeleteListener(new FreePuzzleView.DeleteListener() {

					@Override
					public void onDelete(FreeCellToken arg0) {
						onTokenChanged(arg0);
					}
				});
				token.setOffset((int) (entity.startTime * 1000),
						(int) (entity.endTime * 1000));

				token.setMatrixListener(new FreeCellToken.MatrixListener() {
					@Override
					public void onMatrixChanged(float[] matrix_value,
							Matrix matrix) {
					}
				});
				freePuzzleView.setResetLayout(false);
				freePuzzleView.setBorder(entity.border);
				token.setHidden(false);
				token.setTag(entity.id);
				// A non-zero rotate_init is copied into the token's scaleFactor and makes the
				// token invisible.
				if (entity.rotate_init != 0) {
					token.scaleFactor = entity.rotate_init;
					token.visible = false;
				}
				Matrix checkMatrix = new Matrix();
				checkMatrix.setValues(entity.matrix_value);
				// 贴图重新赋值
				token.setMatrixAndUpdate(checkMatrix);
			}
			// Selection uses findStickerForRenderTime, whose first call picks the sticker at the
			// timeline cursor.
			currentSticker = findStickerForRenderTime(videoPlayer
					.getRenderTime());
			if (currentSticker != null) {
				freePuzzleView.getTokenList().selectToken(2,
						currentSticker.id);
				if (mainHandler != null) {
					// After 50 ms the overlay shows and the selected sticker is moved and rescaled
					// for the current GL size.
					mainHandler.postDelayed(new Thread() {
						@Override
						public void run() {
							freePuzzleView.setVisibility(View.VISIBLE);
							freePuzzleView.setIsDrawShow(true);

							if (currentSticker.stickerModifyViewWidth != glWidth
									|| currentSticker.stickerModifyViewHeight != glHeight) {
								updateStickerView(false);
							}
							updateStickerView(false);
						}
					}, 50);
				}
			}
		}
		// Runs even with no stickers, so the duration button hides and the add button is enabled.
		updateStickerButtons(currentSticker);
	}
}
