package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.RepeatingToast;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.prefs2.ClipManager;
import app.prefs2.UserInfoPrefs;
import app.download.DownloadListener2;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import editor.render.MyView;
import app.util.MathUtil;
import util.SoundDialogs;
import util.StatisticsReporter;

/** 
 * 视频编辑主界面
 */
public class EditorActivity extends BaseActivity implements OnTouchListener,
		OnSeekBarChangeListener, DownloadListener2,
		android.view.View.OnClickListener {
	/** OpenGL画布宽度 **/
	int glViewWidth;
	/** OpenGL画布高度 **/
	int glHeight;
	float currentTime = 0.0f;
	TextView exportProgressText = null;
	/** activity对象 **/
	public Context context;
	/** 音频片段服务 **/
	private AudioClipService audioClipService = null;

	private PopupWindow moreMenuPopup;

	/** GL播放视频View画布 **/
	private MyView playerController = null;

	/** GL播放控制对象 **/
	private ClipManager playerController2 = null;
	/** 视频编辑信息集合 **/
	private MediaDatabase mediaDatabase = null;
	private float durationScale = 0.0f;
	private int currentClipIndexCache = -1;
	private int clipIndex2 = 0;
	/** 音乐的音量 **/
	private int musicVolume = 0;
	private boolean dirty = false;
	private Dialog loadingDialog2 = null;

	private LinearLayout toolbarLayout;

	private LinearLayout contentLayout;

	private RelativeLayout rootLayout;

	private RadioGroup modeGroup;

	private SeekBar durationSeekBar;

	private LinearLayout durationSettingsLayout;

	private LinearLayout gifPanelLayout;

	private MSeekbarNew progressSeekBar;

	private TextView barRightText;

	private EditorCallback editorCallback;

	private int clipCount = 0;
	private int dragIndex = 0;

	private int batchClipDuration;
	private int extraOffset;
	private int pendingIndex = 0;
	private int batchType;
	private boolean instagramMode = false;
	private int batchProgress;

	private Button confirmButton;
	private TextView durationText, clipCountText, durationLabelText;

	private void showBatchDurationDialog() {
		if (playerController == null || playerController2 == null
				|| mediaDatabase == null) {
			return;
		}

		batchType = mediaDatabase.durationBatchType;
		extraOffset = mediaDatabase.getTotalTransDuration();
		int i = mediaDatabase.getClipArray().size();
		if (i == 0) {
			return;
		}

		// 首尾的追加片段不参与批量时长设置
		int firstDuration = 0;
		int startIndex = 0;

		ArrayList<MediaClip> al = mediaDatabase.getClipArray();
		MediaClip localMediaClip1 = al.get(0);
		if (localMediaClip1.isAppendClip) {
			firstDuration = localMediaClip1.duration;
			i--;
			startIndex = 1;
		}
		MediaClip localMediaClip2 = (MediaClip) mediaDatabase.getClipArray()
				.get(mediaDatabase.getClipArray().size() - 1);
		int lastDuration = 0;
		if (localMediaClip2.isAppendClip) {
			lastDuration = localMediaClip2.duration;
			i--;
		}
		int j = 0;
		int n = 0;

		// Walks only the clips between the leading and trailing append clips. Clips with mediaType
		// 0 keep their length and are counted in n; all others are the ones the batch duration
		// applies to.
		for (int k = startIndex; k < i + startIndex; k++) {
			MediaClip localMediaClip = (MediaClip) mediaDatabase.getClipArray()
					.get(k);
			if (localMediaClip.mediaType == 0) {
				// A trim counts only when it is positive and shorter than the clip; otherwise the
				// full clip duration is used.
				if ((localMediaClip.getTrimEndTime()
						- localMediaClip.getTrimStartTime() > 0)
						&& (localMediaClip.getTrimEndTime()
								- localMediaClip.getTrimStartTime() < localMediaClip.duration)) {
					j += localMediaClip.getTrimEndTime()
							- localMediaClip.getTrimStartTime();
				} else {
					j += localMediaClip.duration;
				}
				n++;
			}
		}
		// Number of clips whose duration the dialog sets.
		this.clipCount = (i - n);
		// Fixed time in ms that the batch setting does not change: both append clips plus all
		// mediaType 0 clips.
		this.dragIndex = (firstDuration + lastDuration + j);
		int duration = mediaDatabase.getTotalDuration();
		playerController2.getClipSet().refresh();
		// Per-clip duration in ms for the clips that remain adjustable: total minus transitions
		// minus fixed time, shared over clipCount. Example: total 20000, transitions 2000, fixed
		// 6000, 4 clips gives (20000-2000-6000)/4 = 3000, shown as "3.0s".
		batchClipDuration = Math.round((float) (duration - this.extraOffset - this.dragIndex)
				/ this.clipCount);
		final Dialog dialog = SoundDialogs.showDurationSettingDialog(
				EditorActivity.this, null);
		durationText = (TextView) dialog
				.findViewById(R.id.select_duration_textview);
		durationText.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f)
				+ "s");

		// Seekbar position is tenths of a second, capped at 100 (10 s). Example: 3000 ms gives 30.
		int k = (int) ((batchClipDuration / 1000f) * 10.0f);
			k = (k >= 100 ? 100 : k);
		durationSeekBar = (SeekBar) dialog
				.findViewById(R.id.seekbar_duration_bottom);
		durationSeekBar.setMax(100);
		durationSeekBar.setProgress(k);

		// The listener is attached after setProgress, so the initial position does not run
		// onProgressChanged.
		durationSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					/**
					 * 进度改变
					 */
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Any change to the duration resets the main progress seekbar to the
						// start.
						EditorActivity.this.progressSeekBar.setProgress(0);

						// Positions 0..99 map to 1..100 tenths, i.e. 100..10000 ms. Example:
						// position 29 gives 3000 ms. Position 100 sets batchProgress to the marker
						// 101 with 10000 ms.
						if (progress <= 99) {
							batchProgress = (1 + progress);
							batchClipDuration = (1000 * batchProgress / 10);
							durationText.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
						} else {
							batchProgress = 101;
							batchClipDuration = 10000;
							durationText.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						instagramMode = false;
						pendingIndex = 0;

						if (batchType == 0) {
							// The marker 101 means the slider is at its end. The total is then
							// computed with 10000 ms per clip before showDurationDialog opens.
							if (batchProgress >= 101) {
								batchProgress = 100;
								int m = (1000 * batchProgress / 10);
								pendingIndex = m * clipCount + extraOffset
										+ dragIndex;
								showDurationDialog();
							} else {
								// New total in ms. Example: 4 * 3000 + 2000 + 6000 = 20000.
								pendingIndex = clipCount * batchClipDuration
										+ extraOffset + dragIndex;
								WindowHelper.reportEvent(context,
										"EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");

							}
						} else {
							// For any batchType other than 0 the total is fixed at 15000 ms, and
							// the per-clip value is what remains after transitions and fixed time.
							pendingIndex = 15000;
							batchClipDuration = ((pendingIndex - extraOffset - dragIndex) / clipCount);
							// With transitions present and under 1000 ms per clip, the whole 15000
							// is split evenly and instagramMode is set. Example: 8 clips,
							// transitions 2000, fixed 6000: 7000/8 = 875, so 15000/8 = 1875 is
							// used.
							if ((extraOffset > 0)
									&& (batchClipDuration < 1000)) {
								batchClipDuration = (pendingIndex / clipCount);
								instagramMode = true;
							}
							WindowHelper.reportEvent(context,
									"EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
						}
					}
				});

		confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				JSONObject json = new JSONObject();
				try {
					json.put("时长", MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StatisticsReporter.onEvent("确认时长", json);
				// Applies the values last computed by onStopTrackingTouch, then stores the batch
				// type on the project so the next dialog opens with it.
				applyBatchDuration(batchClipDuration, pendingIndex, batchType,
						instagramMode);

				mediaDatabase.durationBatchType = batchType;
				barRightText.setText(SystemUtility.getTimeMinSecNoMilliFormt(pendingIndex));
			}
		});
		dialog.show();

	}

	private void showMusicFadeDialog() {
		final Dialog dialog = SoundDialogs.showMusicSettingDialog(context);
		SwitchCompat soundSettingView = (SwitchCompat) dialog
				.findViewById(R.id.sb_setting_music_fade);
		// isUpdating holds the switch state while the dialog is open. It is written to prefs only
		// on confirm, so closing the dialog any other way keeps the stored flag.
		isUpdating = UserInfoPrefs.getEdtiorMusicFadeFlag(context);
		soundSettingView.setChecked(isUpdating);
		soundSettingView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isUpdating = isChecked;
				if (isChecked) {
					WindowHelper.reportEventWithValue(context,
							"MUSIC_FADE_ON", "音乐淡入淡出开启");
				} else {
					WindowHelper.reportEventWithValue(context,
							"MUSIC_FADE_OFF", "音乐淡入淡出关闭");
				}
			}
		});

		/** 绑定事件 **/
		Button sureBtn = (Button) dialog
				.findViewById(R.id.bt_dialog_ok);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoPrefs.setEdtiorMusicFadeFlag(context, isUpdating);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private boolean isUpdating = false;
	private LinearLayout musicVolumeLayout;
	private SeekBar volumeSeekBar;
	private void initVolumeControls() {
		musicVolumeLayout = (LinearLayout) this
				.findViewById(R.id.conf_ln_seek_volume);
		clipCountText = (TextView) this.findViewById(R.id.conf_volume_video);
		durationLabelText = (TextView) this.findViewById(R.id.conf_volume_music);
		volumeSeekBar = (SeekBar) this.findViewById(R.id.conf_volume_seek);

		/** 设置视频音量seek控制音频音量 **/
		volumeSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						JSONObject json = new JSONObject();
						try {
							json.put("百分百", musicVolume + "%");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						StatisticsReporter.onEvent("调节音乐下的音量百分比", json);
						WindowHelper
								.reportEvent(EditorActivity.this,
										"EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
						// The project is saved once per drag, when the touch ends, not on every
						// step.
						saveProjectAsync();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The seekbar is video volume. Music volume is its complement, e.g. video
						// 30 gives music 70.
						int progress_music = 100 - progress;
						musicVolume = progress_music;
						// The seekbar never rests at 100. It is moved back to 99, and that nested
						// call does the updates, so video stays at most 99% and music at least 1%.
						if (progress == 100) {
							volumeSeekBar.setProgress((progress - 1));
							return;
						}

						clipCountText.setText(progress + "%");
						durationLabelText.setText(progress_music + "%");
						// With FxConfig.showGrid on, only the first sound spanning the current
						// render time (in ms) gets the new video volume. Otherwise every sound and
						// voice does.
						if (FxConfig.showGrid) {
							ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
							if (sounds != null && playerController != null) {
								int len = sounds.size();
								for (int i = 0; i < len; ++i) {
									SoundEntity sound = sounds.get(i);
									int currentPosition = (int) (playerController.getRenderTime() * 1000);
									if (sound != null
											&& sound.gVideoStartTime <= currentPosition
											&& sound.gVideoEndTime >= currentPosition) {
										sound.musicset_video = progress;
										break;
									}
								}
							}
						} else {
							ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
							if (sounds != null) {
								int len = sounds.size();
								for (int i = 0; i < len; ++i) {
									SoundEntity sound = sounds.get(i);
									if (sound != null) {
										sound.musicset_video = progress;
									}
								}
							}
							ArrayList<SoundEntity> voices = mediaDatabase.getVoiceList();
							if (voices != null) {
								int len = voices.size();
								for (int i = 0; i < len; ++i) {
									SoundEntity voice = voices.get(i);
									if (voice != null) {
										voice.musicset_video = progress;
									}
								}
							}
						}
						if(audioClipService != null) {
							// Music volume as a 0..1 fraction for both channels, e.g. 70% gives
							// 0.7f.
							audioClipService.setVolumes(progress_music / 100.0f, progress_music / 100.0f);
						}
						
						// The mute tip appears only when the user drags video volume to 0, not
						// when it is set in code.
						if (fromUser && progress == 0) {
							WindowHelper.reportEvent(
									EditorActivity.this,
									"EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
							RepeatingToast.showResText(
									R.string.video_mute_tip);
						}
						// Message 44 goes out on every change so playback picks up the new
						// volumes.
						Message message = new Message();
						message.what = 44;
						if (playbackHandler != null) {
							playbackHandler.sendMessage(message);
						}
					}
				});

	}

	private LinearLayout addMusicLayout, replaceMusicLayout;
	private TextView musicNameText, titleText;
	private RelativeLayout deleteMusicLayout, floatContainer;
	private FrameLayout previewFrame;
	private void initMusicControls() {
		/** 初始化变量 **/
		previewFrame = (FrameLayout) this
				.findViewById(R.id.editor_dynamic_toolbox_cloud_eye);

		addMusicLayout = (LinearLayout) this
				.findViewById(R.id.ln_click_add_music_cloud_eye);
		replaceMusicLayout = (LinearLayout) this
				.findViewById(R.id.ln_click_replace_music_cloud_eye);
		deleteMusicLayout = (RelativeLayout) this
				.findViewById(R.id.rl_delete_music_cloud_eye);
		musicNameText = (TextView) this
				.findViewById(R.id.tv_music_name_cloud_eye);
		titleText = (TextView) this
				.findViewById(R.id.tv_music_duration_cloud_eye);
		/** 点击添加、替换、删除事件 **/
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.ln_click_add_music_cloud_eye:
					WindowHelper.reportEvent(context,
							"DUMMY_MUSIC_CLICK");

					openMusicPicker();

					
					break;
					
				case R.id.ln_click_replace_music_cloud_eye:
					WindowHelper.reportEvent(context,
							"DUMMY_MUSIC_CLICK");

					openMusicPicker();

					break;
				case R.id.rl_delete_music_cloud_eye:
					JSONObject json = new JSONObject();
					StatisticsReporter.onEvent("点击删除已添加配乐", json);
					if (playerController2 == null || playerController == null) {
						return;
					}
					// Playback is paused before the sound is removed, while music is still
					// attached.
					if (playerController.hasSound()) {
						// 开启配乐之后,
						// 如果正在播放,先暂停,再删除配乐
						togglePlayback(playerController.hasSound(), true);
					}
					if (mediaDatabase.getSoundList() != null) {
						// Removes the first sound. The database's camera clip audio is then
						// updated and the player reloaded so the removal takes effect.
						mediaDatabase.getSoundList().remove(0);
						mediaDatabase.upCameraClipAudio();
						playerController2.load(mediaDatabase);
					}

					// Puts the panel back in its no-music state and hides the volume bar, which
					// has no music to balance.
					addMusicLayout.setVisibility(View.VISIBLE);
					replaceMusicLayout.setVisibility(View.GONE);
					titleText.setVisibility(View.GONE);
					deleteMusicLayout.setVisibility(View.GONE);
					if (musicVolumeLayout.getVisibility() == View.VISIBLE) {
						musicVolumeLayout.setVisibility(View.GONE);
					}
					saveProjectAsync();
					break;

				}
			}
		};

		addMusicLayout.setOnClickListener(onClickListener);
		replaceMusicLayout.setOnClickListener(onClickListener);
		deleteMusicLayout.setOnClickListener(onClickListener);

	}

	private void showSelectClipsPopup() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.popup_select_clips_editor, null);
		RelativeLayout paintClipsLayout = (RelativeLayout) view.findViewById(R.id.rl_paint_clips_editor);
		RelativeLayout selectClipsLayout = (RelativeLayout) view.findViewById(R.id.rl_select_clips_editor);
		int width = getResources()
				.getDimensionPixelSize(R.dimen.select_clips_popup_width);
		int	height = getResources()
				.getDimensionPixelSize(R.dimen.select_clips_popup_height);
		// Focusable, with outside touch and a transparent background, so a tap outside closes the
		// popup.
		moreMenuPopup = new PopupWindow(view, width, height, true);
		moreMenuPopup.setAnimationStyle(R.style.select_clips_menu_animation);
		moreMenuPopup.setFocusable(true);
		moreMenuPopup.setTouchable(true);
		moreMenuPopup.setOutsideTouchable(true);
		moreMenuPopup.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		OnClickListener onClickListener = 
				new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch(v.getId()) {
					    case R.id.rl_paint_clips_editor:
					    	WindowHelper.reportEvent(context, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
					    	Intent intentEditor = new Intent();
					    	intentEditor.setClass(context, PaintNewClipActivity.class);
					    	intentEditor.putExtra("type", "isFromEditorActivity");
					    	intentEditor.putExtra("glWidthEditor", glViewWidth);
					    	intentEditor.putExtra("glHeightEditor", glHeight);
					    	intentEditor.putExtra("clips_number", mediaDatabase.getClipArray().size());
					    	// Request code 5: a new blank clip. The canvas size and current clip
					    	// count go to the paint screen.
					    	startActivityForResult(intentEditor, 5);
					    	break;
					    case R.id.rl_select_clips_editor:					    
							// Entering through any other load type than "image/video" sets
							// MainActivity.isPremiumFlag before the picker opens.
							if (null != MainActivity.lastValue
									&& !MainActivity.lastValue
											.equals("image/video")) {// 用其他选项进入素材加载界面的时候设置这个值
								MainActivity.isPremiumFlag = true;
							}
							Intent intent = new Intent();
							intent.setClass(EditorActivity.this,
									EditorChooseActivityTab.class);
		
							Bundle bundle = new Bundle();
							bundle.putSerializable("serializableImgData",
									mediaDatabase);
		
							intent.putExtra("type", "output");
							intent.putExtra("load_type", "image/video");
							intent.putExtra("bottom_show", "true");
							// 标记图片或视频是否可能为精选
							boolean momentType = false;
							// Clips may count as featured only in videoMode 1 or square mode.
							if ((mediaDatabase.videoMode == 1)
									|| mediaDatabase.squareModeEnabled) {
								momentType = true;
							}
		
							intent.putExtra("momentType", momentType);
							intent.putExtra("editortype", "editor_video");
							intent.putExtras(bundle);
							// Request code 4: clips picked for the current project, which is
							// passed as a serializable extra.
							startActivityForResult(intent, 4);
						    break;
					}
					// Either choice closes the popup.
					moreMenuPopup.dismiss();
				}
			};
			paintClipsLayout.setOnClickListener(onClickListener);
			selectClipsLayout.setOnClickListener(onClickListener);
	}

	/**
	 * 初始化设置面板
	 */
	private void initSettingsViews() {
		gifPanelLayout = (LinearLayout) findViewById(R.id.ln_editor_settings_cloud_eye);
		durationSettingsLayout = (LinearLayout) findViewById(R.id.ll_settings_duration_cloud_eye);

		// Runs before the click handlers are attached, when the panels are first found.
		updateNoVideoTip();
		
		LinearLayout resolutionSettingButton = (LinearLayout) findViewById(R.id.ll_settings_resolution_cloud_eye);
		LinearLayout backgroundSettingButton = (LinearLayout) findViewById(R.id.ll_settings_background_cloud_eye);
		LinearLayout musicSettingButton = (LinearLayout) findViewById(R.id.ll_settings_music_cloud_eye);
		
		// Each settings entry opens its own dialog. Only the background entry reports a click
		// event first.
		durationSettingsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBatchDurationDialog();
			}
		});
		resolutionSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showVideoSizeDialog();
			}
		});
		backgroundSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                WindowHelper.reportEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND");
				showBackgroundColorDialog();
			}
		});
		musicSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMusicFadeDialog();
			}
		});
	}

}
