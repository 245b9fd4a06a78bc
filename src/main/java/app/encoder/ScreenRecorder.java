/*
 * Records a MediaProjection by mirroring it into a VirtualDisplay whose Surface feeds a
 * SurfaceTexture bound to an external OpenGL texture, then redraws each frame, rotated and
 * cropped, into an AudioVideoEncoder, with optional watermarks on top. The caller sets the
 * projection, calls configure2 and the option setters, then calls startRecording. The encoder
 * calls back onStart, where the shader program and display are built, and onTick, where each frame
 * is drawn. onFrameAvailable tells the encoder that a new frame is waiting. Rotation changes and
 * resume events set needsRebuild, which onTick handles by rebuilding the display; the encoder's
 * callbacks are forwarded to an optional listener.
 */
package app.encoder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Surface;

import watermark.ImageWatermarkSource;
import watermark.TextWatermarkSource;
import watermark.WatermarkSource;

import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.cstwtmk.WatermarkDao;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.Logger;

import event.EventBus;
import event.EventListener;
import event.EventMessage;

import util.PurchaseHelper;
import app.report.CrashReporter;
import vip.ActivityUtils;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.opengl.GLES20.*;

public class ScreenRecorder implements AudioVideoEncoder.EncoderListener, SurfaceTexture.OnFrameAvailableListener, EventListener
{
    private static String TAG = ScreenRecorder.class.getSimpleName();
    AudioVideoEncoder.EncoderListener listener;
    //MediaProjection录屏的核心功能类
    MediaProjection mediaProjection = null;
    private boolean portrait;
    Context context = null;
    boolean recordAudio = true;
    int program = 0;
    SurfaceTexture surfaceTexture = null;
    /**
     * Texture-coordinate transform, filled from the SurfaceTexture on each tick and applied to uv
     * in the vertex shader.
     */
    float[] videoMatrix = new float[16];
    /**
     * Rotation about the z axis by the rotation field, applied to the quad's clip-space positions.
     */
    float[] matrix = new float[16];
    /**
     * Maps a unit square onto the crop rectangle in encoder pixels and then to clip space; only
     * the overlay uses it.
     */
    float[] transformMatrix = new float[16];
    //屏幕截屏使用的主要类
    private VirtualDisplay virtualDisplay;
    Surface surface = null;
    int textureId = 0;
    int screenWidth = 0;
    int screenHeight = 0;
    AudioVideoEncoder recorder = null;
    private float aspectRatio;
    private Bitmap logo = null;
    private int cropX = 0;
    private int cropY = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;
    private boolean overlayEnabled = false;
    private List<WatermarkSource> watermarks;
    private WatermarkOverlay overlay;
    private String filePath = "";
    private ParcelFileDescriptor outputDescriptor;
    public int srcWidth = 0;
    public int srcHeight = 0;
    private int bitRate = 0;
    private int frameRate = 0;
    private float rotation = 0f;
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Set by setRotation and by the resume event; onTick clears it and rebuilds the display once.
     */
    private boolean needsRebuild = false;
    /**
     * When true, the display's width and height are swapped relative to srcWidth and srcHeight.
     */
    private boolean landscape = false;
    private String outputPath;

    /**
     * Creates a new screen recorder.
     *
     * @param context application context
     */
    public ScreenRecorder(Context context) {
        this.context = context;
        // Registers for code 4354, which onEvent reads as a Boolean that switches real audio on or
        // off.
        EventBus.getInstance().register(4354, this);
        // An orientation pref of 2, which is also the default, follows the device's current
        // configuration; otherwise 1 means landscape and any other value means portrait.
        int orientation = AppPrefs.getVideoOrientation(context, 2);
        this.portrait = (orientation == 2) ? (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) : (orientation != 1);
    }

