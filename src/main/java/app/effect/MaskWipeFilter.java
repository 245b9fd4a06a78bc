/*
 * Performs a transition between two layers, guided by a mask image. A pixel switches from the
 * first layer to the second once the mask value there falls below the elapsed fraction time /
 * duration. The mask is decoded and uploaded on the first onProgress calls, then recycled. After
 * that, each frame binds the two layers to slots 0 and 1 and the mask to slot 2 before drawing the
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

public class MaskWipeFilter extends BaseEffect{

    ScaleParams quad = null;
    ShaderProgram program = null;
    FrameRenderer maskTexture = null;

    Bitmap maskBitmap = null;
    /**
     * True until the mask upload reports success; while true, each frame tries the upload again.
     */
    boolean maskLoaded = true;

    public MaskWipeFilter(){
        super();

        quad = new ScaleParams(2.0f, 2.0f);

        String vertex_shader = "";

        // The mask's red value is read with y flipped (1 - y), while both layers use unflipped
        // coordinates. Example: halfway through, t is 0.5, so pixels whose mask value is below 0.5
        // show the second layer and the rest show the first. At t = 0 no mask value is below 0, so
        // every pixel shows the first layer.
        String fragment_shader = ""
                + "void main(){\n"
                + "float t=time;\n"
                + "t=t/duration;\n"
                + "vec2 uv1=hlf_texcoord;\n"
                + "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
                + "vec4 color1=texture2D(hl_images[0],uv1);\n"
                + "vec4 color2=texture2D(hl_images[1],uv1);\n"
                + "float d=texture2D(hl_images[2],muv).x;\n"
                + "vec4 color=vec4(0,0,0,1);\n"
                + "if(d<t)\n"
                + "color=color2;\n"
                + "else\n"
                + "color=color1;\n"
                + "gl_FragColor=color;\n"
                + "}\n";
        program = new ShaderProgram(vertex_shader, fragment_shader);
        maskTexture = new FrameRenderer();
    }

    @Override
    protected void onProgress(float currentTime) {
        program.beginDraw();

        // Upload the mask bitmap once; release it after a successful upload
        if(maskLoaded){
            if(maskBitmap == null){
                // Decodes only when no bitmap is held, so a repeat attempt reuses the earlier
                // decode.
                maskBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.mosaics_baiyechuang);
            }
            if(maskTexture.uploadBitmap(maskBitmap, false)){
                maskLoaded = false;
                if(!maskBitmap.isRecycled()){
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
            }
        }

        program.beginDraw();

        program.setDuration(duration);
        program.setTime(currentTime);

        program.bindTexture(0, layers[0]);
        program.bindTexture(1, layers[1]);
        // Slot 2 matches hl_images[2], the mask read by the shader.
        program.bindTexture(2, maskTexture);

        quad.draw();

        program.endDraw();
    }

    @Override
    public void applyParams(String name, String content) {
        // No adjustable parameters
    }

}
