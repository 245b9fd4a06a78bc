/*
 * Runs the screen where the user records voice-over clips onto a video's timeline, previews the
 * result, re-pitches a recorded clip and balances video against voice volume. onCreate reads the
 * MediaDatabase from the intent and keeps the list returned by ObjectCopier for restoring. The
 * first window focus builds the MyView player and ClipManager through rebuildPlayer.
 * PreviewHandler then turns player and recording messages into timeline and button updates, while
 * a bound VoiceClipService plays the voice clips in step with the video. Voice changes go through
 * prepareVoiceChange and Tools.startAudioToneExport, whose progress arrives on messageHandler.
 * finishWithResult hands the database back to EditorActivity.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.RecordHelper;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.ThemeTitleGuidePopup;
import com.obsavel.videoeditor.tool.VoiceTimelineView;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.DialogUtils;
import util.FileUtil;
import app.util.ObjectCopier;
import app.util.PermissionUtil;
import app.util.Stats;
import app.util.TimeUtil;

import app.editor.adapter.SimpleInfRecyclerAdapter;
import app.audiomix.EditorSettings;
import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.prefs2.ClipManager;
import editor.render.MyView;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Holds the timeline and the player as shared state, so every listener, handler and click path
 * here reads and writes the same currentSound, recordState and player fields on the main thread;
 * only the recording thread in startRecord and the cancel thread behind message 8 step outside it.
 */
