/*
 * Grades each frame with three textures: the input layer in slot 0, the walden_map curve image in
 * slot 1 and vignette_map in slot 2. Both images are decoded from resources and uploaded lazily
 * inside onProgress. Each has its own flag and bitmap, so each is released once its own upload
 * succeeds. The shader remaps every channel through the curves, then remaps it again through the
 * vignette image, keyed by squared distance from the centre. The result is drawn on a full-screen
 * quad. The flow matches LomoFilter, except for the image placed in slot 1.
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

public class WaldenFilter extends BaseEffect {

    ShaderProgram program = null;
    
    
    /**
     * 整体的绘制范围，openGL坐标系
     */
    ScaleParams quad = null;
    
    FrameRenderer lomoTexture = null;
    FrameRenderer vignetteTexture = null;

    Bitmap lomoBitmap = null;
    Bitmap vignetteBitmap = null;

    /**
     * Each flag is cleared only by its own successful upload. The upload block keeps running while
     * either flag is true.
     */
    boolean loadLomo = true;
    boolean loadVignette = true;

    public WaldenFilter() {
        quad = new ScaleParams(2.0f, 2.0f);
        
        // Each channel first samples the curve image at its own value and a channel-specific
        // height. Then tc maps uv to -1..1 and d is its squared length, for example 0 at the
        // centre and 2 in a corner. The vignette image is sampled at x = d and y = the channel
        // value.
        program = new ShaderProgram("",
                        "uniform sampler2D hltex1;\n" +
                                "uniform sampler2D hltex2;\n" +
                           		"void main(){\n" +
                        		"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                           		"vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                        		"textureColor = texture2D(hl_images[0], uv);\n" +
                                "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
                                "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
                                "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n" +
                                "vec2 tc = (2.0 * uv) - 1.0;\n" +
                                "float d = dot(tc, tc);\n" +
                                "vec2 lookup = vec2(d, textureColor.r);\n" +
                                "textureColor.r = texture2D(hl_images[2], lookup).r;\n" +
                                "lookup.y = textureColor.g;\n"+
                                "textureColor.g = texture2D(hl_images[2], lookup).g;\n" +
                                "lookup.y = textureColor.b;\n" +
                                "textureColor.b = texture2D(hl_images[2], lookup).b;\n" +
                                "gl_FragColor = textureColor;\n" +
                                "}\n"
                        );


        lomoTexture = new FrameRenderer();
        vignetteTexture = new FrameRenderer();
        

        loadLomo = true;
        loadVignette = true;
    }


    /**
     * 根据时间，生成这一帧
     * @param time 当前时间
     */
    @Override
    protected void onProgress(float time) {
        program.beginDraw();
        if (loadLomo || loadVignette) {
            // The curve bitmap is decoded only when no copy is held, so a failed upload retries
            // without decoding again.
            if (lomoBitmap == null) {
                lomoBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance()
                                .getResources(),
                        R.drawable.walden_map);
            }
            if (lomoTexture.uploadBitmap(lomoBitmap, false)) {
                loadLomo = false;

                // After a successful upload the bitmap's memory is released and the reference
                // cleared.
                if (!lomoBitmap.isRecycled()) {
                    lomoBitmap.recycle();
                    lomoBitmap = null;
                }
            }

            // The vignette image goes through the same decode, upload and release steps under its
            // own flag.
            if (vignetteBitmap == null) {
                vignetteBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance()
                                .getResources(),
                        R.drawable.vignette_map);
            }
            if (vignetteTexture.uploadBitmap(vignetteBitmap, false)) {
                loadVignette = false;

                if (!vignetteBitmap.isRecycled()) {
                    vignetteBitmap.recycle();
                    vignetteBitmap = null;
                }
            }
        }
        
        program.setDuration(duration);
        program.setTime(time);
        // Slot numbers match the hl_images indices in the shader: 2 for vignette, 1 for curves, 0
        // for the input frame.
        program.bindTexture(2, vignetteTexture);
        program.bindTexture(1, lomoTexture);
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