    private void updateMatrices() {
        // 需要保证和 Recorder 使用的 Size 一致
        final int w = recorder.getWidth();
        final int h = recorder.getHeight();
        int[] vp = new int[4];
        glGetIntegerv(GL_VIEWPORT, vp, 0);
        Matrix.setIdentityM(matrix, 0);
        // Rotation is in degrees about z, so 90 turns the quad a quarter turn; drawFrame passes
        // this matrix to the shader as "matrix".
        Matrix.setRotateM(matrix, 0, rotation, 0, 0, 1);
        float[] scaled = new float[16];
        float[] scaledRot = new float[16];
        float[] result = new float[16];
        float s = computeScale(rotation, w, h, screenWidth, screenHeight);
        Logger.info("OpenGLVideoEncoder", "rot=" + rotation + ",s=" + s);
        s *= 0.5f;
        Matrix.setIdentityM(scaled, 0);
        Matrix.setIdentityM(scaledRot, 0);
        Matrix.setIdentityM(result, 0);
        //调整拉伸比例
        Matrix.orthoM(scaled, 0, 0, w, h, 0, -100, 100);
        Matrix.scaleM(scaledRot, 0, s * screenWidth, s * screenHeight, 1);
        Matrix.translateM(result, 0, w / 2.0f, h / 2.0f, 0);
        // cropping matrix
        Matrix.setIdentityM(scaledRot, 0);
        Matrix.setIdentityM(result, 0);
        Matrix.setIdentityM(transformMatrix, 0);
        // Scale by the crop size, then shift by the crop origin: with crop (100,200,500,400), the
        // unit corner (1,1) lands on pixel (600,600).
        Matrix.scaleM(scaledRot, 0, cropWidth, cropHeight, 1);
        Matrix.translateM(result, 0, cropX, cropY, 0f);
        // final ortho * translate * scale
        Matrix.multiplyMM(transformMatrix, 0, result, 0, scaledRot, 0);
        Matrix.multiplyMM(transformMatrix, 0, scaled, 0, transformMatrix, 0);
    }

    private boolean setupVirtualDisplay() {
        // The metrics supply only the density here; width and height come from the configured
        // source size, swapped in landscape, so 1080x1920 becomes 1920x1080.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (!this.landscape) {
            this.screenWidth = this.srcWidth;
            this.screenHeight = this.srcHeight;
        } else {
            this.screenWidth = this.srcHeight;
            this.screenHeight = this.srcWidth;
        }
        int screenDensity = displayMetrics.densityDpi;
        // The old surface, SurfaceTexture and texture id are kept so they are freed only after the
        // display has been pointed at the new surface.
        Surface oldSurface = surface;
        SurfaceTexture oldSurfaceTexture = surfaceTexture;
        int oldTextureId = textureId;
        // Generates a GL texture, so a GL context must be current; onStart and onTick are the
        // callers.
        createTexture();
        surfaceTexture.setDefaultBufferSize(screenWidth, screenHeight);
        Logger.info("OpenGLVideoEncoder", "screen w:" + screenWidth + "," + screenHeight);
        // Each new mirrored frame then calls onFrameAvailable, which asks the encoder to draw.
        surfaceTexture.setOnFrameAvailableListener(this);
        try {
            // An existing display is resized and moved to the new surface instead of being
            // recreated; the first call creates it from the projection, so mediaProjection must be
            // set by then.
            if (virtualDisplay != null) {
                virtualDisplay.resize(screenWidth, screenHeight, screenDensity);
                virtualDisplay.setSurface(surface);
            } else {
                virtualDisplay = mediaProjection.createVirtualDisplay("Recording Display", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
            }
        } catch (Throwable throwable) {
            // Any failure returns false, which onStart and onTick turn into a RuntimeException.
            return false;
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
        if (oldTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[] { oldTextureId }, 0);
        }
        return true;
    }

