package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.ThirdPartHelper;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppSettings;
import app.util.DialogUtils;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;
import hl.productor.fxlib.FxLibConfig;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class ShareActivity extends BaseActivity implements VSApiInterFace {
	private Context context;
	private MediaDatabase mediaDatabase;
	private FrameLayout frameContainer;
	private int glViewWidth;
	private int glViewHeight;
	private String editorMode;

	public static boolean enableAds;
	public static boolean isFinishingToEditor;
	int exportState = 0;
	public static ShareActivity instance;
	String exportPath;
	boolean busy = false;
	String facebookUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.facebook.katana";
	String whatsappUrl = VideoEditorApplication.marketUrlPrefix + "apps/details?id=com.whatsapp";
	Messenger serviceMessenger = null;
	Dialog progressDialog = null;
	boolean shareEnabled = false;
	ResolveInfo pendingResolveInfo = null;
	int pendingChannel = 0;

	private String exportName = "";
	private int exportMode = 0;
	private boolean exportCancelled = false;
	private int exportType = -1;
	private String editorType = "";
	private int exportMode2 = 0;
	private String sourceActivity = null;
	/**
	 * serviceMessenger is null before the bind completes and again after a disconnect. Every use
	 * has to allow for that.
	 */
	private ServiceConnection bindConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			serviceMessenger = new Messenger(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceMessenger = null;
		}
	};

	private void startExport(int channel, ResolveInfo info) {
		Logger.debug("ShareActivity", "checkFloatPermission is called~");
		if (!isExportDataValid(true)) {
			finish();
			return;
		}
		if (EditorActivity.instance != null) {
			EditorActivity.instance.finish();
			EditorActivity.instance = null;
		}


		// Keep the hardware flags as they were before this method turns any of them off. The
		// background-export button restores them from here.
		FxLibConfig.savedHwEncodeEnable = FxLibConfig.videoHwEncodeEnable;
		Logger.debug("ShareActivity", "exportInFullScreenExportActivity isSWEncodeMode:"
				+ mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:"
				+ FxLibConfig.videoHwEncodeEnable);
		FxLibConfig.savedHwDecodeEnable = FxLibConfig.videoHwDecodeEnable;
		Logger.debug("ShareActivity", "exportInFullScreenExportActivity isSWDecodeMode:"
				+ mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:"
				+ FxLibConfig.videoHwDecodeEnable);
		if (!checkEnoughSpace()) {
			Logger.debug("ShareActivity", "Export Video Space Is Not Enough~");
			return;
		}
		Logger.debug("ShareActivity", "Export Video Space Is Enough~");
		new Thread(new Runnable() {
			@Override
			public void run() {
				reportExportStats2();
			}
		}).start();
		// isDraftExportSuccessful works as a retry ladder. At -1 it is moved to 0 and saved before
		// exporting. If it is still 0 on the next attempt, the first fallback is constant bitrate
		// mode (2). If CBR is already set, the draft is switched to software decode and encode and
		// saved, so later attempts keep that choice.
		if (mediaDatabase.isDraftExportSuccessful == -1) {
			mediaDatabase.isDraftExportSuccessful = 0;
			saveDraft();
		} else if (mediaDatabase.isDraftExportSuccessful == 0) {
			// 2: constant bitrate mode
			if (FxLibConfig.getBitrateMode() != 2) {
				Logger.debug("ShareActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
				AnalyticsHelper.logEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
				FxLibConfig.setBitrateMode(2);
			} else {
				mediaDatabase.isSWDecodeMode = true;
				mediaDatabase.isSWEncodeMode = true;
				saveDraft();
			}
		}
		if (mediaDatabase.isSWDecodeMode) {
			FxLibConfig.videoHwDecodeEnable = false;
		}
		if (mediaDatabase.isSWEncodeMode) {
			FxLibConfig.videoHwEncodeEnable = false;
		} else {
			ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
			int mediaClipSize = 0;
			boolean minHWSupport = false;
			if (mediaClips != null) {
				mediaClipSize = mediaClips.size();
				for (int i = 0; i < mediaClipSize; i++) {
					MediaClip mClip = mediaClips.get(i);
					Logger.debug("ShareActivity", "exportInFullScreenExportActivity cacheImagePath:"
							+ mClip.cacheImagePath);
					int mediaHeight = 0;
					int mediaWidth = 0;
					if (mClip.cacheImagePath != null) {
						mediaWidth = Math.max(mClip.getCachePictrueRealWidth(), mClip.getCachePictrueRealHeight());
						mediaHeight = Math.min(mClip.getCachePictrueRealWidth(), mClip.getCachePictrueRealHeight());
					} else {
						mediaWidth = Math.max(mClip.getWidthReal(), mClip.getHeightReal());
						mediaHeight = Math.min(mClip.getWidthReal(), mClip.getHeightReal());
					}
					// The 176x144 floor is compared orientation-free, as long side against long
					// side and short against short. For example, a 1080x1920 clip becomes
					// 1920x1080 and passes, while 160x120 fails. One passing clip is enough. No
					// clips at all also turns off hardware encode and decode.
					int supportWidth = Math.max(176, 144);
					int supportHeight = Math.min(176, 144);
					Logger.debug("ShareActivity", "exportInFullScreenExportActivity mediaWH["
							+ mediaWidth + "," + mediaHeight + "], supportWH["
							+ supportWidth + "," + supportHeight + "]");
					if (mediaWidth >= supportWidth && mediaHeight >= supportHeight) {
						minHWSupport = true;
						break;
					}
				}
			}
			Logger.debug("ShareActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
			if (!minHWSupport) {
				FxLibConfig.videoHwEncodeEnable = false;
				FxLibConfig.videoHwDecodeEnable = false;
			}
		}
		// From SDK 23 on, background export is switched off. In that case the check below always
		// goes straight to launchExport.
		if (LocaleUtil.getSdkVersion() >= 23) {
			FxLibConfig.backgroundExportSupported = false;
		}
		if (!FxLibConfig.backgroundExportSupported) {
			launchExport(channel, info);
		} else {
			FxLibConfig.backgroundExportChecked = true;
			int rs = AppSettings.getBackgroundExportMode(context, 0);
			Logger.debug("ShareActivity", "checkFloatPermission video_export_background:"
					+ rs + " video_hw_encode_enable:"
					+ FxLibConfig.videoHwEncodeEnable);
			// rs == 1 means the user already picked foreground export, set by the dialog below or
			// by launchExport. Hardware encoding also skips the prompt.
			if (rs == 1
					|| FxLibConfig.videoHwEncodeEnable) {
				launchExport(channel, info);
			} else {
				if(PermissionUtil.hasFloatPermission(this)){
					//如果已经有权限，以背景导出
					launchExport(channel, info);
				}else if (LocaleUtil.getSdkVersion() < 23) {
					progressDialog = DialogUtils.showVerticalButtonTips(
							this,
							"",
							getString(R.string.export_dialog_msg),
							false,
							new OnClickListener() {//背景导出
								@Override
								public void onClick(View v) {
									// background
									AnalyticsHelper.logEvent(ShareActivity.this, "OUTPUT_BACKGROUND");
									// Choosing background does not start an export here. It
									// restores the saved hardware flags, rolls a draft status of 0
									// back to -1 so the retry ladder starts over, and opens the
									// permission settings.
									shareEnabled = true;
									FxLibConfig.videoHwEncodeEnable = FxLibConfig.savedHwEncodeEnable;
									FxLibConfig.videoHwDecodeEnable = FxLibConfig.savedHwDecodeEnable;
									if ((mediaDatabase != null)
											&& (mediaDatabase.isDraftExportSuccessful == 0)) {
										mediaDatabase.isDraftExportSuccessful = -1;
										saveDraft();
									}
									PermissionUtil.openPermissionSettings(ShareActivity.this,getPackageName());
								}
							}, new OnClickListener() {//以前台的方式导出
								@Override
								public void onClick(View v) {
									// foreground
									AnalyticsHelper.logEvent(ShareActivity.this, "OUTPUT_FOREGROUND");
									// Saving mode 1 makes the next startExport skip this dialog.
									AppSettings.setBackgroundExportMode(ShareActivity.this, 1);
									AppSettings.setBackgroundExportPrompt(ShareActivity.this, -1);
									launchExport(channel, info);
								}
							});
					// The dialog must contain bt_dialog_ok and bt_dialog_cancel, because their
					// labels are replaced after it is built.
					Button button1 = (Button) progressDialog.findViewById(R.id.bt_dialog_ok);
					button1.setText(R.string.export_dialog_ok);
					Button button2 = (Button) progressDialog.findViewById(R.id.bt_dialog_cancel);
					button2.setText(R.string.export_dialog_cancel);
					progressDialog.show();
				} else {
					launchExport(channel, info);
				}
			}
		}
	}


	/**
	 * Valid only when the database exists and has at least one image/video clip. The analytics
	 * event tells a null database apart from an empty one.
	 */
	private boolean isExportDataValid(boolean showToast) {
		Logger.debug("ShareActivity", "isExportMediaDataValid is called~ showToast："
				+ showToast + " mMediaDB:" + mediaDatabase);
		if (mediaDatabase != null && mediaDatabase.getClipsSize("image/video") > 0){
			return true;
		}
		if (showToast) {
			ToastUtil.show(R.string.toast_unexpected_error);
		}
		if(mediaDatabase == null) {
			AnalyticsHelper.logEvent(this, "EXPORT_MEDIADB_INVALID_IS_NULL");
		} else {
			AnalyticsHelper.logEvent(this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
		}
		return false;
	}

	private void launchExport(int channelParam, ResolveInfo infoParam) {
		Logger.debug("ShareActivity", "exportInFullScreenExportActivity showExportDialog---77777");
			if (LocaleUtil.getSdkVersion() >= 18) {
				if (FxLibConfig.videoHwEncodeEnable) {
					if (FxLibConfig.videoHwDecodeEnable) {
						AnalyticsHelper.logEvent(context, "EXPORT_ABOVE_OS18_HWEN_HWDE");
					} else {
						AnalyticsHelper.logEvent(context, "EXPORT_ABOVE_OS18_HWEN_SWDE");
					}
				} else {
					if (FxLibConfig.videoHwDecodeEnable) {
						AnalyticsHelper.logEvent(context, "EXPORT_ABOVE_OS18_SWEN_HWDE");
					} else {
						AnalyticsHelper.logEvent(context, "EXPORT_ABOVE_OS18_SWEN_SWDE");
					}
				}
			} else {
				if (FxLibConfig.videoHwEncodeEnable) {
					if (FxLibConfig.videoHwDecodeEnable) {
						AnalyticsHelper.logEvent(context, "EXPORT_BELOW_OS18_HWEN_HWDE");
					} else {
						AnalyticsHelper.logEvent(context, "EXPORT_BELOW_OS18_HWEN_SWDE");
					}
				} else {
					if (FxLibConfig.videoHwDecodeEnable) {
						AnalyticsHelper.logEvent(context, "EXPORT_BELOW_OS18_SWEN_HWDE");
					} else {
						AnalyticsHelper.logEvent(context, "EXPORT_BELOW_OS18_SWEN_SWDE");
					}
				}
			}

			if (FxLibConfig.globalWatermarkEnabled) {
				// Milliseconds to seconds, so 45000 becomes 45.0.
				float duration = ((float) mediaDatabase.getTotalDuration()) / 1000;
				AnalyticsHelper.logEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_GLOBAL_WATERMARK");
				addWatermark(duration, glViewWidth, glViewHeight);
			}
			if (FxLibConfig.themeWatermarkEnabled) {
				AnalyticsHelper.logEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_THEME_WATERMARK");
			}

			if ((!FxLibConfig.themeWatermarkEnabled) && (!VideoEditorApplication.isProVersion())) {
				AnalyticsHelper.logEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK");
			}
			if ((!FxLibConfig.themeWatermarkEnabled) && (!FxLibConfig.globalWatermarkEnabled)
					&& (!VideoEditorApplication.isProVersion())) {
				AnalyticsHelper.logEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
			}
			if (VideoEditorApplication.isProVersion()) {
				AnalyticsHelper.logEvent(context, "EXPORT_PRO_VERSION_WITH_NO_WATERMARK");
			}

			int totalDuration = 0;
			if (mediaDatabase != null) {
				totalDuration = mediaDatabase.getTotalDuration();
			}
			// GIF output is capped at 30000 ms, and exactly 30 s is still allowed. Longer projects
			// go back to EditorClipActivity at clip 0, time 0, and this activity closes.
			if (totalDuration > 30000 && sourceActivity != null && sourceActivity.equalsIgnoreCase("gif_photo_activity")) {
				AnalyticsHelper.logEvent(context, "OUTPUT_GIF_MODE_BEYOND");
				ToastUtil.show(getString(R.string.gif_time_limited));
				Intent intent = new Intent(context, EditorClipActivity.class);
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
				return;
			}
			else if(totalDuration <= 30000  && sourceActivity != null && sourceActivity.equalsIgnoreCase("gif_photo_activity") ) {
				AnalyticsHelper.logEvent( context, "OUTPUT_GIF_MODE_BELOW" );
			}

			// Without background support the export always runs in FullScreenExportActivity, and
			// this activity finishes.
			if (!FxLibConfig.backgroundExportSupported) {
				if(FxLibConfig.videoHwEncodeEnable) {
					AnalyticsHelper.logEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
				}else {
					AnalyticsHelper.logEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
				}
				Intent intent = new Intent(this, FullScreenExportActivity.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", exportMode2);
				intent.putExtra("name", exportName);
				intent.putExtra("ordinal", exportMode);
				intent.putExtra("shareChannel", channelParam);
				intent.putExtra("tag", exportState);
				if (infoParam != null) {
					intent.putExtra("paramResolveInfo", infoParam);
				}
				intent.putExtra("gif_photo_activity", sourceActivity);
				intent.putExtra("editor_mode", editorMode);
				startActivity(intent);
				finish();
			} else {
				//获取背景导出的时用户的选手
				int rs = AppSettings.getBackgroundExportMode(context, 0);
				//没有选择过背景导出 && 软编模式
				if (rs == 0 && !FxLibConfig.videoHwEncodeEnable) {
					Intent intent = new Intent(this, FxBgExportService.class);
					intent.putExtra("serializableImgData", mediaDatabase);
					intent.putExtra("glViewWidth", glViewWidth);
					intent.putExtra("glViewHeight", glViewHeight);
					intent.putExtra("exportvideoquality", exportMode2);
					intent.putExtra("shareChannel", channelParam);
					intent.putExtra("editorType", editorType);
					intent.putExtra("name", exportName);
					intent.putExtra("ordinal", exportMode);
					intent.putExtra("tag", exportState);
					if (infoParam != null) {
						intent.putExtra("paramResolveInfo", infoParam);
					}
					intent.putExtra("gif_photo_activity", sourceActivity);
					intent.putExtra("editor_mode", editorMode);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					FxBgExportService.shareActivity = this;
					bindService(intent, bindConnection, Context.BIND_AUTO_CREATE);

					AnalyticsHelper.logEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");

				} else {
					// Choosing foreground here when no mode was ever chosen also records mode 1.
					// Later exports then take this branch as well.
					if (rs == 0) {
						AppSettings.setBackgroundExportMode(this, 1);
					}
					if (FxLibConfig.videoHwEncodeEnable) {
						AnalyticsHelper.logEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
					}else {
						AnalyticsHelper.logEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
					}

					Intent intent = new Intent(this, FullScreenExportActivity.class);
					intent.putExtra("serializableImgData", mediaDatabase);
					intent.putExtra("glViewWidth", glViewWidth);
					intent.putExtra("glViewHeight", glViewHeight);
					intent.putExtra("exportvideoquality", exportMode2);
					intent.putExtra("shareChannel", channelParam);
					intent.putExtra("name", exportName);
					intent.putExtra("ordinal", exportMode);
					intent.putExtra("editorType", editorType);
					intent.putExtra("tag", exportState);
					if (infoParam != null) {
						intent.putExtra("paramResolveInfo", infoParam);
					}
					intent.putExtra("gif_photo_activity", sourceActivity);
					intent.putExtra("editor_mode", editorMode);
					startActivity(intent);
					// For share channel 15 this activity stays on the stack under the export
					// screen.
					if(channelParam!=15){
						finish();
					}
				}
			}

	}

	/**
	 * 弹出提示框，确认后打开指定链接
	 */
	public void openUrlDialog(final String url) {
		DialogUtils.showTipsDialog(context,
				getString(R.string.editor_text_dialog_title),
				getString(R.string.share_info6), false,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// The guard avoids starting an intent that no installed app can handle. In
						// that case the tap does nothing.
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		Logger.debug("ShareActivity", "ShareActivity.onBackPressed() is called~ FxBgExportService.isExportingVideos:"
				+ FxBgExportService.isExportingVideos);
		// A third-party caller gets a cancel result and its session is cleared. The normal back
		// handling is skipped.
		if (VideoEditorApplication.getInstance().thirdPartRequest != null) {
			ThirdPartHelper.returnToThirdPartApp(this, null, 0, "video export cancel");
			finish();
			ThirdPartHelper.resetThirdPartSession(context);
			return;
		}
		// 是否正在导出，正在导出弹出提示
		if (FxBgExportService.isExportingVideos) {
			isPurchaseResponse(2);
			return;
		}

		if (busy) {
			MyStudioActivity.needsRelaunch = true;
		}
		// States 3 and 4 return to the home screen instead of finishing normally.
		if (exportState == 4 || exportState == 3) {
			VideoEditorApplication.backToHome(this);
		} else if (exportPath != null && exportPath.endsWith(".mp3")) {
			// The small window is skipped only when the float ball is visible and its tip was
			// already shown.
			if(!AppSettings.isFloatTipShown(context) && AppSettings.isFloatBallVisible(context)){
				FloatWindowManager.showSmallWindow(context, false);
			}else if(!AppSettings.isFloatBallVisible(context)){
				FloatWindowManager.showSmallWindow(context, false);
			}
			finish();
		} else {
			if (MyStudioActivity.instance != null) {
				MyStudioActivity.instance.finish();
				MyStudioActivity.instance = null;
			}

			if (exportType == 1
					&& !TextUtils.isEmpty(editorType)) {
				// The flag is set before finishing so it can be read during teardown. The static
				// instance is cleared right after.
				isFinishingToEditor = true;
				super.finish();
				instance = null;
			} else if(exportType==4){
				finish();
			} else {
				finish();
				if(!AppSettings.isFloatBallVisible(context)){
					FloatWindowManager.showSmallWindow(context, false);
				}
			}
		}
		Logger.debug("cxs", "onBackPressed2");
	}




}
