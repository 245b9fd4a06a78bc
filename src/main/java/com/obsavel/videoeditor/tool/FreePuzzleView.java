package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's overlay above the preview for texts, stickers, drawings, GIFs, FX texts and mosaics.
 * Each item of the clip is a FreeCellToken in the current token list; the selected one shows its
 * box and the control icons (delete top-left, drag top-right, mirror bottom-left, rotate or scale
 * bottom-right). Dragging the box moves it, the bottom-right icon or two fingers scale and rotate
 * it, and the PuzzleListener hears every change so the editor can update its entity.
 */
public class FreePuzzleView extends View {

    /** Gesture modes reported to PuzzleListener: move the box, scale and rotate it, scale only. */
    public static final int MODE_MOVE = 1;
    public static final int MODE_ROTATE = 3;
    public static final int MODE_SCALE = 6;
    private static final int MODE_NONE = 0;

    /**
     * The centre of the last laid-out overlay; editors place new items here while their own view
     * has not been measured yet (centerX and centerY still 0).
     */
    public static int centerTmpX = 0;
    public static int centerTmpY = 0;

    /** Where new tokens are centred. */
    public int centerX = 0;
    public int centerY = 0;
    /** The drag icon was pressed: a move of the box records a moving path over time. */
    public boolean dragSelected = false;
    /** Rotation in degrees added by the gesture in progress. */
    public float touchRotation = 0;

    private PuzzleViewHost tokenList;
    private PuzzleListener puzzleListener;
    private DeleteListener deleteListener;
    private MirrorListener mirrorListener;
    private boolean drawShow = false;
    private boolean drawShowAll = false;
    private boolean touchDrag = false;
    private boolean resetLayout = true;

    private Bitmap deleteBitmap;
    private Bitmap mirrorBitmap;
    private Bitmap rotateBitmap;
    private Bitmap scaleBitmap;
    private Bitmap dragNormalBitmap;
    private Bitmap dragSelectBitmap;

    private int gestureMode = MODE_NONE;
    private boolean gestureChanged = false;
    private FreeCellToken gestureToken;
    private Matrix gestureStartMatrix = new Matrix();
    private PointF gestureCenter = new PointF();
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    private float startDistance;
    private float startAngle;
    private float lastAngle;
    private float gestureScale = 1f;

    public FreePuzzleView(Context context) {
        this(context, null);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createControlBitmaps();
    }

    /**
     * The token list the view shows and edits; its name tells which kind of entity it holds.
     */
    public static class PuzzleViewHost {
        private final String name;
        private final FreePuzzleView puzzleView;
        private final List<FreeCellToken> tokens = new ArrayList<>();
        private FreeCellToken currentToken;

        PuzzleViewHost(FreePuzzleView puzzleView, String name) {
            this.puzzleView = puzzleView;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public FreePuzzleView getPuzzleView() {
            return puzzleView;
        }

        public Activity getActivity() {
            return (Activity) puzzleView.getContext();
        }

        public boolean isActiveToken(FreeCellToken token) {
            return token != null && token == currentToken;
        }

        public FreeCellToken getCurrentToken() {
            return currentToken;
        }

        public List<FreeCellToken> getTokens() {
            return tokens;
        }

        /**
         * Adds the token on top of the others and selects it.
         */
        public void addToken(FreeCellToken token) {
            tokens.add(token);
            currentToken = token;
            puzzleView.invalidate();
        }

        public void removeToken(FreeCellToken token) {
            tokens.remove(token);
            if (currentToken == token) {
                currentToken = null;
            }
            puzzleView.invalidate();
        }

        /**
         * Selects the token of this mode whose tag is the entity id; null (and nothing selected)
         * when there is none.
         */
        public FreeCellToken selectToken(int mode, int tag) {
            currentToken = null;
            for (FreeCellToken token : tokens) {
                if (token.mode == mode && token.tag == tag) {
                    currentToken = token;
                    break;
                }
            }
            puzzleView.invalidate();
            return currentToken;
        }

        /**
         * The topmost token of this mode whose time range (offsetX to offsetY, in ms) holds
         * timeMs.
         */
        public FreeCellToken findTokenAtTime(int mode, int timeMs) {
            for (int i = tokens.size() - 1; i >= 0; i--) {
                FreeCellToken token = tokens.get(i);
                if (token.mode == mode && token.offsetX <= timeMs && timeMs <= token.offsetY) {
                    return token;
                }
            }
            return null;
        }

        /**
         * The topmost token of this mode shown at timeMs whose box holds the point. A token other
         * than the one tagged tag wins, so a tap on overlapping items reaches the one below the
         * current item.
         */
        public FreeCellToken findTokenAt(int mode, int tag, int timeMs, float x, float y) {
            FreeCellToken found = null;
            PointF point = new PointF(x, y);
            for (int i = tokens.size() - 1; i >= 0; i--) {
                FreeCellToken token = tokens.get(i);
                if (token.mode != mode || token.offsetX > timeMs || timeMs > token.offsetY) {
                    continue;
                }
                if (token.getMappedBounds().contains(x, y) && token.onTouch(point, MotionEvent.ACTION_MOVE, false)) {
                    if (token.tag != tag) {
                        return token;
                    }
                    if (found == null) {
                        found = token;
                    }
                }
            }
            return found;
        }
    }

