/*
 * Lets the user draw a sticker on a canvas sized from a captured video frame, then saves it as a
 * PNG and returns its path and size to the caller. onCreate decodes the capture to fix the canvas
 * size, and init builds the paint view plus the colour, pen and eraser controls, each seeded from
 * the "drawsticker_info" preferences. A radio group switches between the colour, pen and eraser
 * panels and slides an indicator under the chosen tab, while the undo and redo buttons follow the
 * paint view's history. Both saving and confirmed exit write the slider positions back to the
 * preferences. Saving passes through a handler that swaps in a transparent background, snapshots
 * the view and finishes with RESULT_OK; exit finishes with result code 100.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.paintviews.PaintPadView2;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.storage.ScopedBitmapDecoder;
import app.media.BitmapUtils;
import app.media.FileTimeUtil;
import callback.PaintCallback;
import app.audiomix.FileManager;
import app.util.DialogUtils;

import java.io.File;
import android.widget.Toast;

public class DrawStickerActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * the paintview
     */
    private PaintPadView2 paintView = null;
    /**
     * the paintview's container
     */
    private LinearLayout paintViewLayout = null;
    /**
     * the screenWidth
     */
    private int screenWidth;
    /**
     * image's width
     */
    private int imageWidth;
    /**
     * image's height
     */
    private int imageHeight;
    /**
     * the backgroud color
     **/
    private int backgroundColor;
    /**
     * the toolbar
     */
    private Toolbar toolbar;
    /**
     * top navigation's toggle
     **/
    private RadioGroup radioGroup;
    /**
     * Image under the top tabs that onCheckedChanged slides sideways; initCanvas sets its width to
     * 10/45 of the screen width.
     */
    private ImageView navIndicator;
    /**
     * Left x of the tab the indicator last moved to, used as the start of the next animation so
     * each slide begins where the previous one ended.
     */
    private int sliderOffset = 0;
    private RadioButton undoButton;
    private RadioButton redoButton;
    /**
     * Size preview shown only while a size slider is being dragged; its layout params are set to
     * the current pen or eraser size in pixels.
     */
    private View sizeView;
    /**
     * the paint default painter type
     **/
    private int defaultPainterType = 1;
    /**
     * the size of pen
     **/
    private int penSize = 10;
    /**
     * the size of eraser
     **/
    private int eraserSize = 40;
    /**
     * RelativeLayout--content of color picker
     **/
    private RelativeLayout colorPickerLayout;
    /**
     * pen color
     **/
    private int penColor;
    /**
     * the color indicator
     **/
    private ColorPickerOvalView colorPanel;
    /**
     * the color selector
     **/
    private ColorPickerSeekBar colorPickerSeekBar;
    /**
     * the pen seekbar
     **/
    private SeekBar penSizeSeekBar;
    /**
     * the pen layout
     **/
    private LinearLayout penLayout;
    /**
     * the eraser seekbar
     **/
    private SeekBar eraserSizeSeekBar;
    /**
     * the eraser layout
     **/
    private LinearLayout eraserLayout;
    /**
     * Canvas size derived in initCanvas from the image size; it sizes the paint view, the save
     * background bitmap and the result extras.
     */
    private int canvasWidth;
    private int canvasHeight;

    /**
     * restore paintview's painter if painter type previous is eraser
     */
    private void restorePainterType() {
        // Painter type 2 is the eraser (showEraserPanel sets it), so this only acts when leaving
        // eraser mode and returns to the default type 1.
        if (paintView.getCurrentPainter() == 2) {
            paintView.setCurrentPainterType(defaultPainterType);
        }
    }

    /**
     * update the undo and redo buttons from the paintview's state
     **/
    private void updateUndoRedoState() {
        // Queried from the paint view after each undo or redo, because either one can change what
        // is left in both histories.
        if (paintView.canUndo()) {
            enableUndo();
        } else {
            disableUndo();
        }
        if (paintView.canRedo()) {
            enableRedo();
        } else {
            disableRedo();
        }
    }

    /**
     * disable the redo button
     **/
    private void disableRedo() {
        redoButton.setEnabled(false);
    }

    /**
     * disable the undo button
     **/
    private void disableUndo() {
        undoButton.setEnabled(false);
    }

    /**
     * enable the redo button
     **/
    private void enableRedo() {
        redoButton.setEnabled(true);
    }

    /**
     * enable the undo button
     **/
    private void enableUndo() {
        undoButton.setEnabled(true);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(
                R.string.editor_draw_title));
        // Must come before getSupportActionBar, which returns the toolbar only once it is
        // installed here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        radioGroup = findViewById(R.id.rg_btnlist_drawsticker);
        // From here, tab changes reach onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);
        undoButton = findViewById(R.id.rb_undo_drawsticker);
        redoButton = findViewById(R.id.rb_redo_drawsticker);
    }

    private void setupViews() {
        initViews();
        setupUndoRedoButtons();
    }

    private void setupUndoRedoButtons() {
        // Both start disabled because a new paint view has no history; onPaintEnd enables undo
        // after the first stroke.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
    }

    /**
     * Order matters: initCanvas computes canvasWidth/canvasHeight and finds paintViewLayout and
     * sizeView, createPaintView needs those, and every later step calls paintView. imageWidth and
     * imageHeight must already be set, which onCreate does first.
     */
    private void init() {
        initCanvas();
        setupViews();
        createPaintView();
        initPaintCallback();
        initColorPicker();
        initPenSeekBar();
        initEraserSeekBar();
    }

    /**
     * initial the paintview callback
     */
    private void initPaintCallback() {
        paintView.setCallBack(new PaintCallback() {
            @Override
            public void onPaintEnd() {
                // A finished stroke makes undo possible and discards any redo branch, so both
                // buttons are set directly without asking the paint view.
                enableUndo();
                disableRedo();
            }

            @Override
            public void onPaintStart() {
            }
        });
    }

    /**
     * initial the pen size seekbar
     */
    public void initPenSeekBar() {
        penLayout = findViewById(R.id.ll_setpenlayout_drawsticker);
        penSizeSeekBar = findViewById(R.id.sb_penSizeSeekBar_drawsticker);

        SharedPreferences shared = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        // Stored progress is offset by 6 to get pixels; the default 12 gives a pen size of 18, and
        // progress 0 gives 6.
        int progress = shared.getInt("penSizeProgress", 12);
        // min 6
        penSize = progress + 6;
        penSizeSeekBar.setProgress(progress);

        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeView.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                sizeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // min 6
                penSize = progress + 6;
                applyPenSize();
                RelativeLayout.LayoutParams sizeViewParams;
                // Square preview matching the pen, e.g. progress 20 gives a 26x26 view.
                sizeViewParams = new RelativeLayout.LayoutParams(penSize, penSize);
                sizeViewParams.addRule(RelativeLayout.END_OF);
                sizeView.setLayoutParams(sizeViewParams);
            }
        });
        // Pushes the restored size to the paint view, since the setProgress call above bypassed
        // the listener.
        paintView.setPenSize(penSize);
    }

    /**
     * initial the pen color
     */
    public void initColorPicker() {
        colorPickerLayout = findViewById(R.id.rl_color_picker_drawsticker);
        colorPanel = findViewById(R.id.color_panel);
        colorPickerSeekBar = findViewById(R.id.cpsb_color_picker_seekbar);
        colorPickerSeekBar
                .setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onColorChanged(SeekBar seekBar, int color,
                                               boolean fromUser) {
                        // Keeps the paint view and the oval preview on the same colour; the log
                        // reads the colour back from the paint view.
                        penColor = color;
                        paintView.setPenColor(color);


                        colorPanel.setColor(color);
                        Logger.info("pencolor", paintView.getPenColor()
                                + "onColorChanged");
                    }

                });

        SharedPreferences shared = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        int progress = shared.getInt("penColorProgress", 1386);
        colorPickerSeekBar.setProgress(progress);
        colorPanel.setColor(paintView.getPenColor());
    }

    /**
     * apply the pen size
     */
    private void applyPenSize() {
        paintView.setPenSize(penSize);
    }

    /**
     * apply the eraser size
     */
    private void applyEraserSize() {
        paintView.setEraserSize(eraserSize);
    }

    /**
     * initial the eraser size seekbar
     */
    public void initEraserSeekBar() {
        eraserLayout = findViewById(R.id.ll_seteraserlayout_drawsticker);
        eraserSizeSeekBar = findViewById(R.id.sb_eraserSizeSeekBar_drawsticker);

        SharedPreferences shared = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        // Eraser progress is used as pixels with no offset; the default is 40.
        int progress = shared.getInt("eraserSizeProgress", 40);
        eraserSize = progress;
        eraserSizeSeekBar.setProgress(progress);
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeView.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sizeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                eraserSize = progress;
                applyEraserSize();
                RelativeLayout.LayoutParams sizeViewParams;
                sizeViewParams = new RelativeLayout.LayoutParams(eraserSize,
                        eraserSize);
                sizeViewParams.addRule(RelativeLayout.END_OF);
                sizeView.setLayoutParams(sizeViewParams);
            }
        });
        paintView.setEraserSize(eraserSize);
    }

    /**
     * create paintpadview
     */
    private void createPaintView() {
        // Built at the size computed by initCanvas and added to the container that initCanvas
        // already sized to match.
        paintView = new PaintPadView2(this, canvasWidth, canvasHeight);
        paintViewLayout.addView(paintView);
        // set background color
        paintView.setBackGroundColor(getResources().getColor(
                R.color.paintpad_view_bg));
    }

    /**
     * initialize the paintview
     */
    private void initCanvas() {
        canvasWidth = imageWidth;
        canvasHeight = imageHeight;
        // Only square images wider than the screen are clamped, e.g. 1440x1440 on a 1080-pixel
        // screen becomes 1080x1080; a 1920x1080 image keeps its size. The fallback square from
        // onCreate is exactly screen width, so it is not clamped.
        if (canvasWidth == canvasHeight && canvasWidth > screenWidth) {
            canvasWidth = screenWidth;
            canvasHeight = screenWidth;
        }
        paintViewLayout = findViewById(R.id.paintViewLayout_drawsticker);
        LinearLayout.LayoutParams cavasParams = new LinearLayout.LayoutParams(canvasWidth, canvasHeight);
        cavasParams.gravity = Gravity.CENTER;
        paintViewLayout.setLayoutParams(cavasParams);
        navIndicator = findViewById(R.id.editor_nav_indicator);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Integer division gives about 22% of the screen, e.g. 1080 * 10 / 45 = 240 pixels.
        int width = (displayMetrics.widthPixels * 10) / 45;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) navIndicator
                .getLayoutParams();
        layoutParams.width = width;
        navIndicator.setLayoutParams(layoutParams);

        sizeView = findViewById(R.id.view_size);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * show pen panel
     */
    private void showPenPanel() {
        // Choosing the pen tab also leaves eraser mode by resetting the painter to the default
        // type.
        paintView.setCurrentPainterType(defaultPainterType);

        /** show the layout of set pen size **/
        colorPickerLayout.setVisibility(View.INVISIBLE);
        penLayout.setVisibility(View.VISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * show eraser panel
     */
    private void showEraserPanel() {
        /** show layout of eraser size **/
        colorPickerLayout.setVisibility(View.INVISIBLE);
        penLayout.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.VISIBLE);
        /** enable the paint view eraser**/
        paintView.setCurrentPainterType(2);

    }

    /**
     * redo the paintview
     */
    private void redo() {
        paintView.redo();
        updateUndoRedoState();
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread's looper and handleMessage can touch views.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        private String filePath;
        private String fileName;
        private long timestamp;

        @Override
        public void handleMessage(Message msg) {
            // Records the current background colour before it is replaced for the snapshot.
            backgroundColor = paintView.getBackGroundColor();
            timestamp = FileTimeUtil.now();
            // The file name comes from the current time, giving a path of the form <material
            // dir>/UserSticker/sticker<formatted time>.png.
            fileName = FileTimeUtil.format(timestamp, false);
            String filePathHead = FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator;
            // Storage is checked again because its state can change between saveSticker's check
            // and this delayed message.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File file = new File(filePathHead);
                if (!file.exists()) {
                    file.mkdirs();
                }
                filePath = filePathHead + "sticker" + fileName + ".png";
                // Only key 1 saves; saveSticker is the only sender and passes 1.
                if (msg.what == 1) {
                    WindowHelper.reportEvent(DrawStickerActivity.this, "DRAW_STICKER_SAVE_SUCCESS");
                    // The background colour becomes transparent and the background bitmap becomes
                    // the scaled paintpad_bg_transparent drawable, so the snapshot holds the
                    // strokes over that background instead of the captured frame.
                    paintView.setBackGroundColor(getResources().getColor(
                            R.color.transparent));
                    BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent);
                    Bitmap bmpBackGround = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), canvasWidth, canvasHeight, false);
                    paintView.setBackgroundBitmap(bmpBackGround, canvasWidth, canvasHeight);
                    Bitmap bmpSaveGround = paintView.getSnapShoot();
                    BitmapUtils.saveBitmap(filePath, bmpSaveGround);
                    Intent data = new Intent();
                    data.putExtra("draw_sticker_path", filePath);
                    // The canvas size is returned because it can differ from the captured frame
                    // when initCanvas clamped it.
                    data.putExtra("draw_sticker_width", canvasWidth);
                    data.putExtra("draw_sticker_height", canvasHeight);
                    setResult(RESULT_OK, data);
                    DrawStickerActivity.this.finish();
                }
            } else {
                ToastUtil.showText(getResources().getString(
                        R.string.error_sd));
            }
        }
    };

    /**
     * Refuses to save when storage is not mounted or the paint view has no history. If every
     * stroke was undone, canRedo is still true, so the save goes ahead. commit writes the slider
     * positions synchronously before the save message is queued.
     */
    private void saveSticker() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.error_sd), -1, Toast.LENGTH_LONG);
            return;
        }
        if (!paintView.canUndo() && !paintView.canRedo()) {
            ToastUtil.showTextWithGravity(getResources().getString(R.string.paintpad_no_operation), -1, Toast.LENGTH_SHORT);
            return;
        }

        SharedPreferences shared = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("penColorProgress", colorPickerSeekBar.getProgress());
        editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
        editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
        editor.commit();
        ToastUtil.showTextWithGravity(getResources().getString(R.string.paintdraft_saving), -1, Toast.LENGTH_SHORT);
        sendSaveMessage(1);
    }

    /**
     * The extra thread only queues the message with a 50 ms delay; the save work itself runs in
     * the handler on the main looper.
     */
    private void sendSaveMessage(int key) {
        final int triggerKey = key;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = triggerKey;
                handler.sendMessageDelayed(msg, 50);
            }
        }).start();
    }

    /**
     * show the color panel
     */
    private void showColorPanel() {
        WindowHelper.reportEvent(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
        // Selecting the colour tab drops eraser mode so the chosen colour is drawn with the pen.
        restorePainterType();

        /** set visibility of color picker **/
        colorPickerLayout.setVisibility(View.VISIBLE);
        penLayout.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * undo the paintview
     */
    private void undo() {
        paintView.undo();
        updateUndoRedoState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawsticker);
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // If decoding fails, the canvas falls back to a screen-width square with no background
        // image.
        Bitmap sourceBitmap = ScopedBitmapDecoder.decodeFile(FileManager.getVideoCapturePath());
        File capturePic = new File(FileManager.getVideoCapturePath());
        // A missing capture file is only reported; the screen still opens.
        if (!capturePic.exists()) {
            WindowHelper.reportEvent(this, "DRAW_STICKER_CAPTURE_FAILED");
        }
        if (null != sourceBitmap) {
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
        } else {
            imageWidth = screenWidth;
            imageHeight = imageWidth;
        }
        // Runs after the image size is known, because initCanvas derives the canvas from it.
        init();
        Logger.debug("DrawSticker", "FileManager.getCaptureVideoSaveFilePath()==" + FileManager.getVideoCapturePath());
        if (null != sourceBitmap) {
            // Applied after init because the paint view only exists once createPaintView has run.
            paintView.setBackgroundBitmap(sourceBitmap, canvasWidth, canvasHeight);
        }
        VideoEditorApplication.debugFlag = Boolean.FALSE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key release and asks for confirmation instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirmDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.rb_undo_drawsticker) {
            undo();
        } else if (i == R.id.rb_redo_drawsticker) {
            redo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id_back = android.R.id.home;
        int id_next = R.id.action_next_tick;
        int id_item = item.getItemId();
        // The toolbar's home (cross) button goes through onBackPressed, which leads to the same
        // exit confirmation.
        if (id_item == id_back) {
            this.onBackPressed();
            return true;
        } else if (id_item == id_next) {
            saveSticker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        showExitConfirmDialog();
    }

    private void showExitConfirmDialog() {
        // On confirm, this saves the slider positions like saveSticker does, but finishes with
        // result code 100 and does not save the drawing.
        DialogUtils.showMessageDialog(this, this.getString(R.string.editor_exit_title), getString(R.string.confirm_exit_editor), false,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        SharedPreferences shared = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putInt("penColorProgress", colorPickerSeekBar.getProgress());
                        editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
                        editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
                        editor.commit();
                        DrawStickerActivity.this.setResult(100);
                        DrawStickerActivity.this.finish();
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int position) {
        int i = -1;
        // Maps the checked tab to a child index 0 to 2 for the indicator target; any other id maps
        // to 3, which skips the animation.
        switch (position) {
            case R.id.rb_color_select_drawsticker:
                WindowHelper.reportEvent(this, "CLICK_DRAW_STICKER_COLORLAYOUT");
                showColorPanel();
                i = 0;
                break;
            case R.id.rb_pen_size_drawsticker:
                WindowHelper.reportEvent(this, "CLICK_DRAW_STICKER_PEN");
                showPenPanel();
                i = 1;
                break;
            case R.id.rb_eraser_size_drawsticker:
                WindowHelper.reportEvent(this, "CLICK_DRAW_STICKER_ERASER");
                showEraserPanel();
                i = 2;
                break;
            default:
                i = 3;
                break;
        }
        /** just animate the slide when the btn is not undo or redo **/
        if (i != -1 && i != 3) {
            TranslateAnimation trans = new TranslateAnimation(sliderOffset,
                    radioGroup.getChildAt(i).getLeft(), 0, 0);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            trans.setDuration(getResources().getInteger(
                    R.integer.slider_anim_duration));
            // fillAfter keeps the indicator at the end position, since the animation does not move
            // its real layout; sliderOffset then records that position for the next slide.
            trans.setFillAfter(true);
            navIndicator.startAnimation(trans);

            sliderOffset = radioGroup.getChildAt(i).getLeft();
        }
    }
}
