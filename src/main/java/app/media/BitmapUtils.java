/*
 * Renders subtitle and title text into transparent PNG files and offers smaller bitmap helpers:
 * PNG encoding to bytes or files, copying, fitting into a fixed size, decoding a file and grabbing
 * a video frame. The two render methods follow the same path: build an MD5-based file name from
 * the element's properties, size an ARGB_8888 bitmap, draw the text with a configured paint, write
 * it through ScopedOutputStreams, and record the output on the element passed in. Both return true
 * on success or on an empty title, and false after printing any exception. Their finally blocks
 * close the stream and recycle every bitmap they created, so only the PNG file outlives the call.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTextActivity;
import com.obsavel.videoeditor.tool.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.storage.ScopedInputStreams;
import app.storage.ScopedMetadataRetriever;
import app.storage.ScopedOutputStreams;
import app.audiomix.FileManager;
import entity.TextElement;
import app.text.TextLayoutMeasurer;
import app.util.DeviceUtil;
import util.FileUtil;
import app.util.Md5Util;

import org.dradelor.videoeditor.database.TextEntity;

/*
 * tool for bitmap
 */
public class BitmapUtils {
    /**
     * 把bitmap转换成png字节
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        // Stays null when the bitmap is null or when closing the byte stream throws, so callers
        // must handle a null result.
        byte[] bytes = null;
        if (bitmap != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bytes = baos.toByteArray();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    // get the text bitmap for effect
    public static boolean renderSubtitleBitmap(TextEntity subtitleItem, int glWidth) {
        // Draws subtitleItem.title into a PNG sized from the item's text box and initial scale,
        // shrinking the font until the laid-out text fits the height, and optionally mirrors the
        // image before writing it. An empty title returns true without writing anything or
        // touching subtitleTextPath.
        String path = null;
        Bitmap subtitleTextBitmap = null;
        Bitmap newBitMap = null;
        OutputStream fos = null;
        Canvas canvas = null;
        TextPaint textPaint;
        StaticLayout staticLayout;
        int newWidth = 0;
        int newHeight = 0;
        try {
            if (TextUtils.isEmpty(subtitleItem.title)) {
                return true;
            }
            String textPicFolderPath = FileManager.getSubtitleStyleLocalDir();
            FileUtil.createDirectory(textPicFolderPath);
            try {
                // The glWidth argument is replaced by the screen size whenever the application
                // instance exists, so the caller's value is used only when it is absent or the
                // lookup throws.
                if (VideoEditorApplication.getInstance() != null) {
                    glWidth = VideoEditorApplication.getScreenSize(VideoEditorApplication.getInstance(), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The current time is part of the hashed input, so every call writes a new file rather
            // than reusing an earlier render with the same settings.
            String mFileName = Md5Util.md5(subtitleItem.subtitleU3dPath + System.currentTimeMillis()
                    + subtitleItem.font_type + subtitleItem.title + subtitleItem.color + glWidth + ConfigTextActivity.isEditingNew)
                    + ".png";
            path = textPicFolderPath + mFileName;
            // lineNumber counts newline-separated lines and only matters for the font choice below
            // the 1080 tier.
            String[] textSplit = subtitleItem.title.split("\n");
            int lineNumber = textSplit.length;
            // Starting size by width tier: 300 at 2048 and up, 200 from 1440, 120 from 1080;
            // narrower widths get 60 for at most two lines and 20 characters, otherwise 30. A
            // width of 1280 falls in the 1080 tier and starts at 120.
            float fontSize = 60f;
            if (glWidth >= 2048) {
                fontSize = 60f * 5f;
            } else if (glWidth >= 1440) {
                fontSize = 40 * 5f;
            } else if (glWidth >= 1080) {
                fontSize = 24 * 5f;
            } else {
                if (lineNumber <= 2 && subtitleItem.title.length() <= 20) {
                    fontSize = 60;
                } else {
                    fontSize = 30;
                }
            }
            // The bitmap width works out to glWidth * subtitleInitScale with the text box's aspect
            // ratio kept: glWidth 1080, initScale 0.5 and a 400x100 box give scale 1.35 and a
            // 540x135 bitmap. A zero subtitleTextWidth ends in an exception and a false return.
            float scale = glWidth
                    * subtitleItem.subtitleInitScale / subtitleItem.subtitleTextWidth;
            newWidth = Math.round(subtitleItem.subtitleTextWidth * scale);
            newHeight = Math.round(subtitleItem.subtitleTextHeight * scale);

            subtitleTextBitmap = Bitmap.createBitmap(newWidth, newHeight,
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(subtitleTextBitmap);
            // Color 0 clears the canvas to fully transparent, so only the glyphs are opaque in the
            // PNG.
            canvas.drawColor(0);
            Logger.info("SubtitleByStyle", "getSubtitleStyleTextBitMap() width = "
                    + newWidth + " | height = " + newHeight + " | glViewWidth: " + glWidth);
            textPaint = new TextPaint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(subtitleItem.color);
            textPaint.setAntiAlias(true);
            if (subtitleItem.font_type != null) {
                textPaint.setTypeface(VideoEditorApplication.getTypeface(subtitleItem.font_type));
            }
            textPaint.setFakeBoldText(subtitleItem.isBold);
            // layoutWidth is the line width handed to StaticLayout; it starts at the full bitmap
            // width and is only ever narrowed.
            int layoutWidth = newWidth;
            // Skewed text leans past the right edge, so the layout is narrowed by the width of an
            // "h". That width is measured at the starting fontSize, which the loop below only
            // shrinks.
            if (subtitleItem.isSkew) {
                textPaint.setTextSkewX(-0.25F);
                textPaint.setTextSize(fontSize);
                Rect bounds = new Rect();
                textPaint.getTextBounds("h", 0, 1, bounds);
                layoutWidth = newWidth - bounds.width();
            }
            if (subtitleItem.isShadow) {
                // The radius follows the starting font size, e.g. 120 gives 7.2, and is not
                // recomputed when the loop shrinks the font.
                float shadowRadius = fontSize / 50 * 3;
                textPaint.setShadowLayer(shadowRadius, 0, 0,
                        Color.parseColor("#7f000000"));
            }
            // Must come after setColor, because setColor also overwrites the paint's alpha with
            // the color's own alpha byte.
            textPaint.setAlpha(subtitleItem.textAlpha);

            // Values 1 and 3 swap between ALIGN_OPPOSITE and ALIGN_NORMAL depending on
            // ConfigTextActivity.isEditingNew; 2 and any other value stay centered. When
            // ALIGN_OPPOSITE is chosen and skew has not already narrowed the layout, half the
            // width of an "h" is taken off layoutWidth.
            Alignment alignment = Alignment.ALIGN_CENTER;
            switch (subtitleItem.subtitleTextAlign) {
                case 1:
                    if (ConfigTextActivity.isEditingNew) {
                        alignment = Alignment.ALIGN_OPPOSITE;
                        if (newWidth == layoutWidth) {
                            Rect bounds = new Rect();
                            textPaint.getTextBounds("h", 0, 1, bounds);
                            layoutWidth -= bounds.width() / 2;
                        }
                    } else {
                        alignment = Alignment.ALIGN_NORMAL;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (ConfigTextActivity.isEditingNew) {
                        alignment = Alignment.ALIGN_NORMAL;
                    } else {
                        alignment = Alignment.ALIGN_OPPOSITE;
                        if (newWidth == layoutWidth) {
                            Rect bounds = new Rect();
                            textPaint.getTextBounds("h", 0, 1, bounds);
                            layoutWidth -= bounds.width() / 2;
                        }
                    }
                    break;
            }
            float textHeight = 0f;
            // shrink the font until the text fits the bitmap height
            while (true) {
                textPaint.setTextSize(fontSize);
                staticLayout = new StaticLayout(subtitleItem.title, textPaint, layoutWidth,
                        alignment, 1.0F, 0.0F, false);
                Logger.info("SubtitleByStyle", "getSubtitleStyleTextBitMap() staticLayout.getHeight() = "
                        + staticLayout.getHeight() + " | fontSize = " + fontSize);
                textHeight = staticLayout.getHeight();
                if (textHeight > newHeight) {
                    if (fontSize > 0.1F) {
                        if (fontSize < 6.0F) {
                            fontSize -= 0.1F;
                        } else {
                            fontSize -= 1.0F;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            // Centers the block vertically: a 101-high layout in a 135-high bitmap is moved down
            // 17. Because of abs(), text taller than the bitmap is also shifted down rather than
            // up.
            canvas.translate(0.0F, Math.abs(textHeight - newHeight) / 2);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            staticLayout.draw(canvas);
            fos = ScopedOutputStreams.openOutput(path);
            Logger.info("SubtitleByStyle", "getSubtitleStyleTextBitMap() ok");

            // mirrorType 1 flips left-right, 2 flips both ways, 3 flips top-bottom, and any other
            // positive value makes an unflipped copy through the identity matrix; each case
            // allocates a second bitmap.
            if (subtitleItem.mirrorType > 0) {
                Matrix matrixMirrorFlip = new Matrix();
                int mirrorType = subtitleItem.mirrorType;
                switch (mirrorType) {
                    //左右翻转
                    case 1:
                        //用矩阵左右翻转
                        matrixMirrorFlip.postScale(-1, 1);
                        //创建镜像
                        newBitMap = Bitmap.createBitmap(
                                subtitleTextBitmap, 0, 0,
                                newWidth, newHeight,
                                matrixMirrorFlip, false);
                        break;
                    case 2:
                        //用矩阵上下左右同时翻转
                        matrixMirrorFlip.postScale(-1, -1);
                        //创建镜像
                        newBitMap = Bitmap.createBitmap(
                                subtitleTextBitmap, 0, 0,
                                newWidth, newHeight,
                                matrixMirrorFlip, false);
                        break;
                    case 3:
                        //用矩阵上下翻转
                        matrixMirrorFlip.postScale(1, -1);
                        //创建镜像
                        newBitMap = Bitmap.createBitmap(
                                subtitleTextBitmap, 0, 0,
                                newWidth, newHeight,
                                matrixMirrorFlip, false);
                        break;
                    default:
                        newBitMap = Bitmap.createBitmap(
                                subtitleTextBitmap, 0, 0,
                                newWidth, newHeight,
                                matrixMirrorFlip, false);
                        break;
                }
            } else {
                // Without mirroring both variables hold one bitmap; the isRecycled check in
                // finally keeps it from being recycled twice.
                newBitMap = subtitleTextBitmap;
            }

            newBitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // Only the file name is stored here, without textPicFolderPath, unlike
            // renderTitleBitmap, which stores the full path.
            subtitleItem.subtitleTextPath = mFileName;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (subtitleTextBitmap != null && !subtitleTextBitmap.isRecycled()) {
                    subtitleTextBitmap.recycle();
                }
                if (newBitMap != null && !newBitMap.isRecycled()) {
                    newBitMap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Draws textElement.textTitle as a single centered line at size 50 and stores the full output
     * path in textPath. The name hashes only the effect path, app version name and title, so an
     * existing file is reused as is; a color or ratio change alone does not produce a new file.
     */
    public static boolean renderTitleBitmap(String workFolderPath, TextElement textElement) {
        String path = "";
        Bitmap textBitmap = null;
        OutputStream fos = null;
        Canvas canvas = null;
        Paint paint = null;
        try {
            if (TextUtils.isEmpty(textElement.textTitle)) {
                // An empty title resets textPath to the empty string and still counts as success.
                textElement.textPath = path;
                return true;
            }
            String textPicFolderPath = workFolderPath + FileManager.textPicFolderName;
            FileUtil.createDirectory(textPicFolderPath);
            String mFileName;
            mFileName = Md5Util.md5(
                    textElement.u3dEffectPath
                            + DeviceUtil.getVersionName(VideoEditorApplication.getInstance())
                            + textElement.textTitle
                            + "B")
                    + ".png";
            path = textPicFolderPath + mFileName;
            if (FileUtil.pathExists(path)) {
                //文件存在就不复制覆盖处理
                textElement.textPath = path;
                return true;
            }
            // Only the second measured value is used, as the bitmap height; the width comes from
            // textWhRatio, e.g. height 60 and ratio 0.25 give width 240. The measurement size
            // matches the paint size of 50 set below.
            int[] txtSize = TextLayoutMeasurer.measureText(textElement.textTitle, 50f, null);
            int newWidth = Math.round(txtSize[1] / textElement.textWhRatio);
            int newHeight = txtSize[1];
            textBitmap = Bitmap.createBitmap(newWidth, newHeight,
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(textBitmap);
            canvas.drawColor(0);

            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textElement.textColor);
            paint.setTextSize(50f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            // CENTER alignment puts the text's midpoint at x; the baseline sits 15 pixels below
            // the vertical middle.
            canvas.drawText(textElement.textTitle, newWidth / 2, newHeight / 2
                    + 15, paint);

            fos = ScopedOutputStreams.openOutput(path);
            textBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Logger.info("xxw", "ok");

            textElement.textPath = path;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (textBitmap != null && !textBitmap.isRecycled()) {
                    textBitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 生成指定图片路径和bitmap的图片文件
     */
    public static void saveBitmap(String path, Bitmap bm) {
        // Writes bm as a full-quality PNG and then recycles it whether or not the write succeeded,
        // so the caller must not use bm afterwards. A null bitmap or a null or empty path does
        // nothing and leaves bm unrecycled.
        BufferedOutputStream bos;
        if (bm != null && path != null && !"".equalsIgnoreCase(path)) {
            try {
                bos = new BufferedOutputStream(ScopedOutputStreams.openOutput(new File(path)));
                bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * 生成指定图片路径和bitmap的图片文件
     */
    public static void saveBitmapLowQuality(String path, Bitmap bm) {
        // Same as saveBitmap, including recycling bm after the attempt, except that the compress
        // quality argument is 30.
        BufferedOutputStream bos;
        if (bm != null && path != null && !"".equalsIgnoreCase(path)) {
            try {
                bos = new BufferedOutputStream(ScopedOutputStreams.openOutput(new File(path)));
                bm.compress(Bitmap.CompressFormat.PNG, 30, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    // copy bitmap
    public static Bitmap copyBitmap(Bitmap bitmap) {
        // Returns a new ARGB_8888 bitmap of the same size with the source drawn 1:1, whatever the
        // source's own config; a null input gives null.
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap dstbmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        if (dstbmp != null) {
            Canvas canvas = new Canvas(dstbmp);
            Rect src = new Rect(0, 0, width, height);
            Rect dst = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, src, dst, null);
        }
        return dstbmp;
    }

    // fit bitmap
    public static Bitmap fitBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        // The result is always dstWidth by dstHeight with a transparent background. The four
        // branches amount to a top-left target of min(width, dstWidth) by min(height, dstHeight)
        // while the source rectangle stays whole, so an oversized side is squeezed rather than
        // cropped: a 200x100 source in a 100x100 target is drawn at half width and full height.
        if (bitmap == null) {
            return null;
        }
         final int width = bitmap.getWidth();
         final int height = bitmap.getHeight();
        Bitmap dstbmp = Bitmap.createBitmap(dstWidth,dstHeight,
        Bitmap.Config.ARGB_8888);
        if (dstbmp != null) {
            Canvas canvas = new Canvas(dstbmp);
            Rect src = new Rect(0, 0, width, height);
            Rect dst = new Rect();
            if (width <= dstWidth && height <= dstHeight){
            dst.set(src);
            }else if (height > dstHeight && width <= dstWidth){
            dst.set(0, 0, width, dstHeight);
            }else if (height <= dstHeight && width > dstWidth){
            dst.set(0, 0, dstWidth, height);
            }else if (height > dstHeight && width > dstWidth){
            dst.set(0, 0, dstWidth, dstHeight);
            }
            canvas.drawBitmap(bitmap, src, dst, null);
        }
        return dstbmp;
    }

    public static Bitmap decodeFile(String path) {
        Bitmap bitmap = null;
        // Returns null when the stream cannot be opened or the data is not a decodable image;
        // try-with-resources closes the stream either way.
        try (InputStream input = ScopedInputStreams.openInput(path)) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap extractVideoFrame(String path) {
        Bitmap bitmap = null;
        ScopedMetadataRetriever mMMR = new ScopedMetadataRetriever();
        mMMR.setDataSource(path);
        mMMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // Asks for the sync frame nearest 1,000,000 microseconds, one second into the video;
            // an exception leaves the result null, and the retriever is released in every case.
            bitmap = mMMR.getFrameAtTime(1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mMMR.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
