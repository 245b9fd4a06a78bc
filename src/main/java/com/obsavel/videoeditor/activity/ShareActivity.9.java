package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.FxPlayer;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppSettings;
import com.obsavel.videoeditor.util.EventTracker;
import app.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.CameraMathUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;
import com.obsavel.videoeditor.windowmanager.VideoItem;
import com.obsavel.videoeditor.windowmanager.VideoDatabase;
import hl.productor.glview.GLViewPlayer;
import hl.productor.fxlib.FxLibConfig;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.draft.DraftEntity;

public class ShareActivity extends BaseActivity  implements VSApiInterFace
{
	private Context context;
	
	private Toolbar toolbar;
	
	private boolean isInSharing = false;
	Dialog modeDialog = null;
	private ScrollView mMainScroll;
	private RelativeLayout relativeLayout;
	private int maxWidth;
	private int maxHeight;
	private MediaDatabase mediaDatabase;
	private int glViewWidth;
	private int glViewHeight;
	int exportState = 0;
	boolean busy = false;

	String instagramMarketUrl = VideoEditorApplication.marketUrl + "apps/details?id=com.instagram.android";
	String whatsappMarketUrl = VideoEditorApplication.marketUrl + "apps/details?id=com.whatsapp";
	String wechatUrl = "http://weixin.qq.com/";
	String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
	Messenger messenger = null;
	Dialog dialog = null;
	boolean shareFlag = false;
	int shareCount = 0;

	private boolean exportCancelled = false;
	private int exportType = -1;
	private String editorType = "";
	private boolean exportStarted = false;
	private float bytesPerPixel = 0.0F;

	private FrameLayout frameLayout;


