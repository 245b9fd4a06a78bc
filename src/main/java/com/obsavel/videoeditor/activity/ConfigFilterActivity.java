/*
 * Lets the user pick a colour filter for each clip of a video project while previewing the result
 * in an OpenGL view. onCreate reads the project from the intent, builds the storyboard and filter
 * strip, and waits for the first window focus to size the preview and create the
 * MyView/ClipManager pair. User actions change FxFilterEntity objects on the clips and then post
 * numbered messages to PlaybackHandler, which rebuilds the renderer, moves the playhead and keeps
 * the audio, voice and sound-effect services seeked to the render time. On exit, the edited
 * project (or the untouched snapshot) is returned to EditorActivity with result code 11, with any
 * appended head and tail clips put back.
 */
package com.obsavel.videoeditor.activity;

import static app.audiomix.FxManager.FxAutoType.FX_AUTO;
import static app.audiomix.FxManager.FxSetMode.SET_ALL_AUTO_VALUES;
import static app.audiomix.FxManager.FxSetMode.SET_ALL_NULL;
import static app.audiomix.FxManager.FxSetMode.SET_ALL_SELECT_VALUES;
import static app.audiomix.FxManager.FxSetMode.SET_ONE_SELECT_VALUES;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.WidthFitDialog;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.editor.adapter.ThemeFilterAdapter;
import app.prefs2.ClipManager;
import app.audiomix.FxManager;
import entity.FxFilterEntity;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;
import editor.render.MyView;
import app.util.DialogUtils;
import app.util.MemoryInfoUtil;
import app.util.ObjectCopier;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import android.widget.Toast;