    private void drawFrame() {
        // A fresh 48-byte quad buffer is built on every frame.
        final ByteBuffer buffer = createVertexBuffer();
        int texture = textureId;
        // Matrices are recomputed on every frame, so rotation and crop values set since the last
        // frame take effect here.
        updateMatrices();
        glUseProgram(program);
        int posHandle = glGetAttribLocation(program, "pos");
        // If the program has no active pos attribute, for example when linking failed, nothing is
        // drawn and the watermarks are skipped too.
        if (posHandle < 0) {
            return;
        }
        glActiveTexture(GLES20.GL_TEXTURE0);
        // The external texture fed by the SurfaceTexture is bound to unit 0, which matches the
        // sampler uniform set to 0 just below.
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        int tex0Handle = glGetUniformLocation(program, "sTexture1");
        glUniform1i(tex0Handle, 0);
        int matrixHandle = glGetUniformLocation(program, "matrix");
        glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
        int videoMatrixHandle = glGetUniformLocation(program, "video_matrix");
        glUniformMatrix4fv(videoMatrixHandle, 1, false, videoMatrix, 0);
        glEnableVertexAttribArray(posHandle);
        glVertexAttribPointer(posHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
        // Two triangles, six vertices in all, cover the whole clip square before the rotation
        // matrix is applied.
        glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        try {
            boolean isPurchased = PurchaseHelper.isWatermarkEnabled(context, false);
            boolean isUnlocked = ActivityUtils.isVip(context);
            boolean watermarkOnce = AppPrefs.getBooleanFromPrefs(context, "VideoEditor", "personalize_watermark_once", false);
            // Custom watermarks are drawn only when the first flag is set and at least one of the
            // other two is set.
            if(isPurchased && (isUnlocked || watermarkOnce)) {
                // The list is built once, on the first qualifying frame, from the stored items;
                // image items whose file is missing are skipped, and store changes made later are
                // not picked up during this recording.
                if (watermarks == null) {
                    watermarks = new ArrayList<>();
                    List<CustomWatermarkActivity.WatermarkItem> items = WatermarkDao.queryAll(context);
                    for(int i = 0; i < items.size(); i++){
                        CustomWatermarkActivity.WatermarkItem it = items.get(i);
                        if(it instanceof CustomWatermarkActivity.ImageWatermarkItem) {
                            CustomWatermarkActivity.ImageWatermarkItem imageWatermarkItem = (CustomWatermarkActivity.ImageWatermarkItem) it;
                            File file = new File(imageWatermarkItem.filePath);
                            if(file.exists()) {
                                watermarks.add(new ImageWatermarkSource(imageWatermarkItem, srcWidth, srcHeight, context));
                            }
                        } else if (it instanceof CustomWatermarkActivity.TextWatermarkItem) {
                            CustomWatermarkActivity.TextWatermarkItem textWatermarkItem = (CustomWatermarkActivity.TextWatermarkItem) it;
                            watermarks.add(new TextWatermarkSource(textWatermarkItem, context));
                        }
                    }
                }
                if(watermarks != null) {
                    for (int i = 0; i < watermarks.size(); i++) {
                        // aspectRatio is srcWidth / srcHeight, as set by configure2.
                        watermarks.get(i).draw(aspectRatio, this.portrait);
                    }
                }
            }
            if (overlayEnabled) {
                // The overlay is created lazily with the crop rect and logo current on that frame;
                // later setCropRect calls reach it only through transformMatrix.
                if (overlay == null) {
                    overlay = new WatermarkOverlay(cropWidth, cropHeight, cropX, cropY, logo);
                }
                overlay.draw(transformMatrix);
            }
        } catch(final Throwable throwable) {
            // Watermark and overlay errors are reported and swallowed, so onTick still completes
            // and forwards the tick.
            CrashReporter.report(throwable);
        }
    }

    /**
     * Returns the largest factor a for which sw x sh, scaled by a, fits inside the bounding box of
     * the w x h rectangle turned by the transposed rotation: a = min(boxHeight/sh, boxWidth/sw).
     * With w=1080, h=1920, sw=1080, sh=1920, the box at 0 degrees is 1080x1920, which gives 1; at
     * 90 degrees it is 1920x1080, which gives 1080/1920 = 0.5625.
     */
    private float computeScale(float rot, float w, float h, float sw, float sh) {
        float[] rotMatrix = new float[16];
        Matrix.setIdentityM(rotMatrix, 0);
        Matrix.setRotateM(rotMatrix, 0, rot, 0, 0, 1);
        float[][] points = {
                { -w * 0.5f, -h * 0.5f, 0, 1 },
                { +w * 0.5f, -h * 0.5f, 0, 1 },
                { +w * 0.5f, +h * 0.5f, 0, 1 },
                { -w * 0.5f, +h * 0.5f, 0, 1 },
        };
        Matrix.transposeM(rotMatrix, 0, rotMatrix, 0);
        float[] scratch = new float[4];
        for (int i = 0; i < 4; i++) {
            Matrix.multiplyMV(scratch, 0, rotMatrix, 0, points[i], 0);
            points[i][0] = scratch[0];
            points[i][1] = scratch[1];
        }
        float[] area = new float[] { 9999, 9999, -9999, -9999, };
        for (int i = 0; i < 4; i++) {
            scratch[0] = points[i][0];
            scratch[1] = points[i][1];
            area[0] = Math.min(area[0], scratch[0]);
            area[1] = Math.min(area[1], scratch[1]);
            area[2] = Math.max(area[2], scratch[0]);
            area[3] = Math.max(area[3], scratch[1]);
        }
        float ow = area[2] - area[0];
        float oh = area[3] - area[1];
        float a = oh / sh;
        if (a * sw > ow) {
            a = ow / sw;
        }
        return a;
    }

    /**
     * Links a program that rotates the full-screen quad by matrix and samples the external texture
     * at the SurfaceTexture-transformed uv; alpha is forced to 1.
     */
    private int createProgram() {
        int program = glCreateProgram();
        // The uv line maps pos from -1..1 to 0..1, so (-1,-1) becomes (0,0), before video_matrix
        // applies the SurfaceTexture transform.
        int vs = compileShader("attribute vec2 pos;"
                +"uniform mat4 video_matrix;\n"
                +"uniform mat4 matrix;\n"
                +"varying vec2 uv;"
                + "void main(){"
                + "vec4 p=matrix*vec4(pos,0,1);\n"
                + "uv=(pos+1.0)*0.5;"
                + "vec4 uv1=video_matrix*vec4(uv,0,1);"
                + "uv=vec2(uv1.x,uv1.y);"
                + "gl_Position=vec4(p.xy,0,1);"
                + "}", GL_VERTEX_SHADER);
        int fs = compileShader("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;"
                + "uniform samplerExternalOES sTexture1;"
                + "varying vec2 uv;"
                + "void main(){"
                + "vec3 color=texture2D(sTexture1,uv).xyz;"
                + "gl_FragColor=vec4(color,1);"
                + "}", GL_FRAGMENT_SHADER);
        glAttachShader(program, vs);
        glAttachShader(program, fs);
        glLinkProgram(program);
        // Deleting after linking only flags the shaders; they are freed together with the program.
        glDeleteShader(vs);
        glDeleteShader(fs);
        return program;
    }


    private int compileShader(final String st, final int type) {
        int shader = glCreateShader(type);
        glShaderSource(shader, st);
        glCompileShader(shader);
        // The compile log is written out for diagnosis, and the shader id is returned either way.
        String log = GLES20.glGetShaderInfoLog(shader);
        Logger.info("xxx", "xxx:" + log);
        return shader;
    }

    /**
     * Generates an external texture, wraps it in a SurfaceTexture and Surface, and stores all
     * three in fields, replacing the previous ones; setupVirtualDisplay frees those.
     */
    private void createTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        // Linear filtering and edge clamping are used because external OES textures allow no
        // mipmaps and no repeat wrapping.
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        this.textureId = texture[0];
        surfaceTexture = new SurfaceTexture(texture[0]);
        surface = new Surface(surfaceTexture);
    }