	private int exportSource =0;
	private int exportMode2 =0;//导出模式：1快速，2高清，3 1080P
	private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
			"UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "AA_HELVETICA"};
	public static boolean enableAds = false;
	/**
	 * Sends one analytics event per feature used in the current project. It returns early without
	 * a database, a context or clips.
	 */
	private void reportExportStats2() {
		Logger.debug("ShareActivity", "addExportVideoInfoToUmeng() is called~");
		if (mediaDatabase == null) {
			return;
		}
		if (context == null) {
			return;
		}
		int i = 0;
		// The new-clip event is sent at most once per export, however many clips have type 1.
		boolean bVideoNewClip = false;
		ArrayList<MediaClip> arrayClip = mediaDatabase.getClipArray();
		if (arrayClip == null || arrayClip.size() == 0) {
			return;
		}
		int clipsize = arrayClip.size();
		for (i = 0; i < clipsize; i++) {
			MediaClip mediaClip = arrayClip.get(i);
			if (mediaClip.lastRotation > 0) {
				// 旋转
				AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_ROTATE");
			}
			// Only rate codes 1 to 4 are reported. Other positive values send no speed event.
			if (mediaClip.ffVideoRate > 0) {
				// 快放
				switch (mediaClip.ffVideoRate) {
				case 1:
					AnalyticsHelper.onEvent(context, "FF_EXPORT_1_4X");
					break;
				case 2:
					AnalyticsHelper.onEvent(context, "FF_EXPORT_1_2X");
					break;
				case 3:
					AnalyticsHelper.onEvent(context, "FF_EXPORT_2X");
					break;
				case 4:
					AnalyticsHelper.onEvent(context, "FF_EXPORT_4X");
					break;
				}
			}
			// The bounds check keeps out-of-range transition indexes from reaching the name table.
			if (mediaClip.fxTransEntityNew.index >= 0
					&& mediaClip.fxTransEntityNew.index < ConfigTransActivity.transEventNames.length) {
				Logger.debug("ShareActivity", "OUTPUT_TRANS_3D_INDEX:"
						+ mediaClip.fxTransEntityNew.index + " "
						+ ConfigTransActivity.transEventNames[mediaClip.fxTransEntityNew.index]);
				AnalyticsHelper.onEvent(context,
						ConfigTransActivity.transEventNames[mediaClip.fxTransEntityNew.index]);
			}
			if (mediaClip.clipType == 1 && !bVideoNewClip) {
				// 新景场
				bVideoNewClip = true;
			}
		}
		if (bVideoNewClip) {
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_NEW_CLIP");
		}
		ArrayList<FxStickerEntity> stickerList = mediaDatabase
				.getStickerList();
		if (stickerList != null && stickerList.size() != 0) {
			// 贴纸
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_WITH_STICKER");
			com.obsavel.videoeditor.windowmanager.Statistics.AnalyticsTracker.getInstance(context).logEvent("EXPORT_MOVIES_STICKER", "ShareResultActivity");
			for (FxStickerEntity fxStickerEntity : stickerList) {
				String resName = fxStickerEntity.resName;
				AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_WITH_STICKER_ID",resName);
				// A five-character resName is reported as an emoji. A null resName falls to the
				// else branch and is concatenated as "null".
				if(resName!=null&&resName.length()==5){
					AnalyticsHelper.onEvent(context, "EMOJI_OUTPUT_"+resName.toUpperCase());
				}else{
					AnalyticsHelper.onEvent(context, "X_OUTPUT_STICKER"+resName);
				}
				// 拖动贴纸
				if (fxStickerEntity.moveDragList.size() > 0) {
					AnalyticsHelper
							.onEvent(context, "OUTPUT_VIDEO_STICKER_DRAG_POINT");
				}
			}

		}
		ArrayList<FxStickerEntity> waterList = mediaDatabase
				.getWaterMarkStickerList();
		if (waterList != null && waterList.size() != 0) {
			// 水印
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_WATERMARK");
		}
		ArrayList<FxStickerEntity> drawList = mediaDatabase.getDrawStickerList();
		if (drawList != null && drawList.size() != 0) {
			// 手绘
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_DRAWSTICKER");
			for (FxStickerEntity fxStickerEntity : drawList) {
				// 拖动贴纸
				if (fxStickerEntity.moveDragList.size() > 0) {
					AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_DRAW_DRAG_POINT");
				}
			}
		}

		ArrayList<TextEntity> textList = mediaDatabase.getTextList();
		if (textList != null && textList.size() != 0) {
			// 字幕
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_TEXT");
			for (TextEntity textEntity : textList) {
				String font_type = textEntity.font_type;

				// Only numeric font types below fontNames.length map to a name. Anything else
				// counts as OTHER.
				if (CameraMathUtil.isNumeric(font_type)&&Integer.valueOf(font_type)<fontNames.length) {
					AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_FONT_TYPE_"+fontNames[Integer.valueOf(font_type)]);
				}else{
					AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_FONT_TYPE_OTHER");
				}
				if (textEntity.moveDragList.size() > 0) {
					AnalyticsHelper
							.onEvent(context, "OUTPUT_VIDEO_TEXT_DRAG_POINT");
				}
			}
		}

		ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
		if (voiceList != null && voiceList.size() > 0) {
			// 录音
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_VOICE");
		}

		ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
		if (musicList != null && musicList.size() > 0) {
			// 添加音乐
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_MUSIC");
			// Only the first music entry is matched. The loop stops at the first hit, so at most
			// one EXPORT_INSIDE_ event is sent.
			for (String key : VideoEditorApplication.getDownloadMaterialPathMap().keySet()) {
				Map editorMusicInfo = (Map) VideoEditorApplication.getDownloadMaterialPathMap().get(key);
				if (editorMusicInfo == null) {
					continue;
				}
				// 使用系统的歌曲
				String musicPath = musicList.get(0).path.toUpperCase();
				if (musicPath != null
						&& musicPath
								.contains(((String) editorMusicInfo
										.get("fileName")).toUpperCase())) {
					AnalyticsHelper
							.onEvent(context, "EXPORT_INSIDE_" + FileUtil.removeExtension(((String) editorMusicInfo
									.get("fileName")).toUpperCase()));
					break;
				}
			}
		}

		// A square flag or videoMode 1 both count as square.
		if (mediaDatabase.squareModeEnabled||mediaDatabase.videoMode==1) {
			// 正方形模式
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_MODE_SQUARE");
		} else {
			// 智能模式
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_MODE_SMART");
		}
		// Colors other than 1, 2 and 3 send no background event.
		if (mediaDatabase.background_color == 1) {
			// 白色
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_BACKGROUND_COLOR_WHITE");
		} else if (mediaDatabase.background_color == 2) {
			// 黑色
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_BACKGROUND_COLOR_BLACK");
		}else if (mediaDatabase.background_color == 3) {
			// 模糊
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_BACKGROUND_COLOR_GAUSE");
		}


		if (mediaDatabase.getFxThemeU3DEntity() != null) {
			// "3D主题使用量"
			int theme_id = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
			AnalyticsHelper.onEvent(context, "OUTPUT_VIDEO_WITH_3DTHEME",theme_id+"");
		}
		// Fires whenever the list exists, even when it is empty.
		if (mediaDatabase.getFxSoundEntityList() != null) {
			// 主题音乐
			AnalyticsHelper.onEvent(context, "OUTPUT_FX_SOUND");
		}

		Logger.debug("ShareActivity", "addExportVideoInfoToUmeng() is end~");
	}

