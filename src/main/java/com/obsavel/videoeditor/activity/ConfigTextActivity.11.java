package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.RepeatingToast;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.download.DownloadListener2;
import java.util.ArrayList;
import java.util.List;
import app.media.BitmapUtils;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import editor.render.MyView;
import app.util.DialogUtils;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TimelineListener, DownloadListener2 {

    /**
     * Paths of the subtitle bitmaps rendered while changing alignment are gathered here.
     */
    List<String> subtitlePaths = new ArrayList<>();

    private ConfigTextActivity context;
    private MediaDatabase mediaDatabase;
    private Toolbar toolbar;
    ViewPager viewPager;
    List<String> fontList;

    private MyView mediaPlayer;
    /**
     * These are static, so every instance shares them. glViewHeight is the height subtitle bitmaps
     * are rendered at.
     */
    public static int glViewWidth;
    public static int glViewHeight;
    private ImageButton addTextButton;
    private TextView infoTitle;
    private FrameLayout previewFrame;
    private Button btnLeftAction;
    private Button doneButton;
    private ImageView boldButton2;
    private ImageView iconEffect;
    private ImageView iconColor;
    private ImageView textStyleIcon;
    private Button playButton;
    Messenger serviceMessenger;
    Handler handler;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;

    private TextTimelineView timelineView;
    FreePuzzleView puzzleView;

    private String fontType = "9";
    TextEntity currentTextEntity;

    private boolean previewStatus = false;
    /**
     * This is static and is cleared on timeline touch and on preview, and set on a tap into the
     * preview frame.
     */
    public static boolean hasTextChange;

    @Override
    public void onTouchStart(TextTimelineView timeline) {
        // Touching the timeline stops playback and pauses the voice, audio and effect-sound
        // services together, so the sound stays in step with the paused frame.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pauseRender();
            mediaPlayer.setTrackLayer(-1);

            playButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);

            if (voiceClipService != null) {
                voiceClipService.pausePlayback();
            }

            if (audioClipService != null) {
                audioClipService.pausePlayback();
            }

            if (fxSoundService != null) {
                fxSoundService.pausePlayback();
            }
        }

        if (puzzleView != null) {
            hasTextChange = false;
            puzzleView.setIsDrawShowAll(false);
        }

        // The left and done actions are hidden while the timeline is being dragged.
        btnLeftAction.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Handles the preview, add-text and preview-frame taps. Each returns early when no media
     * player exists.
     */
    private class PreviewAndAddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_preview_conf_text:
                    if (mediaPlayer == null) {
                        return;
                    }
                    hasTextChange = false;
                    previewStatus = false;
                    // Preview starts only when nothing is playing. A running fast scroll is
                    // stopped first, and edit mode is left 500 ms later, once the scroll has
                    // settled.
                    if (!mediaPlayer.isPlaying()) {
                        // let a running fast scroll settle before starting the preview
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setEditMode(false);
                                }
                            }, 500);
                        } else {
                            setEditMode(false);
                        }
                    }
                    break;
                case R.id.ib_add_text_conf_text:
                    if (mediaPlayer == null) {
                        return;
                    }
                    // The button is disabled while an add is in progress. Every exit path
                    // re-enables it, and it is re-enabled at once if playback is running.
                    addTextButton.setEnabled(false);
                    if (mediaPlayer.isPlaying()) {
                        addTextButton.setEnabled(true);
                    }
                    // The timeline must have room at the current position before overlap is
                    // checked. Each early return below re-enables the add button so it cannot stay
                    // disabled.
                    if (!mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                        RepeatingToast.showResText(R.string.timeline_not_space);
                        addTextButton.setEnabled(true);
                        return;
                    }

                    // Render time is in seconds and is turned into whole milliseconds, truncating:
                    // 2.5037 s becomes 2503 ms. Entities are counted at that instant.
                    int time = (int) (mediaPlayer.getRenderTime() * 1000);
                    int textCount = timelineView.countEntitiesAt(time);
                    // At most five entities may overlap one instant. After the increment,
                    // textCount includes the entity about to be added, so it is 1 to 5, and only
                    // overlaps of 2 to 5 are reported.
                    if (textCount >= 5) {
                        RepeatingToast.showResText(R.string.text_count_limit_info);
                        addTextButton.setEnabled(true);
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SHOW_TOAST");
                        return;
                    } else {
                        textCount += 1;
                    }

                    if (textCount == 2) {
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SAMETIME_2");
                    } else if (textCount == 3) {
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SAMETIME_3");
                    } else if (textCount == 4) {
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SAMETIME_4");
                    } else if (textCount == 5) {
                        WindowHelper.reportEvent(context, "EDITOR_ADD_TEXT_SAMETIME_5");
                    }

                    // Rendering is paused before the dialog opens so the render time, and so the
                    // insertion point, stays fixed while the user types.
                    mediaPlayer.pauseRender();
                    showTextInputDialog();

                    addTextButton.setEnabled(true);

                    playButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.fl_preview_container_conf_text:
                    if (mediaPlayer == null) {
                        return;
                    }
                    // Tapping the preview during playback drops back into edit mode. When playback
                    // is stopped, only the flag changes.
                    hasTextChange = true;
                    if (mediaPlayer.isPlaying()) {
                        setEditMode(true);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Handles the bold, shadow and italic toggles and the three alignments for the selected text
     * entity. Nothing happens when no entity is selected.
     */
    private class AlignAndStyleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps that come too quickly after the previous one are dropped before any style is
            // toggled.
            if (VideoEditorApplication.getInstance().isRapidClickShort()) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_text_bold:
                    if (currentTextEntity != null) {
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
                        // Toggling a style re-renders the unchanged title so the flag takes
                        // effect. The icon then mirrors the new flag value.
                        currentTextEntity.isBold = !currentTextEntity.isBold;
                        updateTextTitle(currentTextEntity.title);

                        if (currentTextEntity.isBold) {
                            boldButton2.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                        } else {
                            boldButton2.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                        }
                    }
                    break;
                case R.id.iv_text_shadow:
                    if (currentTextEntity != null) {
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
                        currentTextEntity.isShadow = !currentTextEntity.isShadow;
                        updateTextTitle(currentTextEntity.title);
                        if (currentTextEntity.isShadow) {
                            iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                        } else {
                            iconEffect.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                        }
                    }
                    break;
                case R.id.iv_text_skew:
                    if (currentTextEntity != null) {
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
                        currentTextEntity.isSkew = !currentTextEntity.isSkew;
                        updateTextTitle(currentTextEntity.title);
                        if (currentTextEntity.isSkew) {
                            iconColor.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                        } else {
                            iconColor.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                        }
                    }
                    break;
                case R.id.iv_text_align_left:
                    if (currentTextEntity != null) {
                        // Picking the alignment already set returns early, so there is no redraw,
                        // no event and no copy.
                        if (currentTextEntity.subtitleTextAlign == 1) {
                            return;
                        }
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
                        currentTextEntity.subtitleTextAlign = 1;
                        // Only effectMode 1 needs its subtitle bitmap redrawn at the current GL
                        // view height. Each redraw appends its path to subtitlePaths, so repeated
                        // changes add more entries, duplicates included.
                        if (currentTextEntity.effectMode == 1) {
                            BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewHeight);
                            subtitlePaths.add(currentTextEntity.subtitleTextPath);
                        }
                        // The effect mode travels in msg.obj so the handler can tell which kind of
                        // entity changed.
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);

                        updateAlignIcons(currentTextEntity.effectMode == 1 ? true : false, currentTextEntity.subtitleTextAlign);
                        // The copy is taken after the new alignment and any new bitmap path are
                        // set, so it holds the updated state.
                        copyTextEntity(currentTextEntity);
                    }
                    break;
                case R.id.iv_text_align_center:
                    if (currentTextEntity != null) {
                        if (currentTextEntity.subtitleTextAlign == 2) {
                            return;
                        }
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
                        currentTextEntity.subtitleTextAlign = 2;
                        if (currentTextEntity.effectMode == 1) {
                            BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewHeight);
                            subtitlePaths.add(currentTextEntity.subtitleTextPath);
                        }
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }

                        updateAlignIcons(currentTextEntity.effectMode == 1 ? true : false, currentTextEntity.subtitleTextAlign);
                        copyTextEntity(currentTextEntity);
                    }
                    break;
                case R.id.iv_text_align_right:
                    if (currentTextEntity != null) {
                        if (currentTextEntity.subtitleTextAlign == 3) {
                            return;
                        }
                        WindowHelper.reportEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
                        currentTextEntity.subtitleTextAlign = 3;
                        if (currentTextEntity.effectMode == 1) {
                            BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewHeight);
                            subtitlePaths.add(currentTextEntity.subtitleTextPath);
                        }
                        Message msg = new Message();
                        msg.obj = currentTextEntity.effectMode;
                        msg.what = 13;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }

                        updateAlignIcons(currentTextEntity.effectMode == 1 ? true : false, currentTextEntity.subtitleTextAlign);
                        copyTextEntity(currentTextEntity);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEntitySelected(TextEntity entity) {
    }

    // shows the dialog for editing the title of the current text entity
    public void showEditTextDialog() {
        // With no entity selected, the one under the current render time is used. If there is
        // none, no dialog is shown.
        if (currentTextEntity == null) {
            currentTextEntity = timelineView.getEntityAtTime(mediaPlayer.getRenderTime());
            if (currentTextEntity == null) {
                return;
            }
        }
        final Dialog dialog = DialogUtils.showInputDialogCancelOutside(context, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);

        // A null title is turned into "" so that setText and setSelection(length) do not fail.
        if (currentTextEntity.title == null) {
            currentTextEntity.title = "";
        }
        editText.setText(currentTextEntity.title);
        editText.setSelection(currentTextEntity.title.length());

        Button btnOK = dialog.findViewById(R.id.bt_dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the input is checked. Empty input shows a toast and
                // keeps the old title.
                dialog.dismiss();
                if (mediaPlayer == null) {
                    return;
                }
                String text = editText.getText().toString();
                if (text == null || "".equals(text)) {
                    RepeatingToast.showResTextWithGravity(R.string.editor_text_info2, -1, 0);
                    return;
                } else {
                    // The selection may have been cleared while the dialog was open, so the entity
                    // is looked up again at the current render time.
                    if (currentTextEntity == null) {
                        currentTextEntity = timelineView.getEntityAtTime(mediaPlayer.getRenderTime());
                        if (currentTextEntity == null) {
                            return;
                        }
                    }
                    // An unchanged title skips the update and the re-render that comes with it.
                    if (text.equals(currentTextEntity.title)) {
                        return;
                    }
                    updateTextTitle(text);
                }
            }
        });

        Button btnCancel = dialog.findViewById(R.id.bt_dialog_cancel);
        btnCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

}
