/*
 * Grades each frame with three lookup textures. A per-pixel background image supplies the column
 * into an overlay map whose row is the source channel, and the result is remapped through
 * per-channel curve rows of a final map. The three bitmaps are decoded from app resources and
 * uploaded lazily during onProgress, each guarded by its own pending flag and recycled after a
 * successful upload. Every call binds the source and the textures to slots 0 to 3 and draws a 2x2
 * mesh.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.ScaleParams;
import hl.productor.fxlib.ShaderProgram;

public class HudsonFilter extends BaseEffect {
    /**
     * The overlay step reads hl_images[2] at (background channel, source channel), so a source red
     * of 0.2 over a background red of 0.7 samples (0.7, 0.2). Curve rows 0.16666, 0.5 and 0.83333
     * are the centers of three equal bands in hl_images[3], one band per channel.
     */
    private final String fragmentShader =
            "uniform sampler2D hltex1;\n" +
                    "uniform sampler2D hltex2;\n" +
                    "void main(){\n" +
                    "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                    "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                    //input original texture
                    "textureColor = texture2D(hl_images[0], uv);\n" +
                    //texture2:hudson_background x,y
                    //texture3:overlay_map x,y
                    //texture4:hudson_map x,y
                    "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n" +
                    "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n" +
                    "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n" +
                    "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n" +
                    "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n" +
                    "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n" +
                    "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n" +
                    "gl_FragColor = textureColor;\n" +
                    "}\n";


    ShaderProgram effectShader = null;
    ScaleParams mesh = null;
    FrameRenderer backgroundTexture = null;
    FrameRenderer overlayTexture = null;
    FrameRenderer hudsonMapTexture = null;
    Bitmap backgroundBitmap = null;
    Bitmap overlayBitmap = null;
    Bitmap hudsonMapBitmap = null;
    /**
     * Each flag is cleared only when its upload returns true. While any flag remains set,
     * onProgress enters the load block again.
     */
    boolean backgroundLoadPending = true;
    boolean overlayLoadPending = true;
    boolean hudsonMapLoadPending = true;

    /**
     * Only builds the shader, the mesh and the three FrameRenderer holders; decoding waits for the
     * first onProgress.
     */
    public HudsonFilter() {
        mesh = new ScaleParams(2f, 2f);
        effectShader = new ShaderProgram("", fragmentShader);
        backgroundTexture = new FrameRenderer();
        overlayTexture = new FrameRenderer();
        hudsonMapTexture = new FrameRenderer();
        backgroundLoadPending = true;
        overlayLoadPending = true;
        hudsonMapLoadPending = true;
    }

    @Override
    public void applyParams(String key, String value) {

    }

    @Override
    protected void onProgress(float percent) {
        effectShader.beginDraw();
        // An upload that returns false keeps its bitmap, so the next frame retries without
        // decoding again.
        if (backgroundLoadPending || overlayLoadPending || hudsonMapLoadPending) {
            if (backgroundBitmap == null) {
                backgroundBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.hudson_background);
            }
            // After a successful upload the bitmap is recycled and nulled; the isRecycled check
            // keeps recycle from running twice.
            if (backgroundTexture.uploadBitmap(backgroundBitmap, false)) {
                backgroundLoadPending = false;
                if (!backgroundBitmap.isRecycled()) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
            }
            if (overlayBitmap == null) {
                overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.overlay_map);
            }
            if (overlayTexture.uploadBitmap(overlayBitmap, false)) {
                overlayLoadPending = false;
                if (!overlayBitmap.isRecycled()) {
                    overlayBitmap.recycle();
                    overlayBitmap = null;
                }
            }
            if (hudsonMapBitmap == null) {
                hudsonMapBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.hudson_map);
            }
            if (hudsonMapTexture.uploadBitmap(hudsonMapBitmap, false)) {
                hudsonMapLoadPending = false;
                if (!hudsonMapBitmap.isRecycled()) {
                    hudsonMapBitmap.recycle();
                    hudsonMapBitmap = null;
                }
            }
        }
        effectShader.setDuration(duration);
        effectShader.setTime(percent);
        // Slots must match the shader's hl_images indices: 3 curves map, 2 overlay map, 1
        // background, 0 the source layer.
        effectShader.bindTexture(3, hudsonMapTexture);
        effectShader.bindTexture(2, overlayTexture);
        effectShader.bindTexture(1, backgroundTexture);
        effectShader.bindTexture(0, layers[0]);
        mesh.draw();
        effectShader.endDraw();
    }
}