    private ByteBuffer createVertexBuffer() {
        final float[] vertices = {
                -1f, -1f,
                +1f, -1f,
                +1f, +1f,
                -1f, -1f,
                +1f, +1f,
                -1f, +1f,
        };
        // 4 bytes per float x 2 floats per vertex x 6 vertices = 48 bytes; the buffer is direct
        // and in native order so GL can read it.
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 2 * 6);
        buffer.order(ByteOrder.nativeOrder());
        buffer.asFloatBuffer().put(vertices);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public void startRecording() {
        // outputPath, the size, frame rate and bit rate all come from configure2, so it must be
        // called first.
        this.recorder = new AudioVideoEncoder(outputPath);
        int audioSources = AppPrefs.getPreferenceIntOrDefault(context, "audio_sources", 0);
        recorder.setSize(srcWidth, srcHeight);
        recorder.setFrameRate(frameRate);
        recorder.setBitrate(bitRate);
        // From Android 10 on, a descriptor set through setOutputDescriptor takes precedence over
        // filePath; earlier versions always use filePath.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(this.outputDescriptor != null) {
                recorder.setOutputFd(this.outputDescriptor);
            } else {
                recorder.setOutputPath(filePath);
            }
        } else {
            recorder.setOutputPath(filePath);
        }
        // The listener is set before the video thread starts, so the encoder's callbacks,
        // including onStart, reach this object.
        recorder.setListener(this);
        recorder.setRealAudioEnabled(recordAudio);
        // A nonzero audio_sources preference, which defaults to 0, turns on playback capture.
        recorder.setPlaybackCapture(audioSources != 0);
        recorder.prepareAudioRecord(mediaProjection, context);
        recorder.startVideoThread();
    }

    public void stopRecording(){
        // Does nothing if startRecording was never called.
        if(recorder != null) {
            recorder.stop();
        }
    }

    @Override
    public void onStart() {
        // The program and display are built here, before any onTick draws; a failed display setup
        // is rethrown before the listener hears of the start.
        this.program = createProgram();
        if (!setupVirtualDisplay()) {
            throw new RuntimeException("createVirtualDisplay failed");
        }
        if(listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onFrameEncoded(long encodedFrameCount) {
        if(listener != null){
            listener.onFrameEncoded(encodedFrameCount);
        }
    }

    @Override
    public void onTick() {
        // A rebuild requested by setRotation or by a resume event happens here, alongside the
        // drawing GL calls.
        if (needsRebuild) {
            needsRebuild = false;
            if (!setupVirtualDisplay()) {
                throw new RuntimeException("createVirtualDisplay failed");
            }
        }
        // The frame is cleared to opaque red first, so any area the rotated quad leaves uncovered
        // shows red.
        glClearColor(1f, 0f, 0f, 1f);
        glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest mirrored frame into the texture, then reads the texture transform
        // that matches it.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(videoMatrix);
        drawFrame();
        Logger.info("xxx", "draw");
        if(listener != null) {
            listener.onTick();
        }
    }

    @Override
    public void onRelease(Throwable e) {
        // Teardown runs in this order: stop event delivery, free the GL program and texture,
        // release the display, stop the projection, notify the listener, then free the watermarks,
        // the overlay and the surface pair; errors from the surface release are only logged.
        EventBus.getInstance().unregister(4354, this);
        GLES20.glDeleteProgram(this.program);
        int[] textures = new int[2];
        textures[0] = textureId;
        GLES20.glDeleteTextures(2, textures, 0);
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        Logger.info("xxx", "onrealse!");
        if(listener != null) {
            listener.onRelease(e);
        }
        if (watermarks != null) {
            for(WatermarkSource source : watermarks) {
                source.release();
            }
            watermarks = null;
        }
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
        try {
            if(surface != null) {
                surface.release();
            }
            if(surfaceTexture != null) {
                surfaceTexture.release();
            }
        } catch(Throwable throwable){
            Logger.error(TAG, throwable.toString());
        }
    }

    /**
     * Determines whether the watermark is drawn onto the video.
     *
     * @param b <code>true</code> if the watermark is drawn
     */
    @SuppressWarnings("unused")
    public void setOverlayEnabled(boolean b) {
        overlayEnabled = b;
    }

    public void pauseRecording(){
        // Needs startRecording to have run first, because recorder is used without a null check.
        paused.set(true);
        recorder.pause();
    }

    public void resumeRecording() {
        // Like pauseRecording, this needs recorder to be set; the resume event also schedules a
        // display rebuild.
        paused.set(false);
        recorder.resume();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only flags the encoder to draw; the texture itself is updated in onTick through
        // updateTexImage.
        recorder.setDrawOnFrame(true);
        Logger.info("HLGLScreenRecorder", "onFrameAvailable");
    }

    public void setRecordAudio(boolean recordAudio) {
        this.recordAudio = recordAudio;
    }

    public void ignoreScale(float scale) {
    }

    /**
     * The crop is in encoder pixels with the origin at top-left, as mapped by updateMatrices, and
     * it applies from the next frame.
     */
    public void setCropRect(int x, int y, int width, int height) {
        this.cropHeight = height;
        this.cropWidth = width;
        this.cropX = x;
        this.cropY = y;
    }

    @Override
    public void onEvent(EventMessage msg) {
        // Code 4354 with a Boolean payload switches real audio; other payload types, or a missing
        // recorder, are ignored.
        if(msg.getCode() == 4354) {
            if(recorder != null) {
                Object message = msg.getData();
                if(message instanceof Boolean) {
                    recorder.setRealAudioEnabled((Boolean) message);
                }
            }
        }
        // 4355 pauses and 4356 resumes; these are checked separately from 4354, which has no case
        // here.
        switch (msg.getCode()) {
            case 4355:
                pauseRecording();
                break;
            case 4356:
                resumeRecording();
                // Resuming also forces a display rebuild on the next tick.
                this.needsRebuild = true;
                break;
        }
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
        // From Android 14 a projection makes no virtual display until a callback is registered;
        // a projection stopped by the system ends the recording.
        if (mediaProjection != null) {
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopRecording();
                }
            }, null);
        }
    }

    public void setListener(AudioVideoEncoder.EncoderListener listener) {
        this.listener = listener;
    }

    public void setRotation(float rotation) {
        // Changes of more than 0.1 degrees schedule a rebuild: going from 0 to 90 does, 0 to 0.05
        // does not, though the new value is still stored and used by the next matrix update.
        if( Math.abs( rotation - this.rotation ) > 0.1 ){
            needsRebuild = true;
        }
        this.rotation = rotation;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setOutputDescriptor( ParcelFileDescriptor pfd ) {
        // Read only on Android 10 and later; earlier versions write to filePath instead.
        this.outputDescriptor = pfd;
    }

    public void setOutputPath(String path) {
        this.filePath = path;
    }

    /**
     * Stores the size, bit rate, frame rate and encoder path that startRecording uses, and sets
     * aspectRatio = width/height, so 1080x1920 gives 0.5625 and a height of 0 gives infinity.
     */
    public void configure2(int width, int height, int bitRate, int frameRate, String path) {
        this.bitRate = bitRate;
        this.srcWidth = width;
        this.srcHeight = height;
        this.frameRate = frameRate;
        this.aspectRatio = width * 1.0f / ((height * 1.0f));
        this.outputPath = path;
    }

    public void setLogo(Bitmap logo) {
        // Read only when the overlay is first created in drawFrame.
        this.logo = logo;
    }
}