    /**
     * Reports the gestures on the selected token.
     */
    public interface PuzzleListener {
        /** The finger left the overlay. */
        void onCellReleased();

        /**
         * The token changed during a gesture: mode, its matrix, this step's translation, the scale
         * since the gesture began, this step's rotation, the box corners (top-left first), its
         * centre, its rotation and that rotation's cosine, the touch distance to the centre, and
         * whether the finger is still moving.
         */
        void onCellChanged(int mode, Matrix matrix, float dx, float dy, float scaleX, float scaleY,
                           float degrees, float[] points, float centerX, float centerY,
                           float rotation, double cosRotation, float distance, boolean moving);

        /** The drag icon was turned on or off. */
        void onDragSelect(boolean selected);

        /**
         * A gesture ended: mode, the matrix, the whole translation, the scale, the centre, whether
         * the editor may skip its refresh, and whether the gesture rotated the token.
         */
        void onCellPressed(int mode, Matrix matrix, float dx, float dy, float scale, float centerX,
                           float centerY, boolean quiet, boolean rotated);

        /** A gesture begins on the selected token, which still has its starting state. */
        void onCellIdle();

        /** A touch landed at this point of the overlay. */
        void onTokenTouched(float x, float y);

        /** With the drag icon on, a move of the box starts (true) or ends (false). */
        void onCellDragStart(boolean start);
    }

    /** The delete icon of a token was pressed. */
    public interface DeleteListener {
        void onDelete(FreeCellToken token);
    }

    /** The mirror icon of a token was pressed. */
    public interface MirrorListener {
        void onMirror(FreeCellToken token);
    }

    public void setPuzzleListener(PuzzleListener listener) {
        this.puzzleListener = listener;
    }

    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setMirrorListener(MirrorListener listener) {
        this.mirrorListener = listener;
    }

    /**
     * Starts a new, empty token list for the entities named.
     */
    public void setTokenList(String name) {
        tokenList = new PuzzleViewHost(this, name);
        invalidate();
    }

    public PuzzleViewHost getTokenList() {
        return tokenList;
    }

    public void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    /**
     * Creates a token of this mode for a box {left, top, right, bottom}, centres it on the view
     * centre and selects it. The type text ("s" sticker, "d" drawing) is kept as its text.
     */
    public FreeCellToken addToken(String type, int[] border, int mode) {
        return createToken(type, border, mode, 0, centerX, centerY);
    }

    /**
     * Like addToken with a kind (1 hides the drag icon) and the centre point of the new token.
     */
    public FreeCellToken createToken(String type, int[] border, int mode, int kind, float x, float y) {
        if (tokenList == null) {
            setTokenList(type);
        }
        FreeCellToken token = new FreeCellToken(tokenList, type, border, mode, kind);
        tokenList.addToken(token);
        token.centerAt((int) x, (int) y);
        return token;
    }

    public void setResetLayout(boolean resetLayout) {
        this.resetLayout = resetLayout;
    }

    /**
     * Gives the selected token the box {left, top, right, bottom}. The box is centred on the view
     * centre unless setResetLayout(false) came before; that setting lasts for this call only.
     */
    public void setBorder(int[] border) {
        FreeCellToken token = getCurrentToken();
        if (token != null && border != null && border.length >= 4) {
            token.setContent(token.text, new RectF(border[0], border[1], border[2], border[3]));
            if (resetLayout) {
                token.centerAt(centerX, centerY);
            }
        }
        resetLayout = true;
        invalidate();
    }

