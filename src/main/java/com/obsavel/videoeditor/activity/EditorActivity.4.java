package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dravelor.recorder.editor.R;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.RepeatingToast;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import java.util.Arrays;
import util.StatisticsReporter;
import util.SoundDialogs;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import entity.BackgroundColorItem;
import entity.TextElement;
import app.media.BitmapUtils;
import app.download.DownloadListener2;
import app.audiomix.FxManager;
import app.editor.adapter.ThemeFilterAdapter;
import app.editor.adapter.EditAdvanceAdapter;
import player.PlayerController;
import hl.productor.fxlib.FxConfig;

/**
 * Editor screen. Tab bars switch between top and bottom tool panels, and the audio services are
 * kept in step with the player. It also applies the project's background mode to FxConfig, edits
 * theme titles and shares to Facebook.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2, View.OnClickListener {

    private CallbackManager facebookCallbackManager;
    private ShareDialog facebookShareDialog;
    private RelativeLayout rootLayout;
    private RelativeLayout topBarLayout;
    private HorizontalListView backgroundListView;
    private RelativeLayout timelineContainer;
    private RelativeLayout bottomPanelLayout;
    private RelativeLayout deleteMusicLayout;
    private RadioGroup    tabRadioGroup;
    private RadioGroup    modeGroup;
    private RadioButton clipRadioButton;
    private RadioButton firstRadioButton;
    private RadioButton transRadioButton;
    private RadioButton musicRadioButton;
    private RadioButton ratioRadioButton;
    private HorizontalListView voiceHorizontalList;
    private RadioButton voiceRadioButton;
    private LinearLayout gifPanelLayout;
    private LinearLayout drawPanelLayout;
    private RadioButton textRadioButton;
    private Button muteButton;
    private RadioButton stickerRadioButton;
    private HorizontalListView transHorizontalList;
    private HorizontalListView clipList;
    private HorizontalListView fxHorizontalList;
    private HorizontalListView effectHorizontalList;
    private HorizontalListView effectList;
    private RelativeLayout bottomBar2;
	private SeekBar volumeSeekBar;
	private ImageView previewImage;
    private ImageView playPauseIcon;
    private TextView durationText2;
    private TextView durationLabelText;
    private TextView soundDurationText;
	private TextView musicNameText;
    private HorizontalListView gifHorizontalList;
    private LinearLayout musicPanelLayout;
    private LinearLayout addSoundLayout;
    private LinearLayout addMusicLayout;
    private ThemeFilterAdapter clipAdapter;
    private ThemeFilterAdapter musicAdapter;
    private EditAdvanceAdapter sortHelper;
    private ThemeFilterAdapter effectAdapter;
    private TextView titleText;
    private Handler uiHandler;
    public Context context;

    private int extraOffset;
    private EditAdvanceAdapter voiceSortHelper;
    float seekPosition = 0.0F;
    private int editorState = 0;
    boolean hasPendingPlay = false;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    /**
     * X offset where the tab indicator's last slide ended, used as the start of the next slide.
     */
    private int editModeLineIndex = 0;
    private PlayerController playerController = null;
    private MediaDatabase mediaDatabase = null;
    private boolean fromEditorChoose = false;
    private int selectedClipIndex = 0;
    /**
     * Starts at -1 until a tab state resets it to 0.
     */
    private int lastMusicIndex = -1;
    /**
     * When both coordinates are below zero, showThemeTitleDialog returns early.
     */
    private float touchStartX = 0.0F;
    private float touchStartY = 0.0F;
    private boolean hasFilterChanged = false;
    /**
     * No-op click listener passed to the sort adapters so that taps on their items do nothing.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {}
    };

	/**
	 * Only states 0 and 2 act; any other value leaves the tabs unchanged. Both reset
	 * lastMusicIndex to 0, highlight the first tab, open its panel and slide the indicator to the
	 * first tab.
	 */
	private void updateEditorTabs() {
		if (editorState == 0) {
			lastMusicIndex = 0;
			firstRadioButton.setTextColor(getResources().getColor(R.color.theme_color));
            clipRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			ratioRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			stickerRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			showTopPanel(0, true);
			firstRadioButton.setChecked(true);
			// TranslateAnimation offsets are relative to the view, so the slide starts at the last
			// stored offset. For example, it slides from 240 back to 0 when the first tab sits at
			// left 0.
			TranslateAnimation animation = new TranslateAnimation(editModeLineIndex,
					tabRadioGroup.getChildAt(0).getLeft(), 0F, 0F);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
			// Keeps the view at the end offset once the animation finishes; without it the
			// indicator would snap back.
			animation.setFillAfter(true);
            playPauseIcon.startAnimation(animation);
			// Stored so the next slide starts where this one ended.
			editModeLineIndex = tabRadioGroup.getChildAt(0).getLeft();
		} else if (editorState == 2) {
			lastMusicIndex = 0;
			textRadioButton.setTextColor(getResources().getColor(R.color.theme_color));
			transRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			musicRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));
			voiceRadioButton.setTextColor(
                    getResources().getColor(R.color.toolbox_edit_text_color));

			showBottomPanel(0, true);
            textRadioButton.setChecked(true);
			transRadioButton.setChecked(false);
			musicRadioButton.setChecked(false);
            voiceRadioButton.setChecked(false);
			
            TranslateAnimation animation = new TranslateAnimation(editModeLineIndex, modeGroup
					.getChildAt(0).getLeft(), 0F, 0F);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(
                    getResources().getInteger(R.integer.slider_anim_duration));
			animation.setFillAfter(true);
			previewImage.startAnimation(animation);
			editModeLineIndex = modeGroup.getChildAt(0).getLeft();
		}
	}
	

    /**
     * Keeps the music, voice and sound-effect services aligned with the player. Every non-null
     * service is seeked first; then stateFlag 0 starts them and 1 stops them, and any other value
     * only seeks. Synchronized on the activity so two calls cannot interleave their seek and
     * start/stop steps.
     */
    private synchronized void syncAudioServices(int stateFlag) {
        if (audioClipService != null) {
            // Render time is scaled by 1000 and truncated, e.g. 2.5f becomes 2500, and the service
            // is told whether the player is playing.
            audioClipService.seekTo((int) (playerController.getRenderTime() * 1000),
                    playerController.isPlaying());
        }
        if (voiceClipService != null) {
            voiceClipService.seekTo((int) (playerController.getRenderTime() * 1000),
                    playerController.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.seekTo((int) (playerController.getRenderTime() * 1000),
                    playerController.isPlaying());
        }
        // Seeking comes before starting, so the services start from the player's current position
        // rather than their old one.
        if (stateFlag == 0) {
            startClipServices();
        } else if (stateFlag == 1) {
            stopAudioServices();
        }
    }

    /**
     * Hides every top list before showing the one for panelType, so at most one is visible. With
     * animate false, the adapter is still built and the selection updated, but the list stays
     * hidden. Panel 2 shows the music bar only when animate is true; every other call clears the
     * volume UI with null.
     */
    private void showTopPanel(int panelType, boolean animate) {
		clipList.setVisibility(View.GONE);
        fxHorizontalList.setVisibility(View.GONE);
		transHorizontalList.setVisibility(View.GONE);
        voiceHorizontalList.setVisibility(View.GONE);
        timelineContainer.setVisibility(View.GONE);
		topBarLayout.setVisibility(View.GONE);
        if (panelType == 2 && animate) {
            StatisticsReporter.onEvent("点击配乐", new JSONObject());
			topBarLayout.setVisibility(View.VISIBLE);
            //判空mediaDb
            if (mediaDatabase != null
                    && mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0) {
                addSoundLayout.setVisibility(View.GONE);
				musicPanelLayout.setVisibility(View.VISIBLE);
                soundDurationText.setVisibility(View.VISIBLE);
                bottomBar2.setVisibility(View.VISIBLE);
				// Only the first entry of the sound list is shown, even when there are several.
				SoundEntity se = (SoundEntity) mediaDatabase.getSoundList().get(0);
                durationText2.setText(se.name);
                soundDurationText.setText(SystemUtility.getTimeMinSecFormt(se.duration));
                updateMusicVolumeUi(se);
            } else {
                addSoundLayout.setVisibility(View.VISIBLE);
				musicPanelLayout.setVisibility(View.GONE);
                soundDurationText.setVisibility(View.GONE);
                bottomBar2.setVisibility(View.GONE);
                updateMusicVolumeUi(null);
            }
        } else {
            updateMusicVolumeUi(null);
        }

        switch (panelType) {
            case 0: {
                // Built once on first show. Later calls reuse it, so the theme list is not rebuilt
                // when the panel reopens.
                if (clipAdapter == null) {
                    hasU3dThemeEffect();
                    clipAdapter = new ThemeFilterAdapter(
                            context, buildThemeList(panelType), true, panelType);
                    clipAdapter.setEditable(hasPendingPlay);
                    clipList.setAdapter(clipAdapter);
                }
                if (animate) {
                    clipList.setVisibility(View.VISIBLE);
                }
                // 设置选中
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    // A positive theme id selects that theme; 0 or less falls back to position 1.
                    // The selection runs even when the list stays hidden, and it needs
                    // mediaDatabase set.
                    int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeId > 0) {
                        clipAdapter.selectById(themeId);
                    } else {
                        clipAdapter.selectByPosition(1);
                    }
                } else {
                    // 说明只使用标题通道
                    if(mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1){
                        // With no U3D theme, a title entity whose fxThemeId is 1 selects id 1.
                        // Everything else falls back to position 1.
                        clipAdapter.selectById(1);
                    } else {
                        clipAdapter.selectByPosition(1);
                    }
                }
                break;
            }
            case 1: {
                if (musicAdapter == null) {
                    musicAdapter = new ThemeFilterAdapter(
                            context, buildThemeList(panelType), false, panelType);
                    fxHorizontalList.setAdapter(musicAdapter);
                }
                
                if (animate) {
                    // 设置选中
                    int filterIndex = -1;
                    // filterIndex stays -1 when clip 0 or its filter is missing. A positive
                    // filterId is mapped through FxManager.getFxIntValue(filterId, 0); otherwise
                    // the stored index is used as the position.
                    MediaClip clip = mediaDatabase.getClip(0);
                    if (clip != null && clip.fxFilterEntity != null) {
                        int subType = clip.fxFilterEntity.filterId;
                        if (subType > 0) {
                            filterIndex = FxManager.getFxIntValue(subType, 0).intValue();
                        } else {
                            filterIndex = clip.fxFilterEntity.index;
                        }
                    }
                    musicAdapter.selectByPosition(filterIndex);
                    fxHorizontalList.setVisibility(View.VISIBLE);
                }
                
                break;
            }
            case 3: {
                if (voiceSortHelper == null) {
                    // Selection is off and taps go to a no-op listener, so only long presses act
                    // on items.
                    voiceSortHelper = new EditAdvanceAdapter(context,
                            buildThemeList(3),
                            emptyClickListener,
                            longPressListener);
                    voiceSortHelper.setSelectionEnabled(false);
                    voiceHorizontalList.setAdapter(voiceSortHelper);
                }

                if (animate) {
                    voiceHorizontalList.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 5: {
                if (animate) {
                    timelineContainer.setVisibility(View.VISIBLE);
                }
                // Runs whether or not the timeline container is made visible.
                showTimelinePanel();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Same scheme as showTopPanel for the bottom lists: hide all of them, then show the one for
     * panelType. Panel 2 shows the music bar only when animate is true.
     */
    private void showBottomPanel(int panelType, boolean animate) {
        effectList.setVisibility(View.GONE);
		effectHorizontalList.setVisibility(View.GONE);
        backgroundListView.setVisibility(View.GONE);
		gifHorizontalList.setVisibility(View.GONE);
        bottomPanelLayout.setVisibility(View.GONE);
		gifPanelLayout.setVisibility(View.GONE);
        if (panelType == 2 && animate) {
            StatisticsReporter.onEvent("点击配乐", new JSONObject());
			bottomPanelLayout.setVisibility(View.VISIBLE);
			//判空mediaDb
            if (mediaDatabase != null
                    && mediaDatabase.getSoundList() != null
                    && mediaDatabase.getSoundList().size() > 0) {
				addMusicLayout.setVisibility(View.GONE);
                drawPanelLayout.setVisibility(View.VISIBLE);	
                titleText.setVisibility(View.VISIBLE);
                deleteMusicLayout.setVisibility(View.VISIBLE);
				// Only the first sound entry is shown.
				SoundEntity se = (SoundEntity) mediaDatabase.getSoundList().get(0);
				musicNameText.setText(se.name);
				titleText.setText(SystemUtility.getTimeMinSecFormt(se.duration));
                updateMusicVolumeUi(se);
            } else {
				addMusicLayout.setVisibility(View.VISIBLE);
                drawPanelLayout.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                deleteMusicLayout.setVisibility(View.GONE);
                updateMusicVolumeUi(null);
            }
        } else {
            updateMusicVolumeUi(null);
        }


        switch (panelType) {
            case 0: {
                if (effectAdapter == null) {
                    hasU3dThemeEffect();
                    effectAdapter = new ThemeFilterAdapter(
                            context, buildThemeList(panelType), true, panelType);
                    effectAdapter.setEditable(hasPendingPlay);
                    effectList.setAdapter(effectAdapter);
                }
                if (animate) {
                    effectList.setVisibility(View.VISIBLE);
                }
                // 设置选中
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeId > 0) {
                        effectAdapter.selectById(themeId);
                    } else {
                        effectAdapter.selectByPosition(1);
                    }
                } else {
                    // 说明只使用标题通道
                    if(mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1){
                        effectAdapter.selectById(1);
                    } else {
                        effectAdapter.selectByPosition(1);
                    }
                }
                break;
            }
            case 8: {
                if (animate) {
					gifPanelLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3:{
				if (sortHelper == null) {
                    // Built once with selection off. Taps do nothing, and long presses go to
                    // longPressListener.
                    sortHelper = new EditAdvanceAdapter(context,
							buildThemeList(panelType), emptyClickListener,
							longPressListener);
                    sortHelper.setSelectionEnabled(false);
                    gifHorizontalList.setAdapter(sortHelper);
                }

                if (animate) {
					gifHorizontalList.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1:{

				// musicAdapter is the same field showTopPanel uses for panel 1, so whichever panel
				// opens first builds it.
				if (musicAdapter == null) {

                    musicAdapter = new ThemeFilterAdapter(
                            context, buildThemeList(panelType), false, panelType);
                    effectHorizontalList.setAdapter(musicAdapter);
                }
                
                if (animate) {
                    // 设置选中
                    int filterIndex = -1;
                    MediaClip clip = mediaDatabase.getClip(0);
                    if (clip != null && clip.fxFilterEntity != null) {
                        int subType = clip.fxFilterEntity.filterId;
                        if (subType > 0) {
                            filterIndex = FxManager.getFxIntValue(subType, 0).intValue();
                        } else {
                            filterIndex = clip.fxFilterEntity.index;
                        }
                    }
                    musicAdapter.selectByPosition(filterIndex);
                    effectHorizontalList.setVisibility(View.VISIBLE);
                }
                
                break;
            }
            default:
                break;
        }
    }
	// 应用播放配置
    private void applyBackgroundColorMode() {
        // FxConfig is static and shared by the whole player. MaxLayers, BackgroundColor and
        // isCacheOnDisk are set here from the project's background_color; with no project the
        // fallback is mode 2, black.
        if (mediaDatabase == null) {
            FxConfig.MaxLayers = 2;
            FxConfig.BackgroundColor = 0xFF000000;
        } else {
            if (fromEditorChoose) {
                // When coming from the editor chooser, the project takes whatever mode FxConfig
                // already holds instead of keeping its stored one.
                mediaDatabase.background_color = FxConfig.MaxLayers;
            } else {
                // 0 means no mode is stored yet. It is replaced by 2 (black) and written back into
                // the project.
                if (mediaDatabase.background_color == 0) { // 未指定背景颜色
                    mediaDatabase.background_color = 2;
                    FxConfig.MaxLayers = 2;
                } else {
                    FxConfig.MaxLayers = mediaDatabase.background_color;
                }
            }

            if (FxConfig.MaxLayers == 1) { // 白色
                FxConfig.BackgroundColor = 0xFFFFFFFF;
                FxConfig.isCacheOnDisk = false;
            } else if (FxConfig.MaxLayers == 2) { // 黑色
                FxConfig.BackgroundColor = 0xFF000000;
                FxConfig.isCacheOnDisk = false;
            } else if (FxConfig.MaxLayers == 3) {
                FxConfig.BackgroundColor = 0xFF000000;
                FxConfig.isCacheOnDisk = true;
            } else { // 取背景颜色列表中的某一项的颜色值
                // Modes 4 and up index the home filter list at MaxLayers - 4. For example, 5 reads
                // entry 1, so the value must stay below the list size plus 4.
                FxConfig.BackgroundColor = getResources().getColor(
                        ((BackgroundColorItem) VideoEditorApplication.getInstance().getHomeFilterList()
                                .get(FxConfig.MaxLayers - 4)).colorRes);
                FxConfig.isCacheOnDisk = false;
            }
        }
        // Reported on every call, including when no project is loaded.
        EnjoyStaInternal.getInstance().eventReportNormal("EDIT_CLICK");
    }

    /**
     * 片头片尾编辑对话框
     */
    private void showThemeTitleDialog() {
        // Returns when there is no player or no U3D theme, or when both touch coordinates are
        // negative. mediaDatabase must already be set.
        if (playerController == null || mediaDatabase.getFxThemeU3DEntity() == null
                || (touchStartX < 0 && touchStartY < 0)) {
            return;
        }
        if (playerController.isPlaying()) {
            resetGlViewAndShow();
        }
        TextElement headEntity = null;
        TextElement tailEntity = null;

        // Type 3 marks the opening title and type 4 the closing one. If several match, the last
        // one wins.
        for (TextElement te : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
            if (te.type == 3) {
                headEntity = te;
            } else if (te.type == 4) {
                tailEntity = te;
            }
        }

        final TextElement headTitleEntity = headEntity;
        final TextElement tailTitleEntity = tailEntity;
        // Flags are captured before the dialog opens so the listener can tell whether the user
        // changed them.
        final boolean oldStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
        final boolean oldEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
        View.OnClickListener editThemeTitleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needChange = false;
                boolean reInit = false;
                //所有更改都存入MediaDB
                Object[] tag = (Object[]) v.getTag();
                if (headTitleEntity != null) {
                    // 是否显示片头
                    boolean newStartFlag = (Boolean) tag[2];
                    if (oldStartFlag != newStartFlag) {
                        reInit = true;
                        mediaDatabase.getFxThemeU3DEntity().clipStartFlag = newStartFlag;
                    }

                    // 片头修改
                    String newTitle = tag[0].toString();
                    if (!newTitle.equals(headTitleEntity.textTitle)) {
                        needChange = true;
                        headTitleEntity.textTitle = newTitle;
                        // The title bitmap is re-rendered from the theme path whenever the text
                        // changes, and the text is mirrored into themeTitle.
                        BitmapUtils.renderTitleBitmap(
                                mediaDatabase.getFxThemeU3DEntity().u3dThemePath, headTitleEntity);
                        mediaDatabase.themeTitle = newTitle;
                    }
                }

                if (tailTitleEntity != null) {
                    // 是否显示片尾
                    boolean newEndFlag = (Boolean) tag[3];
                    if (oldEndFlag != newEndFlag) {
                        reInit = true;
                        mediaDatabase.getFxThemeU3DEntity().clipEndFlag = newEndFlag;
                    }
                    // 片尾修改
                    String newTitle = tag[1].toString();
                    if (!newTitle.equals(tailTitleEntity.textTitle)) {
                        needChange = true;
                        tailTitleEntity.textTitle = newTitle;
                        BitmapUtils.renderTitleBitmap(
                                mediaDatabase.getFxThemeU3DEntity().u3dThemePath, tailTitleEntity);
                        mediaDatabase.themeTail = newTitle;
                    }
                    
                }

                // A flag change re-inits the theme titles and passes along whether text changed
                // too. A text-only change skips the re-init but still refreshes the preview.
                if (needChange || reInit) {
                    // 需要更新
                    if (reInit) {
                        mediaDatabase.initThemeU3DClipTitle(
                                mediaDatabase.getFxThemeU3DEntity(), needChange);
                    }
                    hasFilterChanged = true;
                    // 刷新预览
                    playerController.seekToTime(0f);

                    MediaClip mediaClip = mediaDatabase.getClip(0);
                    if (mediaClip != null) {
                        playerController.seekVideo(mediaClip.getTrimStartTime());
                    }

                    if (playbackHandler != null) {
                        playbackHandler.sendEmptyMessage(47);
                    }
                    WindowHelper.reportEvent(context,"THEME_TITLE_CHANGED");
                }
            }
        };

        String title = null;
        String tail = null;
        // A title is offered only when its entity exists with textWhRatio above 0; otherwise it
        // stays null. A null text becomes "", so an existing but empty title still differs from an
        // absent one.
        if (headEntity != null && headEntity.textWhRatio > 0) {
            title = headEntity.textTitle;
            if (title == null) {
                title = "";
            }
        }
        if (tailEntity != null && tailEntity.textWhRatio > 0) {
            tail = tailEntity.textTitle;
            if (tail == null) {
                tail = "";
            }
        }
        WindowHelper.reportEvent(context,"CLICK_THEME_TITLE");

        SoundDialogs.showThemeTitleInputDialog(context, editThemeTitleListener, null, title, tail,
                oldStartFlag, oldEndFlag);
    }

    /**
     * Does nothing unless liteFlag is set. The button's selected state mirrors originalSetting,
     * and needSave also saves the project in the background.
     */
    private void updateMuteButton(boolean originalSetting, boolean needSave) {
        if (!VideoEditorApplication.liteFlag) {
            return;
        }
        
        mediaDatabase.getCurrentClip();

        if (originalSetting) {
            muteButton.setSelected(true);
        } else {
            muteButton.setSelected(false);
        }
        
        if (needSave) {
            saveProjectAsync();
        }

    }
    
    /**
     * With a live access token, the share dialog opens at once. Otherwise the user goes through
     * Facebook login with publish permissions, and the same content is shared on success. Cancel,
     * error and an unavailable dialog all show the same toast.
     */
    private void shareToFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentDescription(getResources().getString(R.string.share_facebook_content).replace("V Recorder", " Master Recorder"))
                        .setImageUrl(
                                Uri.parse("http://sharehost.example/img/share_big.png")
                        )
                        .setContentUrl(Uri.parse("http://sharehost.example/get"))
                        .build();


                facebookShareDialog.show(shareLinkContent);
            } else {
                RepeatingToast.showResText(R.string.share_facebook_unlock_fail);
            }
        } else {


            LoginManager loginManager = LoginManager.getInstance();
            // context must be this EditorActivity. The login result comes back through
            // facebookCallbackManager.
            loginManager.logInWithPublishPermissions((EditorActivity) context, Arrays.asList("publish_actions"));

            loginManager.registerCallback(facebookCallbackManager,

                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {


                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                        .setContentTitle(getResources().getString(R.string.app_name))
                                        .setContentDescription(getResources().getString(R.string.share_facebook_content).replace("V Recorder", " Master Recorder"))
                                        .setImageUrl(
                                                Uri.parse("http://sharehost.example/img/share_big.png")
                                        )
                                        .setContentUrl(Uri.parse("http://sharehost.example/get"))
                                        .build();


                                facebookShareDialog.show(shareLinkContent);
                            } else {
                                RepeatingToast.showResText(R.string.share_facebook_unlock_fail);
                            }


                        }

                        @Override
                        public void onCancel() {
                            RepeatingToast.showResText(R.string.share_facebook_unlock_fail);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            RepeatingToast.showResText(R.string.share_facebook_unlock_fail);
                        }
                    });


        }

    }

    /**
     * Only hiddenFlag 1 sets the hidden flag; any other value clears it. The paths are
     * re-initialised after the flag is set.
     */
    public static void applyPreviewSettings(Context context, final int titleResId, final int hiddenFlag) {
        VideoEditorApplication.setHiddenFlag(hiddenFlag == 1);
        VideoEditorApplication.getInstance().initSdCardPaths();
        RepeatingToast.showResTextWithGravity(titleResId, -1, 6000);
    }

}
