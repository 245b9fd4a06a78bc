/*
 * Draws one sticker per frame as a textured quad with OpenGL ES 2. applyParams stores each named
 * parameter in a field. onProgress then calls loadSource, which releases the old picture and
 * decodes the new one when the source changed. It also advances a GIF to the current time, takes
 * the place from the first move step that covers the time, and works out the fade. Last, it builds
 * a matrix that turns screen pixels into clip space. The screen size is static and shared by all
 * instances. The static GIF helpers walk a GIF's blocks to read its size, frame count and loop
 * length, and keep a per-file cache.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;
import media.GifInfo;

/**
 * Draws one sticker (a picture, an animated GIF or a drawing) over the frame: the node's
 * parameters give its file or resource, size, rotation and mirroring, its place in screen pixels
 * and the path it is dragged along (move string "start_end_x_y," per step, timeline seconds), and
 * whether it fades in and out. Subclasses draw more on top of the same frame.
 */
public class ParticleFilterBase extends BaseEffect {
    /** Fade length at either end, seconds. */
    static final float FADE_TIME = 0.5f;
    /**
     * Shared by all instances and overwritten by each constructor and each setScreenSize call;
     * kept at least 1 so the divisions in onProgress never divide by zero.
     */
    static int screenWidth = 1;
    static int screenHeight = 1;
    /**
     * Keyed by path and both limits and guarded by its own lock; only successful probes are
     * stored, so a failed file is read again on the next call.
     */
    private static final HashMap<String, GifInfo> gifInfoCache = new HashMap<String, GifInfo>();

    protected ScaleParams mesh = new ScaleParams(2.0f, 2.0f);
    ShaderProgram stickerShader;
    /**
     * The GL texture the bitmap goes into; a still picture is uploaded once, a GIF again on every
     * frame.
     */
    FrameRenderer texture = new FrameRenderer();
    Bitmap bitmap;
    Movie movie;
    Canvas movieCanvas;
    /**
     * Key of the loaded source, either "res:<id>" or the file path; null after release, which
     * forces the next draw to decode again.
     */
    String loadedSource;

    String stickerPath;
    int stickerResId;
    String stickerType = "png";
    float posX;
    float posY;
    float width;
    float height;
    float rotation;
    float startTime;
    float endTime;
    int mirrorType;
    boolean fadeShow;
    /**
     * Each entry is {start, end, x, y}: between those two timeline seconds the sticker sits at x,
     * y in screen pixels.
     */
    final ArrayList<float[]> moves = new ArrayList<float[]>();

    /** Size of the screen positions and sizes are given in. */
    public static void setScreenSize(int width, int height) {
        screenWidth = Math.max(width, 1);
        screenHeight = Math.max(height, 1);
    }

    public ParticleFilterBase(int width, int height) {
        super();
        setScreenSize(width, height);
        // Also resets the shared screen size. The vertex shader maps the quad through transform
        // and flips the texture's v, so the bitmap's top row shows at the top. The fragment shader
        // multiplies the texel's alpha by the fade.
        stickerShader = new ShaderProgram(
                "uniform mat4 transform;\n"
                        + "void main(){\n"
                        + "gl_Position=transform*vec4(hlv_position.xy,0.0,1.0);\n"
                        + "hlf_texcoord=vec2(hlv_texcoord.x,1.0-hlv_texcoord.y);\n"
                        + "}\n",
                "uniform float alpha;\n"
                        + "void main(){\n"
                        + "vec4 c=texture2D(hl_images[0],hlf_texcoord);\n"
                        + "gl_FragColor=vec4(c.rgb,c.a*alpha);\n"
                        + "}\n");
    }

    @Override
    public void applyParams(String name, String value) {
        // Unknown names are ignored and unreadable numbers become 0, so a bad value puts the
        // sticker at 0 instead of failing.
        if (name == null) {
            return;
        }
        switch (name) {
            case "stickerPath":
                stickerPath = value;
                break;
            case "stickerResId":
                stickerResId = parseInt(value);
                break;
            case "stickerType":
                stickerType = value;
                break;
            case "stickerPosX":
                posX = parseFloat(value);
                break;
            case "stickerPosY":
                posY = parseFloat(value);
                break;
            case "stickerWidth":
                width = parseFloat(value);
                break;
            case "stickerHeight":
                height = parseFloat(value);
                break;
            case "stickerRotation":
                rotation = parseFloat(value);
                break;
            case "stickerStartTime":
                startTime = parseFloat(value);
                break;
            case "stickerEndTime":
                endTime = parseFloat(value);
                break;
            case "mirrorType":
                mirrorType = parseInt(value);
                break;
            case "isFadeShow":
                // Because this goes through parseInt, both "1" and "1.0" turn fading on.
                fadeShow = parseInt(value) == 1;
                break;
            case "stickerMoveStr":
                parseMoves(value);
                break;
            default:
                break;
        }
    }