    /**
     * Moves the centre of the selected token to (x, y).
     */
    public void moveTo(float x, float y) {
        FreeCellToken token = getCurrentToken();
        if (token == null) {
            return;
        }
        PointF center = token.getCenter();
        Matrix matrix = new Matrix(token.getMatrix());
        matrix.postTranslate(x - center.x, y - center.y);
        token.setMatrixAndUpdate(matrix);
        invalidate();
    }

    /**
     * Scales the selected token about its centre and turns it by degrees.
     */
    public void scaleBy(float scaleX, float scaleY, float degrees) {
        FreeCellToken token = getCurrentToken();
        if (token == null) {
            return;
        }
        PointF center = token.getCenter();
        Matrix matrix = new Matrix(token.getMatrix());
        matrix.postScale(scaleX, scaleY, center.x, center.y);
        matrix.postRotate(degrees, center.x, center.y);
        token.setMatrixAndUpdate(matrix);
        invalidate();
    }

    /** Shows the selected token (true) or nothing (false). */
    public void setIsDrawShow(boolean show) {
        this.drawShow = show;
        if (!show) {
            this.drawShowAll = false;
        }
        invalidate();
    }

    /** Shows every token (true) or none (false). */
    public void setIsDrawShowAll(boolean showAll) {
        this.drawShowAll = showAll;
        this.drawShow = showAll;
        invalidate();
    }

    /**
     * While the editor drags the selected token, its control icons are hidden.
     */
    public void setTouchDrag(boolean touchDrag) {
        this.touchDrag = touchDrag;
        FreeCellToken token = getCurrentToken();
        if (token != null) {
            token.setControlsHidden(touchDrag);
        }
        invalidate();
    }

    public boolean isTouchDrag() {
        return touchDrag;
    }

    /** Ends the drag-icon mode. */
    public void finishDrag() {
        dragSelected = false;
        invalidate();
    }

    public void refresh() {
        if (tokenList != null) {
            for (FreeCellToken token : tokenList.getTokens()) {
                token.computeControlRects();
            }
        }
        invalidate();
    }

    public void release() {
        if (tokenList != null) {
            tokenList.getTokens().clear();
        }
        tokenList = null;
        puzzleListener = null;
        deleteListener = null;
        mirrorListener = null;
        for (Bitmap bitmap : new Bitmap[]{deleteBitmap, mirrorBitmap, rotateBitmap, scaleBitmap,
                dragNormalBitmap, dragSelectBitmap}) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        deleteBitmap = mirrorBitmap = rotateBitmap = scaleBitmap = dragNormalBitmap = dragSelectBitmap = null;
    }

    public Bitmap getDeleteBitmap() {
        return deleteBitmap;
    }

    public Bitmap getMirrorBitmap() {
        return mirrorBitmap;
    }

    public Bitmap getRotateBitmap() {
        return rotateBitmap;
    }

    public Bitmap getScaleBitmap() {
        return scaleBitmap;
    }

    public Bitmap getDragNormalBitmap() {
        return dragNormalBitmap;
    }

    public Bitmap getDragSelectBitmap() {
        return dragSelectBitmap;
    }

