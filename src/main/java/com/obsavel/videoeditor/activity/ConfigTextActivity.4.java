package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import hl.productor.fxlib.MediaType2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import app.util.Md5Util;
import app.util.DialogUtils;
import util.FileUtil;
import app.media.BitmapUtils;
import app.download.DownloadListener2;
import app.prefs2.ClipManager;
import app.editor.adapter.FontAdapter;
import editor.render.MyView;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.MyFontEntity;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * Text-effect editing screen. It keeps the project's text entries, the font picker list, the
 * export space check and video seeking in step with the timeline.
 */
public class ConfigTextActivity extends BaseActivity implements
		TextTimelineView.TimelineListener, DownloadListener2 {
	private boolean isPlaying = false;

	/**
	 * "9" is always the second entry of the font list that refreshFontList builds.
	 */
	private String fontType = "9";
	float currentTime = 0.0F;
	private MyView mediaPlayer;

	private ImageButton boxDeleteBtn;

	ViewPager viewPager;

	private int currentTimeMs;

	private static int screenWidth;
	private static int screenHeight;
	public static int glViewWidth;
	public static int glViewHeight;
	private boolean fontScanDone;
	private boolean fontScanTimedOut;


	private ClipManager clipTimeHelper;
	private ArrayList<TextEntity> textEntities;
	private MediaDatabase mediaDatabase;
	TextEntity currentTextEntity;	//当前选中的特效

	/**
	 * 音乐剪辑 服务
	 */
	private AudioClipService audioClipService = null;
	/**
	 * 配音 剪辑 和播放 服务
	 */
	private VoiceClipService voiceClipService = null;
	/**
	 * 音效 播放服务
	 */
	private FxSoundService fxSoundService = null;


	private int clipIndex = 0;



	boolean hasTextList = false;
	private boolean fontRefreshPending = false;

	Handler handler;
	private ConfigTextActivity activity;

	private RecyclerView fontRecyclerView;
	private FontAdapter fontAdapter;
	private int exportSizeType;
	private PopupWindow popupWindow;
	List<String> fontList;
	int selectedIndex = -1;
	List<String> subtitlePaths = new ArrayList<>();
	ArrayList<String> pathList = new ArrayList<>();
	Boolean fontApplied = Boolean.FALSE;
	private String sourceTag = "";

	/**
	 * 检查导出所需的存储空间是否足够
	 */
	private boolean isEnoughSpace() {
		Logger.i("ConfigTextActivity", "isEnoughSpace() is called~");
		int maxSize = Math.max(screenWidth, screenHeight);
		int minSize = Math.min(screenWidth, screenHeight);
		int glWidth = glViewWidth;
		int glHeight = glViewHeight;
		// Fits the preview's aspect ratio into the screen's long and short sides by shrinking one
		// of them, with integer truncation. Example: a 1920x1080 screen and a 1080x1080 preview
		// give a ratio of 1.0, which is at most 1.78, so maxSize = 1080*1080/1080 = 1080.
		if (glWidth * 1.0F / glHeight <= maxSize * 1.0F / minSize) {
			maxSize = glWidth * minSize / glHeight;
		} else {
			minSize = glHeight * maxSize / glWidth;
		}
		ClipManager clipManager = new ClipManager(activity, null, null);
		clipManager.setMediaDatabase(mediaDatabase);
		float duration = clipManager.getRenderData().getTotalDuration();
		if (duration == 0.0F) {
			duration = clipManager.getRenderData().getTotalDuration();
		}
		MyView.setExportSizeType(exportSizeType);
		int[] exportSize = MyView.computeExportSize(clipManager.getRenderData(), maxSize, minSize);
		int exportWidth = exportSize[0];
		int exportHeight = exportSize[1];
		int clipCount = mediaDatabase.getClipArray().size();
		// 预估导出所需空间(KB)
		long needSpace = ((long) (exportWidth * exportHeight * duration * 3.2) + (long) (duration * 40960.0F)) / 1024L;
		int storageType;
		if (VideoEditorApplication.useSecondStorage()) {
			storageType = 2;
		} else {
			storageType = 1;
		}
		long freeSpace = Tools.getFreeSpaceKb(storageType);
		Tools.logExportSpace(freeSpace, needSpace, exportWidth, exportHeight, 0L);
		if (needSpace > freeSpace) {
			if (!VideoEditorApplication.hasTwoStorages) {
				// needSpace and freeSpace are in KB, and << 10 turns them back into bytes for
				// display.
				String sizeInfo = getResources().getString(com.dravelor.recorder.editor.R.string.share_no_enough_space)
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex_need)
						+ " " + FileUtil.formatSize(needSpace << 10, 1073741824L) + ". "
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex_cur)
						+ " " + FileUtil.formatSize(freeSpace << 10, 1073741824L) + ". "
						+ getResources().getString(com.dravelor.recorder.editor.R.string.share_please_free_your);
				WindowHelper.reportEventWithValue(activity, "NOT_ENOUGHSPACE_EX",
						"clipCount:" + clipCount + " model:" + Build.MODEL + ":" + sizeInfo);
				View.OnClickListener goToClipEditListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						WindowHelper.reportEvent(activity, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						Intent intent = new Intent(activity, EditorClipActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData", mediaDatabase);
						intent.putExtra("editorRenderTime", 0.0);
						intent.putExtra("editorClipIndex", 0);
						intent.putExtra("glWidthEditor", glViewWidth);
						intent.putExtra("glHeightEditor", glViewHeight);
						intent.putExtra("load_type", "image/video");
						intent.putExtra("isShareActivityto", true);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				};
				DialogUtils.showNoEnoughSpaceDialog(activity, sizeInfo, goToClipEditListener);
				Logger.i("ConfigTextActivity", "siezInfo:" + sizeInfo);
				return false;
			}
			// 有两个存储时, 检查另一个存储的空间
			long otherFreeSpace;
			int tipResId;
			int otherStorage;
			if (storageType == 1) {
				otherFreeSpace = Tools.getFreeSpaceKb(2);
				tipResId = com.dravelor.recorder.editor.R.string.export_not_enough_space_change_config_tip_sd_udisk;
				otherStorage = 1;
			} else {
				otherFreeSpace = Tools.getFreeSpaceKb(1);
				tipResId = com.dravelor.recorder.editor.R.string.export_not_enough_space_change_config_tip_udisk_sd;
				otherStorage = 0;
			}
			// Uses >=, so the other storage needs strictly more free space than the estimate,
			// unlike the > test on the current storage.
			if (needSpace >= otherFreeSpace) {
				String sizeInfo = "Have two sd card~"
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex) + ", "
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex_need)
						+ " " + FileUtil.formatSize(needSpace << 10, 1073741824L) + ", "
						+ getResources().getString(com.dravelor.recorder.editor.R.string.noenough_space_ex_cur)
						+ " " + FileUtil.formatSize(otherFreeSpace << 10, 1073741824L);
				WindowHelper.reportEventWithValue(activity, "NOT_ENOUGHSPACE_EX",
						"clipCount:" + clipCount + " model:" + Build.MODEL + ":" + sizeInfo);
				ToastUtil.showToast(sizeInfo, -1, 6000);
				Logger.i("ConfigTextActivity", "siezInfo:" + sizeInfo);
				return false;
			}
			// The other storage has room, so a dialog offers to switch. The method still returns
			// true without waiting for the user's choice.
			showChangeSaveLocationDialog(activity, tipResId, otherStorage);
		}
		Logger.i("ConfigTextActivity", "isEnoughSpace() is end~");
		return true;
	}

	/**
	 * Returns true only when the database exists and holds at least one "image/video" clip.
	 */
	private boolean isExportMediaDataValid(boolean showToast) {
		Logger.i("ConfigTextActivity", "isExportMediaDataValid is called~ showToast\uff1a" + showToast
				+ " mMediaDB:" + mediaDatabase);
		MediaDatabase mediaDB = mediaDatabase;
		if (mediaDB != null && mediaDB.getClipsSize("image/video") > 0) {
			return true;
		}
		if (showToast) {
			ToastUtil.showToast(com.dravelor.recorder.editor.R.string.toast_unexpected_error);
		}
		return false;
	}

	/**
	 * 加载本地字体
	 */
	private void loadLocalFonts() {
		// Each call starts a fresh fontList. refreshFontList must run at most once per scan or
		// entries are duplicated.
		fontScanDone = false;
		fontScanTimedOut = false;
		fontList = new ArrayList<>();
		FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
			@Override
			public void onFailure(String s) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (fontAdapter != null && fontRecyclerView != null) {
								fontAdapter.setFonts(fontList);
								fontAdapter.setSelectedPosition(findFontIndex(fontType));
							}
						}
					});
				}
			}

			@Override
			public void onSuccess(List<Font> list) {
				// A null result leaves fontScanDone false, so the 250 ms fallback still fills the
				// list.
				if (list == null) {
					return;
				}
				fontScanDone = true;
				if (VideoEditorApplication.localFontEntries == null) {
					VideoEditorApplication.localFontEntries = new LinkedHashMap<>();
				}
				boolean isChanged = false;
				for (int i = 0; i < list.size(); i++) {
					// Fonts are keyed by the MD5 of their local path. Keys already in the shared
					// map are skipped, so repeated scans add only new files.
					final String fontKey = Md5Util.md5(list.get(i)
							.getFontLocalPath());
					if (!VideoEditorApplication.localFontEntries
							.containsKey(fontKey)) {
						final String fontName = list.get(i).getFontName();
						try {
							list.get(i).getTypeface(
									new FontTypefaceCallBack() {
										@Override
										public void onFailure(FailureInfo arg0) {
											// A failed or throwing typeface load still records the
											// font, with Typeface.DEFAULT, so every new key gets
											// an entry.
											VideoEditorApplication.localFontEntries
													.put(fontKey,
															new MyFontEntity(
																	Typeface.DEFAULT,
																	fontName));
										}

										@Override
										public void onSuccess(
												String arg0, Typeface arg1) {
											VideoEditorApplication.localFontEntries
													.put(fontKey,
															new MyFontEntity(
																	arg1,
																	fontName));
										}
									});
						} catch (Exception e) {
							VideoEditorApplication.localFontEntries
									.put(fontKey,
											new MyFontEntity(
													Typeface.DEFAULT,
													fontName));
							e.printStackTrace();
						}
						isChanged = true;
					}
				}
				// Skips a second refresh when the 250 ms fallback has already run and no new font
				// was found. refreshFontList only appends, so another call would add the same
				// names again.
				if (fontRefreshPending || isChanged || !fontScanTimedOut) {
					refreshFontList();
				}
				fontRefreshPending = false;
			}
		});

		// While a refresh is pending, no fallback is scheduled and the list waits for the scan
		// callback alone.
		if (fontRefreshPending) {
			return;
		}
		if (handler != null) {
			// 扫描未及时返回时先刷新列表
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!fontScanDone) {
						fontScanTimedOut = true;
						refreshFontList();
					}
				}
			}, 250);
		}
	}


	private List<String> fontNames2;

	List<String> fontNames;

	/**
	 * The list is built as "more_font", then "9", then local font keys with the newest first, then
	 * fontNames without "9" so the default is not listed twice. fontNames must be set before this
	 * runs.
	 */
	private void refreshFontList() {
		fontNames2 = new ArrayList<>();
		if (VideoEditorApplication.localFontEntries != null) {
			for (Map.Entry<String, MyFontEntity> entryset : VideoEditorApplication.localFontEntries
					.entrySet()) {
				fontNames2.add(entryset.getKey());
			}
			Collections.reverse(fontNames2);
		}

		fontList.add("more_font");
		fontList.add("9");
		fontList.addAll(fontNames2);
		for(int i=0; i< fontNames.size(); i++){
			if("9".equals(fontNames.get(i)))
			{}
			else {
				fontList.add(fontNames.get(i));
			}
		}

		// The adapter update is posted to the handler and is skipped while the adapter or list
		// view does not exist.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (fontAdapter != null && fontRecyclerView != null) {
						fontAdapter.setFonts(fontList);
						fontAdapter.setSelectedPosition(findFontIndex(fontType));
					}
				}
			});
		}
	}

	/**
	 * 重新加载字体列表后应用指定字体
	 */
	private void applyFont(final String newFontType) {
		List<String> fonts = fontList;
		// Does nothing once the list holds 100 or more entries.
		if (fonts != null && fonts.size() < 100) {
			loadLocalFonts();
			if (handler != null) {
				// 500 ms comes after the 250 ms fallback in loadLocalFonts, so unless a refresh
				// was pending, the list has been rebuilt once before the font is applied.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (fontAdapter != null && fontRecyclerView != null) {
							fontApplied = Boolean.TRUE;
							if (currentTextEntity != null) {
								if (newFontType == currentTextEntity.font_type) {
									return;
								}
								currentTextEntity.font_type = newFontType;
								updateTextTitle(currentTextEntity.title);
								fontAdapter.setSelectedPosition(findFontIndex(newFontType));
							}
						}
					}
				}, 500);
			}
		}
	}

	/**
	 * 启动加载线程
	 */
	private void startRenderThread(final int start) {
		(new TextStyleLoadThread(this, start)).start();

	}

	private void onMirrorClick() {
		WindowHelper.reportEventWithValue(this, "MIRROR_CLICK",
				"ConfigTextActivity");
		TextEntity tmpElement = currentTextEntity;
		if (tmpElement == null) {
			return;
		}
		// Cycles 0→1→2→3→0. Any other value is left unchanged.
		if (tmpElement.mirrorType == 0) {
			tmpElement.mirrorType = 1;
		} else if (tmpElement.mirrorType == 1) {
			tmpElement.mirrorType = 2;
		} else if (tmpElement.mirrorType == 2) {
			tmpElement.mirrorType = 3;
		} else if (tmpElement.mirrorType == 3) {
			tmpElement.mirrorType = 0;
		}



		// Subtitle-mode text is re-rendered at the preview width. Each click adds its path to
		// subtitlePaths, repeats included.
		if (tmpElement.effectMode == 1) {
			BitmapUtils.renderSubtitleBitmap(tmpElement,glViewWidth);
			subtitlePaths.add(currentTextEntity.subtitleTextPath);
		}
		Message msg = new Message();
		msg.obj = Integer.valueOf(currentTextEntity.effectMode);
		msg.what = 13;
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * 暂停音乐、配音和音效服务
	 */
	private synchronized void pauseMediaClips() {
		if (audioClipService != null) {
			audioClipService.k();
		}
		if (voiceClipService != null) {
			voiceClipService.k();
		}
		if (fxSoundService != null) {
			fxSoundService.l();
		}
	}

	/**
	 * 恢复音乐、配音和音效服务, 服务为空时重新绑定
	 */
	private synchronized void resumeMediaClips() {
		if (audioClipService != null) {
			audioClipService.q();
		} else {
			syncAudioClipService();
		}
		if (voiceClipService != null) {
			voiceClipService.q();
		} else {
			bindVoiceClipService();
		}
		if (fxSoundService != null) {
			fxSoundService.r();
		} else {
			bindFxSoundService();
		}
	}

	private boolean previewStatus;


	private void onVideoPrepared(float m) {
		if (mediaPlayer != null && clipTimeHelper != null) {
			int tmp_cur_clip_index = clipTimeHelper.getClipIndex(m);
			ArrayList<MediaClipEntity> vtArray = clipTimeHelper.getRenderData().getClipList();
			if (vtArray == null) {
				return;
			}

			Logger.i("ClearVideoPath",
					"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
							+ tmp_cur_clip_index);
			// The clip index must fall within vtArray. Image clips have no video to seek.
			MediaClipEntity mapVideoTag = vtArray.get(tmp_cur_clip_index);

			if (mapVideoTag.type == MediaType2.Image) {
				return;
			}
			// Position inside the source file is render time minus the clip's timeline start plus
			// its trim start. Example: 12.5 s, a start of 10 s and a trim of 3 s give 5.5 s, which
			// is sought as 5510 ms with the 10 ms offset.
			final float seekTime = mediaPlayer.getRenderTime()
					- mapVideoTag.gVideoClipStartTime + mapVideoTag.trimStartTime;
			Logger.i("ConfigTextActivity", "prepared==="
					+ mediaPlayer.getRenderTime() + "==="
					+ mapVideoTag.gVideoClipStartTime + "==="
					+ mapVideoTag.trimStartTime
					+ " previewStatus " + previewStatus);
			// Seeks only past 0.1 s and when previewStatus is false. resumeVideoClips is posted
			// either way and runs after the seek.
			if (seekTime > 0.1 && !previewStatus) {
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Logger.i("Seek",
									"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
							mediaPlayer
									.seekVideo((int) ((seekTime)
											* 1000.0f) + 10);
						}
					}, 0);
				}

			}
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mediaPlayer == null) {
							return;
						}
						mediaPlayer.resumeVideoClips();

					}
				}, 0);
			}
		}
	}


	private void onSeekProgress(int progress) {
		// Acts only while playback is stopped and currentTimeMs is non-zero. clipTimeHelper is
		// used without a null check.
		if (!mediaPlayer.isPlaying())
			if (currentTimeMs != 0) {
				// A target equal to currentTimeMs is moved 1 ms earlier, so 5000 becomes 4.999 s.
				if (progress == currentTimeMs) {
					progress = progress - 1;
				}
				float tt = (float) progress / 1000;
				mediaPlayer.seekToTime(tt);

				ArrayList<MediaClipEntity> vtArray = clipTimeHelper.getRenderData().getClipList();
				if (vtArray == null) {
					return;
				}

				MediaClipEntity mapVideoTag = vtArray.get(clipTimeHelper.getClipIndex(tt));
				if (mapVideoTag.type == MediaType2.Video) {
					float seekTime = tt - mapVideoTag.gVideoClipStartTime
							+ mapVideoTag.trimStartTime;
					// Negative in-file positions are not sent, and unlike onVideoPrepared no 10 ms
					// offset is added.
					if(seekTime >= 0){
						mediaPlayer.seekVideo((int) (seekTime * 1000.0f));
					}
				}
			}
	}


}