    private static int parseInt(String value) {
        try {
            // Parsed as a float and truncated, so "2.9" gives 2 and "abc" gives 0.
            return value == null ? 0 : (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float parseFloat(String value) {
        try {
            return value == null ? 0.0f : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    /**
     * Each call replaces the whole path. "0_1.5_100_200,1.5_3_300_200" keeps two steps. A step
     * without exactly four parts is dropped, and a bad number inside a step becomes 0.
     */
    private void parseMoves(String value) {
        moves.clear();
        if (value == null) {
            return;
        }
        for (String step : value.split(",")) {
            String[] p = step.split("_");
            if (p.length == 4) {
                moves.add(new float[]{parseFloat(p[0]), parseFloat(p[1]), parseFloat(p[2]), parseFloat(p[3])});
            }
        }
    }

    /** Loads the sticker's picture (or GIF) when its source changed. */
    private boolean loadSource() {
        // A resource id above 0 wins over the path; the "res:" prefix keeps a resource key from
        // matching a file path.
        String source = stickerResId > 0 ? "res:" + stickerResId : stickerPath;
        if (source == null) {
            return false;
        }
        // Same source as last time: nothing is reloaded, and it counts as ready only if a bitmap
        // exists.
        if (source.equals(loadedSource)) {
            return bitmap != null;
        }
        // Recycles the previous bitmap and clears the GIF state before the new source is decoded.
        release();
        loadedSource = source;
        if (stickerResId > 0) {
            bitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), stickerResId);
        } else if ("gif".equalsIgnoreCase(stickerType)) {
            movie = Movie.decodeFile(stickerPath);
            // Movie draws each GIF frame into a bitmap of the GIF's size through movieCanvas; a
            // GIF with no size leaves bitmap null, so nothing is drawn.
            if (movie != null && movie.width() > 0 && movie.height() > 0) {
                bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movieCanvas = new Canvas(bitmap);
            }
        } else {
            bitmap = BitmapFactory.decodeFile(stickerPath);
        }
        // A still picture must upload here to count as ready; a GIF is uploaded in onProgress
        // instead.
        return bitmap != null && (movie != null || texture.uploadBitmap(bitmap, false));
    }

    @Override
    protected void onProgress(float time) {
        if (!loadSource()) {
            return;
        }
        // The move steps use timeline seconds, while time counts from the sticker's own start, so
        // the two are added for the lookup.
        float t = startTime + time;
        if (movie != null) {
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            // Movie time in ms wraps at the GIF's loop length, or at 1000 ms if it reports none:
            // at 2.3 s with an 800 ms loop it shows 2300 % 800 = 700 ms.
            movie.setTime((int) (time * 1000) % duration);
            // Cleared first so transparent parts of the new frame don't keep the old frame's
            // pixels.
            bitmap.eraseColor(Color.TRANSPARENT);
            movie.draw(movieCanvas, 0, 0);
            texture.uploadBitmap(bitmap, false);
        }
        float x = posX;
        float y = posY;
        // The first step whose window holds t gives the place; if none does, posX and posY stay.
        for (float[] step : moves) {
            if (t >= step[0] && t <= step[1]) {
                x = step[2];
                y = step[3];
                break;
            }
        }
        float alpha = 1.0f;
        float length = endTime - startTime;
        if (fadeShow && length > 0) {
            // Ramps up over the first 0.5 s and down over the last 0.5 s. For a 4 s sticker, time
            // 0.2 gives 0.4 and time 3.9 gives 0.2, and the middle stays at 1. The max below keeps
            // it from going negative past the end.
            alpha = Math.min(1.0f, Math.min(time / FADE_TIME, (length - time) / FADE_TIME));
            alpha = Math.max(0.0f, alpha);
        }
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        // Moves the origin to the sticker's pixel place in clip space, with y turned over: on a
        // 1080-wide screen x = 540 gives 0, and y = 0 gives the top edge at 1.
        Matrix.translateM(transform, 0, x / screenWidth * 2.0f - 1.0f, 1.0f - y / screenHeight * 2.0f, 0);
        // From here on one unit is one screen pixel, so the rotation and size below work in pixels
        // and are not stretched by the screen's shape.
        Matrix.scaleM(transform, 0, 2.0f / screenWidth, 2.0f / screenHeight, 1);
        // Matrix.rotateM takes degrees; the minus turns a positive rotation clockwise on screen,
        // because y was turned over.
        Matrix.rotateM(transform, 0, -rotation, 0, 0, 1);
        // mirrorType 1 mirrors left to right, 2 top to bottom, 3 both; any other value mirrors
        // nothing.
        float sx = (mirrorType == 1 || mirrorType == 3) ? -1 : 1;
        float sy = (mirrorType == 2 || mirrorType == 3) ? -1 : 1;
        Matrix.scaleM(transform, 0, sx * width / 2.0f, sy * height / 2.0f, 1);

        // Blending mixes the sticker's alpha and the fade with the frame below, and is switched
        // off again after the draw.
        GLES20.glEnable(GLES20.GL_BLEND);
        stickerShader.beginDraw();
        stickerShader.setMatrixUniform("transform", transform);
        stickerShader.setFloatUniform("alpha", alpha);
        stickerShader.bindTexture(0, texture);
        mesh.draw();
        stickerShader.endDraw();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Frees the sticker's picture; it is loaded again when next drawn. */
    public void release() {
        // The recycled check keeps a bitmap from being recycled twice when release runs both from
        // loadSource and from outside.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        movie = null;
        movieCanvas = null;
        // Clearing the key makes the next loadSource decode again, even for the same source.
        loadedSource = null;
    }

    /**
     * Reads a GIF's size, frame count and loop length. Frame delays under minFrameDelayMs count as
     * that much; the length is capped at maxDurationMs. Null when the file is no readable GIF.
     */
    public static GifInfo probeGifInfo(String path, int maxDurationMs, int minFrameDelayMs) {
        // A missing or unreadable file throws an IOException and gives null.
        try (InputStream in = new FileInputStream(path)) {
            return readGif(in, maxDurationMs, minFrameDelayMs);
        } catch (IOException e) {
            return null;
        }
    }

    /** probeGifInfo, remembered per file. */
    public static GifInfo getGifInfo(String path, int maxDurationMs, int minFrameDelayMs) {
        // Different limits give different lengths, so the limits are part of the key.
        String key = path + "|" + maxDurationMs + "|" + minFrameDelayMs;
        // The probe runs inside the lock, so callers at the same time wait instead of reading the
        // same file twice.
        synchronized (gifInfoCache) {
            GifInfo info = gifInfoCache.get(key);
            if (info == null) {
                info = probeGifInfo(path, maxDurationMs, minFrameDelayMs);
                if (info != null) {
                    gifInfoCache.put(key, info);
                }
            }
            return info;
        }
    }

    static GifInfo readGif(InputStream in, int maxDurationMs, int minFrameDelayMs) throws IOException {
        byte[] header = new byte[13];
        // Per the GIF format, the 13 bytes are the signature and version, the logical screen size
        // as little-endian 16-bit values at bytes 6 to 9, and the packed flags at byte 10.
        if (in.read(header) != 13 || header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
            return null;
        }
        GifInfo info = new GifInfo();
        info.width = (header[6] & 0xff) | ((header[7] & 0xff) << 8);
        info.height = (header[8] & 0xff) | ((header[9] & 0xff) << 8);
        int flags = header[10] & 0xff;
        // The high flag bit marks a global color table of 3 * 2^(n+1) bytes, where n is the low
        // three bits: n = 7 skips 768 bytes.
        if ((flags & 0x80) != 0) {
            skip(in, 3 * (1 << ((flags & 7) + 1)));
        }
        int total = 0;
        int delay = 0;
        while (true) {
            int block = in.read();
            // 0x21 starts an extension; label 0xF9 is the graphic control extension, which holds
            // the delay of the next frame.
            if (block == 0x21) {
                int label = in.read();
                if (label == 0xF9) {
                    int size = in.read();
                    if (size < 0) {
                        break;
                    }
                    byte[] gce = new byte[size];
                    if (in.read(gce) != size) {
                        break;
                    }
                    // The delay is in hundredths of a second at bytes 1 and 2: a value of 5
                    // becomes 50 ms.
                    delay = size >= 3 ? ((gce[1] & 0xff) | ((gce[2] & 0xff) << 8)) * 10 : 0;
                    // Reads the rest of the sub-blocks, including the zero terminator after the
                    // control block.
                    skipSubBlocks(in);
                } else {
                    skipSubBlocks(in);
                }
            } else if (block == 0x2C) {
                // 0x2C starts an image: a 9-byte descriptor with the packed flags last, possibly
                // followed by a local color table.
                byte[] descriptor = new byte[9];
                if (in.read(descriptor) != 9) {
                    break;
                }
                int localFlags = descriptor[8] & 0xff;
                if ((localFlags & 0x80) != 0) {
                    skip(in, 3 * (1 << ((localFlags & 7) + 1)));
                }
                // Skips the minimum code size byte that comes before the image data sub-blocks.
                in.read();
                skipSubBlocks(in);
                info.frameCount++;
                // Short delays count as minFrameDelayMs: at 20 ms, delays of 0, 10 and 50 add 20 +
                // 20 + 50. The delay is reset after each frame, so a frame without its own control
                // block gets the minimum.
                total += Math.max(delay, minFrameDelayMs);
                delay = 0;
            } else {
                // The trailer, end of stream or any other byte ends the walk; the frames read so
                // far still count.
                break;
            }
        }
        if (info.frameCount == 0) {
            return null;
        }
        // A maxDurationMs of 0 or less means no cap.
        info.durationMs = maxDurationMs > 0 ? Math.min(total, maxDurationMs) : total;
        return info;
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            // InputStream.skip may skip nothing without being at the end; reading one byte tells
            // the two apart and still makes progress.
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static void skipSubBlocks(InputStream in) throws IOException {
        int size;
        // Sub-blocks are a length byte followed by that many bytes, and a zero length ends them;
        // end of stream (-1) also stops the loop.
        while ((size = in.read()) > 0) {
            skip(in, size);
        }
    }
}
