package com.obsavel.videoeditor.activity;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;
import app.download.DownloadListener2;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import java.util.List;
import app.media.BitmapUtils;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import editor.render.MyView;
import text.TextLayoutMeasurer;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TextTimelineListener, DownloadListener2 {
    public static boolean hasTextChange;

    private ConfigTextActivity selfActivity;

    private RelativeLayout rootLayout;

    private MediaDatabase mediaDatabase;//多媒体数据库

    private MyView mediaPlayer;
    Handler handler;
    private ImageButton addTextButton;
    private Button doneButton;
    private Button btnLeftAction;
    private ImageButton actionButton;

    float lastPosition = 0.0F;

    List<String> subtitlePaths = new ArrayList<>();

    private FxSoundService fxSoundService = null;

    private int selectedIndex = -1;

    private boolean initialized2;

    Messenger serviceMessenger;

    FreePuzzleView puzzleView;
    TextEntity currentTextEntity;

    ViewPager viewPager;
    List<View> pageViews;

    private ImageView boldButton2;
    private ImageView iconColor;
    private ImageView iconEffect;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;
    private SeekBar alphaSeekBar;
    private TextView alphaText;

    /**
     * Holds the live seekbar value rather than the starting alpha. It is overwritten on every
     * progress change.
     */
    int initialAlpha = 255;

    public static int glViewWidth;

    private float textShadow = 50.0F;

    /**
     * Binds the style, align and alpha controls from the settings page view. All six buttons share
     * one listener type.
     */
    private void initSettingViews(View v) {
        RelativeLayout settingLayout = (RelativeLayout) v.findViewById(R.id.layout_config_setting_text);
        boldButton2 = (ImageView) v.findViewById(R.id.iv_text_bold);
        iconColor = (ImageView) v.findViewById(R.id.iv_text_skew);
        iconEffect = (ImageView) v.findViewById(R.id.iv_text_shadow);
        alignLeftButton = (ImageView) v.findViewById(R.id.iv_text_align_left);
        alignCenterButton = (ImageView) v.findViewById(R.id.iv_text_align_center);
        alignRightButton = (ImageView) v.findViewById(R.id.iv_text_align_right);
        alphaSeekBar = (SeekBar) v.findViewById(R.id.seekbar_text_alpha);
        alphaText = (TextView) v.findViewById(R.id.tv_text_alpha);
        boldButton2.setOnClickListener(new AlignAndStyleClickListener());
        iconColor.setOnClickListener(new AlignAndStyleClickListener());
        iconEffect.setOnClickListener(new AlignAndStyleClickListener());
        alignLeftButton.setOnClickListener(new AlignAndStyleClickListener());
        alignCenterButton.setOnClickListener(new AlignAndStyleClickListener());
        alignRightButton.setOnClickListener(new AlignAndStyleClickListener());

        // The range 0 to 255 matches textAlpha, where 255 is fully opaque.
        alphaSeekBar.setMax(255);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentTextEntity != null) {
                    // initialAlpha already holds the last seekbar progress, so a release without a
                    // net change skips the re-render, the message, the event and the copy.
                    if (currentTextEntity.textAlpha == initialAlpha) {
                        return;
                    }
                    currentTextEntity.textAlpha = initialAlpha;

                    // Only effect mode 1 re-renders the subtitle bitmap at glViewWidth, and every
                    // accepted change appends its path again, so subtitlePaths may hold repeats.
                    if (currentTextEntity.effectMode == 1) {
                        BitmapUtils.renderSubtitleBitmap(currentTextEntity, glViewWidth);
                        subtitlePaths.add(currentTextEntity.subtitleTextPath);
                    }
                    // Message 13 carries the effect mode in obj. It is dropped when no handler is
                    // set.
                    Message msg = new Message();
                    msg.obj = currentTextEntity.effectMode;
                    msg.what = 13;
                    if (handler != null)
                        handler.sendMessage(msg);
                    WindowHelper.reportEvent(selfActivity, "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    copyTextEntity(currentTextEntity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                initialAlpha = progress;
                // Shows alpha as a rounded percent, for example progress 128 gives 128 / 255 * 100
                // = 50.2, shown as "50%", and 255 gives "100%".
                int percentProgress = Math.round(progress / 255f * 100f);
                alphaText.setText(percentProgress + "%");
            }
        });
    }

    private void bindActionButtons() {
        Button addFontBtn = findViewById(R.id.bt_add_font);
        addFontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontTipDialog();
            }
        });
        doneButton = (Button) findViewById(R.id.bt_duration_selection);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationSelection();
            }
        });
        btnLeftAction = (Button) findViewById(R.id.bt_text_set);
        btnLeftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfigPopup(v);
                WindowHelper.reportEvent(selfActivity, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }

    List<String> fontNames;

    private String[] fontNameArray = new String[]{
            "AA_NORMAL",
            "CYILLIC_FONT_LOBSTER",
            "IMPACT",
            "POINTY",
            "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED",
            "FUTURA_MD_BT",
            "DIDOT",
            "BIRTH_OF_A_HERO",
            "HELVETICA_INSERAT_LT"};

    /**
     * Builds a puzzle token for each saved text, restoring its size, color, font, time range and
     * matrix. It then picks the text under the current render time as the selected one.
     */
    private void initTextEntities() {
        /** 初始化FreePuzzleView-Text */
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            Logger.debug("xxw2", "initTextFreePuzzleView centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            Logger.debug("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            puzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            initialized2 = true;
        }

        if (mediaDatabase.getTextList().size() > 0) {

            // Preview is switched on only when the project has at least one text.
            FxConfig.previewEnabled = true;
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");

            FreeCellToken txetToken;
            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                // Entities without a saved matrix get no token here.
                if (textEntity.matrix_value == null) {
                    continue;
                }

                // Re-measure the border when it has an offset
                if (textEntity.border[0] == 0 && textEntity.border[1] == 0) {
                } else {
                    int[] border2 = TextLayoutMeasurer.measureText(textEntity.title, textShadow, textEntity.font_type);
                    textEntity.setBorder(new int[]{0, 0, border2[0], border2[1]});
                }

                txetToken = puzzleView.addText(textEntity.title, textEntity.border, 0, textEntity.effectMode, textEntity.offset_x, textEntity.offset_y);
                puzzleView.setTokenSelectListener(new FreePuzzleView.TokenSelectListener() {
                    @Override
                    public void onTokenSelected(FreeCellToken token) {
                        showDeleteConfirm(token);
                    }
                });

                puzzleView.setTokenActionListener(new FreePuzzleView.TokenActionListener() {
                    @Override
                    public void onTokenAction(FreeCellToken token) {
                        Log.d("scl", "-----------1111111-------3285-----------" + glViewWidth);
                        onMirrorClick();
                    }
                });

                txetToken.setTag(textEntity.TextId);
                // Start and end times are in seconds and are turned into whole milliseconds, for
                // example 1.5 becomes 1500.
                txetToken.setOffset((int) (textEntity.startTime * 1000.0F), (int) (textEntity.endTime * 1000.0F));
                txetToken.setMatrixListener(new FreeCellToken.MatrixListener() {

                    @Override
                    public void onMatrixChanged(float[] matrixValues, Matrix matrix) {

                    }
                });
                puzzleView.setResetLayout(false);
                puzzleView.setBorder(textEntity.border);
                txetToken.setHidden(false);

                txetToken.setFreeTextSize(textEntity.freeTextSize);
                // 将加载项目中的字幕属性
                txetToken.setTextColor(textEntity.color);
                txetToken.setFont(null, textEntity.font_type);

                txetToken.setOffset((int) (textEntity.startTime * 1000.0F), (int) (textEntity.endTime * 1000.0F));

                // A non-zero rotate_init is stored as the token's scaleFactor and hides the token,
                // overriding setHidden(false) above.
                if (textEntity.rotate_init != 0.0F) {
                    txetToken.scaleFactor = textEntity.rotate_init;
                    txetToken.visible = false;
                }

                Matrix matrix = new Matrix();
                matrix.setValues(textEntity.matrix_value);
                txetToken.setMatrixAndUpdate(matrix);

                // Only entities with a sort of zero or more are copied.
                if (textEntity.sort > -1) {
                    copyTextEntity(textEntity);
                }

            }

            float ms = mediaPlayer.getRenderTime();
            currentTextEntity = findTextEntityForRenderTime(ms);

            if (currentTextEntity != null) {
                currentTextEntity.subtitleIsFadeShow = 1;
                hasTextChange = true;
                // An entity with no matrix is shown at once, because the loop above made no token
                // for it.
                if (currentTextEntity.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    loadTextToView();
                } else {
                    // The entity already has a matrix, so its id is moved to the front of the
                    // token list and drawing waits 250 ms at the captured render time. Without a
                    // handler it is never drawn here.
                    puzzleView.getTokenList().insert(0, currentTextEntity.TextId);
                    if (handler != null) {
                        handler.postDelayed(() -> {
                            puzzleView.setIsDrawShow(true, ms);
                            loadTextToView();
                        }, 250L);
                    }
                }
                copyTextEntity(currentTextEntity);
            }
        }
        // Runs even with no texts or no text at the render time, passing a null entity.
        updateTextControls(currentTextEntity);
    }

    boolean hasTextList = false;

}
