/*
 * Colour-grades each frame with two lookup images and a fixed colour matrix. The map image in slot
 * 1 holds per-channel curves. The gradient image in slot 2 is indexed by brightness along x and by
 * channel value along y. Both images are decoded from resources and uploaded lazily in onProgress,
 * each with its own flag and bitmap, and each bitmap is released as soon as its own upload
 * succeeds. Every frame then binds the gradient, the map and the input layer and draws a
 * full-screen quad.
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

public class ValenciaFilter extends BaseEffect {

    ShaderProgram program = null;


    /**
     * 整体的绘制范围，openGL坐标系
     */
    ScaleParams quad = null;

    FrameRenderer mapTexture = null;
    FrameRenderer gradientTexture = null;

    Bitmap mapBitmap = null;
    Bitmap gradientBitmap = null;

    /**
     * The upload block in onProgress runs while either flag is true. Each flag clears only on its
     * own successful upload.
     */
    boolean loadMap = true;
    boolean loadGradient = true;

    public ValenciaFilter() {
        quad = new ScaleParams(2.0f, 2.0f);

        // The shader works in four steps. First, each channel is remapped through the map at its
        // own fixed height. Second, the result is multiplied by saturateMatrix. Third, luma is a
        // weighted sum using lumaCoeffs, which add up to 1, so a texel of (1,1,1) gives luma 1.
        // Finally, each channel is replaced by the gradient map sampled at x = luma and y = that
        // channel's value.
        program = new ShaderProgram("",
                "uniform sampler2D hltex1;\n" +
                        "uniform sampler2D hltex2;\n" +
                        "mat3 saturateMatrix = mat3(\n" +
                        "1.1402,\n" +
                        "-0.0598,\n" +
                        "-0.061,\n" +
                        "-0.1174,\n" +
                        "1.0826,\n" +
                        "-0.1186,\n" +
                        "-0.0228,\n" +
                        "-0.0228,\n" +
                        "1.1772);\n" +
                        " \n" +
                        "vec3 lumaCoeffs = vec3(0.3, 0.59, 0.11);\n" +
                        " \n" +
                        "void main(){\n" +
                        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                        "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                        "textureColor = texture2D(hl_images[0], uv);\n" +
                        "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
                        "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
                        "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n" +
                        "vec3 texel = textureColor.rgb;\n" +
                        "texel = saturateMatrix * texel;\n" +
                        "float luma = dot(lumaCoeffs, texel);\n" +
                        "textureColor.r = texture2D(hl_images[2], vec2(luma, texel.r)).r;\n" +
                        "textureColor.g = texture2D(hl_images[2], vec2(luma, texel.g)).g;\n" +
                        "textureColor.b = texture2D(hl_images[2], vec2(luma, texel.b)).b;\n" +
                        "gl_FragColor = textureColor;\n" +
                        "}\n"
        );


        mapTexture = new FrameRenderer();
        gradientTexture = new FrameRenderer();


        loadMap = true;
        loadGradient = true;
    }


    /**
     * 根据时间，生成这一帧
     *
     * @param time 当前时间
     */
    @Override
    protected void onProgress(float time) {
        program.beginDraw();
        if (loadMap || loadGradient) {
            // Decoded once and kept between frames while the upload keeps failing.
            if (mapBitmap == null) {
                mapBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance()
                                .getResources(),
                        R.drawable.valencia_map);
            }
            if (mapTexture.uploadBitmap(mapBitmap, false)) {
                loadMap = false;

                // Released after a successful upload so the decoded pixels do not stay in memory.
                if (!mapBitmap.isRecycled()) {
                    mapBitmap.recycle();
                    mapBitmap = null;
                }
            }

            // The gradient image follows the same decode, upload and release pattern as the map,
            // tracked by its own flag.
            if (gradientBitmap == null) {
                gradientBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance()
                                .getResources(),
                        R.drawable.valencia_gradient_map);
            }
            if (gradientTexture.uploadBitmap(gradientBitmap, false)) {
                loadGradient = false;

                if (!gradientBitmap.isRecycled()) {
                    gradientBitmap.recycle();
                    gradientBitmap = null;
                }
            }
        }

        program.setDuration(duration);
        program.setTime(time);
        // Slot numbers match the hl_images indices in the shader: 2 for the gradient, 1 for the
        // curves, 0 for the input frame.
        program.bindTexture(2, gradientTexture);
        program.bindTexture(1, mapTexture);
        program.bindTexture(0, layers[0]);
        quad.draw();
        program.endDraw();
    }

    /**
     * 指定时间使用者、观察者对象改变的参数名和值
     */
    @Override
    public void applyParams(String name, String value) {

    }
}
