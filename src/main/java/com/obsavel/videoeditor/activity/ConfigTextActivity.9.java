package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PreferenceUtil;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.TrackDragGuidePopup;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;

import app.editor.adapter.HorizontalMaterialAdapter;
import download.DownloadListener;
import editor.render.MyView;
import app.audiomix.FileManager;
import timeline.ClipTimeHelper;
import app.util.DialogUtils;
import util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements
		TextTimelineView.OnTimelineListener, DownloadListener

{
	public static boolean hasTextChange;
	public static int glViewWidth;
	public static int glViewHeight;
	private Button actionButton;
	private TextView timeText;
	private TextTimelineView timelineView;
	private String currentFontName;
	private int currentClipIndex;
	private ImageButton imageButton;
	private ArrayList<TextEntity> textEntities;
	private boolean isFirstText;
	/** 编辑窗口 */
	private RelativeLayout rl_edit_text;
	private FrameLayout frameLayout;
	private MyView mGLSurfaceView;
	private ClipTimeHelper clipTimeHelper;
	Handler handler;
	private ConfigTextActivity context;
	private FreeCellToken currentToken;
	FreePuzzleView puzzleView;
	private Button btnLeftAction;
	private Button doneButton;
	RecyclerView effectRecyclerView;
	HorizontalMaterialAdapter effectAdapter;
	/** 当前选中的文字实体对象 */
	TextEntity currentTextEntity;
	List<String> fontNames;
	List<String> fontList;
	Messenger messenger;
	private MediaClip currentClip;
	private MediaClip currentClip2;
	private Handler mainHandler;
	ViewPager viewPager;
	private Toolbar toolbar;
	private MediaDatabase mediaDatabase;
	float duration = 0;
	List<String> subtitlePaths = new ArrayList<>();
	int fontPosition = 0;
	ArrayList<String> colorNames = new ArrayList<>();
	private AudioClipService audioClipService = null;
	private VoiceClipService voiceClipService = null;
	private FxSoundService fxSoundService = null;
	float curTime = 0;
	Boolean fontApplied = Boolean.FALSE;
	boolean hasTextList = false;
	private boolean previewStatus = false;
	private String exportName = "";
	private int lastSelectedIndex = 0;
	private String editorType = "";
	private boolean isDragOutTimeline = false;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			messenger = new Messenger(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messenger = null;
		}
	};
	float lastPosition = 0;


	private void startExport(int channelType, ResolveInfo resolveInfo) {

		Logger.info("ConfigTextActivity","exportInFullScreenExportActivity showExportDialog---77777");
		if (FxConfig.showTotalDuration) {
			mediaDatabase.getTotalDuration();
		}
		// With the memory cache off, export always goes to the full-screen export activity and
		// this screen finishes.
		if (!FxConfig.useMemoryCache) {
			Intent intent = new Intent(this,
					FullScreenExportActivity.class);
			intent.putExtra("serializableImgData",
					mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight",
					glViewHeight);
			intent.putExtra("exportvideoquality",
					currentClipIndex);
			intent.putExtra("name", exportName);
			intent.putExtra("ordinal", lastSelectedIndex);
			intent.putExtra("gif_video_activity", currentFontName);
			intent.putExtra("gif_photo_activity", currentFontName);
			intent.putExtra("shareChannel", channelType);
			intent.putExtra("tag", fontPosition);
			if (resolveInfo != null) {
				intent.putExtra("paramResolveInfo", resolveInfo);
			}
			startActivity(intent);
			finish();
			return;

		}
		int globalBgType = PreferenceUtil.getOutputBackgroundType(context, 0);
		// Background export is used only when the output background type is 0 and this is not the
		// pro edition. The service gets a static reference to this activity and is bound, not
		// started.
		if ((globalBgType == 0 && !FxConfig.proEdition)) {
			Intent intent = new Intent(this, FxBgExportService.class);
			intent.putExtra("serializableImgData",
					mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glViewHeight);
			intent.putExtra("exportvideoquality",
					currentClipIndex);
			intent.putExtra("shareChannel", channelType);
			intent.putExtra("editorType", editorType);
			intent.putExtra("name", exportName);
			intent.putExtra("ordinal", lastSelectedIndex);
			intent.putExtra("gif_video_activity",
					"gif_video_activity");
			intent.putExtra("gif_photo_activity",
					"gif_photo_activity");
			intent.putExtra("tag", fontPosition);
			if (resolveInfo != null) {
				intent.putExtra("paramResolveInfo", resolveInfo);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			FxBgExportService.currentActivity = this;
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			// On pro, a type of 0 is stored as 1 so that later exports skip the background path.
			if (globalBgType == 0 && FxConfig.proEdition) {
				PreferenceUtil.setOutputBackgroundType(this, 1);
			}
			Intent intent = new Intent(this,
					FullScreenExportActivity.class);
			intent.putExtra("serializableImgData",
					mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight",
					glViewHeight);
			intent.putExtra("exportvideoquality",
					currentClipIndex);
			intent.putExtra("shareChannel", channelType);
			intent.putExtra("name", exportName);
			intent.putExtra("gif_video_activity",
					"gif_video_activity");
			intent.putExtra("gif_photo_activity",
					"gif_photo_activity");
			intent.putExtra("ordinal", lastSelectedIndex);
			intent.putExtra("editorType", editorType);
			intent.putExtra("tag", fontPosition);
			if (resolveInfo != null) {
				intent.putExtra("paramResolveInfo", resolveInfo);
			}
			startActivity(intent);
			// Share channel 5 keeps this screen open under the export activity.
			if(channelType!=5){
				finish();
			}
		}
	}

	/**
	 * 导出Gif
	 */
	private void exportGif(int channelType, ResolveInfo resolveInfo) {
		WindowHelper.reportEventWithValue(context,"EXPORT_GIF_CLICK","" + currentClipIndex);
		// The first GIF export, when both grid sizes are 0, stores the current preview and screen
		// widths. Every export then restores those stored widths before starting.
		if (FxConfig.gridSizeA == 0 && FxConfig.gridSizeB == 0) {
			FxConfig.gridSizeA = FxConfig.previewWidth;
			FxConfig.gridSizeB = FxConfig.screenWidth;
		}
		FxConfig.previewWidth = FxConfig.gridSizeA;
		FxConfig.screenWidth = FxConfig.gridSizeB;
		startExportChecks(channelType, resolveInfo);
	}


	/**
	 * 根据渲染时间查找对应的文字实体对象
	 * @param position  当前预览时间
	 */
	private TextEntity findTextEntityForRenderTime(float position) {
			Logger.info("ConfigTextActivity","====>findTextEntityForRenderTime");
			// 查找当前位置对应的文字实体对象
			if(firstRender){
				firstRender = false;
				TextEntity entityAtTime = timelineView.updateCurrentEntity(true);

				// On the first render only, a render time that sits exactly on an entity's end
				// time is nudged by 1 ms so the lookup lands inside a text range. It moves right
				// while there is room before the duration and left at the very end. The left
				// branch still returns the entity found before the nudge.
				if(entityAtTime!=null&&editorRenderTime==entityAtTime.endTime){
					//向右移动一点点
					if(editorRenderTime<duration){
						editorRenderTime+=0.001f;
						mGLSurfaceView.seekToTime(editorRenderTime);
						Logger.info("ConfigTextActivity","editorRenderTime="+editorRenderTime);
						return timelineView.getEntityAtPosition((int) (editorRenderTime * 1000f));
					}else{
						//向左移动一点点
						editorRenderTime-=0.001f;
						Logger.info("ConfigTextActivity","editorRenderTime="+editorRenderTime);
						mGLSurfaceView.seekToTime(editorRenderTime);
					}

				}
				return entityAtTime;
			}else{
				return timelineView.getEntityAtPosition((int) (position * 1000f));
			}
	}

	/**
	 * 结束编辑
	 *
	 * @param is_text_editor
	 *            true为文字编辑界面
     */
	private void finishEditing(final boolean is_text_editor) {
		// Subtitle style files are deleted off the UI thread. In text editor mode a file is kept
		// while any entity with effectMode 1 still uses it. One exception stops the rest of the
		// loop.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String subtitlePath :
							subtitlePaths) {
						boolean isAddSubtitle=true;
						if (is_text_editor){
							isAddSubtitle=true;
							for (TextEntity txtEntity : mediaDatabase.getTextList()) {
								if (txtEntity.effectMode == 1&&txtEntity.subtitleTextPath.equals(subtitlePath)){
									isAddSubtitle = false;
									break;
								}
							}
						}
						//删除字幕资源文件
						if (isAddSubtitle){
							FileUtil.delete(FileManager.getSubtitleStyleLocalDir()+subtitlePath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Leaving other than from the text editor restores textEntities into the database.
		if (!is_text_editor) {
			mediaDatabase.setTextList(textEntities);
		}
		// currentClip is inserted before all clips and currentClip2 after all of them, so their
		// order around the rest is fixed.
		if (currentClip != null) {
			mediaDatabase.getClipArray().add(0, currentClip);
		}
		if (currentClip2 != null) {
			mediaDatabase.getClipArray().add(
					mediaDatabase.getClipArray().size(), currentClip2);
		}
		if (mGLSurfaceView != null) {
			mGLSurfaceView.releaseVideoBuffers();
			mGLSurfaceView.releaseBackgroundView();
		}
		rl_edit_text.removeAllViews();

		releaseServices();

		Intent intent = new Intent(this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("glWidthConfig", glViewWidth);
		intent.putExtra("glHeightConfig", glViewHeight);
		intent.putExtra("isConfigTextEditor", is_text_editor);
		intent.putExtra("isConfigStickerEditor", true);
		intent.putExtra("isConfigDrawEditor", true);
		// Result code 8 carries the database back to the caller.
		setResult(8, intent);
		hasTextChange = false;
		finish();
	}
	/***
	 * 查找fontType的位置
     */
	public int findFontIndex(String curFontType){
		if(curFontType!=null && fontList!=null && fontList.size()>0){
			for (int i = 0; i < fontList.size(); i++) {
				if(fontList.get(i)!=null && fontList.get(i).equals(curFontType)){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 调整入场出场滑杆事件的结束
     */
	@Override
	public void onSlideFinished(int type,TextEntity entity) {
		if (mGLSurfaceView==null) {
			return;
		}
		float changeTime;
		if(type==0){
			int mClipIdx = seekToTime(entity.gVideoStartTime / 1000.0f);
			MediaClipEntity currentPlayClip = clipTimeHelper.getClip(mClipIdx);
			if(currentPlayClip!=null&& currentPlayClip.type== MediaType2.Video){
				int curPlayingTime = MediaPin.getCurrentVideoPosition();//当前播放视频时间
				Logger.info("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime+" render_time:"+mGLSurfaceView.getRenderTime() * 1000);
				// Turns the clip-local video position into a timeline position in ms by adding the
				// clip's global start minus its trim start, given in seconds.
				curPlayingTime = curPlayingTime + (int) (currentPlayClip.gVideoClipStartTime - currentPlayClip.trimStartTime) * 1000;
				Logger.info("Text","ConfigTextActivity onTouchThumbUp render_time:"+curPlayingTime);
				//防止超出结束时间
				if (curPlayingTime >= entity.gVideoEndTime) {
					curPlayingTime = entity.gVideoEndTime - 500;
				}
				// Positions of 20 ms or less snap to the timeline start.
				if (curPlayingTime <= 20) {
					curPlayingTime = 0;
				}
				seekToTime(curPlayingTime / 1000.0f);
				entity.gVideoStartTime = curPlayingTime;
			}
			if (currentToken != null) {
				currentToken.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
			}
			entity.startTime =  entity.gVideoStartTime / 1000.0f;
			puzzleView.getTokenList().selectToken(0, entity.TextId);
			changeTime = entity.startTime;
		}else{
			if (entity.moveDragList.size() > 0) {
				// Only entities with motion keyframes have their end clamped to 100 ms before the
				// timeline end; for example, a 10 s timeline caps the end at 9900 ms.
				if (clipTimeHelper!=null&&entity.gVideoEndTime >= clipTimeHelper.getTimeline().getDuration() * 1000.0F - 100.0F) {
					entity.gVideoEndTime = (int) (clipTimeHelper.getTimeline().getDuration() * 1000.0F - 100.0F);
				}
			}
			if (currentToken != null) {
				currentToken.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
			}
			entity.endTime = entity.gVideoEndTime / 1000.0f;
			puzzleView.getTokenList().selectToken(0, entity.TextId);
			// Seeks 1 ms before the end because a text is shown only while the render time is
			// below its end offset, as the check below uses.
			changeTime = entity.endTime-0.001F;
			seekToTime(changeTime);
		}
		timelineView.seekTo((int) (changeTime *1000f), false);
		timeText.setText(SystemUtility.getTimeMinSecFormt((int) (changeTime * 1000)));
		updateTextControls(entity);

		final FreeCellToken token = puzzleView.getTokenList().getSelectedToken();
		if (token != null) {
			token.setOffset(entity.gVideoStartTime, entity.gVideoEndTime);
		}

		if (entity.moveDragList.size() > 0) {
			syncFreeCellMatrix(false);
		}
		if (handler != null) {
			// Runs after a 50 ms delay so the seek above has updated the render time before
			// visibility is decided.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mGLSurfaceView!=null&&token!=null){
						int curtime= (int) (mGLSurfaceView.getRenderTime()*1000f);
						// The text is visible over the half-open range from offsetX up to, but not
						// including, offsetY.
						if(curtime>=token.offsetX&&curtime<token.offsetY){
							ConfigTextActivity.hasTextChange = true;
							puzzleView.setIsDrawShow(true);
						}else{
							puzzleView.setIsDrawShow(false);
						}
					}
				}
			},50L);
		}
		fontApplied = true;
		Message msg = new Message();
		// Message 13 carries the entity's effectMode as a boxed Integer.
		msg.obj = entity.effectMode;
		msg.what = 13;
		if (handler != null) {
			handler.sendMessage(msg);
		}

	}

	public void refreshTextList(){
		// Local fonts are reloaded only while the list has fewer than 100 entries.
		if(fontList!=null&&fontList.size()<100){
			loadLocalFonts();
		}

		if(hasTextList){
			if(handler!=null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (effectAdapter!=null&&effectRecyclerView!=null) {
							final List dynamicToolItems = buildToolItems();
							effectAdapter.replaceItems(dynamicToolItems);

							if (currentTextEntity!=null&&currentTextEntity.subtitleU3dPath!=null) {

								// indexOf gives -1 when the path is not in colorNames; with no
								// path, position 1 is selected.
								int selectedPos = colorNames.indexOf(currentTextEntity.subtitleU3dPath);
								effectAdapter.setSelectedPosition(selectedPos);

							}else{
								effectAdapter.setSelectedPosition(1);
							}
						}
					}
				});
			}
		}
	}

	public void loadFontNames(){
		fontNames = new ArrayList<>();
		for (String fontName : VideoEditorApplication.getTypefaceMap().keySet()){
			fontNames.add(fontName);
		}
		// Reversed from the typeface map's key order, so the result depends on how that map
		// iterates.
		Collections.reverse(fontNames);
	}

	@Override
	public synchronized void onDownloadError(Exception e, String error, Object tag) {
		SiteInfoBean item = (SiteInfoBean) tag;
		if (item == null) {
			return;
		}
		item.state = 6;
		Bundle data = new Bundle();
		data.putString("msg", error);
		data.putSerializable("item", item);
		Message msg = Message.obtain();
		msg.setData(data);
		msg.what = 3;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onDownloadStart(Object tag) {
		SiteInfoBean item = (SiteInfoBean) tag;
		item.downloadLength = 0;
		Bundle data = new Bundle();
		// parseInt throws NumberFormatException when materialID is not numeric, and the item is
		// assumed non-null.
		data.putInt("materialID", Integer.parseInt(item.materialID));
		Message msg = Message.obtain();
		msg.setData(data);
		msg.what = 4;
		messageHandler.sendMessage(msg);
	}



	@Override
	public void onTimeSeek(boolean isEnd,float curPos) {
		Logger.info("xxw2","onTouchTimelineUp:"+isEnd);
		if (isEnd){
			currentTextEntity = findTextEntityForRenderTime(curPos);
			if (currentTextEntity != null) {
				currentTextEntity.startTime = currentTextEntity.gVideoStartTime/1000f;
				currentTextEntity.endTime = currentTextEntity.gVideoEndTime/1000f;
				float targetSeekTime;
				// Seeks 1 ms inside whichever edge of the entity is nearer. For example, with a
				// start of 2 s, an end of 6 s and a position of 4.5 s, the target is 5.999 s.
				if (curPos>=(float)(currentTextEntity.startTime+currentTextEntity.endTime)/2){
					//向左移动一点点
					targetSeekTime = currentTextEntity.endTime-0.001F;
				}else{
					targetSeekTime = currentTextEntity.startTime+0.001F;
				}
				seekToTime(targetSeekTime);
				timelineView.seekTo((int) (targetSeekTime *1000f), false);
				timeText.setText(SystemUtility.getTimeMinSecFormt((int) (targetSeekTime * 1000)));
				currentToken=puzzleView.getTokenList().findToken(0, (int)(curPos*1000f));
			}
		}else{
			currentToken = null;
			if (mGLSurfaceView!=null){
				float clipStartTime = mGLSurfaceView.getRenderTime();

				currentTextEntity = timelineView.getEntityAtTime(clipStartTime);
			}
		}
		if (currentTextEntity != null) {
			updateTextControls(currentTextEntity);
			puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
			ConfigTextActivity.hasTextChange = true;
			puzzleView.setIsDrawShow(true);
			if (currentTextEntity.matrix_value == null) {
				loadTextToView();
			} else{

				currentToken = puzzleView.getTokenList().getSelectedToken();
				if (currentToken != null) {
					syncFreeCellMatrix(false);
				}
			}
			Message msg = new Message();
			msg.obj = currentTextEntity.effectMode;
			msg.what = 13;
			if (handler != null) {
				handler.sendMessage(msg);
			}
			mediaDatabase.updateTextSort(currentTextEntity);
		}
		updateTextControls(currentTextEntity);
		// Dragging out locks the timeline and hides the done and back buttons, leaving the text
		// only draggable in the preview.
		if (isDragOutTimeline) {
			if (puzzleView != null) {
				FreeCellToken token = puzzleView.getTokenList().getSelectedToken();
				if (token != null) {
					token.setControlsHidden(true);
				}
				puzzleView.setTouchDrag(true);
			}
			timelineView.setLock(true);
			doneButton.setVisibility(View.GONE);
			btnLeftAction.setVisibility(View.GONE);
			isFirstText = false;
		}
		if (handler != null) {
			// After 200 ms the audio, voice and sound services are moved to the render time in ms,
			// and only then is the seek-moving flag cleared.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (audioClipService != null) {
						audioClipService.seekTo((int) (mGLSurfaceView.getRenderTime() * 1000f), mGLSurfaceView.isPlaying());
					}
					if (voiceClipService != null) {
						voiceClipService.seekTo((int) (mGLSurfaceView.getRenderTime() * 1000f), mGLSurfaceView.isPlaying());
					}
					if (fxSoundService != null) {
						fxSoundService.seekTo((int) (mGLSurfaceView.getRenderTime() * 1000f), mGLSurfaceView.isPlaying());
					}
					mGLSurfaceView.setSeekMovingFlag(false);
				}
			}, 200);
		}
	}

	private float editorRenderTime = 0;
	private boolean firstRender = true;

	@Override
	public void onTimelineScrolled(float startTime) {

		hasTextChange = false;
		float currentTime = timelineView.timelineToMsecF(startTime);

		int timelineTimeMsec = (int) (currentTime);
		Logger.info("ConfigTextActivity","================>"+currentTime+" | "+timelineTimeMsec+" | "+mGLSurfaceView.getRenderTime()+" previewStatus:"+previewStatus);
		timeText.setText(SystemUtility.getTimeMinSecFormt(timelineTimeMsec));
		mGLSurfaceView.setSeekMovingFlag(true);
		onSeekProgress(timelineTimeMsec);

		Logger.info("ConfigTextActivity","================>"+mGLSurfaceView.getRenderTime());
		//获取当前位置的实体对象
		TextEntity textEntity = timelineView.getEntityAtPosition(timelineTimeMsec);
		// A position with no text under it, or one outside the current entity, counts as dragging
		// out of the timeline. This is picked up in onTimeSeek.
		if (textEntity == null) {
			isDragOutTimeline = true;
		}
		if (currentTextEntity != null) {
			// currentTime is in ms, the same unit as gVideoStartTime and gVideoEndTime.
			if (currentTime > currentTextEntity.gVideoEndTime
					|| currentTime < currentTextEntity.gVideoStartTime) {
				isDragOutTimeline = true;
			}
		}
		Logger.info("isDragOutTimenline","================>"+isDragOutTimeline);
	}

	public void showFontTipDialog(){
		String addText = getString(R.string.add);
		Dialog dialog = DialogUtils.showTipsWithListeners(this,
				getString(R.string.add_font_tip_title)
				, getString(R.string.add_font_tip_content).replace("1VRecorder","MasterRecorder")
				, true, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							File file = new File(FileManager.getFontsDir());
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								Uri imgUri = FileProvider.e(context,  context.getPackageName()+".fileprovider", file);
								intent.setDataAndType(imgUri,"*/*");
							} else {
								intent.setDataAndType(Uri.fromFile(file), "*/*");
							}
							startActivity(Intent.createChooser(intent, getString(R.string.choose_other_font_localapp)));
						} catch (Exception ex){
							ex.printStackTrace();
						}
					}
				}, null);
		// Assumes the tip dialog layout contains both button ids; otherwise these casts return
		// null and the calls throw.
		Button btDialogOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		btDialogOk.setText(addText);
		Button btDialogCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		btDialogCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));


	}

	public void showBottomDialog() {
		if(!PreferenceUtil.shouldShowGifStrDrawTextPopup(context)){
			return;
		}
		if (isFinishing()) {
			return;
		}
		// The popup is shown only once the decor view has a window token, because showing it on an
		// unattached window fails.
		if (getWindow() != null && getWindow().getDecorView() != null && getWindow().getDecorView().getWindowToken() != null) {
			TrackDragGuidePopup trackDragGuidePopup = new TrackDragGuidePopup(context);
			trackDragGuidePopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

}
