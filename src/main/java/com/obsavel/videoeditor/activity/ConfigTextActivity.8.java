package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import app.audiomix.FxManager;
import app.audiomix.SubtitleEffectTable;
import app.prefs2.ClipManager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.download.DownloadListener2;
import app.download.MaterialCache;
import hl.productor.fxlib.FxConfig;
import editor.render.MyView;
import storage.FileHelper;
import util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * Screen for placing and editing text overlays on the video timeline. It also receives timeline
 * callbacks and material download events.
 */
public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TimelineListener, DownloadListener2 {
    int selectedIndex = -1;
    TextEntity currentTextEntity;
    float duration = 0;
    private MyView mediaPlayer;
    private Button playButton;

    private ClipManager clipTimeHelper;

    private ConfigTextActivity configActivity;
    ArrayList<String> colorNames = new ArrayList<String>();
    List<String> nameList;
    Handler handler;
    int baseWidth = 0;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;

    private RelativeLayout rootLayout;

    private MediaDatabase mediaDatabase;

    private ImageView coverImageView;
    ViewPager viewPager;
    List<View> pageViews;
    RadioGroup gifQualityGroup;

    private Button btnLeftAction;
    private RobotoBoldButton boldButton;
    private Button doneButton;
    private TextTimelineView timelineView;
    private PopupWindow popupWindow;

    private int selectedColor = Color.WHITE;
    private String fontType = "9";

    public static boolean hasTextChange;

    float currentTime = 0f;
    float curTime = 0f;

    private String currentFontPath = null;
    private int backgroundColorIndex = -1;
    private float defaultTextSize = 50;

    Boolean fontApplied = false;
    FreePuzzleView puzzleView;

    private boolean isPopupAnimating = true;
    private static int screenWidth;

    private boolean fontScanTimedOut;
    private boolean initialized2;

    private boolean isDragOutTimeline = false;
     boolean initialBold = false;
     boolean initialShadow = false;
     boolean initialSkew = false;
     int initialAlpha = 255;
    int initialTextAlign = 0;

    /**
     * Builds the four-tab text configuration popup on first use, then shows it at the bottom of
     * the anchor. Nothing happens without a player, clip helper and selected text, or while the
     * player is rendering.
     */
    private void showConfigPopup(View anchor) {

        if (mediaPlayer == null || clipTimeHelper == null || currentTextEntity == null) {
            return;
        }

        if (mediaPlayer.isRendering()) {
            return;
        }
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.popwindow_config_text, null);
            gifQualityGroup = (RadioGroup) layout.findViewById(R.id.toolbox_group_config_text);

            boldButton = (RobotoBoldButton) layout.findViewById(R.id.btn_config_text_ok);

            coverImageView = (ImageView) layout.findViewById(R.id.editor_nav_indicator);
            // The slider indicator is a quarter of the screen width, one slot per tab, e.g. 1080
            // px gives 270 px.
            int tabWidth = getResources().getDisplayMetrics().widthPixels / 4;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, getResources().getDimensionPixelSize(R.dimen.slider_height));
            coverImageView.setLayoutParams(layoutParams);

            viewPager = (ViewPager) layout.findViewById(R.id.emojis_pager);
            pageViews = new ArrayList<View>();
            View pageEffect = layoutInflater.inflate(R.layout.layout_config_text_effect, null);
            View pageColor = layoutInflater.inflate(R.layout.layout_config_text_color, null);
            View pageFont = layoutInflater.inflate(R.layout.layout_config_text_my_font, null);
            View pageSetting = layoutInflater.inflate(R.layout.layout_config_text_setting, null);

            setupEffectPanel(pageEffect);
            setupColorPanel(pageColor);
            setupFontPanel(pageFont);
            initSettingViews(pageSetting);

            // Page order must match the radio ids checked in onPageSelected and the indices used
            // in onCheckedChanged: effect 0, color 1, font 2, setting 3.
            pageViews.add(pageEffect);
            pageViews.add(pageColor);
            pageViews.add(pageFont);
            pageViews.add(pageSetting);
            PagerAdapter mPagerAdapter = new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getCount() {

                    return pageViews.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // The pager reuses the same four view instances. instantiateItem returns the
                    // view itself, so isViewFromObject can compare by identity.
                    container.removeView(pageViews.get(position));

                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(pageViews.get(position));
                    return pageViews.get(position);

                }
            };
            viewPager.setAdapter(mPagerAdapter);
            ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    animateSliderTo(position);
                    // Calling setCurrentItem on the page already shown and check on the id already
                    // checked do not fire their listeners again, so the pager and radio group sync
                    // each other without looping.
                    viewPager.setCurrentItem(position);
                    switch (position) {
                        case 0:
                            gifQualityGroup.check(R.id.toolbox_effect);
                            break;
                        case 1:
                            gifQualityGroup.check(R.id.toolbox_color);
                            break;
                        case 2:
                            gifQualityGroup.check(R.id.toolbox_font);
                            break;
                        case 3:
                            gifQualityGroup.check(R.id.toolbox_setting);
                            break;
                    }
                }
            };
            viewPager.setOnPageChangeListener(pageChangeListener);
            gifQualityGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            switch (checkedId) {
                                case R.id.toolbox_effect:
                                    animateSliderTo(0);
                                    showTabPanel(0,true);
                                    viewPager.setCurrentItem(0);
                                    WindowHelper.reportEvent(configActivity, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
                                    break;
                                case R.id.toolbox_color:
                                    animateSliderTo(1);
                                    showTabPanel(1,true);
                                    viewPager.setCurrentItem(1);
                                    WindowHelper.reportEvent(configActivity,"CLICK_CONFIGTEXT_FONT_SET_COLOR");
                                    break;
                                case R.id.toolbox_font:
                                    animateSliderTo(2);
                                    showTabPanel(2,true);
                                    viewPager.setCurrentItem(2);

                                    WindowHelper.reportEvent(configActivity,"CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
                                    break;
                                case R.id.toolbox_setting:
                                    animateSliderTo(3);
                                    showTabPanel(3,true);
                                    viewPager.setCurrentItem(3);
                                    WindowHelper.reportEvent(configActivity,"CLICK_CONFIGTEXT_FONT_SETTING");
                                    break;
                            }

                        }
                    });


            // The popup is half the screen width tall plus the tab strip, e.g. screenWidth 1080
            // gives 540 px plus emoji_tab_height. If screenWidth is still 0, only the tab strip
            // fits.
            int popupHeight =  screenWidth/2+ getResources()
                    .getDimensionPixelSize(R.dimen.emoji_tab_height);

            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the reference makes the next showConfigPopup inflate the popup and
                    // all panels again. isPopupAnimating goes back to true until the next show
                    // finishes.
                    popupWindow = null;
                    onPopupDismissed();
                    isPopupAnimating = true;
                    invalidateOptionsMenu();

                }
            });
            // 设置动画效果
            popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A transparent background together with outside-touchable lets a tap outside the
            // popup dismiss it.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);

            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        showTabPanel(0,true);
        // isPopupAnimating stays true for 400 ms after showing, then the options menu is rebuilt
        // with the popup treated as settled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPopupAnimating = false;
                invalidateOptionsMenu();
            }
        }, 400);
    }

    /**
     * 取消绑定服务
     */
    private synchronized void unbindFxSoundService() {
        try {
            //取消绑定FxSoundService
            if (fxSoundService != null) {
                fxSoundService.release();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the selected text's attributes into the editing fields. A null argument leaves them
     * unchanged.
     */
    private void copyTextEntity(TextEntity selText) {
        if (selText != null) {
            duration = selText.offset_x;

            currentTime = selText.offset_y;
            fontType = selText.font_type;
            selectedColor = selText.color;
            // Size is copied only for effect mode 0, so other modes keep the previous default
            // size.
            if (selText.effectMode == 0) {
                defaultTextSize = selText.size;
            }
            currentFontPath = selText.subtitleU3dPath;
            backgroundColorIndex = selText.TextId;

            initialBold = selText.isBold;
            initialSkew = selText.isSkew;
            initialShadow = selText.isShadow;
            initialAlpha = selText.textAlpha;
            // Alignment is kept only when it differs from its initial value. Otherwise it is
            // stored as 0.
            if (selText.subtitleTextAlign != selText.subtitleTextAlignInit) {
                initialTextAlign = selText.subtitleTextAlign;
            } else {
                initialTextAlign = 0;
            }
            Logger.info("xxw"," copyTextValue textAlign: "+initialTextAlign);
        }
    }

    /**
     * 取消绑定服务
     */
    private synchronized void unbindVoiceClipService() {
        try {
            //取消绑定VoiceClipService
            if (voiceClipService != null) {
                voiceClipService.release();
                unbindService(voiceConnection);
                voiceClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTextToView() {
        if (handler != null) {
            // The Thread object is only used as a Runnable: run executes on the handler's thread
            // and no new thread is started.
            handler.post(new Thread() {

                public void run() {

                    // A fresh nine-value array receives the token matrix on every change through
                    // getValues below.
                    currentTextEntity.matrix_value = new float[9];
                    FreeCellToken token = puzzleView.addTextToken(currentTextEntity.title, currentTextEntity.border,
                            0, currentTextEntity.effectMode, currentTextEntity.offset_x, currentTextEntity.offset_y);
                    puzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {

                        @Override
                        public void onTokenDelete(FreeCellToken cell) {

                            showDeleteConfirm(cell);
                        }
                    });
                    puzzleView.setOnTokenClickListener(new FreePuzzleView.OnTokenClickListener() {
                        @Override
                        public void onTokenClick(FreeCellToken cell) {
                            Log.d("scl", "-----------1111111-------3183");
                            onMirrorClick();
                        }
                    });
                    // The line count is read from the token right after it is created, before the
                    // size and font below are applied.
                    currentTextEntity.hightLines = token.lineCount;
                    token.setTextSize(currentTextEntity.size);
                    token.setTextColor(currentTextEntity.color);
                    token.setFont(null, currentTextEntity.font_type);
                    // Start and end times are converted from seconds to milliseconds, e.g. 2.5 s
                    // becomes 2500.
                    token.setOffset((int) (currentTextEntity.startTime * 1000),
                            (int) (currentTextEntity.endTime * 1000));

                    puzzleView.setVisibility(View.VISIBLE);
                    token.setHidden(false);

                    token.setTag(currentTextEntity.TextId);

                    token.setMatrixListener(new FreeCellToken.MatrixListener() {
                        @Override
                        public void onMatrixChanged(float[] matrix, Matrix newMatrix) {
                            if (currentTextEntity == null) {
                                return;
                            }

                            token.onMove(currentTextEntity.offset_x, currentTextEntity.offset_y);
                            // initialized2 is a one-shot flag: on the first matrix change whose
                            // rounded centre y differs from the stored offset_y, the token is
                            // re-centred once on the stored position and the flag is cleared.
                            if (initialized2 && (int) token.getCenter().y != currentTextEntity.offset_y) {
                                initialized2 = false;
                                Logger.debug("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | textPosY:" + currentTextEntity.offset_y);
                                puzzleView.centerTokenAt((int) currentTextEntity.offset_x, (int) currentTextEntity.offset_y);
                            }

                            token.getMatrix().getValues(currentTextEntity.matrix_value);
                            PointF tPoint = token.getCenter();
                            // The token centre is written back as the text position after every
                            // move, so offset_x and offset_y always follow the last matrix change,
                            // not the original placement.
                            currentTextEntity.offset_x = tPoint.x;
                            currentTextEntity.offset_y = tPoint.y;
                            Message msg = new Message();
                            msg.obj = currentTextEntity.effectMode;
                            msg.what = 13;
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }
            });

        }
    }


    /**
     * true enters text editing: rendering and clips pause and the entity at the current time
     * becomes selected. false hides the editing views, resumes services and restarts playback.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            playButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
            mediaPlayer.pauseRender();
            pauseMediaClips();
            currentTextEntity = timelineView.updateCurrentEntity(true);
            updateTextControls(currentTextEntity);
            if (currentTextEntity != null) {
                puzzleView.getTokenList().addToken(0, currentTextEntity.TextId);
                syncFreeCellMatrix(true);
                puzzleView.setIsDrawShow(true);
                mediaDatabase.updateTextSort(currentTextEntity);
            }

        } else {
            playButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);

            btnLeftAction.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            resumeServices();
            mediaPlayer.togglePlay();
            // A track layer other than -1 is cleared when leaving edit mode.
            if (mediaPlayer.getTrackLayer() != -1) {
                mediaPlayer.setTrackLayer(-1);
            }
            timelineView.clearCurTextEntity();

        }

    }

    final List<SimpleInf> buildToolItems() {
        List<SimpleInf> mList = new ArrayList<SimpleInf>();
        colorNames = new ArrayList<String>();
        {
            SimpleInf mSimpleInf = new SimpleInf();
            mSimpleInf.iconRes = R.drawable.theme_down;
            mSimpleInf.title = getResources().getString(R.string.download_so_ok);
            // The download entry is the only item given id -2. It and the default entry both use
            // the effect-0 path in colorNames.
            mSimpleInf.id = -2;
            mList.add(mSimpleInf);
            colorNames.add(SubtitleEffectTable.getEffectText(0, 6));
        }

        {
            SimpleInf mSimpleInf = new SimpleInf();
            mSimpleInf.iconRes = SubtitleEffectTable.getEffectInteger(0, 1);
            mSimpleInf.title = getResources().getString(
                    FxManager.getFxIntValueOrDefault(0, 2));
            mList.add(mSimpleInf);
            colorNames.add(SubtitleEffectTable.getEffectText(0, 6));
        }

        List<Material> materialList = VideoEditorApplication.getInstance().getProjectManager().materialStore.getMaterialsByType(8);
        int size = materialList.size();
        for (int i = 0; i < size; i++) {
            Material m = materialList.get(i);
            SimpleInf mSimpleInf = new SimpleInf();
            mSimpleInf.id = m.getId();
            mSimpleInf.iconRes = 0;
            mSimpleInf.path = m.getSave_path();
            // Paths are forced to end with the separator because a file name is appended directly
            // later, e.g. path + "config.json".
            if (!mSimpleInf.path.endsWith(File.separator)) {
                mSimpleInf.path = mSimpleInf.path + File.separator;
            }
            FileHelper.ensureDirectory(mSimpleInf.path);
            mSimpleInf.title = m.getMaterial_name();
            mList.add(mSimpleInf);
            // colorNames gets exactly one entry per item added to mList, in the same order, so an
            // index into the tool list also indexes its path here.
            colorNames.add(mSimpleInf.path);
        }

        ArrayList<Material> materials = new ArrayList<Material>();

        // Built-in effects use ids mapped from 1 to 23. They always come after the download entry,
        // the default entry and the downloaded type-8 materials.
        for (int i = 0; i < 23; i++) {
            SimpleInf mSimpleInf = new SimpleInf();
            int id = SubtitleEffectTable.mapIdToEffectType(i + 1);
            mSimpleInf.id = id;
            mSimpleInf.iconRes = SubtitleEffectTable.getEffectInteger(id, 1);
            mSimpleInf.title = getResources().getString(
                    SubtitleEffectTable.getEffectInteger(id, 2));
            String path = SubtitleEffectTable.getEffectText(id, 6);
            int state = SubtitleEffectTable.getEffectInteger(id, 5);
            // A built-in effect marked as needing download (state 1) counts as ready (state 0)
            // once its config.json exists on disk.
            if (state == 1 && FileUtil.fileExists(path + "config.json")) {
                state = 0;
            }

            // Only effects still in state 1 are turned into type-11 materials and saved below. The
            // list is saved even when it is empty.
            if (state == 1) {
                Material material = new Material();
                material.setId(mSimpleInf.id);
                material.setMaterial_name(mSimpleInf.title);
                material.setMaterial_type(11);
                material.setMusic_id(mSimpleInf.musicId);
                materials.add(material);
                mSimpleInf.setMaterial(material);
            }
            mSimpleInf.kind = 0;
            mSimpleInf.state = state;
            mSimpleInf.path = path;
            mList.add(mSimpleInf);
            colorNames.add(path);
        }
        MaterialCache.saveMaterials(configActivity, materials);

        return mList;
    }

    /**
     * Deletes the current text, then selects whatever text lies at the current render time in its
     * place. currentTextEntity is null in between.
     */
    private void replaceCurrentText(boolean backToFontTab, boolean isFont) {
        TextEntity selTextEntity = this.currentTextEntity;
        //  有文字才可以操作
        if (selTextEntity != null && mediaPlayer != null) {
            int prevEffectMode = selTextEntity.effectMode;
            mediaDatabase.deleteText(selTextEntity);
            currentTextEntity = null;
            fontApplied = true;
            // The selected token is removed from the canvas only when not returning to the font
            // tab.
            if (backToFontTab == false) {
                if (puzzleView != null) {
                    puzzleView.scrollOffset = 0;
                    if (puzzleView.getTokenList() != null) {
                        FreeCellToken freeCellToken = puzzleView.getTokenList().getSelectedToken();
                        if (freeCellToken != null) {
                            puzzleView.getTokenList().removeToken(freeCellToken);
                            puzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }
            selTextEntity = timelineView.getEntityAtTime(mediaPlayer.getRenderTime());
            currentTextEntity = selTextEntity;
            timelineView.setCurTextEntity(selTextEntity);
            updateTextControls(selTextEntity);
            if (selTextEntity != null && puzzleView.getTokenList() != null) {
                puzzleView.getTokenList().addToken(0, selTextEntity.TextId);
                ConfigTextActivity.hasTextChange = true;
                puzzleView.setIsDrawShow(true);
                syncFreeCellMatrix(false);
                copyTextEntity(selTextEntity);
            }
            FxConfig.previewEnabled = true;
            // For font changes, message 13 carries the effect mode of the deleted text, not the
            // newly selected one.
            if (isFont) {
                Message msg = new Message();
                msg.obj = prevEffectMode;
                msg.what = 13;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
        // This block runs even when there was no text to replace, so the timeline is always locked
        // and the done button hidden.
        if (puzzleView != null) {

            puzzleView.setTouchDrag(true);
            FreeCellToken token = puzzleView.getTokenList().getSelectedToken();
            if (token != null) {
                token.setControlsHidden(true);
            }
        }
        timelineView.setLock(true);
        timelineView.invalidate();
        isDragOutTimeline = true;
        doneButton.setVisibility(View.GONE);
    }

}