	private void reportExportResult() {
		// With no editor type, nothing is reported.
		if (editorType.equals("")) {
			return;
		}
		JSONObject eventObject = new JSONObject();
		try {
			if (editorType.equals("trim")) {
				eventObject.put("快速剪切导出成功", "是");

				com.obsavel.videoeditor.windowmanager.Statistics.AnalyticsTracker.getInstance(context).logEvent("EXPORT_MOVIES_TRIM", "ShareResultActivity");
			}else if (editorType.equals("mp3")) {
				com.obsavel.videoeditor.windowmanager.Statistics.AnalyticsTracker.getInstance(context).logEvent("EXPORT_MOVIES_MP3", "ShareResultActivity");
				eventObject.put("视频转MP3导出成功", "是");
			} else if (editorType.equals("compress")||editorType.equals("compress_send")) {
				com.obsavel.videoeditor.windowmanager.Statistics.AnalyticsTracker.getInstance(context).logEvent("EXPORT_MOVIES_COMPASS", "ShareResultActivity");
				eventObject.put("视频压缩导出成功", "是");
			} else if (editorType.equals("multi_trim")) {
				eventObject.put("多段剪切导出成功", "是");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent for any non-empty editorType, even unknown ones with an empty object. A JSON
		// failure still reaches this line.
		EventTracker.trackEvent("视频导出成功", eventObject);
	}

	/**
	 * 初始化分享的模式，如1080P和默认的
	 */
	private void setupExportModes() {
		if (VideoEditorApplication.getInstance().galleryVaultInfo != null) {
			toolbar.setTitle(getResources().getText(R.string.export_video_mode_chooser_title_tips).toString());
			((RelativeLayout) findViewById(R.id.rl_export_mode_galleryvault))
					.setVisibility(View.VISIBLE);
			mMainScroll.setVisibility(View.GONE);

			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.debug("ShareActivity", "export btn onClick is called~ MyView.beginOutPut:"+GLViewPlayer.beginOutPut);
					if (isClickTooFast()) {
						return;
					}
					// A static flag, so an export already running anywhere blocks a second start.
					if (GLViewPlayer.beginOutPut) {
						return;
					}
					// Source 15 exports without marking exportStarted.
					if (exportSource != 15) {
						exportStarted = true;
					}
					JSONObject eventObject = new JSONObject();
					try {
						switch (v.getId()) {
							case R.id.ll_fast_mode_galleryvault:
								eventObject.put("方式", "快速导出");
								Logger.debug("ShareActivity", "mode_fast export btn onClick is called~");
								AnalyticsHelper.onEvent(context,"OUTPUT_CLICK_COMPRESS_QUALITY");
								// Saved quality is 0/1/2, while exportMode2 is 1/2/3 for the same
								// choices.
								AppSettings.saveExportQuality(context, 0);
								exportMode2 =1;
								if (modeDialog != null && modeDialog.isShowing())
								{
									modeDialog.dismiss();
									modeDialog = null;
								}
								break;
							case R.id.ll_HD_mode_galleryvault:
								eventObject.put("方式", "高清导出");
								Logger.debug("ShareActivity", "mode_hd export btn onClick is called~");
								AnalyticsHelper.onEvent(context,"OUTPUT_CLICK_KEEP_QUALITY");
								AppSettings.saveExportQuality(context, 1);
								exportMode2 =2;
								if (modeDialog != null && modeDialog.isShowing())
								{
									modeDialog.dismiss();
									modeDialog = null;
								}
								break;
							// The 1080 case leaves modeDialog as it is, unlike the other two.
							case R.id.ll_1080HD_mode_pro:
							case R.id.ll_1080HD_mode_galleryvault:
								eventObject.put("方式", "1080高清导出");
								Logger.debug("ShareActivity", "mode_1080p_pro export btn onClick is called~");
								AnalyticsHelper.onEvent(context,"OUTPUT_CLICK_1080P_QUALITY");
								AppSettings.saveExportQuality(context, 2);
								exportMode2 =3;
								AnalyticsHelper.onEvent(context,"OUTPUT_CLICK_1080P_QUALITY_PRO");
								break;
						}
						EventTracker.trackEvent("点击选择导出",eventObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 1080 mode forces 1080x1920. Other modes restore the defaults only when both
					// are nonzero; otherwise the export size keeps whatever an earlier pick set.
					if (exportMode2 == 3) {
						FxLibConfig.exportWidth = 1080;
						FxLibConfig.exportHeight = 1920;
					} else if (FxLibConfig.defaultExportWidth != 0&&FxLibConfig.defaultExportHeight!=0) {
						FxLibConfig.exportWidth = FxLibConfig.defaultExportWidth;
						FxLibConfig.exportHeight = FxLibConfig.defaultExportHeight;
					}
					// Runs even when the view id matched no case; exportMode2 then keeps its
					// previous value.
					startExport(1, null);
				}
			};

			((LinearLayout) findViewById(R.id.ll_fast_mode_galleryvault))
					.setOnClickListener(onClickListener);
			((LinearLayout) findViewById(R.id.ll_HD_mode_galleryvault))
					.setOnClickListener(onClickListener);
		} else {
			final RelativeLayout hide_video_rl = (RelativeLayout) findViewById(R.id.rl_galleryvault_hide_video);
			final RelativeLayout extesions_line_rl = (RelativeLayout) findViewById(R.id.rl_extesions_line);

			// Continues only when exportState is 1 or 4 and exportType is not 1. Otherwise both
			// rows are hidden and nothing is wired.
			if ((1 == exportState
					|| 4 == exportState) && exportType != 1) {
				VideoEditorApplication.getInstance().getDraftManager().setCurrentDraft((DraftEntity) null);
			} else {
				hide_video_rl.setVisibility(View.GONE);
				extesions_line_rl.setVisibility(View.GONE);
				return;
			}

			hide_video_rl.setVisibility(View.GONE);
			extesions_line_rl.setVisibility(View.VISIBLE);

			hide_video_rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsHelper.onEvent(ShareActivity.this,"LEAD_EXPORT_CLICK","导出界面");
					// Tries the app URI first and falls back to the web URL when no activity can
					// handle it.
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("fb://page/000000000000000")));
					}
					catch (Exception e) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://m.facebook.com/sampleeditorapp")));
					}

				}
			});

		}
	}

	/**
	 * 检查分享前的空间是否足够
	 */
	private boolean checkEnoughSpace() {
		Logger.debug("ShareActivity", "isEnoughSpace() is called~");
		int maxExportVideoW = maxWidth;
		int maxExportVideoH = maxHeight;
		int tmp;
		// Normalizes the box so W is the longer side and H the shorter. For example, 720x1280
		// becomes 1280x720.
		tmp = maxExportVideoW;
		maxExportVideoW = Math.max(maxExportVideoW, maxExportVideoH);
		maxExportVideoH = Math.min(tmp, maxExportVideoH);


		// Fits the GL view's aspect ratio inside the box. A 1080x1080 view in 1280x720 gives W =
		// 720*1080/1080 = 720, so 720x720. Both GL sizes must be nonzero, because the integer
		// division throws otherwise.
		if ((glViewWidth * 1.0f / glViewHeight) <= (maxExportVideoW * 1.0f / maxExportVideoH)) {
			maxExportVideoW = maxExportVideoH * glViewWidth / glViewHeight;
		} else {
			maxExportVideoH = maxExportVideoW * glViewHeight / glViewWidth;
		}

		int wh[] = null;
		FxPlayer player = new FxPlayer(context, null, null);
		player.setMediaDatabase(mediaDatabase);
		// Computed only while still 0, so later calls reuse the first value even if the media
		// changes.
		if (bytesPerPixel == 0) {
			bytesPerPixel = player.getMediaData().getBytesPerPixel();
		}

		// The export mode is set on GLViewPlayer before the export size is calculated.
		GLViewPlayer.setExportMode(exportMode2);
		wh = GLViewPlayer.calcExportSize(player.getMediaData(),maxExportVideoW, maxExportVideoH);

		int videoW = wh[0];
		int videoH = wh[1];
		boolean ret = true;
		// Needed space below is in KB: pixels × bytesPerPixel × 3.2, plus bytesPerPixel × 40960,
		// divided by 1024. For 1280x720 at bytesPerPixel 1.5, that is (4423680 + 61440) / 1024 =
		// 4380 KB.
		int clipCount = mediaDatabase.getClipArray().size();

		// 所需空间，单位KB
		long needSpace = ((long) (videoW * videoH * bytesPerPixel * 3.2)
				+ (long) (bytesPerPixel * 40960.0F)) / 1024L;

		long freeSpace = 0;
		int type = 2;
		// type 2 is the second storage and 1 the first. Both are passed to getAvailableSpace.
		if (VideoEditorApplication.isSecondStorageSelected()){
			type = 2;
		}else{
			type = 1;
		}
		freeSpace = Tools.getAvailableSpace(type);
		Tools.logSpaceInfo(freeSpace, needSpace, videoW, videoH, 0L);
		if (needSpace > freeSpace) {
			if(!VideoEditorApplication.hasTwoSdCards){
				// freeSpace is compared in the same KB unit, and << 10 turns KB into bytes for
				// display. For example, 4380 << 10 = 4485120 bytes.
				String siezInfo = getResources().getString(R.string.share_no_enough_space)
						+ getResources().getString(R.string.noenough_space_ex_need) + " "
						+ FileUtil.formatSize(needSpace << 10, 1024L * 1024 * 1024) + ". "
						+ getResources().getString(R.string.noenough_space_ex_cur) + " "
						+ FileUtil.formatSize(freeSpace << 10, 1024L * 1024 * 1024) + ". "
						+ getResources().getString(R.string.share_please_free_your);
				AnalyticsHelper.onEvent(context, "NOT_ENOUGHSPACE_EX", "clipCount:"+ clipCount+ " model:"+ Build.MODEL+ ":"+ siezInfo);
				OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsHelper.onEvent(context, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						Intent intent = new Intent(context,EditorClipActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("serializableImgData",mediaDatabase);
						// 编辑画面需要的宽和高
						intent.putExtra("editorRenderTime",0.0d);
						intent.putExtra("editorClipIndex",0);
						intent.putExtra("glWidthEditor",glViewWidth);
						intent.putExtra("glHeightEditor",glViewHeight);
						intent.putExtra("load_type","image/video");
						intent.putExtra("isShareActivityto",true);
						intent.putExtras(b);
						startActivity(intent);
						finish();
					}

				};
				// Marked as sharing before the dialog appears.
				isInSharing = true;
				DialogUtils.showSdCardNotEnoughDialog(context, siezInfo,onClickListener);
				Logger.debug("ShareActivity","siezInfo:"+siezInfo);
				// Returns false after the dialog is shown. The dialog's button leaves for the clip
				// editor and finishes this activity.
				return false;
			}else{
				int anotherType;
				int anotherTipId;
				// anotherType uses different codes from type: 1 means the second storage and 0
				// means the first, while type uses 2 and 1.
				if(type == 1){
					freeSpace = Tools.getAvailableSpace(2);
					anotherTipId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					anotherType =1;
				}else{
					freeSpace = Tools.getAvailableSpace(1);
					anotherTipId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					anotherType = 0;

				}
				// If the other storage has room, only a toast is shown and the method still
				// returns true, so export goes on.
				if(needSpace < freeSpace){
					showExportedToast(context,anotherTipId,anotherType);
				}else{
					String siezInfo = "Have two sd card~"
							+ getResources().getString(R.string.noenough_space_ex) + ", "
							+ getResources().getString(R.string.noenough_space_ex_need)  + " "
							+ FileUtil.formatSize(needSpace << 10, 1024L * 1024 * 1024) + ", "
							+ getResources().getString(R.string.noenough_space_ex_cur) + " "
							+ FileUtil.formatSize(freeSpace << 10, 1024L * 1024 * 1024);
					AnalyticsHelper.onEvent(context, "NOT_ENOUGHSPACE_EX", "clipCount:"+ clipCount+ " model:"+ Build.MODEL+ ":"+ siezInfo);
					ToastUtil.showToast(siezInfo, -1,6000);
					Logger.debug("ShareActivity","siezInfo:"+siezInfo);
					return false;
				}


			}

		}
		Logger.debug("ShareActivity", "isEnoughSpace() is end~");
		return ret;
	}

	/**
	 * 保存分享的视频路径
	 * @param mPath 导出文件的路径
	 */
	private void saveExportedFile(final String mPath) {
		if(mPath == null){
			return;
		}
		// mPath must be at least 41 characters long, or substring throws.
		Logger.debug("mpath","mpath ="+mPath.substring(41));
		// File probing and the database insert run off the UI thread.
		new Thread(new Runnable() {
			private String path = mPath;

			@Override
			public void run() {
				// The path must contain "edited". The item name is the rest of the path from
				// there.
				int index = path.indexOf("edited");
				final int length = path.length();
				final String s = path.substring(index, length);
				final VideoItem item = new VideoItem();
				item.setName(s);
				item.setPath(path);
				item.setStatus(0);
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				item.setDate("" + format.format(new Date()));
				int[] tmp = Tools.getVideoRealWidthHeight(path);
				// MP3 duration comes from the launching intent, and is 0 when missing, not from
				// probing the file.
				if (path.endsWith(".mp3")) {
					AnalyticsHelper.onEvent(context,"TOOL_EXPORT_MP3");
					item.setDuration(SystemUtility.getTimeMinSecNoMilliFormt(getIntent()
							.getIntExtra("exportduration", 0)));
					item.setType(1);
				} else {
					item.setDuration(SystemUtility.getTimeMinSecNoMilliFormt((int) tmp[3]));
					item.setType(0);
				}

				item.setSize(FileUtil.getFileSize(path));
				final VideoDatabase vd = new VideoDatabase(context);
				vd.insert(item);
				// Sent after the insert so receivers reload the list with the new item.
				final Intent intent = new Intent("videoDbRefresh");
				sendBroadcast(intent);

			}
		}).start();
	}

	@Override
	public void VideoShowActionApiCallBake(String s, int i1, String s1) {
	}

}