public class ConfigFilterActivity extends BaseActivity implements
		OnItemClickListener, StoryBoardView.ClipListener, StoryBoardView.MoveListener {
	private final String TAG = "ConfigFilterActivity";
	private Handler handler;
	private Toolbar toolbar;
	/**
	 * Preview size actually used, after onWindowFocusChanged has scaled glViewWidth/glViewHeight
	 * down to fit the free height.
	 */
	public int glWidth = 0;
	public int glHeight = 0;
	/**
	 * Static, and copied in onCreate from the glWidthEditor/glHeightEditor extras;
	 * onWindowFocusChanged reads them later as the unscaled preview size.
	 */
	public static int glViewWidth = 0;
	public static int glViewHeight = 0;
	public static int screenWidth;
	private MyView glView;
	private RelativeLayout glContainer;
	private ClipManager glController;
	private StoryBoardView storyBoardView;
	private Button previewButton;
	private FrameLayout previewContainer;
	private HorizontalListView fxListView;
	private ThemeFilterAdapter fxAdapter;
	Button autoFxButton;
	/**
	 * Set by any filter change; onBackPressed uses it to choose between the save dialog and
	 * leaving straight away.
	 */
	private Boolean dirty = false;
	private MediaDatabase mediaDatabase;
	/**
	 * Index of the clip the renderer was last known to be in, or -1 for none yet; the handler
	 * compares it with currentClipIndex to detect clip boundaries.
	 */
	int lastClipIndex = -1;
	private Integer currentClipIndex;
	private int playTimeMs;
	/**
	 * Remembers across onPause/onResume whether playback was running, so onResume can restart it.
	 */
	boolean resumePlayback = false;
	private MediaClip currentClip;
	private int clipIndex;
	/**
	 * Deep copy of the clip list as it arrived, without head/tail clips; exitWithResult(false)
	 * puts it back to discard all edits.
	 */
	private ArrayList<MediaClip> clipList = new ArrayList<MediaClip>();
	float fxPlayTime = 0.0F;
	float lastPreparedTime = 0.0F;
	float totalDuration = 0.0F;
	private Context context;
	/**
	 * One-shot flag so the layout sizing and GL setup in onWindowFocusChanged run only on the
	 * first focus change after initViews.
	 */
	boolean initPending = false;
	/**
	 * Playhead position in seconds to start the preview at, taken from the intent and possibly
	 * changed in readIntentData.
	 */
	private float renderTime = 0f;
	private int initialClipIndex = 0;
	private AudioClipService audioService = null;
	private VoiceClipService voiceService = null;
	private FxSoundService fxSoundService = null;
	private boolean popupShown = false;
	private int previewHeight = 0;
	/**
	 * While true, the first tap on a filter is applied even if it matches the clip's current
	 * filter index.
	 */
	private boolean firstFilterPending = true;
	/**
	 * Set when a clip is tapped during playback; message 40 consumes it and clears it.
	 */
	private boolean seekPending = false;
	/**
	 * Forces the next "video prepared" message (26) to seek inside the video even when the play
	 * time has not changed.
	 */
	private boolean needSeekVideo = false;
	/**
	 * Appended clips taken off the start and end of the clip array while editing, and re-inserted
	 * by exitWithResult.
	 */
	private MediaClip headClip;
	private MediaClip tailClip;

	/**
	 * Handles the two preview controls: tapping the preview area pauses playback, tapping the play
	 * button starts it. Both controls are disabled for delay_response_time, so a second tap cannot
	 * toggle again before the render state has settled.
	 */
	private class PreviewClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.conf_preview_container) {
				if (glView.isPlaying()) {
					previewButton.setVisibility(View.VISIBLE);
					previewButton.setEnabled(false);
					previewContainer.setEnabled(false);
					glView.stopVideoClips();
					glView.pauseRender();
					// Pauses the three audio services along with the video so sound does not keep
					// running over a frozen preview.
					syncServicesStop();

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							previewButton.setEnabled(true);
							previewContainer.setEnabled(true);
						}
					}, getResources().getInteger(
							R.integer.delay_response_time));
				}

			} else if (i == R.id.conf_btn_preview) {
				if (!glView.isPlaying()) {
					previewButton.setVisibility(View.GONE);
					previewButton.setEnabled(false);
					previewContainer.setEnabled(false);
					glView.togglePlay();
					glView.resumeVideoClips();
					startServices();
					// Track layer 1 is also set after a clip click (message 6) and after a rebuild
					// (message 8).
					glView.setTrackLayer(1);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							previewButton.setEnabled(true);
							previewContainer.setEnabled(true);
						}
					}, getResources().getInteger(
							R.integer.delay_response_time));
				}

			}
		}
	}


	/**
	 * Loads the project and start position from the intent, removes appended head/tail clips,
	 * clamps the start clip index and snapshots the clip list. Must run before initViews, which
	 * reads mediaDatabase and initialClipIndex.
	 */
	private void readIntentData() {
		Bundle extras = getIntent().getExtras();
		Logger.debug(TAG, "getIntentData....bundle:" + extras);
		if (extras != null) {
			Intent intent = getIntent();
			mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
			renderTime = intent.getFloatExtra("editorRenderTime", 0);
			initialClipIndex = intent.getIntExtra("editorClipIndex", 0);
			ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
			int size = clipArray.size();
			// appended head/tail clips are kept aside while editing
			if (size - 1 >= 0) {
				// The last clip is checked first so that removing it does not shift the index of
				// the head clip checked next.
				tailClip = clipArray.get(size - 1);
				if (tailClip.isAppendClip) {
					clipArray.remove(size - 1);
				} else {
					tailClip = null;
				}
			}
			if (clipArray.size() > 0) {
				headClip = clipArray.get(0);
				if (headClip.isAppendClip) {
					clipArray.remove(0);
					// With a head clip removed the incoming time no longer matches the trimmed
					// timeline, so the preview restarts at 0.
					renderTime = 0;
				} else {
					headClip = null;
				}
			}
			// An index past the end is clamped to the last clip and the time set to just before
			// the end. Example: 4 clips, index 4 and a total duration of 30000 become index 3 and
			// renderTime (30000-100)/1000 = 29.9.
			if (clipArray.size() > 0 && initialClipIndex >= clipArray.size()) {
				initialClipIndex = clipArray.size() - 1;
				renderTime = (mediaDatabase.getTotalDuration()-100)/1000.0f;
			}
			
			// Because run() is called directly rather than start(), the deep copy finishes on this
			// thread before the method continues, so clipList is complete before any edit can
			// change the clips.
			new Thread() {
				@Override
				public void run() {
					clipList.addAll(ObjectCopier.deepCopyList(mediaDatabase.getClipArray()));
				}
			}.run();
			
			editorGlWidth = intent.getIntExtra("glWidthEditor", 0);
			editorGlHeight = intent.getIntExtra("glHeightEditor", 0);
			// clipIndex and currentClip start at the clamped index so the first filter tap targets
			// the clip shown selected.
			clipIndex = initialClipIndex;
			Logger.debug(TAG, "getIntentData....clipPosition:" + clipIndex);
			currentClip = mediaDatabase.getClip(clipIndex);
		}
	}

	/**
	 * Builds the storyboard, preview controls, toolbar, filter strip and auto-filter button, then
	 * creates the handler. GL view creation is left to onWindowFocusChanged, which initPending
	 * triggers.
	 */
	private void initViews() {
		storyBoardView = (StoryBoardView) findViewById(R.id.choose_storyboard_view_fx);
		// Storyboard height scales with screen height; the multiply comes first so integer
		// division keeps precision, e.g. 2340 * 494 / 1920 = 602 pixels.
		previewHeight = VideoEditorApplication.screenHeight * 494/1920;
		RelativeLayout.LayoutParams boardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, previewHeight);
		boardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		storyBoardView.setAllowLayout(true);
		storyBoardView.setLayoutParams(boardParams);
		storyBoardView.setVisibility(View.VISIBLE);
		firstFilterPending = true;
		
		previewContainer = (FrameLayout)findViewById(R.id.conf_preview_container);
		previewButton = (Button)findViewById(R.id.conf_btn_preview);
		glContainer = (RelativeLayout)findViewById(R.id.conf_rl_fx_openglview);

		PreviewClickListener temPreviewClickListener = new PreviewClickListener();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_fx));
        
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_white);
		previewContainer.setOnClickListener(temPreviewClickListener);
		previewButton.setOnClickListener(temPreviewClickListener);
		
		storyBoardView.setBtnExpandVisible(View.VISIBLE);
		
		// The storyboard shows the same list object the filters are written into, so its
		// thumbnails follow the live project, not the snapshot.
		storyBoardView.setData(mediaDatabase.getClipArray());
		storyBoardView.getSortClipGridView().smoothScrollToPosition(0);
		storyBoardView.getSortClipGridView().setOnItemClickListener(this);
		storyBoardView.setMoveListener(this);
		storyBoardView.getSortClipAdapter().setSelectionEnabled(true);
		storyBoardView.getSortClipAdapter().setSelectBackground(R.drawable.edit_clip_select_bg);
		storyBoardView.getSortClipAdapter().setCheckVisible(false);
		storyBoardView.getSortClipAdapter().setSelectedPosition(initialClipIndex);
		storyBoardView.setTextBeforeVisible(View.GONE);
		fxListView = (HorizontalListView)findViewById(R.id.hlv_fx);
		// 1 selects the 32-entry filter list built by buildFilterItems.
		fxAdapter = new ThemeFilterAdapter(context, buildFilterItems(1), true, 1);
		fxListView.setAdapter(fxAdapter);
		fxListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ignore a click on the filter the clip already has
				if (!firstFilterPending && currentClip != null && currentClip.fxFilterEntity != null
						&& currentClip.fxFilterEntity.index == position) {
					return;
				}
				dirty = true;
				firstFilterPending = false;
				// A tap always highlights the new entry and applies it to the current clip only
				// (SET_ONE_SELECT_VALUES), which then triggers a renderer rebuild through message
				// 10.
				fxAdapter.selectByPosition(position);
				// The event name comes from FxManager.getFxResourceString for the tapped filter's
				// id.
				WindowHelper.reportEvent(context, FxManager.getFxResourceString(FxManager.mapFxTypeToId(position), 3));
				applyFilter(position, SET_ONE_SELECT_VALUES, false, true);
			}
			
		});
		autoFxButton = (Button)findViewById(R.id.bt_autofx_editor_activity);
		autoFxButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no filter on the current clip the title stays editor_fx_type_none, and
				// showAutoPopup then hides the "apply current" option.
				int effectResourceIdTitle = R.string.editor_fx_type_none;
				if (currentClip != null && currentClip.fxFilterEntity != null) {
					effectResourceIdTitle = FxManager.getFxIntValue(currentClip.fxFilterEntity.filterId, 2);
					// Stores the current clip's filter id as the project-wide current value, which
					// SET_ALL_SELECT_VALUES reads when applied to all clips.
					mediaDatabase.setFX_CURRENT_VALUES(currentClip.fxFilterEntity.filterId);
				}
				showAutoPopup(FX_AUTO, new AutoOperationListener(FX_AUTO), effectResourceIdTitle);
			}
		});
		// Created last, after everything the handler touches exists; resetGlView passes it on to
		// MyView and ClipManager.
		handler = new PlaybackHandler();
		initPending = true;

	}

	@Override
	public void onBackPressed() {
		// Unsaved changes show a dialog whose confirm keeps the edits and whose cancel discards
		// them.
		if (dirty) {
			confirmSave();
		} else {
			exitWithResult(false);
		}
	}

	/**
	 * Creates the MyView render surface and a fresh ClipManager on first use, or only a new
	 * ClipManager when the view exists. Either way it seeks to renderTime, limits seeking to the
	 * start clip and sends message 8 so the controller rebuilds from mediaDatabase.
	 */
	private void resetGlView() {
		if (glView == null) {
			if (glView != null) {
				stopPreview();
				glContainer.removeView(glView.getRenderView());
				glView.releaseBackgroundView();
				glView = null;
			}
			// FxManager state and screen size are reset before the new view is built, so it
			// renders at the scaled glWidth x glHeight.
			FxManager.initFxState();
			glController = null;
			glView = new MyView(this, handler);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glWidth, glHeight);
			glView.getRenderView().setLayoutParams(params);
			FxManager.setScreenSize(glWidth, glHeight);
			glView.getRenderView().setVisibility(View.VISIBLE);
			// Clearing the container first keeps exactly one render view inside it.
			glContainer.removeAllViews();
			glContainer.addView(glView.getRenderView());
		} else {
			glController = null;
		}
		
		Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glViewHeight);

		if (glController == null) {
			glView.seekToTime(renderTime);
			// Seek range covers the single clip [initialClipIndex, initialClipIndex + 1).
			glView.setSeekRange(initialClipIndex, initialClipIndex+ 1);
			glController = new ClipManager(this, glView, handler);
			Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
			Message msg = new Message();
			msg.what = 8;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}


	/**
	 * Sums the duration of every clip before position, e.g. durations 3000, 5000, 2000 and
	 * position 2 give 8000. Position 0 returns 0 without looping.
	 */
	private int getDurationBefore(int position) {
		if (position == 0) {
			return 0;
		} else {
			int sum = 0;
			for (int i = 0; i < position; i++) {
				sum += mediaDatabase.getClip(i).duration;
			}
			return sum;
		}
	}



	/**
	 * Leaves the screen and returns the project to EditorActivity. false restores the snapshot in
	 * clipList, discarding every filter change; true keeps the edited clips and calls
	 * addCameraClipAudio. In both cases the removed head/tail clips go back at the ends before the
	 * result (code 11) is set.
	 */
	private void exitWithResult(boolean addCameraAudio) {
		storyBoardView.removeAllViews();
		if (!addCameraAudio) {
			mediaDatabase.setClipArray(clipList);
		} else {
			mediaDatabase.addCameraClipAudio();
		}
		if (headClip!= null) {
			// Inserted at index 0 and at the end, the positions they were taken from in
			// readIntentData.
			mediaDatabase.getClipArray().add(0, headClip);
		}
		if (tailClip!= null) {
			mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
		}
		// GL buffers and the services are released before finish so nothing keeps rendering or
		// playing after the result is delivered.
		if (glView != null) {
			glView.releaseVideoBuffers();
			glView.releaseBackgroundView();
		}
		glContainer.removeAllViews();
		unbindServices();
		Intent intent = new Intent(this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		setResult(11, intent);

		finish();
	}

	/**
	 * Builds the filter strip entries: for each of the 32 filter positions, the drawable comes
	 * from getFxIntValue(id, 1) and the label resource from getFxIntValue(id, 2). Only type 1
	 * fills the arrays, and initViews passes 1.
	 */
	private List<SimpleInf> buildFilterItems(final int type) {
		int [] valsArray = null;
		int [] resArray = null;
		switch (type) {
		case 1:
			int fxCount = 32;
			valsArray = new int[fxCount];
			resArray = new int[fxCount];
			for (int i = 0; i < fxCount; i++) {
				// Strip positions map to filter ids through mapFxTypeToId, the same mapping
				// applyFilter uses, so a strip position and a stored filter index stay in step.
				int fxId = FxManager.mapFxTypeToId(i);
				valsArray[i] = FxManager.getFxIntValue(fxId, 1);
				resArray[i] = FxManager.getFxIntValue(fxId, 2);
			}
			break;
		default:
			break;
		}
		List<SimpleInf> itemList = new ArrayList<SimpleInf>();
		for (int i = 0; i < valsArray.length; i++) {
			SimpleInf item = new SimpleInf();
			item.drawable = valsArray[i];
			item.text = getResources().getString(resArray[i]);
			itemList.add(item);
		}
		return itemList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
		return true;
	}

	/**
	 * Writes filter entities into clips by mode, records position as the filter mode and, unless
	 * isQuickPlay, posts message 10 to rebuild the preview. In quick play with clearPrevFilter
	 * false, clips that already hold a filter with index 0 or above are left alone in the all-clip
	 * modes.
	 */
	public void applyFilter(int position,
			FxManager.FxSetMode mFxSetMode, boolean isQuickPlay,
			boolean clearPrevFilter) {
		if (mFxSetMode == SET_ONE_SELECT_VALUES) {
			FxFilterEntity tempFilter = new FxFilterEntity();
			tempFilter.index = position;
			tempFilter.startTime = 0f;
			// 1E10 seconds as end time makes the filter cover the whole clip whatever its length.
			tempFilter.endTime = 1E10F;
			tempFilter.filterId = FxManager.mapFxTypeToId(position);
			// Falls back to the database's current clip; with none, the call does nothing, not
			// even the rebuild message.
			if (currentClip == null) {
				currentClip = mediaDatabase.getCurrentClip();
				if (currentClip == null) {
					return;
				}
			}
			currentClip.setFxFilter(tempFilter);
			mediaDatabase.setFX_CURRENT_VALUES(tempFilter.filterId);
		} else if (mFxSetMode == SET_ALL_AUTO_VALUES) {
			// One random filter position per clip, in clip order, from
			// FxManager.createRandomFxOrder.
			int[] autoValues = FxManager.createRandomFxOrder(mediaDatabase
					.getClipArray().size(), FX_AUTO, isQuickPlay);
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clipTemp = mediaDatabase.getClipArray().get(i);
				// in quick play, clips that already have a filter keep it
				if (!isQuickPlay || clearPrevFilter || clipTemp.fxFilterEntity == null
						|| clipTemp.fxFilterEntity.index <= -1) {
					Logger.debug("autoValues by FX", "" + autoValues[i]);

					FxFilterEntity tempFilter = new FxFilterEntity();
					tempFilter.index = autoValues[i];
					// Each auto filter spans exactly its clip on the project timeline, e.g. a
					// third clip after clips of 3000 and 5000 with duration 2000 gets startTime
					// 8.0 and endTime 10.0.
					tempFilter.startTime = getDurationBefore(i) / 1000.0f;
					tempFilter.endTime = tempFilter.startTime
							+ clipTemp.duration / 1000.0f;
					tempFilter.filterId = FxManager.mapFxTypeToId(autoValues[i]);
					clipTemp.setFxFilter(tempFilter);
					refreshFxSelection(-1);
				}
			}
		} else if (mFxSetMode == SET_ALL_SELECT_VALUES) {
			FxFilterEntity tempFilter = new FxFilterEntity();
			// In quick play, position is treated as a filter id; otherwise the id stored by the
			// auto-filter button is used, and getFxIntValue(id, 0) turns it back into a strip
			// position.
			tempFilter.index = FxManager.getFxIntValue(isQuickPlay ? position
							: mediaDatabase.getFX_CURRENT_VALUES(),
					0);
			tempFilter.startTime = 0f;
			tempFilter.endTime = 1E10F;
			if (isQuickPlay) {
				tempFilter.filterId = position;
			} else {
				tempFilter.filterId = mediaDatabase.getFX_CURRENT_VALUES();
			}
			if (mediaDatabase.getClipArray() != null) {
				for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
					MediaClip clipTemp = mediaDatabase.getClipArray().get(i);
					if (!isQuickPlay || clearPrevFilter || clipTemp.fxFilterEntity == null
							|| clipTemp.fxFilterEntity.index <= -1) {
						// The same tempFilter object is handed to each clip's setFxFilter.
						clipTemp.setFxFilter(tempFilter);
					}
				}
			}
		} else if (mFxSetMode == FxManager.FxSetMode.SET_ALL_NULL) {
			// Clearing means giving every clip the filter at strip position 0 and resetting the
			// current value to -1, which the popup then treats as no current filter.
			FxFilterEntity tempFilter = new FxFilterEntity();
			tempFilter.index = 0;
			tempFilter.filterId = FxManager.mapFxTypeToId(0);
			tempFilter.startTime = 0f;
			tempFilter.endTime = 1E10F;
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clipTemp = mediaDatabase.getClipArray().get(i);
				clipTemp.setFxFilter(tempFilter);
			}

			mediaDatabase.setFX_CURRENT_VALUES(-1);
			fxAdapter.selectByPosition(0);
		}

		// All-clip modes reach here with position -1 from AutoOperationListener.
		mediaDatabase.setmFilterMode(position);
		if (isQuickPlay) {
			return;
		}

		Message msg = new Message();
		// arg1 carries the current clip's transition id; message 10 only re-enables track layer 1
		// when it is above 0.
		msg.arg1 = currentClip.fxTransEntityNew.transId;
		msg.what = 10;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * Makes index the database's current clip, falling back to clip 0 when that yields null.
	 * silent false also seeks the audio services to the render time; the handler passes true while
	 * playing so the services are not interrupted.
	 */
	public void selectClip(int index, boolean silent) {
		mediaDatabase.setCurrentClip(index);
		currentClip = mediaDatabase.getCurrentClip();
		if (currentClip == null) {
			mediaDatabase.setCurrentClip(0);
			currentClip = mediaDatabase.getCurrentClip();
		}
		if (!silent) {
			syncServices(-1);
		}
		mediaDatabase.isExecution = true;
	}

	/**
	 * Highlights in the filter strip the entry matching the current clip's filter, found with
	 * getFxIntValue(filterId, 0). Nothing changes while the strip is hidden or the clip has no
	 * filter.
	 */
	private void refreshFxSelection(int position) {
		if (currentClip == null) {
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				return;
			}
		}
		if (fxListView!= null && fxListView.getVisibility() == View.VISIBLE
				&& currentClip.fxFilterEntity != null) {
			int selId = FxManager.getFxIntValue(currentClip.fxFilterEntity.filterId,
					0);
			fxAdapter.selectByPosition(selId);
		}
	}



	@Override
	public void onDestroy() {
		// Unbinding here covers leaving the screen without exitWithResult.
		unbindServices();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only taps on the storyboard's clip grid are handled; the filter strip has its own
		// listener.
		int parentId = parent.getId();
		if (parentId == R.id.clipgridview) {
			// Switching clips is refused while the preview plays; a toast tells the user instead.
			if (glView != null && glView.isPlaying()) {
				ToastUtil.showResTextWithDuration(R.string.voice_info1,
						Toast.LENGTH_SHORT);
				return;
			}
			currentClip = storyBoardView.getSortClipAdapter().getItem(position);
			if (currentClip == null) {
				return;
			}
			// Stored so later rebuilds and seeks use the tapped clip as the start clip.
			initialClipIndex = position;
			storyBoardView.getSortClipAdapter().setSelectedPosition(position);
			Message msg = new Message();
			msg.what = 6;
			msg.obj = position;
			// arg1 0 marks a user tap: message 6 then moves the playhead to the clip start and
			// resets the video path.
			msg.arg1 = 0;
			if (handler != null) {
				handler.sendMessage(msg);
			}
			if (glView.isPlaying()) {
				seekPending = true;
			}
		}
	}

	

	@Override
	public void onDeleteClip(MediaClip clip) {

	}

	/**
	 * Called when the storyboard reorders clips; indices are updated right away and the rebuild
	 * runs later through message 18.
	 */
	@Override
	public void onMove(final int fromPosition, final int toPosition) {
		if (mediaDatabase != null) {
			mediaDatabase.updateIndex();
		}
		Logger.debug("11111", "1111111111fromPosition  " + fromPosition
				+ " toPosition  " + toPosition);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 18;
		bundle.putInt("fromPosition", fromPosition);
		bundle.putInt("toPosition", toPosition);
		msg.setData(bundle);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onMoveFinished() {

	}

	@Override
	public void onClipChanged(MediaClip clip) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button acts like back, including the save prompt; the tick saves and leaves.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_next_tick:
			exitWithResult(true);
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback state is recorded before pausing so onResume knows whether to restart.
		WindowHelper.clearCache(this);
		if (glView!= null && glView.isPlaying()) {
			resumePlayback = true;
			glView.pauseRender();
			glView.stopVideoClips();
			syncServicesStop();
		} else {
			resumePlayback = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WindowHelper.resetState(this);

		// Restart is delayed 800 ms to give the render view time to come back after the pause.
		if (resumePlayback)
		{	
			resumePlayback = false;
			
			if (handler!= null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						glView.togglePlay();
						glView.resumeVideoClips();
						startServices();
						previewButton.setVisibility(View.GONE);
					}
				}, 800);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		MemoryInfoUtil.logMemoryInfo("EditorActivity onStop before:");
		Logger.info("VIDEOEDIT", "EditorActivity onStop");
		Logger.info("ClearVideoPath", "EditorActivity.onStop");

		MemoryInfoUtil.logMemoryInfo("EditorActivity onStop after:");
	}

	/**
	 * On the first focus change after initViews, when view heights are measured, fits the preview
	 * into the height left after the action bar, status bar, storyboard and filter strip, then
	 * creates the GL view and seeks the start clip's video.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (initPending) {
			initPending = false;
			int tmpHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
			tmpHeight += getResources().getDimensionPixelSize(R.dimen.statusBarHeight);
			// The filter strip's measured height is only available once the window has focus,
			// hence this callback.
			int maxHeight = VideoEditorApplication.screenHeight - tmpHeight - previewHeight - fxListView.getHeight();
			glWidth = glViewWidth;
			glHeight = glViewHeight;
			// scale the preview down to fit the free height
			if (glHeight > maxHeight) {
				glHeight = maxHeight;
				glWidth = (int)(glWidth * (maxHeight/ ((float)glViewHeight)));
			}
			// The container takes the full screen width and the whole free height, so the centred
			// preview may be narrower than it.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, maxHeight);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			glContainer.setLayoutParams(params);
			resetGlView();
			if (handler!= null) {
				// Posted so it runs after the message 8 queued by resetGlView, once glController
				// exists.
				handler.post(new Runnable() {
					@Override
					public void run() {
						MediaClip clip = mediaDatabase.getClip(initialClipIndex);
						if (clip!= null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
							float start = glController.getClipStartTime(initialClipIndex);
							// Trim start plus the offset into the clip, e.g. trim 2000, renderTime
							// 5.5 and clip start 4.0 give 2000 + 1500 = 3500.
							int seekPos = clip.getTrimStartTime() + (int)((renderTime-start)*1000);
							glView.seekVideo(seekPos);
						}
					}
				});
			}
			// Tips are shown only from this first-focus path, and only once per activity.
			showTipsOnce();
			
		}
	}

	/**
	 * Runs the numbered messages from this activity and from the MyView and ClipManager it
	 * creates; every message is dropped until both glView and glController exist.
	 */
	private class PlaybackHandler extends Handler {
		@Override
		public void handleMessage(Message msg2) {
			if (glView == null || glController == null) {
				return;
			}
			switch (msg2.what) {
			// reset to start
			case 0:
				// Message 0 returns everything to the start: preview stopped, clip 0 selected
				// without seeking services, all three services seeked to 0 and the render state
				// reset.
				stopPreview();
				fxPlayTime = 0;
				lastClipIndex = -1;
				storyBoardView.getSortClipAdapter().setSelectedPosition(0);
				selectClip(0, true);
				if (audioService!= null) {
					audioService.seekTo(0, false);
				}
				if (voiceService != null) {
					voiceService.seekTo(0, false);
				}
				if (fxSoundService != null) {
					fxSoundService.seekTo(0, false);
				}
				glView.resetPlayState();
				break;
			// update current time
			case 3: {
				Bundle bl = msg2.getData();
				fxPlayTime = bl.getFloat("cur_time");
				totalDuration = bl.getFloat("total_time");
				
				if (glView == null) {
					break;
				}
				// Services get the render view's own time in milliseconds, while clip detection
				// below uses cur_time from the message.
				playTimeMs = (int) (glView.getRenderTime() * 1000);
				if (audioService != null) {
					audioService.setPlayTime(playTimeMs);
				}
				if (voiceService != null) {
					voiceService.setPlayTime(playTimeMs);
				}
				if (fxSoundService != null) {
					fxSoundService.setPlayTime(playTimeMs);
				}
				
				currentClipIndex = glController.getClipIndexByTime(fxPlayTime);
				
				// Refresh is turned off on every time update.
				glController.setRefreshEnabled(false);
				
				if (lastClipIndex != currentClipIndex) {
					
					Logger.info("ClearVideoPath", "EditorActivity."
							+ "EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME"
							+ " cur_clip_index:" + lastClipIndex + "index:"
							+ String.valueOf(currentClipIndex)
							+ "fx_play_cur_time:" + fxPlayTime);
					
					
					storyBoardView.getSortClipAdapter().setSelectedPosition(currentClipIndex);

					// The first boundary after a reset (lastClipIndex -1) also seeks the services;
					// later boundaries select silently so the sound keeps flowing.
					if (lastClipIndex == -1) {
						selectClip(currentClipIndex, false);
					} else {
						selectClip(currentClipIndex, true);
					}
					glView.setTrackLayer(-1);
					refreshFxSelection(-1);
					ArrayList<MediaClipEntity> currentClipList = glController
							.getRenderData().getClipList();
					
						// Index bounds are checked before both lookups so a shortened render list
						// cannot throw here.
						if (lastClipIndex >= 0 && currentClipList != null
								&& currentClipList.size() - 1 >= lastClipIndex
								&& currentClipIndex >= 0
								&& currentClipList.size() - 1 >= currentClipIndex) {
							MediaClipEntity clipCur1 = currentClipList
									.get(lastClipIndex);
							MediaClipEntity clipCur = currentClipList
									.get(currentClipIndex);
							// Moving from a video clip into an image clip frees the video buffers
							// and path, since the image needs no decoder.
							if (clipCur1.type == MediaType2.Video && clipCur.type == MediaType2.Image) {
								glView.releaseVideoBuffers();							
								glView.resetVideoFilePath();
							}
						}
					
					lastClipIndex = currentClipIndex;
				}
				Logger.info("handler", "index:" + String.valueOf(currentClipIndex));

				break;
			}
			case 4:
				totalDuration = (Float)msg2.obj;
				break;
			// drag progress
			case 5: {
				// Message 5 is a timeline drag: obj holds the time in seconds and the bundle holds
				// the drag state.
				Bundle b = msg2.getData();
				glView.setTrackLayer(-1);
				fxPlayTime = (Float)msg2.obj;
				int total = (int) (totalDuration* 1000);
				int curTimeMs = (int) (fxPlayTime * 1000);
				Logger.info("Seek", "mag: curTime==0");
				// Positions near the start snap to 0 when the total is at least 50 times the
				// current time, e.g. total 100000 ms: 1500 ms gives 66 and snaps, 2500 ms gives 40
				// and is kept. A current time of 0 skips the division.
				if (curTimeMs!= 0) {
					int mag = total/curTimeMs;
					Logger.info("Seek", "mag:" + mag);
					if (mag>= 50) {
						fxPlayTime = 0;
					}
				} else {
					Logger.info("Seek", "mag: curTime==0");
				}
				float last_play_time = glView.getRenderTime();
				glView.seekToTime(fxPlayTime);
				syncServices(-1);
				Logger.info("EDITORACTIVITY", "last_play_time:"
						+ last_play_time
						+ ",fx_play_cur_time:"
						+ fxPlayTime
				);
				// During a "move" only the playhead and services follow the finger; the clip
				// change work below runs for other states.
				if ("move".equals(b.getString("state"))) {
					break;
				}

				currentClipIndex = glController.getClipIndexByTime(fxPlayTime);
				refreshFxSelection(currentClipIndex);
				
				ArrayList<MediaClipEntity> currentClipList = glController
						.getRenderData().getClipList();
				if (currentClipList == null) {
					break;
				}
				// After a reset, lastClipIndex is recovered from the render time so the comparison
				// below has a valid clip.
				if (lastClipIndex < 0) {
					lastClipIndex = glController.getClipIndexByTime(glView.getRenderTime());
				}
				final int count = currentClipList.size();
				// Both indices must fit in the render list before use.
				if (lastClipIndex < count && currentClipIndex < count) {
					MediaClipEntity clipCur1 = currentClipList
							.get(lastClipIndex);
					MediaClipEntity clipCur = currentClipList
							.get(currentClipIndex);
					
					// State 2 marks the seek as still moving; otherwise the flag is cleared 200 ms
					// later.
					if(b.getInt("state") == 2)
					{
						glView.setSeekMovingFlag(true);
					}
					else
					{
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								glView.setSeekMovingFlag(false);
							}
						}, 200);
					}
					
					Logger.info("EDITORACTIVITY", "cur_clip_index:"
							+ lastClipIndex + ",index:"
							+ String.valueOf(currentClipIndex)
							+ "clipCur.type=" + clipCur1.type.toString());
					if (lastClipIndex != currentClipIndex
							&& clipCur1.type == MediaType2.Video
							&& clipCur.type == MediaType2.Image) {
						glView.releaseVideoBuffers();
					}else if (lastClipIndex == currentClipIndex
							&& clipCur1.type == MediaType2.Video)
					{
						// Seeking within the same video clip converts timeline time to file time,
						// e.g. fxPlayTime 12.0, clip start 10.0 and trim 1.5 give 3.5, sent as
						// 3500.
						float videoTimeSeekTime = (fxPlayTime
								- clipCur1.gVideoClipStartTime + clipCur1.trimStartTime);
						Logger.info("Seek",
								"seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
										+ videoTimeSeekTime);
						glView.seekVideo((int) (videoTimeSeekTime * 1000));
					}
					if (lastClipIndex != currentClipIndex) {
						
						Logger.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS"
								+ " cur_clip_index:" + lastClipIndex
								+ " index" + String.valueOf(currentClipIndex));

						// Crossing into another clip stops static video playback first.
						MediaPin.stopVideoStatic();
						if (clipCur.type == MediaType2.Video) {
								// A new video's path is only reset when the finger is lifted
								// ("up"), and needSeekVideo makes message 26 seek inside it once
								// prepared.
								if("up".equals(b.getString("state")))
								{
							needSeekVideo = true;
							Logger.info(
									"ClearVideoPath",
									"FX_STATE_PLAY_DRAG_PROGRESS"
											+ " MyView.resetVideoFilePath");
							glView.resetVideoFilePath();
								}
						} else {
							glView.requestRefresh();
						}
						lastClipIndex = currentClipIndex;
						storyBoardView.getSortClipAdapter().setSelectedPosition(currentClipIndex);
						selectClip(currentClipIndex, true);
					}
					Logger.info("handler",
							"index:" + String.valueOf(currentClipIndex));
				}
				break;
			}
			// clip clicked
			case 6: {
				// Message 6 selects a clip: obj is the clip index and arg1 is 0 for a user tap or
				// 1 for the re-selection after a rebuild. With arg1 1 the track layer, video path,
				// timeline position and filter highlight are left as they are.
				boolean isFromPos = false;
				int autoSetTimelinePosition = msg2.arg1;
				currentClipIndex = (Integer) msg2.obj;
				ArrayList<MediaClipEntity> currentClipList = glController
						.getRenderData().getClipList();
				if (currentClipList!= null && currentClipList.size()> 0) {
					// An index past the rebuilt list falls back to the first clip.
					if (currentClipIndex >= currentClipList.size()) {
						currentClipIndex = 0;
					}
					Logger.info("ClearVideoPath",
							"FX_STATE_PLAY_CLICK_CLIPS"
									+ " cur_clip_index:" + lastClipIndex
									+ " index:" + String.valueOf(currentClipIndex)
									+ " auto:" + autoSetTimelinePosition);
					// Tapping the clip already shown keeps its video path, avoiding a reload of
					// the same file.
					isFromPos = lastClipIndex == currentClipIndex;
					lastClipIndex = currentClipIndex;
					MediaClipEntity clipCur = currentClipList
							.get(lastClipIndex);
					if (autoSetTimelinePosition == 0) {
						glView.setTrackLayer(1);
					}
					
					if (clipCur.type == MediaType2.Video) {
						if (autoSetTimelinePosition == 0) {
							needSeekVideo = true;
							Logger.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS"
									+ " MyView.resetVideoFilePath");
							if (!isFromPos) {
								glView.resetVideoFilePath();
							}
						}
						// With no trim, the clip's timeline start value is passed to seekVideo as
						// is; with a trim, the timeline time is converted to file time in
						// milliseconds.
						if (clipCur.trimStartTime == 0) {

							glView.seekVideo((int) clipCur.gVideoClipStartTime);
						} else {
							float videoTimeSeekTime = (fxPlayTime
									- clipCur.gVideoClipStartTime + clipCur.trimStartTime);
							glView.seekVideo((int) (videoTimeSeekTime * 1000));
						}
					} else {
						// Image clips need no decoder: buffers are freed and a redraw is
						// requested.
						glView.releaseVideoBuffers();
						if (autoSetTimelinePosition == 0) {
							glView.resetVideoFilePath();
						}
						glView.requestRefresh();
					}
					
					storyBoardView.getSortClipAdapter().setSelectedPosition(currentClipIndex);
					if (autoSetTimelinePosition == 0) {
						glView.seekToTime(glController.getClipStartTime(currentClipIndex));
					}
					
					// Taken after any seek so later time comparisons start from where the clip
					// selection left the renderer.
					fxPlayTime = glView.getRenderTime();
					selectClip(currentClipIndex, autoSetTimelinePosition == 1);
					glController.setRenderAllowed(true);
					if (autoSetTimelinePosition == 0) {
						refreshFxSelection(-1);
					}
					
				}
				break;
			}
			// Message 7 refreshes one clip in the controller, then rebuilds the GL setup through
			// resetGlView.
			case 7: {
				Bundle bundle = msg2.getData();
				currentClipIndex = bundle.getInt("position");
				bundle.getString("path");
				glController.refreshClip(currentClipIndex, true);
				resetGlView();
				break;
			}
			// filter effect set
			case 10:
				Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
						"FX_STATE_PLAY_SET_FILTER_EFFECT");
				// A filter change reuses the full rebuild of message 8.
				handler.sendEmptyMessage(8);
				if (msg2.arg1 > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							glView.setTrackLayer(1);
						}
					});
				}
				break;

			// reset media database
			case 8:
				// Message 8 hands the current project to the controller and rebuilds it, then
				// after 200 ms re-selects the clip under fxPlayTime with arg1 1, so the playhead
				// and selection survive the rebuild.
				glController.setMediaDatabase(mediaDatabase);
				glController.rebuild(true, 0);
				glView.setTrackLayer(1);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {

						Message msg = new Message();
						msg.what = 6;
						msg.obj = glController.getClipIndexByTime(fxPlayTime);
						msg.arg1 = 1;
						handler.sendMessage(msg);
						
					}
				}, 200);
				break;

			// insert old clip
			case 18: {
				// Message 18 follows a clip reorder: it calls addCameraClipAudio, then rebuilds
				// through message 8.
				mediaDatabase.addCameraClipAudio();
				Message msg = new Message();
				Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
						"FX_STATE_PLAY_INSERT_OLD_CLIP");
				msg.what = 8;
				handler.sendMessage(msg);
				break;
			}
			// seek after a clip was clicked during playback
			case 40:
				// Message 40 only acts when a clip tap during playback set seekPending. A
				// non-negative arg1 is a time in milliseconds; a negative one means the start of
				// the last clip.
				if (seekPending) {
					int seekTimeMs = msg2.arg1;
					float seekTime = seekTimeMs >= 0 ? seekTimeMs / 1000.0F
							: glController.getClipStartTime(lastClipIndex);
					glView.seekToTime(seekTime);
					seekPending = false;
				}
				break;
			// video prepared
			case 26: {
				boolean forcePrepare = msg2.getData().getBoolean("state");
				// Duplicate "prepared" messages at an unchanged play time are ignored unless a
				// seek is pending or the bundle's state forces it.
				if (!needSeekVideo
						&& lastPreparedTime == fxPlayTime
						&& !forcePrepare) {
					Logger.info("Seek", "prepared: break; fx_play_cur_time:"
							+ fxPlayTime);
					break;
				}
				lastPreparedTime = fxPlayTime;
				int tmp_cur_clip_index = glController.getClipIndexByTime(glView
						.getRenderTime());
				ArrayList<MediaClipEntity> __currentClipList = glController
						.getRenderData().getClipList();
				Logger.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED"
						+ " tmp_cur_clip_index:" + tmp_cur_clip_index);
				if (__currentClipList != null) {
					MediaClipEntity clipCur1 = __currentClipList
							.get(tmp_cur_clip_index);
					if (clipCur1.type != MediaType2.Image) {
						// File position for the prepared video, e.g. fxPlayTime 12.0, clip start
						// 10.0 and trim 1.5 give 3.5, sent as 3510 with the 10 ms added below.
						final float localTime = fxPlayTime
								- clipCur1.gVideoClipStartTime
								+ clipCur1.trimStartTime;
						Logger.info("Seek", "prepared: fx_play_cur_time:"
								+ fxPlayTime + " clipCur1.gVideoClipStartTime:"
								+ clipCur1.gVideoClipStartTime
								+ " clipCur1.trimStartTime:"
								+ clipCur1.trimStartTime);
						Logger.info("Seek", "prepared: local_time:" + localTime
								+ " needSeekVideo:" + needSeekVideo);
						// The seek runs only when the clip is trimmed or a seek was requested, and
						// a local time of 0.1 or less is skipped unless requested. needSeekVideo
						// is cleared inside this branch.
						if (clipCur1.trimStartTime > 0.0f || needSeekVideo) {
							if ((localTime > 0.1 || needSeekVideo) && handler!= null) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Logger.info("Seek",
												"seekVideo EditorActivity."
														+ "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
										if (glView == null) {
											return;
										}
										glView.seekVideo((int) (localTime * 1000)+10);
									}
								}, 0);
							}
							needSeekVideo = false;
						}
						
						// Video clips resume after the prepare in every case that reaches here,
						// posted so any seek queued above runs first.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
								if (glView == null) {
									return;
								}
								glView.resumeVideoClips();
								
							}
						}, 0);
					}

				}
				break;
			}

			// video seek complete
			case 27: {
				// Message 27 reports a finished video seek; lastClipIndex is recovered from the
				// render time when unset or out of range.
				if (lastClipIndex < 0) {
					lastClipIndex = glController.getClipIndexByTime(glView.getRenderTime());
				}
				
				int seek_complete = msg2.getData().getInt(
						"cur_time_seek_complete");
					ArrayList<MediaClipEntity> currentClipList = glController
							.getRenderData().getClipList();
				if (currentClipList != null) {
					if (lastClipIndex >= currentClipList.size()) {
						lastClipIndex = glController.getClipIndexByTime(glView.getRenderTime());
					}
					MediaClipEntity mediaClipCur = currentClipList.get(lastClipIndex);
					float trimStartTime = mediaClipCur.trimStartTime;
					float seekTime_float = seek_complete / 1000.0f;
					// Maps the file position back to the timeline, e.g. clip start 10.0,
					// seek_complete 3500 and trim 1.5 give 10 + (3.5 - 1.5) = 12.0.
					float new_time_float = (glController.getClipStartTime(lastClipIndex)+ (seekTime_float - trimStartTime));
					Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
							+ seek_complete 
							+ " trimStartTime=" + trimStartTime 
							+ " new_time_float=" + new_time_float);
				}

				break;
			}

			default:
				break;
			}

		}
	}

	/**
	 * On connect, the audio service gets the project music and sound list, starts, and follows
	 * glView as its player.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			AudioClipService.AudioBinder binder = (AudioClipService.AudioBinder) service;
			audioService = binder.getService();
			if (audioService != null) {
				audioService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
				audioService.setSoundList(mediaDatabase.getSoundList());
				audioService.startPlay();
				audioService.setPlayer(glView);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
		}

	};
	/**
	 * An already-bound service is only restarted and re-linked to glView; otherwise binding is
	 * requested and setup happens in the connection callback.
	 */
	private synchronized void bindAudioService() {
		if (audioService != null) {
			audioService.startPlay();
			audioService.setPlayer(glView);
			return;
		}
		bindService(new Intent(context, AudioClipService.class),
				audioConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Called whenever the preview starts playing so all three audio layers play with it.
	 */
	private synchronized void startServices() {
		bindAudioService();
		bindVoiceService();
		bindFxSoundService();
	}

	/**
	 * A service already cleared is skipped; any exception from stopping or unbinding is caught and
	 * printed.
	 */
	private synchronized void unbindAudioService() {
		if (audioService == null) {
			return;
		}
		try {
			// The field is cleared before unbinding, so a later bind call binds afresh instead of
			// reusing the old instance.
			audioService.stopPlay();
			audioService = null;
			unbindService(audioConnection);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void bindVoiceService() {
		if (voiceService != null) {
			voiceService.startPlay();
			voiceService.setPlayer(glView);
			return;
		}
		bindService(new Intent(context, VoiceClipService.class),
				voiceConnection, Context.BIND_AUTO_CREATE);
	}

	private synchronized void bindFxSoundService() {
		if (fxSoundService != null) {
			fxSoundService.startPlay();
			fxSoundService.setPlayer(glView);
			return;
		}
		bindService(new Intent(this, FxSoundService.class),
				fxSoundConnection, Context.BIND_AUTO_CREATE);
	}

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

	private ServiceConnection voiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			VoiceClipService.LocalBinder binder = (VoiceClipService.LocalBinder) service;
			voiceService = binder.getService();
			if (voiceService != null) {
				voiceService
						.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
				voiceService.setVoiceList(mediaDatabase.getVoiceList());
				voiceService.startPlay();
				voiceService.setPlayer(glView);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			voiceService = null;
		}

	};
	/**
	 * On connect, the sound-effect service gets its list and the current render time before
	 * starting, so it begins at the preview position rather than at 0.
	 */
	private ServiceConnection fxSoundConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			FxSoundService.FxBinder binder = (FxSoundService.FxBinder) service;
			fxSoundService = binder.getService();
			if (fxSoundService != null) {
				fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
				if (glView != null) {
					fxSoundService.setPlayTime((int) (1000*glView.getRenderTime()));
				}
				fxSoundService.startPlay();
				fxSoundService.setPlayer(glView);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			fxSoundService = null;
		}

	};

	private synchronized void unbindVoiceService() {
		if (voiceService == null)
			return;
		try {
			voiceService.stopPlay();
			voiceService = null;
			unbindService(voiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by exitWithResult and onDestroy to release all three bindings.
	 */
	private synchronized void unbindServices() {
		unbindAudioService();
		unbindVoiceService();
		unbindFxSoundService();
	}

	/**
	 * Seeks every bound service to the render time in milliseconds, passing whether the preview
	 * plays. opt 0 then starts the services, 1 pauses them, and any other value (the -1 used here)
	 * only seeks.
	 */
	private synchronized void syncServices(int opt) {
		if (audioService != null) {
			audioService.seekTo((int) (glView.getRenderTime() * 1000), glView.isPlaying());
		}
		if (voiceService != null) {
			voiceService.seekTo((int) (glView.getRenderTime() * 1000), glView.isPlaying());
		}
		if (fxSoundService!= null) {
			fxSoundService.seekTo((int) (glView.getRenderTime() * 1000), glView.isPlaying());
		}
		if (opt == 0) {
			startServices();
		} else if (opt == 1) {
			syncServicesStop();
		}
	}

	private synchronized void syncServicesStop() {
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
	 * Pauses rendering, video and sound together and shows the play button again.
	 */
	private void stopPreview() {
		glView.pauseRender();
		glView.stopVideoClips();
		syncServicesStop();
		previewButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_conf_filter);
		// readIntentData must come before initViews, which reads mediaDatabase and
		// initialClipIndex.
		readIntentData();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		initViews();
		// Set after readIntentData has filled editorGlWidth/editorGlHeight and before the first
		// focus change reads them.
		glViewWidth = editorGlWidth;
		glViewHeight = editorGlHeight;
		getResources().getInteger(R.integer.popup_delay_time);
	}

	/**
	 * Runs the option chosen in the popup: apply the current filter to all clips, apply random
	 * filters to all clips, or clear every clip. FX_AUTO and TR_AUTO make the same applyFilter
	 * calls and differ only in the reported event.
	 */
	public class AutoOperationListener implements OnClickListener {
		private FxManager.FxAutoType autoType;

		public AutoOperationListener(FxManager.FxAutoType autoType) {
			this.autoType = autoType;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.opera_current_values:
				dirty = true;

				if (autoType == FX_AUTO) {
					WindowHelper.reportEvent(context, "CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
					applyFilter(-1,
							SET_ALL_SELECT_VALUES, false, true);
				} else if (autoType == FxManager.FxAutoType.TR_AUTO) {
					WindowHelper.reportEvent(context, "CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
					applyFilter(-1,
							SET_ALL_SELECT_VALUES, false, true);
				}
				break;
			case R.id.opera_auto_values:
				dirty = true;
				if (autoType == FX_AUTO) {
					WindowHelper.reportEvent(context, "CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
					applyFilter(-1,
							SET_ALL_AUTO_VALUES, false, true);
				} else if (autoType == FxManager.FxAutoType.TR_AUTO) {
					WindowHelper.reportEvent(context, "CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
					applyFilter(-1,
							SET_ALL_AUTO_VALUES, false, true);
				}
				break;
			case R.id.opera_all_clear:
				dirty = true;

				if (autoType == FX_AUTO) {
					applyFilter(-1,
							SET_ALL_NULL, false, true);
				} else if (autoType == FxManager.FxAutoType.TR_AUTO) {
					applyFilter(-1,
							SET_ALL_NULL, false, true);
				}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Shows the global-settings tip on the auto button and the select-a-clip tip on the
	 * storyboard, each gated by its AppPrefs check. popupShown keeps it to one run, and each
	 * delayed task checks isFinishing before showing.
	 */
	private void showTipsOnce(){

		if(popupShown == false) {
			popupShown = true;
			
			if(AppPrefs.shouldShowGlobalSettingTip(this)) {
				Resources res = getResources();
				final int delayTime = res.getInteger(R.integer.popup_delay_time);
				if (handler!= null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing()) {
								BubbleTip.show(ConfigFilterActivity.this, 
										autoFxButton, R.string.global_settings, 0, 5, 3, null);
							}
						}
					}, delayTime);
				}
			}
			
			if(AppPrefs.shouldShowFilterSelectClipTip(this)) {
				storyBoardView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isFinishing()) {
							BubbleTip.show(ConfigFilterActivity.this, storyBoardView, R.string.select_a_clip_to_edit, 0, 0, 0);
						}
					}
				}, getResources().getInteger(R.integer.popup_delay_time));
			}
			
		}
	}
	
	/**
	 * Builds the three-option dialog for the auto button and wires each option to run listener and
	 * then dismiss the dialog if the activity is not finishing.
	 */
	private void showAutoPopup(FxManager.FxAutoType autoType, OnClickListener listener, int effectResourceIdTitle) {
		View popupView = LayoutInflater.from(this).inflate(R.layout.popup_auto_select, null);
		final Dialog dialog = new WidthFitDialog(this,R.style.fade_dialog_style);
		dialog.setContentView(popupView);
		TextView currentValuesOption = (TextView) dialog.findViewById(R.id.opera_current_values);
		TextView autoValuesOption = (TextView) dialog.findViewById(R.id.opera_auto_values);
		TextView clearAllOption = (TextView) dialog.findViewById(R.id.opera_all_clear);
		
		if (autoType == FX_AUTO) {
			autoValuesOption.setText(R.string.use_auto_fx_values);
			// Without a current filter, the apply-current option is hidden; otherwise it reads as
			// the quoted filter name, a colon and the option's own text.
			if (effectResourceIdTitle == R.string.editor_fx_type_none) {
				currentValuesOption.setVisibility(View.GONE);
			} else {
				currentValuesOption.setText(new StringBuffer("\"").append(context.getResources().getString(effectResourceIdTitle)).append("\":").append(currentValuesOption.getText()).toString());
			}
		} else if (autoType == FxManager.FxAutoType.TR_AUTO) {
			autoValuesOption.setText(R.string.use_auto_tr_values);
			if (effectResourceIdTitle == R.string.editor_trans_type_none) {
				currentValuesOption.setVisibility(View.GONE);
			} else {
				currentValuesOption.setText(new StringBuffer("\"").append(context.getResources().getString(effectResourceIdTitle)).append("\":").append(currentValuesOption.getText()).toString());
			}
		}
		
				
		currentValuesOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onClick(view);
				if (context!= null && !isFinishing()) {
					if (dialog!= null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		
		autoValuesOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onClick(view);
				if (context!= null && !isFinishing()) {
					if (dialog!= null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		
		clearAllOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onClick(view);
				if (context!= null && !isFinishing()) {
					if (dialog!= null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		
		dialog.show();
		
	}
	
	
	private int editorGlWidth = 0;
	private int editorGlHeight = 0;
	
	/**
	 * Asks whether to keep the changes: confirm leaves with the edits and camera audio (true),
	 * cancel leaves with the snapshot (false).
	 */
	private void confirmSave() {
		final View.OnClickListener confirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithResult(true);
			}
		};
		final View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithResult(false);
			}
		};
		// Any key dismisses the dialog, and returning false lets the key event go on to normal
		// handling.
		DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				dialog.dismiss();
				return false;
			}
		};
		DialogUtils.showConfirmDialog(this, "",
				getString(R.string.save_operation),
				false, false,
				confirmListener,
				cancelListener,
				dialogKeyListener, true);
	}

}
