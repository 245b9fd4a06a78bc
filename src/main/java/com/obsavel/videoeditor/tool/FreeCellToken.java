/*
 * Models one movable text or image item on an editor canvas, kept as a transform matrix over an
 * unmapped content rectangle of textWidth by textHeight. setContent resets the matrix, recomputes
 * the four mapped corners and the control-icon hit rectangles in computeControlRects, then
 * applyText fixes the content size from baseRect. draw picks a border, bitmap or text path by type
 * and, for the host's active token, overlays control icons at the same corners the hit rectangles
 * use. onTouch recomputes those rectangles, tests the controls first and then the body, and
 * detects double taps. The static paints are shared by every instance, so one token's changes to
 * borderPaint reach all of them.
 */
package com.obsavel.videoeditor.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class FreeCellToken {
    /**
     * Shared by every instance for token bitmaps and for all control icons drawn in drawControls.
     */
    public static final Paint bitmapPaint = new Paint();
    /**
     * Static and shared: the constructor resets its stroke width by mode, so the most recently
     * constructed token decides the width every token draws with.
     */
    public static final Paint borderPaint;

    static {
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.BLUE);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
    }

    private Bitmap bitmap;
    private Paint textPaint;
    /**
     * Stays -1 until applyText copies the size from baseRect; the bounds, centre, size and
     * control-rect methods all map the rectangle from (0,0) to this width and height.
     */
    private int textWidth = -1;
    private int textHeight = -1;
    private boolean selectable = true;
    private boolean clickable = true;
    private boolean editable = true;
    private RectF baseRect;
    /**
     * -1 means not computed yet; getTopOffset fills it once and then returns the cached value.
     */
    int topOffset = -1;
    int statusBarHeight = -1;
    private RectF textRect;
    private PointF centerPoint;
    /**
     * Corner layout after computeControlRects: [0,1] top-left, [2,3] top-right, [4,5] bottom-left,
     * [6,7] bottom-right, all in view coordinates. Control icons and the border path are placed
     * from these.
     */
    private float[] points;
    public float scaleFactor = 1.0f;
    private FreePuzzleView.PuzzleViewHost host;
    private Matrix matrix = new Matrix();
    /**
     * Snapshot written by saveMatrix; centerAt and the message handler copy it as the starting
     * transform before adding a translation.
     */
    private Matrix savedMatrix = new Matrix();
    public boolean hidden;
    /**
     * Control hit rectangles are rebuilt by computeControlRects; a disabled control gets
     * (-1,-1,-1,-1), which has zero width so RectF.contains never matches it.
     */
    private RectF scaleRect;
    private RectF rotateRect;
    private RectF mirrorRect;
    private RectF dragRect;
    private RectF deleteRect;
    public boolean visible = true;
    public boolean drawEnabled;
    public float rotation = 0.0f;
    private ItemEventListener listener;
    private TextChangeListener textListener;
    public String text;
    public List<String> lines = new ArrayList<>();
    private boolean showBorder=true;
    /**
     * When true, computeControlRects disables the delete, mirror, rotate and drag rectangles and
     * drawControls skips those icons; the mode 5 scale control ignores it in both places.
     */
    private boolean controlsHidden = false;
    /**
     * Chooses the draw path: 0 draws the bitmap, 1 draws the text border, 2 draws the text; the
     * constructor always sets 1.
     */
    public int type = -1;
    public int offsetX=0;
    public int offsetY=0;
    public int mode=0;
    public int padding=20;
    public int lineCount=1;
    public int itemWidth;
    public int itemHeight;
    public int kind;
    /**
     * Time of the last ACTION_DOWN inside the body, used by onTouch to spot a second tap within
     * 500 ms.
     */
    private long lastClickTime;

    /**
     * textRect is {left, top, right, bottom}; e.g. {0,0,200,60} with mode 1 gives itemWidth 200,
     * itemHeight 60, stroke width 4 and content RectF(0,0,200,60) when lineCount is 1. Mode 0 with
     * a kind other than 1 keeps the given position; the other modes start the content at the
     * origin. A mode outside 0 to 5 never calls setContent, so baseRect, textRect and the control
     * rectangles stay null.
     */
    public FreeCellToken(FreePuzzleView.PuzzleViewHost host, String text, int[] textRect, int mode,int kind) {
        new Paint();
        Paint.Align align = Paint.Align.CENTER;
        // 按消息参数对保存的矩阵做缩放、旋转和平移
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.info(null, "msg what:" + msg.what);
                float[] paras = (float[]) msg.obj;
                saveMatrix();
                PointF centerPoint = getCenter();
                Matrix matrix1 = new Matrix(getSavedMatrix());
                if (msg.what < 35) {
                    matrix1.postScale(paras[2], paras[2], centerPoint.x, centerPoint.y);
                    matrix1.postRotate(paras[3], centerPoint.x, centerPoint.y);
                }
                if (msg.what == 49) {
                    matrix1.postRotate(paras[4], centerPoint.x, centerPoint.y);
                }
                matrix1.postTranslate(paras[0], paras[1]);
                setMatrixAndUpdate(matrix1);
                getHost().getPuzzleView().invalidate();
            }
        };
        initTextPaint();
        // The host has to be stored before setContent, since computeControlRects reads the icon
        // sizes from the host's puzzle view; when that throws, the sizes fall back to 48.
        this.host = host;
        this.drawEnabled = true;
        this.visible = true;
        this.type=1;
        this.mode=mode;
        this.kind=kind;
        this.itemWidth = textRect[2] - textRect[0];
        this.itemHeight = textRect[3] - textRect[1];
        // Runs after mode and kind are stored because setLines branches on them, and before the
        // switch because lineCount scales the content height there.
        setLines(text);
        switch (mode){
            case 0:
                if(kind==1){
                    borderPaint.setStrokeWidth(3);
                    setContent(text, new RectF(0,0,itemWidth,itemHeight*lineCount));
                }else{
                    borderPaint.setStrokeWidth(3);
                    setContent(text, new RectF(textRect[0], textRect[1], textRect[2], textRect[3]));
                }
                break;
            case 1:
                borderPaint.setStrokeWidth(4);
                setContent(text, new RectF(0, 0, this.itemWidth, this.itemHeight*lineCount));
                break;
            case 2:
                borderPaint.setStrokeWidth(8);
                setContent(text, new RectF(0, 0, this.itemWidth, this.itemHeight*lineCount));
                break;
            case 3:
                borderPaint.setStrokeWidth(5);
                setContent(text, new RectF(0, 0, this.itemWidth, this.itemHeight*lineCount));
                break;
            case 4:
                borderPaint.setStrokeWidth(4);
                setContent(text, new RectF(0, 0, this.itemWidth, this.itemHeight*lineCount));
                break;
            case 5:
                borderPaint.setStrokeWidth(5);
                setContent(text, new RectF(0, 0, this.itemWidth, this.itemHeight*lineCount));
                break;
        }
    }

    private void initTextPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.BLACK);
    }

    public static final Paint maskPaint = new Paint();
    static {
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.parseColor("#5eff2d6f"));
    }

    /**
     * Tests whether p lies nearer the centre than the edge line through p1 and p2, measured along
     * the ray from centerPoint through p: it intersects the two lines y = kx + c and compares
     * squared distances, so no square root is needed. An edge within 0.1 of horizontal or
     * vertical, or a ray nearly parallel to the edge, returns true at once, so for an unrotated
     * token the test always passes. centerPoint must be set first; onTouch does so.
     */
    private boolean isCloserThanLine(PointF p, PointF p1, PointF p2) {
        if (Math.abs(p1.x - p2.x) < 0.1 || Math.abs(p1.y - p2.y) < 0.1) {
            return true;
        }
        float lineK = (p1.y - p2.y) / (p1.x - p2.x);
        float lineC = p1.y - p1.x * lineK;
        float sideK = (this.centerPoint.y - p.y) / (this.centerPoint.x - p.x);
        float sideC = this.centerPoint.y - this.centerPoint.x * sideK;
        if (Math.abs(sideK - lineK) < 0.1) {
            return true;
        }
        PointF crossP = new PointF();
        crossP.x = (sideC - lineC) / (lineK - sideK);
        crossP.y = lineK * crossP.x + lineC;
        return Math.pow(p.x - this.centerPoint.x, 2.0) + Math.pow(p.y - this.centerPoint.y, 2.0)
                < Math.pow(crossP.x - this.centerPoint.x, 2.0) + Math.pow(crossP.y - this.centerPoint.y, 2.0);
    }

    private void requireHost() {
        // Throws NullPointerException with this message when no host is attached; getTopOffset
        // depends on it before touching the activity window.
        Objects.requireNonNull(host, "tokenList is required");
    }
    //绘制图片内容
    private void drawBitmapContent(Canvas canvas) {
        canvas.save();
        canvas.drawBitmap(this.bitmap, this.matrix, bitmapPaint);
        if (this.host.isActiveToken(this)&&showBorder) {
            Path path = new Path();
            // The path visits corners 0,1 then 2,3 then 6,7 then 4,5, i.e. TL, TR, BR, BL, so the
            // outline follows the perimeter instead of crossing a diagonal; points must already be
            // computed.
            path.moveTo(this.points[0], this.points[1]);
            path.lineTo(this.points[2], this.points[3]);
            path.lineTo(this.points[6], this.points[7]);
            path.lineTo(this.points[4], this.points[5]);
            path.close();
            canvas.drawPath(path, borderPaint);
        }
        canvas.restore();
    }
    //绘制文字内容
    private void drawText(Canvas canvas) {
        canvas.save();
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        // Shifts the drawing down by getTopOffset on top of the token's own transform.
        matrix.postTranslate(0, getTopOffset());
        canvas.setMatrix(matrix);
        if (this.host.isActiveToken(this)) {
            canvas.drawRect(this.textRect, borderPaint);
            if (text != null) {
                // Inset by half the padding, 10 pixels with the default of 20, from the content's
                // top-left corner.
                canvas.drawBitmap(this.bitmap, this.textRect.left+padding / 2, this.textRect.top+padding / 2, textPaint);
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                // Centres the text: x is the rectangle's midpoint, and the baseline is the
                // vertical middle minus (ascent + descent) / 2; with height 60, ascent -40 and
                // descent 10 the baseline sits at 30 + 15 = 45.
                canvas.drawText(this.text, (this.textRect.right - this.textRect.left) / 2.0f+this.textRect.left, (this.textRect.bottom - this.textRect.top) / 2.0f - (this.textPaint.getFontMetrics().ascent + this.textPaint.getFontMetrics().descent) / 2.0f+this.textRect.top, this.textPaint);
            }
        }
        canvas.restore();
    }
    //绘制控制块内容
    private void drawControls(Canvas canvas, boolean shouldNotify) {
        canvas.save();
        //更新控制块坐标
        if (matrixListener!=null && points!=null){
            if(shouldNotify){
                matrixListener.onMatrixChanged(points,this.getMatrix());
            }
            matrixListener=null;
        }
        // Checked after the listener step, so a hidden token still delivers its pending matrix
        // notification.
        if(hidden) {
            canvas.restore();
            return;
        }
        // While the puzzle view is drag-selected only the drag-select icon is drawn at the
        // top-right corner; the other controls are left out.
        if(getHost().getPuzzleView().dragSelected) {
            if(!controlsHidden && mode !=3 && mode != 5 && this.kind != 1) {
                Bitmap dragBitmap = getHost().getPuzzleView().getDragSelectBitmap();
                float dragX = this.points[2] - dragBitmap.getWidth() / 2;
                float dragY = this.points[3] - dragBitmap.getHeight() / 2;
                Matrix matrix = new Matrix();
                matrix.setTranslate(dragX, dragY);
                canvas.drawBitmap(dragBitmap, matrix, bitmapPaint);
            }
        }else {
            //缩放键
            if (this.mode == 5) {
                Bitmap scaleBitmap = getHost().getPuzzleView().getScaleBitmap();
                // Each icon is centred on its corner by subtracting half its size with integer
                // division; a 49-pixel icon shifts by 24. computeControlRects uses the same
                // offsets, so hits line up with what is drawn.
                float scaleX = this.points[6] - (float) (scaleBitmap.getWidth() / 2);
                float scaleY = this.points[7] - (float) (scaleBitmap.getHeight() / 2);
                Matrix matrix = new Matrix();
                matrix.setTranslate(scaleX, scaleY);
                canvas.drawBitmap(scaleBitmap, matrix, bitmapPaint);
            }
            //镜像键
            if(!controlsHidden && mode!=5 && mode!=3) {
                Bitmap mirrorBitmap = getHost().getPuzzleView().getMirrorBitmap();
                float MirrorX = this.points[4] - (float) (mirrorBitmap.getWidth() / 2);
                float mirrorY = this.points[5] - (float) (mirrorBitmap.getHeight() / 2);
                Matrix matrix = new Matrix();
                matrix.setTranslate(MirrorX, mirrorY);
                canvas.drawBitmap(mirrorBitmap, matrix, bitmapPaint);
            }
            //拖动键
            if(!controlsHidden && mode !=3 && mode != 5 && this.kind != 1) {
                Bitmap dragBitmap = getHost().getPuzzleView().getDragNormalBitmap();
                float dragx = this.points[2] - (float) (dragBitmap.getWidth() / 2);
                float dragy = this.points[3] - (float) (dragBitmap.getHeight() / 2);
                Matrix matrix = new Matrix();
                matrix.setTranslate(dragx, dragy);
                canvas.drawBitmap(dragBitmap, matrix, bitmapPaint);
            }
            //删除键
            if(!controlsHidden && mode !=3 && mode != 5) {
                Bitmap deleteBitmap = getHost().getPuzzleView().getDeleteBitmap();
                float deleteX = this.points[0] - (float) (deleteBitmap.getWidth() / 2);
                float deleteY = this.points[1] - (float) (deleteBitmap.getHeight() / 2);
                Matrix matrix = new Matrix();
                matrix.setTranslate(deleteX, deleteY);
                canvas.drawBitmap(deleteBitmap, matrix, bitmapPaint);
            }
            if(!controlsHidden) {
                //旋转键
                if(mode!=5) {
                    Bitmap rotate = getHost().getPuzzleView().getRotateBitmap();
                    float rotateX = this.points[6] - (float) (rotate.getWidth() / 2);
                    float rotateY = this.points[7] - (float) (rotate.getHeight() / 2);
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(rotateX, rotateY);
                    canvas.drawBitmap(rotate, matrix, bitmapPaint);
                }
            }
        }
        canvas.restore();
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int tag;
    //内容显示矩形
    private void drawBorder(Canvas canvas) {
        canvas.save();
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        canvas.setMatrix(matrix);
        if(this.host.isActiveToken(this)&&!hidden) {
            canvas.drawRect(this.textRect, borderPaint);
            if (this.host != null && this.host.getPuzzleView() != null) {
                if (this.host.getPuzzleView().dragSelected) {
                    canvas.drawRect(this.textRect, maskPaint);
                }
                // Requests a redraw of the puzzle view every time the active border is drawn.
                this.host.getPuzzleView().invalidate();
            }
        }else{
            canvas.restore();
            return;
        }
        canvas.restore();
    }

    /**
     * Does nothing until drawEnabled is set; controls are drawn after the content so the icons sit
     * on top of it. The bitmap argument only gates the type 0 path, which draws the bitmap field.
     */
    public void draw(Canvas canvas, Bitmap bitmap, boolean shouldNotify) {
        if (!drawEnabled) {
            return;
        }
        if (text != null && type == 1) {
            drawBorder(canvas);
        } else if (bitmap != null && type == 0) {
            drawBitmapContent(canvas);
        } else if (type == 2) {
            drawText(canvas);
        }
        if (this.host.isActiveToken(this) && showBorder) {
            drawControls(canvas, shouldNotify);
        }
    }

    public FreePuzzleView.PuzzleViewHost getHost() {
        return this.host;
    }

    /**
     * The axis-aligned box around the mapped content, so it grows when rotated: a 100 by 100
     * square at 45 degrees gives about 141 by 141.
     */
    public RectF getBounds() {
        RectF dst = new RectF(0.0f, 0.0f, (float) this.textWidth, (float) this.textHeight);
        this.matrix.mapRect(dst);
        return dst;
    }

    public boolean isSelectable() {
        // Selectable only when both clickable and selectable are true.
        if (this.clickable) {
            return this.selectable;
        }
        return false;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public float[] computeControlRects() {
        float[] pts = new float[8];
        pts[0] = 0.0f;
        pts[1] = 0.0f;
        pts[2] = (float) this.textWidth;
        pts[3] = 0.0f;
        pts[4] = 0.0f;
        pts[5] = (float) this.textHeight;
        pts[6] = (float) this.textWidth;
        pts[7] = (float) this.textHeight;
        // Maps the unmapped corners through the current matrix and keeps the same array as points.
        this.matrix.mapPoints(pts);
        this.points = pts;
        // 读取失败时，该尺寸及其后的尺寸都使用默认值48
        int deleteWidth = 48;
        int deleteHeight = 48;
        int scaleWidth = 48;
        int scaleHeight = 48;
        int dragWidth = 48;
        int dragHeight = 48;
        int mirrorWidth = 48;
        int mirrorHeight = 48;
        int rotateWidth = 48;
        int rotateHeight = 48;
        try {
            deleteWidth = getHost().getPuzzleView().getDeleteBitmap().getWidth();
            deleteHeight = getHost().getPuzzleView().getDeleteBitmap().getHeight();
            scaleWidth = getHost().getPuzzleView().getScaleBitmap().getWidth();
            scaleHeight = getHost().getPuzzleView().getScaleBitmap().getHeight();
            dragWidth = getHost().getPuzzleView().getDragNormalBitmap().getWidth();
            dragHeight = getHost().getPuzzleView().getDragNormalBitmap().getHeight();
            mirrorWidth = getHost().getPuzzleView().getMirrorBitmap().getWidth();
            mirrorHeight = getHost().getPuzzleView().getMirrorBitmap().getHeight();
            rotateWidth = getHost().getPuzzleView().getRotateBitmap().getWidth();
            rotateHeight = getHost().getPuzzleView().getRotateBitmap().getHeight();
        } catch (Exception ignored) {
        }
        //删除键
        RectF rectF = new RectF((this.points[0] - (float) (deleteWidth / 2)), (this.points[1] - (float) (deleteHeight / 2)), (this.points[0] - (float) (deleteWidth / 2)) + (float) deleteWidth, (this.points[1] - (float) (deleteHeight / 2)) + (float) deleteHeight);
        this.deleteRect = rectF;
        if (this.controlsHidden) {
            this.deleteRect = new RectF(-1.0f, -1.0f, -1.0f, -1.0f);
        }
        //镜像键
        rectF = new RectF((this.points[4] - (float) (mirrorWidth / 2)), (this.points[5] - (float) (mirrorHeight / 2)), (this.points[4] - (float) (mirrorWidth / 2)) + (float) mirrorWidth, (this.points[5] - (float) (mirrorHeight / 2)) + (float) mirrorHeight);
        this.mirrorRect = rectF;
        if (this.controlsHidden) {
            this.mirrorRect = new RectF(-1.0f, -1.0f, -1.0f, -1.0f);
        }
        //旋转键
        rectF = new RectF((this.points[6] - (float) (rotateWidth / 2)), (this.points[7] - (float) (rotateHeight / 2)), (this.points[6] - (float) (rotateWidth / 2)) + (float) rotateWidth, (this.points[7] - (float) (rotateHeight / 2)) + (float) rotateHeight);
        this.rotateRect = rectF;
        // In mode 5 the bottom-right corner belongs to the scale control, so rotate is disabled
        // there; below, scale is enabled only in mode 5.
        if (this.controlsHidden || mode==5) {
            this.rotateRect = new RectF(-1.0f, -1.0f, -1.0f, -1.0f);
        }
        //缩放键
        rectF = new RectF((this.points[6] - (float) (scaleWidth / 2)), (this.points[7] - (float) (scaleHeight / 2)), (this.points[6] - (float) (scaleWidth / 2)) + (float) scaleWidth, (this.points[7] - (float) (scaleHeight / 2)) + (float) scaleHeight);
        this.scaleRect = rectF;
        if (!(mode==5)) {
            this.scaleRect = new RectF(-1.0f, -1.0f, -1.0f, -1.0f);
        }
        //拖动键
        rectF = new RectF((this.points[2] - (float) (dragWidth / 2)), (this.points[3] - (float) (dragHeight / 2)), (this.points[2] - (float) (dragWidth / 2)) + (float) dragWidth, (this.points[3] - (float) (dragHeight / 2)) + (float) dragHeight);
        this.dragRect = rectF;
        // Matches drawControls: no drag handle when controls are hidden, in modes 3 and 5, or for
        // kind 1.
        if (this.controlsHidden || mode==3 || mode==5 || this.kind == 1) {
            this.dragRect = new RectF(-1.0f, -1.0f, -1.0f, -1.0f);
        }
        return pts;
    }

    /**
     * Same result as getBounds: the axis-aligned box of the mapped content.
     */
    public RectF getMappedBounds() {
        RectF dst = new RectF(0.0f, 0.0f, (float) this.textWidth, (float) this.textHeight);
        this.matrix.mapRect(dst);
        return dst;
    }

    public void notifyChanged() {
        if (this.listener != null) {
            this.listener.onChanged(this);
        }
    }

    public void saveMatrix() {
        this.savedMatrix.set(this.matrix);
    }

    public void setTextColor(int color) {
        this.textPaint.setColor(color);
    }

    public void setTextSize(float size) {
        this.textPaint.setTextSize(size);
    }

    public void setControlsHidden(boolean controlsHidden) {
        this.controlsHidden = controlsHidden;
    }

    public void setMatrixAndUpdate(Matrix matrix) {
        // Copies the values into the token's own matrix, then recomputes corners and hit
        // rectangles so they always track the new transform.
        this.matrix.set(matrix);
        computeControlRects();
    }

    public void setFont(FontSetter fontSetter, String fontPath) {
        this.textPaint.setTypeface(VideoEditorApplication.getTypeface(fontPath));
    }

    /**
     * Empty or null text returns early and leaves the previous text and size. The size comes from
     * baseRect, not from measuring the text, and rect is used only when baseRect is still null.
     * The text listener fires only after a non-empty text is stored.
     */
    public void applyText(String text, RectF rect){
        if(TextUtils.isEmpty(text)){
            return;
        }
        if(this.baseRect==null){
            this.baseRect=rect;
        }
        float baseWidth =baseRect.width();
        Objects.requireNonNull(text,"text cannot be null");
        if (text.length() == 0) {
            return;
        }
        this.text=text;
        this.textWidth=(int)baseRect.width();
        this.textHeight=(int)baseRect.height();
        this.textRect=new RectF(0,0,textWidth,textHeight);
        // Resets points to the unmapped corners; after setContent's identity matrix these equal
        // the mapped ones.
        points=new float[]{0,0,textWidth,0,0,textHeight,textWidth,textHeight};
        if(this.textListener!=null){
            this.textListener.onTextChanged(text);
        }
    }

    //设置文字个性的监听事件
    public void setTextListener(TextChangeListener textListener) {
        this.textListener = textListener;
    }

    public void setOffset(int offsetx, int offsety) {
        offsetX=offsetx;
        offsetY=offsety;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHost(FreePuzzleView.PuzzleViewHost host) {
        this.host = host;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setContent(String newContent, RectF rect) {
        // baseRect is set first so applyText sizes from it; the identity matrix discards any
        // earlier move or rotation. The control rectangles computed here use the previous size (-1
        // on the first call), and onTouch and the rect getters compute them again.
        this.baseRect = rect;
        setMatrixAndUpdate(new Matrix());
        applyText(newContent, rect);
    }

    /**
     * Adds a translation that would put the content centre at (x, y) for an untranslated matrix;
     * e.g. 200 by 60 content and (500, 300) adds (400, 270). Any translation already present is
     * kept and added to.
     */
    public void centerAt(int x, int y) {
        saveMatrix();
        Matrix m = new Matrix(getSavedMatrix());
        m.postTranslate((float) (x - (this.textWidth / 2)), (float) (y - (this.textHeight / 2)));
        setMatrixAndUpdate(m);
    }

    public boolean onTouch(PointF point, int action, boolean taped) {
        PointF leftBottom;
        PointF leftTop;
        PointF rightTop;
       // Bounds and control rectangles are refreshed from the current matrix before any hit test.
       RectF rectF = getMappedBounds();
       computeControlRects();
        // Controls are tested before the body, so a tap on an icon overlapping the content returns
        // true without double-tap handling and regardless of clickable.
        if (this.rotateRect.contains(point.x, point.y)) {
            return true;
        }
        if (this.scaleRect.contains(point.x, point.y)) {
            return true;
        }
        if (this.deleteRect.contains(point.x, point.y)) {
            return true;
        }
        if (this.mirrorRect.contains(point.x, point.y)) {
            return true;
        }
        if (this.dragRect.contains(point.x, point.y)) {
            return true;
        }
        boolean isBounds = rectF.contains(point.x, point.y);
        // The body test first uses the axis-aligned mapped box, then narrows it with the top-edge
        // and left-edge tests around the box centre.
        if (isBounds) {
            this.centerPoint = new PointF();
            this.centerPoint.set((rectF.right + rectF.left) / 2.0f, (rectF.bottom + rectF.top) / 2.0f);
            leftTop = new PointF(this.points[0], this.points[1]);
            rightTop = new PointF(this.points[2], this.points[3]);
            leftBottom = new PointF(this.points[4], this.points[5]);
            boolean isClose = isCloserThanLine(point, leftTop, rightTop) && isCloserThanLine(point, leftTop, leftBottom);
            if (isClose) {
            // Action 0 is MotionEvent.ACTION_DOWN; lastClickTime is updated on every down in the
            // body, so a third quick tap also counts as a double click.
            if(action == 0) {
                Logger.info(null, "time Interval:" + (System.currentTimeMillis() - lastClickTime));
                //500毫秒内再次点击视为双击
                if ((System.currentTimeMillis() - lastClickTime) < 500 && listener != null) {
                    Logger.info(null, "double click");
                    listener.onDoubleClick(this);
                }
                lastClickTime = System.currentTimeMillis();
            }
                return this.clickable;
            }
        }
        return false;
    }

    public int getTopOffset() {
        // Computed once: the visible frame's top, plus the status bar height, plus 35. Since
        // getStatusBarHeight also uses the frame top when it is non-zero, a top of 63 gives 63 +
        // 63 + 35 = 161.
        requireHost();
        if (this.topOffset == -1) {
            Rect rect = new Rect();
            this.host.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            this.topOffset = rect.top + (getStatusBarHeight() + 35);
        }
        return this.topOffset;
    }

    /**
     * Mode 0 with kind 0 splits on newlines, and split drops trailing empty parts, so "a\n" gives
     * one line. Any other combination appends the whole string to the existing list, so each call
     * adds one more entry; a null string throws.
     */
    public void setLines(String s) {
        if (mode==0&&kind==0) {
            String[] temp = s.split("\n");
            lines = Arrays.asList(temp);
            lineCount = lines.size();
            } else{
                lineCount = 1;
                lines.add(s);
            }
    }
    /**
     * Package-private and one-shot: drawControls clears it after the first draw with corners
     * available.
     */
    MatrixListener matrixListener;
    public void setMatrixListener(MatrixListener listener) {
        this.matrixListener = listener;
    }

    public void onMove(float x, float y) {
    }

    //文字监听事件
    public interface TextChangeListener{
        void onTextChanged(String s);
    }

    /**
     * onChanged is raised through notifyChanged and onDoubleClick from onTouch.
     */
    public interface ItemEventListener {
        void onChanged(FreeCellToken fcToken);
        void onDoubleClick(FreeCellToken fcToken);
    }

    /**
     * Receives the live corner array and the token's own matrix, not copies.
     */
    public interface MatrixListener{
        void onMatrixChanged(float[] points,Matrix matrix);
    }

    public PointF getCenter() {
        return getCenterWith(this.matrix);
    }

    /**
     * The centre of the axis-aligned box of the mapped content, which for the scale, rotation and
     * translation used here equals the mapped centre.
     */
    public PointF getCenterWith(Matrix matrix) {
        RectF rect = new RectF(0.0f, 0.0f, (float) this.textWidth, (float) this.textHeight);
        matrix.mapRect(rect);
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * Width and height of the axis-aligned box, so rotation enlarges it just as in getBounds.
     */
    public PointF getSizeWith(Matrix matrix) {
        RectF rect = new RectF(0.0f, 0.0f, (float) this.textWidth, (float) this.textHeight);
        matrix.mapRect(rect);
        return new PointF(rect.width(), rect.height());
    }

    public PointF getScaledSize() {
        return getSizeWith(this.matrix);
    }

    public int getTextWidth() {
        return this.textWidth;
    }

    public int getTextHeight() {
        return this.textHeight;
    }

    public int getStatusBarHeight() {
        // Cached after the first call. When the frame top is 0 it reads the internal
        // status_bar_height dimension by reflection; if that fails the stack trace is printed and
        // 0 is cached, so later calls do not try again.
        if (this.statusBarHeight == -1) {
            Rect frame = new Rect();
            this.host.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            this.statusBarHeight = frame.top;
            if (this.statusBarHeight == 0) {
                Class<?> c = null;
                try {
                    c = Class.forName("com.android.internal.R$dimen");
                    Object instance = c.newInstance();
                    int statusbar_height = Integer.parseInt(c.getField("status_bar_height").get(instance).toString());
                    this.statusBarHeight = this.host.getActivity().getResources().getDimensionPixelSize(statusbar_height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this.statusBarHeight;
    }

    public RectF getDeleteRect() {
        computeControlRects();
        return this.deleteRect;
    }
    public RectF getDragRect() {
        computeControlRects();
        return this.dragRect;
    }
    public int[] getSize() {
        computeControlRects();
        // Per-axis distance between the top-left and bottom-right corners; e.g. 200 by 60 content
        // scaled by 2 gives {400, 120}.
        int[] size = new int[]{(int) Math.abs(this.points[6] - this.points[0]), (int) Math.abs(this.points[7] - this.points[1])};
        return size;
    }

    public float[] getPoints() {
        // Returns the live array from the last computation, not a copy.
        return this.points;
    }

    public Matrix getMatrix() {
        // The live matrix; changing it directly skips computeControlRects, so corners and hit
        // rectangles go stale until the next recomputation.
        return this.matrix;
    }

    public RectF getContentRect() {
        return this.baseRect;
    }

    public RectF getRotateRect() {
        computeControlRects();
        return this.rotateRect;
    }

    public Matrix getSavedMatrix() {
        return this.savedMatrix;
    }

    public RectF getScaleRect() {
        computeControlRects();
        return this.scaleRect;
    }
    public RectF getMirrorRect() {
        // Unlike the other rect getters this one does not recompute first, so it returns the
        // rectangle from the last computeControlRects call.
        return mirrorRect;
    }
    public interface FontSetter {
    }
}
