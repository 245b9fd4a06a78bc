/*
 * Applies a vignette, a tint, soft light, edge burn and per-channel curves to each frame in one
 * fragment shader. The vignette and metal images share one texture, and the soft light and edge
 * burn images share another. Each shared texture is split into upper and lower halves by scaling
 * y. The three textures are decoded from app resources and uploaded lazily in onProgress, each
 * with its own pending flag, then recycled. Every call binds the source and the textures to slots
 * 0 to 3 and draws a 2x2 mesh.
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

public class SutroFilter extends BaseEffect{
    /**
     * tc maps uv from 0..1 to -1..1, so d is the squared distance from the center: 0 at (0.5, 0.5)
     * and 2 at a corner. Each channel reads the vignette half at row channel*0.498, so a red of
     * 1.0 reads row 0.498. The tint mixes 32% toward luminance minus 0.03058, plus a red offset,
     * so a grey of 0.5 becomes about (0.523, 0.490, 0.490). The clamp keeps the soft light rows
     * 0.5+0.5*v inside the lower half.
     */
    private String fragmentShader =
            "uniform sampler2D hltex1;\n" +
                    "uniform sampler2D hltex2;\n" +
                    "void main(){\n" +
                    "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                    "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                    //input original texture
                    "textureColor = texture2D(hl_images[0], uv);\n" +
                    "vec3 texel = textureColor.rgb;\n" +
                    //texture2:vignette_map_sutro_metal;  0.498
                    //get the current pixel's distance from the center
                    "vec2 tc = (2.0 * uv) - 1.0;\n" +
                    "float d = dot(tc, tc);\n" +
                    "vec2 lookup = vec2(d, texel.r*0.498);\n" +
                    "texel.r = texture2D(hl_images[1], lookup).r;\n" +
                    "lookup.y = 0.498*texel.g;\n" +
                    "texel.g = texture2D(hl_images[1], lookup).g;\n" +
                    "lookup.y = 0.498*texel.b;\n" +
                    "texel.b = texture2D(hl_images[1], lookup).b;\n" +
                    //mix the color toward a tinted luminance
                    "vec3 rgbPrime = vec3(0.1019, 0.0, 0.0); \n" +
                    "float m = dot(vec3(0.3, 0.59, 0.11), texel.rgb) - 0.03058;\n" +
                    "texel = mix(texel, rgbPrime + m, 0.32);\n" +
                    //texture2: metal part, 0.50195+y*0.498
                    "vec3 metal = texture2D(hl_images[1], vec2(uv.x, 0.50195+uv.y*0.498)).rgb;\n" +
                    "texel = max(vec3(0.0,0.0,0.0),texel);\n"+
                    "texel = min(vec3(1.0,1.0,1.0),texel);\n"+
                    //texture3:soft_light_sutro_edge_burn, soft light part
                    "texel.r = texture2D(hl_images[2], vec2(metal.r, 0.5+texel.r*0.5)).r;\n" +
                    "texel.g = texture2D(hl_images[2], vec2(metal.g, 0.5+texel.g*0.5)).g;\n" +
                    "texel.b = texture2D(hl_images[2], vec2(metal.b, 0.5+texel.b*0.5)).b;\n" +
                    //texture3: edge burn part   y: 0.4961
                    "texel = texel * texture2D(hl_images[2], vec2(uv.x, uv.y*0.4961)).rgb;\n" +
                    //texture4: sutro_curves
                    "texel.r = texture2D(hl_images[3], vec2(texel.r, 0.16666)).r;\n" +
                    "texel.g = texture2D(hl_images[3], vec2(texel.g, 0.5)).g;\n" +
                    "texel.b = texture2D(hl_images[3], vec2(texel.b, 0.83333)).b;\n" +
                    "gl_FragColor = vec4(texel, textureColor.a);\n" +
                    "}\n";

    ShaderProgram effectShader = null;
    ScaleParams mesh = null;
    FrameRenderer vignetteTexture = null;
    FrameRenderer softLightTexture = null;
    FrameRenderer curvesTexture = null;
    Bitmap vignetteBitmap = null;
    Bitmap softLightBitmap = null;
    Bitmap curvesBitmap = null;
    /**
     * Each flag is cleared only when its upload reports success. While any flag stays set,
     * onProgress runs the load block again.
     */
    boolean vignetteLoadPending = true;
    boolean softLightLoadPending = true;
    boolean curvesLoadPending = true;

    /**
     * Only builds the shader, the mesh and the three FrameRenderer holders; no bitmap is decoded
     * here.
     */
    public SutroFilter() {
        mesh = new ScaleParams(2f, 2f);
        effectShader = new ShaderProgram("", fragmentShader);
        vignetteTexture = new FrameRenderer();
        softLightTexture = new FrameRenderer();
        curvesTexture = new FrameRenderer();
        vignetteLoadPending = true;
        softLightLoadPending = true;
        curvesLoadPending = true;
    }

    @Override
    public void applyParams(String key, String value) {

    }

    @Override
    protected void onProgress(float percent) {
        effectShader.beginDraw();
        // A failed upload leaves the bitmap in its field, so the next frame retries without
        // decoding again.
        if (vignetteLoadPending || softLightLoadPending || curvesLoadPending) {
            if (vignetteBitmap == null) {
                vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.vignette_map_sutro_metal);
            }
            // On success the bitmap is recycled and nulled; the isRecycled check prevents a second
            // recycle.
            if (vignetteTexture.uploadBitmap(vignetteBitmap, false)){
                vignetteLoadPending = false;
                if (!vignetteBitmap.isRecycled()) {
                    vignetteBitmap.recycle();
                    vignetteBitmap = null;
                }
            }
            if (softLightBitmap == null) {
                softLightBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.soft_light_sutro_edge_burn);
            }
            if (softLightTexture.uploadBitmap(softLightBitmap, false)){
                softLightLoadPending = false;
                if (!softLightBitmap.isRecycled()) {
                    softLightBitmap.recycle();
                    softLightBitmap = null;
                }
            }
            if (curvesBitmap == null) {
                curvesBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.sutro_curves);
            }
            if (curvesTexture.uploadBitmap(curvesBitmap, false)){
                curvesLoadPending = false;
                if (!curvesBitmap.isRecycled()) {
                    curvesBitmap.recycle();
                    curvesBitmap = null;
                }
            }
        }
        effectShader.setDuration(duration);
        effectShader.setTime(percent);
        // Slots match the shader's hl_images indices: 3 curves, 2 soft light and edge burn, 1
        // vignette and metal, 0 the source layer.
        effectShader.bindTexture(3, curvesTexture);
        effectShader.bindTexture(2, softLightTexture);
        effectShader.bindTexture(1, vignetteTexture);
        effectShader.bindTexture(0, layers[0]);
        mesh.draw();
        effectShader.endDraw();
    }
}
