/*
 * Grades each frame through a chain of lookup textures. The chain is a soft light pass against a
 * metal image, a color shift curve, a radial overlay keyed on distance from the center, then the
 * color shift curve again on a second row. The metal image and its soft light table share one
 * texture, in the upper and lower halves. The three bitmaps are decoded from resources and
 * uploaded lazily in onProgress under per-texture pending flags, then recycled once uploaded. They
 * are bound to slots 1 to 3, with the source at slot 0.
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

public class ToasterFilter extends BaseEffect{
    /**
     * The metal image occupies rows 0..0.4961 and is read at (uv.x, 0.4961*uv.y). Its channel then
     * picks the column in the lower-half table at row 0.5+0.5*source, so a source red of 0.6 reads
     * row 0.8. hl_images[2] is read at row 0.25 before the overlay and at row 0.75 after it. The
     * overlay lookup uses x = squared distance of uv from the center (0 at the middle, 2 at a
     * corner), with y the current channel.
     */
    private String fragmentShader =
            "uniform sampler2D hltex1;\n" +
                    "uniform sampler2D hltex2;\n" +
                    "void main(){\n" +
                    "vec2 blue;\n"+
                    "vec2 green;\n"+
                    "vec2 red;\n"+
                    "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                    "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                    //input original texture
                    "textureColor = texture2D(hl_images[0], uv);\n" +
                    "vec3 texel = textureColor.rgb;\n" +
                    //texture2:metal_toaster_soft_light  x, 0.4961
                    //read from the metal map with the color of the original image
                    "lowp vec4 tmpvar_2;\n" +
                    "tmpvar_2 = texture2D (hl_images[1], vec2(uv.x, 0.4961*uv.y));\n" +
                    "lowp vec2 tmpvar_3;\n" +
                    "tmpvar_3.x = tmpvar_2.r;\n" +
                    "tmpvar_3.y = 0.5 + 0.5*textureColor.r;\n" +
                    "texel.r = texture2D (hl_images[1], tmpvar_3).r;\n" +
                    "lowp vec2 tmpvar_4;\n" +
                    "tmpvar_4.x = tmpvar_2.g;\n" +
                    "tmpvar_4.y = 0.5 + 0.5*textureColor.g;\n" +
                    "texel.g = texture2D (hl_images[1], tmpvar_4).g;\n" +
                    "lowp vec2 tmpvar_5;\n" +
                    "tmpvar_5.x = tmpvar_2.b;\n" +
                    "tmpvar_5.y = 0.5 + 0.5*textureColor.b;\n" +
                    "texel.b = texture2D (hl_images[1], tmpvar_5).b;\n" +
                    //texture3:toaster_color_shift
                    "red.x = texel.r;\n"+
                    "red.y = 0.25;\n"+
                    "green.x = texel.g;\n"+
                    "green.y = 0.25;\n"+
                    "blue.x = texel.b;\n"+
                    "blue.y = 0.25;\n"+
                    "texel.r = texture2D (hl_images[2], red).r;\n" +
                    "texel.g = texture2D (hl_images[2], green).g;\n" +
                    "texel.b = texture2D (hl_images[2], blue).b;\n" +
                    //texture4:toaster_overlay_map_warm
                    "mediump vec2 tmpvar_6;\n" +
                    "tmpvar_6 = ((2.0 * uv) - 1.0);\n" +
                    "mediump vec2 lookup;\n" +
                    "lookup.x = dot (tmpvar_6, tmpvar_6);\n" +
                    "lookup.y = texel.r;\n" +
                    "texel.r = texture2D(hl_images[3], lookup).r;\n" +
                    "lookup.y = texel.g;\n" +
                    "texel.g = texture2D(hl_images[3], lookup).g;\n" +
                    "lookup.y = texel.b;\n" +
                    "texel.b = texture2D(hl_images[3], lookup).b;\n" +
                    "red.x = texel.r;\n"+
                    "red.y = 0.75;\n"+
                    "green.x = texel.g;\n"+
                    "green.y = 0.75;\n"+
                    "blue.x = texel.b;\n"+
                    "blue.y = 0.75;\n"+
                    "texel.r = texture2D (hl_images[2], red).r;\n" +
                    "texel.g = texture2D (hl_images[2], green).g;\n" +
                    "texel.b = texture2D (hl_images[2], blue).b;\n" +
                    "gl_FragColor = vec4(texel, textureColor.a);\n" +
                    "}\n";

    ShaderProgram effectShader = null;
    ScaleParams mesh = null;
    FrameRenderer metalTexture = null;
    FrameRenderer colorShiftTexture = null;
    FrameRenderer overlayMapTexture = null;
    Bitmap metalBitmap = null;
    Bitmap colorShiftBitmap = null;
    Bitmap overlayMapBitmap = null;
    /**
     * Each flag is cleared only when its upload returns true. While any flag stays set, the load
     * block runs again on the next call.
     */
    boolean metalLoadPending = true;
    boolean colorShiftLoadPending = true;
    boolean overlayMapLoadPending = true;

    /**
     * Only builds the shader, the mesh and the three FrameRenderer holders; no bitmap is decoded
     * until the first onProgress.
     */
    public ToasterFilter() {
        mesh = new ScaleParams(2f, 2f);
        effectShader = new ShaderProgram("", fragmentShader);
        metalTexture = new FrameRenderer();
        colorShiftTexture = new FrameRenderer();
        overlayMapTexture = new FrameRenderer();
        metalLoadPending = true;
        colorShiftLoadPending = true;
        overlayMapLoadPending = true;
    }

    @Override
    public void applyParams(String key, String value) {

    }

    @Override
    protected void onProgress(float percent) {
        effectShader.beginDraw();
        // A failed upload keeps the bitmap in its field, so the next frame retries the upload
        // without another decode.
        if (metalLoadPending || colorShiftLoadPending || overlayMapLoadPending) {
            if (metalBitmap == null) {
                metalBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.toaster_metal_toaster_soft_light);
            }
            // On success the bitmap is recycled and nulled; the isRecycled check prevents a second
            // recycle.
            if (metalTexture.uploadBitmap(metalBitmap, false)) {
                metalLoadPending = false;
                if (!metalBitmap.isRecycled()) {
                    metalBitmap.recycle();
                    metalBitmap = null;
                }
            }
            if (colorShiftBitmap == null) {
                colorShiftBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.toaster_curves_toaster_color_shift);
            }
            if (colorShiftTexture.uploadBitmap(colorShiftBitmap, false)) {
                colorShiftLoadPending = false;
                if (!colorShiftBitmap.isRecycled()) {
                    colorShiftBitmap.recycle();
                    colorShiftBitmap = null;
                }
            }
            if (overlayMapBitmap == null) {
                overlayMapBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.toaster_overlay_map_warm);
            }
            if (overlayMapTexture.uploadBitmap(overlayMapBitmap, false)) {
                overlayMapLoadPending = false;
                if (!overlayMapBitmap.isRecycled()) {
                    overlayMapBitmap.recycle();
                    overlayMapBitmap = null;
                }
            }
        }
        effectShader.setDuration(duration);
        effectShader.setTime(percent);
        // Slots match hl_images in the shader: 3 overlay map, 2 color shift, 1 metal and soft
        // light, 0 the source layer.
        effectShader.bindTexture(3, overlayMapTexture);
        effectShader.bindTexture(2, colorShiftTexture);
        effectShader.bindTexture(1, metalTexture);
        effectShader.bindTexture(0, layers[0]);
        mesh.draw();
        effectShader.endDraw();
    }
}
