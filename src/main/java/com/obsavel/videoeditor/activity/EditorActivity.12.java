package com.obsavel.videoeditor.activity;

import app.editor.adapter.EditAdvanceAdapter;
import app.editor.adapter.ThemeFilterAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ToastUtil;
import app.download.DownloadListener2;
import entity.TextElement;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import app.prefs2.ClipManager;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, DownloadListener2, View.OnClickListener {
	private Handler uiHandler;

	public static int outputWidth = 0;
	public static int outputHeight = 0;
	public static boolean autoPlayEnabled = true;
	float currentTime = 0;

	boolean isBackgroundChanged = false;

	private MSeekbarNew progressSeekBar;

	private Button clipSettingBtn;
	private RelativeLayout musicLayout;

	int currentClipIndex = -1;

	private String editorMode;
	private int editorState = 0;

	boolean hasPendingPlay = false;
	private int backgroundColorMode = 0;

	private ClipManager playerController2 = null;
	int glViewWidth;

	private MediaDatabase mediaDatabase = null;
	private MediaClip currentClip = null;

	private String autoSwitchFlag = "false";
	private float durationScale = 0;

	private boolean fromChooseEditor = false;

	private LinearLayout drawPanelLayout;
	private RelativeLayout deleteMusicLayout;
	// 添加音乐的按钮布局
	private LinearLayout addMusicLayout;
	private RelativeLayout bottomBar2;
	private LinearLayout musicPanelLayout;
	private TextView titleText;
	private TextView musicNameText;
	private TextView soundDurationText;
	private LinearLayout addSoundLayout;
	private TextView durationText2;
	private RadioButton filterRadioButton;
	private RadioButton clipRadioButton;

	private CallbackManager facebookCallbackManager;

	private int lastMusicIndex = -1;

	private ThemeFilterAdapter fxHelper;
	private EditAdvanceAdapter sortHelper;

	private boolean canInvalidateMenu = false;

	private int pendingMusicIndex = 0;

	private boolean isDragEnabled = false;

	private Dialog loadingDialog2 = null;

	private String mediaType;

	private boolean isExportStarted = false;

	@Override
	public void onProgress(Object obj) {
		SiteInfoBean siteInfoBean = (SiteInfoBean) obj;
		if (siteInfoBean == null) {
			return;
		}

		// Integer division: a progress of 735 is sent as 73. parseInt throws NumberFormatException
		// if materialID is not a decimal number.
		int process = siteInfoBean.getProgress() / 10;
		Message msg = messageHandler.obtainMessage();
		msg.getData().putInt("materialID",
				Integer.parseInt(siteInfoBean.materialID));
		msg.getData().putInt("process", process);
		msg.what = 5;
		messageHandler.sendMessage(msg);
	}

	/**
	 * This writes its result into hasPendingPlay as well as returning it, and clears the field
	 * first. It is true only for a theme id above 1 with at least one element of type 3 or 4, and
	 * the loop stops at the first such element.
	 */
	public boolean hasU3dThemeEffect() {
		hasPendingPlay = false;
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			for (TextElement e : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {

				if (e.type == 3) {
					hasPendingPlay = true;
				} else if (e.type == 4) {
					hasPendingPlay = true;
				}

				if (hasPendingPlay) {
					break;
				}
			}
		}
		return hasPendingPlay;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("EditorActivity", "onActivityResult===========");

		// Every result goes to the Facebook callback manager first, whatever the request code.
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

		// Menu invalidation is held off for 2000 ms after any result, then the menu is rebuilt
		// once more.
		canInvalidateMenu = false;
		invalidateOptionsMenu();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canInvalidateMenu = true;
				invalidateOptionsMenu();
			}
		}, 2000);

		switch (requestCode) {

		case 14:
			if (data != null) {
				int newFxThemeId = data.getIntExtra("apply_new_theme_id", 0);
				applyFxTheme(newFxThemeId);
			}
			isExportStarted = false;
			break;

		case 13:
			if (data != null) {
				if (data.getBooleanExtra("is_complete_setting_video", false)) {
					// Zeroing the output size lets it be worked out again for the changed
					// background.
					outputWidth = 0;
					outputHeight = 0;
					isBackgroundChanged = true;
					isDragEnabled = true;
					mediaDatabase.background_color = FxConfig.maxLayers;
					mediaDatabase.setCurrentClip(0);
					int color = FxConfig.maxLayers;
					// -1 and -16777216 are the int values of Color.WHITE and Color.BLACK. Any
					// other maxLayers value leaves clearColor as it was.
					if (color == 1) {
						FxConfig.clearColor = -1;
					} else if (color == 2) {
						FxConfig.clearColor = -16777216;
					} else if (color == 3) {
						FxConfig.clearColor = -16777216;
					}

					FxConfig.forceSoftwareDecode = true;
					saveProjectAsync();
				} else {
					isDragEnabled = false;
					// When the setting is not completed, FxConfig.maxLayers is restored from the
					// project so the global matches the saved background again.
					FxConfig.maxLayers = mediaDatabase.background_color;
				}
			} else {
				isDragEnabled = false;
				FxConfig.maxLayers = mediaDatabase.background_color;
			}
			break;
		case 10:
			if (data != null) {
				// The old duration must be read before mediaDatabase is replaced below.
				// durationScale is in seconds, so 2.5 gives 2500 ms. With no scale, the old
				// project total is used, and 0 when there is no project.
				int duration;
				if (durationScale > 0) {
					duration = (int) (1000 * durationScale);
				} else if (mediaDatabase != null) {
					duration = mediaDatabase.getTotalDuration();
				} else {
					duration = 0;
				}

				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");

				if (mediaDatabase == null)
					return;
				Logger.info("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = "
						+ mediaDatabase.getClipArray().size());

				// autoSwitchFlag is kept as the string "true" or "false". It is switched off as
				// soon as the project has more than one clip.
				if ("true".equals(autoSwitchFlag)) {
					if (mediaDatabase.getClipArray().size() > 1) {
						autoSwitchFlag = "false";
					}
				}

				if (mediaDatabase.getClipArray().size() > 0) {
					autoPlayEnabled = true;
					currentClipIndex = -1;
					isBackgroundChanged = true;
					isExportStarted = false;
					outputWidth = 0;
					outputHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					int totalDuration = mediaDatabase.getTotalDuration();
					// When no old length was known, the new total stands in, so the 150 ms check
					// compares against the new length.
					if (duration == 0) {
						duration = totalDuration;
					}
					progressSeekBar.setMax(totalDuration / 1000f);

					if (fromChooseEditor && mediaDatabase != null
							&& mediaDatabase.hasVideo()) {
						if (clipRadioButton != null) {
							clipRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
						}
						if (lastMusicIndex == 1) {
							refreshClipTab();
						}
					}
					if (mediaDatabase.getFxThemeU3DEntity() != null
							&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() == 1
							&& !mediaDatabase.getSoundList().get(0).isCamera
							&& mediaDatabase.getSoundList().get(0).isTheme) {
						// A single theme track that ran to within 150 ms of the old end is
						// stretched to the new total. For example, an old duration of 10000 and an
						// end of 9900 (9900 >= 9850) become a new total of 12000. A track that
						// ended earlier keeps its end time.
						int gVideoEndTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
						if (gVideoEndTime >= (duration - 150)) {
							mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
						}
					}

					if (mediaDatabase != null && mediaDatabase.hasVideo()) {
						if (clipRadioButton != null) {
							clipRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
						}
					} else {
						if (clipRadioButton != null) {
							clipRadioButton
									.setText(com.dravelor.recorder.editor.R.string.setting_clip_duration);
						}
					}

					saveProjectAsync();
				}
			}
			break;

		case 4:
			if (data != null) {
				Logger.info("cxs", "\u9009\u53d6\u56fe\u7247\u8fd4\u56de");
				int duration;
				if (durationScale > 0) {
					duration = (int) (1000 * durationScale);
				} else if (mediaDatabase != null) {
					duration = mediaDatabase.getTotalDuration();
				} else {
					duration = 0;
				}

				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				// The flag defaults to false when the extra is absent. Later results use it to
				// decide whether the clip tab label is refreshed.
				fromChooseEditor = data.getBooleanExtra("isEditorToChooseToEditor", false);
				Logger.info("cxs",
						"list size = " + mediaDatabase.getClipArray().size());

				if ("true".equals(autoSwitchFlag)) {
					if (mediaDatabase.getClipArray().size() > 1) {
						autoSwitchFlag = "false";
					}
				}

				if (EditorChooseActivityTab.isU3DTheme
						&& mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
					mediaDatabase
							.initThemeU3D(
									mediaDatabase.getFxThemeU3DEntity(),
									false,
									mediaType != null
											&& mediaType.equals("image"),
									false);
				}

				if (mediaDatabase.getClipArray().size() > 0) {
					int totalDuration = mediaDatabase.getTotalDuration();
					if (duration == 0) {
						duration = totalDuration;
					}
					// With a U3D theme the project is marked "image/video" and the clip settings
					// button is hidden.
					if (EditorChooseActivityTab.isU3DTheme) {
						mediaType = "image/video";
						mediaDatabase.load_type = "image/video";
						clipSettingBtn.setVisibility(View.GONE);
						if (mediaDatabase.getFxThemeU3DEntity() != null
								&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
								&& mediaDatabase.getSoundList() != null
								&& mediaDatabase.getSoundList().size() == 1
								&& !mediaDatabase.getSoundList().get(0).isCamera
								&& mediaDatabase.getSoundList().get(0).isTheme) {
							int gVideoEndTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
							if (gVideoEndTime >= (duration - 150)) {
								mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
							}
						}
					}

					if (mediaDatabase != null && mediaDatabase.hasVideo()) {
						if (clipRadioButton != null) {
							clipRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
						}
						if (filterRadioButton != null) {
							filterRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
						}
						if (lastMusicIndex == 1) {
							refreshClipTab();
						}
					} else {
						if (clipRadioButton != null) {
							clipRadioButton
									.setText(com.dravelor.recorder.editor.R.string.setting_clip_duration);
						}
						if (filterRadioButton != null) {
							filterRadioButton
									.setText(com.dravelor.recorder.editor.R.string.setting_clip_duration);
						}
					}

					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(totalDuration / 1000f);
					saveProjectAsync();
				}
			}
			break;

		case 5:
			if (data != null) {
				Logger.info("cxs", "手绘图片返回");
				int duration;
				if (durationScale > 0) {
					duration = (int) (1000 * durationScale);
				} else if (mediaDatabase != null) {
					duration = mediaDatabase.getTotalDuration();
				} else {
					duration = 0;
				}

				MediaDatabase tempMediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				Logger.info("cxs",
						"list size = " + tempMediaDatabase.getClipArray().size());

				// The returned clips are spliced in ahead of a trailing append clip, which is
				// taken off and put back last. For example, [A, B, End] plus [X, Y] gives [A, B,
				// X, Y, End]. This needs a current project with at least one clip. Only each
				// clip's path and clipType are copied over.
				MediaClip clip_last = mediaDatabase.getClipArray().get(
						mediaDatabase.getClipArray().size() - 1);
				if (clip_last.isAppendClip) {
					mediaDatabase.getClipArray().remove(
							mediaDatabase.getClipArray().size() - 1);
				} else {
					clip_last = null;
				}

				for (int i = 0; i < tempMediaDatabase.getClipArray().size(); i++) {
					mediaDatabase.addClip(tempMediaDatabase.getClip(i).path,
							tempMediaDatabase.getClip(i).clipType);
				}

				if (clip_last != null) {
					mediaDatabase.getClipArray().add(clip_last);
				}

				if ("true".equals(autoSwitchFlag)) {
					if (mediaDatabase.getClipArray().size() > 1) {
						autoSwitchFlag = "false";
					}
				}

				if (EditorChooseActivityTab.isU3DTheme
						&& mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
					mediaDatabase
							.initThemeU3D(
									mediaDatabase.getFxThemeU3DEntity(),
									false,
									mediaType != null
											&& mediaType.equals("image"),
									false);
				}

				if (mediaDatabase.getClipArray().size() > 0) {
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					int totalDuration = mediaDatabase.getTotalDuration();
					if (duration == 0) {
						duration = totalDuration;
					}
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar.setMax(totalDuration / 1000f);
					if (EditorChooseActivityTab.isU3DTheme
							&& mediaDatabase.getFxThemeU3DEntity() != null
							&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() == 1
							&& !mediaDatabase.getSoundList().get(0).isCamera
							&& mediaDatabase.getSoundList().get(0).isTheme) {
						int gVideoEndTime = mediaDatabase.getSoundList().get(0).gVideoEndTime;
						if (gVideoEndTime >= (duration - 150)) {
							mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDuration;
						}
					}

					// Unlike the other cases, there is no null check on clipRadioButton here.
					if (mediaDatabase != null && mediaDatabase.hasVideo()) {
						clipRadioButton.setText(com.dravelor.recorder.editor.R.string.clip);
					} else {
						clipRadioButton
								.setText(com.dravelor.recorder.editor.R.string.setting_clip_duration);
					}

					saveProjectAsync();
				}
			}
			break;

		case 18:
			if (data != null) {
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				isBackgroundChanged = true;
				isExportStarted = false;
				outputWidth = 0;
				outputHeight = 0;
				isDragEnabled = true;
				mediaDatabase.setCurrentClip(0);
				FxConfig.forceSoftwareDecode = true;
				saveProjectAsync();
			}
			break;
		case 11:
			// Only resultCode 11 is accepted, and data is read without a null check.
			if (resultCode == 11) {
				autoPlayEnabled = true;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				saveProjectAsync();

				if (mediaDatabase.getClipArray().size() > 0) {
					currentClipIndex = -1;
					isBackgroundChanged = true;
					isExportStarted = false;
					outputWidth = 0;
					outputHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000f);
					saveProjectAsync();
				}
			}
			break;

		case 15:
			// This case rebuilds the seek bar but does not save the project.
			if (resultCode == 15) {
				autoPlayEnabled = true;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				if (mediaDatabase.getClipArray().size() > 0) {
					currentClipIndex = -1;
					isBackgroundChanged = true;
					isExportStarted = false;
					outputWidth = 0;
					outputHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000f);
				}
			}
			break;

		case 20:
			if (data != null) {
				ArrayList list = data
						.getParcelableArrayListExtra("SortResult");
				if (sortHelper != null) {
					sortHelper.setSortResult(list);
				}
			}
			break;
		case 2:
			// Only these six result codes reload the project. Each also turns off
			// FxConfig.previewEnabled.
			if (resultCode == 2 || resultCode == 6 || resultCode == 7
					|| resultCode == 8 || resultCode == 9 || resultCode == 19) {
				autoPlayEnabled = true;
				FxConfig.previewEnabled = false;
				mediaDatabase = (MediaDatabase) data
						.getSerializableExtra("serializableImgData");
				if (mediaDatabase.getClipArray().size() > 0) {
					currentClipIndex = -1;
					isBackgroundChanged = true;
					isExportStarted = false;
					outputWidth = 0;
					outputHeight = 0;
					mediaDatabase.setCurrentClip(0);
					currentClip = mediaDatabase.getCurrentClip();
					mediaDatabase.isExecution = true;
					progressSeekBar.setList(mediaDatabase);
					progressSeekBar
							.setMax(mediaDatabase.getTotalDuration() / 1000f);
					saveProjectAsync();
				}
			}
			break;

		case 16:
			// No data means the editor stays open. Data without the "exportend" extra counts as a
			// finished export and closes the activity.
			boolean isExportEnd = false;
			if (data != null) {
				isExportEnd = data.getBooleanExtra("exportend", true);
			}
			if (isExportEnd) {
				finish();
			} else {
				refreshVideoLayout();
			}
			break;

		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					int filtermode = extras.getInt("filtermode");
					mediaDatabase.setmFilterMode(filtermode);
					if (mediaDatabase != null) {
						// The filter goes onto the project and onto clips whose mediaType is 0.
						// Other clips keep their own filter.
						for (MediaClip l : mediaDatabase.getClipArray()) {
							if (l.mediaType == 0) {
								l.setFilterMode(filtermode);
							}
						}
					}
					ToastUtil.showResTextWithGravity(com.dravelor.recorder.editor.R.string.editor_fx_info,
							-1, 1);

				}
			}
			break;

		case 12:
			SoundEntity musicSound = null;
			if (data != null) {
				boolean isVideosMuteFlag = data.getBooleanExtra(
						"isVideosMuteFlag", false);
				if (isVideosMuteFlag) {
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
					mediaDatabase.isVideosMute = data.getBooleanExtra(
							"isVideosMute", false);
				} else {
					musicSound = (SoundEntity) data
							.getSerializableExtra("item");
					mediaDatabase = (MediaDatabase) data
							.getSerializableExtra("serializableImgData");
				}
			} else if (resultCode == 0 && data == null) {
				// With no data and RESULT_CANCELED, the pick is taken from the static
				// selectedSound. That field is then set back to null so the same sound is not
				// applied twice.
				musicSound = MusicActivityNew.selectedSound;
				if (musicSound != null) {
					MusicActivityNew.selectedSound = null;
				}
			}

			// On the mute path musicSound is still null, so the existing sound list is kept.
			if (mediaDatabase != null && musicSound != null) {
				// A chosen sound replaces every existing sound rather than adding to them.
				if (mediaDatabase.getSoundList() != null) {
					mediaDatabase.getSoundList().clear();
					mediaDatabase.upCameraClipAudio();
				}

				musicSound.gVideoStartTime = 0;
				// 得到总时长
				musicSound.gVideoEndTime = mediaDatabase.getTotalDuration();
				// If the project total is 0, the end time falls back to the player's length in
				// seconds times 1000, then to durationScale times 1000. Otherwise it stays 0.
				if (musicSound.gVideoEndTime == 0) {
					if (playerController2 != null && playerController2.getPlayer() != null) {
						musicSound.gVideoEndTime = (int) (playerController2
								.getPlayer().getTotalTime() * 1000);
					} else if (durationScale > 0) {
						musicSound.gVideoEndTime = (int) (1000 * durationScale);
					}
				}

				mediaDatabase.addSoundEntity(musicSound);
			}

			if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
				autoPlayEnabled = true;
				currentClipIndex = -1;
				isBackgroundChanged = true;
				isExportStarted = false;
				outputWidth = 0;
				outputHeight = 0;
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
				mediaDatabase.isExecution = true;
				progressSeekBar.setList(mediaDatabase);
				progressSeekBar
						.setMax(mediaDatabase.getTotalDuration() / 1000f);
				saveProjectAsync();
			}

			if (mediaDatabase != null && mediaDatabase.getSoundList() != null
					&& mediaDatabase.getSoundList().size() > 0) {
				SoundEntity mSoundEntity = mediaDatabase.getSoundList().get(0);
				updateMusicVolumeUi(mSoundEntity);
			} else {
				updateMusicVolumeUi(null);
			}

			// 非傻瓜式编辑模式
			if (!"editor_mode_easy"
					.equalsIgnoreCase(editorMode)) {

				// Theme music is applied only when the sound carries a non-empty musicTimeStamp.
				if (musicSound != null) {
					String musicPath = musicSound.musicTimeStamp;
					if (musicPath != null && !"".equals(musicPath)) {
						applyThemeMusic(pendingMusicIndex);
					}
				}

				// editorState 2 shows its sound in the draw panel views; any other state uses the
				// music panel views.
				if (editorState == 2) {
					if (mediaDatabase != null
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() > 0) {

						addMusicLayout.setVisibility(View.GONE);
						drawPanelLayout.setVisibility(View.VISIBLE);

						titleText.setVisibility(View.VISIBLE);
						deleteMusicLayout.setVisibility(View.VISIBLE);

						SoundEntity item = mediaDatabase.getSoundList().get(0);
						musicNameText.setText(item.name);
						titleText.setText(SystemUtility
								.getTimeMinSecFormt(item.duration));
					} else {

						addMusicLayout.setVisibility(View.VISIBLE);
						drawPanelLayout.setVisibility(View.GONE);

						titleText.setVisibility(View.GONE);
						deleteMusicLayout.setVisibility(View.GONE);

					}
				} else {
					if (mediaDatabase != null
							&& mediaDatabase.getSoundList() != null
							&& mediaDatabase.getSoundList().size() > 0) {

						addSoundLayout.setVisibility(View.GONE);
						musicPanelLayout.setVisibility(View.VISIBLE);

						soundDurationText.setVisibility(View.VISIBLE);
						bottomBar2.setVisibility(View.VISIBLE);

						SoundEntity item = mediaDatabase.getSoundList().get(0);
						durationText2.setText(item.name);
						soundDurationText.setText(SystemUtility
								.getTimeMinSecFormt(item.duration));
					} else {

						addSoundLayout.setVisibility(View.VISIBLE);
						musicPanelLayout.setVisibility(View.GONE);

						soundDurationText.setVisibility(View.GONE);
						bottomBar2.setVisibility(View.GONE);

					}

				}
			}
			// Message 44 is sent at the end of every music result, but only when playbackHandler
			// exists.
			Message msg = new Message();
			msg.what = 44;
			Handler playbackHandler = this.playbackHandler;
			if(playbackHandler != null){
				playbackHandler.sendMessage(msg);
			}
			break;

		default:
			break;

		}

	}

}