    private FreeCellToken getCurrentToken() {
        return tokenList == null ? null : tokenList.getCurrentToken();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        centerTmpX = centerX;
        centerTmpY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tokenList == null || deleteBitmap == null) {
            return;
        }
        if (drawShowAll) {
            for (FreeCellToken token : new ArrayList<>(tokenList.getTokens())) {
                token.draw(canvas, null, true);
            }
        } else if (drawShow) {
            FreeCellToken token = getCurrentToken();
            if (token != null) {
                token.draw(canvas, null, true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tokenList == null || deleteBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2 && getCurrentToken() != null && drawShow) {
                    if (gestureMode == MODE_MOVE && dragSelected && puzzleListener != null) {
                        puzzleListener.onCellDragStart(false);
                    }
                    beginGesture(getCurrentToken(), MODE_ROTATE);
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = startAngle;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2 && gestureMode != MODE_NONE && gestureMode != MODE_MOVE
                        && gestureToken != null && gestureScale > 0) {
                    int keep = 1 - event.getActionIndex();
                    float keepX = event.getX(keep);
                    float keepY = event.getY(keep);
                    lastAngle = angle(gestureCenter.x, gestureCenter.y, keepX, keepY);
                    startAngle = lastAngle - touchRotation;
                    startDistance = distance(gestureCenter.x, gestureCenter.y, keepX, keepY) / gestureScale;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event, x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                return true;
            default:
                return true;
        }
    }

    private void onTouchDown(float x, float y) {
        gestureMode = MODE_NONE;
        gestureChanged = false;
        touchRotation = 0;
        lastX = x;
        lastY = y;
        FreeCellToken token = drawShow ? getCurrentToken() : null;
        if (token != null && hitControl(token, x, y)) {
            return;
        }
        if (puzzleListener != null) {
            puzzleListener.onTokenTouched(x, y);
        }
        token = drawShow ? getCurrentToken() : null;
        if (token != null && token.onTouch(new PointF(x, y), MotionEvent.ACTION_DOWN, true)) {
            beginGesture(token, MODE_MOVE);
            if (dragSelected && puzzleListener != null) {
                puzzleListener.onCellDragStart(true);
            }
        }
    }

    /**
     * Handles a press on one of the selected token's icons; true when one was hit.
     */
    private boolean hitControl(FreeCellToken token, float x, float y) {
        if (token.getDeleteRect().contains(x, y)) {
            if (deleteListener != null) {
                deleteListener.onDelete(token);
            }
            return true;
        }
        RectF mirrorRect = token.getMirrorRect();
        if (mirrorRect != null && mirrorRect.contains(x, y)) {
            if (mirrorListener != null) {
                mirrorListener.onMirror(token);
            }
            return true;
        }
        if (token.getDragRect().contains(x, y)) {
            dragSelected = !dragSelected;
            if (puzzleListener != null) {
                puzzleListener.onDragSelect(dragSelected);
            }
            invalidate();
            return true;
        }
        if (token.getRotateRect().contains(x, y) || token.getScaleRect().contains(x, y)) {
            boolean rotate = token.getRotateRect().contains(x, y);
            beginGesture(token, rotate ? MODE_ROTATE : MODE_SCALE);
            // The first rotation of a token records the angle of its box diagonal; a rotation is
            // then the handle's angle about the centre less that angle.
            if (token.visible) {
                token.scaleFactor = (float) Math.toDegrees(Math.atan2(token.getTextHeight(), token.getTextWidth()));
                token.visible = false;
            }
            startDistance = distance(gestureCenter.x, gestureCenter.y, x, y);
            startAngle = angle(gestureCenter.x, gestureCenter.y, x, y);
            lastAngle = startAngle;
            return true;
        }
        return false;
    }

    private void beginGesture(FreeCellToken token, int mode) {
        gestureToken = token;
        gestureMode = mode;
        gestureStartMatrix = new Matrix(token.getMatrix());
        gestureCenter = token.getCenter();
        gestureScale = 1f;
        totalDx = 0;
        totalDy = 0;
        if (puzzleListener != null) {
            puzzleListener.onCellIdle();
        }
    }

    private void onTouchMove(MotionEvent event, float x, float y) {
        if (gestureMode == MODE_NONE || gestureToken == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        float degrees = 0;
        float touchDistance;
        Matrix matrix;
        if (gestureMode == MODE_MOVE) {
            dx = x - lastX;
            dy = y - lastY;
            totalDx += dx;
            totalDy += dy;
            matrix = new Matrix(gestureToken.getMatrix());
            matrix.postTranslate(dx, dy);
            PointF center = gestureToken.getCenter();
            touchDistance = distance(center.x, center.y, x, y);
        } else {
            float nowDistance;
            float nowAngle;
            if (event.getPointerCount() >= 2) {
                nowDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                nowAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            } else {
                nowDistance = distance(gestureCenter.x, gestureCenter.y, x, y);
                nowAngle = angle(gestureCenter.x, gestureCenter.y, x, y);
            }
            if (startDistance <= 0) {
                return;
            }
            gestureScale = nowDistance / startDistance;
            matrix = new Matrix(gestureStartMatrix);
            matrix.postScale(gestureScale, gestureScale, gestureCenter.x, gestureCenter.y);
            if (gestureMode == MODE_ROTATE) {
                degrees = nowAngle - lastAngle;
                touchRotation = nowAngle - startAngle;
                matrix.postRotate(touchRotation, gestureCenter.x, gestureCenter.y);
            }
            lastAngle = nowAngle;
            touchDistance = nowDistance;
        }
        lastX = x;
        lastY = y;
        gestureToken.setMatrixAndUpdate(matrix);
        gestureChanged = true;
        invalidate();
        if (puzzleListener != null) {
            PointF center = gestureToken.getCenter();
            float rotation = getRotation(gestureToken);
            puzzleListener.onCellChanged(gestureMode, gestureToken.getMatrix(), dx, dy, gestureScale,
                    gestureScale, degrees, gestureToken.getPoints(), center.x, center.y, rotation,
                    Math.cos(Math.toRadians(rotation)), touchDistance, false);
        }
    }

    private void onTouchUp() {
        if (gestureMode != MODE_NONE && gestureToken != null && gestureChanged && puzzleListener != null) {
            PointF center = gestureToken.getCenter();
            puzzleListener.onCellPressed(gestureMode, gestureToken.getMatrix(), totalDx, totalDy,
                    gestureScale, center.x, center.y, false, gestureMode == MODE_ROTATE);
        }
        if (gestureMode == MODE_MOVE && dragSelected && puzzleListener != null) {
            puzzleListener.onCellDragStart(false);
        }
        gestureMode = MODE_NONE;
        gestureToken = null;
        if (puzzleListener != null) {
            puzzleListener.onCellReleased();
        }
        invalidate();
    }

    /**
     * The token's rotation in degrees: the angle of its top edge.
     */
    public float getRotation(FreeCellToken token) {
        float[] points = token.getPoints();
        if (points == null) {
            return 0;
        }
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * Draws the six control icons: white discs with a dark glyph, 28 dp across.
     */
    private void createControlBitmaps() {
        int size = (int) (28 * getResources().getDisplayMetrics().density + 0.5f);
        if (size <= 0) {
            return;
        }
        deleteBitmap = drawIcon(size, Color.WHITE, 'x');
        mirrorBitmap = drawIcon(size, Color.WHITE, 'm');
        rotateBitmap = drawIcon(size, Color.WHITE, 'r');
        scaleBitmap = drawIcon(size, Color.WHITE, 's');
        dragNormalBitmap = drawIcon(size, Color.WHITE, 'd');
        dragSelectBitmap = drawIcon(size, Color.parseColor("#FF2D6F"), 'd');
    }

    private static Bitmap drawIcon(int size, int discColor, char glyph) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(discColor);
        float c = size / 2f;
        canvas.drawCircle(c, c, c, paint);
        paint.setColor(discColor == Color.WHITE ? Color.DKGRAY : Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float a = size * 0.3f;
        float b = size * 0.7f;
        Path path = new Path();
        switch (glyph) {
            case 'x':
                path.moveTo(a, a);
                path.lineTo(b, b);
                path.moveTo(b, a);
                path.lineTo(a, b);
                break;
            case 'm':
                path.moveTo(c, a);
                path.lineTo(c, b);
                path.moveTo(a, c);
                path.lineTo(c - size * 0.08f, a + size * 0.08f);
                path.moveTo(a, c);
                path.lineTo(c - size * 0.08f, b - size * 0.08f);
                path.moveTo(b, c);
                path.lineTo(c + size * 0.08f, a + size * 0.08f);
                path.moveTo(b, c);
                path.lineTo(c + size * 0.08f, b - size * 0.08f);
                break;
            case 'r':
                path.addArc(new RectF(a, a, b, b), 30, 300);
                path.moveTo(b, c - size * 0.1f);
                path.lineTo(b, c + size * 0.02f);
                path.lineTo(b - size * 0.1f, c);
                break;
            case 's':
                path.moveTo(a, a);
                path.lineTo(b, b);
                path.moveTo(b, b - size * 0.15f);
                path.lineTo(b, b);
                path.lineTo(b - size * 0.15f, b);
                break;
            default:
                path.moveTo(c, a);
                path.lineTo(c, b);
                path.moveTo(a, c);
                path.lineTo(b, c);
                break;
        }
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
