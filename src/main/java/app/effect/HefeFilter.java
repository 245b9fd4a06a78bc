/*
 * Applies a multi-texture color grade to each frame. The source layer is multiplied by an edge
 * burn map, remapped through per-channel gradient curves, then soft-lit twice through the lower
 * half of the edge texture. Three lookup bitmaps are decoded from app resources and uploaded
 * lazily inside onProgress, after beginDraw, with one pending flag per texture. After its upload
 * succeeds, each bitmap is recycled and dropped. Every call then binds the source and the three
 * textures to slots 0 to 3 and draws a 2x2 mesh.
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

public class HefeFilter extends BaseEffect{
    /**
     * Texture slots are 0 source, 1 edge map (upper half edge burn, lower half soft light table),
     * 2 gradient map and 3 metal. Soft light lookups use row 0.5+0.5*v, so a channel of 0.4 reads
     * row 0.7, with the other image's value as the column. The gradient row 0.75 is read at
     * dot((0.30, 0.59, 0.11), texel), for example 0.5 for a mid grey.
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
                    //texture2:edge 0.4961
                    //First, read the texel from the edge map
                    //multiply that texel with the texel from the original photo
                    "vec3 edge = texture2D(hl_images[1], vec2(uv.x,0.4961*uv.y)).rgb;\n" +
                    "texel = texel * edge;\n" +
                    //texture3:gradient_map 0.08333, 0.25, 0.41666
                    //get the brighter or darker texel on the gradient map
                    "texel.r = texture2D(hl_images[2], vec2(texel.r, 0.08333)).r;\n" +
                    "texel.g = texture2D(hl_images[2], vec2(texel.g, 0.25)).g;\n" +
                    "texel.b = texture2D(hl_images[2], vec2(texel.b, 0.41666)).b;\n" +
                    //To get the map for we read the texel value of the image texture
                    //then apply the result to a particular row of the map
                    "vec3 luma = vec3(0.30, 0.59, 0.11);\n" +
                    "vec3 gradSample = texture2D(hl_images[2], vec2(dot(luma, texel), 0.75)).rgb;\n" +
                    //Do the judgment(r g b)
                    "vec3 final = vec3(1.0,1.0,1.0);\n" +
                    "final.r = texture2D(hl_images[1], vec2(gradSample.r, 0.5+0.5*texel.r)).r;\n" +
                    "final.g = texture2D(hl_images[1], vec2(gradSample.g, 0.5+0.5*texel.g)).g;\n" +
                    "final.b = texture2D(hl_images[1], vec2(gradSample.b, 0.5+0.5*texel.b)).b;\n" +
                    //texture4:metal
                    "vec3 metal = texture2D(hl_images[3], uv).rgb;\n" +
                    "vec3 metaled = vec3(1.0,1.0,1.0);\n" +
                    "metaled.r = texture2D(hl_images[1], vec2(metal.r, 0.5+0.5*final.r)).r;\n" +
                    "metaled.g = texture2D(hl_images[1], vec2(metal.g, 0.5+0.5*final.g)).g;\n" +
                    "metaled.b = texture2D(hl_images[1], vec2(metal.b, 0.5+0.5*final.b)).b;\n" +
                    "gl_FragColor = vec4(metaled, textureColor.a);\n" +
                    "}\n";

    ShaderProgram effectShader = null;
    ScaleParams mesh = null;
    FrameRenderer edgeTexture = null;
    FrameRenderer gradientTexture = null;
    FrameRenderer metalTexture = null;
    Bitmap edgeBitmap = null;
    Bitmap gradientBitmap = null;
    Bitmap metalBitmap = null;
    /**
     * Each flag stays true until its texture's upload reports success. While any flag is true,
     * onProgress runs the load block again.
     */
    boolean edgeLoadPending = true;
    boolean gradientLoadPending = true;
    boolean metalLoadPending = true;

    /**
     * Only builds the shader, the mesh and the three FrameRenderer holders; no bitmap is decoded
     * until the first onProgress.
     */
    public HefeFilter() {
        mesh = new ScaleParams(2f, 2f);
        effectShader = new ShaderProgram("", fragmentShader);
        edgeTexture = new FrameRenderer();
        gradientTexture = new FrameRenderer();
        metalTexture = new FrameRenderer();
        edgeLoadPending = true;
        gradientLoadPending = true;
        metalLoadPending = true;
    }

    @Override
    public void applyParams(String key, String value) {

    }

    @Override
    protected void onProgress(float percent) {
        effectShader.beginDraw();
        // A failed upload leaves the bitmap in its field, so the next frame retries the upload
        // without a second decode.
        if (edgeLoadPending || gradientLoadPending || metalLoadPending) {
            if (edgeBitmap == null) {
                edgeBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.edge_burn_hefe_soft_light);
            }
            // On success the bitmap is recycled and nulled; the isRecycled check keeps recycle
            // from running twice.
            if (edgeTexture.uploadBitmap(edgeBitmap, false)) {
                edgeLoadPending = false;
                if (!edgeBitmap.isRecycled()) {
                    edgeBitmap.recycle();
                    edgeBitmap = null;
                }
            }
            if (gradientBitmap == null) {
                gradientBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.hefe_map_hefe_gradient_map);
            }
            if (gradientTexture.uploadBitmap(gradientBitmap, false)) {
                gradientLoadPending = false;
                if (!gradientBitmap.isRecycled()) {
                    gradientBitmap.recycle();
                    gradientBitmap = null;
                }
            }
            if (metalBitmap == null) {
                metalBitmap = BitmapFactory.decodeResource(VideoEditorApplication
                        .getInstance().getResources(), R.drawable.hefe_metal);
            }
            if (metalTexture.uploadBitmap(metalBitmap, false)) {
                metalLoadPending = false;
                if (!metalBitmap.isRecycled()) {
                    metalBitmap.recycle();
                    metalBitmap = null;
                }
            }
        }
        // Slot numbers must match the hl_images indices in the shader: 3 metal, 2 gradient, 1
        // edge, 0 the source layer. Binding comes after the load block, so a texture uploaded in
        // this call is already used in this draw.
        effectShader.setDuration(duration);
        effectShader.setTime(percent);
        effectShader.bindTexture(3, metalTexture);
        effectShader.bindTexture(2, gradientTexture);
        effectShader.bindTexture(1, edgeTexture);
        effectShader.bindTexture(0, layers[0]);
        mesh.draw();
        effectShader.endDraw();
    }
}
