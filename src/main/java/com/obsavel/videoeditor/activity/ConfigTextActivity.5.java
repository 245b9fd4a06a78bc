package com.obsavel.videoeditor.activity;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.editor.adapter.FontAdapter;
import app.editor.adapter.HorizontalMaterialAdapter;
import app.util.MathUtil;
import app.util.DialogUtils;
import app.prefs2.ClipManager;
import app.audiomix.SubtitleEffectTable;
import app.download.DownloadListener2;
import editor.render.MyView;
import java.util.ArrayList;
import java.util.List;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TextTimelineListener, DownloadListener2 {
    public static boolean configFlag;
    public static int glViewWidth;
    public static int glViewHeight;
    private RecyclerView fontRecyclerView;
    private FontAdapter fontAdapter;
    private TextTimelineView timelineView;
    private ImageButton actionButton;
    private MyView mediaPlayer;
    private ClipManager clipTimeHelper;
    Handler handler;
    private ConfigTextActivity activityContext;
    FreePuzzleView puzzleView;
    private Button confirmButton;
    private RobotoBoldButton boldButton;
    HorizontalMaterialAdapter effectAdapter;
    TextEntity currentTextEntity;
    private ImageView boldButton2;
    private ImageView iconColor;
    private ImageView iconEffect;
    private ImageView alignLeftIcon;
    private ImageView alignCenterIcon;
    private PopupWindow popupWindow;
    private ImageView alignRightIcon;
    List<String> fontNames;
    private SeekBar alphaSeekBar;
    List<String> fontList;
    private TextView alphaText;
    Messenger serviceMessenger;
    ViewPager viewPager;
    private MediaDatabase mediaDatabase;
    private FrameLayout previewContainer;
    int selectedIndex = -1;
    int pageIndex = 0;
    ArrayList<String> colorNames = new ArrayList<>();
    int editIndex = 0;
    private VoiceClipService voiceClipService = null;
    /**
     * Default font type. Numeric font types index fontNameArray when building analytics event
     * names, and "9" is that array's last entry.
     */
    private String fontType = "9";
    float initialOffsetX = 0.0F;
    float initialOffsetY = 0.0F;
    private String[] fontNameArray = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
    Boolean fontApplied = Boolean.FALSE;
    boolean hasTextList = false;
    private boolean previewStatus = false;
    float initialStartTime = 0.0F;
    float initialEndTime = 0.0F;
    boolean initialBold = false;
    boolean initialShadow = false;
    boolean initialSkew = false;
    /**
     * Alpha runs 0..255, so 255 is fully opaque. The same range feeds alphaSeekBar and the
     * percentage label.
     */
    int initialAlpha = 255;
    int initialTextAlign = 0;
    private boolean fontRefreshPending = false;

    /**
     * Sets up the tool tab at position 0..3. Tabs 0-2 attach their listeners only when isInit is
     * true. Tab 3 reloads its style icons from currentTextEntity on every call. Every branch gives
     * boldButton the same listener, which dismisses popupWindow.
     */
    private void showTabPanel(int position, boolean isInit) {

        switch (position) {
            case 0:
                if (isInit) {
                    WindowHelper.reportEvent(activityContext, "SELECT_SUBTITLE_EFFECT_TAB");
                    if (colorNames == null || effectAdapter.getItemCount() == 0) {
                        List<SimpleInf> items = buildToolItems();
                        effectAdapter.replaceItems(items);

                    }
                    if (currentTextEntity != null && currentTextEntity.subtitleU3dPath != null) {
                        // indexOf returns -1 when the entity's path is not in colorNames, and that
                        // -1 is passed on unchanged as the selected position.
                        int position1 = colorNames.indexOf(currentTextEntity.subtitleU3dPath);
                        effectAdapter.setSelectedPosition(position1);
                    } else {
                        effectAdapter.setSelectedPosition(1);
                    }
                    effectAdapter.setOnItemClickListener(new HorizontalMaterialAdapter.MaterialItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A running preview is paused before the click is handled, so the
                            // effect never changes while playback is going.
                            if (previewStatus) {
                                previewStatus = false;
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    pauseMediaClips();
                                }
                            }

                            // Positions past the end of colorNames are ignored. This keeps the
                            // colorNames.get call below in range.
                            if (position >= colorNames.size()) {
                                return;
                            }
                            if (mediaPlayer == null) {
                                return;
                            }

                            // Item 0 opens the effect material category with request code 11
                            // instead of applying an effect. hasTextList is set to true only on
                            // this path.
                            if (position == 0) {
                                hasTextList = true;
                                Bundle bundle = new Bundle();
                                bundle.putInt("categoryIndex", 3);
                                bundle.putString("categoryTitle", activityContext.getString(R.string.config_text_toolbox_effect));
                                bundle.putInt("category_type", 1);
                                ActivityLauncher.openMaterialCategory(activityContext, bundle, 11);
                                return;
                            }
                            hasTextList = false;
                            // The row view's tag holds its view holder, and the holder's icon tag
                            // holds the SimpleInf. When that tag is null, the click does nothing.
                            HorizontalMaterialAdapter.MaterialViewHolder holder = (HorizontalMaterialAdapter.MaterialViewHolder) view.getTag();
                            Object tagObj = holder.itemIcon.getTag();
                            if (tagObj != null) {
                                SimpleInf info = (SimpleInf) tagObj;
                                int subtitle_u3d_id = info.materialId;
                                if (info.itemType == 1) {
                                    return;
                                }
                                // If column 1 of the effect table is nonzero, the event name comes
                                // from column 3. Otherwise it is built from the id, e.g. id 5
                                // gives "CLICK_3DSUBTITLE_5".
                                if (SubtitleEffectTable.getEffectInteger(subtitle_u3d_id, 1).intValue() != 0) {
                                    WindowHelper.reportEvent(activityContext, SubtitleEffectTable.getEffectText(subtitle_u3d_id, 3));
                                } else {
                                    WindowHelper.reportEvent(activityContext, "CLICK_3DSUBTITLE_" + info.materialId);

                                }
                                // Clicking the effect already applied to the current text replays
                                // that text: seek to its start, play, and hide the drag overlay.
                                // The timeline takes milliseconds, so a start of 2.5 s becomes
                                // 2500.
                                if (currentTextEntity != null && currentTextEntity.effectMode == 1 && currentTextEntity.subtitleU3dId == subtitle_u3d_id) {
                                    previewStatus = true;
                                    seekToTime(currentTextEntity.startTime);
                                    mediaPlayer.play();
                                    resumeMediaClips();
                                    puzzleView.setVisibility(View.GONE);
                                    puzzleView.setIsDrawShow(false);
                                    timelineView.seekTo((int) (currentTextEntity.startTime * 1000.0F), true);
                                } else {
                                    // Position, timing, style and alpha are read into the initial*
                                    // fields before replaceCurrentText runs. The title is kept in
                                    // a local so applyTextEntity can rebuild the text with the new
                                    // effect id and color name.
                                    fontApplied = Boolean.TRUE;
                                    effectAdapter.setSelectedPosition(position);
                                    if (position < colorNames.size()) {
                                        String colorName = colorNames.get(position);
                                        if (currentTextEntity != null) {
                                            String content = currentTextEntity.title;
                                            initialOffsetX = currentTextEntity.offset_x;
                                            initialOffsetY = currentTextEntity.offset_y;
                                            initialStartTime = currentTextEntity.startTime;
                                            initialEndTime = currentTextEntity.endTime;
                                            initialBold = currentTextEntity.isBold;
                                            initialShadow = currentTextEntity.isShadow;
                                            initialSkew = currentTextEntity.isSkew;
                                            // A text alignment is carried over only when it
                                            // differs from the entity's initial alignment.
                                            // Otherwise 0 is stored, and 0 shows no pressed
                                            // alignment icon.
                                            if (currentTextEntity.subtitleTextAlign != currentTextEntity.subtitleTextAlignInit) {
                                                initialTextAlign = currentTextEntity.subtitleTextAlign;
                                            } else {
                                                initialTextAlign = 0;
                                            }
                                            Logger.info("xxw", "adapter_effectClickListener textAlign: " + initialTextAlign);
                                            initialAlpha = currentTextEntity.textAlpha;
                                            replaceCurrentText(false, true);

                                            // The player seek takes seconds and the timeline seek
                                            // takes milliseconds; both go to the saved start time.
                                            seekToTime(initialStartTime);
                                            timelineView.seekTo((int) (initialStartTime * 1000.0F), true);
                                            applyTextEntity(false, subtitle_u3d_id, colorName, content);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    boldButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 1:
                if (isInit) {
                    boldButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 2:
                if (isInit) {
                    // Fonts are loaded only while the font list is empty. A too-rapid click
                    // returns from showTabPanel at once, so this call also skips the boldButton
                    // listener.
                    if (fontList == null || fontAdapter.getItemCount() == 0) {
                        if (VideoEditorApplication.isRapidClickShort()) {
                            return;
                        }
                        loadLocalFonts();
                        fontAdapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {
                            @Override
                            public void onFontClick(int position, String fontName) {
                                {
                                    // The "more_font" entry opens the font material category with
                                    // request code 12 and sets fontRefreshPending.
                                    if ("more_font".equals(fontName)) {
                                        fontRefreshPending = true;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("categoryIndex", 7);
                                        bundle.putString("categoryTitle", activityContext.getString(R.string.material_category_font));
                                        bundle.putInt("category_type", 1);
                                        ActivityLauncher.openMaterialCategory(activityContext, bundle, 12);
                                        return;
                                    }
                                    // Numeric font names get a per-font event name. Other names
                                    // report the generic OTHER event.
                                    if (MathUtil.isInteger(fontName)) {
                                        fontAdapter.setSelectedPosition(position);
                                        fontType = fontName;
                                        if (position < fontNameArray.length) {
                                            WindowHelper.reportEvent(activityContext,
                                                    "CLICK_CONFIGTEXT_FONT_TYPE_" + fontNameArray[Integer.valueOf(fontName).intValue()]);
                                        } else {
                                            WindowHelper.reportEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                        }
                                        // Nothing is re-rendered when the chosen font equals the
                                        // entity's current one. Otherwise font_type is updated and
                                        // updateTextTitle redraws the title.
                                        if (currentTextEntity != null) {
                                            if (fontType == currentTextEntity.font_type) {
                                                return;
                                            }
                                            currentTextEntity.font_type = fontType;
                                            updateTextTitle(currentTextEntity.title);
                                        }
                                    } else {
                                        fontAdapter.setSelectedPosition(position);
                                        fontType = fontName;
                                        WindowHelper.reportEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                        if (currentTextEntity != null) {
                                            if (fontType == currentTextEntity.font_type) {
                                                return;
                                            }
                                            currentTextEntity.font_type = fontType;
                                            updateTextTitle(currentTextEntity.title);
                                        }
                                    }
                                }

                            }
                        });
                    }
                    boldButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
                break;
            case 3:
                // With no current text, all toggles show unpressed and alpha reads 0%.
                if (currentTextEntity != null) {
                    if (currentTextEntity.isBold) {
                        boldButton2.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                    } else {
                        boldButton2.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    }
                    if (currentTextEntity.isSkew) {
                        iconColor.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                    } else {
                        iconColor.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    }
                    if (currentTextEntity.isShadow) {
                        iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                    } else {
                        iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    }
                    updateAlignIcons(currentTextEntity.effectMode == 1, currentTextEntity.subtitleTextAlign);
                    alphaSeekBar.setProgress(currentTextEntity.textAlpha);
                    // Alpha as a percentage: 128 / 255 * 100 = 50.2, which rounds to 50%.
                    alphaText.setText(Math.round(currentTextEntity.textAlpha / 255f * 100) + "%");
                } else {
                    boldButton2.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    iconColor.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    updateAlignIcons(false, 0);
                    alphaSeekBar.setProgress(0);
                    alphaText.setText("0%");
                }
                boldButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
        }

    }

    // Places the free cell tokens of the visible texts at their positions for the current render time
    final void syncFreeCellMatrix(boolean notifyHandler) {
        FreeCellToken token = puzzleView.getTokenList().getCurrentToken();
        if (token == null || currentTextEntity == null) {
            return;
        }
        // textModifyViewWidth/Height hold the view size the text was positioned in. A value of 0
        // means none was recorded, and the current size is used, which gives a scale of 1.
        float viewWidth = currentTextEntity.textModifyViewWidth;
        if (viewWidth == 0.0F) {
            viewWidth = glViewWidth;
        }
        float viewHeight = currentTextEntity.textModifyViewHeight;
        if (viewHeight == 0.0F) {
            viewHeight = glViewHeight;
        }
        // The smaller ratio keeps the aspect ratio. A layout made at 540x960 and shown at
        // 1080x1600 gives min(2, 1.667) = 1.667.
        float scale = Math.min(glViewWidth / viewWidth, glViewHeight / viewHeight);
        float renderTime = mediaPlayer.getRenderTime();
        // Every text's subtitleIsFadeShow is cleared here, and only the current text is set back
        // to 1 below.
        for (TextEntity entity : mediaDatabase.getTextList()) {
            entity.subtitleIsFadeShow = 0;
            // Only other texts with motion keyframes that are visible at renderTime are
            // repositioned. The end time is exclusive.
            if (entity.id != currentTextEntity.id && entity.moveDragList.size() != 0 && renderTime >= entity.startTime
                    && renderTime < entity.endTime) {
                puzzleView.getTokenList().selectToken(0, entity.TextId);
                float offsetX = entity.offset_x;
                float offsetY = entity.offset_y;
                if (entity.moveDragList.size() > 0) {
                    FxMoveDragEntity moveDrag = getMoveDragEntity(entity, renderTime);
                    if (moveDrag != null) {
                        offsetX = moveDrag.posX;
                        offsetY = moveDrag.posY;
                    }
                }
                // Stored offsets are converted to the current view size. An x of 270 in a 540-wide
                // layout becomes 540 in a 1080-wide view.
                float x = glViewWidth * offsetX / viewWidth;
                float y = glViewHeight * offsetY / viewHeight;
                PointF center = token.getCenterPoint();
                // Positions are compared after truncating to int, so moves smaller than a pixel
                // are skipped.
                if ((int) center.x != (int) x || (int) center.y != (int) y) {
                    puzzleView.setTokenPosition(x, y);
                }
            }
        }
        currentTextEntity.subtitleIsFadeShow = 1;
        // The loop above may have selected other tokens. Selection goes back to the current text
        // before its own position and scale are applied.
        puzzleView.getTokenList().selectToken(0, currentTextEntity.TextId);
        float offsetX = currentTextEntity.offset_x;
        float offsetY = currentTextEntity.offset_y;
        FxMoveDragEntity moveDrag = null;
        if (currentTextEntity.moveDragList.size() > 0) {
            moveDrag = getMoveDragEntity(currentTextEntity, renderTime);
            if (moveDrag != null) {
                offsetX = moveDrag.posX;
                offsetY = moveDrag.posY;
            }
        }
        float x = glViewWidth * offsetX / viewWidth;
        float y = glViewHeight * offsetY / viewHeight;
        PointF center = token.getCenterPoint();
        boolean changed = false;
        if ((int) center.x != (int) x || (int) center.y != (int) y) {
            puzzleView.setTokenPosition(x, y);
            changed = true;
        }
        if (scale != 1.0F) {
            puzzleView.setTokenScale(scale, scale, 0.0F);
            changed = true;
        }
        if (changed) {
            // Size and, in effect mode 1, subtitleScale are multiplied by scale only while the
            // stored view size differs from the current one. The stored size is then updated, so
            // the next call computes a scale of 1 and the scaling does not compound.
            if (currentTextEntity.textModifyViewWidth != glViewWidth || currentTextEntity.textModifyViewHeight != glViewHeight) {
                currentTextEntity.size *= scale;
                if (currentTextEntity.effectMode == 1) {
                    currentTextEntity.subtitleScale *= scale;
                }
                currentTextEntity.textModifyViewWidth = glViewWidth;
                currentTextEntity.textModifyViewHeight = glViewHeight;
            }
            // The token matrix is copied into matrix_value only when no motion keyframe supplied
            // the position.
            if (moveDrag == null) {
                token.getMatrix().getValues(currentTextEntity.matrix_value);
            }
        }
        // The handler gets message 13 carrying the effect mode. Nothing is sent when the handler
        // is null.
        if (notifyHandler) {
            Logger.info("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:" + currentTextEntity.subtitleIsFadeShow);
            Message message = new Message();
            message.obj = currentTextEntity.effectMode;
            message.what = 13;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Moves rendering to time (in seconds) and returns the index of the clip containing it.
     * Returns 0 without a player, which is also a valid clip index.
     */
    private int seekToTime(float time) {
        if (mediaPlayer == null) {
            return 0;
        }
        mediaPlayer.setRenderTime(time);
        int clipIndex = clipTimeHelper.getClipIndex(time);
        MediaClip clip = mediaDatabase.getClip(clipIndex);
        // Only video clips need a player seek. The target is the clip's trim start plus the offset
        // into the clip in milliseconds. Time 5.0 in a clip starting at 3.0 with trim start 1000
        // gives 1000 + 2000 = 3000.
        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            float clipStartTime = clipTimeHelper.getClipStartTime(clipIndex);
            Logger.info("seekVideo", "renderTime:" + time + "  previewStatus:" + previewStatus);
            mediaPlayer.seekTo(clip.getTrimStartTime() + (int) ((time - clipStartTime) * 1000.0F));
        }
        return clipIndex;
    }

    /**
     * Align 0 leaves all three icons unpressed, 1 presses left, 2 presses center and 3 presses
     * right. Any other value leaves the icons as they were.
     */
    private void updateAlignIcons(boolean isEffect, int align) {
        switch (align) {
            case 0:
                alignLeftIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignCenterIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center));
                alignRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 1:
                alignLeftIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left_press));
                alignRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                alignCenterIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center));
                break;
            case 2:
                alignLeftIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignCenterIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center_press));
                alignRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 3:
                alignLeftIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right_press));
                alignCenterIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center));
                break;
        }
    }

    private void showSaveDialog() {
        getString(R.string.save_operation);
        // Confirming runs the save operation, and cancelling does nothing.
        DialogUtils.showConfirmDialog(this, "", getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.handleSaveOperation(ConfigTextActivity.this);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Any key dismisses the dialog. Returning false leaves the key event
                        // unconsumed.
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }
}