public class ConfigVoiceActivity extends BaseActivity
		implements VoiceTimelineView.TimelineListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * The values of recordState; RECORD_ING and RECORD_DONE are also used as message codes in
	 * PreviewHandler, so they share that switch with 0, 3, 8, 26 and 44 and must stay distinct
	 * from them.
	 */
	private static final int RECORD_IDLE = 2457;
	private static final int RECORD_ING = 2458;
	private static final int RECORD_DONE = 2459;

	/**
	 * Static, so the values outlive the instance; onCreate sets screenWidth from the display
	 * metrics and initViews uses it as the preview height, which makes the preview area square.
	 */
	public static int screenWidth = 0;
	/**
	 * Set from the intent in onCreate and used by rebuildPlayer to size the render view, the
	 * FxManager screen and the preview container.
	 */
	public static int glWidth = 0;
	public static int glHeight = 0;
	public static int exportProgress = 0;
	/**
	 * Becomes true while message 8 aborts an export; while it is set, message 5 neither draws
	 * progress nor runs the finish step, and the back key in the export dialog no longer asks to
	 * cancel.
	 */
	public static boolean isReversing = false;
	/**
	 * Measured size of the render view, with glWidth and glHeight used instead while the view is
	 * not laid out yet; finishWithResult returns it, and onCreate uses it as the default when the
	 * intent carries no size.
	 */
	private static int glViewWidth;
	private static int glViewHeight;

	public boolean soundUpdating = false;
	/**
	 * Starts at -1, so the first progress message counts as a clip change, but the video and image
	 * switch in PreviewHandler needs an index of at least 0 and is skipped that time.
	 */
	int lastClipIndex = -1;
	ProgressBar exportProgressBar = null;
	TextView exportTitleText = null;
	TextView exportPercentText = null;
	/**
	 * Set by onPause only when playback was running, so onResume restarts playback only in that
	 * case.
	 */
	boolean resumeAfterPause = false;
	int recordRenderMsec;
	/**
	 * Makes rebuildPlayer run on the first window focus only; later focus changes just update
	 * windowFocused.
	 */
	boolean needsGlInit = true;
	/**
	 * tempPaths is the input list handed to the exporter and holds just the current sound's path;
	 * tempFiles collects each final and temporary output path of non-preview exports, without
	 * duplicates.
	 */
	ArrayList<String> tempPaths;
	ArrayList<String> tempFiles;
	/**
	 * The exporter writes outFilePathTmp; message 5 renames it to outFilePath when the export
	 * finishes, and message 8 deletes it when the export is cancelled.
	 */
	String outFilePath;
	String outFilePathTmp;
	String reverseTempDir;

	private MediaDatabase mediaDatabase;
	private SoundEntity currentSound;
	private FrameLayout videoContainer;
	private Button previewButton;
	private Button muteButton;
	private int savedVolume = 0;
	private TextView lengthText;
	private TextView seekText;
	private VoiceTimelineView timeline;
	private ThemeTitleGuidePopup tipPopup;
	private ImageButton addMusicButton;
	private ImageButton deleteMusicButton;
	private Button changeVoiceButton;
	private Button addAudioButton;
	private LinearLayout volumeLayout;
	private TextView videoVolumeText;
	private ImageView musicVolumeIcon;
	private TextView musicVolumeText;
	private SeekBar volumeSeek;
	private int videoDurationMsec;
	/**
	 * The voice list as it stood on entry; finishWithResult(false) puts it back so discarded edits
	 * do not reach the editor.
	 */
	private ArrayList<SoundEntity> originalVoiceList;
	private VoiceClipService mVoiceClipService = null;
	private RelativeLayout glViewLayout;
	private FrameLayout previewContainer;
	private Button durationButton;
	private MyView player;
	private ClipManager clipController;
	private Handler playHandler;
	/**
	 * Volatile because the recording thread in startRecord reads recordState and moves it to
	 * RECORD_DONE while the main thread also changes it; recordTime is advanced by that thread.
	 */
	private volatile int recordState = RECORD_IDLE;
	private volatile int recordTime;
	/**
	 * Both the sleep interval of the recording thread and the amount each RECORD_ING message
	 * extends the timeline entity, which keeps the recorded clip length in step with elapsed time.
	 */
	private int recordStepMs = 100;
	private int recordStartMsec;
	private long recordStartTime = 0L;
	private boolean recordPlaying = false;
	private float editorRenderTime = 0.0F;
	private int editorClipIndex = 0;
	private int popupDelayMs = 0;
	private boolean firstProgressUpdate = true;
	private Handler timelineHandler;
	/**
	 * Decides in onBackPressed whether the save dialog appears or the screen closes without
	 * keeping changes.
	 */
	private Boolean hasChanges = Boolean.FALSE;
	/**
	 * Makes the add button act as a toggle; it is only set when startRecord really entered
	 * RECORD_ING, so a refused or failed start leaves the next press as another start.
	 */
	private boolean recordArmed;
	/**
	 * Set while the cursor is moved outside the current sound; it hides the volume bar in
	 * updateControls and switches the buttons in onSeekRequested until an edit, a record stop or
	 * an activity result clears it.
	 */
	private boolean draggingOutOfTimeline = false;
	private boolean musicEditMode = false;
	/**
	 * Gates the change-voice button; updateControls enables it only for a recorded voice that has
	 * not been changed yet and only while no recording runs.
	 */
	private boolean voiceChangeEnabled = false;

	/**
	 * On connect, the service gets the database's current voice list, starts playing and receives
	 * the player; disconnect only clears the field, so resumeVoice binds again on the next play.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.info("ConfigVoiceActivity", "onServiceConnected=============绑定成功============");
			mVoiceClipService = ((VoiceClipService.LocalBinder) service).getService();
			if (mVoiceClipService != null) {
				mVoiceClipService.setVoiceList(mediaDatabase.getVoiceList());
				Logger.info("ConfigVoiceActivity", "onServiceConnected" + "====>" + timeline.getMsecForTimeline());
				mVoiceClipService.startPlay();
				mVoiceClipService.setPlayer(player);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mVoiceClipService = null;
			Logger.info("ConfigVoiceActivity", "onServiceDisconnected=============断开绑定============");
		}
	};

	/**
	 * Kept in step with window focus so the "too short" bubble in PreviewHandler is only shown
	 * while the window has focus.
	 */
	private boolean windowFocused = false;
	private Toolbar toolbar;
	private ImageButton editMusicButton;
	private Context context;
	private PopupWindow voiceChangePopup;
	private Button popupOkButton;
	private RecyclerView voiceRecyclerView;
	private SimpleInfRecyclerAdapter voiceAdapter;
	/**
	 * Read by onPrepareOptionsMenu; the voice-change popup hides the confirm tick while it is open
	 * and its dismiss listener shows it again.
	 */
	private boolean nextTickVisible = true;
	private Dialog exportDialog;
	/**
	 * Filled by the popup's item click from EditorSettings for the chosen entry; playbackSpeed is
	 * the value applyVoiceChange checks and hands to the exporter.
	 */
	private String selectedVoiceEffect = "";
	private Double playbackSpeed = EditorSettings.getDouble(2000000, 10);
	/**
	 * Set when the activity is recreated from saved state and cleared the first time
	 * onActivityResult sees request 2, so that one return skips the permission dialog.
	 */
	private boolean restoredFromState;
	/**
	 * Set after rebuildPlayer, and read when PreviewHandler handles message 8 to decide whether
	 * the clip data is loaded into the ClipManager.
	 */
	private boolean initialSeekPending = false;
	/**
	 * Chooses the temporary directory over the output directory in prepareVoiceChange, and message
	 * 6 over message 7 once an export finishes or its file already exists.
	 */
	private boolean previewMode = false;

	/**
	 * Main-thread handler for the voice-change export: 5 carries progress and the finished flag, 6
	 * opens the result in an outside audio player, 7 puts the result on the timeline in place of
	 * the source clip, 8 aborts a running export.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				// Progress can arrive after the dialog was dismissed or before it was built; both
				// fields are checked so such messages are dropped.
				if (exportDialog == null || exportProgressBar == null) {
					break;
				}
				int progress = msg.arg1;
				int total = msg.arg2;
				boolean isFinish = (Boolean) msg.obj;
				// Clamps progress to the total; arg1 120 with arg2 100 becomes 100 and shows 100%.
				progress = progress > total ? total : progress;

				exportProgress = progress;
				if (!isReversing) {
					exportProgressBar.setMax(total);
					exportProgressBar.setProgress(progress);
					// Integer percentage: progress 37 of total 80 gives 3700 / 80 = 46%.
					exportPercentText.setText(((progress * 100) / total) + "%");
				}
				if (isFinish && !ConfigVoiceActivity.isReversing) {
					// Renaming moves the finished file to its final name, so a later
					// prepareVoiceChange for the same clip finds it there and returns 1, and the
					// file is reused without exporting again.
					FileUtil.renameFile(outFilePathTmp, outFilePath);
					Activity activity = ConfigVoiceActivity.this;
					if (activity != null
							&& !activity.isFinishing()
							&& !VideoEditorApplication.isActivityDestroyed(ConfigVoiceActivity.this)
							&& exportDialog.isShowing()) {
						exportDialog.dismiss();
					}
					exportDialog = null;
					// The follow-up work goes through a new message, so it runs after the
					// dismissal has been handled.
					if (previewMode) {
						// 预览模式.
						Message ms = new Message();
						ms.what = 6;
						ms.obj = outFilePath;
						if (messageHandler != null) {
							messageHandler.sendMessage(ms);
						}
					} else {
						// 非预览模式.
						Message ms = new Message();
						ms.what = 7;
						ms.obj = outFilePath;
						if (messageHandler != null) {
							messageHandler.sendMessage(ms);
						}
					}
				}
				break;
			// From API 24 a FileProvider content URI with a read grant is used; older versions get
			// a plain file URI.
			case 6:
				// 预览模式.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				final String audioPath = (String) msg.obj;
				if (Build.VERSION.SDK_INT >= 24) {
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(context,
							context.getPackageName() + ".fileprovider",
							new File(audioPath));
					intent.setDataAndType(uri, "audio/*");
				} else {
					intent.setDataAndType(Uri.fromFile(new File(audioPath)),
							"audio/*");
				}
				startActivity(intent);
				break;

			// Replaces the source clip with the converted file: the cursor goes to the old clip's
			// start, the old entity is discarded to free its slot, and a new record entity is
			// created there and given the new path.
			case 7:
				// 非预览模式
				if (currentSound != null) {
					ToastUtil.showResText(R.string.voice_change_done);
					timeline.setCursorPosition(currentSound.gVideoStartTime, true);
					seekPreview(currentSound.gVideoStartTime);
					hasChanges = Boolean.TRUE;
					timeline.discardEntity(currentSound, true);
					timeline.setCurSound(true);
					// Same limit of 50 voices as the add button; the old clip has already been
					// discarded when this check leaves.
					if (mediaDatabase != null
							&& mediaDatabase.getVoiceList() != null
							&& mediaDatabase.getVoiceList().size() >= 50) {
						ToastUtil.showResText(R.string.tip_config_sound_add_count_50);
						break;
					}
					// Asks the database whether there is room for a clip of the timeline's
					// duration at the cursor; if there is none, the old clip is gone and nothing
					// replaces it.
					if (!mediaDatabase.requestAudioSpace(
							timeline.getMsecForTimeline(),
							timeline.getDurationMsec())) {
						ToastUtil.showResText(R.string.timeline_not_space);
						break;
					}
					final int clipIndex = clipController.getClipIndexByTime(player
							.getRenderTime());
					timeline.setTimelineByMsec((int) (player.getRenderTime() * 1000.0F));
					final MediaClipEntity mediaClip = clipController
							.getClipAt(clipIndex);
					// The chosen effect key goes into the new entity; a null result means the
					// timeline found no room.
					currentSound = timeline.addRecordEntity(mediaClip, true,
							true, selectedVoiceEffect, false, false);
					if (currentSound == null) {
						ToastUtil.showResText(R.string.timeline_not_space);
						WindowHelper.reportEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
						break;
					}
					timeline.setCurSound(false);
					String result = (String) msg.obj;
					// applyRecordedPath reports in res[0]: 2 means the path was taken and the
					// service gets the new list, 1 is the too-short case.
					int[] res = timeline.applyRecordedPath(context, result);
					if (res[0] == 2) {
						WindowHelper.reportEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
						if (mVoiceClipService != null) {
							mVoiceClipService.setVoiceList(mediaDatabase.getVoiceList());
						}
						hasChanges = Boolean.TRUE;
						updateControls(currentSound, recordState);
					} else if (res[0] == 1) {
						Logger.info("ConfigVoiceActivity", "音效时长太短！");
					}
				}
				break;
			// isReversing is raised at once so message 5 stops touching the dialog; the thread
			// then aborts the transcoding every 100 ms until Tools reports idle, deletes the
			// partial temporary file, and posts the dismissal back to the main thread, where
			// dialogs must be handled.
			case 8:
				isReversing = true;
				// Wait until the running transcoding has stopped, then delete its temporary output
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							while (!Tools.audioToneIdle) {
								Logger.info(null, "ReverseVideo nativeVideoReverse delete file waitting....");
								Tools.nativeAbortTranscoding();
								Thread.sleep(100L);
							}
							boolean deleteResult = FileUtil.deleteFile(outFilePathTmp);
							isReversing = false;

							messageHandler.post(new Runnable() {
								@Override
								public void run() {
									if (exportDialog != null && exportDialog.isShowing()) {
										exportDialog.dismiss();
										exportDialog = null;
									}
								}
							});

							Logger.info(null, "ReverseVideo delete file result:" + deleteResult);
						} catch (Exception e) {
						}
					}
				}).start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wires the popup: a tap on an entry stores its effect key and speed and marks it selected;
	 * the OK button closes the popup and starts the conversion with the stored speed.
	 */
	private void simpleInfAdapterSetup() {
		voiceAdapter.setOnItemClickListener(new SimpleInfRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int pos) {
				VideoEditorApplication.getInstance();
				// Drops taps that come too quickly one after another.
				if (VideoEditorApplication.isFastClick()) {
					return;
				}
				if (pos >= voiceAdapter.getItemCount()) {
					return;
				}
				// The SimpleInf is read from the tag on the item's title view; with no tag, id
				// stays 0, the speed is looked up for id 0 and the effect key keeps its last
				// value.
				Object tag = ((SimpleInfRecyclerAdapter.SimpleInfViewHolder) view.getTag()).title.getTag();
				int id = 0;
				if (tag != null) {
					id = ((SimpleInf) tag).id;
					selectedVoiceEffect = EditorSettings.getString(id, 9);
				}
				playbackSpeed = Double.valueOf(EditorSettings.getString(id, 10));
				voiceAdapter.setSelectedPosition(pos);
			}

		});
		popupOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WindowHelper.reportEventWithValue(context, "VOICE_CHANGE_CHOOSE_OK",
						selectedVoiceEffect);
				// The conversion only starts while the popup is open, so a second tap after
				// dismissal does nothing.
				if (voiceChangePopup != null && voiceChangePopup.isShowing()) {
					voiceChangePopup.dismiss();
					applyVoiceChange(playbackSpeed);
				}
			}
		});
	}

	/**
	 * Moves the player to renderTime and, for a video clip, the decoder to the matching point in
	 * the source file: renderTime 5.5 s in a clip starting at 4.0 s with a 2000 ms trim gives
	 * seekVideo(2000 + 1500) = 3500. Returns the clip index, or 0 when there is no player.
	 */
	private int seekToPosition(float renderTime) {
		if (player == null) {
			return 0;
		}
		player.seekToTime(renderTime);
		int clipIndex = clipController.getClipIndexByTime(renderTime);
		MediaClip mc = mediaDatabase.getClip(clipIndex);
		if ((mc != null) && (mc.mediaType == VideoEditData.VIDEO_TYPE)) {
			float startTime = clipController.getClipStartTime(clipIndex);
			player.seekVideo(mc.getTrimStartTime() + (int) ((renderTime - startTime) * 1000.0F));
		}
		return clipIndex;
	}

	/**
	 * Opens the exact start/end input dialog for the selected sound; refused while playing.
	 */
	private void showDurationSelection() {
		if (player == null || clipController == null || currentSound == null) {
			return;
		}
		if (player.isPlaying()) {
			ToastUtil.showResText(R.string.voice_info1);
			return;
		}
		View.OnClickListener confirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog hands back {start, end} in milliseconds as the tag; the sound and the
				// timeline are only touched when one of them differs.
				int[] se = (int[]) v.getTag();
				boolean paramChanged = false;
				if (se[0] != currentSound.gVideoStartTime) {
					currentSound.gVideoStartTime = se[0];
					paramChanged = true;
				}
				if (se[1] != currentSound.gVideoEndTime) {
					currentSound.gVideoEndTime = se[1];
					paramChanged = true;
				}
				if (paramChanged) {
					Stats.onEvent("使用FastSetting", new JSONObject());
					timeline.setCurSoundEntity(currentSound);
					// The cursor is placed 100 ms after the new start, so it lies inside the sound
					// rather than on its edge.
					timeline.setCursorPosition(currentSound.gVideoStartTime + 100, true);
					Message msg = new Message();
					msg.what = 13;
					if (playHandler != null) {
						playHandler.sendMessage(msg);
					}
				}
			}
		};
		int[] b = timeline.getEntityBounds(currentSound);
		// getEntityBounds gives the free range around the sound; taking the duration off the upper
		// bound gives the latest allowed start. Range 2000–10000 with a 3000 ms clip allows a
		// start up to 7000.
		b[1] -= currentSound.duration;
		int renderTimeInt = (int) (player.getRenderTime() * 1000.0F);
		DialogUtils.showDurationInputDialogFull(
				this,
				confirmListener,
				null,
				renderTimeInt,
				b[0],
				b[1],
				currentSound.gVideoStartTime,
				currentSound.gVideoEndTime,
				true, currentSound.duration,
				13
		);
	}

	/**
	 * Shows the bottom, full-width progress dialog for the export, or nothing if one is already
	 * showing; the fields it fills are the ones message 5 updates.
	 */
	private void showExportProgressDialog() {
		if (exportDialog != null && exportDialog.isShowing()) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_export_ff_speed_transcoding, null);
		exportDialog = null;
		exportDialog = new Dialog(ConfigVoiceActivity.this,
				R.style.fade_dialog_style);
		exportDialog.setContentView(view);
		// 设置window属性
		Window dialogWindow = exportDialog.getWindow();
		WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(attributes);
		dialogWindow.setWindowAnimations(R.style.sticker_popup_animation);
		exportProgressBar = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		exportProgressBar.setClickable(false);
		exportProgressBar.setEnabled(false);
		exportDialog.setCanceledOnTouchOutside(false);
		exportProgressBar.setFocusableInTouchMode(false);
		exportTitleText = (TextView) view
				.findViewById(R.id.tv_export_speed_transcoding_title);
		// The dialog is built fresh each time, so progress starts again at 0 of 100 until the
		// first message 5 sets the real total.
		exportProgressBar.setMax(100);
		exportProgressBar.setProgress(0);
		exportPercentText = (TextView) view
				.findViewById(R.id.tv_export_speed_transcoding_progress);
		exportPercentText.setText("0%");
		final Button cancelButton = (RobotoBoldButton) view
				.findViewById(R.id.bt_dialog_cancel);
		cancelButton.setText(R.string.editor_clip_ff_stop_encode_tip);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info("FForReverse", "showExportSpeedOrReverseDialog() stop_encode_tip 1");
				if (VideoEditorApplication.isFastClick()) {
					return;
				}
				// The button is disabled before cancelling so a second tap cannot send a second
				// cancel message.
				cancelButton.setEnabled(false);
				cancelTranscoding();
			}
		});

		exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first release of the back key counts; since the dialog is not
				// cancelable, this listener is the only way back cancels an export, and it does
				// nothing once a cancel is under way.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					Logger.info("FForReverse", "showExportSpeedOrReverseDialog() stop_encode_tip 2");
					if (VideoEditorApplication.isFastClick()) {
						return false;
					}
					cancelButton.setEnabled(false);
					if (!isReversing) {
						cancelTranscoding();
					}
				}
				return false;
			}
		});
		exportDialog.setCancelable(false);
		exportDialog.show();
	}

	/**
	 * Save prompt from onBackPressed: confirm keeps the edits, decline restores the original voice
	 * list; both leave through finishWithResult.
	 */
	private void showSaveConfirmDialog() {
		DialogUtils.showConfirmDialog(this, "",
				getString(R.string.save_operation),
				false,
				false,
				new View.OnClickListener() {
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
					public boolean onKey(
							DialogInterface dialog,
							int keyCode,
							KeyEvent event) {
						dialog.dismiss();
						return false;
					}
				}, true
		);
	}

	/**
	 * Binds only when no service is connected; BIND_AUTO_CREATE creates the service if needed, and
	 * serviceConnection starts playback once the binding completes.
	 */
	private void bindVoiceService() {
		if (mVoiceClipService != null) return;
		Intent intent = new Intent(this, VoiceClipService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Acts only while the export dialog is showing; the title shows the stop text with dots and
	 * message 8 does the abort.
	 */
	private void cancelTranscoding() {
		if (exportDialog != null && exportDialog.isShowing() && messageHandler != null) {
			exportTitleText.setText(getString(R.string.editor_clip_ff_stop_encode_tip) + "...");
			messageHandler.sendEmptyMessage(8);
		}
	}

	/**
	 * Ends recording from the user or the stop message: the player goes back to play mode 4
	 * (startRecord set 7) with sound on, a pause is queued behind pending handler work, and
	 * RECORD_DONE is sent only if recording was still running.
	 */
	private void stopRecording() {
		player.setPlayMode(4);
		player.setSoundEnabled(true);

		if (playHandler != null) {
			playHandler.post(new Runnable() {
				@Override
				public void run() {
					if (recordPlaying) {
						recordPlaying = false;
						player.pausePlayback();
						previewButton.setVisibility(View.VISIBLE);
						Logger.info("setVideoVol", "ConfigVoiceActivity.setOnTouchListener ACTION_UP mute:false");
						player.setVideoMuteExt(false, true);
					}
				}
			});
		}

		if (recordState == RECORD_ING) {
			Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---111");
			// Changing recordState also ends the loop of the recording thread started in
			// startRecord.
			recordState = RECORD_DONE;
			if (playHandler != null) {
				playHandler.sendEmptyMessage(RECORD_DONE);
			}
		}
	}

	/**
	 * Stops service playback and clears the field before unbinding, so later callers bind again;
	 * any exception from stopping or unbinding is only printed.
	 */
	private void unbindVoiceService() {
		if (mVoiceClipService == null) return;
		try {
			mVoiceClipService.stopPlay();
			mVoiceClipService = null;
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * true pauses voice and video, shows the play button and selects the sound under the cursor;
	 * false clears the selection, resumes voice (binding the service if needed), toggles playback
	 * and resets the track layer to -1.
	 */
	private void setPreviewMode(boolean pause) {
		if (pause) {
			pauseVoice();
			player.pausePlayback();
			previewButton.setVisibility(View.VISIBLE);
			currentSound = timeline.selectEntityAtCursor(true);
			updateControls(currentSound, recordState);
		} else {
			timeline.clearSelection();
			resumeVoice();
			player.togglePlay();
			if (player.getTrackLayer() != -1) {
				player.setTrackLayer(-1);
			}
			previewButton.setVisibility(View.GONE);
			durationButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks and sets up a voice-change export and returns 5 when Tools is still busy, 0 without a
	 * selected sound, 1 when the output already exists, 3 when storage is short, and 2 when ready.
	 */
	private int prepareVoiceChange() {
		if (!Tools.audioToneIdle) {
			return 5;
		}
		if (currentSound == null) {
			return 0;
		}
		String outDir;
		if (previewMode) {
			outDir = FileManager.getTmpDir(3);
		} else {
			outDir = FileManager.getOutputDir(3);
		}
		FileUtil.createDirectory(FileManager.getWorkDir());
		FileUtil.createDirectory(outDir);
		FileUtil.createDirectory(reverseTempDir = FileManager.getTmpDir(3));
		// The output name is the source name without extension plus the duration: rec01.aac of
		// 4200 ms becomes rec01_voice_change_4200.aac; the temporary name adds "_", the formatted
		// current time and ".aac" in the temporary directory.
		String fileName = FileUtil.removeExtension(FileUtil.getFileName(currentSound.path))
				+ "_voice_change_" + currentSound.duration + ".aac";
		outFilePath = outDir + fileName;
		outFilePathTmp = reverseTempDir + fileName + "_"
				+ TimeUtil.formatDate(TimeUtil.currentTimeMillis(), false) + ".aac";
		Logger.info("REVERSE", "outFilePath:" + outFilePath);
		Logger.info("REVERSE", "outFilePathTmp:" + outFilePathTmp);
		Logger.info("REVERSE", "reverseTempDir:" + reverseTempDir);
		if (FileUtil.pathExists(outFilePath)) {
			return 1;
		}
		int changeType = 1;
		// Sizes are in KB: a 2,560,000-byte source needs 2500 KB, compared with the free space of
		// the storage chosen for export.
		long needSize = FileUtil.getFileSize(currentSound.path) / 1024L;
		int storageType;
		if (VideoEditorApplication.isExportToSd2()) {
			storageType = 2;
		} else {
			storageType = 1;
		}
		long freeSize = Tools.getFreeSpaceKb(storageType);
		if (needSize > freeSize) {
			// Without a second writable storage, a shortfall stops here with a toast and a report.
			if (!VideoEditorApplication.sd2Writable) {
				String tip = "Only one sd card~"
						+ getResources().getString(R.string.noenough_space_ex) + ", "
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " " + needSize + " KB, "
						+ getResources().getString(R.string.noenough_space_ex_cur)
						+ " " + freeSize + " KB ";
				WindowHelper.reportEventWithValue(context, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":" + tip);
				ToastUtil.showTextWithGravity(tip, -1, 5000);
				return 3;
			}
			long otherFreeSize;
			int tipRes;
			// With two storages, the other one is checked; changeType is 0 only when moving from
			// storage 2 to storage 1.
			if (storageType == 1) {
				otherFreeSize = Tools.getFreeSpaceKb(2);
				tipRes = R.string.export_not_enough_space_change_config_tip_sd_udisk;
			} else {
				otherFreeSize = Tools.getFreeSpaceKb(1);
				tipRes = R.string.export_not_enough_space_change_config_tip_udisk_sd;
				changeType = 0;
			}
			if (needSize >= otherFreeSize) {
				String tip = "Have two sd card~"
						+ getResources().getString(R.string.noenough_space_ex) + ", "
						+ getResources().getString(R.string.noenough_space_ex_need)
						+ " " + needSize + " KB, "
						+ getResources().getString(R.string.noenough_space_ex_cur)
						+ " " + otherFreeSize + " KB ";
				WindowHelper.reportEventWithValue(this, "NOT_ENOUGHSPACE_EX_REVERSE", "model:" + Build.MODEL + ":" + tip);
				ToastUtil.showTextWithGravity(tip, -1, 5000);
				return 3;
			}
			// When the other storage has room, the switch dialog is shown and preparation still
			// goes on to return 2.
			EditorActivity.showStorageChangeDialog(context, tipRes, changeType);
		}
		if (tempPaths != null) {
			tempPaths.clear();
		} else {
			tempPaths = new ArrayList<>();
		}
		tempPaths.add(currentSound.path);
		// Only non-preview exports are recorded in tempFiles.
		if (!previewMode) {
			if (tempFiles == null) {
				tempFiles = new ArrayList<>();
			}
			if (!tempFiles.contains(outFilePath)) {
				tempFiles.add(outFilePath);
			}
			if (!tempFiles.contains(outFilePathTmp)) {
				tempFiles.add(outFilePathTmp);
			}
		}
		return 2;
	}

	/**
	 * Replaces the player: removes the old render view, creates a MyView that reports to
	 * playHandler, sizes the view and container to glWidth × glHeight, and builds a new
	 * ClipManager.
	 */
	private void rebuildPlayer() {
		if (player != null) {
			glViewLayout.removeView(player.getRenderView());
			player.releaseBackgroundView();
			player = null;
		}
		FxManager.initFxManager();
		this.clipController = null;
		player = new MyView(this, this.playHandler);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ConfigVoiceActivity.glWidth, ConfigVoiceActivity.glHeight);
		player.getRenderView().setLayoutParams(layoutParams);

		FxManager.setScreenSize(ConfigVoiceActivity.glWidth, ConfigVoiceActivity.glHeight);
		player.getRenderView().setVisibility(View.VISIBLE);
		glViewLayout.removeAllViews();
		glViewLayout.addView(player.getRenderView());
		previewContainer
				.setLayoutParams(new FrameLayout.LayoutParams(
						ConfigVoiceActivity.glWidth, ConfigVoiceActivity.glHeight,
						Gravity.CENTER));
		Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + ConfigVoiceActivity.glWidth + " height:" + ConfigVoiceActivity.glHeight);

		// Before layout the view reports 0, so the requested size stands in for it.
		ConfigVoiceActivity.glViewWidth = player.getRenderView().getWidth() == 0 ? ConfigVoiceActivity.glWidth
				: player.getRenderView().getWidth();
		ConfigVoiceActivity.glViewHeight = player.getRenderView().getHeight() == 0 ? ConfigVoiceActivity.glHeight
				: player.getRenderView().getHeight();

		if (this.clipController == null) {
			// The player starts at the editor's render time and may only seek within that editor
			// clip until the clip data is loaded.
			player.seekToTime(editorRenderTime);
			player.setSeekRange(editorClipIndex, editorClipIndex + 1);
			this.clipController = new ClipManager(this, player,
					playHandler);
			// Message 8 is queued, so it runs after onWindowFocusChanged has set
			// initialSeekPending, which makes PreviewHandler load the clip data.
			Message ms = new Message();
			ms.what = 8;
			playHandler.sendMessage(ms);
			// Runs after message 8: enables the controls, then loads the timeline with the total
			// length in milliseconds, for example 12.345 s giving 12345.
			playHandler.post(new Runnable() {
				@Override
				public void run() {
					volumeSeek.setEnabled(true);
					deleteMusicButton.setEnabled(true);

					voiceChangeEnabled = true;

					float musicTotalDuration = clipController.getRenderData()
							.getTotalDuration();
					int durationMsec = (int) (1000.0F * musicTotalDuration);
					videoDurationMsec = durationMsec;
					timeline
							.loadTimeline(
									mediaDatabase,
									videoDurationMsec
							);
					timeline.setMEventHandler(timelineHandler);
					lengthText.setText("" + SystemUtility.getTimeMinSecFormt(durationMsec));
					Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + musicTotalDuration);
				}
			});
		}
	}

	/**
	 * Makes ce the current sound and sets the buttons to match: while recording only the selected
	 * add button is visible; with a sound and no recording the delete button and volume bar show;
	 * with no sound the add button returns.
	 */
	private void updateControls(SoundEntity ce, int recordState) {
		currentSound = ce;
		if (ce != null) {
			if (recordState == RECORD_ING) {
				addMusicButton.setSelected(true);
				addMusicButton.setVisibility(View.VISIBLE);
				deleteMusicButton.setVisibility(View.GONE);
				voiceChangeEnabled = false;
				durationButton.setVisibility(View.GONE);
				volumeLayout.setVisibility(View.GONE);
				volumeSeek.setProgress(ce.musicset_video);
				videoVolumeText.setText(ce.musicset_video + "%");
				// The readout splits 100 between video and voice: musicset_video 30 shows 30% and
				// 70%.
				musicVolumeText.setText((100 - ce.musicset_video) + "%");
			} else {
				addMusicButton.setSelected(false);
				addMusicButton.setVisibility(View.GONE);
				deleteMusicButton.setVisibility(View.VISIBLE);
				// Only a recorded voice that has not been changed yet may be changed, and only
				// then is the tip offered.
				if (currentSound.isVoice && !currentSound.isVoiceChanged) {
					voiceChangeEnabled = true;
					showVoiceChangeTip();
				} else {
					voiceChangeEnabled = false;
				}
				durationButton.setVisibility(View.GONE);
				if (draggingOutOfTimeline) {
					volumeLayout.setVisibility(View.GONE);
				} else {
					volumeLayout.setVisibility(View.VISIBLE);
				}
				volumeSeek.setProgress(ce.musicset_video);
				videoVolumeText.setText(ce.musicset_video + "%");
				musicVolumeText.setText((100 - ce.musicset_video) + "%");
			}
		} else {
			addMusicButton.setVisibility(View.VISIBLE);
			deleteMusicButton.setVisibility(View.GONE);
			voiceChangeEnabled = false;
			durationButton.setVisibility(View.GONE);
			volumeLayout.setVisibility(View.GONE);
			if (recordState == RECORD_ING) {
				addMusicButton.setSelected(true);
			} else {
				addMusicButton.setSelected(false);
			}
		}
		// initViews starts the add button disabled; the first call here turns it on.
		if (!addMusicButton.isEnabled()) {
			addMusicButton.setEnabled(true);
		}
	}

	/**
	 * Walks backwards so removing an entry does not skip its neighbour; a voice stays only if its
	 * end is after its start and it lasts at least 1000 ms, so an 800 ms clip is dropped.
	 */
	private void removeInvalidVoices() {
		if (mediaDatabase != null) {
			ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
			if (voiceList != null) {
				for (int i = voiceList.size() - 1; i >= 0; i--) {
					SoundEntity se = voiceList.get(i);
					if (se.gVideoEndTime > se.gVideoStartTime && se.duration >= 1000) {
						continue;
					}
					voiceList.remove(i);
				}
			}
		}
	}

	/**
	 * Opens the voice-change popup at the bottom; refused while playing, and the preview button
	 * and time texts are hidden while it is open.
	 */
	private void showVoiceChangePopup(View view) {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			ToastUtil.showResText(R.string.voice_info1);
			return;
		}
		previewButton.setVisibility(View.GONE);
		lengthText.setVisibility(View.GONE);
		seekText.setVisibility(View.GONE);
		// Built lazily; the dismiss listener clears the field, so each opening builds a new popup
		// and a new adapter.
		if (voiceChangePopup == null) {
			LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popwindow_config_change_voice, null);
			popupOkButton = (RobotoBoldButton) layout.findViewById(R.id.btn_config_ok);
			int popupHeight = getResources()
					.getDimensionPixelSize(R.dimen.pop_config_voice_change_height);
			// -1 is MATCH_PARENT, so the popup spans the full width at a fixed height from
			// resources.
			voiceChangePopup = new PopupWindow(layout, -1, popupHeight);
			initPopupList(layout);
			voiceChangePopup.setAnimationStyle(R.style.sticker_popup_animation);
			voiceChangePopup.setFocusable(true);
			voiceChangePopup.setOutsideTouchable(true);
			voiceChangePopup.setBackgroundDrawable(new ColorDrawable(0));
			voiceChangePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		voiceChangePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		voiceChangePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				voiceChangePopup = null;
				previewButton.setVisibility(View.VISIBLE);
				lengthText.setVisibility(View.VISIBLE);
				seekText.setVisibility(View.VISIBLE);
				volumeLayout.setVisibility(View.VISIBLE);
				nextTickVisible = true;
				invalidateOptionsMenu();
			}
		});
		voiceChangePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		simpleInfAdapterSetup();
		// After 400 ms the confirm tick and the volume bar are hidden; the dismiss listener brings
		// both back.
		volumeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				nextTickVisible = false;
				invalidateOptionsMenu();
				volumeLayout.setVisibility(View.GONE);
			}
		}, 400L);
	}

	/**
	 * Builds the five entries from EditorSettings indexes 0 to 4, each with icon, label resource
	 * and effect key for its id.
	 */
	private List<SimpleInf> buildVoiceList() {
		ArrayList<SimpleInf> list2 = new ArrayList<SimpleInf>();
		for (int i = 0; i < 5; i++) {
			SimpleInf simpleInf = new SimpleInf();
			int id = EditorSettings.getId(i);
			simpleInf.id = id;
			simpleInf.drawable = EditorSettings.getInt(id, 1);
			simpleInf.text = this.getResources().getString(
					EditorSettings.getInt(id, 2).intValue());
			simpleInf.effectKey = EditorSettings.getString(id, 6);
			list2.add(simpleInf);
		}
		return list2;
	}

	/**
	 * Leaves the screen: done = false restores the original voice list, then the player and
	 * service are released and the database and render size go back to EditorActivity under result
	 * code 6.
	 */
	private void finishWithResult(boolean done) {
		if (!done) {
			mediaDatabase.setVoiceList(originalVoiceList);
		}
		if (player != null) {
			player.releaseVideoBuffers();
			player.releaseBackgroundView();
		}
		glViewLayout.removeAllViews();
		unbindVoiceService();
		Intent resultIntent = new Intent(this, EditorActivity.class);
		resultIntent.putExtra("serializableImgData",
				mediaDatabase);
		resultIntent.putExtra("isConfigTextEditor", true);
		resultIntent.putExtra("isConfigStickerEditor", true);
		resultIntent.putExtra("isConfigDrawEditor", true);
		// 传回编辑之后的glView的尺寸
		resultIntent.putExtra("glWidthConfig", glViewWidth);
		resultIntent.putExtra("glHeightConfig", glViewHeight);
		setResult(6, resultIntent);
		finish();
	}

	/**
	 * A horizontal list fed by buildVoiceList; simpleInfAdapterSetup wires its clicks afterwards.
	 */
	private void initPopupList(LinearLayout layout) {
		voiceRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		voiceRecyclerView.setLayoutManager(layoutManager);
		voiceAdapter = new SimpleInfRecyclerAdapter(context, this.buildVoiceList());
		voiceRecyclerView.setAdapter(voiceAdapter);
	}

	/**
	 * Handler passed to the timeline in rebuildPlayer; message 10 redraws the timeline on the main
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private void initTimelineHandler() {
		timelineHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10) {
					timeline.invalidate();
				}
			}
		};
	}

	/**
	 * Finds the views, sets the square preview area, the toolbar and the click listeners; add,
	 * volume and delete stay disabled until the player is ready.
	 */
	private void initViews() {
		videoContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
		videoContainer.setLayoutParams(layoutParams);
		previewButton = (Button) findViewById(R.id.conf_btn_preview);
		previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
		muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
		muteButton.setVisibility(View.INVISIBLE);
		lengthText = (TextView) findViewById(R.id.conf_text_length);
		seekText = (TextView) findViewById(R.id.conf_text_seek);
		timeline = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);
		addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
		deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
		editMusicButton = (ImageButton) findViewById(R.id.conf_editor_music);
		changeVoiceButton = (Button) findViewById(R.id.conf_change_voice);
		addAudioButton = (Button) findViewById(R.id.conf_add_audio);
		addAudioButton.setVisibility(View.GONE);
		changeVoiceButton.setVisibility(View.VISIBLE);
		glViewLayout = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
		volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
		videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
		musicVolumeIcon = (ImageView) findViewById(R.id.conf_volume_music_label);
		musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);

		musicVolumeIcon.setImageResource(R.drawable.ic_sound_volumn);
		volumeSeek = (SeekBar) findViewById(R.id.conf_volume_seek);
		ControlClickListener controlClickListener = new ControlClickListener();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(
				getResources()
						.getText(
								R.string.toolbox_sound
						)
		);
		setSupportActionBar(toolbar);
		getSupportActionBar()
				.setDisplayHomeAsUpEnabled(
						true
				);
		toolbar
				.setNavigationIcon(
						R.drawable.ic_cross_white
				);
		videoContainer.setOnClickListener(controlClickListener);
		previewButton.setOnClickListener(controlClickListener);
		deleteMusicButton.setOnClickListener(controlClickListener);
		editMusicButton.setOnClickListener(controlClickListener);
		changeVoiceButton.setOnClickListener(controlClickListener);
		muteButton.setOnClickListener(controlClickListener);
		volumeSeek.setOnSeekBarChangeListener(this);
		addMusicButton.setEnabled(false);
		volumeSeek.setEnabled(false);
		deleteMusicButton.setEnabled(false);
		addMusicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button both starts and stops recording, with recordArmed choosing which.
				if (player == null) {
					return;
				}
				// 检测配音数量
				if (mediaDatabase != null && mediaDatabase.getVoiceList() != null
						&& mediaDatabase.getVoiceList().size() >= 50) {
					ToastUtil.showResText(R.string.tip_config_sound_add_count_50);
					return;
				}
				if (!recordArmed) {
					// Without the record permission a request with code 1 is made and the result
					// is handled in onRequestPermissionsResult.
					if (PermissionUtil.isPermissionGranted(ConfigVoiceActivity.this, "android.permission.RECORD_AUDIO")) {
						startRecord();
						// recordArmed follows the real state, so a start refused for lack of room
						// or by the recorder leaves the button ready to start again.
						recordArmed = recordState == RECORD_ING;
						if (recordState == RECORD_ING) {
							setTimelineTouchBlocked(true);
						}
					} else {
						recordArmed = false;
						ActivityCompat.requestPermissions(ConfigVoiceActivity.this,
								new String[]{"android.permission.RECORD_AUDIO"}, 1);
					}
				} else {
					recordArmed = false;
					stopRecording();
					draggingOutOfTimeline = false;
					timeline.setLock(false);
					// Touch stays blocked if stopRecording left recording running; RECORD_DONE
					// unblocks it later.
					if (recordState != RECORD_ING) {
						setTimelineTouchBlocked(false);
					}
				}
			}
		});
		// playHandler must exist before rebuildPlayer, which hands it to the new player and the
		// ClipManager.
		playHandler = new PreviewHandler();
		timeline.setOnTimelineListener(this);
		// 初始化当前时间戳
		seekText.setText(SystemUtility.getTimeMinSecFormt(0));
		// Found and wired here, though updateControls keeps it hidden.
		durationButton = (Button) findViewById(R.id.bt_duration_selection);
		durationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDurationSelection();
			}
		});
	}

	/**
	 * A listener that returns true consumes every touch so the timeline cannot be scrolled; false
	 * lets the timeline handle touches again.
	 */
	private void setTimelineTouchBlocked(final boolean blocked) {
		timeline.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return blocked;
			}
		});
	}

	private synchronized void pauseVoice() {
		if (mVoiceClipService != null) {
			mVoiceClipService.pausePlay();
		}
	}

	private synchronized void resumeVoice() {
		if (mVoiceClipService != null) {
			mVoiceClipService.startPlay();
			mVoiceClipService.setPlayer(player);
		} else {
			bindVoiceService();
		}
	}

	/**
	 * Runs a voice change at the given speed and acts on the code from prepareVoiceChange;
	 * isReversing is cleared first so message 5 shows the new export's progress.
	 */
	private void applyVoiceChange(double speed) {
		ConfigVoiceActivity.isReversing = false;
		int prepareState = prepareVoiceChange();
		if (prepareState == 2 /* 准备完毕，可以开始处理. */) {
			// The speed range 0.25–4.0 is checked after preparation; out of range, the prepared
			// paths stay but no export starts.
			if (speed < 0.25 || speed > 4.0) {
				ToastUtil.showText("请控制变频范围在0.25-4.0");
				return;
			}
			showExportProgressDialog();
			// The exporter reports to messageHandler, where message 5 drives the dialog opened
			// just before.
			Tools.startAudioToneExport((Activity) context, messageHandler,
					tempPaths, outFilePathTmp, 0, 0, speed);
		} else if (prepareState == 1 /* 逆转文件已存在. */) {
			// An existing output is reused through messages 6 or 7 with no export.
			if (previewMode) {
				// 预览模式.
				WindowHelper.reportEvent(context, "REVERSE_PREVIEW_FILE_EXIST");
				Message ms = new Message();
				ms.what = 6;
				ms.obj = outFilePath;
				if (messageHandler != null) {
					messageHandler.sendMessage(ms);
				}
			} else {
				// 非预览模式.
				WindowHelper.reportEvent(context, "REVERSE_ENCODE_FILE_EXIST");
				Message ms = new Message();
				ms.what = 7;
				ms.obj = outFilePath;
				if (messageHandler != null) {
					messageHandler.sendMessage(ms);
				}
			}
		} else if (prepareState == 3 /* 空间不足. */) {
			if (previewMode) {
				// 预览模式.
				WindowHelper.reportEvent(context, "REVERSE_PREVIEW_NO_SPACE");
			} else {
				// 非预览模式.
				WindowHelper.reportEvent(context, "REVERSE_ENCODE_NO_SPACE");
			}
			Message ms = new Message();
			ms.what = 9;
			ms.obj = outFilePath;
			if (messageHandler != null) {
				messageHandler.sendMessage(ms);
			}
		} else if (prepareState == 4 /* 时长太短. */) {
			WindowHelper.reportEvent(context, "REVERSE_ENCODE_TOO_SHORT");
		} else if (prepareState == 5 /* 已经提交过命令并且在逆转处理中. */) {
			WindowHelper.reportEvent(context, "REVERSE_ENCODE_TRANSCOING");
			ToastUtil.showResText(R.string.loading_shuffle_ad_toast);
		}
	}

	/**
	 * After a video clip is ready, moves its decoder to the offset inside the source: render time
	 * 8.0 s, clip start 6.0 s and trim 1.5 s give 3.5 s, so seekVideo(3510).
	 */
	private void onVideoPrepared(float renderTime) {
		if (player == null || clipController == null) {
			return;
		}
		int clipIndex = clipController.getClipIndexByTime(renderTime);
		ArrayList<MediaClipEntity> mediaList = clipController.getRenderData().getClipList();
		if (mediaList == null) {
			return;
		}
		Logger.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clipIndex);
		MediaClipEntity playingMedia = mediaList.get(clipIndex);
		if (playingMedia.type == MediaType2.Image) {
			return;
		}
		final float ns = player.getRenderTime() - playingMedia.gVideoClipStartTime + playingMedia.trimStartTime;
		Logger.info("ConfigVoiceActivity", "prepared===" + player.getRenderTime() + "===" + playingMedia.gVideoClipStartTime + "===" + playingMedia.trimStartTime);
		// Offsets of 0.1 s or less need no seek.
		if (ns > 0.1) {
			final Handler handler = playHandler;
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
						player.seekVideo((int) (ns * 1000.0F) + 10);
					}
				}, 0L);
			}
		}
		// Both runnables go onto the same handler with no delay, so the seek runs before the clips
		// resume.
		if (playHandler != null) {
			playHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (player == null) {
						return;
					}
					player.resumeVideoClips();
				}
			}, 0L);
		}
	}

	/**
	 * Shows the frame at msecTime while paused; does nothing during playback, before the duration
	 * is known, or while recording.
	 */
	private void seekPreview(int msecTime) {
		if (player == null || clipController == null) {
			return;
		}
		if (player.isPlaying()) {
			return;
		}
		if (videoDurationMsec == 0) {
			return;
		}
		// A time equal to the duration is moved back 1 ms so the clip lookup stays on the last
		// clip: 60000 of 60000 becomes 59999.
		if (msecTime == videoDurationMsec) {
			msecTime -= 1;
		}
		// 跳转到指定的时间戳
		float renderTime = msecTime / 1000.0F;
		if (recordState != RECORD_ING) {
			player.seekToTime(renderTime);
			ArrayList<MediaClipEntity> list = clipController.getRenderData().getClipList();
			if (list != null) {
				MediaClipEntity mediaClip = list.get(clipController.getClipIndexByTime(renderTime));
				if (mediaClip.type == MediaType2.Video) {
					float ns = renderTime - mediaClip.gVideoClipStartTime
							+ mediaClip.trimStartTime;
					// A negative offset would fall before the trimmed start, so no video seek is
					// done.
					if (ns >= 0.0F) {
						player.seekVideo((int) (ns * 1000.0F));
					}
				}
			}
		}
	}

	/**
	 * Shows the voice-change guide when AppPrefs allows it, posted so the window is attached and
	 * has a token before the popup appears.
	 */
	public void showVoiceChangeTip() {
		if (!AppPrefs.shouldShowVoiceChangeFullscreenTip(context)) {
			return;
		}
		tipPopup = new ThemeTitleGuidePopup(context, R.drawable.icon_sound_change_tips, R.string.click_the_button_set_voice_change);
		findViewById(R.id.conf_add_music).post(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}

				if (getWindow() != null && getWindow().getDecorView() != null
						&& getWindow().getDecorView().getWindowToken() != null
						&& tipPopup != null) {
					tipPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				}
			}
		});
	}

	/**
	 * Starts a recording at the cursor: invalid voices are pruned, a record entity is added for
	 * the clip under the cursor, the recorder starts, and on success a thread ticks the timeline
	 * while the video plays muted.
	 */
	void startRecord() {
		removeInvalidVoices();

		if (recordState != RECORD_ING) {
			final int cursorClipIndex = clipController
					.getClipIndexByTime(player.getRenderTime());
			timeline.setTimelineByMsec((int) (player.getRenderTime() * 1000.0F));
			final MediaClipEntity mediaClip = clipController
					.getClipAt(cursorClipIndex);
			currentSound = timeline.addRecordEntity(mediaClip, true, false, "", false, true);
			// No room for a new clip: the toast is shown and the duration, cursor and each
			// existing voice range are reported.
			if (currentSound == null) {
				ToastUtil.showResText(R.string.timeline_not_space);
				try {
					String message = "dura=" + videoDurationMsec + " - cur=" + timeline.getMsecForTimeline() + "{";
					for (int i = 0; i < mediaDatabase.getVoiceList().size(); i++) {
						SoundEntity soundEntity = mediaDatabase.getVoiceList().get(i);
						message += "g0=" + soundEntity.gVideoStartTime + "-g1=" + soundEntity.gVideoEndTime + " | ";
					}
					WindowHelper.reportEventWithValue(ConfigVoiceActivity.this, "CONFIG_VOICE_NO_SPACE_NEW", message + "}");
				} catch (Exception e) {
				}
				return;
			}
			player.pausePlayback();

			int state = RecordHelper.startRecord(ConfigVoiceActivity.this);
			// Wall time and timeline position at start; RECORD_DONE uses the elapsed time, and the
			// too-short case goes back to this position.
			recordStartTime = TimeUtil.currentTimeMillis();
			recordStartMsec = timeline.getMsecForTimeline();
			// States 0 to 3 are failures that show their message (state 1 shows none) and discard
			// the new entity; any other value starts recording.
			switch (state) {
			case 0:
				ToastUtil.showResText(R.string.unvailable_sd);
				timeline.discardEntity(currentSound, true);
				break;
			case 1:
				timeline.discardEntity(currentSound, true);
				break;
			case 2:
				ToastUtil
						.showText(getResources()
								.getString(
										R.string.disallow_record_tips)
								.replace("V Recorder", " Master Recorder"));
				timeline.discardEntity(currentSound, true);
				break;
			case 3:
				ToastUtil.showResText(R.string.audio_exception);
				timeline.discardEntity(currentSound, true);
				break;
			default:
				Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener RECORD_ING---111");
				recordState = RECORD_ING;
				timeline.startRecording();
				player.setPlayMode(7);
				player.setSoundEnabled(false);
				// Counts from the current render time in recordStepMs steps until the video
				// length: from 57300 ms in a 60000 ms video it sends 27 RECORD_ING ticks, then
				// RECORD_DONE.
				new Thread(new Runnable() {
					@Override
					public void run() {
						recordTime = (int) (player.getRenderTime() * 1000.0F);
						while (recordState == RECORD_ING) {
							Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.startRecord recording^^^ recordTime：" + recordTime + " videoMsecDuration:" + videoDurationMsec);
							player.setVideoMuteExt(true, true);
							if (recordTime >= videoDurationMsec) {
								recordState = RECORD_DONE;
								if (playHandler != null) {
									playHandler.sendEmptyMessage(RECORD_DONE);
								}
							} else {
								try {
									Thread.sleep(recordStepMs);
									recordTime += recordStepMs;
									Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.startRecord recording^^^ recordTime：" + recordTime + " renderTime:" + (int) (player.getRenderTime() * 1000.0F) + " videoPos:" + player.getVideoTimeStatic());
									if (playHandler != null) {
										playHandler.sendEmptyMessage(RECORD_ING);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
				// The posted runnable runs after this method, so the preview button set visible
				// below ends up hidden while recording plays.
				if (playHandler != null) {
					playHandler.post(new Runnable() {
						@Override
						public void run() {
							recordPlaying = true;
							recordRenderMsec = (int) (player.getRenderTime() * 1000.0F);
							player.togglePlay();
							previewButton.setVisibility(View.GONE);
							Logger.info("setVideoVol", "ConfigVoiceActivity.setOnTouchListener ACTION_DOWN mute:true");
						}
					});
				}
				previewButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Touching the timeline pauses video and voice so the cursor can be moved.
	 */
	@Override
	public void onTimelineTouched(VoiceTimelineView timelineView) {
		if (player == null) {
			return;
		}

		if (player.isPlaying()) {
			player.pausePlayback();
			pauseVoice();
			previewButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates the controls after a seek; when the cursor was dragged outside the current sound the
	 * timeline locks and shows edit over a sound or add over empty space. After 200 ms the voice
	 * service seeks to match and the seek flag is cleared.
	 */
	@Override
	public void onSeekRequested(boolean seekByTimeline, final float renderTime) {
		updateControls(timeline.getCurSoundEntity(), recordState);
		if (draggingOutOfTimeline) {
			SoundEntity ce = timeline.findEntityAt((int) (1000.0F * renderTime));
			Logger.info("fxU3DEntity", ce + "333333333333  SoundEntity");
			timeline.setLock(true);
			volumeLayout.setVisibility(View.GONE);
			if (ce != null) {
				editMusicButton.setVisibility(View.VISIBLE);
				addMusicButton.setVisibility(View.GONE);
				deleteMusicButton.setVisibility(View.GONE);
			} else {
				editMusicButton.setVisibility(View.GONE);
				addMusicButton.setVisibility(View.VISIBLE);
				deleteMusicButton.setVisibility(View.GONE);
			}
		}
		if (playHandler != null) {
			playHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mVoiceClipService != null) {
						mVoiceClipService.seekTo((int) (renderTime * 1000.0F), player.isPlaying());
					}
					player.setSeekMovingFlag(false);
				}
			}, 200L);
		}
	}

	/**
	 * Turns the timeline offset into milliseconds, shows it, seeks the preview, and marks a drag
	 * as outside when there is no current sound or the cursor passes its end or lies over 20 ms
	 * before its start: for 3000–5000, 2985 stays inside, 2979 and 5001 are outside.
	 */
	@Override
	public void onTimelineScrolled(int time) {
		final int renderTime = timeline.timelineToMsec(time);
		Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity onTimeline msec:" + renderTime + " timeline:" + time);
		seekText.setText(SystemUtility.getTimeMinSecFormt(renderTime));
		player.setSeekMovingFlag(true);
		seekPreview(renderTime);
		if (player.getTrackLayer() != -1) {
			player.setTrackLayer(-1);
		}
		SoundEntity ce = currentSound;
		if (ce == null) {
			draggingOutOfTimeline = true;
		}
		if (ce != null) {
			if (renderTime > ce.gVideoEndTime || renderTime < ce.gVideoStartTime - 20) {
				draggingOutOfTimeline = true;
			}
		}
		Logger.info("isDragOutTimenline", "================>" + draggingOutOfTimeline + timeline.findEntityAt(renderTime));
	}

	/**
	 * Called when the timeline selects an entity; the controls follow the selection.
	 */
	@Override
	public void onEntitySelected(SoundEntity mSoundEntity) {
		updateControls(mSoundEntity, recordState);
	}

	/**
	 * position_value 0 means the start edge, anything else the end; the cursor and the video
	 * follow the dragged edge and message 34 goes to the preview handler.
	 */
	@Override
	public void onEdgeDragged(int position_value, SoundEntity activeEntity) {
		float renderTime;
		if (position_value == 0) {
			renderTime = activeEntity.gVideoStartTime / 1000.0F;
		} else {
			renderTime = activeEntity.gVideoEndTime / 1000.0F;
		}
		timeline.setCursorPosition((int) (1000.0F * renderTime), false);
		updateControls(activeEntity, recordState);
		if (playHandler != null) {
			playHandler.sendEmptyMessage(34);
		}
		seekToPosition(renderTime);
	}

	/**
	 * Same as the drag, plus the time readout and hasChanges, so the new bounds count as an edit.
	 */
	@Override
	public void onEdgeReleased(int position_value, SoundEntity mSoundEntity) {
		float renderTime;
		if (position_value == 0) {
			renderTime = mSoundEntity.gVideoStartTime / 1000.0F;
			seekToPosition(renderTime);
		} else {
			renderTime = mSoundEntity.gVideoEndTime / 1000.0F;
			seekToPosition(renderTime);
		}
		int renderMsec = (int) (renderTime * 1000.0F);
		timeline.setCursorPosition(renderMsec, false);
		seekText.setText(SystemUtility.getTimeMinSecFormt(renderMsec));
		updateControls(mSoundEntity, recordState);
		hasChanges = Boolean.TRUE;
		Message msg = new Message();
		msg.what = 34;
		if (playHandler != null) {
			playHandler.sendMessage(msg);
		}
	}

	/**
	 * Request 2 comes back from the app settings screen: granted gives a toast, a first return
	 * after recreation skips the prompt, and otherwise the prompt offers settings again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			if (PermissionUtil.isPermissionGranted(this, "android.permission.RECORD_AUDIO")) {
				ToastUtil.showResText(R.string.user_permit_permission_audio_recorder_tip);
			} else if (restoredFromState) {
				restoredFromState = false;
			} else {
				WindowHelper.reportEvent(context, "AUTH_VOICE_SHOW");
				new AlertDialog.Builder(this)
						.setMessage(getResources().getString(R.string.refuse_allow_audio_permission).replace("V Recorder", " Master Recorder"))
						.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WindowHelper.reportEvent(context, "AUTH_VOICE_ALLOW");
								Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
								startActivityForResult(settingsIntent, 2);
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WindowHelper.reportEvent(context, "AUTH_VOICE_REFUSE");
								dialog.dismiss();
							}
						}).show();
			}
			return;
		}
		// Any other request with a result other than 1 removes the current entity; result 1 hands
		// the "extra_data" path to the current entity through applyRecordedPath.
		if (resultCode != 1) {
			timeline.setLock(false);
			draggingOutOfTimeline = false;
			timeline.setCurSound(false);
			timeline.deleteCurrentEntity();
			currentSound = null;
		} else {
			timeline.setCurSound(false);
			String result = data.getStringExtra("extra_data");
			Logger.info("ConfigVoiceActivity", "111111111111" + "====>result:" + result + " render_time:" + timeline.getMsecForTimeline());
			int[] res = timeline.applyRecordedPath(this, result);
			if (res[0] == 2) {
				WindowHelper.reportEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
				if (mVoiceClipService != null) {
					mVoiceClipService.setVoiceList(mediaDatabase.getVoiceList());
				}
				hasChanges = Boolean.TRUE;
			} else if (res[0] == 1) {
				Logger.info("ConfigVoiceActivity", "音效时长太短！");
			}
			timeline.setLock(false);
			draggingOutOfTimeline = false;
		}
	}

	/**
	 * Unsaved edits ask first; otherwise the screen closes and the original voice list is
	 * restored.
	 */
	@Override
	public void onBackPressed() {
		if (hasChanges) {
			showSaveConfirmDialog();
		} else {
			finishWithResult(false);
		}
	}

	/**
	 * Reads the database and editor position from the intent, keeps a copy of the voices, builds
	 * the views and removes invalid voices; the player waits for the first window focus.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_voice);
		context = this;
		if (savedInstanceState != null) {
			restoredFromState = true;
		}
		Intent mdIntent = getIntent();
		mediaDatabase = (MediaDatabase) mdIntent
				.getSerializableExtra("serializableImgData");
		// Without extras, the size measured on an earlier visit is used.
		glWidth = mdIntent.getIntExtra("glWidthEditor", glViewWidth);
		glHeight = mdIntent.getIntExtra("glHeightEditor", glViewHeight);
		editorRenderTime = mdIntent.getFloatExtra("editorRenderTime", 0.0F);
		editorClipIndex = mdIntent.getIntExtra("editorClipIndex", 0);
		originalVoiceList = new ArrayList<>();
		if (mediaDatabase.getVoiceList() != null) {
			originalVoiceList.addAll(ObjectCopier.copy(mediaDatabase.getVoiceList()));
		}
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		initViews();
		initTimelineHandler();
		removeInvalidVoices();
		// 气泡延迟时间
		popupDelayMs = getResources().getInteger(R.integer.popup_delay_time);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
		return true;
	}

	/**
	 * Dismisses the tip, frees timeline bitmaps and unbinds before super; the handlers are emptied
	 * and nulled afterwards so queued work stops, and the null checks before sending on them skip
	 * any later sends.
	 */
	@Override
	public void onDestroy() {
		if (tipPopup != null) {
			tipPopup.dismiss();
			tipPopup = null;
		}
		if (timeline != null) {
			timeline.recycleBitmaps();
		}
		unbindVoiceService();
		super.onDestroy();

		if (playHandler != null) {
			playHandler.removeCallbacksAndMessages(null);
			playHandler = null;
		}
		if (timelineHandler != null) {
			timelineHandler.removeCallbacksAndMessages(null);
			timelineHandler = null;
		}
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
	}

	/**
	 * Home goes through the back logic; the tick saves at once.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_next_tick:
			finishWithResult(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Remembers whether playback was running, then pauses the video, stops the video clips and
	 * pauses the voice.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		windowFocused = false;
		WindowHelper.clearCache(this);
		if (player != null && player.isPlaying()) {
			resumeAfterPause = true;
			player.pausePlayback();
			player.stopVideoClips();
			pauseVoice();
		} else {
			resumeAfterPause = false;
		}
	}

	/**
	 * The tick follows nextTickVisible, which the voice-change popup changes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu
				.findItem(R.id.action_next_tick);
		if (nextTickVisible) {
			item
					.setVisible(true);
		} else {
			item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The left value is the video's share and 100 - progress the voice share; 100 is clamped to 99
	 * and written back, which calls this method again with 99.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (progress == 100) {
			progress -= 1;
			volumeSeek.setProgress(progress);
		}
		int right = 100 - progress;
		videoVolumeText.setText(progress + "%");
		musicVolumeText.setText(right + "%");
		// With FxConfig.showGrid only a user move changes the current sound; otherwise each voice
		// and sound entry gets the value.
		if (FxConfig.showGrid) {
			if (fromUser) {
				boolean isVideosMute = mediaDatabase.isVideosMute;
				if (currentSound != null) {
					currentSound.musicset_video = progress;
					currentSound.musicset_video_tmp = progress;
				}
			}
		} else {
			List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
			if (voiceList != null) {
				int voiceCount = voiceList.size();
				for (int i = 0; i < voiceCount; i++) {
					SoundEntity se = voiceList.get(i);
					if (se != null) {
						se.musicset_video = progress;
					}
				}
			}
			List<SoundEntity> soundList = mediaDatabase.getSoundList();
			if (soundList != null) {
				int soundCount = soundList.size();
				for (int i = 0; i < soundCount; i++) {
					SoundEntity se = soundList.get(i);
					if (se != null) {
						se.musicset_video = progress;
					}
				}
			}
		}
		// Voice volume is the right share: progress 30 gives 0.7 on both channels.
		if (mVoiceClipService != null) {
			float volume = right / 100.0F;
			mVoiceClipService.setVolume(volume, volume);
		}
		if (fromUser) {
			if (progress == 0) {
				ToastUtil.showResText(R.string.video_mute_tip);
			}
			mediaDatabase.isVideosMuteAdjustVolume = true;
		}

		// Message 44 makes PreviewHandler give the new settings to the ClipManager.
		Message ms = new Message();
		ms.what = 44;
		playHandler.sendMessage(ms);
	}

	/**
	 * Request 1 comes from the add button: 0 in grantResults is a grant; a denial that still
	 * allows a rationale offers to ask again, any other denial offers the app settings screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.info(null, "onRequestPermissionsResult requestCode:" + requestCode
				+ " permissions:" + Logger.joinObjects(permissions)
				+ " grantResults:" + Logger.joinInts(grantResults));
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == 0) {
				ToastUtil.showResText(R.string.user_permit_permission_audio_recorder_tip);
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
				WindowHelper.reportEvent(context, "AUTH_VOICE_SHOW");
				new AlertDialog.Builder(this)
						.setMessage(getResources().getString(R.string.refuse_allow_audio_permission).replace("V Recorder", " Master Recorder"))
						.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WindowHelper.reportEvent(context, "AUTH_VOICE_ALLOW");
								dialog.dismiss();
								ActivityCompat.requestPermissions(ConfigVoiceActivity.this,
										new String[]{"android.permission.RECORD_AUDIO"}, 1);
							}
						}).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WindowHelper.reportEvent(context, "AUTH_VOICE_REFUSE");
								dialog.dismiss();
							}
						}).show();
			} else {
				WindowHelper.reportEvent(context, "AUTH_VOICE_SHOW");
				new AlertDialog.Builder(this)
						.setMessage(getResources().getString(R.string.refuse_allow_audio_permission).replace("V Recorder", " Master Recorder"))
						.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WindowHelper.reportEvent(context, "AUTH_VOICE_ALLOW");
								Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
								startActivity(settingsIntent);
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WindowHelper.reportEvent(context, "AUTH_VOICE_REFUSE");
								dialog.dismiss();
							}
						}).show();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Unmutes the video and, if onPause stopped playback, restarts video and voice after 800 ms.
	 */
	@Override
	public void onResume() {
		super.onResume();
		WindowHelper.resetState(this);
		if (player != null) {
			player.setVideoMuteExt(false, true);
		}
		if (resumeAfterPause) {
			resumeAfterPause = false;
			playHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					player.togglePlay();
					resumeVoice();
					previewButton.setVisibility(View.GONE);
				}
			}, 800L);
		}
	}

	/**
	 * The first focus builds the player; the posted runnable runs after the work rebuildPlayer
	 * queued, then seeks the decoder to the editor time, sets the cursor and selects the sound
	 * there. Time 7.25 s in a clip starting at 5.0 s with a 500 ms trim gives seekVideo(2750).
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		windowFocused = hasFocus;
		if (needsGlInit) {
			needsGlInit = false;
			rebuildPlayer();
			initialSeekPending = true;
			playHandler.post(new Runnable() {
				@Override
				public void run() {
					MediaClip mc = mediaDatabase
							.getClip(editorClipIndex);
					if ((mc != null)
							&& (mc.mediaType == VideoEditData.VIDEO_TYPE)) {
						float startTime = clipController.getClipStartTime(editorClipIndex);
						player.seekVideo(mc.getTrimStartTime()
								+ (int) ((editorRenderTime - startTime) * 1000.0F));
					}
					timeline.setCursorPosition((int) (editorRenderTime * 1000.0F), false);
					seekText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000.0F)));
					currentSound = timeline.selectEntityAtCursor(false);
					updateControls(currentSound, recordState);
				}
			});
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Shared click handler for the preview area, play, delete, edit, change-voice and mute
	 * buttons.
	 */
	private class ControlClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_video_sound_mute: {
				if (player == null) {
					return;
				}

				// The button is disabled for one second to stop repeated toggles.
				muteButton.setEnabled(false);
				muteButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						muteButton.setEnabled(true);
					}
				}, 1000L);

				if (player.isPlaying()) {
					setPreviewMode(true);
				}

				// 切换到第一帧
				player.seekToTime(0.0F);
				player.resetVideoFilePath();

				// Muting sets musicset_video to 0 and remembers the last non-zero value in
				// savedVolume; unmuting writes savedVolume back.
				ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
				if (soundList != null && soundList.size() > 0) {
					int musicVolume = soundList.get(0).musicset_video;
					if (musicVolume != 0) {
						savedVolume = musicVolume;
					}
					for (int i = 0; i < soundList.size(); i++) {
						SoundEntity se = soundList.get(i);
						if (!muteButton.isSelected()) {
							se.musicset_video = 0;
						} else {
							se.musicset_video = savedVolume;
						}
					}
				}

				List<SoundEntity> voiceList = mediaDatabase.getVoiceList();
				if (voiceList != null && voiceList.size() > 0) {
					int musicVolume = soundList.get(0).musicset_video;
					if (musicVolume != 0) {
						savedVolume = musicVolume;
					}
					for (int i = 0; i < voiceList.size(); i++) {
						SoundEntity se = voiceList.get(i);
						if (!muteButton.isSelected()) {
							se.musicset_video = 0;
						} else {
							se.musicset_video = savedVolume;
						}
					}
				}
				muteButton.setSelected(!muteButton.isSelected());
				// The new sound settings go to the ClipManager on a background thread.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... voids) {
						clipController.updateSoundSettings(mediaDatabase);
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
					}
				}.execute();
				break;
			}
			case R.id.conf_btn_preview:
				// Play is ignored while recording; during a fast timeline scroll the scroll stops
				// and play starts 500 ms later.
				if (player == null || recordState == RECORD_ING) {
					return;
				}
				if (!player.isPlaying()) {
					if (timeline.getFastScrollMovingState()) {
						timeline.setFastScrollMoving(false);
						if (playHandler != null) {
							playHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									setPreviewMode(false);
								}
							}, 500L);
						}
						break;
					}
					setPreviewMode(false);
				}
				break;
			case R.id.conf_change_voice:
				if (player == null) {
					return;
				}
				// Refused unless updateControls has enabled voice change for the selected sound.
				if (!voiceChangeEnabled) {
					ToastUtil.showText(getResources().getString(R.string.voice_change_click_tips));
					return;
				}
				player.pausePlayback();
				WindowHelper.reportEvent(context, "VOICE_CHANGE_CLICK");
				showVoiceChangePopup(v);
				break;
			case R.id.conf_del_music:
				if (player == null) {
					return;
				}
				player.pausePlayback();
				// After confirmation the sound is discarded and the next sound under the cursor is
				// selected; when no voices or sounds remain, message 44 updates the sound
				// settings.
				DialogUtils.showConfirmDialog(ConfigVoiceActivity.this,
						getString(R.string.editor_text_dialog_title),
						getString(R.string.sure_delete_file), false,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hasChanges = Boolean.TRUE;
								timeline.discardEntity(currentSound, true);
								currentSound = timeline.selectEntityAtCursor(false);
								updateControls(currentSound, recordState);
								boolean noChange;
								if (mediaDatabase.getSoundList() != null) {
									noChange = mediaDatabase.getVoiceList()
											.size() == 0
											&& mediaDatabase.getSoundList()
													.size() == 0;
								} else {
									noChange = mediaDatabase.getVoiceList()
											.size() == 0;
								}
								if (noChange) {
									Message ms = new Message();
									ms.what = 44;
									if (playHandler != null) {
										playHandler.sendMessage(ms);
									}
								}
							}
						});
				previewButton.setVisibility(View.VISIBLE);
				break;
			case R.id.conf_editor_music:
				// Switches between showing delete and showing the edit button; either way the
				// timeline is unlocked and the outside-drag state cleared.
				if (!musicEditMode || timeline.isLocked()) {
					musicEditMode = true;
					addMusicButton.setVisibility(View.GONE);
					deleteMusicButton.setVisibility(View.VISIBLE);
					editMusicButton.setVisibility(View.GONE);
				} else {
					musicEditMode = false;
					addMusicButton.setVisibility(View.GONE);
					deleteMusicButton.setVisibility(View.GONE);
					editMusicButton.setVisibility(View.VISIBLE);
				}
				timeline.setLock(false);
				timeline.invalidate();
				volumeLayout.setVisibility(View.VISIBLE);
				draggingOutOfTimeline = false;
				break;
			// A tap on the preview area pauses playback, except while recording.
			case R.id.conf_preview_container:
				if (player == null || recordState == RECORD_ING) {
					return;
				}
				if (player.isPlaying()) {
					setPreviewMode(true);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles messages from the player and ClipManager (both were given this handler) and from
	 * this class; nothing runs until both exist.
	 */
	private class PreviewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (player == null || clipController == null) {
				return;
			}
			switch (msg.what) {
			// Playback stopped: the player resets, any recording ends with touch unblocked, and
			// the voice service rewinds to 0.
			case 0:
				Logger.info("ConfigVoiceActivity",
						"ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP");
				player.resetPlayState();
				previewButton.setVisibility(View.VISIBLE);
				if (recordState == RECORD_ING) {
					Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---555");
					stopRecording();
					setTimelineTouchBlocked(false);
				}
				if (mVoiceClipService != null) {
					mVoiceClipService.seekTo(0, false);
				}
				break;
			// Progress update with "cur_time" and "total_time" in seconds; a time 1 ms short of
			// the end snaps to it: total 10.0 and current 9.999 give 10000.
			case 3: {
				Bundle bundle = msg.getData();
				float renderTime = bundle.getFloat("cur_time");
				float totalTime = bundle.getFloat("total_time");
				int cur_time = (int) (renderTime * 1000.0F);
				int mediaDuration = (int) (totalTime * 1000.0F);
				cur_time = cur_time == mediaDuration - 1 ? mediaDuration
						: cur_time;
				int currentRenderTime = (int) (player.getRenderTime() * 1000.0F);
				if (mVoiceClipService != null) {
					mVoiceClipService.setPlayTime(currentRenderTime);
				}
				Logger.info("ConfigVoiceActivity", "FX_STATE_PLAY_UPDATE_CURRENT_TIME renderTime:" + renderTime + "--->currentRenderTime:" + currentRenderTime);
				// A time of 0 means the player went back to the start: cursor and readout reset,
				// the sound at 0 is selected after 300 ms, and the video is prepared again.
				if (renderTime == 0.0F) {
					if (!player.isPlaying()) {
						pauseVoice();
					}
					timeline.setCursorPosition(0, false);
					seekText.setText(SystemUtility.getTimeMinSecFormt(0));
					if (playHandler != null) {
						playHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								currentSound = timeline.selectEntityAtCursor(true);
								updateControls(currentSound, recordState);
							}
						}, 300L);
					}
					onVideoPrepared(renderTime);
				} else if (player.isPlaying() && recordState != RECORD_ING) {
					currentSound = timeline.selectEntityAtCursor(false);
					updateControls(currentSound, recordState);
					timeline.setCursorPosition(cur_time, false);
					seekText.setText(SystemUtility.getTimeMinSecFormt(cur_time));
				}
				// The first update after start selects the sound under the cursor once.
				if (firstProgressUpdate) {
					firstProgressUpdate = false;
					currentSound = timeline.selectEntityAtCursor(true);
					updateControls(currentSound, recordState);
				}
				int tmp_cur_clip_index = clipController.getClipIndexByTime(renderTime);
				// When playback crosses clips, moving from video to image frees video buffers and
				// the file path, and moving from image to video resets the path so the next video
				// loads.
				if (lastClipIndex != tmp_cur_clip_index) {
					ArrayList<MediaClipEntity> tmp_list = clipController.getRenderData().getClipList();
					if (lastClipIndex >= 0 && tmp_list.size() - 1 >= lastClipIndex
							&& tmp_cur_clip_index >= 0 && tmp_list.size() - 1 >= tmp_cur_clip_index) {
						MediaClipEntity lastMediaClipEntity = tmp_list.get(lastClipIndex);
						MediaClipEntity currentMediaClipEntity = tmp_list.get(tmp_cur_clip_index);
						if (lastMediaClipEntity.type == MediaType2.Video
								&& currentMediaClipEntity.type == MediaType2.Image) {
							player.releaseVideoBuffers();
							player.resetVideoFilePath();
						} else if (lastMediaClipEntity.type == MediaType2.Image
								&& currentMediaClipEntity.type == MediaType2.Video) {
							player.resetVideoFilePath();
						}
					}
					lastClipIndex = tmp_cur_clip_index;
				}
				break;
			}
			case 8:
				// Loads the clip data into the ClipManager once the player was built on first
				// focus, then sets track layer 1.
				if (initialSeekPending) {
					clipController.setMediaDatabase(mediaDatabase);
					clipController.rebuild(true, 0);
					player.setTrackLayer(1);
				}
				break;
			case 26:
				// The "state" value is read but not used; the clip is prepared at the current
				// render time.
				msg.getData().getBoolean("state");
				onVideoPrepared(player.getRenderTime());
				break;
			case 44:
				// Gives the current volume settings to the ClipManager.
				if (!soundUpdating && clipController != null) {
					clipController.updateSoundSettings(mediaDatabase);
					soundUpdating = false;
				}
				break;
			case RECORD_ING:
				Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recordTime:" + recordTime);
				int renderTimeTmp = (int) (player.getRenderTime() * 1000.0F);
				// Each tick extends the recording entity by recordStepMs; 2 means it continues,
				// while 0 (error) and 1 (done) end the recording once, as the RECORD_DONE check
				// stops a second stop message.
				int extendState = timeline.extendRecordClip(recordStepMs);
				recordRenderMsec = renderTimeTmp;
				Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage state:" + extendState);
				switch (extendState) {
				case 0:
					Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_ing error!");
					if (recordState != RECORD_DONE) {
						Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---333");
						recordState = RECORD_DONE;
						sendEmptyMessage(RECORD_DONE);
					}
					break;
				case 1:
					Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_done!");
					if (recordState != RECORD_DONE) {
						Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---444");
						recordState = RECORD_DONE;
						sendEmptyMessage(RECORD_DONE);
					}
					break;
				case 2:
					Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recording...");
					break;
				default:
					break;
				}
				break;
			case RECORD_DONE:
				player.setSoundEnabled(true);
				Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE");
				// Elapsed wall time since the recorder started goes with the recorded file to
				// finishRecording, which returns 0 for error, 1 for too short and 2 for complete.
				long timeTmp = System.currentTimeMillis() - recordStartTime;
				String path = RecordHelper.stopRecord(ConfigVoiceActivity.this);
				int type = timeline.finishRecording(ConfigVoiceActivity.this, path, timeTmp);
				Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage type:" + type);
				switch (type) {
				case 0:/* RECORD_ERROR */
					Logger.warn("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded error~");
					break;
				case 1:/* RECORD_TOO_SHORT */
					Logger.warn("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded too short~");
					// A clip that is too short leaves nothing selected: the cursor and video
					// return to where recording began, and the bubble waits popupDelayMs and only
					// shows if the window still has focus.
					currentSound = null;
					timeline.setCursorPosition(recordStartMsec, true);
					seekPreview(recordStartMsec);
					addMusicButton.setVisibility(View.VISIBLE);
					deleteMusicButton.setVisibility(View.GONE);
					voiceChangeEnabled = false;
					addMusicButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!ConfigVoiceActivity.this.isFinishing() && ConfigVoiceActivity.this.windowFocused) {
								BubbleTip.show(ConfigVoiceActivity.this, addMusicButton, R.string.record_too_short, 0, 0, 0);
							}
						}
					}, popupDelayMs);
					break;
				case 2:/* RECORD_COMPLETED */
					Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded ok~");
					if (mVoiceClipService != null) {
						mVoiceClipService.setVoiceList(mediaDatabase.getVoiceList());
					}
					hasChanges = Boolean.TRUE;
					ToastUtil.showResText(R.string.record_completed);
					break;
				default:
					break;
				}
				// Every outcome ends paused, with the timeline usable, the add button disarmed and
				// invalid voices pruned.
				player.pausePlayback();
				previewButton.setVisibility(View.VISIBLE);
				setTimelineTouchBlocked(false);
				recordArmed = false;
				removeInvalidVoices();
				Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage recordTime=" + recordTime + "  path=" + path + "<timeTmp--->" + timeTmp);
				break;
			default:
				break;
			}
		}
	}
}
